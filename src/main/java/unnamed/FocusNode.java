package unnamed;

/**
 * This class can be used as a base class for components that could gain focus.
 * It links components to each other so that focus can be moved between them.
 */
public class FocusNode extends TextCell {

    //
    // Instance Data
    //

    protected FocusNode next = this;
    /**
     * All links default to this node, so a direction with no neighbour keeps focus where it is.
     */
    protected FocusNode prev = this;
    protected FocusNode up = this;
    protected FocusNode down = this;

    //
    // Public API
    //

    /**
     * Handles a key passed to this component while it has focus. The
     * default does nothing.
     *
     * @param key The key code.
     */
    public void onKey(int key) {}

    /**
     * Returns the component linked for the given key code, or this component
     * if the key has no link.
     *
     * @param key The key code.
     */
    public FocusNode getLink(int key) {
        FocusNode link = this;
        // Codes -1, -6, -2 and -5 select prev, next, up and down; any other key returns this node.
        if (key == -1) {
            link = prev;
        } else if (key == -6) {
            link = next;
        } else if (key == -2) {
            link = up;
        } else if (key == -5) {
            link = down;
        }

        return link;
    }

    /**
     * Invoked when focus leaves this component. The default does
     * nothing.
     */
    public void focusLost() {}

    /**
     * Invoked when focus enters this component, with the key that moved it
     * there (0 when none did). The default does nothing.
     */
    public void focusGained(int key) {}

    //
    // Protected API
    //
    
    /**
     * Returns this as a TextCell.
     */
    protected TextCell asComponent() {
        return this;
    }
}
