/*
 * Event that carries a message and a notice type to an OnMessageListener. For an unread message,
 * the listener's return value sets the message state to read or unread.
 */
package com.ixtezo.xycr.mode.event;

import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.mode.OnMessageListener;

public class MessageChangedEvent extends SafeEvent<OnMessageListener> {
    
    public static final int MSG_POSITIVE = 1;
    public static final int MSG_EMPTY = 0;
    public static final int MSG_NEGATIVE = -1;
    
    private int noticeType;
    private Msg message;
    
    public MessageChangedEvent(Msg message, int noticeType) {
        
        this.noticeType = noticeType;
        this.message = message;
    }
    
    @Override
    public void dispatchSafely(OnMessageListener l) {
        if (message == null)
            return;
        
        if (message.isRead()) {
            l.messageStateChanged(noticeType, message);
        }
        else {
            // Once a listener returns true the message is read, so later listeners take the branch
            // above and cannot turn it back to unread.
            message.state = l.messageStateChanged(noticeType, message) ? Msg.STATE_READ : Msg.STATE_UNREAD;
        }
    }
    
    public int getNoticeType() {
        return noticeType;
    }
    
    /**
     * True once a dispatch has left the message read.
     */
    public boolean getIsConsume() {
        return message.state == Msg.STATE_READ;
    }
}
