/*
 * A form whose items live in the inherited content list, with add methods that return the new
 * item's index and a queue that hands items to an owner callback. queuePendingItem keeps items
 * only while owner is set; flushPendingItems, which isValid calls before the base check, passes
 * them to owner.onResult oldest first and empties the queue.
 */
package unnamed;

public class ItemList extends Form
{
  private CommandList pendingItems;

  public Callback2 owner;

  public ItemList(String title)
  {
    this(title, null, null);
  }

  public ItemList(String title, ValueTable style)
  {
    this(title, null, style);
  }

  public ItemList(String title, Item[] items, ValueTable style)
  {
    super(title, style, true);
    if (items != null)
    {
      for (int l = 0; l < items.length; ++l)
      {
        Item item = items[l];
        content.add(item);
      }
    }
  }

  /**
   * Returns the index of the new item, which is always the last.
   */
  public int addItem(Item item)
  {
    content.add(item);
    return content.size() - 1;
  }

  public final int addItemWithListener(Item item, ValueTable action)
  {
    item.setStyle(action);
    content.add(item);
    return content.size() - 1;
  }

  public final int addLabelWithListener(String text, ValueTable action)
  {
    return addItem(new WrappedText(null, text, action));
  }

  public final int addLabel(String text)
  {
    return addItem(new WrappedText(null, text));
  }

  public final void removeItem(int index)
  {
    content.remove(index);
  }

  public final void clear()
  {
    content.clear();
  }

  public final void setItem(int index, Item item)
  {
    content.set(index, item);
  }

  public final Item getItem(int index)
  {
    return content.get(index);
  }

  public int size()
  {
    return content.size();
  }

  /**
   * Items queued while owner is null are dropped; the queue is created on first use.
   */
  public final void queuePendingItem(Item item)
  {
    if (this.owner != null)
    {
      if (this.pendingItems == null)
      {
        this.pendingItems = new CommandList();
      }
      this.pendingItems.add(item);
    }
  }

  public final void flushPendingItems()
  {
    if (this.pendingItems != null && this.owner != null)
    {
      // Removing from the front each time delivers items in the order they were queued.
      while (this.pendingItems.count > 0)
      {
        Item item = (Item) this.pendingItems.remove(0);
        this.owner.onResult(item);
      }
    }
  }

  public final boolean isValid()
  {
    if (this.owner != null)
    {
      if (this.pendingItems != null)
      {
        if (this.pendingItems.count > 0)
        {
          flushPendingItems();
        }
      }
    }
    return super.isValid();
  }
}
