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
     * This method can be overridden to setup your component dimensions to
     * account for the different dimensions of the input area.
     *
     * @param width Width available to the component.
     */
    public void onResize(int width) {}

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
     * Invoked when this component is to be set as focus. The default does
     * nothing.
     */
    public void onShow() {}

    /**
     * Handles a key passed to this component. The default does nothing.
     */
    public void onKey(int key) {}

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
