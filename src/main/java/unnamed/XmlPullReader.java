package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * XML pull parser.
 */
public final class XmlPullReader {
    /** True if the last read char was a CR that was converted to LF. */
    private boolean pendingCr;

    /** Instance currently being parsed, or null if none. */
    private Reader reader;

    /** Current line number in the document (starts at 0). */
    private int line;

    /** Current column number in the document (starts at 0). */
    private int column;

    /** Read buffer. */
    private char[] buffer =
        new char[Runtime.getRuntime().freeMemory() >= 1024 * 1024 ? 8192 : 128];

    /** Current position in read buffer. */
    private int bufferPos;

    /** Length of input data in buffer. */
    private int bufferLen;

    /** Buffer used for building text and name tokens. */
    public TextBuffer text = new TextBuffer(128);

    /** The most recently read character. */
    public char current;

    /**
     * Initialize this reader to some new input reader. If reader is
     * null nothing else is reset.
     * @param reader the reader to parse documents from.
     * @throws IOException if any I/O error occurs.
     */
    public final void setInput(Reader reader) throws IOException {
        // The reader is stored even when null, so a null call only detaches the input. Buffer,
        // line and column state are then left as they were.
        this.reader = reader;
        if (reader == null) {
            return;
        }

        // Clearing the buffer and the CR flag keeps characters from a previous document from
        // leaking into the new one.
        bufferPos = 0;
        bufferLen = 0;
        pendingCr = false;
        text.reset();

        // Line and column count from 0 for every new input.
        line = 0;
        column = 0;

        // The first next() call will read the current char.
    }

    /**
     * Initialize this reader to some new binary input reader.
     * Reader can be changed by calling setInput(Reader);
     * @param in the stream to parse document from.
     * @param enc for example, UTF-8 or ISO-8859-1
     * @throws IOException if any I/O error occurs.
     */
    public final void setInput(final InputStream in, String enc)
        throws IOException {
        /*
         * If no encoding is given, it is detected from the first bytes
         * (byte order marks and the XML declaration).
         */

        bufferPos = 0;
        // Detection below appends pre-read bytes from index 0, so the buffer must start empty.
        bufferLen = 0;

        // Checked after the buffer reset, so a failed call still leaves the buffer empty.
        if (in == null) {
            throw new IllegalArgumentException();
        }

        try {
            detect: {
                if (enc == null) {
                    // Bytes are shifted in big endian order. For example, bytes 3C 3F 78 6D give
                    // 0x3c3f786d.
                    int ucr = 0; // first four bytes, big endian
                    int read;

                    // Reads at most four bytes, one at a time. Each raw byte is also kept as a
                    // char so it can be replayed if no byte order mark consumes it.
                    while (bufferLen < 4 && (read = in.read()) != -1) {
                        ucr = (ucr << 8) | read;
                        buffer[bufferLen++] = (char) read;
                    }

                    // Only a full four-byte prefix is matched. With fewer bytes the encoding falls
                    // back to UTF-8, and the bytes read so far stay in the buffer as content.
                    if (bufferLen == 4) {
                        switch (ucr) {
                        // Cases that match a byte order mark clear the buffer so the mark is never
                        // delivered as content. Cases that match a bare '<' keep the decoded "<"
                        // or "<?" instead.
                        case 0xfffe0000:
                            enc = "UTF-32LE";
                            bufferLen = 0;
                            break detect;
                        case 0x3c:
                            enc = "UTF-32BE";
                            buffer[0] = '<';
                            bufferLen = 1;
                            break detect;
                        case 0xfeff:
                            enc = "UTF-32BE";
                            bufferLen = 0;
                            break detect;
                        case 0x003c003f:
                            enc = "UTF-16BE";
                            buffer[0] = '<';
                            buffer[1] = '?';
                            bufferLen = 2;
                            break detect;
                        case 0x3c000000:
                            enc = "UTF-32LE";
                            buffer[0] = '<';
                            bufferLen = 1;
                            break detect;
                        case 0x3c003f00:
                            enc = "UTF-16LE";
                            buffer[0] = '<';
                            buffer[1] = '?';
                            bufferLen = 2;
                            break detect;
                        // The rest of the declaration, up to the first '>', is read into the
                        // buffer so it is replayed as document content after the reader is set up.
                        case 0x3c3f786d: // "<?xm"
                            int ch;
                            do {
                                ch = in.read();
                                if (ch == -1) {
                                    break;
                                }
                                buffer[bufferLen++] = (char) ch;
                            } while (ch != '>');

                            if (ch != -1) {
                                String p = new String(buffer, 0, bufferLen);
                                // The value is taken between the first quote after "encoding" and
                                // the next quote of the same kind. For example,
                                // encoding='ISO-8859-1' gives ISO-8859-1.
                                int i = p.indexOf("encoding");
                                if (i != -1) {
                                    while (
                                        p.charAt(i) != '"' && p.charAt(i) != '\''
                                    ) {
                                        i++;
                                    }

                                    char delimiter = p.charAt(i++);
                                    int end = p.indexOf(delimiter, i);
                                    enc = p.substring(i, end);
                                }
                            }
                            // This break only leaves the switch. The mask tests below cannot match
                            // 0x3c3f786d, so the encoding from the declaration, or null, is kept.
                            break;
                        default:
                            break;
                        } // switch

                        // Two-byte marks leave the first character in bytes 2 and 3, which are
                        // rebuilt into one char here. For example, FE FF 00 3C gives '<'.
                        if ((ucr & 0xffff0000) == 0xfeff0000) {
                            enc = "UTF-16BE";
                            buffer[0] = (char) ((buffer[2] << 8) | buffer[3]);
                            bufferLen = 1;
                        } else if ((ucr & 0xffff0000) == 0xfffe0000) {
                            enc = "UTF-16LE";
                            buffer[0] = (char) ((buffer[3] << 8) | buffer[2]);
                            bufferLen = 1;
                        } else if ((ucr & 0xffffff00) == 0xefbbbf00) {
                            enc = "UTF-8";
                            buffer[0] = buffer[3];
                            bufferLen = 1;
                        }
                    }
                } // if (enc == null)
            }

            // Used both when detection found nothing and when the stream was shorter than four
            // bytes.
            if (enc == null) {
                enc = "UTF-8"; // web default
            }

            // setInput(Reader) zeroes bufferLen. The pre-read chars must be restored afterwards so
            // the first next() calls return them before reading from the stream. bufferPos is
            // still 0 from above.
            int minBufferLen = bufferLen;
            setInput(new InputStreamReader(in, normalizeEncoding(enc)));
            bufferLen = minBufferLen;
        } catch (Exception e) {
            // Any failure, including an encoding name the platform does not support, is reported
            // as a plain IOException.
            throw new IOException();
        }
    }

    /**
     * Read next character and update internal state.
     * @throws IOException if any I/O error occurs.
     */
    public final void next() throws IOException {
        // The buffer is refilled only once it is fully consumed. The first char of the new data
        // becomes current, and bufferPos points past it.
        if (bufferPos >= bufferLen) {
            bufferLen = reader.read(buffer, 0, buffer.length);
            // End of input is reported as an IOException, never as a value. The skip and read
            // loops in this class rely on this to stop on truncated documents.
            if (bufferLen <= 0) {
                throw new IOException();
            }
            bufferPos = 1;
            current = buffer[0];
        } else {
            current = buffer[bufferPos++];
        }

        // handle line endings etc
        if (current == '\r') {
            pendingCr = true;
            current = '\n';
        } else if (pendingCr) {
            pendingCr = false;
            if (current == '\n') {
                // The LF after a CR is consumed by reading the following char in its place.
                next(); // drop the LF that follows a CR
            }
        }

        // update position
        if (current == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
    }

    /**
     * Advance document to next non-whitespace character.
     * @throws IOException if any I/O error occurs.
     */
    public final void skipWhitespace() throws IOException {
        // skip whitespace. \t (09), \n (0a), \r (0d) and space (20)
        while (current <= ' ') {
            // Every char up to and including ' ' counts as whitespace, control chars included.
            next();
        }
    }

    /**
     * Read whitespace and store it in {@link #text}.
     * @throws IOException if an I/O error occurs.
     */
    public final void readSpaces() throws IOException {
        // Only the whitespace read here is left in text. current ends on the first char above ' '.
        text.reset();
        while (current <= ' ') {
            text.append(current);
            next();
        }
    }

    /**
     * Read until the current character is a specific character.
     * @param upTo character to find.
     * @throws IOException if any I/O error occurs.
     */
    public final void skipUntil(char upTo) throws IOException {
        // Nothing is read if current already equals upTo.
        while (current != upTo) {
            next();
        }
    }

    /**
     * Read until document starts to contain a specific string.
     * The last character of the string is the current character afterwards.
     * @param upTo string to find.
     * @throws IOException if any I/O error occurs.
     */
    public final void skipUntil(String upTo) throws IOException {
        // At least one char is always read, and the char that was current before the call is never
        // compared. A mismatch keeps the longest part of upTo that still ends at the current char.
        int find = 0;
        final int endIndex = upTo.length();
        while (find != endIndex) {
            next();
            if (current == upTo.charAt(find)) {
                find++;
            } else {
                int k = find;
                while (k > 0 && !(upTo.charAt(k - 1) == current
                        && upTo.regionMatches(0, upTo, find - k + 1, k - 1))) {
                    k--;
                }
                find = k;
            }
        }
    }

    /**
     * Read the next character and check that it is the expected one.
     * @param expect the character that must follow.
     * @throws IOException if any I/O error occurs or another character was read.
     */
    public final void expect(final char expect) throws IOException {
        // The char compared is the one after the current one, not current itself.
        next(); // read first
        if (current != expect) {
            throw new IOException();
        }
    }

    /**
     * Move current position expect the input string. For each character of the
     * input string, if the character is not at the current position, an
     * IOException is thrown.
     * @param expect the string to read
     * @throws IOException if any I/O error occurs.
     */
    public final void expect(final String expect) throws IOException {
        final int endIndex = expect.length();
        for (int i = 0; i != endIndex; i++) {
            next();
            if (current != expect.charAt(i)) {
                throw new IOException();
            }
        }
    }

    /**
     * Read a hexadecimal number.
     * @return the value of the specified hexadecimal reference.
     * @throws IOException if any I/O error occurs or an invalid character was read.
     */
    public final int readHexRef() throws IOException {
        // Digits are read until ';' and current is left on ';'. An immediate ';' returns 0. For
        // example, "41;" gives 0x41 = 65.
        int ref = 0;
        int digit;
        while (current != ';') {
            digit = Character.digit(current, 16);
            if (digit < 0) {
                throw new IOException();
            }
            ref = ((ref == 0) ? digit : (ref << 4) + digit);
            next();
        }
        return ref;
    }

    /**
     * Read a decimal number.
     * @return the value of the specified decimal reference.
     * @throws IOException if any I/O error occurs or an invalid character was read.
     */
    public final int readDecimalRef() throws IOException {
        // (ref << 3) + (ref << 1) is ref * 10. For example, "65;" gives 6 * 10 + 5 = 65.
        int ref = 0;
        int digit;
        while (current != ';') {
            digit = Character.digit(current, 10);
            if (digit < 0) {
                throw new IOException();
            }
            ref = ((ref == 0) ? digit : (ref << 3) + (ref << 1) + digit);
            next();
        }
        return ref;
    }

    /**
     * Read an entity reference from the document.
     * @return the character represented by the entity; some known
     * entities map to the unicode replacement char.
     * @throws IOException if any I/O error occurs or the entity is unknown.
     */
    private char readEntity() throws IOException {
        // code stays 0 for any name that is not recognised, which is rejected below.
        int code = 0;
        next(); // entity
        if (current == '#') {
            next(); // #
            if (current == 'x') {
                next(); // x
                // Numeric references return before the ';' check below, with current left on ';'.
                // The cast keeps only the low 16 bits of the value.
                return (char) readHexRef();
            } else {
                return (char) readDecimalRef();
            }
        }

        // text character
        switch (current) {
        case 'n':
            // nbsp
            expect('b');
            expect('s');
            expect('p');
            code = ' ';
            break;
        // For "lt", the following ';' is checked by expect(';') after the switch. Any other second
        // char leaves code at 0.
        case 'l':
            // lt, laquo
            next();
            if (current == 't') {
                code = '<';
            } else if (current == 'a') {
                expect("quo");
                code = 0xfffd;
            }
            break;
        case 'a':
            next();
            if (current == 'm') {
                // amp
                expect('p');
                code = '&';
            } else if (current == 'p') {
                // apos
                expect('o');
                expect('s');
                code = '\'';
            }
            break;
        case 'r':
            // raquo & real
            next();
            if (current == 'e') {
                expect('a');
                expect('l');
                code = '\u211C';
            } else if (current == 'a') {
                expect("quo");
                code = 0xfffd;
            }
            break;
        case 'q':
            // quot
            expect('u');
            expect('o');
            expect('t');
            code = '\"';
            break;
        case 'g':
            // gt
            expect('t');
            code = '>';
            break;
        case 'c':
            // copy
            expect('o');
            expect('p');
            expect('y');
            code = 0xfffd;
            break;
        case 'd':
            // deg
            expect('e');
            expect('g');
            code = 0xfffd;
            break;
        }
        // Every name not matched in full by the switch ends here.
        if (code == 0) {
            throw new IOException(); // Illegal char read
        }
        expect(';');

        return (char)code;
    }

    /**
     * Read a non escaped name, and update current accordingly.
     * Store read characters in {@link #text}
     * @throws IOException if any I/O error occurs.
     */
    public final void readName() throws IOException {
        // The first char is always taken, so current must already be on the first name char. The
        // name ends at whitespace, '>', '/', '=' or '?'.
        text.reset();
        do {
            text.append(current);
            next();
        } while (current > ' ' && current != '>' && current != '/' && current != '=' && current != '?');
    }

    /**
     * Read a quoted or single-quoted text, and update current accordingly.
     * @param ignoreUntilEnd set to true if you want the entire read input
     * to be ignored, if false the text within the quotes be stored in
     * {@link #text}.
     * @throws IOException if any I/O error occurs.
     */
    public final void readQuoted(final boolean ignoreUntilEnd)
            throws IOException {
        // 14 is the nextTokenType code for '='. Because whitespace after '=' has been skipped,
        // current is now the opening quote.
        if (nextTokenType() != 14) { // '=' was read
            throw new IOException();
        }

        final char end = current;
        if (end != '\'' && end != '"') {
            throw new IOException();
        }
        next(); // ' or "

        // text is not cleared here, so the value is appended after whatever text already holds.
        if (ignoreUntilEnd) {
            skipUntil(end);
        } else {
            readTextUntil(end);
        }

        // go past the closing quote
        next();
    }

    /**
     * Read text until document starts to contain a specific character.
     * Entity references will be resolved and the current read position
     * will end on the read character.
     * @param upTo character to find.
     * @throws IOException if any I/O error occurs.
     */
    public final void readTextUntil(final char upTo) throws IOException {
        // Appends to text without clearing it. Entity references are replaced by the char they
        // resolve to, and current ends on upTo.
        while (current != upTo) {
            if (current == '&') {
                text.append(readEntity());
            } else {
                text.append(current);
            }

            next();
        }
    }


    /**
     * Skip an XML tag.
     * @throws IOException if any I/O error occurs.
     */
    public final void skipTag() throws IOException {
        // read until a closing tag '>' or empty tag formatting '/>'
        while (true) {
            // A '/' that is not followed by '>' skips the char after it as well.
            if (current != '>') {
                if (current == '/') {
                    next();
                    if (current == '>') {
                        // Empty tag '/>' so we are done
                        break;
                    }
                }
                next();
            } else {
                // Skip the content and the end tag
                skipMarkup();
                skipUntil('>');
                break;
            }
        }
    }

    /**
     * Skip all node markup until end of next tag.
     * Nested tags, comments and processing instructions are skipped
     * until an end tag is read.
     * @throws IOException if any I/O error occurs.
     */
    public final void skipMarkup() throws IOException {
        while (true) {
            // After this, current is '<', so nextType never returns 7 here.
            skipUntil('<');

            switch (nextType()) {
            case 1: // begin tag
                // handle Nested tags
                skipTag();
                break;
            case 5: // CDATA
                // ends on ">"
                skipUntil("]]>");
                break;
            // Returns with current on the char after "<" ('/' for an end tag). The caller must
            // skip the rest of that tag.
            default: // end tag or doctype
                return;
            }
        }
    }

    /**
     * Checks if we have a text node.
     * If this method returns true the current text can be read
     * using {@link #readTextUntil(char)} with argument '&lt;'.
     * @return true if the current position processes a text node.
     * @throws IOException if any I/O error occurs.
     */
    public final boolean isText() throws IOException {
        // A '>' left by the previous tag is skipped together with the whitespace after it, which
        // ends up in text.
        if (current == '>') {
            next();
            readSpaces();
        }
        if (current != '<') {
            return true;
        }
        return false;
    }

    /**
     * Read until next tag and return the type of read information.
     * Comments and processing instructions are skipped.
     * @return 1 for a begin tag, 2 for an end tag, 5 for CDATA, 6 for
     * DOCTYPE and 7 if the current position is not at a tag.
     * @throws IOException if any I/O error occurs.
     */
    public final int nextType() throws IOException {
        // Same step as in isText, so either method can be called after a tag has ended.
        if (current == '>') {
            next();
            readSpaces();
        }
        if (current == '<') {
            next();
            // begin tag
            switch (current) {
            case '!':
                // header skipping
                next();
                switch (current) {
                case '-':
                    // comments
                    expect('-');
                    skipUntil("-->");
                    // Comments and processing instructions are skipped recursively, and the type
                    // of the markup after them is returned.
                    return nextType();
                case 'D':
                    // doctype
                    expect("OCTYPE");
                    // current is left on the final 'E' of "DOCTYPE".
                    return 6;
                case '[':
                    // CDATA section ?
                    expect("CDATA[");
                    // current is left on the '[' that opens the CDATA content.
                    return 5;
                default:
                    throw new IOException();
                }
            case '?':
                // processing instruction
                skipUntil("?>");
                return nextType();
            case '/':
                // current is left on '/'. For 1, current is the first char of the name.
                return 2;
            default:
                return 1;
            }
        } else {
            return 7;
        }
    }

    /**
     * Returns if end of tag or either equals character or name attribute.
     * The value of a name or attribute value should be read with
     * {@link #readName()} or {@link #readQuoted(boolean)}
     * @return 10 for '>', 11 for '/>', 12 for '?>', 14 after '=' and
     * 13 for anything else.
     * @throws IOException if any I/O error occurs.
     */
    public final int nextTokenType() throws IOException {
        // For 10, current is left on '>'. For 11 and 12, current is the '>' that follows.
        skipWhitespace();
        switch (current) {
        case '>':
            return 10;
        case '=':
            next();
            skipWhitespace();
            return 14;
        case '/':
            expect('>');
            return 11;
        case '?':
            expect('>');
            return 12;
        default:
            return 13;
        }
    }

    /**
     * Normalize an encoding name to the form used by the Java API.
     * @param canonicalForm encoding name
     * @return char encoding name
     */
    private static String normalizeEncoding(String canonicalForm) {
        // Names are upper-cased. Only the listed UTF-8 and ISO-8859-1 spellings are rewritten; any
        // other name is passed on upper-cased. For example, "utf8" gives "UTF-8".
        canonicalForm = canonicalForm.toUpperCase();
        if (canonicalForm.equals("UTF-8") || canonicalForm.equals("UTF8")) {
            canonicalForm = "UTF-8";
        } else if (
            canonicalForm.equals("ISO-8859-1")
                || canonicalForm.equals("ISO_8859-1")
                || canonicalForm.equals("ISO8859_1")) {
            canonicalForm = "ISO-8859-1";
        }
        return canonicalForm;
    }
}
