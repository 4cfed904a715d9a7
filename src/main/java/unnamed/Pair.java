/*
 * Pairs a display label with a sort key; instances are ordered by key string alone.
 */
package unnamed;

public final class Pair implements Orderable {

  public final String label;
  public final String key;
  
  public Pair(String _label, String _key) {
    label = _label;
    key = _key;
  }
  
  @Override
  public final int compareTo(Object _other) {
    return key.compareTo(((Pair) _other).key);
  }
}
