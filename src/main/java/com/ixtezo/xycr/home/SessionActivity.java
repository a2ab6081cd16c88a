/*
 * Runs the chat screen for one order, between the signed-in user and the order's other party.
 * Typed text is shown, saved and sent over the socket client at once. Gallery or camera pictures
 * and press-and-hold voice recordings are shown at once, uploaded over HTTP, and sent with their
 * server URL only after the upload succeeds. History loads from MsgDao in pages of up to 15 when
 * the user pulls to refresh. Incoming messages arrive through the DataModel listener. The unread
 * count kept in MainApp's notice map is reset to zero whenever this screen shows messages.
 */
package com.ixtezo.xycr.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.postchat.speex.SpeexPlayer;
import com.dg11185.postchat.speex.SpeexRecorder;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.db.bean.Person;
import com.ixtezo.xycr.db.dao.MsgDao;
import com.ixtezo.xycr.mode.DataModel;
import com.ixtezo.xycr.mode.OnMessageListener;
import com.ixtezo.xycr.mode.event.MessageChangedEvent;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.SockClient;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.net.support.DownloadHttpIn;
import com.ixtezo.xycr.net.support.DownloadHttpOut;
import com.ixtezo.xycr.net.support.UploadHttpIn;
import com.ixtezo.xycr.net.support.UploadHttpOut;
import com.ixtezo.xycr.ui.XListView;
import com.ixtezo.xycr.user.ImagePlayer;
import com.ixtezo.xycr.util.BitmapUtil;
import com.ixtezo.xycr.util.SystemUtil;
import com.ixtezo.xycr.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SessionActivity extends Activity implements View.OnClickListener, OnMessageListener, XListView.IXListViewListener, SessionAdapter.OnItemClickListener {
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;

    /**
     * Number of history rows added by the last page load, used as the list position to scroll to
     * so the view stays on the row that was on top before the load.
     */
    private int loadPosition;
    private XListView lv_message;
    private EditText et_message;
    private ImageView iv_send;
    private SessionAdapter adapter;
    private List<Msg> msgList;
    private Person self;
    private Person other;
    private Order order;

    /**
     * Timestamp shared by the camera path (set when the camera is chosen, read again in
     * onActivityResult) and the voice path (set on each press), used to build file names.
     */
    private long resId;
    private SpeexPlayer voicePlayer;
    private SpeexRecorder recorder;
    private CheckBox cb_voice;
    private TextView tv_voice;
    private TextView tv_record;
    private FrameLayout fl_record;
    private ImageView iv_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_session);

        // The order matters: initUI finds views that combine wires up, and initData builds the
        // adapter that combine attaches to the list.
        initData();
        initUI();
        combine();
    }

    private void initData() {
        order = getIntent().getParcelableExtra("ORDER");
        loadPosition = 0;

        // With role 1 the other party comes from the order's lazy fields and gets role 2. With any
        // other value, including the default 2, the other party comes from the super fields and
        // gets role 1.
        int role = getIntent().getIntExtra("ROLE", 2);
        self = new Person();
        other = new Person();
        if (role == 1) {
            self.id = UserData.getInstance().id;
            self.name = UserData.getInstance().name;
            self.role = role;
            self.portraitUrl = UserData.getInstance().portrait;
            self.portraitRes = 0;

            other.id = order.lazyId;
            other.name = order.lazyName;
            other.role = 2;
            other.portraitUrl = order.lazierPic;
            other.portraitRes = 0;
        } else {
            self.id = UserData.getInstance().id;
            self.name = UserData.getInstance().name;
            self.role = role;
            self.portraitUrl = UserData.getInstance().portrait;
            self.portraitRes = 0;

            other.id = order.superId;
            other.name = order.superName;
            other.role = 1;
            other.portraitUrl = order.superPic;
            other.portraitRes = 0;
        }
        // The adapter holds this same list, so every later add or remove on msgList must be
        // followed by notifyDataSetChanged to show up.
        msgList = new ArrayList<>();
        adapter = new SessionAdapter(this, msgList, self, other);
        adapter.setOnItemClickListener(this);

        // This registration is removed in onDestroy, so messages keep arriving while the activity
        // is merely in the background.
        DataModel.getInstance().addEventListener(this);
    }

    /**
     * Passes the current list size and a limit of 15 to the DAO. Each returned row is inserted at
     * index 0, so the last row returned ends up at the top of the list.
     */
    private void appendHistoryMessage() {
        List<Msg> msgDbList = MsgDao.getInstance().getData(order.id, msgList.size(), 15);
        for (Msg msg : msgDbList) {
            msgList.add(0, msg);
        }
        // If, for example, 15 rows come back, the message that was at index 0 is now at index 15,
        // and setSelection(15) keeps it in view.
        loadPosition = msgDbList.size();
        adapter.notifyDataSetChanged();
        SparseIntArray map = MainApp.getContext().notice;
        // Opening or paging the conversation counts as reading it. The order's unread count is set
        // to 0, and a negative event is dispatched so that other listeners can refresh their
        // badges.
        map.append(order.id, 0);
        DataModel.getInstance().dispatch(new MessageChangedEvent(null, MessageChangedEvent.MSG_NEGATIVE));
    }

    @Override
    public void onRefresh() {
        // Disabled so that the rows prepended above do not make the list jump to the bottom.
        lv_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        appendHistoryMessage();
        lv_message.setSelection(loadPosition);
        lv_message.stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropped when the screen is destroyed, not on backgrounding or switching apps.
        DataModel.getInstance().removeEventListener(this);
    }

    private void initUI() {
        lv_message = (XListView) findViewById(R.id.session_message_list);
        et_message = (EditText) findViewById(R.id.session_message_editor);
        iv_send = (ImageView) findViewById(R.id.session_message_send);
        tv_record = (TextView) findViewById(R.id.session_message_record);
        fl_record = (FrameLayout) findViewById(R.id.session_message_record_layer);
        iv_record = (ImageView) findViewById(R.id.session_message_record_anim);

        cb_voice = (CheckBox) findViewById(R.id.session_message_switcher);
        tv_voice = (TextView) findViewById(R.id.session_message_voice);
    }

    private void combine() {
        lv_message.setAdapter(adapter);
        lv_message.setPullLoadEnable(false);
        lv_message.setPullRefreshEnable(true);
        lv_message.setXListViewListener(this);

        et_message.addTextChangedListener(new TextWatcher() {
            // Only moves between zero and non-zero, so the icon changes only when the editor goes
            // from empty to filled or back.
            int oldCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (oldCount == 0 && s.length() > 0) {
                    // The send button doubles as the picture button: it shows the send icon while
                    // there is text and the camera icon when the editor is empty, matching the two
                    // branches in onClick.
                    iv_send.setImageResource(R.drawable.ic_send);
                    oldCount = s.length();
                } else if (oldCount > 0 && s.length() == 0) {
                    iv_send.setImageResource(R.drawable.ic_camera);
                    oldCount = s.length();
                }
            }
        });
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.session_message_send).setOnClickListener(this);
        // Loads the first history page, then scrolls to its last row so the newest loaded message
        // is visible.
        appendHistoryMessage();
        lv_message.setSelection(loadPosition);
        // The touch listener reads the voice button's background and the record animation when it
        // is constructed, so it must be created after initUI.
        tv_voice.setOnTouchListener(new SpeakBtnTouchListener());
        // A checked box swaps the text editor for the hold-to-talk button, and unchecking swaps
        // them back.
        cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_message.setVisibility(View.GONE);
                    tv_voice.setVisibility(View.VISIBLE);
                } else {
                    et_message.setVisibility(View.VISIBLE);
                    tv_voice.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The recorder writes to fileName on its own thread until setRecording(false) is called in
     * stopRecord.
     */
    private void startRecord(String fileName) {
        recorder = new SpeexRecorder(fileName);
        recorder.setRecording(true);
        new Thread(recorder, "SpeexRecordThread").start();
    }

    /**
     * Waits until the recorder closes, then rounds down after taking 500 ms off the duration. A
     * 1400 ms hold gives 900 / 1000 = 0 and is too short. A 1500 ms hold gives exactly 1 and is
     * sent. A 300 ms hold gives -200 / 1000, which Java truncates to 0.
     */
    private void stopRecord(String fileName, long duration, boolean send) {
        recorder.setRecording(false);
        // Polls in 50 ms steps so the file is complete and closed before it is deleted or
        // uploaded.
        while (!recorder.isClose()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 取整秒数
        int seconds = (int) ((duration - 500) / 1000);
        // send is false when the gesture was cancelled or released outside the button. In that
        // case the file is deleted silently, with no "too short" toast.
        if (seconds < 1 && send) {
            tv_record.setVisibility(View.VISIBLE);
            Tools.showToast("录音太短");
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        } else if (!send) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        } else {
            displayMessage(fileName, Msg.TYPE_VOICE);
        }
    }

    private void showPictureDialog() {
        new AlertDialog.Builder(SessionActivity.this)
                .setTitle("选择图片")
                .setItems(MainApp.getContext().getResources().getStringArray(R.array.portrait_selector), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Item 0 opens the gallery picker. Item 1 has the camera write to
                                // a file named from resId. Without an SD card, item 1 starts
                                // nothing.
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                resId = System.currentTimeMillis();
                                // The same buildPath call with the same resId is made again in
                                // onActivityResult to find the captured image, because the camera
                                // returns no path.
                                String filePath = Tools.buildPath(20, String.valueOf(resId), "jpg");
                                File tempFile = new File(filePath);
                                Tools.showLog("cameraFile:" + filePath);
                                if (SystemUtil.getInstance().isSdcardExist()) {
                                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.session_message_send:
                // Text that is not empty is sent and the editor cleared. An empty editor instead
                // opens the picture chooser, matching the camera icon shown by the text watcher.
                String msgData = et_message.getText().toString();
                if (msgData.length() > 0) {
                    displayMessage(msgData, Msg.TYPE_TEXT);
                    et_message.setText("");
                } else {
                    showPictureDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * For voice and picture, the message argument is a local file path, not content. It goes into
     * filePath, and content stays empty until the upload returns a URL.
     */
    private void displayMessage(String message, int type) {
        Msg bean;
        switch (type) {
            case Msg.TYPE_TEXT:
                bean = buildMessage(message, type);
                msgList.add(bean);
                adapter.notifyDataSetChanged();
                // Text needs no upload, so it is saved locally and sent right after being shown.
                DataModel.getInstance().saveMsg(bean);
                SockClient.getInstance().send(bean);
                break;
            case Msg.TYPE_VOICE:
            case Msg.TYPE_PICTURE:
                bean = buildMessage("", type);
                bean.filePath = message;
                msgList.add(bean);
                adapter.notifyDataSetChanged();
                doUploadFile(bean);
                break;
        }
    }

    private Msg buildMessage(String content, int type) {
        Msg msg = new Msg();
        msg.srcId = self.id;
        msg.dstId = other.id;
        msg.orderId = order.id;
        msg.type = type;
        // Outgoing messages are stored as already read.
        msg.state = Msg.STATE_READ;
        msg.content = content;
        return msg;
    }

    /**
     * Pictures over 800 * 1024 = 819200 bytes are replaced by BitmapUtil's compressed file before
     * upload. Voice files are uploaded as recorded.
     */
    private void doUploadFile(Msg msg) {
        File file = new File(msg.filePath);
        if (file.isFile() && file.exists()) {
            if (file.length() > 800 * 1024 && msg.type == Msg.TYPE_PICTURE) {
                file = BitmapUtil.getInstance().compressBitmap(msg.filePath);
            }
            UploadHttpIn in = new UploadHttpIn();
            in.addData("file", file, true);
            in.setActionListener(new HttpIn.ActionListener<UploadHttpOut>() {
                @Override
                public void onSuccess(UploadHttpOut result) {
                    Tools.showToast("上传成功");
                    // The content becomes a server URL, and that URL is what the other side
                    // receives. On failure the message is taken off the list and the user told.
                    if (msg.type == Msg.TYPE_PICTURE) {
                        // Pictures and speech go under different server folders. The folder is
                        // chosen from the message type and joined with the file name the server
                        // returned.
                        msg.content = "http://" + HttpIn.SERVER + "/images/" + result.fileName;
                    } else {
                        msg.content = "http://" + HttpIn.SERVER + "/speech/" + result.fileName;
                    }
                    SockClient.getInstance().send(msg);
                    DataModel.getInstance().saveMsg(msg);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    Tools.showToast(errInfo);
                    msgList.remove(msg);
                    adapter.notifyDataSetChanged();
                }
            });
            HttpClient.post(in);
        } else {
            Tools.showToast("图片文件获取失败");
        }
    }

    @Override
    public boolean messageStateChanged(int noticeType, Msg msg) {
        if (noticeType == MessageChangedEvent.MSG_POSITIVE && msg.orderId == order.id) {
            msgList.add(msg);
            adapter.notifyDataSetChanged();
            SparseIntArray map = MainApp.getContext().notice;
            map.append(order.id, 0);
            DataModel.getInstance().dispatch(new MessageChangedEvent(null, MessageChangedEvent.MSG_NEGATIVE));
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, for example a cancelled picker or camera, are ignored.
        if (resultCode == RESULT_OK) {
            String filePath;
            Uri imageUri;
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    imageUri = data.getData();
                    // Turns the gallery content URI into a file path, since displayMessage and
                    // doUploadFile work with paths.
                    filePath = Tools.getRealPathFromURI(imageUri);
                    displayMessage(filePath, Msg.TYPE_PICTURE);
                    break;
                case CAMERA_REQUEST_CODE:
                    filePath = Tools.buildPath(20, String.valueOf(resId), "jpg");
                    displayMessage(filePath, Msg.TYPE_PICTURE);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(Msg message, int position) {
        switch (message.type) {
            case Msg.TYPE_VOICE:
                if (message.filePath == null || message.filePath.length() <= 0) {
                    downloadAudio(message);
                } else {
                    playAudio(message);
                }
                break;
            case Msg.TYPE_PICTURE:
                if (message.content != null && message.content.length() > 0) {
                    Intent intent = new Intent(this, ImagePlayer.class);
                    intent.putExtra("IMAGE_URL", message.content);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void playAudio(final Msg msg) {
        // A tap while a voice is playing is ignored. A new player is made only when none exists or
        // the last one has stopped.
        if (voicePlayer == null || !voicePlayer.isPlaying()) {
            voicePlayer = new SpeexPlayer(msg.filePath);
            voicePlayer.setOnAnimListener(new SpeexPlayer.OnAnimListener() {
                @Override
                public void onAnimStart() {
                    msg.runState = Msg.RUN_STATE_PLAY_VOICE;
                    // Transcript mode is turned off before notifyDataSetChanged so that redrawing
                    // the play animation does not scroll the list to the bottom.
                    lv_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimStop() {
                    msg.runState = Msg.RUN_STATE_NONE;
                    lv_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    adapter.notifyDataSetChanged();
                }
            });
            voicePlayer.startPlay();
        }
    }

    private void downloadAudio(final Msg msg) {
        // The local file is named from the message id, so a message's downloaded audio always maps
        // to the same path.
        final String filePath = Tools.buildPath(30, String.valueOf(msg.id), "spx");
        File downloadFile = new File(filePath);
        DownloadHttpIn in = new DownloadHttpIn();
        in.setUrl(msg.content);
        in.setActionListener(new HttpIn.ActionListener<DownloadHttpOut>() {
            @Override
            public void onSuccess(DownloadHttpOut result) {
                // Recording the path and saving the message means later taps play the local file
                // instead of downloading again.
                msg.filePath = filePath;
                DataModel.getInstance().saveMsg(msg);
                playAudio(msg);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.downloadFile(in, downloadFile);
    }

    @SuppressLint("ResourceAsColor")
    private class SpeakBtnTouchListener implements View.OnTouchListener {
        private long startTime;
        /**
         * Extra slack in pixels above and below the button that still counts as inside for
         * inRangeOfView.
         */
        private int beyond_height = 40;
        /**
         * Whether lifting the finger should send the recording. ACTION_MOVE clears it when the
         * finger leaves the range and sets it again when the finger comes back.
         */
        private boolean send_success = true;
        /**
         * Tracks the current side, so the button and overlay are restyled only when the finger
         * crosses the edge, not on every move event.
         */
        private boolean isOutSide = false;
        private String fileName;

        /**
         * Taken once at construction, so the same background and animation objects are recolored
         * and started or stopped on every press.
         */
        GradientDrawable gd = (GradientDrawable) tv_voice.getBackground();
        AnimationDrawable ad = (AnimationDrawable) iv_record.getDrawable();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without an SD card the touch is not handled and no recording starts.
            if (SystemUtil.getInstance().isSdcardExist()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.performClick();
                        isOutSide = false;
                        send_success = true;

                        gd.setColor(getResources().getColor(R.color.primary_dark));
                        tv_record.setBackgroundResource(R.drawable.bg_session_voice);
                        tv_record.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_session_voice, 0, 0);
                        tv_voice.setText("松开 发送");
                        tv_record.setText("正在录音\n松开发送");

                        startTime = System.currentTimeMillis();
                        // The file name comes from the press time, so each recording writes a new
                        // file.
                        resId = startTime;
                        fileName = Tools.buildPath(30, String.valueOf(resId), "spx");

                        ad.start();
                        fl_record.setVisibility(View.VISIBLE);
                        startRecord(fileName);
                        break;
                    // 松开发送消息
                    case MotionEvent.ACTION_UP:
                        gd.setColor(getResources().getColor(R.color.primary));
                        tv_voice.setText("按住 说话");

                        fl_record.setVisibility(View.GONE);
                        // The elapsed time from press to release decides in stopRecord whether the
                        // clip is too short. send_success decides whether it is sent or deleted.
                        stopRecord(fileName, System.currentTimeMillis() - startTime, send_success);

                        ad.stop();
                        startTime = 0;
                        isOutSide = false;
                        break;
                    // 手指移动，判断是否移到控件外部
                    case MotionEvent.ACTION_MOVE:
                        if (inRangeOfView(v, event)) {
                            if (isOutSide) {
                                isOutSide = false;

                                gd.setColor(getResources().getColor(R.color.primary_dark));
                                tv_record.setBackgroundResource(R.drawable.bg_session_voice);
                                tv_record.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_session_voice, 0, 0);
                                tv_record.setText("手指上滑\n取消发送");
                                tv_voice.setText("松开 发送");

                                ad.start();
                                iv_record.setVisibility(View.VISIBLE);
                                send_success = true;
                            }
                        } else {
                            if (!isOutSide) {
                                isOutSide = true;

                                tv_record.setBackgroundResource(R.drawable.bg_session_voice_cancel);
                                tv_record.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_session_voice_cancel, 0, 0);
                                gd.setColor(getResources().getColor(R.color.primary_red));
                                tv_record.setText("松开手指\n取消发送");
                                tv_voice.setText("松开 取消");

                                ad.stop();
                                iv_record.setVisibility(View.INVISIBLE);
                                send_success = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        gd.setColor(getResources().getColor(R.color.primary));
                        tv_voice.setText("按住 说话");

                        fl_record.setVisibility(View.GONE);
                        // A cancelled gesture always drops the recording, whatever side the finger
                        // was on.
                        stopRecord(fileName, System.currentTimeMillis() - startTime, false);

                        ad.stop();
                        startTime = 0;
                        isOutSide = false;
                        break;
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * 判断手指是否在范围内
         */
        private boolean inRangeOfView(View view, MotionEvent ev) {
            // Compares raw screen coordinates with the view's screen bounds, using exclusive edges
            // and vertical slack. For example, a 600x120 view at (100, 1800) accepts x between 100
            // and 700 and y between 1760 and 1960.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            return ev.getRawX() > x && ev.getRawX() < (view.getWidth() + x) && ev.getRawY() > (y - beyond_height) && ev.getRawY() < (view.getHeight() + y + beyond_height);
        }
    }
}
