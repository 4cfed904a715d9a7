/*
 * A blocking set of MapObjects keyed by ScoreCurve.packKey of position and kind, in which every
 * method locks the queue. poll and drain wait until an item is present or a close reason is set,
 * and they return null once closed even if items remain.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PacketQueue {

  private final Hashtable items = new Hashtable();
  private GpsSession closing;

  private synchronized void awaitItem() {
    while (items.isEmpty() && closing == null) {
      try {
        // Interruptions are swallowed, so the loop ends only when an item arrives or a close
        // reason is set.
        wait();
      } catch (Exception ex) {
      }
    }
  }

  public final synchronized MapObject poll() {
    awaitItem();
    if (closing != null) {
      return null;
    }
    if (items.isEmpty()) {
      return null;
    }
    Enumeration enumeration = items.elements();
    // poll leaves the item queued; items leave only through remove, markDone or clear.
    return (MapObject) enumeration.nextElement();
  }

  public final synchronized MapObject[] drain() {
    awaitItem();
    if (closing != null) {
      return null;
    }
    if (items.isEmpty()) {
      return null;
    }
    Enumeration enumeration = items.elements();
    MapObject[] result = new MapObject[items.size()];
    int index = 0;
    while (enumeration.hasMoreElements()) {
      result[index++] = (MapObject) enumeration.nextElement();
    }
    return result;
  }

  public final synchronized void offer(MapObject value) {
    long key = ScoreCurve.packKey(value.left, value.top, value.kind);
    Long id = new Long(key);
    // A second offer with the same key keeps the first object.
    if (!items.containsKey(id)) {
      items.put(id, value);
    }
    notifyAll();
  }

  public final synchronized void remove(long key) {
    Long id = new Long(key);
    items.remove(id);
  }

  /**
   * A tile is done once it is loaded or given up; it leaves the queue, as remove.
   */
  public final synchronized void markDone(long key) {
    remove(key);
  }

  public final synchronized void clear() {
    items.clear();
  }

  public final synchronized void setCloseReason(GpsSession reason) {
    closing = reason;
    notifyAll();
  }

  public final synchronized boolean isClosed() {
    return closing != null;
  }

  public final synchronized GpsSession takeCloseReason() {
    // Taking the reason reopens the queue, so awaitItem blocks again.
    GpsSession reason = closing;
    closing = null;
    return reason;
  }

  public final synchronized void closeIfOpen(GpsSession reason) {
    if (closing == null) {
      closing = reason;
    }
  }
}
