/*
 * Holds growable characters in which start and end bound the current view. append writes at end,
 * while skipChars, setRange and trim move the bounds. Matching, number parsing, indexing and
 * toString read only chars from start up to end. The fields are public, so callers may also set
 * the view directly.
 */
package unnamed;

public final class TextBuffer {
    public char[] chars;
    public int start;
    public int end;

    private void ensureCapacity(int newSize) {
        // Grows to about a third more plus 4 once newSize reaches the length, so 12 becomes 20;
        // the old content is copied over.
        if (newSize >= this.chars.length) {
            char[] chnew = new char[newSize * 4 / 3 + 4];
            System.arraycopy(this.chars, 0, chnew, 0, this.chars.length);
            this.chars = chnew;
            System.gc();
        }
    }

    public TextBuffer(int capacity) {
        this.chars = new char[capacity];
        this.start = 0;
        this.end = 0;
    }

    public final void reset() {
        this.start = this.end = 0;
    }

    public final void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final TextBuffer skipChars(int count) {
        this.start += count;
        return this;
    }

    public final TextBuffer skipAndSetEnd(int count, int length) {
        this.start += count;
        this.end = this.start + length;
        return this;
    }

    public final void append(char c) {
        // Passing end rather than end + 1 still guarantees room, since growth starts when end
        // equals the length.
        this.ensureCapacity(this.end);
        this.chars[this.end++] = c;
    }

    public final boolean matches(String s) {
        if (s == null) {
            return false;
        } else {
            int n = this.end - this.start;
            if (s.length() == n) {
                // Compares from the last character backward; a length mismatch fails before any
                // char is read.
                int j = this.end;

                while (n != 0) {
                    --n;
                    --j;
                    if (s.charAt(n) != this.chars[j]) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    public final int lastIndexOfAny(String[] candidates) {
        if (candidates == null) {
            return -1;
        } else {
            // Scans from the last candidate, so the highest matching index wins; null or no match
            // gives -1.
            for (int i = candidates.length; i != 0; --i) {
                if (this.matches(candidates[i - 1])) {
                    return i - 1;
                }
            }

            return -1;
        }
    }

    public final boolean isTrue() {
        return this.matches("true");
    }

    public final int parseDecimal() throws NumberFormatException {
        if (this.end <= this.start) {
            throw new NumberFormatException();
        } else {
            int n = 0;
            boolean neg = false;
            int ii = this.start;
            // A leading '-' (45) sets the sign; a lone "-" yields 0 because no digits follow.
            if (this.chars[ii] == 45) {
                neg = true;
                ++ii;
            }

            for (; ii != this.end; ++ii) {
                int d;
                if ((d = Character.digit(this.chars[ii], 10)) < 0) {
                    throw new NumberFormatException();
                }

                if (n == 0) {
                    n = d;
                } else {
                    // n*8 + n*2 is n*10, so "-42" gives 4, then 42, then -42.
                    n = (n << 3) + (n << 1) + d;
                }
            }

            return neg ? -n : n;
        }
    }

    public final int parseHex() throws NumberFormatException {
        if (this.end <= this.start) {
            throw new NumberFormatException();
        } else {
            int n = 0;
            boolean neg = false;
            int ii = this.start;
            if (this.chars[ii] == 45) {
                neg = true;
                ++ii;
            }

            for (; ii != this.end; ++ii) {
                int d;
                if ((d = Character.digit(this.chars[ii], 16)) < 0) {
                    throw new NumberFormatException();
                }

                if (n == 0) {
                    n = d;
                } else {
                    // Each hex digit shifts in four bits, so "1f" gives 31; a "0x" prefix throws
                    // because 'x' is not a hex digit.
                    n = (n << 4) + d;
                }
            }

            return neg ? -n : n;
        }
    }

    public final int length() {
        return this.end - this.start;
    }

    public final char charAt(int index) {
        return this.chars[this.start + index];
    }

    public final String toString() {
        // Returns "" whenever end is 0, and otherwise the chars between start and end.
        return this.end != 0 ? new String(this.chars, this.start, this.end - this.start) : "";
    }

    public static final int compareIgnoreCase(String s1, String s2) {
        if (s1 != null && s2 != null) {
            int len1 = s1.length();
            int len2 = s2.length();
            int min = Math.min(len1, len2);

            char c2;
            char ch1;
            for (int k = 0; k < min; ++k) {
                char c1;
                // Characters are compared as they are, then upper-cased, then lower-cased, and the
                // first difference still left is returned; "abc" against "ABD" gives 'c' - 'd' =
                // -1. Equal prefixes give the length difference, and a null argument gives 0.
                if ((c1 = s1.charAt(k)) != (c2 = s2.charAt(k))) {
                    ch1 = Character.toUpperCase(c1);
                    c2 = Character.toUpperCase(c2);
                    if (ch1 != c2) {
                        ch1 = Character.toLowerCase(ch1);
                        c2 = Character.toLowerCase(c2);
                        if (ch1 != c2) {
                            return ch1 - c2;
                        }
                    }
                }
            }

            return len1 - len2;
        } else {
            return 0;
        }
    }

    public final int indexOfChar(char c) {
        for (int ii = this.start; ii < this.end; ++ii) {
            if (this.chars[ii] == c) {
                // The index is relative to start.
                return ii - this.start;
            }
        }

        return -1;
    }

    public final TextBuffer trim() {
        // Characters at or below 32, which are the space and control characters, are dropped from
        // both ends; the leading loop runs only on a non-empty view, so at the latest it stops at
        // the last kept character.
        while (this.end > this.start && this.chars[this.end - 1] <= 32) {
            --this.end;
        }

        if (this.end > this.start) {
            while (this.chars[this.start] <= 32) {
                ++this.start;
            }
        }

        return this;
    }
}
