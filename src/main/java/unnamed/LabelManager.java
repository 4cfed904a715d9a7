/*
 * Holds label records for up to capacity cache slots in 16 priority buckets and turns them into
 * non-overlapping screen labels for a GameWorld. addEntries with existsLabels false files a slot's
 * records in the bucket named by each descriptor's priority. A later call with existsLabels true
 * fills in their text from the slot's CacheEntry. placeLabels walks the buckets in ascending
 * order: it sizes each record's box, tests it against the view window and the world's placed
 * labels, and renders line-following text into rotated alpha images. The per-bucket counts array
 * carries the walk position between calls, so clearCounts, refresh or reset must run before
 * records are walked again from the start.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelManager {

    /**
     * Per-bucket walk position used by placeLabels: records before counts[b] in bucket b have
     * already been tried and are not visited again until clearCounts zeroes it.
     */
    private int[]          counts;
    /**
     * Sixteen Vectors indexed by priority 0..15. Each element is an Object[5] record holding the
     * text, the descriptor int[], the descriptor's paired element, an int[1] naming the owning
     * slot, and a placement box.
     */
    private Vector[]       buckets;
    public int             capacity;
    /**
     * Cache entries indexed by slot, with length capacity; null slots are skipped by isExpired.
     */
    private CacheEntry[]   entries;
    public int[]           zoomLevels;
    public int             groupMode;
    public LabelRenderer   owner;

    public int             scale;
    /**
     * Bit i set means slot i is visible. Bits come from 1 << index, and Java takes the shift
     * distance mod 32, so only slots 0..31 get distinct bits.
     */
    public int             activeMask     = 0;
    /**
     * Marks slots that have received records since the last reset; set by addEntries and cleared
     * by reset.
     */
    private int            dirtyMask      = 0;
    public int             lastIndex      = -1;

    /**
     * Per-bucket snapshot arrays rebuilt by cacheBucket after each insert, so a caller holding one
     * from getCache keeps a fixed copy while the Vector grows.
     */
    private Object         cache[][];

    public LabelManager(int capacity, int[] zoomLevels, int groupMode,
            int scale, LabelRenderer owner) {
        this.zoomLevels = zoomLevels;
        this.groupMode = groupMode;
        this.scale = scale;
        this.capacity = capacity;
        this.buckets = new Vector[16];
        cache = new Object[16][0];
        // Every bucket starts empty with an empty snapshot, so getBucket and getCache never return
        // null for indices 0..15.
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new Vector();
            cache[i] = new Object[0];
        }
        this.entries = new CacheEntry[capacity];
        this.counts = new int[buckets.length];
        clearCounts();
        this.owner = owner;
        // Registers this manager on the renderer, so owner must be non-null; reset and refresh
        // later call back into it.
        owner.labels = this;
    }

    /**
     * Reports whether any stored entry is older than timeout minutes; a timeout of zero disables
     * the check and returns false.
     */
    public final boolean isExpired(int timeout) {
        if (timeout == 0) {
            return false;
        }
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) {
                continue;
            }
            // The limit is the timeout in milliseconds: a timeout of 5 gives 300000 ms, so an
            // entry created 301 seconds ago makes the method return true.
            if (((System.currentTimeMillis() - entries[i].createdAt) > ((timeout * 60) * 1000))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With existsLabels false, takes entries as a flat list of pairs and files one record per pair
     * under slot index. With true, it ignores that list and fills text for the slot's existing
     * records in every bucket.
     */
    public final void addEntries(CacheEntry entry, int index, Vector entries,
            boolean existsLabels) {
        if (existsLabels == false) {
            this.entries[index] = entry;
            dirtyMask = dirtyMask | (1 << index);
            // Steps by two, so entries must hold an even number of elements, or elementAt(i + 1)
            // throws.
            for (int i = 0; i < entries.size(); i += 2) {
                Object[] label = new Object[5];
                // Falls back to bucket 15 when the pair's first element is not an int[] or has
                // fewer than five values. A value read outside 0..15 throws at buckets[priority],
                // outside the try.
                int priority = 15;
                try {
                    priority = ((int[]) entries.elementAt(i))[4];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The text stays null until a call with existsLabels true, and the box slot stays
                // null, so placeLabels skips the record until both are set.
                label[0] = null;
                label[1] = entries.elementAt(i);
                label[2] = entries.elementAt(i + 1);
                label[3] = new int[] {
                    index
                };
                label[4] = null;
                Vector bucket = buckets[priority];
                bucket.addElement(label);
                // Rebuilds the bucket's snapshot after every single insert, so adding n records to
                // one bucket copies 1 + 2 + ... + n references.
                cacheBucket(priority, bucket);
            }
            // In group mode a newly filled slot is marked visible at once; otherwise visibility is
            // left to setVisible.
            if (groupMode != 0) {
                setVisible(index, true);
                return;
            }
        } else {
            int[] indices = entry.labelIndexes;
            String[] labels = entry.labelTexts;
            for (int b = 0; b < buckets.length; b++) {
                Vector bucket = buckets[b];
                // Vector's own methods synchronize on the Vector, so holding its lock keeps
                // inserts from shifting elements during the scan.
                synchronized (bucket) {
                    Object[] data;
                    for (int j = 0, size = bucket.size(); j < size; j++) {
                        data = (Object[]) bucket.elementAt(j);
                        int[] refIndex = (int[]) data[3];
                        // Only records owned by this slot are touched; the int[1] was set when the
                        // record was added.
                        if (refIndex[0] == index) {
                            int labelIndex = 0;
                            try {
                                // Descriptor value 5 indexes the entry's labelIndexes, and that
                                // value indexes labelTexts: descriptor[5] = 3 with labelIndexes[3]
                                // = 7 sets the text to labelTexts[7].
                                labelIndex = indices[((int[]) data[1])[5]];
                            } catch (ArrayIndexOutOfBoundsException aioobe) {
                                labelIndex = -1;
                            }
                            // A descriptor index outside labelIndexes, or a negative stored index,
                            // clears the text rather than failing.
                            if (labelIndex > -1) {
                                data[0] = labels[labelIndex];
                            } else {
                                data[0] = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets or clears the slot's bit, with the same mod-32 shift as activeMask.
     */
    public final void setVisible(int index, boolean flag) {
        if (flag) {
            activeMask |= (1 << index);
        } else {
            activeMask &= ~(1 << index);
        }
    }

    public final boolean isVisibleAt(int index) {
        int n = activeMask & (1 << index);
        if (n != 0) {
            return true;
        }
        return false;
    }

    public final CacheEntry getEntry(int index) {
        return entries[index];
    }

    public final Vector getBucket(int index) {
        return buckets[index];
    }

    /**
     * Returns the last snapshot taken for the bucket; it lags the live Vector only if that Vector
     * is changed through getBucket.
     */
    public final Object[] getCache(int index) {
        return (Object[]) cache[index];
    }

    /**
     * Copies the current contents into a new array instead of updating the old one, so earlier
     * snapshots stay unchanged.
     */
    private void cacheBucket(int priority, Vector bucket) {
        Object[] cached = new Object[bucket.size()];
        bucket.copyInto(cached);
        cache[priority] = cached;
    }

    /**
     * Returns true if at least one label was placed. It starts at the first bucket with unwalked
     * records and continues through bucket 15. counts[b] advances before each record, so skipped
     * records are not retried. When faze is true, rotated labels are skipped.
     */
    public final boolean placeLabels(GameWorld area,
            boolean faze) {
        boolean handled = false;
        int check = 0;
        boolean found = false;
        // Finds the lowest bucket that still has unwalked records. If every bucket is exhausted,
        // nothing is tried and false is returned.
        for (int b = 0; b < counts.length; b++) {
            if (buckets[b] == null) {
                continue;
            }
            if (counts[b] < buckets[b].size()) {
                check = b;
                found = true;
                break;
            }
        }
        if (found == false) {
            return handled;
        }
        for (int b = check; b < counts.length; b++) {
            Vector bucket = buckets[b];
            Object[] label;
            for (int j = counts[b]; j < bucket.size(); j++) {
                // The counter advances before any check, so a record skipped for overlap or
                // missing text is not revisited on a later call.
                counts[b] = j + 1;
                label = (Object[]) bucket.elementAt(j);
                String labelText = (String) label[0];
                int[] labelBox = (int[]) label[4];
                // Slot 0 is the text and slot 4 the box. box[0] picks the layout mode (-3, -2 or
                // -1), and any other value is skipped.
                if ((labelText == null) || (labelBox == null)) {
                    continue;
                }
                // A box with fewer than six values, or with slots 2..5 all zero, carries no usable
                // position.
                if (labelBox.length < 6
                        || (labelBox[2] == 0 && labelBox[3] == 0
                                && labelBox[4] == 0 && labelBox[5] == 0)) {
                    continue;
                }
                // Text already placed in this world is not placed twice, whichever bucket it comes
                // from.
                if (area.hasLabel(labelText) == true) {
                    continue;
                }
                int lWidth = 0;
                int lHeight = 0;
                // The placed label is {content, {left, right, top, bottom}, {kind, x, y}}. Kind 1
                // is horizontal text at a top-left point, -2 is centred horizontal text and -1 is
                // a rotated image.
                Object[] newLabel = new Object[3];
                newLabel[0] = labelText;
                float dist = -1f;
                switch (labelBox[0]) {
                    // Mode -3 anchors the text's top-left corner at (box[1], box[2]).
                    case -3:
                        lWidth = RenderConfig.textFont.stringWidth((String) newLabel[0]);
                        lHeight = RenderConfig.textHeight;
                        newLabel[1] = new int[] {
                                labelBox[1], labelBox[1] + lWidth,
                                labelBox[2], labelBox[2] + lHeight
                        };
                        newLabel[2] = new int[] {
                                1, labelBox[1], labelBox[2]
                        };
                        break;
                    // Mode -2 centres the text on (box[1], box[2]): text 40 wide and 10 high at
                    // (100, 50) gets bounds {80, 120, 45, 55}.
                    case -2:
                        lWidth = RenderConfig.textFont.stringWidth((String) newLabel[0]);
                        lHeight = RenderConfig.textHeight;
                        newLabel[1] = new int[] { labelBox[1] - (lWidth >> 1),
                                labelBox[1] + (lWidth >> 1),
                                labelBox[2] - (lHeight >> 1),
                                labelBox[2] + (lHeight >> 1) };
                        newLabel[2] = new int[] {
                                1, labelBox[1] - (lWidth >> 1),
                                labelBox[2] - (lHeight >> 1)
                        };
                        break;
                    // Mode -1 follows the segment from (box[2], box[3]) to (box[4], box[5]). When
                    // box[1] is 5 and the text is under six characters, it is drawn flat at the
                    // midpoint instead of rotated.
                    case -1:
                        if (labelBox[1] != 5 || (((String) newLabel[0]).length() >= 6)) {
                            if (!faze) {
                                lWidth = RenderConfig.rotatedFont.stringWidth((String) newLabel[0]);
                                lHeight = RenderConfig.rotatedHeight;
                                // box[6] is treated as the squared segment length, so text wider
                                // than the segment is skipped; its square root becomes dist.
                                if (labelBox[6] < (lWidth * lWidth)) {
                                    continue;
                                }
                                dist = (float) Math.sqrt(labelBox[6]);
                                float fW = (float) lWidth / dist;
                                // Each endpoint coordinate is halved before adding, so odd
                                // coordinates lose their remainders: 3 and 5 give 1 + 2 = 3.
                                int mX = (labelBox[2] >> 1) + (labelBox[4] >> 1);
                                int mY = (labelBox[3] >> 1) + (labelBox[5] >> 1);
                                int kLabelY = labelBox[3] - labelBox[5];
                                int kLabelX = labelBox[2] - labelBox[4];
                                // The box spans the text's projection along the segment around the
                                // midpoint. Endpoints (0, 0) and (60, 80) with box[6] = 10000 and
                                // width 50 give dist 100, fW 0.5 and midpoint (30, 40); after
                                // sorting and the 2-pixel pad the box is {13, 47, 18, 62}.
                                int x1 = mX - ((int) ((fW * kLabelX)) >> 1);
                                int x2 = mX + ((int) ((fW * kLabelX)) >> 1);
                                int y1 = mY - ((int) ((fW * kLabelY)) >> 1);
                                int y2 = mY + ((int) ((fW * kLabelY)) >> 1);
                                int swap = 0;
                                if (x1 > x2) {
                                    swap = x1;
                                    x1 = x2;
                                    x2 = swap;
                                }
                                if (y1 > y2) {
                                    swap = y1;
                                    y1 = y2;
                                    y2 = swap;
                                }
                                x1 = x1 - 2;
                                x2 = x2 + 2;
                                y1 = y1 - 2;
                                y2 = y2 + 2;
                                newLabel[1] = new int[] {
                                        x1, x2, y1, y2
                                };
                                // The anchor is the midpoint for now; it moves to the rotated
                                // image's corner once the image size is known.
                                newLabel[2] = new int[] {
                                        -1, mX, mY
                                };
                                break;
                            } else {
                                continue;
                            }
                        } else {
                            lWidth = RenderConfig.textFont.stringWidth(((String) newLabel[0]));
                            lHeight = RenderConfig.textHeight;
                            int mX = (labelBox[2] >> 1) + (labelBox[4] >> 1);
                            int mY = (labelBox[3] >> 1) + (labelBox[5] >> 1);
                            // The flat fallback pads the text box by 3 pixels on each side for the
                            // overlap test, while the anchor keeps the unpadded corner.
                            newLabel[1] = new int[] {
                                    mX - (lWidth >> 1) - 3,
                                    mX + (lWidth >> 1) + 3,
                                    mY - (lHeight >> 1) - 3,
                                    mY + (lHeight >> 1) + 3
                            };
                            newLabel[2] = new int[] {
                                    -2, mX - (lWidth >> 1), mY - (lHeight >> 1)
                            };
                        }
                        break;
                    default:
                        continue;
                }
                int[] coords = (int[]) newLabel[1];
                // Keeps only boxes that reach into the window -120..120 horizontally and -160..160
                // vertically, edges included.
                if (coords[0] <= 120 && coords[1] >= -120 && coords[2] <= 160
                        && coords[3] >= -160) {
                    Vector labels = area.placedLabels;
                    boolean overlap = false;
                    synchronized (labels) {
                        for (int k = 0; k < labels.size(); k++) {
                            Object[] currentLabel = (Object[]) labels.elementAt(k);
                            int[] coordinates = (int[]) currentLabel[1];
                            // Strict comparisons mean boxes that only share an edge, such as right
                            // 47 against left 47, do not count as overlapping.
                            if ((coords[1] > coordinates[0])
                                    && (coords[0] < coordinates[1])
                                    && (coords[3] > coordinates[2])
                                    && (coords[2] < coordinates[3])) {
                                overlap = true;
                                break;
                            }
                        }
                    }
                    if (overlap == false) {
                        // Only mode -1 renders an image. The inner tests repeat the mode -1
                        // choice, so the flat fallback is not rendered.
                        if (labelBox[0] == -1) {
                            if (labelBox[1] != 5 || (((String) newLabel[0]).length() >= 6)) {
                                if (!faze) {
                                    // Draws white text on black at its unrotated size and reads
                                    // the pixels into an int array whose first two values are
                                    // width and height, the layout resample expects.
                                    Image _image = Image.createImage(lWidth,
                                        lHeight);
                                    Graphics _g = _image.getGraphics();
                                    _g.setColor(0);
                                    _g.fillRect(0, 0, lWidth, lHeight);
                                    _g.setColor(0xffffff);
                                    _g.setFont(RenderConfig.rotatedFont);
                                    _g.drawString((String) newLabel[0], 0, 0,
                                        Graphics.TOP | Graphics.LEFT);
                                    int[] incoming = new int[(lWidth * lHeight) + 2];
                                    incoming[0] = lWidth;
                                    incoming[1] = lHeight;
                                    _image.getRGB(incoming, 2, lWidth, 0, 0,
                                        lWidth, lHeight);
                                    _image = null;
                                    _g = null;
                                    // Here the direction runs from the first endpoint to the
                                    // second, the reverse of the box computation above.
                                    int kLabelY = labelBox[5] - labelBox[3];
                                    int kLabelX = labelBox[4] - labelBox[2];
                                    // siN starts non-negative. Flipping both for a leftward
                                    // segment keeps coS non-negative, and an upward segment then
                                    // negates siN.
                                    float coS = (float) kLabelX / dist;
                                    float siN = (float) Math.sqrt(1 - (coS * coS));
                                    if (kLabelX < 0) {
                                        siN = -siN;
                                        coS = -coS;
                                    }
                                    if (kLabelY < 0) {
                                        siN = -siN;
                                    }
                                    float aSin = Math.abs(siN);
                                    // The rotated bounding size uses |sin| and the non-negative
                                    // cos: a 50 by 10 image with cos 0.6 and sin 0.8 becomes 38
                                    // wide and 46 high.
                                    int iNewWidth = (int) ((lHeight * aSin) + (lWidth * coS));
                                    int iNewHeight = (int) ((lHeight * coS) + (lWidth * aSin));
                                    int[] out = new int[(iNewWidth * iNewHeight) + 2];
                                    out[0] = iNewWidth;
                                    out[1] = iNewHeight;
                                    int[] box = (int[]) newLabel[2];
                                    // Shifts the anchor from the segment midpoint to the rotated
                                    // image's top-left corner.
                                    box[1] = box[1] - (iNewWidth >> 1);
                                    box[2] = box[2] - (iNewHeight >> 1);
                                    resample(incoming, out, siN, coS);
                                    incoming = null;
                                    // Rotated labels carry the pixel array in slot 0 instead of
                                    // the String.
                                    newLabel[0] = out;
                                }
                            }
                        }
                        // The box and its text are recorded together while holding the
                        // placed-label list's lock.
                        synchronized (labels) {
                            labels.addElement(newLabel);
                            area.addLabel(labelText);
                        }
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Rewinds every bucket so the next placeLabels call starts again from each bucket's first
     * record.
     */
    public final void clearCounts() {
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
    }

    // rotates the alpha mask in data1 into data2 with bilinear sampling
    private void resample(int[] data1, int[] data2, float siN, float coS) {
        int iWidth = data1[0];
        int iHeight = data1[1];
        int iNewWidth = data2[0];
        int iNewHeight = data2[1];
        // Source and destination are rotated about their own centres, so both images share one
        // midpoint.
        int iOffsetOldX = iWidth >> 1;
        int iOffsetOldY = iHeight >> 1;
        int iOffsetNewX = iNewWidth >> 1;
        int iOffsetNewY = iNewHeight >> 1;
        // Maps each destination pixel back into the source, so every output pixel gets a value and
        // no holes appear.
        for (int x = 0; x < iNewWidth; x++) {
            float kX = x - iOffsetNewX;
            float rX = kX * coS;
            float rY = kX * siN;
            for (int y = 0; y < iNewHeight; y++) {
                float kY = y - iOffsetNewY;
                float sX = rX + kY * siN;
                float sY = -rY + kY * coS;
                sX += iOffsetOldX;
                sY += iOffsetOldY;
                // Converts to 16.16 fixed point: the high part picks the top-left source pixel and
                // the low 16 bits are the fractional weights; the shift floors negative positions.
                long nX = (long) ((sX * 65535.0f));
                long nY = (long) ((sY * 65535.0f));
                int topLeftX = (int) (nX >> 16);
                int topLeftY = (int) (nY >> 16);
                int interpolateX = (int) (nX & 65535);
                int interpolateY = (int) (nY & 65535);
                int _KX = 65536 - interpolateX;
                int _KY = 65536 - interpolateY;
                int iLocation = (topLeftY * iWidth) + topLeftX;
                iLocation += 2;
                // The four bilinear weights sum to about 65536: with both fractions at 32768, each
                // weight is 16384, a quarter.
                int kOne = (int) (((long) _KX * (long) _KY) >> 16);
                int kTwo = (int) (((long) interpolateX * (long) _KY) >> 16);
                int kThree = (int) (((long) _KX * (long) interpolateY) >> 16);
                int kFour = (int) (((long) interpolateX * (long) interpolateY) >> 16);
                // Neighbours outside the source count as 0, so rotated edges fade out. The index
                // is computed first but only read when its neighbour is inside.
                boolean inside1 = (topLeftY < iHeight) && (topLeftX < iWidth)
                        && (topLeftX > -1) && (topLeftY > -1);
                boolean inside2 = (topLeftY < iHeight) && ((topLeftX + 1) < iWidth)
                        && (topLeftX > -2) && (topLeftY > -1);
                boolean inside3 = ((topLeftY + 1) < iHeight) && (topLeftX < iWidth)
                        && (topLeftX > -1) && (topLeftY > -2);
                boolean inside4 = ((topLeftY + 1) < iHeight)
                        && ((topLeftX + 1) < iWidth) && (topLeftX > -2)
                        && (topLeftY > -2);
                int col1 = (inside1) ? data1[iLocation] : 0;
                int col2 = (inside2) ? data1[iLocation + 1] : 0;
                int col3 = (inside3) ? data1[iLocation + iWidth] : 0;
                int col4 = (inside4) ? data1[iLocation + iWidth + 1] : 0;
                // Only the low 8 bits are kept; because the text was drawn white on black, that
                // channel is the text's coverage.
                col1 = col1 & 255;
                col2 = col2 & 255;
                col3 = col3 & 255;
                col4 = col4 & 255;
                int c = (col1 * kOne) + (col2 * kTwo) + (col3 * kThree);
                c = c + (col4 * kFour);
                c = c >> 16;
                int rgbCount = (y * iNewWidth) + x;
                rgbCount += 2;
                // The sampled coverage becomes the alpha byte, combined with RenderConfig's colour
                // bits. Output is row-major after the two header values.
                data2[rgbCount] = c << 24 | RenderConfig.colorBits;
            }
        }
    }

    /**
     * Empties all buckets and snapshots, replaces the entry array, clears the masks and walk
     * positions, and resets the owner too.
     */
    public final void reset() {
        for (int i = 0; i < buckets.length; i++) {
            buckets[i].removeAllElements();
            cache[i] = new Object[0];
        }
        this.entries = new CacheEntry[capacity];
        lastIndex = -1;
        activeMask = 0;
        dirtyMask = 0;
        owner.reset();
        clearCounts();
    }

    /**
     * Rewinds the placement walk without dropping any records, then lets the owner refresh.
     */
    public final void refresh() {
        clearCounts();
        owner.refresh();
    }
}
