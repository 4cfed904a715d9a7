/*
 * Keeps string-keyed entries in a hashtable, each stored as a two-element array of the key and
 * four ints (first, second, index, type). Entries can be looked up, removed one at a time or by
 * type, written out together by serialize and read back one record per loadEntry call. reset,
 * which the constructor also calls, replaces the table and so drops every entry.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class RouteCache {
  private Hashtable entries;

  public RouteCache() {
    this.reset();
  }

  public final void reset() {
    this.entries = new Hashtable(100);
  }

  public final boolean hasEntry(String key) {
    boolean found = this.entries.containsKey(key);
    return found;
  }

  public final void removeEntry(String key) {
    this.entries.remove(key);
  }

  /**
   * Returns the stored ints reordered as type, first, second, or null when the key is absent.
   */
  public final int[] getFields(String key) {
    Object entry = null;
    if((entry = this.entries.get(key)) != null) {
      Object[] record = (Object[])((Object[])entry);
      return new int[]{((int[])((int[])record[1]))[3], ((int[])((int[])record[1]))[0], ((int[])((int[])record[1]))[1]};
    } else {
      return null;
    }
  }

  /**
   * Returns -1 for an unknown key, so callers cannot tell that apart from a stored index of -1.
   */
  public final int getIndex(String key) {
    Object entry = null;
    if((entry = this.entries.get(key)) != null) {
      return ((int[])((int[])((Object[])((Object[])entry))[1]))[2];
    } else {
      return -1;
    }
  }

  /**
   * Each record takes 13 bytes plus its key plus a zero; the buffer holds 77 bytes per entry, so
   * every key must encode to at most 63 bytes.
   */
  public final byte[] serialize() {
    int offset = 0;
    byte[] buffer = new byte[this.entries.size() * 77];
    Enumeration elements = this.entries.elements();

    while(elements.hasMoreElements()) {
      Object[] record = (Object[])((Object[])elements.nextElement());
      byte[] keyBytes = ((String)record[0]).getBytes();
      int first = ((int[])((int[])record[1]))[0];
      int second = ((int[])((int[])record[1]))[1];
      int index = ((int[])((int[])record[1]))[2];
      byte type = (byte)((int[])((int[])record[1]))[3];

      // three big-endian ints, the type byte, then the zero-terminated key
      for(int b = 3; b >= 0; --b) {
        buffer[b + offset] = (byte)(first & 255);
        first >>= 8;
        buffer[b + offset + 4] = (byte)(second & 255);
        second >>= 8;
        buffer[b + offset + 8] = (byte)(index & 255);
        index >>= 8;
      }

      buffer[offset + 12] = type;
      System.arraycopy(keyBytes, 0, buffer, offset + 13, keyBytes.length);
      buffer[offset + keyBytes.length + 13] = 0;
      offset += 13 + keyBytes.length + 1;
    }

    // Trims the buffer to the bytes actually written; with two keys "ab" and "c" that is 16 + 15 =
    // 31.
    byte[] result = new byte[offset];
    System.arraycopy(buffer, 0, result, 0, result.length);
    return result;
  }

  /**
   * Takes one record in serialize's layout; every byte from offset 13 onward becomes the key, so
   * the trailing zero must already be stripped.
   */
  public final void loadEntry(byte[] data) {
    byte[] tempBytes = new byte[data.length - 13];
    System.arraycopy(data, 13, tempBytes, 0, tempBytes.length);
    String key = new String(tempBytes);
    int first = 0;
    int second = 0;
    int index = 0;

    for(int b = 0; b < 4; ++b) {
      // Masking with 255 stops sign extension, so byte 0xFF adds 255 rather than -1.
      first = first << 8 | 255 & data[b];
      second = second << 8 | 255 & data[b + 4];
      index = index << 8 | 255 & data[b + 8];
    }

    byte type = data[12];
    Object[] record = new Object[2];
    record[0] = key;
    record[1] = new int[]{first, second, index, type};
    this.entries.put(key, record);
  }

  /**
   * Compares the stored int with the sign-extended byte, matching how loadEntry stored the type.
   */
  public final void removeByType(byte desiredType) {
    Enumeration elements = this.entries.elements();

    while(elements.hasMoreElements()) {
      Object[] record;
      if(((int[])((int[])((Object[])(record = (Object[])((Object[])elements.nextElement())))[1]))[3] == desiredType) {
        this.entries.remove(record[0]);
      }
    }

  }
}
