/*
 * Collects and checks a registration form for a super-user account: it requests a verification
 * code, uploads three images (identity card, student card and portrait), and then posts the
 * registration. A picture button opens showPictureDialog, which goes to the gallery or camera.
 * onActivityResult forwards the chosen image to CropImageActivity under request code 2, and
 * doUploadFile uploads the cropped path and keeps the server file name for that image kind. The
 * field lockType links these steps: it records which image is in progress and stops a second
 * picture flow from starting until the first ends. doRegister posts only when every field and
 * upload is present and a matching, unexpired code exists.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.mode.ImageShowListener;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.bean.CheckCode;
import com.ixtezo.xycr.net.support.RegisterHttpIn;
import com.ixtezo.xycr.net.support.RegisterHttpOut;
import com.ixtezo.xycr.net.support.SecurityCodeHttpIn;
import com.ixtezo.xycr.net.support.SecurityCodeHttpOut;
import com.ixtezo.xycr.net.support.UploadHttpIn;
import com.ixtezo.xycr.net.support.UploadHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.ImageLoaderConfig;
import com.ixtezo.xycr.util.SystemUtil;
import com.ixtezo.xycr.util.Tools;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Handles every clickable view itself, through the single onClick switch that combine registers.
 */
public class RegisterSuperActivity extends Activity implements View.OnClickListener {

    private EditText et_tel, et_pwd, et_name, et_check_code;
    private TextView btn_send_code, btn_register;
    private TextView btn_identify, btn_school;
    private TextView tv_school;
    private RadioGroup rg_sex;
    private CheckBox cb_protocol;
    private ImageView iv_portrait;
    private File tempFile;
    /**
     * Request codes for the gallery, camera and school picker results; the crop screen uses the
     * literal request code 2.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;
    private final int SCHOOL_REQUEST_CODE = 3;
    /**
     * Which picture flow is running: 0 none, 1 identity card, 2 student card, 3 portrait, as read
     * by showPictureDialog and doUploadFile.
     */
    private int lockType;

    /**
     * Server file names returned by doUploadFile; each stays null until its upload succeeds, and
     * doRegister refuses to submit while any is null.
     */
    private String identifyCard;
    private String schoolCard;
    private String portraitUrl;
    /**
     * 0 means no school chosen; onActivityResult only replaces it with a non-zero id from the
     * picker.
     */
    private int schoolId = 0;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Filled from the send-code response; doRegister compares its tel with the encrypted phone
     * number and its time with the current clock.
     */
    private CheckCode checkCode;
    private int second = 60;
    /**
     * Runs on the UI thread once per timer tick. It shows the remaining seconds, then counts down.
     * On the tick that brings second to 0, the button text is reset and the button is re-enabled,
     * so the label shown for 1 is replaced at once. The task is cancelled but the Timer is kept
     * for reuse.
     */
    private Runnable secondTimer = new Runnable() {
        @Override
        public void run() {
            btn_send_code.setText(second + "秒后重发");
            second--;
            if (second <= 0) {
                btn_send_code.setText("发送验证码");
                btn_send_code.setEnabled(true);
                timerTask.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_super);
        TextView tv_title = (TextView) findViewById(R.id.title_bar_title);
        tv_title.setText(R.string.activity_register_super);
        initData();
        initUI();
        combine();
    }

    /**
     * Starts with no picture flow in progress, so the first picture button click is accepted.
     */
    private void initData() {
        lockType = 0;
    }

    private void initUI() {
        et_tel = (EditText) findViewById(R.id.register_tel);
        et_pwd = (EditText) findViewById(R.id.register_password);
        et_name = (EditText) findViewById(R.id.register_name);
        et_check_code = (EditText) findViewById(R.id.register_code);
        btn_send_code = (TextView) findViewById(R.id.register_send);
        btn_register = (TextView) findViewById(R.id.register);
        btn_identify = (TextView) findViewById(R.id.register_identify_card);
        btn_school = (TextView) findViewById(R.id.register_school_card);
        rg_sex = (RadioGroup) findViewById(R.id.register_sex);
        cb_protocol = (CheckBox) findViewById(R.id.register_protocol);
        iv_portrait = (ImageView) findViewById(R.id.register_portrait);
        tv_school = (TextView) findViewById(R.id.register_school);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.register_send).setOnClickListener(this);
        findViewById(R.id.register_portrait).setOnClickListener(this);
        findViewById(R.id.register_school).setOnClickListener(this);
        findViewById(R.id.register_identify_card).setOnClickListener(this);
        findViewById(R.id.register_school_card).setOnClickListener(this);
        findViewById(R.id.register_user_protocol).setOnClickListener(this);
    }

    /**
     * The three picture buttons only act while lockType is 0. Each one claims its kind before
     * opening the dialog, so a quick second tap on any picture button is ignored until the flow
     * resets lockType.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.register:
                doRegister();
                break;
            case R.id.register_send:
                doSend();
                break;
            case R.id.register_portrait:
                if (lockType == 0) {
                    lockType = 3;
                    showPictureDialog();
                }
                break;
            case R.id.register_identify_card:
                if (lockType == 0) {
                    lockType = 1;
                    showPictureDialog();
                }
                break;
            case R.id.register_school_card:
                if (lockType == 0) {
                    lockType = 2;
                    showPictureDialog();
                }
                break;
            case R.id.register_school:
                Intent schoolIntent = new Intent(this, SchoolPicker.class);
                startActivityForResult(schoolIntent, SCHOOL_REQUEST_CODE);
                break;
            case R.id.register_user_protocol:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WEB_TITLE", "用户协议");
                // The agreement page is served from the same host as the API, HttpIn.SERVER.
                intent.putExtra("WEB_URL", "http://" + HttpIn.SERVER + "/agreement.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer discards the pending countdown task and lets its non-daemon thread
        // end, so no tick posts to a destroyed activity.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. The checks
     * are: phone, password length 6 to 16, nickname up to 15 characters, code, school, the three
     * uploads, then the agreement box. Only then does it compare the code record and post.
     */
    private void doRegister() {
        String tel = et_tel.getText().toString();
        String pwd = et_pwd.getText().toString();
        String name = et_name.getText().toString();
        String code = et_check_code.getText().toString();
        int sex = rg_sex.getCheckedRadioButtonId() == R.id.register_male ? 1 : 0;

        if (tel.length() == 0) {
            Tools.showToast("手机号为空");
            et_tel.requestFocus();
        } else if (!Tools.checkTel(tel)) {
            Tools.showToast("手机号格式错误");
            et_tel.requestFocus();
        } else if (pwd.length() == 0) {
            Tools.showToast("密码为空");
            et_pwd.requestFocus();
        } else if (pwd.length() < 6) {
            Tools.showToast("密码长度不少于6位");
            et_pwd.requestFocus();
        } else if (pwd.length() > 16) {
            Tools.showToast("密码长度不大于16位");
            et_pwd.requestFocus();
        } else if (name.length() == 0) {
            Tools.showToast("昵称为空");
            et_name.requestFocus();
        } else if (name.length() > 15) {
            Tools.showToast("昵称不得超过15位");
            et_name.requestFocus();
        } else if (code.length() == 0) {
            Tools.showToast("验证码为空");
            et_check_code.requestFocus();
        } else if (schoolId == 0) {
            Tools.showToast("请选择所在学校");
        } else if (identifyCard == null) {
            Tools.showToast("请上传身份证正面照");
        } else if (schoolCard == null) {
            Tools.showToast("请上传学生卡正面照");
        } else if (portraitUrl == null) {
            Tools.showToast("请上传头像");
        } else if (!cb_protocol.isChecked()) {
            Tools.showToast("请阅读相关用户协议");
        } else {
            // The phone number is encrypted before the comparison, because the checkCode record is
            // matched against the encrypted form that doSend sent.
            tel = Des.encryptDES(tel);
            code = Des.encryptDES(code);
            pwd = Des.encryptDES(pwd);

            if (checkCode == null || !tel.equals(checkCode.tel)) {
                Tools.showToast("验证码错误");
            } else if ((checkCode.time + 10 * 60 * 1000) < System.currentTimeMillis()) {
                Tools.showToast("验证码已过期");
            } else {
                // Disabled to block a second submission while the request runs; both callbacks
                // enable it again.
                btn_register.setEnabled(false);
                RegisterHttpIn in = new RegisterHttpIn();
                in.addData("super_name", name, true);
                in.addData("super_tel", tel, true);
                in.addData("identifying_code", code, true);
                in.addData("super_pwd", pwd, true);
                in.addData("super_sex", sex, true);
                in.addData("super_status", 1, true);
                in.addData("super_pic", portraitUrl, true);
                in.addData("super_school_id", schoolId, true);
                in.addData("super_id_pic", identifyCard, true);
                in.addData("super_school_pic", schoolCard, true);
                in.setType(2);
                in.setActionListener(new HttpIn.ActionListener<RegisterHttpOut>() {
                    @Override
                    public void onSuccess(RegisterHttpOut result) {
                        btn_register.setEnabled(true);
                        // On success the user data is enabled and RESULT_OK tells the caller that
                        // registration finished.
                        UserData.enable();
                        RegisterSuperActivity.this.setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String errInfo, JSONObject jsonObject) {
                        Tools.showToast(errInfo);
                        btn_register.setEnabled(true);
                    }
                });
                HttpClient.post(in);
            }
        }
    }

    /**
     * Requests a verification code for the entered phone number after the same phone checks that
     * doRegister uses. The phone is sent encrypted with code_type 1.
     */
    private void doSend() {
        String tel = et_tel.getText().toString();
        if (tel.length() == 0) {
            Tools.showToast("请输入手机号");
            et_tel.requestFocus();
        } else if (!Tools.checkTel(tel)) {
            Tools.showToast("手机号格式错误");
            et_tel.requestFocus();
        } else {
            SecurityCodeHttpIn in = new SecurityCodeHttpIn();
            in.addData("super_tel", Des.encryptDES(tel), true);
            in.addData("code_type", 1, true);
            // The button stays disabled until the request fails or the countdown that starts on
            // success runs out.
            btn_send_code.setEnabled(false);
            in.setActionListener(new HttpIn.ActionListener<SecurityCodeHttpOut>() {
                @Override
                public void onSuccess(SecurityCodeHttpOut result) {
                    Tools.showToast("验证码已经发送");
                    startTimer();
                    // Keeps the returned record; a later send replaces it, so only the latest
                    // code's phone and time are checked.
                    checkCode = result.checkCode;
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    btn_send_code.setEnabled(true);
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        }
    }

    /**
     * Creates the shared Timer only once. It makes a new TimerTask each time because secondTimer
     * cancels the previous one, and a cancelled TimerTask cannot be scheduled again.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer("check_code_super", false);
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(secondTimer);
            }
        };
        second = 60;
        // The first tick comes after 500 ms and then every second. Starting from 60, the button is
        // enabled again about a minute later.
        timer.schedule(timerTask, 500, 1000);
    }

    /**
     * Titles the dialog by lockType: 1 identity card, 2 student card, anything else portrait.
     * Choosing an item starts the gallery or camera for a result. Cancelling, or having no SD
     * card, sets lockType back to 0 so the picture buttons work again.
     */
    private void showPictureDialog() {
        String title = "设置头像";
        switch (lockType) {
            case 1:
                title = "身份证照";
                break;
            case 2:
                title = "学生卡照";
                break;
        }

        new AlertDialog.Builder(this).setTitle(title).setItems(
                MainApp.getContext().getResources().getStringArray(R.array.portrait_selector),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 相册
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                // 拍照
                                tempFile = new File(SystemUtil.getInstance().getTempFile());
                                if (SystemUtil.getInstance().isSdcardExist()) {
                                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 判断存储卡是否可以用，可用进行存储
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                } else {
                                    // Without an SD card no activity is started, so nothing would
                                    // otherwise clear the lock.
                                    lockType = 0;
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lockType = 0;
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        lockType = 0;
                    }
                })
                .show();
    }

    /**
     * Sends a picked or captured image to CropImageActivity under request code 2, uploads the
     * cropped file path, and stores the school chosen in the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result, including from the crop screen, ends the current picture
        // flow.
        if (resultCode != RESULT_OK) {
            lockType = 0;
            return;
        }

        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The gallery result intent is reused as is, so its picked image data goes to the
                // crop screen with it.
                data.setClass(this, CropImageActivity.class);
                // Identity and student card images pass IMAGE_TYPE 2 to the crop screen; the
                // portrait flow leaves it out.
                if (lockType == 1 || lockType == 2) {
                    data.putExtra("IMAGE_TYPE", 2);
                }
                data.putExtra("IMAGE_FILE", tempFile);
                startActivityForResult(data, 2);
                break;
            case CAMERA_REQUEST_CODE:
                Intent intent = new Intent();
                intent.setClass(this, CropImageActivity.class);
                if (lockType == 1 || lockType == 2) {
                    intent.putExtra("IMAGE_TYPE", 2);
                }
                intent.putExtra("IMAGE_FILE", tempFile);
                startActivityForResult(intent, 2);
                break;
            case 2:
                // result of CropImageActivity
                if (data != null) {
                    String filePath = data.getStringExtra("FILE_PATH");
                    doUploadFile(filePath);
                }
                break;
            case SCHOOL_REQUEST_CODE:
                // An id of 0 means the picker returned no school, and the current selection is
                // kept.
                int schoolId = data.getIntExtra("SCHOOL_ID", 0);
                String schoolName = data.getStringExtra("SCHOOL_NAME");
                if (schoolId != 0) {
                    this.schoolId = schoolId;
                    tv_school.setText(schoolName);
                }
                break;
        }
    }

    /**
     * Uploads a cropped image and, when the upload succeeds, stores the returned file name in the
     * slot that lockType names. A missing file, a successful upload or a failed upload each clear
     * lockType, so exactly one upload is in progress at a time.
     */
    private void doUploadFile(String filePath) {
        File imageFile = new File(filePath);
        // A path that is not an existing regular file ends the flow before any request is sent.
        if (!imageFile.isFile() || !imageFile.exists()) {
            Tools.showToast("图片获取失败");
            lockType = 0;
            return;
        }

        UploadHttpIn in = new UploadHttpIn();
        in.addData("file", imageFile, false);
        in.setActionListener(new HttpIn.ActionListener<UploadHttpOut>() {
            @Override
            public void onSuccess(UploadHttpOut result) {
                Tools.showToast("上传成功");
                // The slot is chosen from lockType at response time. This is correct because
                // lockType stays non-zero during the upload, which blocks the other picture
                // buttons. For example, lockType 2 stores the name in schoolCard and relabels the
                // student card button for re-upload.
                switch (lockType) {
                    case 1:
                        identifyCard = result.fileName;
                        btn_identify.setBackgroundResource(R.drawable.bg_button);
                        btn_identify.setText("重传手持身份证照片");
                        break;
                    case 2:
                        schoolCard = result.fileName;
                        btn_school.setBackgroundResource(R.drawable.bg_button);
                        btn_school.setText("重传手持学生卡照片");
                        break;
                    case 3:
                        portraitUrl = result.fileName;
                        // The portrait preview is loaded from the server's images path using the
                        // returned file name.
                        ImageLoader.getInstance().displayImage("http://" + HttpIn.SERVER + "/images/" + result.fileName, iv_portrait, ImageLoaderConfig.init(1).getDisplayImageOptions(), new ImageShowListener());
                        break;
                }
                lockType = 0;
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                lockType = 0;
                Tools.showToast(errInfo);
            }
        });

        switch (lockType) {
            case 1:
                Tools.showToast("身份证上传中...");
                break;
            case 2:
                Tools.showToast("学生卡上传中...");
                break;
            case 3:
                Tools.showToast("头像上传中...");
                break;
        }

        HttpClient.post(in);
    }
}
