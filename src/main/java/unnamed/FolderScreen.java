/*
 * Shows one BaseForm at a time on a looping canvas, scrolled vertically by the form's scrollPos,
 * with an optional footer of soft-key labels, a nested pop-up menu and a modal message drawn on
 * top. Key presses enter through onAction, which remaps some codes. While a message is up the keys
 * go to the form; otherwise they go to the open menu, or open it, or go to the form. The menu is a
 * stack: setItems supplies the root array and the number of levels, and history holds the array
 * shown at each depth. paint stops the loop after 45 seconds without input, and the next key press
 * starts it again.
 */
package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FolderScreen extends LoopCanvas {
	protected int viewWidth;
	protected int viewHeight;
	private BaseForm currentForm;
	private int footerHeight;

	private String leftLabel;
	private String rightLabel;
	private String defaultLeft;
	private String defaultRight;

	private GridPanel popup;
	/**
	 * -1 while the menu is closed, otherwise the history index of the level on screen.
	 */
	private byte depth = -1;
	private Object[][][] history;
	private Object[][] rootItems;
	private Font font;
	private TextLabel message;

	private int lineHeight = 10;
	private int scrollOffset;
	private int scrollbarHeight;
	private long lastScrollTime;
	private long lastInputTime;

	public final int getViewHeight() {
		return viewHeight;
	}

	public FolderScreen() {
		setFrameDelay(20);
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		defaultRight = "";
		defaultLeft = "";
		leftLabel = defaultLeft;
		rightLabel = defaultRight;
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		lastInputTime = System.currentTimeMillis();
	}

	public final void sizeChanged(int w, int h) {
		// Size changes are taken only before any form exists or while the splash form is up, and
		// each one rebuilds the requested screen through openScreen.
		if (currentForm == null || currentForm instanceof SplashScreen) {
			viewWidth = w;
			viewHeight = h;
			GalroNorMidlet.instance.openScreen();
		}
	}

	public final void paint(Graphics g) {
		int fullWidth = getWidth();
		int fullHeight = getHeight();

		if (currentForm != null) {
			int yOffset = currentForm.scrollPos;
			// Shifting by -scrollPos lets the form paint in its own coordinates; shifting back
			// keeps the scrollbar, footer and menu fixed on screen.
			g.translate(0, -yOffset);
			currentForm.paint(g);
			g.translate(0, yOffset);
			drawScrollbar(g);

			if (footerHeight > 0) {
				g.setColor(0xDDDDDD);
				g.fillRect(0, fullHeight - footerHeight, fullWidth, footerHeight);
				g.setColor(0x000000);
				g.setFont(font);
				if (leftLabel != null) {
					g.drawString(leftLabel, 2, fullHeight - 2, Graphics.BASELINE | Graphics.LEFT);
				}
				if (rightLabel != null) {
					g.drawString(rightLabel, fullWidth - 1, fullHeight - 2, Graphics.BASELINE | Graphics.RIGHT);
				}
			}

			if (popup != null) {
				popup.paint(g);
			}
		}

		if (message != null) {
			message.paint(g);
		}
		if (System.currentTimeMillis() - lastInputTime > 45000L) {
			stop();
		}
	}

	public final void onAction(int keyCode) {
		// Map letter and digit keys onto the soft key and fire codes
		switch (keyCode) {
			case 113:
			case 119:
			case 49:
				keyCode = -256;
				break;
			case 111:
			case 112:
			case 51:
				keyCode = -257;
				break;
			case 32:
				keyCode = -8;
				break;
		}

		// With no menu open, -256 or 42 opens the root menu. With one open, -257 or 35 steps back
		// a level, and -8, -256, 42 or -260 choose the row under the cursor.
		if (message == null) {
			if (popup == null) {
				if (rootItems != null && (keyCode == -256 || keyCode == 42)) {
					leftLabel = "Select";
					rightLabel = "Cancel";

					depth = 0;
					history[0] = rootItems;
					openItems(rootItems);
				} else {
					// Without menu items, or for any other key, the form gets the key, so a form
					// must already be set.
					currentForm.handleKey(keyCode);
				}
			} else if (keyCode != -257 && keyCode != 35) {
				popup.onKey(keyCode);

				if (keyCode == -8 || keyCode == -256 || keyCode == 42 || keyCode == -260) {
					int index = popup.getCursorRow();
					Object[][] current = history[depth];
					// An items array is {labels, children}. A non-null children[i] is the next
					// level for label i; otherwise the label goes to currentForm.select and the
					// popup closes.
					if (current.length > 1 && current[1][index] != null) {
						// Example: with root {{"Buy","Sell"},{sub,null}}, row 0 shows sub at depth
						// 1 and row 1 calls select("Sell"). history only has the levels given to
						// setItems, so nesting deeper than that throws.
						Object[][] next = (Object[][])current[1][index];
						history[++depth] = next;
						openItems(next);
					} else {
						popup = null;
						leftLabel = defaultLeft;
						rightLabel = defaultRight;
						currentForm.select((String)current[0][index]);
					}
				}
			} else {
				// Going back drops the current level; leaving level 0 closes the menu and restores
				// the default soft keys.
				history[depth] = null;
				if (--depth < 0) {
					popup = null;
					leftLabel = defaultLeft;
					rightLabel = defaultRight;
				} else {
					openItems(history[depth]);
				}
			}
		} else {
			currentForm.handleKey(keyCode);
		}

		lastInputTime = System.currentTimeMillis();

		if (!running) start();
	}

	public final boolean isSmallScreen() {
		return getHeight() <= 132 || getWidth() <= 132;
	}

	final Image getLogoImage() {
		return isSmallScreen() ? PortfolioStore.loadImage("/lgmini.png") : PortfolioStore.loadImage("/lgmid.png");
	}

	private void openItems(Object[][] items) {
		GridPanel pnl = new GridPanel();
		pnl.colGap = 0;
		pnl.rowGap = 0;
		pnl.backColor = 0xFFF5F5F5;
		pnl.foreColor = 0xFF808080;
		pnl.selectBack = 0xFF006AB3;
		pnl.selectFore = 0xFFFFFFFF;
		pnl.colGap = 1;
		pnl.rowGap = 1;
		pnl.font = font;

		int itemCount = items[0].length;
		TextCell[][] cells = new TextCell[itemCount][1];

		for (int i = 0; i < itemCount; i++) {
			TextCell cell = new TextCell();
			cell.setText((String)items[0][i]);
			cell.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			cell.hPad = 3;
			cell.vPad = 3;
			cells[i][0] = cell;
		}

		pnl.setCells(cells);

		int contentHeight = pnl.getContentHeight();
		// The menu rises from the bottom of the view to at most two thirds of its height. Example:
		// viewHeight 180 caps it at 120, so a 200 px list shows 120 px at top 59 with vertical
		// arrows.
		int maxHeight = viewHeight * 2 / 3;
		if (contentHeight > maxHeight) {
			pnl.setArrows(null, PortfolioStore.loadImage("/arrowsVer.png"));
		} else {
			pnl.setArrows(null, null);
		}

		int visibleHeight = Math.min(contentHeight, maxHeight);
		pnl.left = 0;
		pnl.top = viewHeight - visibleHeight - 1;
		pnl.setWidth(pnl.getContentWidth());
		pnl.setHeight(visibleHeight);
		pnl.focusGained(0);

		popup = pnl;
	}

	public final void setItems(Object[][] items, int levels) {
		history = new Object[levels][][];
		rootItems = items;
	}

	public final void setSoftKeys(String left, String right) {
		defaultLeft = left;
		defaultRight = right;
		leftLabel = left;
		rightLabel = right;
	}

	public final void setFooterVisible(boolean visible) {
		if (visible) {
			// The footer is the bold font's baseline plus 2 px, and viewHeight shrinks by that
			// much so that forms and the menu stay above it.
			footerHeight = font.getBaselinePosition() + 2;
		} else {
			footerHeight = 0;
		}
		viewHeight = (getHeight() - footerHeight);
	}

	public final void showMessage(String text, String left, String right) {
		// While a message is shown a new one is ignored, and null text shows nothing.
		if (message == null && text != null) {
			TextLabel lbl = new TextLabel(text.length());
			// inset is viewWidth/32; the label starts 2 insets in and is 4 insets narrower than
			// the view, so it is centred. Example: viewWidth 176 gives inset 5, left 10, width
			// 156.
			lbl.left = (viewWidth >> 5) + (viewWidth >> 5);
			lbl.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			lbl.foreColor = 0xFFFF0000;
			lbl.backColor = 0xFFF5EFC6;
			lbl.hAlign = Graphics.HCENTER;
			int inset = viewWidth >> 5;
			lbl.hPad = inset;
			lbl.vPad = inset;
			lbl.width = viewWidth - (inset << 2);
			lbl.setText(text);
			lbl.height = lbl.getTextHeight();
			lbl.top = (viewHeight - lbl.height) / 2;
			leftLabel = left;
			rightLabel = right;
			message = lbl;
		}
	}

	public final void clearMessage() {
		message = null;
		leftLabel = defaultLeft;
		rightLabel = defaultRight;
	}

	public final boolean hasMessage() {
		return message != null;
	}

	public final void setForm(BaseForm form) {
		prepareForm(form);
		currentForm = form;
	}

	protected final void prepareForm(BaseForm form) {
		int totalHeight;
		if ((totalHeight = form.height) > viewHeight) {
			// The thumb length is the visible share of the form. Example: view 160 and form 400
			// give 64 px; a form that fits gets no scrollbar. Each new form starts at the top.
			scrollbarHeight = viewHeight * viewHeight / totalHeight;
		} else {
			scrollbarHeight = 0;
		}

		scrollOffset = 0;
		form.scrollPos = 0;
	}

	private void drawScrollbar(Graphics g) {
		if (scrollbarHeight > 0) {
			if (System.currentTimeMillis() - lastScrollTime < 1000L) {
				g.setColor(0xDDDDDD);
				g.fillRect(viewWidth - 4, 0, 4, viewHeight);
				g.setColor(0xA9A9A9);
				g.fillRect(viewWidth - 4, scrollOffset, 4, scrollbarHeight);
			}
		}
	}

	public final void scrollForm(int direction) {
		BaseForm form = currentForm;
		int totalHeight;
		if ((totalHeight = form.height) > viewHeight) {
			// Only directions -1 and -6 move the form, one line per call, clamped to 0 and total
			// minus view.
			if (direction == -1) {
				if (currentForm.scrollPos >= lineHeight) {
					currentForm.scrollPos -= lineHeight;
				} else {
					currentForm.scrollPos = 0;
				}
				lastScrollTime = System.currentTimeMillis();
			} else if (direction == -6) {
				if (currentForm.scrollPos <= totalHeight - viewHeight - lineHeight) {
					currentForm.scrollPos += lineHeight;
				} else {
					currentForm.scrollPos = totalHeight - viewHeight;
				}
				lastScrollTime = System.currentTimeMillis();
			}
			// The thumb offset follows the scroll share. With view 160 and form 400, scrollPos 0
			// gives 0, and scrollPos 240 (the end) gives 96, so the 64 px thumb meets the bottom.
			scrollOffset = viewHeight - (totalHeight - currentForm.scrollPos) * viewHeight / totalHeight;
		}
	}

	public final boolean isItemVisible(TextCell item) {
		int scrollPos = currentForm.scrollPos;
		// True only when the item lies fully inside the view or covers all of it; a partly visible
		// item gives false.
		return item.top >= scrollPos && item.top + item.height <= scrollPos + viewHeight ||
			item.top < scrollPos && item.top + item.height > scrollPos + viewHeight;
	}

	public final void setScrollPosition(int pos) {
		BaseForm form = currentForm;
		int totalHeight = form.height;

		// pos is the wanted bottom edge of the view in form coordinates, clamped to viewHeight up
		// to the form height. Example: view 160, form 400, pos 100 becomes 160, so scrollPos is 0.
		if (pos < viewHeight) {
			pos = viewHeight;
		} else if (pos > totalHeight) {
			pos = totalHeight;
		}

		currentForm.scrollPos = pos - viewHeight;
		scrollOffset = viewHeight - (totalHeight - currentForm.scrollPos) * viewHeight / totalHeight;
		lastScrollTime = System.currentTimeMillis();
	}
}
