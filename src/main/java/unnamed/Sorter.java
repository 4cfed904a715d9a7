/*
 * Sorts an Orderable array or a Vector of Orderable elements in place, ascending by compareTo,
 * using insertion sort; elements that are not Orderable cause a ClassCastException.
 */
package unnamed;

import java.util.Vector;

// Static Insertion sorter for vector and array objects
public final class Sorter {
    private Sorter() { }
    
    // Standard insertion sort

    public static final void sortArray(final Orderable[] seq) {
        for (int i = 1; i < seq.length; i++) {
            Orderable value = seq[i];
            int j = i;
            for ( ; j > 0 && value.compareTo(seq[j-1]) < 0; j--) {
                seq[j] = seq[j-1];
            }
            seq[j] = value;
        }
    }

    public static final void sortVector(final Vector seq) {
        int size = seq.size();
        for (int i = 1; i < size; i++) {
            Orderable value = (Orderable)seq.elementAt(i);
            int j = i;
            for ( ; j > 0; j--) {
                Orderable last = (Orderable)seq.elementAt(j-1);
                // Stopping at >= 0 keeps equal elements in their order; [3, 1, 2] becomes [1, 3,
                // 2], then [1, 2, 3].
                if(value.compareTo(last) >= 0) // in order
                    break;
                seq.setElementAt(last, j);
            }
            seq.setElementAt(value, j);
        }
    }
}
