package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON object of the shop's backend stand-in (with a tiny reader and writer): keys keep their
 * order; arrays are Lists; numbers are Long or Double.
 */
public class Json extends LinkedHashMap<String, Object> {

    public static Json of(Object... keyValues) {
        Json json = new Json();
        for (int k = 0; k + 1 < keyValues.length; k += 2) json.put((String) keyValues[k], keyValues[k + 1]);
        return json;
    }

    public Json set(String key, Object value) {
        put(key, value);
        return this;
    }

    public String str(String key) {
        Object value = get(key);
        return value == null ? "" : value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    public double num(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int i(String key) {
        return (int) num(key);
    }

    public boolean bool(String key) {
        return num(key) != 0 || "true".equals(get(key));
    }

    public Json obj(String key) {
        return get(key) instanceof Json ? (Json) get(key) : new Json();
    }

    @SuppressWarnings("unchecked")
    public List<Json> list(String key) {
        List<Json> out = new ArrayList<>();
        if (get(key) instanceof List)
            for (Object item : (List<Object>) get(key)) if (item instanceof Json) out.add((Json) item);
        return out;
    }

    /** A deep copy. */
    public Json copy() {
        return (Json) parse(toString());
    }

    @Override
    public String toString() {
        return write(this);
    }

    // ---- writer ----

    public static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                quote(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) out.append(',');
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            out.append(Double.isFinite(d) ? String.valueOf(d) : "0");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            quote(out, String.valueOf(value));
        }
    }

    private static void quote(StringBuilder out, String text) {
        out.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c == '\n') out.append("\\n");
            else if (c == '\r') out.append("\\r");
            else if (c == '\t') out.append("\\t");
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        out.append('"');
    }

    // ---- reader ----

    public static Object parse(String text) {
        int[] at = {0};
        Object value = read(text, at);
        skip(text, at);
        if (at[0] != text.length()) throw new IllegalArgumentException("JSON: trailing text at " + at[0]);
        return value;
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    private static Object read(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Json json = new Json();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') {
                at[0]++;
                return json;
            }
            while (true) {
                skip(s, at);
                String key = (String) read(s, at);
                skip(s, at);
                at[0]++; // ':'
                json.put(key, read(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == '}') return json;
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') {
                at[0]++;
                return list;
            }
            while (true) {
                list.add(read(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == ']') return list;
            }
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            at[0]++;
            while (true) {
                char ch = s.charAt(at[0]++);
                if (ch == '"') return out.toString();
                if (ch == '\\') {
                    char esc = s.charAt(at[0]++);
                    switch (esc) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
                        default: out.append(esc);
                    }
                } else out.append(ch);
            }
        }
        int start = at[0];
        while (at[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        switch (word) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
        }
        if (word.matches("-?\\d+")) return Long.parseLong(word);
        return Double.parseDouble(word);
    }
}
