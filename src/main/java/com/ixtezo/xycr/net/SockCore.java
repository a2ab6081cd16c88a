/*
 * Owns the raw TCP socket to the server host on port 50001. connect opens it and starts a reader
 * thread running run(), and sendPacket writes a Msg encoded as JSON by formatPacket. The reader
 * hands each read of up to 4096 bytes to Analytical. On a read error or a close by the server, it
 * reports failure and asks WorkHandler to reconnect, unless closedConnect has already cleared
 * isConnected. isConnected is volatile because the reader thread reads it while other threads
 * write it.
 */
package com.ixtezo.xycr.net;

import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.util.Tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SockCore implements Runnable {

    private static final int BUFF_SIZE = 4096;
    /**
     * Milliseconds allowed for the TCP connect.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private Socket socket = null;
    private DataOutputStream out = null;
    private DataInputStream in = null;
    private SimpleDateFormat sdf;
    private Thread socketThread = null;

    private volatile boolean isConnected = false;

    private Analytical analytical;
    private WorkHandler handler;

    SockCore(WorkHandler handler) {
        this.analytical = new Analytical(handler);
        this.handler = handler;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    public int connect() {
        // Stays -1 on any failure, including an IOException from the connect, which is swallowed;
        // success gives SOCK_SUCCESS (1).
        int result = -1;
        // Closing first also joins the old reader thread before a new one starts.
        if (isConnected) {
            closedConnect();
        }

        try {
            socket = new Socket();
            socket.setKeepAlive(true);
            // 0 disables the read timeout, so the reader blocks until data, close or error.
            socket.setSoTimeout(0);
            // Only the host part of SERVER is used, e.g. "host:8080" connects to host on port
            // 50001.
            socket.connect(new InetSocketAddress(HttpIn.SERVER.split(":")[0], 50001), CONNECT_TIMEOUT);
            if (socket.isConnected()) {
                out = new DataOutputStream(socket.getOutputStream());

                in = new DataInputStream(socket.getInputStream());
                isConnected = true;

                socketThread = new Thread(this, "constSocketThread");
                socketThread.start();

                result = SockClient.SOCK_SUCCESS;
            }
        }
        catch (IOException e) {

        }
        return result;
    }

    public boolean closedConnect() {
        boolean result = false;
        // Cleared first so that the reader, getting an IOException from the shutdown below, treats
        // it as a deliberate close and asks for no reconnect.
        isConnected = false;

        try {
            // interrupt does not wake a blocking socket read; shutdownInput makes read return -1,
            // so the reader thread exits and join below can finish.
            socketThread.interrupt();
            if (socket != null) {
                out.flush();
                socket.shutdownInput();
                socket.shutdownOutput();
                out.close();
                in.close();

                socket.close();
            }
            // If no reader thread was ever started, socketThread is null, the exception is caught
            // and false is returned.
            socketThread.join();

            result = true;
        }
        catch (Exception e) {

        }

        return result;

    }

    /**
     * 发送约定数据包
     * 
     * @param packet
     */
    public int sendPacket(Msg packet) {
        int result = -1;
        try {
            if (out != null) {
                byte[] request = formatPacket(packet);
                out.write(request);
                out.flush();
                result = SockClient.SOCK_SUCCESS;
            }
        }
        catch (IOException e) {
            // A write failure closes the connection with no reconnect request, since isConnected
            // is cleared; result stays -1.
            isConnected = false;
            closedConnect();
        }
        return result;
    }

    private byte[] formatPacket(Msg msg) {
        byte[] bytes;
        try {
            String content = "NULL";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source_id", msg.srcId);
            // A target of 0 is sent as the string "NULL", as in the login packet.
            jsonObject.put("target_id", msg.dstId == 0 ? "NULL" : msg.dstId);
            switch (msg.type) {
            case Msg.TYPE_TEXT:
                content = msg.content;
                break;
            case Msg.TYPE_VOICE:
            case Msg.TYPE_PICTURE:
                // Voice and picture send only the last path segment, e.g. "/sdcard/a/b.amr"
                // becomes "b.amr"; other non-text types send "NULL".
                String[] strArray = msg.content.split("/");
                content = strArray[strArray.length - 1];
                break;
            default:
                break;
            }
            jsonObject.put("message", content);
            jsonObject.put("message_type", String.valueOf(msg.type));
            jsonObject.put("order_id", msg.orderId);
            jsonObject.put("message_time", sdf.format(msg.time));

            bytes = jsonObject.toString().getBytes();
        }
        catch (JSONException e) {
            e.printStackTrace();
            // On failure an empty array is returned, so sendPacket writes nothing and still
            // reports success.
            bytes = new byte[0];
        }

        return bytes;
    }

    /**
     * 接收服务器约定数据包
     */
    @Override
    public void run() {
        byte[] buffer = new byte[BUFF_SIZE];
        Tools.showLog("do watcher");
        // Thread.interrupted clears the flag; an interrupt during the sleep below ends the loop
        // through InterruptedException instead.
        while (!Thread.interrupted()) {
            try {
                // Blocks until bytes arrive; -1 means the server closed its side.
                int nRead = in.read(buffer, 0, BUFF_SIZE);
                if (nRead > 0) {
                    analytical.analyze(buffer, nRead);
                } else if (nRead < 0) {
                    throw new IOException("closed by the server");
                }
                // 100 ms pause between reads.
                Thread.sleep(100);
            }
            catch (IOException e) {
                analytical.notifyFailure();
                // lost without closedConnect: connect again, as a failed connect or send does
                if (isConnected) {
                    handler.reconnect();
                }
                break;
            }
            catch (InterruptedException e) {
                break;
            }
        }
    }

}
