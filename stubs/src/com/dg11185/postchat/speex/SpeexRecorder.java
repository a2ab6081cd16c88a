// Stand-in for the Speex voice recorder (the microphone is a device, and the library can't be had
// here): run() writes a small file to the path, a header and then one 20-byte frame of silence
// every 20 ms while recording, and closes it once setRecording(false); isClose() tells when.
package com.dg11185.postchat.speex;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SpeexRecorder implements Runnable {

    /** File header; after it every 20 bytes stand for 20 ms of sound. */
    static final byte[] HEADER = "SPXSTUB1".getBytes();
    static final int FRAME_BYTES = 20;
    static final int FRAME_MS = 20;

    private final String fileName;
    private volatile boolean recording;
    private volatile boolean closed;

    public SpeexRecorder(String fileName) {
        this.fileName = fileName;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isClose() {
        return closed;
    }

    @Override
    public void run() {
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(HEADER);
            byte[] silence = new byte[FRAME_BYTES];
            while (recording) {
                out.write(silence);
                Thread.sleep(FRAME_MS);
            }
        } catch (IOException | InterruptedException e) {
            Log.w("SpeexRecorder", "recording to " + fileName + " failed", e);
        } finally {
            closed = true;
        }
    }
}
