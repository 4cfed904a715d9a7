/*
 * Holds one query's results for an owner under a generation number: a primary list of LocationInfo
 * values, an alternative list of LocatedItem values and the chosen currentValue. A writer first
 * claims a generation with updateGeneration, then adds or clears lists under that number. The
 * synchronized mutators refuse any other number, so results tagged with an older generation are
 * dropped. Readers use the index getters, where -1 means no list has arrived, and copy ranges out.
 */
package unnamed;

public abstract class Element {
    public final String name;
    public final Waypoint2 owner;
    public LocationInfo currentValue;
    private ObjectBuffer values = null;
    private ObjectBuffer altValues = null;
    private int generation;

    public Element(String name, Waypoint2 owner) {
        // The named constructor requires an owner; the no-argument one leaves name and owner null.
        if (owner == null) {
            throw new IllegalArgumentException();
        } else {
            this.name = name;
            this.owner = owner;
        }
    }

    public Element() {
        this.name = null;
        this.owner = null;
    }

    public final int getStartIndex() {
        return this.values == null ? -1 : this.values.capacity();
    }

    public final int getEndIndex() {
        return this.values == null ? -1 : this.values.size();
    }

    public final LocationInfo[] getValues(int start, int end) {
        if (this.values == null) {
            return null;
        } else {
            Object[] os;
            LocationInfo[] result = new LocationInfo[(os = this.values.copyRange(start, end)).length];

            for (int i2 = 0; i2 < os.length; ++i2) {
                result[i2] = (LocationInfo) os[i2];
            }

            return result;
        }
    }

    public final void setValue(LocationInfo value) {
        // Picking a different current value discards the alternative list; setting the same value
        // again keeps it.
        if (this.currentValue != value) {
            this.altValues = null;
        }

        this.currentValue = value;
    }

    public final int getAltStartIndex() {
        return this.altValues == null ? -1 : this.altValues.capacity();
    }

    public final int getAltEndIndex() {
        return this.altValues == null ? -1 : this.altValues.size();
    }

    public final LocatedItem[] getAltValues(int start, int end) {
        if (this.altValues == null) {
            return null;
        } else {
            Object[] os;
            LocatedItem[] result = new LocatedItem[(os = this.altValues.copyRange(start, end)).length];

            for (int i2 = 0; i2 < os.length; ++i2) {
                result[i2] = (LocatedItem) os[i2];
            }

            return result;
        }
    }

    /** True when the last reply brought search areas (places). */
    public final boolean hasPlaces() {
        return getEndIndex() > 0;
    }

    /** True when the last reply brought search items. */
    public final boolean hasItems() {
        return getAltEndIndex() > 0;
    }

    public final synchronized boolean updateGeneration(int generation) {
        // Generations must strictly rise: the field starts at 0, so a first call with 0, or a
        // repeat of the current number, returns false and changes nothing.
        if (generation > this.generation) {
            this.generation = generation;
            return true;
        } else {
            return false;
        }
    }

    public final synchronized boolean addValue(int generation, int capacity, LocationInfo value) {
        if (generation == this.generation) {
            if (this.values == null) {
                // The buffer is sized from the first value's capacity argument; later calls in the
                // same generation ignore capacity. When capacity is 1, the lone value becomes
                // currentValue at once.
                this.values = new ObjectBuffer(capacity);
                if (capacity == 1) {
                    this.currentValue = value;
                }
            }

            this.values.add(value);
            return true;
        } else {
            return false;
        }
    }

    public final synchronized boolean clearValues(int generation) {
        if (generation == this.generation) {
            // Clearing leaves an empty buffer rather than null, so the index getters then return 0
            // instead of -1 and hasPlaces is false.
            this.values = new ObjectBuffer(0);
            return true;
        } else {
            return false;
        }
    }

    public final synchronized boolean addAltValue(int generation, int capacity, LocatedItem altValue) {
        if (generation == this.generation) {
            if (this.altValues == null) {
                this.altValues = new ObjectBuffer(capacity);
            }

            this.altValues.add(altValue);
            return true;
        } else {
            return false;
        }
    }

    public final synchronized boolean clearAltValues(int generation) {
        if (generation == this.generation) {
            this.altValues = new ObjectBuffer(0);
            return true;
        } else {
            return false;
        }
    }
}
