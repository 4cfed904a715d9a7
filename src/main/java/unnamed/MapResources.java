/*
 * Loads images, localized texts and raw tiles from application resources. Most images come from
 * packed sprite resources. Each of five slots caches a whole resource's bytes plus an id-to-offset
 * and id-to-size table, filled on first use by loadSpriteImage, and the public getters map a node,
 * code or id to an image number in one slot. Icon images instead come from a Hashtable that is
 * decoded in one pass. Texts live in static arrays filled by loadTexts, which must run before
 * getText or categories is used, and all resource lookups go through resClass.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MapResources {
    public Pair[] categories;
    private Hashtable itiImages;
    private Hashtable mapImages;
    private Hashtable iconImages;

    /**
     * Indexed by slot: 0 holds /guideimages, 1 /itiimages, 2 /mapitiimages, 3 /mapimages and 4
     * /small_guideimages.
     */
    private byte[][] imageData = new byte[5][];
    /**
     * For each slot, [0][id] is where the bytes of image id start in imageData and [1][id] is
     * their length; ids absent from the resource stay at 0 and 0.
     */
    private int[][][] imageOffsets = new int[5][2][];

    private static String[] texts;
    private static String[] altTexts = new String[0];
    private static final Class resClass;

    static {
        // If the class cannot be found, the exception's own class is used, so resClass is never
        // null.
        Class c;
        try {
            c = Class.forName("wmmg.MobileMapGuide");
        } catch (ClassNotFoundException e) {
            c = e.getClass();
        }
        resClass = c;
    }

    public static final Image loadImage(String name) {
        Image image = null;

        try {
            // Runs garbage collection before decoding to free heap; a missing or undecodable
            // resource yields null.
            System.gc();
            image = Image.createImage(name);
        } catch (IOException e) {
        }

        return image;
    }

    public final Image getItiImage(Node node) {
        int category = categoryIndex(node);

        // With no table, the image comes from sprite slot 1, which holds 48 ids.
        if (itiImages == null) {
            Image image;
            return image = this.loadSpriteImage("/itiimages", category, 1, 48);
        } else {
            Integer index = new Integer(category);
            // An id at or above the table's entry count, or one without an entry, falls back to
            // image 28.
            if (category < itiImages.size() && itiImages.get(index) != null) {
                return (Image) itiImages.get(index);
            } else {
                return (Image) itiImages.get(new Integer(28));
            }
        }
    }

    public final Image getMapImage(int imageId) {
        if (mapImages == null) {
            Image image;
            // Ids of 15 and up show image 2, which keeps lookups in slot 3 within its 15 entries.
            if (imageId < 15) {
                image = this.loadSpriteImage("/mapimages", imageId, 3, 15);
            } else {
                image = this.loadSpriteImage("/mapimages", 2, 3, 15);
            }

            return image;
        } else {
            Integer index = new Integer(imageId);
            if (imageId < mapImages.size() && mapImages.get(index) != null) {
                return (Image) mapImages.get(index);
            } else {
                return (Image) mapImages.get(new Integer(2));
            }
        }
    }

    public final Image getIconImage(int imageId) {
        if (this.iconImages == null) {
            // The icon table is decoded once and kept, so later calls reuse it.
            this.iconImages = loadImageTable("/iconimages");
        }

        Integer index = new Integer(imageId);
        // Ids past the entry count, or those without an Image, fall back to icon 3.
        if (imageId < iconImages.size() && iconImages.get(index) instanceof Image) {
            return (Image) iconImages.get(index);
        } else {
            return (Image) iconImages.get(new Integer(3));
        }
    }

    public final Image getGuideImage(Node node) {
        int category = categoryIndex(node);
        return loadGuideImage(category);
    }

    public final Image getGuideImageByCode(int code) {
        int index = 0;
        // Code 0 maps to guide image 15, code 1 to 27, and any other code to image 0.
        switch (code) {
            case 0:
                index = 15;
                break;

            case 1:
                index = 27;
        }

        return loadGuideImage(index);
    }

    public final Image getSmallGuideImageFor(Node node) {
        Image image;
        return image = this.loadSpriteImage("/small_guideimages", categoryIndex(node), 4, 48);
    }

    public final Image getSmallGuideImage(int tile) {
        int index = itiImageIndex(tile, true);

        return this.loadSpriteImage("/small_guideimages", index, 4, 48);
    }

    public final Image getSmallGuideIcon(int iconId) {
        return getSmallGuideImage(iconId);
    }

    public final Image getItiImageFor(int tile, boolean active) {
        int index = itiImageIndex(tile, active);
        return this.loadSpriteImage("/itiimages", index, 1, 48);
    }

    // Only code 99 has separate active/inactive images; everything else uses image 31.
    private int itiImageIndex(int tile, boolean active) {
        switch (tile) {
            case 99:
                if (active) {
                    return 32;
                }

                return 33;
            case 103:
                return 31;

            default:
                return 31;
        }
    }

    public final Image getGuideImageAt(int index) {
        return loadGuideImage(index);
    }

    private Image loadGuideImage(int index) {
        Image image;
        return image = this.loadSpriteImage("/guideimages", index, 0, 48);
    }

    public final Image getMapItiImageFor(Node node) {
        int index = categoryIndex(node);
        return loadMapItiImage(index);
    }

    public final Image getMapItiImageAt(int imageId) {
        int index = 0;
        // Case 0 falls through into default, so imageId 0 shows image 15 and every other id shows
        // image 0.
        switch (imageId) {
            case 0:
                index = 15;

            default:
                return loadMapItiImage(index);
        }
    }

    /**
     * The map-itinerary icon of a maneuver of the binary route (RouteRecord, the other version's
     * twin of Node): its turn code is a Node turn type, drawn for right-hand traffic.
     */
    public final Image getMapItiImageFor(RouteRecord record) {
        if (record == null) {
            return loadMapItiImage(categoryIndex(null));
        }
        return loadMapItiImage(categoryIndex(new Node(record.id, null, record.street, true, null, null)));
    }

    /**
     * A night copy of an image (the other version's map status bar): every colour inverted,
     * alpha kept when processAlpha is set, else the copy is opaque.
     */
    public final Image recolor(Image image, boolean processAlpha) {
        if (image == null) {
            return null;
        }
        // For example, an opaque pixel 0xFF102030 becomes 0xFFEFDFCF, because the mask leaves the
        // top byte untouched.
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] ^= 0x00ffffff;
        }
        return Image.createRGBImage(rgb, w, h, processAlpha);
    }

    private Image loadMapItiImage(int index) {
        Image image;
        return image = this.loadSpriteImage("/mapitiimages", index, 2, 48);
    }

    /**
     * Null gives 0. For kinds 0 to 11, an unflagged node gets one index above its flagged
     * counterpart; for example, kind 3 gives 3 when unflagged and 2 when flagged. Other kinds fall
     * through to the second switch whether flagged or not.
     */
    private static int categoryIndex(Node node) {
        if (node == null) {
            return 0;
        } else if (!node.flagged) {
            switch (node.kind) {
                case 0:
                    return 5;

                case 1:
                    return 1;

                case 2:
                    return 7;

                case 3:
                    return 3;

                case 4:
                case 5:
                    return 14;

                case 6:
                case 10:
                    return 30;

                case 7:
                    return 23;

                case 8:
                    return 19;

                case 9:
                    return 21;

                case 11:
                    return 25;
            }
        }

        switch (node.kind) {
            case 0:
                return 4;
            case 1:
                return 0;
            case 2:
                return 6;
            case 3:
                return 2;
            case 4:
            case 5:
                return 13;
            case 6:
            case 10:
                return 29;
            case 7:
                return 22;
            case 8:
                return 18;
            case 9:
                return 20;
            case 11:
                return 24;
            case 12:
            case 22:
                return 12;
            case 13:
            case 23:
                return 26;
            case 14:
            case 15:
            case 28:
                return 28;
            case 17:
            case 24:
                return 10;
            case 18:
            case 25:
                return 11;
            case 19:
            case 20:
            case 21:
                return 8;
            case 26:
                return 16;
            case 27:
                return 9;
            case 29:
                return 27;
            // Unlisted kinds, such as 16, use the kind itself as the index.
            default:
                return node.kind;
        }
    }

    private void loadImageBytes(String path, int imageIndex) {
        InputStream in = null;
        try {
            in = openResource(path);
            DataInputStream dataIn = new DataInputStream(in);
            // The buffer is sized by available(), so the slot caches the resource as one array
            // that the offsets index into.
            imageData[imageIndex] = new byte[dataIn.available()];
            dataIn.readFully(imageData[imageIndex]);
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Resource layout: 4-byte header, then entries of (int id, int size, size bytes of image data).
    private void loadImageOffsets(String path, int imageIndex, int numImages) {
        InputStream in = null;
        in = this.getClass().getResourceAsStream(path);

        DataInputStream dataIn = new DataInputStream(in);
        int offset = 0;
        int imageOffset = 0;
        int imgSize = 0;
        imageOffsets[imageIndex][0] = new int[numImages];
        imageOffsets[imageIndex][1] = new int[numImages];

        try {
            // Offsets count from the start of the resource, so they index directly into the bytes
            // cached by loadImageBytes; the first entry's image begins at 4 + 8 = 12.
            offset += dataIn.skipBytes(4);
            while (dataIn.available() > 3) {
                imageOffset = dataIn.readInt();
                imgSize = dataIn.readInt();
                offset += 8;
                dataIn.skipBytes(imgSize);
                // Entries whose ids fall beyond the table are skipped but still advance offset.
                if (imageOffset < numImages) {
                    imageOffsets[imageIndex][0][imageOffset] = offset;
                    imageOffsets[imageIndex][1][imageOffset] = imgSize;
                }

                offset += imgSize;
            }

            dataIn.close();
        } catch (IOException e) {
        }

    }

    private Image loadSpriteImage(String path, int imageId, int imgResOffset, int numImages) {
        System.gc();
        // Bytes and offsets load together on a slot's first use and stay cached for later calls.
        if (imageData[imgResOffset] == null) {
            this.loadImageBytes(path, imgResOffset);
            this.loadImageOffsets(path, imgResOffset, numImages);
        }

        // Ids at or above numImages show image 0, except in slot 3, whose caller already bounds the id.
        return imageId >= numImages && imgResOffset != 3 ? Image.createImage(imageData[imgResOffset], imageOffsets[imgResOffset][0][0], imageOffsets[imgResOffset][1][0]) : Image.createImage(imageData[imgResOffset], imageOffsets[imgResOffset][0][imageId], imageOffsets[imgResOffset][1][imageId]);
    }

    private Hashtable loadImageTable(String path) {
        InputStream in = null;

        try {
            in = openResource(path);
            DataInputStream dataIn = new DataInputStream(in);
            byte[] data = new byte[dataIn.available()];
            dataIn.readFully(data);
            return parseImageTable(data);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private Hashtable parseImageTable(byte[] data) {
        Hashtable images = new Hashtable();
        int offset = 0;
        int imageId = 0;
        int imgSize = 0;
        DataInputStream imgRes = new DataInputStream(new ByteArrayInputStream(data));

        try {
            // Uses the same layout as the sprite resources: offset tracks where each entry's image
            // bytes start in data, and every entry is decoded now and keyed by its id.
            offset += imgRes.skipBytes(4);
            while (imgRes.available() > 3) {
                imageId = imgRes.readInt();
                imgSize = imgRes.readInt();
                offset += 8;
                imgRes.skipBytes(imgSize);
                images.put(new Integer(imageId), Image.createImage(data, offset, imgSize));
                offset += imgSize;
            }

            return images;
        } catch (IOException e) {
            // A read failure discards all images decoded so far.
            return null;
        }
    }

    public final String getText(short index) {
        int idx;
        if (index < texts.length) {
            return texts[index];
        } else {
            // Indexes past texts go to altTexts shifted by 454, so 500 reads altTexts[46];
            // anything past its end gives "undefined".
            return (idx = index - 454) > altTexts.length - 1 ? "undefined" : altTexts[idx];
        }
    }

    public final void loadTexts() throws IOException {
        // Exactly 454 UTF strings are read as texts, then 112 (indexes 454 to 565) as altTexts. A
        // short or unreadable resource fails the whole load with IOException.
        DataInputStream in = new DataInputStream(openResource("/strings_DE_A1"));
        texts = new String[454];
        altTexts = new String[112];

        int ii;
        try {
            for (ii = 0; ii < texts.length; ++ii) {
                texts[ii] = in.readUTF();
            }
            for (ii = 0; ii < altTexts.length; ++ii) altTexts[ii] = in.readUTF();

        } catch (IOException e) {
            // The cause is dropped, so callers see only this message.
            throw new IOException("Error when loading texts");
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        // Each category pairs a fixed English key with one of the loaded texts at 225 to 239,
        // before the array is sorted.
        this.categories = new Pair[15];
        this.categories[0] = new Pair("Airport", this.getText((short) 225));
        this.categories[1] = new Pair("City Centre", this.getText((short) 226));
        this.categories[2] = new Pair("Ferry terminal", this.getText((short) 227));
        this.categories[3] = new Pair("Hotel", this.getText((short) 228));
        this.categories[4] = new Pair("Museum", this.getText((short) 229));
        this.categories[5] = new Pair("Nightlife", this.getText((short) 230));
        this.categories[6] = new Pair("Open parking area", this.getText((short) 231));
        this.categories[7] = new Pair("Parking garage", this.getText((short) 232));
        this.categories[8] = new Pair("Petrol station", this.getText((short) 233));
        this.categories[9] = new Pair("Post office", this.getText((short) 234));
        this.categories[10] = new Pair("Train Station", this.getText((short) 235));
        this.categories[11] = new Pair("Rent a car", this.getText((short) 236));
        this.categories[12] = new Pair("Restaurant", this.getText((short) 237));
        this.categories[13] = new Pair("Shopping", this.getText((short) 238));
        this.categories[14] = new Pair("Tourist information", this.getText((short) 239));
        Sorter.sortArray(this.categories);
    }

    public final byte[] loadOverviewTile(int idx) {
        DataInputStream in = null;
        byte[] image = null;

        try {
            in = new DataInputStream(openResourceOrThrow("/overviewmaptile" + String.valueOf(idx)));
            image = new byte[in.available()];
            in.readFully(image);
        } catch (IOException e) {
            image = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

        }

        return image;
    }

    public final Image loadImageFromSource(SpriteEntry src) {
        DataInputStream in = null;
        byte[] data = null;
        Image img = null;

        try {
            in = new DataInputStream(openResourceOrThrow("/" + src.name));
            data = new byte[in.available()];
            in.readFully(data);
            return Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            return img;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

        }
    }

    public static final InputStream openResource(String name) {
        // Returns null when the resource is absent, per Class.getResourceAsStream.
        return resClass.getResourceAsStream(name);
    }

    public static final InputStream openResourceOrThrow(String name) throws IOException {
        InputStream in;
        // Turns a missing resource into an IOException, so callers handle both cases in one catch.
        if ((in = resClass.getResourceAsStream(name)) == null) {
            throw new IOException();
        } else {
            return in;
        }
    }
}
