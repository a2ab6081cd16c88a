/*
 * Singleton front end for the long-lived socket. connect, send and disconnect wrap a Msg in a
 * Bundle and post it to WorkHandler, which runs on its own HandlerThread, so callers never block
 * on the network. Results come back through DealHandler: SOCK_RECONNECT repeats the login connect,
 * and SOCK_SUCCESS hands a received packet to doHandlePacket. That method counts the packet per
 * order, dispatches a MessageChangedEvent, vibrates, plays a sound if the packet is unread and
 * stores it.
 */
package com.ixtezo.xycr.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseIntArray;

import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.mode.DataModel;
import com.ixtezo.xycr.mode.event.MessageChangedEvent;
import com.ixtezo.xycr.util.Tools;

import java.lang.ref.WeakReference;

public class SockClient {

	public static final int SOCK_SUCCESS = 1;
	public static final int SOCK_FAILURE = 0;
	public static final int SOCK_RECONNECT = -2;
	public static final int SOCK_TIMEOUT = -1;
	public static final int SOCK_ERROR = -3;

	public static final int METHOD_CONNECT = 0;
	public static final int METHOD_SEND = 1;
	public static final int METHOD_DISCONNECT = -1;

	private static SockClient instance;

	private WorkHandler workHandler;

	public static SockClient getInstance() {
		if (instance == null) {
			instance = new SockClient();
		}
		return instance;
	}

	/**
	 * Needs an existing instance; the disconnect message is queued before quitSafely, which still
	 * runs messages already due, so it is handled before the thread ends.
	 */
	public static void destroy() {
		instance.disconnect();
		instance.workHandler.getLooper().quitSafely();
		instance = null;
	}

	private SockClient() {
		// 启动链接线程
		HandlerThread constLinkThread = new HandlerThread("ConstLinkThread");
		constLinkThread.start();
		workHandler = new WorkHandler(constLinkThread.getLooper());

		// 设置主线程Handler
		workHandler.setMainHandler(new DealHandler(this));

		// 连接
		connect();
	}

	public void connect() {
		// 构造与服务器交互的数据格式
		Msg packet = new Msg();
		// Login packet: the current user's id as source and 0 as target, which SockCore sends as
		// "NULL".
		packet.srcId = UserData.getInstance().id;
		packet.dstId = 0;
		packet.type = Msg.TYPE_LOGIN;

		submit(packet, METHOD_CONNECT);

		Tools.showLog("sockClient:connect");
	}

	public void disconnect() {
		Msg msg = new Msg();
		submit(msg, METHOD_DISCONNECT);
	}

	public void send(Msg msg) {
		submit(msg, METHOD_SEND);
	}

	private void submit(Msg packet, int method) {
		if (packet != null) {
			// what carries the method code, which WorkHandler uses to choose connect, send or
			// disconnect.
			Message msg = workHandler.obtainMessage(method, 0, 0);
			Bundle bundle = new Bundle();
			bundle.putParcelable("packet", packet);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	public void doHandlePacket(Msg packet) {
		DataModel dataModel = DataModel.getInstance();
		SparseIntArray map = MainApp.getContext().notice;
		// get returns 0 for an order not seen yet, and append acts as put when the key exists, so
		// this increments, e.g. order 7 with count 2 becomes 3.
		map.append(packet.orderId, map.get(packet.orderId) + 1);

		// Listeners may mark the packet read during dispatch, so the sound check comes after it;
		// vibration happens for every packet.
		dataModel.dispatch(new MessageChangedEvent(packet,
				MessageChangedEvent.MSG_POSITIVE));
		dataModel.playVibratorRes(1);
		if (!packet.isRead())
			dataModel.playSoundRes(1);
		dataModel.saveMsg(packet);
	}

	static class DealHandler extends Handler {
		/**
		 * Held weakly so the handler does not keep the client reachable.
		 */
		WeakReference<SockClient> sockClientRef;

		DealHandler(SockClient sockClient) {
			sockClientRef = new WeakReference<SockClient>(sockClient);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOCK_RECONNECT:
				sockClientRef.get().connect();
				break;
			case SOCK_SUCCESS:
				Msg packet = msg.getData().getParcelable("packet");
				sockClientRef.get().doHandlePacket(packet);
				break;
			default:
				break;
			}
		}
	}
}
