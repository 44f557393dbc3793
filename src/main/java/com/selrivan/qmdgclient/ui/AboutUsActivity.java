/*
 * Screen with a back button and a text line showing the version from getVersion. onCreate runs
 * initHead, initView, initListener and loadData in that order, and each step uses views found by
 * the steps before it.
 */
package com.selrivan.qmdgclient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.ui.base.BaseActivity;

/**
 * 关于我们：显示当前版本
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private TextView about_version_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        // The header title is a Button used as a label.
        btn_header_title.setText("关于我们");
    }

    @Override
    public void initView() {
        about_version_code = (TextView) findViewById(R.id.about_version_code);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        about_version_code.setText("版本 " + getVersion());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_header_back) {
            // The back button acts like the system back key.
            onBackPressed();
        }
    }
}
