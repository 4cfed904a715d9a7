/*
 * Small record whose kind, fixed at construction, decides which int fields may be used: kind 1
 * allows level, 2 rank, 3 width, height, depth and weight, 4 count, and 5 limit. Setting a field
 * of another kind throws IOException, and reading one throws IllegalStateException, so callers
 * must check kind before touching a field. A field that was never set reads as 0.
 */
package unnamed;

import java.io.IOException;

public final class TaggedInts {
    public final int kind;
    public final int index;
    private int level;
    private int rank;
    private int width;
    private int height;
    private int depth;
    private int weight;
    private int count;
    private int limit;

    public TaggedInts(int kind, int index) {
        this.kind = kind;
        this.index = index;
    }

    /**
     * Kind 1 only. Any other kind throws before the field changes, so a failed call leaves the
     * record as it was.
     */
    public final void setLevel(int level) throws IOException {
        if (kind != 1) throw new IOException();
        this.level = level;
    }

    /**
     * The getters mirror the setters' kind checks but throw an unchecked exception instead.
     */
    public final int getLevel() throws IllegalStateException {
        if (kind != 1) throw new IllegalStateException();
        return this.level;
    }

    public final void setRank(int rank) throws IOException {
        if (kind != 2) throw new IOException();
        this.rank = rank;
    }

    public final int getRank() throws IllegalStateException {
        if (kind != 2) throw new IllegalStateException();
        return this.rank;
    }

    /**
     * Width, height, depth and weight all share kind 3 and are set one by one; nothing checks that
     * all four were filled.
     */
    public final void setWidth(int width) throws IOException {
        if (kind != 3) throw new IOException();
        this.width = width;
    }

    public final int getWidth() throws IllegalStateException {
        if (kind != 3) throw new IllegalStateException();
        return this.width;
    }

    public final void setHeight(int height) throws IOException {
        if (kind != 3) throw new IOException();
        this.height = height;
    }

    public final int getHeight() throws IllegalStateException {
        if (kind != 3) throw new IllegalStateException();
        return this.height;
    }

    public final void setDepth(int depth) throws IOException {
        if (kind != 3) throw new IOException();
        this.depth = depth;
    }

    public final int getDepth() throws IllegalStateException {
        if (kind != 3) throw new IllegalStateException();
        return this.depth;
    }

    public final void setWeight(int weight) throws IOException {
        if (kind != 3) throw new IOException();
        this.weight = weight;
    }

    public final int getWeight() throws IllegalStateException {
        if (kind != 3) throw new IllegalStateException();
        return this.weight;
    }

    /**
     * Kind 4 only. The count is stored as given, with no range check, so negative values are kept.
     */
    public final void setCount(int count) throws IOException {
        if (kind != 4) throw new IOException();
        this.count = count;
    }

    public final int getCount() throws IllegalStateException {
        if (kind != 4) throw new IllegalStateException();
        return this.count;
    }

    /**
     * Kind 5 only. The limit reads as 0 until this is called.
     */
    public final void setLimit(int limit) throws IOException {
        if (kind != 5) throw new IOException();
        this.limit = limit;
    }

    public final int getLimit() throws IllegalStateException {
        if (kind != 5) throw new IllegalStateException();
        return this.limit;
    }
}
