package unnamed;

import javax.microedition.lcdui.Graphics;

//////////////////////////////////////////////////////////////////////
// class Scrollable
//    Scrolling functionality for all the screens that want to be scrolled.
//
public class Scrollable
{
  protected NavItem focus;
  protected MenuCanvas owner;
  protected int scrollOffset;
  int contentHeight;
  int viewWidth;

  /**
   * Starts unscrolled, with content exactly one body high.
   */
  public Scrollable(final MenuCanvas owner)
  {
    this.owner = owner;
    scrollOffset = 0;
    viewWidth = owner.width;
    contentHeight = owner.bodyHeight;
  }

  public void paint(final Graphics graphics)
  {

  }

  public void handleKey(final int n)
  {
  }

  public void onText(final String s)
  {
  }

  /**
   * Toggling the bar changes bodyHeight, so content height and scroll are reset to match.
   */
  public final void setFullScreen(final boolean flag)
  {
    owner.setFlag(flag);
    contentHeight = owner.bodyHeight;
    owner.resetScroll(this);
  }

  public final void setContentHeight(final int contentHeight)
  {
    this.contentHeight = contentHeight;
    owner.resetScroll(this);
  }

  /**
   * When focus does not move, the key scrolls instead. When focus moves within the item, the
   * scroll follows the change in its bottom edge; n2 is that change in pixels.
   */
  protected final void moveFocus(final int n)
  {
    if (focus != null)
    {
      final NavItem focus = this.focus;
      final NavItem neighbor;
      if ((neighbor = this.focus.neighborFor(n)) != null)
        if (neighbor != this.focus)
        {
          moveFocusTo(neighbor, n);
          if (this.focus == focus)
          {
            // The neighbour was out of view, so scroll one step and retry.
            owner.handleScrollKey(n);
            moveFocusTo(neighbor, n);
          }
        }
        else
        {
          final TextItem asItem = this.focus.asItem();
          this.focus.onKey(n);
          final TextItem asItem2 = this.focus.asItem();
          final int n2 = asItem2.top + asItem2.height - asItem.top - asItem.height;
          if (asItem2 == this.focus)
            owner.handleScrollKey(n);
          else if (n2 == 0)
            owner.handleScrollKey(n);
          else if (!owner.isInView(asItem2))
            owner.scrollTo(scrollOffset + owner.bodyHeight + n2);
        }
    }
    else
      owner.handleScrollKey(n);
  }

  /**
   * Focus moves only when the target or its item is visible; the old focus gets onShow before it
   * is cleared.
   */
  private void moveFocusTo(final NavItem focus, final int n)
  {
    if (owner.isInView(focus))
    {
      this.focus.onShow();
      clearFocus();
      setFocus(focus);
      focus.onScroll(n);
    }
    else if (owner.isInView(focus.asItem()))
    {
      this.focus.onShow();
      clearFocus();
      setFocus(focus);
      focus.onScroll(n);
    }
  }

  protected void setFocus(final NavItem focus)
  {
    this.focus = focus;
  }

  protected void clearFocus()
  {
    focus = null;
  }
}
