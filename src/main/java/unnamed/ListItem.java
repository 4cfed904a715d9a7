/*
 * Read-only access to an entry's title, subtitle, and start and end values.
 */
package unnamed;

public interface ListItem {
    String getTitle();
    String getSubtitle();
    int getStart();
    int getEnd();
}
