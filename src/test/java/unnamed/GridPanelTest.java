/*
 * Unit tests of GridPanel, built by a helper that fills every cell with a labelled TextCell in the
 * default font. Keys reach onKey as the codes the key mapper yields: -6 and -1 move the cursor
 * row, and -5 and -2 move the column. The tests check when getLink hands the focus to the
 * neighbouring nodes, and how scrollX and scrollY keep the cursor cell inside the view. They also
 * cover the filler rows added under short content and row resizing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules: GridPanel's cursor, its ends, and its scrolling. */
public class GridPanelTest {
    @BeforeClass
    public static void device() {
        Phone.device();
    }

    /**
     * Each call builds new TextCell objects, so two grids never share cells. Width and height are
     * set before setCells, in the same order as the arrowed grid below.
     */
    private static GridPanel grid(int rows, int columns, int width, int height) {
        TextCell[][] cells = new TextCell[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                cells[r][c] = new TextCell();
                cells[r][c].font = Font.getDefaultFont();
                cells[r][c].setText("cell " + r + "," + c);
            }
        }
        GridPanel grid = new GridPanel();
        grid.setWidth(width);
        grid.setHeight(height);
        grid.setCells(cells);
        return grid;
    }

    @Test
    public void cursorWrapsInsideAndLeavesAtTheEnds() {
        GridPanel grid = grid(10, 2, 500, 30);
        FocusNode above = new FocusNode();
        FocusNode below = new FocusNode();
        grid.prev = above;
        grid.next = below;

        // Entering from above with -6 puts the cursor on row 0. There UP is handed to the node
        // above, while DOWN stays in the grid.
        grid.focusGained(-6);
        assertEquals(0, grid.getCursorRow());
        assertSame(above, grid.getLink(-1));
        assertSame(grid, grid.getLink(-6));
        grid.onKey(-6);
        assertEquals(1, grid.getCursorRow());
        // Two UP presses from row 1 go to row 0 and then wrap to the last row, 9. There DOWN leads
        // to the node below and UP stays inside.
        grid.onKey(-1);
        grid.onKey(-1);
        assertEquals(9, grid.getCursorRow());
        assertSame(below, grid.getLink(-6));
        assertSame(grid, grid.getLink(-1));

        // The column cursor wraps as well: with two columns, -5 goes from 0 to 1 and back to 0,
        // and -2 wraps from 0 to 1.
        grid.onKey(-5);
        assertEquals(1, grid.getCursorCol());
        grid.onKey(-5);
        assertEquals(0, grid.getCursorCol());
        grid.onKey(-2);
        assertEquals(1, grid.getCursorCol());

        // entering from below starts at the last row
        grid.focusGained(-6);
        grid.focusGained(-1);
        assertEquals(9, grid.getCursorRow());
    }

    @Test
    public void viewFollowsTheCursorAndAttachedGridsShareTheColumnScroll() {
        // Ten columns of text cannot all fit a 60-pixel-wide view. After five moves right, scrollX
        // is negative and column 5 lies wholly inside the view.
        GridPanel wide = grid(1, 10, 60, 100);
        for (int i = 0; i < 5; i++) {
            wide.onKey(-5);
        }
        TextCell cell = wide.getCells()[0][5];
        assertTrue(wide.scrollX < 0);
        assertTrue(cell.left + wide.scrollX >= 0 && cell.left + cell.width + wide.scrollX <= wide.viewWidth);

        GridPanel other = grid(1, 10, 60, 100);
        // The second grid takes the same cursor column and then copies the first grid's horizontal
        // scroll, so attached grids line up.
        other.setSelection(0, wide.getCursorCol());
        other.syncScroll(wide);
        assertEquals(wide.scrollX, other.scrollX);

        // The vertical case mirrors it, with twenty rows in a 60-pixel-high view and the cursor
        // moved down to row 12.
        GridPanel tall = grid(20, 1, 100, 60);
        for (int i = 0; i < 12; i++) {
            tall.onKey(-6);
        }
        cell = tall.getCells()[12][0];
        assertTrue(tall.scrollY < 0);
        assertTrue(cell.top + tall.scrollY >= 0 && cell.top + cell.height + tall.scrollY <= tall.viewHeight);
    }

    @Test
    public void shortContentIsFilledWithEmptyRows() {
        // Two rows in a 200-pixel view leave room below them, which is filled with empty rows
        // whose chars are null and whose height is emptyCellHeight.
        GridPanel grid = grid(2, 1, 100, 200);
        assertTrue(grid.getCells().length > 2);
        assertEquals(null, grid.getCells()[2][0].chars);
        assertEquals(grid.emptyCellHeight, grid.getCells()[2][0].height);

        // rows that overflow the view beside the up/down arrows get no filler, even when they fit
        // the full height
        GridPanel measured = grid(4, 1, 100, 0);
        int contentHeight = measured.getContentHeight();
        GridPanel arrowed = new GridPanel();
        arrowed.setArrows(null, Image.createImage(9, contentHeight / 2));
        arrowed.setHeight(contentHeight);
        arrowed.setCells(measured.getCells());
        assertEquals(4, arrowed.getCells().length);
    }

    @Test
    public void setRowHeightResizesTheGivenRowAndMovesTheRowsBelow() {
        // With three rows of two columns, growing row 1 by 5 pixels leaves row 0 as it is and
        // pushes row 2's top down by the same 5.
        GridPanel grid = grid(3, 2, 500, 0);
        TextCell[][] cells = grid.getCells();
        int firstHeight = cells[0][0].height;
        int height = cells[1][1].height + 5;
        int lastTop = cells[2][1].top;
        grid.setRowHeight(1, height);
        assertEquals(firstHeight, cells[0][0].height);
        assertEquals(height, cells[1][1].height);
        assertEquals(lastTop + 5, cells[2][1].top);
    }
}
