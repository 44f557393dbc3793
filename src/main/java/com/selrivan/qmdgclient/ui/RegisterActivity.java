/*
 * Registration screen: the user enters a phone number, asks for a verification code by SMS, then
 * submits the phone, code and password to create an account. onClick handles every tap. Asking for
 * a code starts a 60-second countdown. A Timer drives it, and each tick is posted to the Handler
 * so the button text changes on the main thread. timerCanel stops the countdown when it reaches
 * zero or when the SMS request fails. Submitting runs validate first and calls register only when
 * every check passes; on success the returned user goes into UserHolder and MainActivity opens.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.selrivan.qmdgclient.util.MD5Util;
import com.selrivan.qmdgclient.util.REUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(RegisterActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;

    private EditText ed_cellphone;
    private EditText ed_vcode;
    private EditText ed_password;

    private ImageView iv_hide;
    private ImageView iv_show;

    private Button btn_submit;
    private Button bt_get_vcode;

    /**
     * Both are null until the first code request. startTask replaces them each time because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Seconds left in the code-request countdown. Each tick lowers it by one, and timerCanel sets
     * it back to 60, so every new request starts from the full count.
     */
    private int count = 60;


    /**
     * The init calls run in this order because initListener attaches click handlers to views that
     * initHead and initView must already have looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_title.setText("注册");
        // The right-hand header button is hidden but still keeps its space, since INVISIBLE is
        // used rather than GONE.
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        ed_cellphone = (EditText) findViewById(R.id.ed_cellphone);
        bt_get_vcode = (Button) findViewById(R.id.bt_get_vcode);
        ed_vcode = (EditText) findViewById(R.id.ed_vcode);
        ed_password = (EditText) findViewById(R.id.ed_password);
        // The password starts masked. Tapping iv_hide or iv_show swaps this transformation later.
        ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_hide = (ImageView) findViewById(R.id.iv_hide);
        iv_show = (ImageView) findViewById(R.id.iv_show);
        btn_submit = (Button) findViewById(R.id.btn_submit);

    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        bt_get_vcode.setOnClickListener(this);
        iv_hide.setOnClickListener(this);
        iv_show.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Nothing needs loading before the user acts, so this is left empty.
     */
    @Override
    public void loadData() {

    }
    /**
     * All clickable views share this one listener and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Input is trimmed, so a field that holds only spaces counts as empty in validate.
                String usercellphone = ed_cellphone.getText().toString().trim();
                String userpassword = ed_password.getText().toString().trim();
                String vcode = ed_vcode.getText().toString().trim();
                if (validate(usercellphone, userpassword, vcode)) {
                    register(usercellphone, userpassword , vcode);
                }
                break;
            case R.id.bt_get_vcode:
                String cellphone = ed_cellphone.getText().toString().trim();
                // An empty number is rejected before the format check, so the user sees the more
                // specific empty-field message.
                if (TextUtils.isEmpty(cellphone)) {
                    Toast.makeText(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT).show();
                    ed_cellphone.requestFocus();
                    return;
                }
                if (REUtil.isMobileNum(cellphone)) {
                    // The label shows 60 at once because the first tick only comes one second
                    // later. The button stays disabled so no second countdown or SMS request can
                    // start while one is running.
                    bt_get_vcode.setText("重新获取(60)");
                    bt_get_vcode.setEnabled(false);
                    startTask();
                    // The first tick comes after 1000 ms, then one every 1000 ms. With count at
                    // 60, the label reads 59 after one second, and the countdown ends after 60
                    // ticks.
                    timer.schedule(task, 1000, 1000);
                    String phone = ed_cellphone.getText().toString().trim();
                    sendSms(phone);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT).show();
                    ed_cellphone.requestFocus();
                    return;
                }
                break;
            // Tapping the hide icon reveals the password and swaps which icon is visible.
            // setSelection then puts the cursor back at the end of the text after the
            // transformation changes.
            case R.id.iv_hide:
                iv_hide.setVisibility(View.GONE);
                iv_show.setVisibility(View.VISIBLE);
//                显示密码
                ed_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
//                光标到了文字末尾
                ed_password.setSelection(ed_password.getText().toString().length());
                break;
            // Does the reverse of the case above: masks the password again and brings back the
            // hide icon.
            case R.id.iv_show:
                iv_show.setVisibility(View.GONE);
                iv_hide.setVisibility(View.VISIBLE);
//                隐藏密码
                ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
//                光标到了文字末尾
                ed_password.setSelection(ed_password.getText().toString().length());
                break;
            case R.id.btn_header_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
    /**
     * Only builds a fresh Timer and task; the caller schedules them. The task runs on the Timer's
     * own background thread, so it touches no views and just sends message 1 to handler.
     */
    private void startTask() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                System.out.println("进入starttask");
            }
        };
    }
    /**
     * Created as an activity field on the main thread, so handleMessage runs there. That lets it
     * change the button even though the messages come from the Timer thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    System.out.println("进入了case1。");
                    // Worked trace: the first tick takes count from 60 to 59. When a tick takes it
                    // to 0, the label briefly reads "(0)", and then timerCanel restores the label,
                    // re-enables the button and resets count to 60.
                    count--;
                    bt_get_vcode.setText("重新获取(" + count + ")");
                    // Disabling again on every tick keeps the button off for the whole countdown.
                    bt_get_vcode.setEnabled(false);
                    if(count <= 0){
                        timerCanel();
                    }
                    break;
                case 0:
                    Log.i(TAG, "注册成功，跳转到登录界面");
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Returns true only when all five checks pass. The empty checks for phone, code and password
     * come first, then the REUtil phone-format and password rules. Only the first failing check
     * shows its toast and moves focus to its field.
     */
    private boolean validate(String userNumber,
                             String userPassword , String vcode) {
        boolean result = false;
        if (TextUtils.isEmpty(userNumber)) {
            Toast.makeText(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT).show();
            ed_cellphone.requestFocus();
        } else if (TextUtils.isEmpty(vcode)) {
            Toast.makeText(getApplicationContext(), R.string.message_vcode_empty, Toast.LENGTH_SHORT).show();
            ed_vcode.requestFocus();
        } else if (TextUtils.isEmpty(userPassword)) {
            Toast.makeText(getApplicationContext(), R.string.message_password_empty, Toast.LENGTH_SHORT).show();
            ed_password.requestFocus();
        } else if (!REUtil.isMobileNum(userNumber)) {
            Toast.makeText(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT).show();
            ed_cellphone.requestFocus();
        } else if (!REUtil.isMobilePassword(userPassword)) {
            Toast.makeText(getApplicationContext(), R.string.message_password_wrong, Toast.LENGTH_SHORT).show();
            ed_password.requestFocus();
        } else {
            result = true;

        }
        return result;
    }
    /**
     * 发送验证码短信
     * @param phone
     */
    private void sendSms(String phone) {
        // Sends the phone number and a fixed type value as form parameters. The outcome is handled
        // only through the callbacks below.
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("type", 3);
        HttpUtil.post("http://api.jobapp.example/sms/send", requestParams, new JsonHttpResponseHandler() {
            // Both failure overloads, for a plain-text or a JSON error body, end the countdown so
            // the user can ask again at once.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, responseString);
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新获取验证码!", Toast.LENGTH_SHORT).show();
                timerCanel();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新获取验证码!", Toast.LENGTH_SHORT).show();
                timerCanel();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // On code 1001 nothing is done here, so the countdown keeps running while the
                    // user waits for the SMS.
                    if (code.equals("1001")) {
                        // 验证码以短信发到手机，注册时由服务器核对
                    } else {
                        // Every other code stops the countdown. Codes 1002 and 1003 get fixed
                        // messages, and any other code shows the server's msg text.
                        if(code.equals("1002")){
                            Toast.makeText(getApplicationContext(),"发送验证码失败，请检查手机号后重新获取验证码!",Toast.LENGTH_SHORT).show();
                            timerCanel();
                        }else if(code.equals("1003")){
                            Toast.makeText(getApplicationContext(), "您输入的手机号已被注册，请换一个手机注册或者直接登录", Toast.LENGTH_SHORT).show();
                            timerCanel();
                        }else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            timerCanel();
                        }

                    }
                } catch (Exception e) {
                    // A missing "code" or "msg" key makes getString throw, which lands here and
                    // also ends the countdown.
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "服务器请求失败，请重新获取验证码!", Toast.LENGTH_SHORT).show();
                    timerCanel();
                }
            }
        });
    }

    /**
     * 注册的请求
     * @param phone
     * @param password
     * @param vcode
     */
    private void register(String phone , String password , String vcode) {
        //注册的进度条
        pDialog = ProgressDialog.show(this, null, "注册中...");

        // The password is hashed with MD5Util after a fixed suffix is appended, so the plain text
        // is not put in the request. The verification code is sent as "verify".
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("password", MD5Util.GetMD5Code(password + "qmdg"));
        requestParams.put("verify", vcode);

        // pDialog, opened just above, is dismissed on every outcome: each failure overload
        // dismisses it, and onSuccess does so in its finally block.
        HttpUtil.post("http://api.jobapp.example/user/reg", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重新注册!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // On code 1001 the "data" object is turned into a User by Gson with a fixed
                    // date pattern, then saved in UserHolder as the logged-in user. MainActivity
                    // opens and this screen finishes, so Back does not return here.
                    if (code.equals("1001")) {
                        JSONObject userResult = response.getJSONObject("data");
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        User userTemp = gson.fromJson(userResult.toString(),
                                new TypeToken<User>() {
                                }.getType());
                        UserHolder.getInstance().setLoginUser(userTemp);
                        UserHolder.getInstance().setLoginState(true);
                        Toast.makeText(getApplicationContext(), "注册成功!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RegisterActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Code 1002 shows a fixed message saying the number is already registered;
                        // any other code shows the server's msg.
                        if(code.equals("1002")){
                            Toast.makeText(getApplicationContext(),"您输入的手机号已被注册，请换一个手机注册或者直接登录",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }
    /**
     * Stops the countdown and restores the button for a new request. It needs timer and task to
     * have been set by startTask, and each caller is reached only after a code request has started
     * them.
     */
    private void timerCanel(){
        bt_get_vcode.setText("获取验证码");
        bt_get_vcode.setEnabled(true);
        // Both are cancelled here, and the next request builds new ones in startTask.
        timer.cancel();
        task.cancel();
        count = 60;
    }

    /**
     * Stops any pending ticks so the Handler gets no more countdown messages once the screen is
     * gone. timer is still null if no code was ever requested, hence the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
