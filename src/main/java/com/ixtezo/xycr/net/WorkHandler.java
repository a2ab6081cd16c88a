/*
 * Runs socket work on the looper it is built with. handleMessage takes the Msg stored under the
 * "packet" key and, depending on msg.what, connects and sends it, sends it over the open
 * connection, or closes the connection. Failures are reported to the handler set through
 * setMainHandler.
 */
package com.ixtezo.xycr.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixtezo.xycr.db.bean.Msg;

public class WorkHandler extends Handler{
	private Handler mainHandler = null;
	/**
	 * This is created on each connect request and stays null until the first one, so send requests
	 * that arrive earlier are dropped.
	 */
	private SockCore constSocket = null;

	public WorkHandler(Looper looper) {
		super(looper);
	}

	/**
	 * 根据消息类型进行相应的操作
	 * */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// 消息的内容
		Msg packet = bundle.getParcelable("packet");
		// 分析消息
		switch(msg.what){
		case SockClient.METHOD_CONNECT:
			// 创建连接
			constSocket = new SockCore(this);
			// The packet sent right after connecting is the login data. If sending it fails, the
			// failure is reported, but unlike a failed connect it does not schedule a reconnect.
			if(constSocket.connect() < 0){
				// 连接服务器错误
				sendMsgToMainLooper(-1, 0, 0, null);
				// 自动重连
				reconnect();
			}else{
				// 发送登录验证信息
				if(constSocket.sendPacket(packet) < 0){
					// 认证信息发送失败
					sendMsgToMainLooper(-1, 0, 0, null);
					break;
				}
			}
			break;
		case SockClient.METHOD_SEND:
			// 尚未建立连接
			if(constSocket == null){
				break;
			}
			// 发送消息
			if(constSocket.sendPacket(packet) < 0){
				// 发送消息遇到错误
				sendMsgToMainLooper(-1, 0, 0, null);
				reconnect();
			}
			break;
		case SockClient.METHOD_DISCONNECT:
			// 关闭连接
			if(!constSocket.closedConnect()){
				// 关闭连接失败，通知上层界面
				sendMsgToMainLooper(SockClient.SOCK_ERROR, 0, 0, null);
			}
			break;
		default:
		}
	}

	/**
	 * 延迟3秒后请求主线程重新连接
	 * */
	void reconnect(){
		mainHandler.sendEmptyMessageDelayed(SockClient.SOCK_RECONNECT, 3000L);
	}

	/**
	 * 给主的looper更新界面
	 * int what 需要获取到的数据类型
	 * int arg1 int arg2 填充相关参数
	 * */
	public void sendMsgToMainLooper(int what, int arg1, int arg2, Msg obj){
		if(mainHandler != null){
			// With no Msg, only what reaches the main handler, and arg1 and arg2 are dropped.
			if(obj == null){
				mainHandler.sendEmptyMessage(what);
			}else{
				Message msg = mainHandler.obtainMessage(what, arg1, arg2);
				Bundle bundle = new Bundle();
				bundle.putParcelable("packet", obj);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}
	}

	public void setMainHandler(Handler mainHandler){
		this.mainHandler = mainHandler;
	}

}
