/*
 * Holds a named list of categories as five parallel arrays indexed by entry position: name, code,
 * priority, size and an extra string. read and write use the same stream layout. The index getters
 * return a fallback instead of failing when the index is past the end. maxIndex follows the
 * largest priority that has been read or set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PoiCategories {
    public String name;
    private String[] names;
    public int[] codes;
    private int[] priorities;
    private int[] sizes;
    private String[] extras;
    /**
     * Starts at 0 and is never lowered, not even by read. Negative priorities therefore never
     * raise it, and a second read keeps the larger maximum of both loads.
     */
    public int maxIndex;

    /**
     * Leaves every array null until read fills them; the getters then return their fallbacks.
     */
    public PoiCategories() {
    }

    public PoiCategories(String name, int count) {
        this.name = name;
        names = new String[count];
        codes = new int[count];
        priorities = new int[count];
        sizes = new int[count];
        extras = new String[count];
    }

	/**
	 * Layout: UTF name, int count, then for each entry a UTF name, int code, int priority, int
	 * size and UTF extra.
	 */
	public final void read(DataInputStream in) throws IOException {
			this.name = in.readUTF();
			int count = in.readInt();
			this.names = new String[count];
			this.codes = new int[count];
			this.priorities = new int[count];
			this.sizes = new int[count];
			this.extras = new String[count];

			for (int i = 0; i < count; ++i) {
					this.names[i] = in.readUTF();
					this.codes[i] = in.readInt();
					this.priorities[i] = in.readInt();
					this.sizes[i] = in.readInt();
					this.extras[i] = in.readUTF();
					this.updateMax(this.priorities[i]);
					}
			}

	/**
	 * Each entry's name and extra must be non-null, because writeUTF throws NullPointerException
	 * on null.
	 */
	public final void write(DataOutputStream out) throws IOException {
			out.writeUTF(this.name);
			out.writeInt((this.names).length);

			for (int i = 0; i < (this.names).length; ++i) {
				out.writeUTF(this.names[i]);
				out.writeInt(this.codes[i]);
				out.writeInt(this.priorities[i]);
				out.writeInt(this.sizes[i]);
					out.writeUTF(this.extras[i]);
					}
			}

    public final int size() {
        return names.length;
    }

    public final void setEntry(int index, int priority, int code, String name, int size, String extra) {
        if (extra == "" && name.indexOf("Eniro") != -1) {
            extra = "tat_eniro";
        }

        this.priorities[index] = priority;
        this.updateMax(priority);
        this.codes[index] = code;
        this.names[index] = name;
        this.sizes[index] = size;
        this.extras[index] = extra;
    }

    public final String getName(int index) {
        // Only the upper bound is checked, so a negative index still throws
        // ArrayIndexOutOfBoundsException.
        if (this.names != null && index < (this.names).length) {
            return this.names[index];
        }

        return "Other";
    }

    public final String getExtra(int index) {
        String extra;
        // A null extra and an empty extra both come back as null.
        if (this.extras != null && index < (this.extras).length && (extra = this.extras[index]) != null && !extra.equals("")) {
            return extra;
        }

        return null;
    }

    public final int getPriority(int index) {
        if (this.priorities != null && index < (this.priorities).length) {
            return this.priorities[index];
        }

        return -1;
    }

    private void updateMax(int priority) {
        if (priority > maxIndex) {
            maxIndex = priority;
        }
    }

    public final int getSize(int index) {
        if (this.sizes != null && index < (this.sizes).length) {
            return this.sizes[index];
        }

        return -1;
    }

    public final int getCode(int index) {
        if (this.codes != null && index < (this.codes).length) {
            return this.codes[index];
        }

        return -1;
    }

    /**
     * Scans linearly and returns the first match, so with duplicate codes the lower index wins.
     * Returns -1 when the code is absent or nothing is loaded.
     */
    public final int indexOfCode(int code) {
        if (this.codes != null) {
            for (int i = 0; i < (this.codes).length; ++i) {
                if (this.codes[i] == code) {
                    return i;
                }
            }
        }

        return -1;
    }
}
