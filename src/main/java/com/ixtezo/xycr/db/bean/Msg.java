/*
 * Chat message model that can be passed between Android components as a Parcelable. The
 * no-argument constructor stamps id and time with the current millisecond time. The parcel
 * constructor restores only the fields that writeToParcel sends, in the same order.
 */
package com.ixtezo.xycr.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtezo.xycr.data.UserData;

public class Msg implements Parcelable {
    public final static int TYPE_LOGOUT = -1;//下线
    public final static int TYPE_LOGIN = 0;//系统消息
    public final static int TYPE_TEXT = 1;//文本
    public final static int TYPE_VOICE = 2;//语音
    public final static int TYPE_PICTURE = 3;//图片
    public final static int RUN_STATE_NONE = 0;
    public final static int RUN_STATE_PLAY_VOICE = 1;
    public final static int RUN_STATE_PLAY_UPLOAD = 2;
    public final static int RUN_STATE_PLAY_DOWNLOAD= 3;
    public final static int STATE_UNREAD = 0;
    public final static int STATE_READ = 1;

    public long id;
    public long time;
    public int srcId;//消息来源ID
    public int dstId;//消息发往的ID
    public int orderId;//消息绑定的订单ID
    public int type;//消息类型
    public String content;//消息内容
    public int state;//消息状态
    public int runState;//本地使用参数
    public String filePath;//本地使用参数

    /**
     * id and time start equal, both the creation time in milliseconds.
     */
    public Msg(){
        id = System.currentTimeMillis();
        time = id;
        runState = RUN_STATE_NONE;
    }

    /**
     * Compares against the signed-in user's id from UserData, which loads that singleton on first
     * use.
     */
    public boolean isMine(){
        return srcId == UserData.getInstance().id;
    }

    public boolean isRead(){
        return state == STATE_READ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the private Parcel constructor exactly; runState and
     * filePath are not written, so a received copy has RUN_STATE_NONE (0) and a null filePath.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(srcId);
        dest.writeInt(dstId);
        dest.writeInt(orderId);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeString(content);
        dest.writeLong(time);
    }

    private Msg(Parcel in){
        id = in.readLong();
        srcId = in.readInt();
        dstId = in.readInt();
        orderId = in.readInt();
        type = in.readInt();
        state = in.readInt();
        content = in.readString();
        time = in.readLong();
    }

    public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel source) {
            return new Msg(source);
        }
        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };
}
