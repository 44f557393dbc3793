/*
 * Start screen that decides where the app goes next. It goes to the guide on the first open of
 * this version, to the main screen after a silent re-login with the stored account, or otherwise
 * to the login screen. The decision runs once in onStart, guarded by started. Every failed
 * re-login goes through splashError, and the login and error paths wait sleepTime first so the
 * splash stays visible. loadData runs from onCreate, before onStart, and starts the update
 * service.
 */
package com.selrivan.qmdgclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.service.UpdateService;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 启动界面
 *
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag(SplashActivity.class);
    /**
     * Delay in milliseconds, 2000, used before opening the login screen and before reporting an
     * error.
     */
    private static final int sleepTime = 2000;
    /**
     * Set on the first onStart. onStart runs each time the activity becomes visible again, and
     * without this flag the login request and navigation would repeat.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 回到启动界面时不再重复登录或跳转
        if (started) {
            return;
        }
        started = true;

        // UserHolder judges first open per app version, so getVersion is passed in. The guide
        // replaces this screen.
        if (UserHolder.getInstance().getIsFristOpen(getVersion())) {
            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            finish();
        } else {

            if (UserHolder.getInstance().isLogined()) {
                User userTemp = UserHolder.getInstance().getLoginUser();
                // A logged-in flag with no stored user cannot be used to log in again, so this
                // goes straight to the error path.
                if (userTemp == null) {
                    splashError();
                } else {
                    Log.e(TAG , "自动登录时的账号"+userTemp.getPhone());
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("phone", userTemp.getPhone());
                    // The stored user's phone and password fields are sent exactly as kept in the
                    // User, to re-check the account with the server.
                    requestParams.put("password", userTemp.getPassword());
                    HttpUtil.post("http://api.jobapp.example/user/login", requestParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e(TAG, "服务器请求失败，请重试!" + responseString);
                            splashError();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Log.e(TAG, "服务器请求失败，请重试!");
                            splashError();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                Log.e(TAG, response.toString());
                                String code = response.getString("code");
                                String msg = response.getString("msg");
                                // Only code 1001 counts as success. The returned data replaces the
                                // stored user, JPush delivery is resumed, and the main screen
                                // opens with no delay. Any other code, a failed request or a parse
                                // error ends in splashError.
                                if (code.equals("1001")) {
                                    JSONObject userResult = response.getJSONObject("data");
                                    //Gson将返回的json转换成Java对象
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    User userTemp = gson.fromJson(userResult.toString(),
                                            new TypeToken<User>() {
                                            }.getType());
                                    UserHolder.getInstance().setLoginUser(userTemp);
                                    //推送恢复
                                    JPushInterface.resumePush(getApplicationContext());
                                    //跳转至主页面
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    finish();
                                } else {
                                    splashError();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                splashError();
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                }
            } else {
                // With no stored login, this waits sleepTime on a background thread so the splash
                // stays shown, then opens the login screen and closes this one.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                }).start();
            }
        }
    }

    /**
     * Waits sleepTime on a new thread, then calls the base activity's error. Every failure in
     * onStart therefore keeps the splash up for two seconds before it is reported.
     */
    private void splashError() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The qualified super call reaches the base class's error from inside the
                // anonymous Runnable.
                SplashActivity.super.error();
            }
        }).start();
    }

    @Override
    public void initHead() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    /**
     * Runs from onCreate, so the update service starts before onStart makes its decision.
     */
    @Override
    public void loadData() {

        Log.i(TAG, "启动更新服务");
        //启动更新服务
        startService(new Intent(SplashActivity.this, UpdateService.class));

    }

}
