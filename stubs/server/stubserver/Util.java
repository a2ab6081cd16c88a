// Part of the REPLACEMENT of the app's server for the tests and the start run (not the real server):
// a tiny JSON reader/writer, the DES scheme the app uses on marked parameters, the form/multipart
// body parser and a solid-colour PNG maker. JDK only.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers with no shared state beyond two compiled patterns. json and parse turn Maps,
 * Collections, strings, numbers and booleans into JSON text and back. enc and dec run DES/CBC with
 * a fixed key and IV, carrying the cipher text as lower-case hex, and md5 gives a hex digest.
 * params splits a query string plus a urlencoded or multipart body into text fields and files. png
 * builds an RGB image out of IHDR, zlib-compressed IDAT and IEND chunks.
 */
final class Util {
    private Util() {}

    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

    // ---- JSON writer: Map, Collection, String, Number, Boolean, null ----
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Double || o instanceof Float) sb.append(num(((Number) o).doubleValue()));
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object v : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, v);
            }
            sb.append(']');
        } else quote(sb, o.toString());
    }

    static String num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    // ---- JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double ----
    static Object parse(String s) {
        int[] p = {0};
        // Only the first JSON value is read, and any text after it is ignored, whereas standard
        // JSON rejects trailing content.
        Object v = value(s, p);
        return v;
    }

    private static void ws(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }

    private static Object value(String s, int[] p) {
        ws(s, p);
        if (p[0] >= s.length()) throw new IllegalArgumentException("JSON ends early");
        char c = s.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            p[0]++;
            ws(s, p);
            if (s.charAt(p[0]) == '}') { p[0]++; return m; }
            while (true) {
                ws(s, p);
                String k = (String) value(s, p);
                ws(s, p);
                expect(s, p, ':');
                m.put(k, value(s, p));
                ws(s, p);
                if (s.charAt(p[0]) == ',') { p[0]++; continue; }
                expect(s, p, '}');
                return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            p[0]++;
            ws(s, p);
            if (s.charAt(p[0]) == ']') { p[0]++; return l; }
            while (true) {
                l.add(value(s, p));
                ws(s, p);
                if (s.charAt(p[0]) == ',') { p[0]++; continue; }
                expect(s, p, ']');
                return l;
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            p[0]++;
            while (true) {
                char d = s.charAt(p[0]++);
                if (d == '"') return sb.toString();
                if (d != '\\') { sb.append(d); continue; }
                char e = s.charAt(p[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
                    default: sb.append(e);
                }
            }
        }
        for (String w : new String[]{"true", "false", "null"}) {
            if (s.startsWith(w, p[0])) {
                p[0] += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int st = p[0];
        while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) p[0]++;
        String n = s.substring(st, p[0]);
        if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + st);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private static void expect(String s, int[] p, char c) {
        if (s.charAt(p[0]) != c) throw new IllegalArgumentException("expected " + c + " at " + p[0]);
        p[0]++;
    }

    static int toInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try { return Integer.parseInt(String.valueOf(o).trim()); } catch (NumberFormatException e) { return -1; }
    }

    // ---- DES/CBC/PKCS5Padding, key and IV as the app's util/Des.java, lower-case hex ----
    private static Cipher des(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec("CHANGEME".getBytes(UTF8), "DES"),
                new IvParameterSpec(new byte[]{0x31, 0x32, 0x33, 0x34, 0x34, 0x33, 0x32, 0x31}));
        return c;
    }

    static String enc(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : des(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(UTF8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the value is missing or not valid cipher text. */
    static String dec(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) return null;
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(des(Cipher.DECRYPT_MODE).doFinal(b), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- request bodies: query string, application/x-www-form-urlencoded, multipart/form-data ----
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE = Pattern.compile("[;\\s]filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Fills p with the text fields and f with the files (name -> {file name, bytes}). */
    static void params(String query, String type, byte[] body, Map<String, String> p, Map<String, Object[]> f) {
        if (query != null) form(query, p);
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!bm.find()) return;
            String b = bm.group(1);
            byte[] delim = ("--" + b).getBytes(UTF8), next = ("\r\n--" + b).getBytes(UTF8);
            int i = indexOf(body, delim, 0);
            while (i >= 0) {
                int st = i + delim.length;
                if (st + 1 >= body.length || (body[st] == '-' && body[st + 1] == '-')) break;
                int he = indexOf(body, "\r\n\r\n".getBytes(UTF8), st);
                if (he < 0) break;
                String head = " " + new String(body, st, he - st, UTF8);
                int end = indexOf(body, next, he + 4);
                if (end < 0) break;
                byte[] data = Arrays.copyOfRange(body, he + 4, end);
                Matcher n = NAME.matcher(head), fn = FILE.matcher(head);
                if (n.find()) {
                    if (fn.find()) f.put(n.group(1), new Object[]{fn.group(1), data});
                    else p.put(n.group(1), new String(data, UTF8));
                }
                i = end + 2;
            }
        } else if (body.length > 0) form(new String(body, UTF8), p);
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            p.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- a solid-colour PNG with a darker band, for the ads ----
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                boolean band = y > h * 2 / 5 && y < h * 3 / 5;
                for (int x = 0; x < w; x++) {
                    int c = band ? (rgb >> 1) & 0x7f7f7f : rgb;
                    raw.write(c >> 16 & 0xff);
                    raw.write(c >> 8 & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // Width and height fill only the low 16 bits of their 4-byte fields, so sizes above
            // 65535 wrap. PNG itself allows sizes up to 2^31-1.
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] td = new byte[4 + n];
        System.arraycopy(type.getBytes(UTF8), 0, td, 0, 4);
        System.arraycopy(data, 0, td, 4, n);
        out.write(td);
        CRC32 crc = new CRC32();
        crc.update(td);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
