// Stand-in for the Speex voice player (the speaker is a device, and the library can't be had
// here): startPlay() reads the file on a thread, calls onAnimStart on the main looper, "plays" for
// a time proportional to its length (20 ms per 20 bytes after the header, 100 ms to 1 s), and then
// calls onAnimStop; isPlaying() is true from startPlay() until then.
package com.dg11185.postchat.speex;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SpeexPlayer {

    public interface OnAnimListener {
        void onAnimStart();

        void onAnimStop();
    }

    private static final long MIN_MS = 100;
    private static final long MAX_MS = 1000;

    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnAnimListener listener;
    private volatile boolean playing;

    public SpeexPlayer(String fileName) {
        this.fileName = fileName;
    }

    public void setOnAnimListener(OnAnimListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void startPlay() {
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "SpeexPlayThread").start();
    }

    private void play() {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException | RuntimeException e) {
            Log.w("SpeexPlayer", "cannot read " + fileName, e);
            playing = false;
            return;
        }
        int soundBytes = Math.max(0, data.length - SpeexRecorder.HEADER.length);
        long ms = (long) soundBytes / SpeexRecorder.FRAME_BYTES * SpeexRecorder.FRAME_MS;
        ms = Math.max(MIN_MS, Math.min(MAX_MS, ms));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAnimListener l = listener;
                if (l != null) l.onAnimStart();
            }
        });
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        playing = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAnimListener l = listener;
                if (l != null) l.onAnimStop();
            }
        });
    }
}
