/*
 * Process-wide singleton that holds the application context, a SoundPool with samples keyed by
 * int, and the vibrator, and dispatches OnMessageListener events through its EventDispatcher base.
 * init replaces any current instance and releases the old pool first. getInstance creates an
 * instance lazily from MainApp's context. The constructor registers the first notice sound under
 * key 1, which playSoundRes(1) plays.
 */
package com.ixtezo.xycr.mode;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.db.dao.MsgDao;
import com.ixtezo.xycr.mode.event.EventDispatcher;

import java.io.IOException;

public class DataModel extends EventDispatcher<OnMessageListener> {

	public static Context context;
	private static DataModel instance;

	private SoundPool soundPlayer;
	private AssetManager assetManager;
	private SparseIntArray soundRes;
	public Vibrator vibrator;

	// 声音样式
	public static String[] noticeSounds = {
			"audio/global_new_msg_notice1.mp3",
			"audio/global_new_msg_notice2.mp3",
			"audio/global_new_msg_notice3.mp3", };

	private DataModel(Context context) {
		DataModel.context = context;

		this.soundRes = new SparseIntArray();
		this.assetManager = context.getAssets();
		// One stream at most, so a new sound cuts off one still playing.
		this.soundPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// 震动
		this.vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		addSoundRes(1, noticeSounds[0]);
	}

	public static void init(final Context context) {
		destroy();
		instance = new DataModel(context);
	}

	public static void destroy() {
		if (instance != null) {
			instance.soundPlayer.release();
		}
		instance = null;
	}

	public static DataModel getInstance() {
		if (instance == null) {
			instance = new DataModel(MainApp.getContext());
		}

		return instance;
	}

	public void saveMsg(Msg msg) {
		MsgDao.getInstance().insertData(msg);
	}

	public void addSoundRes(int key, String fileName) {
		try {
			AssetFileDescriptor afd = assetManager.openFd(fileName);
			// SoundPool.load decodes asynchronously; the returned sample id is kept under key, and
			// a play made before loading ends may stay silent.
			this.soundRes.put(key, this.soundPlayer.load(afd, 1));
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int playSoundRes(int key) {
		// A missing key gives 0, which is no valid sample id, so nothing plays and 0 is returned;
		// otherwise it plays at full volume on both sides, priority 1, no loop, normal rate, and
		// returns the stream id for stopPlay.
		int soundId = this.soundRes.get(key);
		return (soundId != 0) ? this.soundPlayer.play(soundId, 1, 1, 1, 0, 1) : 0;
	}

	public void stopPlay(int streamId) {
		this.soundPlayer.stop(streamId);
	}

	/**
	 * 播放震动
	 * 
	 * @param key
	 */
	public void playVibratorRes(int key) {
		switch (key) {
		case 1:
			long[] pattern = { 100, 100, 200, 150 }; // 停止 开启 停止 开启
			// Repeat index -1 runs the pattern once.
			vibrator.vibrate(pattern, -1);
			break;
		default:
			break;
		}

	}
}
