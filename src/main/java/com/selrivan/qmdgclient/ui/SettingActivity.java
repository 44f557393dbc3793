/*
 * Settings screen: a header with back navigation and a list of rows. The rows open the
 * change-password, about and feedback screens, share the app, or exit after a confirmation. The
 * init methods run in onCreate in the order shown, so views are looked up before listeners are
 * attached. A single onClick routes every tap by view id.
 */
package com.selrivan.qmdgclient.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.LogUtil;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(SettingActivity.class);

    private Button btn_header_back;//标题栏左侧按钮
    private Button btn_header_title;//标题栏标题
    private Button btn_header_publish;//标题栏右侧按钮

    private RelativeLayout rl_edit_password;//修改密码
    private RelativeLayout rl_edit_withdraw;//修改提现密码
    private RelativeLayout rl_my_share;//分享
    private RelativeLayout rl_feedback;//建议
    private RelativeLayout rl_about_us;//关于我们

    private Button bt_exit;//退出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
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
        btn_header_title.setText("设置");
        // The right header button is hidden but keeps its space, since INVISIBLE is used rather
        // than GONE.
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        rl_edit_password = (RelativeLayout) findViewById(R.id.rl_edit_password);
        rl_edit_withdraw = (RelativeLayout) findViewById(R.id.rl_edit_withdraw);
        rl_my_share = (RelativeLayout) findViewById(R.id.rl_my_share);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        bt_exit = (Button) findViewById(R.id.bt_exit);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        rl_edit_password.setOnClickListener(this);
        rl_edit_withdraw.setOnClickListener(this);
        rl_my_share.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
    }

    /**
     * The rows are static, so nothing is loaded here.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each navigation row just starts its screen. This one stays on the back stack, so
            // Back from there returns here.
            case R.id.rl_edit_password://修改密码
                Intent intent = new Intent(SettingActivity.this,EditPassActivity.class);
                startActivity(intent);
                break;
            // The launcher icon is decoded as the share thumbnail. The row itself is passed as the
            // anchor view for the share popup, along with the link, title and message text.
            case R.id.rl_my_share:
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                this.showSharePopWindow(rl_my_share,
                        "http://www.app.example/", "这个客户端超级好用",
                        "我正在使用“全民打工”，在这里利用空闲时间兼职赚钱，你也来下载吧！",
                        thumb);
                break;
            case R.id.rl_about_us://关于我们
                Intent intent_us = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent_us);
                break;
            case R.id.rl_feedback://意见反馈
                Intent intent_feedback = new Intent(SettingActivity.this, SuggestionFeedbackActivity.class);
                startActivity(intent_feedback);
                break;
            // Exit asks first: only the positive button calls UserHolder.exitApp. The negative
            // button has no listener, so it only closes the dialog.
            case R.id.bt_exit://退出
                new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出全民打工吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UserHolder.getInstance().exitApp();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            // The header's back button behaves like the system Back key.
            case R.id.btn_header_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

}
