/*
 * Callback for message changes; returning true marks an unread message read.
 */
package com.ixtezo.xycr.mode;

import com.ixtezo.xycr.db.bean.Msg;

public interface OnMessageListener {

	public boolean messageStateChanged(int noticeType, Msg message);
}
