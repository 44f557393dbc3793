/*
 * Shows a guide screen whose only action is a close image; closing it records the current version
 * as opened and moves on to the login screen.
 */
package com.selrivan.qmdgclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.ui.base.BaseActivity;

/**
 * 引导页：每个版本第一次打开时显示，进入后记录该版本已打开
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_close_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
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
        iv_close_guide = (ImageView) findViewById(R.id.iv_close_guide);
    }

    @Override
    public void initListener() {
        iv_close_guide.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_guide:
                // The value from getVersion is saved before leaving. finish removes this screen
                // from the back stack, so Back from login does not return here.
                UserHolder.getInstance().setIsHaveOpen(getVersion());
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}
