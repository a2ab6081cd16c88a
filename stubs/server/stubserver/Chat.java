// Part of the REPLACEMENT of the app's server for the tests and the start run (not the real server):
// the chat socket. Each connection sends flat JSON packets with no delimiter; type "0" tells which
// user the connection is, types 1-3 (text, voice, picture) are kept per order and forwarded to
// target_id (voice/picture file names made full /speech/ or /images/ URLs again), one packet per
// write with a pause so the app reads one per read, held until the target connects.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class Chat {
    private Chat() {}

    /** Pause after each write to one connection: the app reads, handles, then sleeps 100 ms. */
    private static final long GAP_MS = 300;

    static void start(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(Server.HOST, port));
        daemon("stubserver-chat", () -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    daemon("stubserver-chat-conn", () -> serve(s));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static Map<Integer, BlockingQueue<String>> conns() { return Server.g("conns"); }

    static Map<Integer, List<String>> pending() { return Server.g("pending"); }

    private static void serve(Socket s) {
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        int[] who = {0};
        Thread writer = null;
        try {
            s.setTcpNoDelay(true);
            OutputStream out = s.getOutputStream();
            writer = daemon("stubserver-chat-write", () -> {
                String pk = null;
                try {
                    while (true) {
                        pk = q.take();
                        if (pk.isEmpty()) { // Server.dropChat: close, as a server going down would
                            pk = null;
                            s.close();
                            return;
                        }
                        out.write(pk.getBytes(Util.UTF8));
                        out.flush();
                        pk = null;
                        Thread.sleep(GAP_MS);
                    }
                } catch (IOException | InterruptedException e) {
                    if (pk != null) q.add(pk);
                }
            });
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int depth = 0;
            boolean str = false, esc = false;
            for (int n; (n = in.read(b)) > 0; ) {
                for (int i = 0; i < n; i++) { // split concatenated objects on top-level braces
                    byte c = b[i];
                    if (depth == 0 && c != '{') continue;
                    buf.write(c);
                    if (str) {
                        if (esc) esc = false;
                        else if (c == '\\') esc = true;
                        else if (c == '"') str = false;
                    } else if (c == '"') str = true;
                    else if (c == '{') depth++;
                    else if (c == '}' && --depth == 0) {
                        String json = new String(buf.toByteArray(), Util.UTF8);
                        buf.reset();
                        try {
                            packet(json, q, who);
                        } catch (RuntimeException e) {
                            System.out.println("stubserver chat: bad packet " + json + ": " + e);
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                writer.interrupt();
                try { writer.join(1000); } catch (InterruptedException ignored) { }
            }
            synchronized (Server.st()) { // what this connection did not deliver waits for the next one
                if (conns().get(who[0]) == q) conns().remove(who[0]);
                if (!q.isEmpty()) {
                    List<String> l = new ArrayList<>(q);
                    l.addAll(pending().getOrDefault(who[0], Collections.emptyList()));
                    pending().put(who[0], Collections.synchronizedList(l));
                }
            }
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    @SuppressWarnings("unchecked")
    private static void packet(String json, BlockingQueue<String> q, int[] who) {
        Map<String, Object> m = (Map<String, Object>) Util.parse(json);
        String type = String.valueOf(m.get("message_type"));
        int src = Util.toInt(m.get("source_id"));
        synchronized (Server.st()) {
            if (type.equals("0")) {
                who[0] = src;
                BlockingQueue<String> old = conns().put(src, q);
                if (old != null && old != q) old.drainTo(q); // the user reconnected: move what was not written yet
                List<String> held = pending().remove(src);
                if (held != null) q.addAll(held);
                return;
            }
            if (!type.equals("1") && !type.equals("2") && !type.equals("3")) return;
            int dst = Util.toInt(m.get("target_id")), order = Util.toInt(m.get("order_id"));
            String msg = String.valueOf(m.get("message"));
            if (!type.equals("1")) msg = Server.url(msg.substring(msg.lastIndexOf('/') + 1), type.equals("2") ? "speech" : "images");
            m.put("message", msg);
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("id", Server.next("mid"));
            rec.put("detail_orderid", order);
            rec.put("detail_talker", src);
            rec.put("detail_receiver", dst);
            rec.put("detail_type", Util.toInt(type));
            rec.put("detail_content", msg);
            rec.put("notice_time", m.get("message_time"));
            Server.<Map<Integer, List<Object>>>g("msgs").computeIfAbsent(order, k -> Collections.synchronizedList(new ArrayList<>())).add(rec);
            String out = Util.json(m);
            BlockingQueue<String> tq = conns().get(dst);
            if (tq != null) tq.add(out);
            else pending().computeIfAbsent(dst, k -> Collections.synchronizedList(new ArrayList<>())).add(out);
        }
    }
}
