/*
 * Unit tests of BaseForm's key handling on a bare FolderScreen. Before each test a form four views
 * tall is installed, and focus nodes are linked by hand through next and prev. Keys -6 and -1, the
 * codes the key mapper gives for DOWN and UP, go straight to onKey. Each test then reads the
 * focused node and scrollPos to show when the focus moves and when the form scrolls instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules: BaseForm moves the focus along the links, and scrolls when it cannot. */
public class BaseFormTest {
    private static FolderScreen screen;
    private BaseForm form;
    private int view;

    @BeforeClass
    public static void device() {
        Phone.device();
        screen = new FolderScreen();
        screen.setFooterVisible(false);
    }

    @Before
    public void newForm() {
        // The view height is read for each test and sizes both the content and the node positions
        // below.
        view = screen.getViewHeight();
        form = new BaseForm(screen);
        // Four views of content leave room for the scrolling test to move three views down.
        form.setContentHeight(view * 4);
        screen.setForm(form);
    }

    /**
     * Builds an unlinked node at a given top and height; each test sets the links itself.
     */
    private static FocusNode node(int top, int height) {
        FocusNode node = new FocusNode();
        node.top = top;
        node.height = height;
        return node;
    }

    @Test
    public void focusFollowsTheLinksToVisibleNodes() {
        FocusNode a = node(0, 20);
        FocusNode b = node(30, 20);
        a.next = b;
        b.prev = a;
        form.focused = a;
        form.onKey(-6);
        assertSame(b, form.focused);
        form.onKey(-1);
        assertSame(a, form.focused);
        // Both nodes lie inside the first view, so moving between them never scrolls.
        assertEquals(0, form.scrollPos);
    }

    @Test
    public void aNodeOutOfViewIsReachedByScrolling() {
        FocusNode a = node(0, 20);
        // This node straddles the bottom edge, two pixels inside the view and two below it, so
        // reaching it scrolls the form. The far node lies three views down.
        FocusNode near = node(view - 2, 4);
        FocusNode far = node(view * 3, 20);
        a.next = near;
        near.next = far;
        form.focused = a;
        form.onKey(-6);
        assertSame(near, form.focused);
        int scrolled = form.scrollPos;
        assertTrue(scrolled > 0);
        // too far for one step: the form scrolls a line and the focus stays
        form.onKey(-6);
        assertSame(near, form.focused);
        assertEquals(2 * scrolled, form.scrollPos);
    }

    @Test
    public void withoutAMoveKeysScrollWithinTheContent() {
        // With content only 25 pixels taller than the view, ten DOWN presses stop at 25, the
        // scroll limit. Three UP presses then come back to 0 and go no further.
        form.setContentHeight(view + 25);
        form.focused = null;
        for (int i = 0; i < 10; i++) {
            form.onKey(-6);
        }
        assertEquals(25, form.scrollPos);
        form.onKey(-1);
        form.onKey(-1);
        form.onKey(-1);
        assertEquals(0, form.scrollPos);

        // a node linked to nothing in a direction keeps the focus and the form still
        FocusNode a = node(0, 20);
        a.next = null;
        form.focused = a;
        form.onKey(-6);
        assertSame(a, form.focused);
        assertEquals(0, form.scrollPos);
    }
}
