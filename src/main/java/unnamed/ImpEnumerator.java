package unnamed;

// Walks the records of a reader; for each record looks up its value
// bounds and steps through them, visiting every value twice
public final class ImpEnumerator {

	// Reader supplying the records
	public DataReader2 source;

	// Resolves the bounds of a record
	public ProgressListener lookup;

	// Query object carrying the record key
	public ResourceType query;

	// Bounds of the current record
	public int[] bounds;

	// Current value within the bounds
	public int index;

	// Key of the current record
	public int key;

	// Number of records
	public int count;

	// Number of records consumed
	public int position;

	// Value read after each key
	public int depth;

	// More data available
	public boolean hasNext;

	// Toggles on every call to next(); the value advances every second call
	public boolean toggled;

	/**
	 * A reader with zero records leaves hasNext false and bounds null.
	 */
	public ImpEnumerator(DataReader2 dataReader, ResourceType type, ProgressListener resourceBundle) {

		source = dataReader;
		count = source.getCount();
		position = 0;
		query = type;
		bounds = null;
		lookup = resourceBundle;

		// Load the first record
		hasNext = advance();
	}

	// Load the next record, if any
	public final boolean advance() {
		if (position < count) {
			key = source.getCount();
			depth = source.currentDepth();

			query.key = key;
			bounds = lookup.findBounds(query);

			if (bounds == null) {
				System.out.println("Bad Imp");
				position++;
				return advance();
			}
			// Values run from bounds[1] to the last element, and bounds[0] is never visited. With
			// bounds {a, 4, 6} the values are 4, 5 and 6.
			index = bounds[1];
			toggled = false;
			return true;
		}
		return false;
	}

	// Step to the next value; returns false when all records are done
	public final boolean next() {
		// Each value yields two true returns before index moves, so bounds {a, 4, 6} give six.
		toggled = !toggled;

		if (toggled) {
			return true;
		}

		index++;

		// Past the last bound: move on to the next record
		if (index > bounds[bounds.length - 1]) {
			// Once position reaches count, advance returns false and bounds keep the last record's
			// values.
			position++;
			return advance();
		}
		return true;
	}

}
