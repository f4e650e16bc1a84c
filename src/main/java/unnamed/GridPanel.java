package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable grid of text cells with a movable cursor.
 */
public class GridPanel extends FocusNode {

	protected int viewWidth;
	protected int viewHeight;
	protected int scrollX;
	protected int scrollY;

	/**
	 * Gaps between adjacent columns/rows, in which the rulings are drawn.
	 */
	public int colGap;
	public int rowGap;

	/**
	 * Padding for X/Y scroll.
	 */
	public int spacingX;
	public int spacingY;

	public int emptyCellHeight;

	/**
	 * The cells, indexed [row][column].
	 */
	protected TextCell[][] cells;
	/**
	 * The row/column counts.
	 */
	protected int rowCount;
	protected int colCount;

	protected int cursorRow;
	protected int cursorCol;
	private int savedSelectBack;
	private int savedSelectFore;
	private int savedStyle;
	public int selectBack;
	public int selectFore;
	public boolean boldFocus;

	// whether there is more content beyond each side of the view
	protected boolean hasLeftScroll;
	protected boolean hasRightScroll;
	protected boolean hasUpScroll;
	protected boolean hasDownScroll;

	// scrollable grid arrows for navigation
	protected Image leftImage;
	protected Image upImage;

	// gap between grid and arrow, if present
	protected int arrowHGap;
	protected int arrowVGap;

	public GridPanel () {
		super();

		this.colGap = 1;
		this.rowGap = 1;
		this.spacingX = 0;
		this.spacingY = 0;
		this.emptyCellHeight = 6;
		this.selectBack = 0xFFFFFF99;
		this.selectFore = 0;
		this.boldFocus = false;
	}

	/**
	 * Defines the width of the grid, and ensures any adjustments for arrow
	 * widgets being present are accounted for when displayed.
	 */
	public final void setWidth (int width) {
		this.width = width;
		this.viewWidth = width;
		this.scrollX = 0;

		if (this.leftImage != null) {
			this.viewWidth -= (this.leftImage.getWidth() + (arrowHGap << 1));
		}

		this.clampScrollX();
	}

	/**
	 * Defines the height of the grid, and ensures any adjustments for arrow
	 * widgets being present are accounted for when displayed.
	 */
	public final void setHeight (int height) {
		this.height = height;
		this.viewHeight = height;
		this.scrollY = 0;

		if (this.upImage != null) {
			this.viewHeight -= (this.upImage.getHeight() + (arrowVGap << 1));
		}

		this.clampScrollY();
	}

	public final void setColumnWidth (int column, int width) {
		int dwidth = width - cells[0][column].width;

		for (int r = 0; r < cells.length; r++) {
			cells[r][column].width = width;

			for (int c = column + 1; c < cells[0].length; c++) {
				cells[r][c].left += dwidth;
			}
		}
	}

	public final void setRowHeight (int row, int height) {
		int dheight = height - cells[row][0].height;

		for (int c = 0; c < cells[0].length; c++) {
			cells[row][c].height = height;

			for (int r = row + 1; r < cells.length; r++) {
				cells[r][c].top += dheight;
			}
		}
	}

	public final int getCursorRow () {
		return cursorRow;
	}

	public final int getCursorCol () {
		return cursorCol;
	}

	public final TextCell getCursorCell () {
		return cells[cursorRow][cursorCol];
	}

	public final void setSelection (int row, int col) {
		this.cursorRow = row;
		this.cursorCol = col;
	}

	/**
	 * Assigns the images for the horizontal and vertical scroll arrows.
	 * leftImage holds the left arrow in its left half and the right arrow in
	 * its right half; upImage holds the up arrow in its top half and the down
	 * arrow in its bottom half.
	 */
	public final void setArrows (Image leftImage, Image upImage) {
		if (leftImage != null) {
			this.leftImage = leftImage;

			this.setWidth(this.width);
		}

		if (upImage != null) {
			this.upImage = upImage;

			this.setHeight(this.height);
		}
	}

	/**
	 * The horizontal gap is always 3.
	 */
	public final void setArrowGaps (int hgap, int vgap) {
		this.arrowHGap = 3;
		this.arrowVGap = vgap;

		this.setWidth(this.width);
		this.setHeight(this.height);
	}

	public final TextCell[][] getCells () {
		return this.cells;
	}

	public final void setCells (TextCell[][] cells) {
		int contentH = rowGap;
		int[] rowHeights = new int[cells.length];
		for (int r = 0; r < cells.length; r++) {

			for (int c = 0; c < cells[0].length; c++) {
				final int textHeight = cells[r][c].getTextHeight();
				if (textHeight > rowHeights[r]) {
					rowHeights[r] = textHeight;
				}
			}
			contentH += (rowHeights[r] + rowGap);
		}

		int[] colWidths = new int[cells[0].length];
		for (int c = 0; c < cells[0].length; c++) {
			for (int r = 0; r < cells.length; r++) {
				final int textWidth = cells[r][c].getTextWidth();
				if (textWidth > colWidths[c]) {
					colWidths[c] = textWidth;
				}
			}
		}

		if (contentH > this.viewHeight) {
			// content taller than the view, no empty filler rows
			this.rowCount = cells.length;
		} else {
			int emptyRowSpacing = emptyCellHeight + rowGap; // spacing of empty rows
			int emptyRowCount = (this.viewHeight - contentH) / emptyRowSpacing + 1;

			this.rowCount = cells.length + emptyRowCount;
		}
		this.colCount = cells[0].length;

		TextCell[][] grid = new TextCell[this.rowCount][this.colCount];

		int left = this.colGap;
		for (int c = 0; c < this.colCount; c++) {
			// copy cells to new grid
			for (int r = 0; r < cells.length; r++) {
				grid[r][c] = cells[r][c];
				grid[r][c].height = rowHeights[r];
			}

			for (int r = cells.length; r < this.rowCount; r++) {
				grid[r][c] = new TextCell();
				grid[r][c].height = emptyCellHeight;
			}

			int top = this.rowGap;
			for (int r = 0; r < this.rowCount; r++) {
				grid[r][c].left = left;
				grid[r][c].top = top;
				grid[r][c].width = colWidths[c];

				top += (grid[r][c].height + this.rowGap);
			}

			left += (grid[0][c].width + this.colGap);
		}

		this.cells = grid;
		if (cursorCol >= this.colCount) {
			cursorCol = 0;
		}
		if (cursorRow >= this.rowCount) {
			cursorRow = 0;
		}

		this.clampScrollX();
		this.clampScrollY();
	}

	public void paint (Graphics g) {
		if ((this.backColor & 0xFF000000) != 0) {
			g.setColor(this.backColor);
			g.fillRect(this.left, this.top, this.width, this.height);
		}

		// remember the clip to restore it afterwards
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int originX = this.left;
		int originY = this.top;

		// draw side arrows (if present) and clip for scroll grid
		if (this.leftImage != null) {
			final int iwidth = this.leftImage.getWidth();
			final int iwidth2 = iwidth / 2; // cut in half

			if (this.hasLeftScroll) {
				g.setClip(this.left, this.top, iwidth2, this.height);
				g.drawImage(this.leftImage, this.left, this.top + this.height / 2,
					Graphics.LEFT | Graphics.VCENTER);
			}

			if (this.hasRightScroll) {
				g.setClip(this.left + this.width - iwidth2, this.top, iwidth2, this.height);
				g.drawImage(this.leftImage, this.left + this.width - (iwidth2 << 1), this.top + this.height / 2,
					Graphics.LEFT | Graphics.VCENTER);
			}

			originX += (iwidth2 + arrowHGap);
		}

		// draw up/down arrows (if present) and clip for scroll grid
		if (this.upImage != null) {
			final int iheight2 = this.upImage.getHeight() / 2; // cut in half

			if (this.hasUpScroll) {
				g.setClip(this.left, this.top, this.width, iheight2);
				g.drawImage(this.upImage, this.left + this.width / 2, this.top,
					Graphics.HCENTER | Graphics.TOP);
			}

			if (this.hasDownScroll) {
				g.setClip(this.left, this.top + this.height - iheight2, this.width, iheight2);
				g.drawImage(this.upImage, this.left + this.width / 2, this.top + this.height - (iheight2 << 1),
					Graphics.HCENTER | Graphics.TOP);
			}

			originY += (iheight2 + arrowVGap);
		}

		// clip for interior scroll grid
		g.setClip(originX, originY, this.viewWidth, viewHeight);
		// translate the graphics context by the scroll offset
		g.translate(originX + scrollX, originY + scrollY);

		for (int c = 0; c < colCount; c++) {
			for (int r = 0; r < rowCount; r++) {
				cells[r][c].paint(g);
			}
		}

		// draw cell grid rulings
		final int gridw = cells[0][this.colCount-1].left
			+ cells[0][this.colCount-1].width;
		int gridh = cells[this.rowCount-1][0].top
			+ cells[this.rowCount-1][0].height;

		if (this.rowGap > 0) {
			g.setColor(this.foreColor);

			for (int r = 0; r < this.rowCount; r++) {
				int ypos = cells[r][0].top - this.rowGap;
				g.drawLine(0, ypos, gridw, ypos);
			}

			// bottom border
			g.drawLine(0, gridh, gridw, gridh);

			g.setColor(0xC6C6C6); // light gray

			// indicate more content down
			if (this.hasDownScroll) {
				int ypos = -scrollY + this.viewHeight - 1;
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(0, ypos, gridw, ypos);
				g.setStrokeStyle(Graphics.SOLID);
			}

			// indicate content up
			if (this.hasUpScroll) {
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(0, -scrollY, gridw, -scrollY);
				g.setStrokeStyle(Graphics.SOLID);
			}
		}

		if (this.colGap > 0) {
			g.setColor(this.foreColor);

			for (int c = 0; c < this.colCount; c++) {
				int xpos = cells[0][c].left - this.colGap;
				g.drawLine(xpos, 0, xpos, gridh);
			}

			// right border
			g.drawLine(gridw, 0, gridw, gridh);

			g.setColor(0xC6C6C6); // light gray

			// indicate more content right
			if (this.hasRightScroll) {
				int xpos = -scrollX + this.viewWidth - 1;
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(xpos, 0, xpos, gridh);
				g.setStrokeStyle(Graphics.SOLID);
			}

			// indicate content left
			if (this.hasLeftScroll) {
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(-scrollX, 0, -scrollX, gridh);
				g.setStrokeStyle(Graphics.SOLID);
			}
		}

		g.translate(-originX - scrollX, -originY - scrollY);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final FocusNode getLink (int c) {

		FocusNode neighbor = this;

		if (c == -1) { // up
			if (cursorRow == 0) {
				neighbor = prev;
			}
		} else if (c == -6) { // down
			if (cursorRow == rowCount - 1) {
				neighbor = next;
			}
		}

		return neighbor;
	}

	public void onKey (int c) {

		if (c == -1) { // up
			this.moveCursor((this.cursorRow - 1 + this.rowCount)
				% this.rowCount, this.cursorCol);
			this.clampScrollY();
		} else if (c == -6) { // down
			this.moveCursor((this.cursorRow + 1) % this.rowCount,
				this.cursorCol);
			this.clampScrollY();
		} else if (c == -2) { // left
			int newRow = this.cursorRow;
			int newCol = (this.cursorCol - 1 + this.colCount)
				% this.colCount;
			this.moveCursor(newRow, newCol);
			this.clampScrollX();
		} else if (c == -5) { // right
			int newRow = this.cursorRow;
			int newCol = (this.cursorCol + 1) % this.colCount;
			this.moveCursor(newRow, newCol);
			this.clampScrollX();
		}
	}

	public void focusGained (int c) {

		// entering from below starts at the last row, from above at the first
		if (c == -1) { // up
			cursorRow = rowCount - 1;
			this.clampScrollY();
		} else if (c == -6) { // down
			cursorRow = 0;
			this.clampScrollY();
		}

		TextCell item = cells[this.cursorRow][this.cursorCol];
		if ((this.selectBack & 0xFF000000) != 0) { 
			savedSelectBack = item.backColor;
		}

		if ((this.selectFore & 0xFF000000) != 0) {
			savedSelectFore = item.foreColor;
		}

		if (this.boldFocus) {
			savedStyle = item.font.getStyle();
		}

		this.moveCursor(this.cursorRow, this.cursorCol);
	}

	public final void focusLost () {

		TextCell item = cells[this.cursorRow][this.cursorCol];
		if ((this.selectBack & 0xFF000000) != 0) {
			item.backColor = savedSelectBack;
		}

		if ((this.selectFore & 0xFF000000) != 0) {
			item.foreColor = savedSelectFore;
		}

		if (this.boldFocus) {
			item.font = Font.getFont(Font.FACE_PROPORTIONAL,
				savedStyle,
				item.font.getSize());
		}
	}

	protected final TextCell asComponent () {
		TextCell cell = new TextCell();

		TextCell text = cells[this.cursorRow][this.cursorCol];

		cell.left = text.left;
		cell.top = this.top + text.top + vPad + arrowVGap;
		cell.width = text.width;
		cell.height = text.height;

		return cell;
	}

	protected final void moveCursor (int cursorRow, int cursorCol) {
		TextCell oldItem = cells[this.cursorRow][this.cursorCol];
		TextCell newItem = cells[cursorRow][cursorCol];

		if ((this.selectBack & 0xFF000000) != 0) {
			oldItem.backColor = savedSelectBack;
			savedSelectBack = newItem.backColor;
			newItem.backColor = this.selectBack;
		}

		if ((this.selectFore & 0xFF000000) != 0) {
			oldItem.foreColor = savedSelectFore;
			savedSelectFore = newItem.foreColor;
			newItem.foreColor = this.selectFore;
		}

		if (this.boldFocus) {
			oldItem.font = Font.getFont(Font.FACE_PROPORTIONAL,
				savedStyle,
				oldItem.font.getSize());

			savedStyle = newItem.font.getStyle();
			newItem.font = Font.getFont(Font.FACE_PROPORTIONAL,
				newItem.font.getStyle() | Font.STYLE_UNDERLINED,
				newItem.font.getSize());
		}

		this.cursorRow = cursorRow;
		this.cursorCol = cursorCol;
	}


	/**
	 * Adjusts scroll in the X plane, if required, to bring the cursor column
	 * into view.
	 */
	protected final void clampScrollX () {
		if (cells == null) {
			scrollX = 0; // keep at origin
			return;
		}
		int max_x1 = cells[0][this.cursorCol].left
			- this.colGap;
		int max_x2 = cells[0][this.cursorCol].left
			+ cells[0][this.cursorCol].width
			+ this.colGap;
		/* reverse for offset coordinates */
		final int dx1 = -scrollX;
		final int dx2 = dx1 + this.viewWidth;

		if (max_x1 <= dx1) {
			// column starts at or before the left edge of the view
			scrollX = -max_x1;
			if (this.cursorCol != 0) {
				scrollX += this.spacingX;
			}
		} else if (max_x2 >= dx2) {
			// column ends at or past the right edge of the view
			scrollX = this.viewWidth - max_x2;
			if (this.cursorCol != this.colCount - 1) {
				scrollX -= this.spacingX;
			}
		}

		this.hasLeftScroll = (scrollX != 0);

		int max_w = cells[0][this.colCount-1].left
			+ cells[0][this.colCount-1].width
			+ this.colGap;
		this.hasRightScroll = (max_w > this.viewWidth)
			&& (scrollX > this.viewWidth - max_w);
	}

	/**
	 * Adjusts scroll in the Y plane, if required, to bring the cursor row
	 * into view.
	 */
	protected final void clampScrollY () {
		if (cells == null) {
			scrollY = 0; // keep at origin
			return;
		}
		int max_y1 = cells[this.cursorRow][0].top
			- this.rowGap;
		int max_y2 = cells[this.cursorRow][0].top
			+ cells[this.cursorRow][0].height
			+ this.rowGap;
		/* reverse for offset coordinates */
		final int dy1 = -scrollY;
		final int dy2 = dy1 + this.viewHeight;

		if (max_y1 <= dy1) {
			// row starts at or above the top edge of the view
			scrollY = -max_y1;
			if (this.cursorRow != 0) {
				// allow row above to be peeked
				scrollY += this.spacingY;
			}
		} else if (max_y2 >= dy2) {
			// row ends at or below the bottom edge of the view
			scrollY = this.viewHeight - max_y2;
			if (this.cursorRow != this.rowCount - 1) {
				// allow the row after the cursor to be peeked
				scrollY -= this.spacingY;
			}
		}

		this.hasUpScroll = (scrollY != 0);

		int max_h = cells[this.rowCount-1][0].top
			+ cells[this.rowCount-1][0].height
			+ this.rowGap;
		this.hasDownScroll = (max_h > this.viewHeight)
			&& (scrollY > this.viewHeight - max_h);
	}

	public final void syncScroll (GridPanel source) {
		this.scrollX = source.scrollX;
		this.clampScrollX();
	}

	public final int getContentHeight () {
		final int max_y = cells[this.rowCount-1][0].top
			+ cells[this.rowCount-1][0].height
			+ this.rowGap;
		return max_y + (this.upImage != null
			? this.upImage.getHeight() + (arrowVGap << 1)
			: 0);
	}

	public final int getContentWidth () {
		final int max_x = cells[0][this.colCount-1].left
			+ cells[0][this.colCount-1].width
			+ this.colGap;
		return max_x + (this.leftImage != null
			? this.leftImage.getWidth() + (arrowHGap << 1)
			: 0);
	}
}
