/*
 * Web page screen. The launching intent's extras supply the header title and the address loaded
 * into the WebView. The init steps run in order, so loadData finds the WebView already set up.
 */
package com.selrivan.qmdgclient.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.ui.base.BaseActivity;

/**
 * 网页：常见问题、帮助、规则，标题和地址来自intent
 */
public class BannerDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private WebView wv_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        // The intent must carry extras; without them, getExtras returns null and this line fails.
        btn_header_title.setText(getIntent().getExtras().getString("title"));
    }

    @Override
    public void initView() {
        wv_webview = (WebView) findViewById(R.id.wv_webview);
        // With a WebViewClient set, links followed on the page load inside this WebView rather
        // than leaving the app.
        wv_webview.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        wv_webview.loadUrl(getIntent().getExtras().getString("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_header_back) {
            onBackPressed();
        }
    }
}
