package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CursorGrid extends GridWidget {

	public final void setItems (InputItem[][] cells) {
		this.rowCount = cells.length;
		this.colCount = cells[0].length;
		this.cells = cells;

		int left = colGap;

		for (int c = 0; c < colCount; c++) {
			int top = rowGap;
			for (int r = 0; r < rowCount; r++) {
				((TextItem)cells[r][c]).left = left;
				((TextItem)cells[r][c]).top = top;

				top += ((TextItem)cells[r][c]).height + rowGap;
			}

			left += ((TextItem)cells[0][c]).width + colGap;
		}

		this.clampScrollX();
		this.clampScrollY();
	}

	/**
	 * Passes the key to the focused cell, or, when the cell hands the focus
	 * on, moves the cursor and gives the focus to the cell's neighbor.
	 */
	public final void onKey (int c) {
		final InputItem currentItem = (InputItem)cells[cursorRow][cursorCol];

		final NavItem next = currentItem.neighborFor(c);
		if (next == currentItem) {
			currentItem.onKey(c);
		} else {
			currentItem.focusLost();

			// focus leaves the current cell: move the cursor accordingly
			if (c == 24) { // up
				this.moveCursor((this.cursorRow - 1 + this.rowCount) % this.rowCount, this.cursorCol);
				this.clampScrollY();
			} else if (c == 29) { // down
				this.moveCursor((this.cursorRow + 1) % this.rowCount, this.cursorCol);
				this.clampScrollY();
			} else if (c == 25) { // left
				final int newRow = this.cursorRow;
				final int newCol = (this.cursorCol - 1 + this.colCount) % this.colCount;
				this.moveCursor(newRow, newCol);
				this.clampScrollX();
			} else if (c == 28) { // right
				final int newRow = this.cursorRow;
				final int newCol = (this.cursorCol + 1) % this.colCount;
				this.moveCursor(newRow, newCol);
				this.clampScrollX();
			}

			next.focusGained(c);
		}
	}

	public final void focusGained (int c) {
		super.focusGained(c);

		final InputItem currentItem = (InputItem)cells[cursorRow][cursorCol];
		currentItem.focusGained(c);
	}

	public final void paint (Graphics g) {
		if ((this.backColor & 0xFF000000) != 0) {
			g.setColor(this.backColor);
			g.fillRect(this.left, this.top, this.width, this.height);
		}

		// remember the clip to restore it afterwards
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int gridX = this.left;
		int gridY = this.top;

		// draw side arrows (if present) and clip for scroll grid
		if (this.leftImage != null) {
			final int iwidth = this.leftImage.getWidth();
			final int iwidth2 = iwidth / 2; // cut in half

			if (this.hasLeftScroll) {
				g.setClip(this.left, this.top, iwidth2, this.height);
				g.drawImage(this.leftImage, this.left, this.top + this.height / 2, Graphics.LEFT | Graphics.VCENTER);
			}

			if (this.hasRightScroll) {
				g.setClip(this.left + this.width - iwidth2, this.top, iwidth2, this.height);
				g.drawImage(this.leftImage, this.left + this.width - (iwidth2 << 1), this.top + this.height / 2, Graphics.LEFT | Graphics.VCENTER);
			}

			gridX += (iwidth2 + arrowHGap);
		}

		// draw up/down arrows (if present) and clip for scroll grid
		if (this.upImage != null) {
			final int iheight2 = this.upImage.getHeight() / 2; // cut in half

			if (this.hasUpScroll) {
				g.setClip(this.left, this.top, this.width, iheight2);
				g.drawImage(this.upImage, this.left + this.width / 2, this.top, Graphics.HCENTER | Graphics.TOP);
			}

			if (this.hasDownScroll) {
				g.setClip(this.left, this.top + this.height - iheight2, this.width, iheight2);
				g.drawImage(this.upImage, this.left + this.width / 2, this.top + this.height - (iheight2 << 1), Graphics.HCENTER | Graphics.TOP);
			}

			gridY += (iheight2 + arrowVGap);
		}

		// clip for interior scroll grid
		g.setClip(gridX, gridY, this.viewWidth, this.viewHeight);
		// translate the graphics context by the scroll offset
		g.translate(gridX + scrollX, gridY + scrollY);

		for (int c = 0; c < colCount; c++) {
			for (int r = 0; r < rowCount; r++) {
				cells[r][c].paint(g);
			}
		}

		// draw cell grid rulings
		if ((this.foreColor & 0xFF000000) != 0) {
			g.setColor(this.foreColor);

			final int gridw = ((TextItem)cells[0][this.colCount-1]).left
				+ ((TextItem)cells[0][this.colCount-1]).width - 1
				+ this.colGap;
			final int gridh = ((TextItem)cells[this.rowCount-1][0]).top
				+ ((TextItem)cells[this.rowCount-1][0]).height - 1
				+ this.rowGap;

			if (this.rowGap > 0) {
				for (int r = 0; r < this.rowCount; r++) {
					g.fillRect(0, ((TextItem)cells[r][0]).top - this.rowGap,
							   gridw, this.rowGap);
				}

				// bottom border
				g.fillRect(0, gridh - this.rowGap + 1, gridw, this.rowGap);
			}

			if (this.colGap > 0) {
				for (int c = 0; c < this.colCount; c++) {
					g.fillRect(((TextItem)cells[0][c]).left - this.colGap, 0,
							   this.colGap, gridh);
				}

				// right border
				g.fillRect(gridw + 1 - this.colGap, 0, this.colGap, gridh);
			}
		}

		g.translate(-gridX - scrollX, -gridY - scrollY);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
