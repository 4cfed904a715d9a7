/*
 * Reads a binary syntax resource into a SoundPromptParser. parse checks the fixed text header,
 * skips bytes up to the first zero, reads the name table, then a rule count. Each rule is a name
 * followed by tagged items, ended by a tag 0 record that carries the rule's count. Item references
 * are checked against the number of items read so far in the same rule, and a malformed value
 * raises IOException. A successful parse closes the stream, so parse works once per instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SyntaxReader {
  /**
   * Opened from the classpath at construction; the path is the first three characters of the
   * literal followed by .syn. A missing resource leaves input null.
   */
  private InputStream input = this.getClass()
      .getResourceAsStream(
          (new StringBuffer("/de_a1".substring(0, 3))).append(
              ".syn").toString());
  private static final int headerLength = "WF_AUDIO_SYNTAX: 1\n"
      .length();
  /**
   * Number of items read so far in the current rule; checkIndex accepts -3 up to limit - 1.
   */
  private int limit;

  public final void close() {
    if (this.input != null) {
      try {
        this.input.close();
      } catch (IOException e) {
      }
    }

    this.input = null;
  }

  public final SoundPromptParser parse() throws IOException {
    this.checkHeader();

    // Skips a preamble of nonzero bytes that ends with a zero.
    while (this.readByte() != 0) {
    }

    String[] names = this.readStrings();
    Sound[] rules = new Sound[this.readShort()];

    for (int i = 0; i < rules.length; i++) {
      String ruleName = this.readString();
      Vector items = new Vector();
      int count = 0;
      this.limit = 0;
      boolean countRead = false;

      int tag;
      do {
        TaggedInts item = null;
        // Tag 0 reads the rule's count and also ends the loop below.
        switch (tag = this.readByte()) {
          case 0:
            if (countRead) {
              throw new IOException();
            }

            countRead = true;
            count = this.readBoundedCount();
            break;
          case 1:
            item = this.readLookup(names);
            break;
          case 2:
            item = this.readRange();
            break;
          case 3:
            item = this.readComposite();
            break;
          case 4:
            item = this.readSequence();
            break;
          case 5:
            item = this.readOption();
            break;
          default:
            throw new IOException();
        }

        if (tag != 0) {
          items.addElement(item);
          // Updated after each add, so while the third item is read (limit 2) its references may
          // be 0, 1 or -3 to -1.
          this.limit = items.size();
        }
      } while (tag != 0);

      // Sized from limit, which by now equals the item count.
      TaggedInts[] itemArray = new TaggedInts[this.limit];
      items.copyInto(itemArray);
      rules[i] = new Sound(itemArray, count, ruleName);
    }

    // Only a successful parse closes the stream here; after an IOException it stays open until
    // close.
    this.input.close();
    this.input = null;
    SoundPromptParser parser;
    return parser = new SoundPromptParser(names, rules);
  }

  private void checkHeader() throws IOException {
    byte[] header = new byte[headerLength];
    // DataInputStream adds no buffering, so later reads continue right after the header; a shorter
    // resource throws EOFException.
    new DataInputStream(this.input).readFully(header);
    String text = new String(header);
    if (!text.equals("WF_AUDIO_SYNTAX: 1\n")) {
      throw new IOException();
    }
  }

  private String[] readStrings() throws IOException {
    String[] strings = new String[this.readShort()];

    for (int i = 0; i < strings.length; i++) {
      // Each entry holds two length-prefixed strings, and only the second is kept.
      this.skipString();
      strings[i] = this.readString();
    }

    return strings;
  }

  private int readBoundedCount() throws IOException {
    int count = this.readShort();
    this.checkIndex(count);
    return count;
  }

  private TaggedInts readLookup(String[] names)
      throws IOException {
    int next = this.readShort();
    int nameIndex = this.readShort();
    this.checkIndex(next);
    // -3 is the only negative name index allowed.
    if (nameIndex != -3 && (nameIndex < 0 || nameIndex >= names.length)) {
      throw new IOException();
    } else {
      TaggedInts item;
      (item = new TaggedInts(1, next)).setLevel(nameIndex);
      return item;
    }
  }

  private TaggedInts readRange() throws IOException {
    int next = this.readShort();
    // The rank is not range-checked.
    int rank = this.readShort();
    this.checkIndex(next);
    TaggedInts item;
    (item = new TaggedInts(2, next)).setRank(rank);
    return item;
  }

  private TaggedInts readComposite() throws IOException {
    int width = this.readByte();
    int height = this.readByte();
    int depth = this.readShort();
    int next = this.readShort();
    int weight = this.readShort();
    this.checkIndex(weight);
    this.checkIndex(next);
    TaggedInts item;
    (item = new TaggedInts(3, next)).setWidth(width);
    item.setHeight(height);
    item.setDepth(depth);
    item.setWeight(weight);
    return item;
  }

  private TaggedInts readSequence() throws IOException {
    int next = this.readShort();
    int count = this.readShort();
    this.checkIndex(count);
    this.checkIndex(next);
    TaggedInts item;
    (item = new TaggedInts(4, next)).setCount(count);
    return item;
  }

  private TaggedInts readOption() throws IOException {
    int next = this.readShort();
    int optionLimit = this.readByte();
    this.checkIndex(next);
    TaggedInts item;
    (item = new TaggedInts(5, next)).setLimit(optionLimit);
    return item;
  }

  // Reads a signed byte.
  private int readByte() throws IOException {
    int value;
    return (value = this.input.read()) > 127 ? 0xffffff00 | value
        : value;
  }

  // Reads a signed little-endian 16-bit value.
  private int readShort() throws IOException {
    int low = this.input.read();
    int value;
    // Example: bytes FD FF give 65533, which sign-extends to -3; bytes 34 12 give 4660.
    return (value = (this.input.read() << 8) + low) > 32767 ? 0xffff0000 | value
        : value;
  }

  private String readString() throws IOException {
    // The length is one signed byte, so a string holds at most 127 bytes; it is decoded with the
    // platform default charset.
    byte[] bytes = new byte[this.readByte()];
    new DataInputStream(this.input).readFully(bytes);
    return new String(bytes);
  }

  private void skipString() throws IOException {
    int length = this.readByte();
    this.input.skip((long) length);
  }

  private void checkIndex(int index) throws IOException {
    // -3, -2 and -1 pass; any other value must point to an item already read in this rule.
    if (index < -3 || index >= this.limit) {
      throw new IOException();
    }
  }
}
