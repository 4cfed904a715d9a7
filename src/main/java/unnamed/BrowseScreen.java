/*
 * Shows a route's points and their segments as a list and keeps the row of the point being
 * followed highlighted. getDisplayable builds the rows bottom-up. Each showing of the list starts
 * run on a new thread, which picks the starting row, calls updateScreen and registers the screen
 * with navUpdater. updateScreen, run and the list's handleTap share currentIndex, lastIndex,
 * lastText and titleShown. onShow drops the list, so updates do nothing until getDisplayable
 * builds a new one.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class BrowseScreen
        extends KeyScreen
        implements Runnable
{
  public static final String title = BaseScreen.controller.getText((short) 24);

  /**
   * Null until getDisplayable builds it and again after onShow; updateScreen, run and showCount
   * return early while it is null.
   */
  private ItineraryList menu;

  /**
   * Scratch buffer for row labels; each use clears it with setLength(0) and reads it out with
   * toString before the next reuse.
   */
  public StringBuffer buffer = new StringBuffer(128);

  private BrowseScreen self = this;

  /**
   * Row of the current point; the list is built bottom-up, so the route's first point sits on the
   * last row.
   */
  public int currentIndex = 0;

  public int lastIndex = 0;

  /**
   * Text the last current row held when it was recorded, written back when the highlight leaves
   * it, since the current row may show the source label instead.
   */
  private String lastText;

  /**
   * Number of segment rows that belong to points before controller2.y, summed in updateScreen.
   */
  public int optionCount = 0;

  /**
   * +1 when the current row moved to a higher index, -1 otherwise.
   */
  public int direction = 0;

  private boolean titleShown;

  public final void commandAction(Command cmd, Displayable displayable)
  {
    // Select refreshes whichever screen is current, cast to KeyScreen; help opens screen 25.
    if (cmd == cmdSecondary)
    {
      this.presenter.showScreen(this.mode, false);
    }
    else if (cmd == cmdSelect)
    {
      ((KeyScreen) this.presenter.getCurrentScreen()).updateScreen();
    }
    else if (cmd == cmdHelp)
    {
      this.presenter.showScreen(25, true);
    }
  }

  public final Displayable getDisplayable()
  {
    // A new list is built on each call, replacing any earlier one.
    this.menu = new ItineraryList();
    this.menu.owner = this;
    this.menu.addCommand(cmdSecondary);
    this.menu.addCommand(cmdHelp);
    this.menu.addCommand(cmdSelect);
    this.menu.setActionCommand(null);
    this.menu.setCommandListener(this);
    GpsSession session;
    Enumeration enumeration = (session = this.dataStore.routeRequest)
            .getPointEnumeration();
    Object o = null;
    // With no point enumeration the list is returned with no rows.
    if (enumeration != null)
    {
      // Every row is inserted at index 0, so this placeholder stays last and rows end up reversed:
      // for point A with segments s1, s2 and then point B the list grows to B, s2, s1, A, "".
      this.menu.addItem("", null);
      while (enumeration.hasMoreElements())
      {
        Node node = (Node) enumeration.nextElement();
        this.buffer.setLength(0);
        node.appendLabel(this.buffer);
        this.menu.insertItem(0, this.buffer.toString(), controller.getItiImage(node),
                Constants.STYLE_NORMAL);
        TextSegment[] segments;
        if ((segments = node.segments) != null)
        {
          for (int i1 = 0; i1 < segments.length; ++i1)
          {
            // A segment with speedKmh 103 renders its own text with the 103 image; any other shows
            // its label with the 99 image, passing showMph as the image flag.
            if (((SpeedText) segments[i1]).speedKmh == 103)
            {
              this.buffer.setLength(0);
              segments[i1].render(this.buffer,
                      segments[i1].typeCode);
              this.menu.insertItem(
                      0, this.buffer.toString(),
                      controller.getItiImageFor(103, false),
                      Constants.STYLE_NORMAL);
            }
            else
            {
              this.buffer.setLength(0);
              this.buffer.append(
                      segments[i1].label);
              boolean selected = ((SpeedText) segments[i1])
                      .showMph;
              this.menu.insertItem(
                      0, this.buffer.toString(),
                      controller.getItiImageFor(99, selected),
                      Constants.STYLE_NORMAL);
            }
          }
        }
      }
      // Drops the placeholder, leaving the first point on the last row.
      this.menu.removeItem(this.menu.getCount() - 1);
    }
    return this.menu;
  }

  public final void setMode(int mode)
  {
    // Mode 14 is stored as 3; every other mode is kept as given.
    if (mode == 14)
    {
      this.mode = 3;
      return;
    }
    this.mode = mode;
  }

  public final void onShow()
  {
    // Resets per-showing state: the title is set again by the next run, navUpdater loses its task
    // and the old list is dropped.
    this.titleShown = false;
    this.navUpdater.setTask(null);
    this.menu = null;
  }

  public final void updateScreen()
  {
    ChoiceList list;
    if ((list = this.menu) == null)
    {
      return;
    }
    // When the browsed request is the one controller2 follows, the row is counted up from the
    // bottom past earlier points and their segment rows: in the list B, s2, s1, A, point B (y 1)
    // after A's two segments gives 4 - 1 - 1 - 2 = 0. Otherwise the first point's row is used.
    if (this.dataStore.routeRequest
            == this.controller2.owner)
    {
      this.currentIndex = list.getCount() - 1 - this.controller2.y
              - this.optionCount;
    }
    else
    {
      this.currentIndex = list.getCount() - 1;
    }
    // Stops when the computed row falls above the top of the list.
    if (this.currentIndex < 0) return;
    int oldOptionIndex;
    // On a move with the title shown: optionCount is recounted for later calls, since currentIndex
    // is already computed, then the current row and the neighbour one step further in the
    // direction of travel are selected.
    if (this.titleShown && this.lastIndex != this.currentIndex)
    {
      this.optionCount = 0;
      Object[] os = this.dataStore.routeRequest
              .getPoints();
      for (oldOptionIndex = 0; oldOptionIndex < this.controller2
              .y; oldOptionIndex++)
      {
        if (((Node) os[oldOptionIndex])
                .segments != null)
        {
          this.optionCount += ((Node) os[oldOptionIndex])
                  .segments.length;
        }
      }
      if (this.currentIndex < list.getCount())
      {
        list.setItemSelected(this.currentIndex, true);
      }
      list.repaint();
      list.serviceRepaints();

      if (this.lastIndex < this.currentIndex)
      {
        this.direction = 1;
      }
      else
      {
        this.direction = -1;
      }
      if (this.currentIndex + this.direction >= 0
              && this.currentIndex + this.direction < list.getCount())
      {
        list.setItemSelected(this.currentIndex + this.direction, true);
        list.repaint();
        list.serviceRepaints();
      }
    }
    // A row is styled current only by a later call that finds it unchanged; the call that moved it
    // just records it below. While controller2 has an owner, the row shows the label of
    // controller2.source instead of its own text.
    if (this.lastIndex == this.currentIndex)
    {
      String text;
      if (this.controller2.owner != null)
      {
        this.buffer.setLength(0);
        this.controller2.source.appendLabel(this.buffer);
        text = this.buffer.toString();
      }
      else
      {
        text = list.getItemText(this.currentIndex);
      }
      Image image = list.getItemImage(this.currentIndex);
      if (this.currentIndex < list.getCount())
      {
        list.setItem(this.currentIndex, text, image, Constants.STYLE_CURRENT);
      }
      list.repaint();
      return;
    }
    // Restores the row that was current before, with the text saved for it.
    if (this.lastIndex > 0)
    {
      Image image = list.getItemImage(this.lastIndex);
      list.setItem(this.lastIndex, this.lastText, image, Constants.STYLE_NORMAL);
    }
    // Sets the title once, when the current row is also the selected one.
    if (this.currentIndex == list.getSelectedIndex() && !this.titleShown)
    {
      this.titleShown = true;
      list.setTitle(title);
    }
    // Recorded so the next call can tell whether the row moved and can restore this text.
    this.lastIndex = this.currentIndex;
    this.lastText = list.getItemText(this.lastIndex);
  }

  public final boolean handleKey(int keyCode, int keyType)
  {
    // Key code 42 remembers this screen as the return target and opens screen 24; any other key is
    // left unhandled.
    if (keyCode == 42)
    {
      this.dataStore.returnMode = this.presenter.currentScreenId;
      this.presenter.showScreen(24, true);
      return true;
    }
    return false;
  }

  public final void run()
  {
    // Runs on the thread started by showNotify: starts from the last row, waits half a second,
    // lets showCount move the selection, then updates and registers with navUpdater. An interrupt
    // skips the rest of the wait and showCount.
    this.lastIndex = 0;
    ChoiceList list;
    if ((list = this.menu) == null) return;
    this.currentIndex = list.getCount() - 1;
    try
    {
      Thread.sleep(500L);
      ((ItineraryList) list).showCount();
    }
    catch (InterruptedException e)
    {
    }
    // With titleShown set and lastIndex reset to 0, this update treats any non-zero current row as
    // a move.
    this.titleShown = true;
    updateScreen();
    this.navUpdater.setTask(this);
    list.setTitle(title);
  }


  /**
   * The itinerary's list: moving the selection restyles the old and new rows, each showing
   * starts run() on a new thread, and showCount selects the row of the route's start.
   */
  private final class ItineraryList extends ChoiceList
  {
    ItineraryList()
    {
      super(title, 3, Constants.MENU_STYLE);
    }

    /**
     * Compares the selection before and after base handling; on a change the old row returns to
     * current or normal style, and the new row becomes current (title counted as shown) or
     * selected (title not shown).
     */
    public final boolean handleTap(int keyCode, int action)
    {
      int oldIndex = getSelectedIndex();
      boolean handled = super.handleTap(keyCode, action);
      int newIndex = getSelectedIndex();
      if (oldIndex != newIndex)
      {
        String oldText = getItemText(oldIndex);
        Image oldImage = getItemImage(oldIndex);
        if (oldIndex == currentIndex)
        {
          setItem(oldIndex, oldText, oldImage, Constants.STYLE_CURRENT);
        }
        else
        {
          setItem(oldIndex, oldText, oldImage, Constants.STYLE_NORMAL);
        }
        String newText = getItemText(newIndex);
        Image newImage = getItemImage(newIndex);
        if (newIndex == currentIndex)
        {
          setItem(newIndex, newText, newImage, Constants.STYLE_CURRENT);
          setTitle(BrowseScreen.title);
          titleShown = true;
        }
        else
        {
          BrowseScreen.this.menu.setItem(newIndex,
                  newText, newImage, Constants.STYLE_SELECTED);
          setTitle(BrowseScreen.title);
          titleShown = false;
        }
      }
      return handled;
    }

    public final void showNotify()
    {
      super.showNotify();
      // Each showing starts run on a new thread through self, so the waits in run do not hold up
      // this call.
      Thread thread;
      (thread = new Thread(BrowseScreen.this.self)).start();
    }

    public final void showCount()
            throws InterruptedException
    {
      ChoiceList list;
      if ((list = BrowseScreen.this.menu) == null)
      {
        return;
      }
      // The digit keys carry no game action here.
      if (list.getCount() > 9)
      {
        // Key codes 48 to 57 are the digits 0 to 9, so a list of 4 rows sends 52 and any list over
        // 9 rows sends 57.
        this.handleTap(57, 0);
      }
      else
      {
        this.handleTap(48 + list.getCount(), 0);
      }

      // Repaints at once and pauses half a second before returning to run.
      repaint();
      serviceRepaints();
      Thread.sleep(500L);
    }
  }

}
