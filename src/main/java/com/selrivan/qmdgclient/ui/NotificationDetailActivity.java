/*
 * Shows one notification's title, time and content, all taken from the extras of the starting
 * intent; no request is made, and the back button just leaves.
 */
package com.selrivan.qmdgclient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.ui.base.BaseActivity;

/**
 * 消息详情：标题、时间、内容来自消息列表
 */
public class NotificationDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_title.setText("消息详情");
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The caller must put all three keys, title, time and content, as strings in the extras of
        // the starting intent, since this screen has no other source for them.
        Bundle bundle = getIntent().getExtras();
        tv_title.setText(bundle.getString("title"));
        tv_time.setText(bundle.getString("time"));
        tv_content.setText(bundle.getString("content"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_header_back) {
            onBackPressed();
        }
    }
}
