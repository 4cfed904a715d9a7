/*
 * Splits strings on a separator and breaks text into lines that fit given pixel widths, where the
 * first line may have a different width from the rest. wrapText wraps each newline-delimited
 * segment on its own. wrapLine breaks one segment and appends the results to a shared CommandList.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextUtils {
    public static final String[] split(String s, char separator) {
        char[] cs = s.toCharArray();
        int start = 0;
        CommandList list = null;

        for (int i = 0; i < cs.length; ++i) {
            char ch;
            if ((ch = cs[i]) == separator) {
                if (list == null) {
                    list = new CommandList();
                }

                list.add(new String(cs, start, i - start));
                start = i + 1;
            }
        }

        // No separator returns the input itself in a one-element array. Otherwise empty pieces are
        // kept, so "a,,b" yields "a", "", "b", and a trailing separator yields a trailing empty
        // string.
        if (list == null) {
            return new String[]{s};
        } else {
            list.add(new String(cs, start, cs.length - start));
            return (String[]) ((String[]) list.toArray(new String[list.count]));
        }
    }

    public static final String[] wrapText(String s, Font font, int firstWidth, int restWidth) {
        // A non-positive width returns the text unchanged.
        if (firstWidth > 0 && restWidth > 0) {
            int lineWidth;
            boolean hasNewline = s.indexOf(10) != -1;
            if ((lineWidth = font.stringWidth(s)) <= firstWidth) {
                if (hasNewline) {
                    return split(s, '\n');
                }
                return new String[]{s};
            } else {
                CommandList lines = new CommandList();
                if (!hasNewline) {
                    wrapLine(s, font, lineWidth, firstWidth, restWidth, lines);
                } else {
                    int start;
                    int i;
                    char[] cs = s.toCharArray();
                    start = 0;
                    i = 0;

                    while (i < cs.length) {
                        char ch;
                        if ((ch = cs[i]) == '\n' || i == cs.length - 1) {
                            Object placeholder = null;
                            String line;
                            // The final character also closes a segment and is kept unless it is a
                            // newline; text ending in a newline adds no line after it.
                            if (i == cs.length - 1 && ch != '\n') {
                                line = new String(cs, start, i + 1 - start);
                            } else {
                                line = new String(cs, start, i - start);
                            }

                            if ((lineWidth = font.stringWidth(line)) <= firstWidth) {
                                lines.add(line);
                            } else {
                                wrapLine(line, font, lineWidth, firstWidth, restWidth, lines);
                            }

                            start = i + 1;
                            // Only the first segment gets firstWidth; every later segment uses
                            // restWidth.
                            firstWidth = restWidth;
                        }

                        ++i;
                    }
                }

                return (String[]) ((String[]) lines.toArray(new String[lines.count]));
            }
        } else {
            return new String[]{s};
        }
    }

    public static final void wrapLine(String s, Font font, int totalWidth, int width, int restWidth, CommandList lines) {
        char[] cs = s.toCharArray();
        // Widths are scaled by 100 to estimate an average character width: 300 pixels over 60
        // characters gives 500, so a 100-pixel line is first guessed at 20 characters.
        int charWidth = totalWidth * 100 / cs.length;
        int start = 0;

        while (true) {
            int charsPerLine;
            int end;
            if ((end = (charsPerLine = width * 100 / charWidth) + start) >= cs.length) {
                // Once the guess reaches the end, the remainder is emitted as the last line
                // without being measured.
                lines.add(new String(cs, start, cs.length - start));
                return;
            }

            // The guess only shrinks: characters are dropped from the end until the measured width
            // fits.
            while (font.charsWidth(cs, start, end - start) > width) {
                if (--end < start) {
                    if (width != restWidth) {
                        lines.add("");
                        width = restWidth;
                        break;
                    }

                    throw new IllegalArgumentException();
                }
            }

            if (end >= start) {
                int offset = end - start;

                // With no space to break at, narrower or equal later lines force a hard break at
                // the fitted length, or after one character if none fits. Otherwise an empty line
                // is emitted and the text is retried at restWidth.
                while (cs[end] != ' ') {
                    if (--end < start) {
                        if (restWidth <= width) {
                            end = Math.max(offset, 1) + start;
                        } else {
                            lines.add("");
                            width = restWidth;
                        }
                        break;
                    }
                }

                if (end >= start) {
                    lines.add(new String(cs, start, end - start));
                    // A break at a space or tab consumes that character; a forced break leaves the
                    // character to start the next line.
                    if (cs[end] != ' ' && cs[end] != '\t') {
                        start = end;
                    } else {
                        start = end + 1;
                    }

                    // After any emitted line the width switches to restWidth.
                    width = restWidth;
                }
            }
        }
    }
}
