package unnamed;

import java.util.Vector;

public final class ItemIndex {
    // alternating entries: an int[] holding the key, followed by the Sample itself
    private Vector entries = new Vector();

    public ItemIndex() {
    }

    private void reset() {
        this.entries = new Vector();
    }

    public final void load(DataReader2 dataReader2) {
        int i;
        this.reset();
        int itemCount = dataReader2.readChar();
        for (i = 0; i < itemCount; ++i) {
            Sample sample = new Sample();
            sample.read(dataReader2);
            this.entries.addElement(new int[]{sample.key});
            this.entries.addElement(sample);
        }
        this.buildGrid();
    }

    /**
     * Walks the key/sample pairs from the end and stops at the first key below n, so it counts
     * only the trailing run with key >= n. A sample matches when its group equals n2 or its mask
     * is all ones.
     */
    public final int countMatching(int n, int n2) {
        int i;
        int filteredCount = 0;
        for (i = this.entries.size() - 2; i >= 0; i -= 2) {
            if (((int[]) this.entries.elementAt(i))[0] < n) break;
            if (!(((Sample) this.entries.elementAt(i + 1)).group == n2 || ((Sample) this.entries.elementAt(i + 1)).mask == 0xFFFFFFFFL)) continue;
            ++filteredCount;
        }
        return filteredCount;
    }

    /**
     * Returns the n-th match, 0-based and counted from the end, using the same matching rule as
     * countMatching but with no key cutoff. Returns null when fewer match.
     */
    public final Sample findMatching(int n, int n2) {
        int filteredCount = -1;
        for (int i = this.entries.size() - 2; i >= 0; i -= 2) {
            if (!(((Sample) this.entries.elementAt(i + 1)).group == n2 || ((Sample) this.entries.elementAt(i + 1)).mask == 0xFFFFFFFFL)) continue;
            ++filteredCount;
            if (filteredCount != n) continue;
            return (Sample) this.entries.elementAt(i + 1);
        }
        return null;
    }

    /**
     * The n-th sample of a group as findMatching counts them (the grid cell row group, column n);
     * null when the group has fewer.
     */
    public final Sample getSample(int n, int group) {
        return this.findMatching(n, group);
    }

    /**
     * Number of samples of a group in the trailing run of keys from key on, as countMatching.
     */
    public final int sampleAt(int key, int group) {
        return this.countMatching(key, group);
    }

    /**
     * The row count comes from the last entry's group, so the last entry must carry the highest
     * group. An empty index builds nothing.
     */
    private void buildGrid() {
        if (this.entries.size() == 0) {
            return;
        }
        Sample[][] grid = new Sample[((int) ((Sample) this.entries.lastElement()).group) + 1][];
        for (int i = 0; i < grid.length; ++i) {
            Sample[] row;
            grid[i] = row = new Sample[this.countMatching(0, i)];
            for (int j = 0; j < row.length; ++j) {
                row[j] = this.findMatching(j, i);
            }
        }
    }
}
