/*
 * Renders a chat conversation as a list, using a right-side row layout for the user's own messages
 * and a left-side one for the other party's. Each row's child views are cached in a Holder kept in
 * the row's tag, so recycled rows skip the lookups. getView loads the portrait of self or other,
 * then shows only one of the text, voice or picture areas, chosen by the message type. For a voice
 * message that is playing, it starts the row's animation. A click on the content area carries the
 * row position in that view's tag, and onClick passes the message and position to the registered
 * listener.
 */
package com.ixtezo.xycr.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.db.bean.Person;
import com.ixtezo.xycr.mode.ImageShowListener;
import com.ixtezo.xycr.util.ImageLoaderConfig;

import java.util.List;

class SessionAdapter extends BaseAdapter implements View.OnClickListener {
    
    /**
     * Views of one row, found once at inflation; view_content is the clickable area and also holds
     * the current position as its tag.
     */
    static class Holder {
        View view_content;
        ImageView iv_portrait;
        TextView tv_content_text;
        ImageView iv_content_image;
        FrameLayout fl_content_voice;
        ImageView iv_content_voice;
    }
    
    /**
     * Returned by getItemViewType; values must stay in 0..getViewTypeCount()-1, so adding a third
     * kind means raising getViewTypeCount too.
     */
    interface IMsgViewType {
        int MSG_MYSELF = 0;
        int MSG_FRIEND = 1;
    }
    
    private LayoutInflater mInflater;
    private OnItemClickListener listener;
    // 数据源
    private List<Msg> mMsgList;
    /**
     * Portrait sources: self for messages where isMine() is true, other for the rest.
     */
    private Person self;
    private Person other;
    
    public SessionAdapter(Context context, List<Msg> msgList, Person self, Person other) {
        mInflater = LayoutInflater.from(context);
        mMsgList = msgList;
        this.self = self;
        this.other = other;
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }
    
    @Override
    public int getCount() {
        return mMsgList.size();
    }
    
    @Override
    public Msg getItem(int position) {
        return mMsgList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Take advantage of 2 different layouts to handle this
     */
    @Override
    public int getItemViewType(int position) {
        // Must match the layout choice in getView, because ListView only passes back a convertView
        // of the same type, which lets a recycled row keep its left or right layout without a
        // check.
        Msg bean = mMsgList.get(position);
        return (bean.isMine()) ? IMsgViewType.MSG_MYSELF : IMsgViewType.MSG_FRIEND;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Msg bean = mMsgList.get(position);
        // Inflating with parent and false lets the layout params of the root apply without adding
        // the row to the parent, which ListView does itself.
        if (convertView == null) {
            if (bean.isMine()) {
                convertView = mInflater.inflate(R.layout.item_session_right, parent, false);
            }
            else {
                convertView = mInflater.inflate(R.layout.item_session_left, parent, false);
            }
            holder = new Holder();
            holder.iv_portrait = (ImageView) convertView.findViewById(R.id.session_message_portrait);
            holder.tv_content_text = (TextView) convertView.findViewById(R.id.session_message_text);
            holder.iv_content_image = (ImageView) convertView.findViewById(R.id.session_message_picture);
            holder.fl_content_voice = (FrameLayout) convertView.findViewById(R.id.session_message_voice);
            holder.iv_content_voice = (ImageView) convertView.findViewById(R.id.session_message_voice_anim);
            holder.view_content = convertView.findViewById(R.id.session_message_content);
            convertView.setTag(holder);
    	}
        else {
            holder = (Holder) convertView.getTag();
        }
        // Set on every bind, not only at inflation, because a recycled row now stands for a
        // different position and onClick reads this tag.
        holder.view_content.setTag(position);
        holder.view_content.setOnClickListener(this);
        
        if (bean.isMine()) {
            ImageLoader.getInstance()
                    .displayImage(self.portraitUrl,
                            holder.iv_portrait,
                            ImageLoaderConfig.init(1).getDisplayImageOptions(),
                            new ImageShowListener());
        }
        else {
            ImageLoader.getInstance()
                    .displayImage(other.portraitUrl,
                            holder.iv_portrait,
                            ImageLoaderConfig.init(1).getDisplayImageOptions(),
                            new ImageShowListener());
        }
        // Each handled type sets the visibility of all three content views, since a recycled row
        // may still show the previous message's kind.
        switch (bean.type) {
        case Msg.TYPE_TEXT:
            holder.iv_content_image.setVisibility(View.GONE);
            holder.fl_content_voice.setVisibility(View.GONE);
            holder.tv_content_text.setVisibility(View.VISIBLE);
            holder.tv_content_text.setText(bean.content);
            break;
        case Msg.TYPE_VOICE:
            holder.iv_content_image.setVisibility(View.GONE);
            holder.fl_content_voice.setVisibility(View.VISIBLE);
            holder.tv_content_text.setVisibility(View.GONE);
            AnimationDrawable ad;
            if (bean.isMine()) {
                // Only a playing message gets the animated drawable; the cast needs that resource
                // to be an AnimationDrawable, and the isRunning check avoids restarting it on each
                // rebind.
                if (bean.runState == Msg.RUN_STATE_PLAY_VOICE) {
                    holder.iv_content_voice.setImageResource(R.drawable.ic_voice_self);
                    ad = (AnimationDrawable) holder.iv_content_voice.getDrawable();
                    if (!ad.isRunning()) {
                        ad.start();
                    }
                }
                else {
                    // Not playing: the static drawable is shown, which also stops any animation
                    // left from a recycled row.
                    holder.iv_content_voice.setImageResource(R.drawable.ic_voice_self3);
                }
            }
            else {
                if (bean.runState == Msg.RUN_STATE_PLAY_VOICE) {
                    holder.iv_content_voice.setImageResource(R.drawable.ic_voice_other);
                    ad = (AnimationDrawable) holder.iv_content_voice.getDrawable();
                    if (!ad.isRunning()) {
                        ad.start();
                    }
                }
                else {
                    holder.iv_content_voice.setImageResource(R.drawable.ic_voice_other3);
                }
            }
            break;
        case Msg.TYPE_PICTURE:
            holder.iv_content_image.setVisibility(View.VISIBLE);
            holder.fl_content_voice.setVisibility(View.GONE);
            holder.tv_content_text.setVisibility(View.GONE);
            // An empty content has no image address yet, so the ic_progress placeholder is shown
            // instead of calling ImageLoader.
            if (bean.content.length() > 0) {
                ImageLoader.getInstance()
                        .displayImage(bean.content,
                                holder.iv_content_image,
                                ImageLoaderConfig.init(3).getDisplayImageOptions(),
                                new ImageShowListener());
            }
            else {
                holder.iv_content_image.setImageResource(R.drawable.ic_progress);
            }
            break;
        default:
            break;
        }
        return convertView;
    }
    
    public interface OnItemClickListener {
        public void onItemClick(Msg msg, int position);
    }
    
    @Override
    public void onClick(View v) {
        // Reads the Integer set in getView and returns whatever message is at that index in the
        // list when the click happens.
        int position = (Integer) v.getTag();
        if (listener != null) {
            listener.onItemClick(getItem(position), position);
        }
    }
    
}
