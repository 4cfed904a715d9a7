/*
 * A waypoint with an int id, a name, a label and a Rect, ordered by label ignoring case. writeTo
 * stores the id, name and label, then the Rect, and readFrom reads them back in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Waypoint2 implements Orderable {
  private int id;
  public String name;
  public String label;
  private Rect details;

  public Waypoint2(int i, String n, String l, Rect r) {
    id = i;
    name = n;
    label = l;
    details = r;
  }

  public Waypoint2() {
  }

  public final int compareTo(Object other) {
    Waypoint2 another = (Waypoint2)other;
    return TextBuffer.compareIgnoreCase(label, another.label);
  }

  public final void readFrom(DataInputStream in) throws IOException {
    id = in.readInt();
    name = in.readUTF();
    label = in.readUTF();
    // readFrom makes a new Rect here, so an instance built with no arguments can be filled by
    // readFrom.
    details = new Rect();
    details.readFrom(in);
  }

  public final void writeTo(DataOutputStream out) throws IOException {
    out.writeInt(id);
    out.writeUTF(name);
    out.writeUTF(label);
    details.writeTo(out);
  }
}
