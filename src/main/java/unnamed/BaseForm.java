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

  public void handleKey(final int n)
  {
  }

  public void select(final String s)
  {
  }

  /**
   * Toggling the footer changes the view height, so content height and scroll are reset to match.
   */
  public final void setFooterVisible(final boolean flag)
  {
    controller.setFooterVisible(flag);
    height = controller.getViewHeight();
    controller.prepareList(this);
  }

  public final void setContentHeight(final int contentHeight)
  {
    this.height = contentHeight;
    controller.prepareList(this);
  }

  /**
   * When focus does not move, the key scrolls instead. When focus moves within the item, the
   * scroll follows the change in its bottom edge; n2 is that change in pixels.
   */
  protected final void onKey(final int n)
  {
    if (focused != null)
    {
      final FocusNode focus = this.focused;
      final FocusNode neighbor;
      if ((neighbor = this.focused.getLink(n)) != null)
        if (neighbor != this.focused)
        {
          moveFocusTo(neighbor, n);
          if (this.focused == focus)
          {
            // The neighbour was out of view, so scroll one step and retry.
            controller.scrollList(n);
            moveFocusTo(neighbor, n);
          }
        }
        else
        {
          final TextCell asItem = this.focused.asComponent();
          this.focused.onKey(n);
          final TextCell asItem2 = this.focused.asComponent();
          final int n2 = asItem2.top + asItem2.height - asItem.top - asItem.height;
          if (asItem2 == this.focused)
            controller.scrollList(n);
          else if (n2 == 0)
            controller.scrollList(n);
          else if (!controller.isItemVisible(asItem2))
            controller.setScrollPosition(scrollPos + controller.getViewHeight() + n2);
        }
    }
    else
      controller.scrollList(n);
  }

  /**
   * Focus moves only when the target or its item is visible; the old focus gets focusLost before it
   * is cleared.
   */
  private void moveFocusTo(final FocusNode focus, final int n)
  {
    if (controller.isItemVisible(focus))
    {
      this.focused.focusLost();
      clearHighlight();
      highlightItem(focus);
      focus.focusGained(n);
    }
    else if (controller.isItemVisible(focus.asComponent()))
    {
      this.focused.focusLost();
      clearHighlight();
      highlightItem(focus);
      focus.focusGained(n);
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
