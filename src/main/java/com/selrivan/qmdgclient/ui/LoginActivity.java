/*
 * Collects a phone number and password, checks them locally, then posts them to the login
 * endpoint. A tap on the login button runs validate, which stops at the first failed check, shows
 * a toast and moves focus to the field at fault. Only when every check passes does login send the
 * request. On a success code the returned user is parsed and stored in UserHolder with login state
 * true, push is resumed, and MainActivity replaces this screen. The register link opens
 * RegisterActivity without closing this one.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(LoginActivity.class);

    private EditText cet_user_number;
    private EditText cet_user_password;
    private Button btn_login;
    private TextView tv_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
    }

    @Override
    public void initView() {
        cet_user_number = (EditText) findViewById(R.id.cet_user_number);
        cet_user_password = (EditText) findViewById(R.id.cet_user_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
    }

    @Override
    public void initListener() {
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String phone = cet_user_number.getText().toString().trim();
                String password = cet_user_password.getText().toString().trim();
                if (validate(phone, password)) {
                    login(phone, password);
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    /**
     * Checks run in a fixed order: empty phone, then a phone rejected by REUtil.isMobileNum, then
     * an empty password. The first failure wins, so an empty phone never reaches the format check.
     * Returns true only when none fail.
     */
    private boolean validate(String phone, String password) {
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT).show();
            cet_user_number.requestFocus();
        } else if (!REUtil.isMobileNum(phone)) {
            Toast.makeText(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT).show();
            cet_user_number.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.message_password_empty, Toast.LENGTH_SHORT).show();
            cet_user_password.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    private void login(String phone, String password) {
        pDialog = ProgressDialog.show(this, null, "登录中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        // The password is not sent as typed: the literal qmdg is appended and the result passed
        // through MD5Util.GetMD5Code, so the server must apply the same scheme.
        requestParams.put("password", MD5Util.GetMD5Code(password + "qmdg"));
        HttpUtil.post("http://api.jobapp.example/user/login", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {
                        JSONObject userResult = response.getJSONObject("data");
                        // The date format lets Gson parse the user's date fields in that text
                        // pattern; a date in another shape makes fromJson throw, and the catch
                        // below logs it.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        User userTemp = gson.fromJson(userResult.toString(), new TypeToken<User>() {
                        }.getType());
                        // The parsed user becomes the session user, including the token that other
                        // screens send with each request; the login flag is set after it.
                        UserHolder.getInstance().setLoginUser(userTemp);
                        UserHolder.getInstance().setLoginState(true);
                        //推送恢复
                        JPushInterface.resumePush(getApplicationContext());
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // finish removes the login screen, so Back from the main screen does not
                        // return to it.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Dismisses the dialog on every success-path outcome, including a parse
                    // exception.
                    pDialog.dismiss();
                }
            }
        });
    }
}
