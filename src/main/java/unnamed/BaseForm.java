package unnamed;

import javax.microedition.lcdui.Graphics;

//////////////////////////////////////////////////////////////////////
// class BaseForm
//    Scrolling functionality for all the screens that want to be scrolled.
//
public class BaseForm
{
  protected FocusNode focused;
  protected FolderScreen controller;
  protected int scrollPos;
  int height;
  int width;

  /**
   * Starts unscrolled, with content exactly one view high.
   */
  public BaseForm(final FolderScreen controller)
  {
    this.controller = controller;
    scrollPos = 0;
    width = controller.viewWidth;
    height = controller.getViewHeight();
  }

  public void paint(final Graphics graphics)
  {

  }

  public void handleKey(final int key)
  {
  }

  public void select(final String command)
  {
  }

  /**
   * Toggling the footer changes the view height, so content height and scroll are reset to match.
   */
  public final void setFooterVisible(final boolean visible)
  {
    controller.setFooterVisible(visible);
    height = controller.getViewHeight();
    controller.prepareForm(this);
  }

  public final void setContentHeight(final int contentHeight)
  {
    this.height = contentHeight;
    controller.prepareForm(this);
  }

  /**
   * When focus does not move, the key scrolls instead. When focus moves within the item, the
   * scroll follows the change in its bottom edge; bottomShift is that change in pixels.
   */
  protected final void onKey(final int key)
  {
    if (focused != null)
    {
      final FocusNode focus = this.focused;
      final FocusNode neighbor;
      if ((neighbor = this.focused.getLink(key)) != null)
        if (neighbor != this.focused)
        {
          moveFocusTo(neighbor, key);
          if (this.focused == focus)
          {
            // The neighbour was out of view, so scroll one step and retry.
            controller.scrollForm(key);
            moveFocusTo(neighbor, key);
          }
        }
        else
        {
          final TextCell before = this.focused.asComponent();
          this.focused.onKey(key);
          final TextCell after = this.focused.asComponent();
          final int bottomShift = after.top + after.height - before.top - before.height;
          if (after == this.focused)
            controller.scrollForm(key);
          else if (bottomShift == 0)
            controller.scrollForm(key);
          else if (!controller.isItemVisible(after))
            controller.setScrollPosition(scrollPos + controller.getViewHeight() + bottomShift);
        }
    }
    else
      controller.scrollForm(key);
  }

  /**
   * Focus moves only when the target or its item is visible; the old focus gets focusLost before it
   * is cleared.
   */
  private void moveFocusTo(final FocusNode focus, final int key)
  {
    if (controller.isItemVisible(focus))
    {
      this.focused.focusLost();
      clearHighlight();
      highlightItem(focus);
      focus.focusGained(key);
    }
    else if (controller.isItemVisible(focus.asComponent()))
    {
      this.focused.focusLost();
      clearHighlight();
      highlightItem(focus);
      focus.focusGained(key);
    }
  }

  protected void highlightItem(final FocusNode focus)
  {
    this.focused = focus;
  }

  protected void clearHighlight()
  {
    focused = null;
  }
}
