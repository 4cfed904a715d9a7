/*
 * Location record whose title is its name and whose summary is the name up to its first comma,
 * plus ", " and the address when one is set.
 */
package unnamed;

public final class NameRecord extends LocatedItem {
    private static StringBuffer buffer = new StringBuffer();

    public NameRecord(String name, String description, String country, int lat, int lon) {
        super(name, description, country, lat, lon);
    }

    /** Same as getName(). */
    public final String getTitle2() {
        return getName();
    }

    /** Same as getSummary(). */
    public final String getSubtitle() {
        return getSummary();
    }

    public final String getName() {
        return name;
    }

    public final String getSummary() {
        buffer.setLength(0);
        // 44 is the code of ','; a name "Lyon, Centre" with address "Rue Neuve" gives "Lyon, Rue
        // Neuve", and with no address just "Lyon".
        if (name.indexOf(44) != -1) {
            buffer.append(name.substring(0, name.indexOf(44)));
        } else {
            buffer.append(name);
        }
        if (address != null) {
            buffer.append(", ").append(address);
        }
        return buffer.toString();
    }
}
