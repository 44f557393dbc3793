/*
 * Lets the logged-in user type feedback and submit it with their token. onClick trims the text
 * and, when it is empty, warns and refocuses the field; otherwise it calls sendFeedback, which
 * shows a progress dialog and posts the content. A success code thanks the user and closes the
 * screen. Any other code shows the server's msg, and a network failure shows a retry message; in
 * both cases the typed text stays in place.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestionFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private EditText et_feedback;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_title.setText("意见反馈");
    }

    @Override
    public void initView() {
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // Trimming means text made only of spaces is treated as empty and never sent.
                String content = et_feedback.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getApplicationContext(), "请输入您的意见!", Toast.LENGTH_SHORT).show();
                    et_feedback.requestFocus();
                } else {
                    sendFeedback(content);
                }
                break;
        }
    }

    private void sendFeedback(String content) {
        // pDialog is declared outside this class; the two failure handlers and the success
        // handler's finally block each dismiss it.
        pDialog = ProgressDialog.show(this, null, "提交中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("content", content);
        HttpUtil.post("http://api.app.example/user/feedback", params, new JsonHttpResponseHandler() {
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
                    // Only the string code 1001 counts as success, and the screen closes only
                    // then, so the user can submit again after any other result.
                    if (response.getString("code").equals("1001")) {
                        Toast.makeText(getApplicationContext(), "感谢您的反馈!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing code or msg key ends up here with only a stack trace; the finally
                    // block still closes the dialog.
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }
}
