/*
 * Turns bytes read from the socket into a Msg by parsing them as one JSON object, then posts it
 * through WorkHandler as SOCK_SUCCESS. Any parse or date error is posted as SOCK_FAILURE with no
 * message.
 */
package com.ixtezo.xycr.net;

import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

class Analytical {
	private SimpleDateFormat sdf;
	private WorkHandler handler;

	Analytical(WorkHandler handler) {
		this.handler = handler;
		this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	}

	void analyze(byte[] buff, int length) {
		// Copies only the bytes read, since the caller reuses its buffer and bytes past length are
		// left from earlier reads.
		byte[] data = new byte[length];
		System.arraycopy(buff, 0, data, 0, length);
		try {
			// Decoded with the platform default charset; one read is parsed as one whole packet.
			String receiveData = new String(data);
			Tools.showLog("ReceiveData:" + receiveData);
			Msg msg = parsePacket(receiveData);
			handler.sendMsgToMainLooper(SockClient.SOCK_SUCCESS, 0, 0, msg);
		} catch (Exception e) {
			e.printStackTrace();
			notifyFailure();
		}
	}

	void notifyFailure() {
		handler.sendMsgToMainLooper(SockClient.SOCK_FAILURE, 0, 0, null);
	}

	private Msg parsePacket(String strMsg) throws Exception {
		Msg msg = new Msg();
		JSONObject jsonObject = new JSONObject(strMsg);

		msg.srcId = jsonObject.optInt("source_id");
		msg.dstId = jsonObject.optInt("target_id");
		msg.orderId = jsonObject.optInt("order_id");
		msg.type = jsonObject.optInt("message_type");
		msg.content = jsonObject.optString("message");
		// A missing message_time gives an empty string, which parse rejects, so the whole packet
		// goes to notifyFailure.
		msg.time = sdf.parse(jsonObject.optString("message_time")).getTime();
		msg.state = Msg.STATE_UNREAD;

		return msg;
	}
}
