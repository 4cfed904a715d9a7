// Part of the stand-in for the navigation server, which can't be had: a lenient XML reader for
// the client's requests and a small writer for the replies.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {
    private Xml() {
    }

    /** One element: name, attributes, child elements and its own text. */
    static final class Node {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Node(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        String attr(String key, String def) {
            String v = attrs.get(key);
            return v == null ? def : v;
        }

        String text() {
            return text.toString().trim();
        }

        /** The first element of that name below this one, depth first, or null. */
        Node find(String n) {
            for (Node c : children) {
                if (c.name.equals(n)) {
                    return c;
                }
                Node f = c.find(n);
                if (f != null) {
                    return f;
                }
            }
            return null;
        }

        /** Every element of that name below this one, in document order (not below a match). */
        List<Node> findAll(String n) {
            List<Node> out = new ArrayList<>();
            collect(n, out);
            return out;
        }

        private void collect(String n, List<Node> out) {
            for (Node c : children) {
                if (c.name.equals(n)) {
                    out.add(c);
                } else {
                    c.collect(n, out);
                }
            }
        }

        /** Text of the first descendant of that name, or def. */
        String textOf(String n, String def) {
            Node f = find(n);
            return f == null ? def : f.text();
        }

        Node child(String n) {
            for (Node c : children) {
                if (c.name.equals(n)) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * Reads XML leniently: prolog, DOCTYPE, comments and processing instructions are skipped,
     * the end of input closes every open element, unknown entities stay as they are, a stray end
     * tag is ignored. Returns a nameless document node holding the top-level elements.
     */
    static Node parse(String s) {
        Node doc = new Node("");
        List<Node> stack = new ArrayList<>();
        stack.add(doc);
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c != '<') {
                int lt = s.indexOf('<', i);
                if (lt < 0) {
                    lt = n;
                }
                stack.get(stack.size() - 1).text.append(unescape(s.substring(i, lt)));
                i = lt;
            } else if (s.startsWith("<!--", i)) {
                i = skipTo(s, i + 4, "-->");
            } else if (s.startsWith("<![CDATA[", i)) {
                int e = s.indexOf("]]>", i + 9);
                int end = e < 0 ? n : e;
                stack.get(stack.size() - 1).text.append(s, i + 9, end);
                i = e < 0 ? n : e + 3;
            } else if (s.startsWith("<?", i)) {
                i = skipTo(s, i + 2, "?>");
            } else if (s.startsWith("<!", i)) {
                int depth = 0;
                int j = i + 2;
                while (j < n && (s.charAt(j) != '>' || depth > 0)) {
                    if (s.charAt(j) == '[') {
                        depth++;
                    } else if (s.charAt(j) == ']') {
                        depth--;
                    }
                    j++;
                }
                i = Math.min(n, j + 1);
            } else if (s.startsWith("</", i)) {
                int j = i + 2;
                while (j < n && s.charAt(j) != '>') {
                    j++;
                }
                String name = s.substring(i + 2, j).trim();
                for (int k = stack.size() - 1; k > 0; k--) {
                    if (stack.get(k).name.equals(name)) {
                        while (stack.size() > k) {
                            stack.remove(stack.size() - 1);
                        }
                        break;
                    }
                }
                i = Math.min(n, j + 1);
            } else {
                i = startTag(s, i + 1, stack);
            }
        }
        return doc;
    }

    private static int skipTo(String s, int from, String end) {
        int e = s.indexOf(end, from);
        return e < 0 ? s.length() : e + end.length();
    }

    private static int startTag(String s, int i, List<Node> stack) {
        int n = s.length();
        int j = i;
        while (j < n && !Character.isWhitespace(s.charAt(j)) && s.charAt(j) != '>' && s.charAt(j) != '/') {
            j++;
        }
        Node node = new Node(s.substring(i, j));
        stack.get(stack.size() - 1).children.add(node);
        boolean empty = false;
        while (j < n) {
            char c = s.charAt(j);
            if (c == '>') {
                j++;
                break;
            } else if (c == '/') {
                empty = true;
                j++;
            } else if (Character.isWhitespace(c)) {
                j++;
            } else {
                int k = j;
                while (k < n && "=>/ \t\r\n".indexOf(s.charAt(k)) < 0) {
                    k++;
                }
                String key = s.substring(j, k);
                while (k < n && Character.isWhitespace(s.charAt(k))) {
                    k++;
                }
                String value = "";
                if (k < n && s.charAt(k) == '=') {
                    k++;
                    while (k < n && Character.isWhitespace(s.charAt(k))) {
                        k++;
                    }
                    if (k < n && (s.charAt(k) == '"' || s.charAt(k) == '\'')) {
                        char q = s.charAt(k);
                        int e = s.indexOf(q, k + 1);
                        if (e < 0) {
                            e = n;
                        }
                        value = unescape(s.substring(k + 1, e));
                        k = Math.min(n, e + 1);
                    } else {
                        int e = k;
                        while (e < n && "> \t\r\n".indexOf(s.charAt(e)) < 0) {
                            e++;
                        }
                        value = unescape(s.substring(k, e));
                        k = e;
                    }
                }
                empty = false;
                if (!key.isEmpty()) {
                    node.attrs.put(key, value);
                }
                j = Math.max(k, j + 1);
            }
        }
        if (!empty) {
            stack.add(node);
        }
        return j;
    }

    /** Decodes the five XML entities and numeric references; keeps any other entity literally. */
    static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0 || semi - i > 10) {
                b.append(c);
                i++;
                continue;
            }
            String e = s.substring(i + 1, semi);
            String r = null;
            switch (e) {
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "amp": r = "&"; break;
                case "apos": r = "'"; break;
                case "quot": r = "\""; break;
                default:
                    try {
                        if (e.startsWith("#x") || e.startsWith("#X")) {
                            r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
                        } else if (e.startsWith("#")) {
                            r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
                        }
                    } catch (IllegalArgumentException ex) {
                        r = null;
                    }
            }
            if (r == null) {
                b.append(c);
                i++;
            } else {
                b.append(r);
                i = semi + 1;
            }
        }
        return b.toString();
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default:
                    if (c < 0x20 && c != '\n' && c != '\t' && c != '\r') {
                        b.append(' ');
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }

    /** Builds compact XML: no whitespace between elements, self-closing empty elements. */
    static final class Writer {
        private final StringBuilder b = new StringBuilder();
        private final List<String> open = new ArrayList<>();
        private boolean inTag;

        Writer start(String name) {
            closeTag();
            b.append('<').append(name);
            open.add(name);
            inTag = true;
            return this;
        }

        Writer attr(String key, Object value) {
            b.append(' ').append(key).append("=\"").append(escape(String.valueOf(value))).append('"');
            return this;
        }

        Writer text(Object value) {
            closeTag();
            b.append(escape(String.valueOf(value)));
            return this;
        }

        /** A leaf element with text (never self-closing, even when the text is empty). */
        Writer el(String name, Object value) {
            start(name);
            closeTag();
            b.append(escape(String.valueOf(value)));
            return end();
        }

        Writer end() {
            String name = open.remove(open.size() - 1);
            if (inTag) {
                b.append("/>");
                inTag = false;
            } else {
                b.append("</").append(name).append('>');
            }
            return this;
        }

        private void closeTag() {
            if (inTag) {
                b.append('>');
                inTag = false;
            }
        }

        @Override
        public String toString() {
            while (!open.isEmpty()) {
                end();
            }
            return b.toString();
        }
    }
}
