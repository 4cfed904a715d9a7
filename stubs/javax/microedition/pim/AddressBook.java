/*
 * Part of the JSR-75 PIM stand-in (see PIM.java): the address book read from a text file.
 * One contact per line: name;phone,phone,...;email,email,...  Empty lines and lines starting
 * with '#' are skipped. A missing file gives an empty address book.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

class AddressBook implements ContactList {

  private final Vector contacts = new Vector();

  AddressBook(String path) throws PIMException {
    if (path == null || !new java.io.File(path).exists()) {
      return;
    }
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
      try {
        String line;
        while ((line = in.readLine()) != null) {
          line = line.trim();
          if (line.length() > 0 && !line.startsWith("#")) {
            contacts.addElement(new Entry(line.split(";", -1)));
          }
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new PIMException(e.getMessage());
    }
  }

  public Enumeration items() {
    return contacts.elements();
  }

  public void close() {
  }

  /** One line of the file. */
  private static final class Entry implements Contact {

    private final String name;
    private final String[] phones;
    private final String[] emails;

    Entry(String[] parts) {
      name = parts[0].trim();
      phones = values(parts, 1);
      emails = values(parts, 2);
    }

    private static String[] values(String[] parts, int i) {
      if (i >= parts.length || parts[i].trim().length() == 0) {
        return new String[0];
      }
      String[] v = parts[i].split(",");
      for (int k = 0; k < v.length; k++) {
        v[k] = v[k].trim();
      }
      return v;
    }

    private String[] field(int field) {
      switch (field) {
        case FORMATTED_NAME:
          return new String[] {name};
        case TEL:
          return phones;
        case EMAIL:
          return emails;
        default:
          return new String[0];
      }
    }

    public int countValues(int field) {
      return field(field).length;
    }

    public String getString(int field, int index) {
      String[] v = field(field);
      if (index < 0 || index >= v.length) {
        throw new IndexOutOfBoundsException("No value " + index + " for field " + field);
      }
      return v[index];
    }
  }
}
