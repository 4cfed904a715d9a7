/*
 * A LocatedItem whose second title is its address and whose subtitle adds the id after a comma
 * when present, for example "Main St, 12".
 */
package unnamed;

public final class NamedPlace extends LocatedItem {
    public NamedPlace(final int code, final String id, final String name, final String address,
            final int lat, final int lon) {
        super(id, name, address, lat, lon);
    }

    public final String getTitle2() {
        return this.address;
    }

    public final String getSubtitle() {
        return this.id == null ? this.address : this.address + ", " + this.id;
    }
}
