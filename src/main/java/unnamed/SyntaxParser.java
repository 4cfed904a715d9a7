/*
 * Reads a binary voice prompt syntax resource chosen by language code and turns it into a
 * VoicePromptBuilder. The stream must start with a fixed text header, then a zero-terminated block
 * that is skipped, a string table and a list of sounds. Each sound is a name followed by typed
 * condition nodes and ends with a type-0 entry that gives its index. Numbers are signed
 * little-endian, and every node reference is checked against the count of nodes already read for
 * the current sound.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SyntaxParser {
    private InputStream input;
    private static final int headerLength = "WF_AUDIO_SYNTAX: 1\n".length();
    /**
     * Count of condition nodes read so far for the sound being parsed. checkIndex allows
     * -3..limit-1, so a node may refer only to earlier nodes of the same sound or to small
     * negative codes.
     */
    private int limit;

    /**
     * The stream is closed whatever the outcome; an error from close is dropped so it cannot
     * replace the parse result or exception.
     */
    public static final VoicePromptBuilder loadSyntax(RouteSettings settings) throws IOException {
        InputStream stream = null;
        try {
            String path = "/" + settings.language.code + ".syn";
            stream = MapResources.openResourceOrThrow(path);
            SyntaxParser parser = new SyntaxParser(stream);
            return parser.parseSyntax();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private SyntaxParser(InputStream input) {
        this.input = input;
    }

    private VoicePromptBuilder parseSyntax() throws IOException {
        readHeader();
        // Skips bytes up to and including the first zero.
        while (readByte() != 0) {
        }
        String[] strings = readStrings();
        int count = readShort();
        Sound[] sounds = new Sound[count];

        for (int i = 0; i < count; i++) {
            String name = readString();
            Vector vector = new Vector();
            int index = 0;
            // Reset for each sound, so references never reach into another sound's nodes.
            limit = 0;
            boolean hasIndex = false;

            while (true) {
                TaggedInts condition = null;
                int type = readByte();
                switch (type) {
                    case 0:
                        if (hasIndex) throw new IOException();
                        hasIndex = true;
                        index = readIndex();
                        break;
                    case 1:
                        condition = readNamedNode(strings);
                        break;
                    case 2:
                        condition = readValueNode();
                        break;
                    case 3:
                        condition = readRangeNode();
                        break;
                    case 4:
                        condition = readGroupNode();
                        break;
                    case 5:
                        condition = readRepeatNode();
                        break;
                    default:
                        throw new IOException();
                }

                // Type 0 ends the sound; its index was checked against the nodes read before it.
                if (type == 0) break;
                vector.addElement(condition);
                limit = vector.size();
            }

            TaggedInts[] conditions = new TaggedInts[limit];
            vector.copyInto(conditions);
            sounds[i] = new Sound(conditions, index, name);
        }

        VoicePromptBuilder builder = new VoicePromptBuilder(strings, sounds);
        return builder;
    }

    private void readHeader() throws IOException {
        byte[] buffer = new byte[headerLength];
        new DataInputStream(input).readFully(buffer);
        String header = new String(buffer);
        if (!header.equals("WF_AUDIO_SYNTAX: 1\n")) {
            throw new IOException();
        }
    }

    /**
     * Each entry stores two strings; the first is skipped and only the second is kept.
     */
    private String[] readStrings() throws IOException {
        int count = readShort();
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            skipString();
            strings[i] = readString();
        }
        return strings;
    }

    private int readIndex() throws IOException {
        int index = readShort();
        checkIndex(index);
        return index;
    }

    private TaggedInts readNamedNode(String[] strings) throws IOException {
        int type = readShort();
        int subIndex = readShort();
        checkIndex(type);

        // Must be either -3 or a valid position in the string table.
        if (subIndex != -3 && (subIndex < 0 || subIndex >= strings.length)) {
            throw new IOException();
        }

        TaggedInts condition = new TaggedInts(1, type);
        condition.setLevel(subIndex);
        return condition;
    }

    private TaggedInts readValueNode() throws IOException {
        int type = readShort();
        int value = readShort();
        checkIndex(type);

        TaggedInts condition = new TaggedInts(2, type);
        condition.setRank(value);
        return condition;
    }

    private TaggedInts readRangeNode() throws IOException {
        int start = readByte();
        int end = readByte();
        int minVal = readShort();
        int maxVal = readShort();
        int target = readShort();
        checkIndex(target);
        // minVal is stored without a range check.
        checkIndex(maxVal);

        TaggedInts condition = new TaggedInts(3, maxVal);
        condition.setWidth(start);
        condition.setHeight(end);
        condition.setDepth(minVal);
        condition.setWeight(target);
        return condition;
    }

    private TaggedInts readGroupNode() throws IOException {
        int itemIndex = readShort();
        int groupIndex = readShort();
        checkIndex(groupIndex);
        checkIndex(itemIndex);

        TaggedInts condition = new TaggedInts(4, itemIndex);
        condition.setCount(groupIndex);
        return condition;
    }

    private TaggedInts readRepeatNode() throws IOException {
        int type = readShort();
        // This local shadows the field, so checkIndex still checks against the node count.
        int limit = readByte();
        checkIndex(type);

        TaggedInts condition = new TaggedInts(5, type);
        condition.setLimit(limit);
        return condition;
    }

    // Signed 8-bit value
    private int readByte() throws IOException {
        int b = input.read();
        // Example: 0xF0 (240) becomes -16.
        if (b > 0x7F) {
            b |= 0xFFFFFF00;
        }
        return b;
    }

    // Signed little-endian 16-bit value
    private int readShort() throws IOException {
        int low = input.read();
        int high = input.read();
        // Example: bytes 0xFE then 0xFF give 0xFFFE, which becomes -2.
        int value = (high << 8) + low;
        if (value > 0x7FFF) {
            value |= 0xFFFF0000;
        }
        return value;
    }

    private String readString() throws IOException {
        // The length is a signed byte, so strings run 0..127 bytes; readFully throws EOFException
        // if the stream ends early.
        int length = readByte();
        byte[] buffer = new byte[length];
        new DataInputStream(input).readFully(buffer, 0, length);
        return new String(buffer);
    }

    private void skipString() throws IOException {
        int length = readByte();
        input.skip(length);
    }

    private void checkIndex(int index) throws IOException {
        if (index < -3 || index >= limit) {
            throw new IOException();
        }
    }
}
