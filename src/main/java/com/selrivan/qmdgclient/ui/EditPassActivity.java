/*
 * Lets the logged-in user change their password. On submit, validate checks the three fields in
 * order and stops at the first problem, showing a toast and moving focus to that field. Next the
 * stored token is checked: an empty token sends the user to LoginActivity. Otherwise editPass
 * posts the hashed old and new passwords with the token. A "1001" reply also returns the user to
 * LoginActivity and closes this screen. loadData has nothing to load here.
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
import android.widget.Toast;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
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
 * 修改密码
 */
public class EditPassActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(EditPassActivity.class);
	private Button btn_submit;// 提交按钮
	private Button btn_header_back;// 返回按钮
	private Button btn_header_title;// 标题
	private Button btn_header_publish;// 发布按钮
	private EditText et_old_pass;// 旧密码
	private EditText et_new_pass;// 新密码
	private EditText et_new_pass_again;// 确认新密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pass);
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
		btn_header_title.setText("修改密码");
		// The publish button is hidden rather than removed, so it keeps its place in the header.
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		et_old_pass = (EditText) findViewById(R.id.et_old_pass);
		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_new_pass_again = (EditText) findViewById(R.id.et_new_pass_again);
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
			// 提交按钮事件
			String oldPass = et_old_pass.getText().toString();//旧密码
			String newPass = et_new_pass.getText().toString();//新密码
			String newPassAgain = et_new_pass_again.getText().toString();//确认新密码
			// The token is looked up only after the form passes, so an input error is reported
			// before any login check.
			if (validate(oldPass, newPass, newPassAgain)) {
				String token = UserHolder.getInstance().getLoginUser()
						.getToken();
				// An empty token makes the user log in again, and this screen is closed so back
				// does not return to it.
				if (TextUtils.isEmpty(token)) {
					Toast.makeText(getApplicationContext(), "用户登录已失效，请重新登录!",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this, LoginActivity.class));
					finish();
					break;
				}
				editPass(oldPass, newPass, token);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 表单验证
	 * 
	 * @param oldPass
	 * @param newPass
	 * @param newPassAgain
	 * @return
	 */
	private boolean validate(String oldPass, String newPass,
			String newPassAgain) {
		// Starts false and becomes true only when every check passes. Example: "abc", "123456",
		// "123457" stops at the mismatch check, with focus on the confirm field.
		boolean result = false;
		if (TextUtils.isEmpty(oldPass)) {
			Toast.makeText(getApplicationContext(), "请输入旧密码!",
					Toast.LENGTH_SHORT).show();
			et_old_pass.requestFocus();
		} else if (TextUtils.isEmpty(newPass)) {
			Toast.makeText(getApplicationContext(), "请输入新密码!",
					Toast.LENGTH_SHORT).show();
			et_new_pass.requestFocus();
		} else if (TextUtils.isEmpty(newPassAgain)) {
			Toast.makeText(getApplicationContext(), "请再次输入新密码!",
					Toast.LENGTH_SHORT).show();
			et_new_pass_again.requestFocus();
		} else if (!newPass.equals(newPassAgain)) {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致!",
					Toast.LENGTH_SHORT).show();
			et_new_pass_again.requestFocus();
		} else if (!REUtil.isMobilePassword(newPass)) {
			Toast.makeText(getApplicationContext(),
					R.string.message_password_wrong, Toast.LENGTH_SHORT).show();
			et_new_pass.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 修改密码
	 * 
	 * @param password
	 * @param newPassword
	 * @param token
	 */
	private void editPass(String password, String newPassword, String token) {
		pDialog = ProgressDialog.show(EditPassActivity.this, null, "正在修改密码...");
		RequestParams params = new RequestParams();
		// Only hashed values go into the request: each password has the same fixed suffix appended
		// and is then passed through MD5Util.GetMD5Code.
		params.put("password", MD5Util.GetMD5Code(password + "qmdg"));
		params.put("npassword", MD5Util.GetMD5Code(newPassword + "qmdg"));
		params.put("token", token);
		HttpUtil.post("http://api.example/user/reset", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					// A failure with a JSON body shows a different prompt from the text-body
					// failure, though both dismiss the dialog.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"服务器请求失败，请重新修改密码!", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// On success the user is sent to log in again, and this activity
							// finishes so it is not left on the back stack.
							if (code.equals("1001")) {
								Toast.makeText(getApplicationContext(), "修改成功!",
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(EditPassActivity.this,
										LoginActivity.class));
								EditPassActivity.this.finish();
							} else if (code.equals("1002")) {
								Toast.makeText(getApplicationContext(), "修改失败",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}
					}
				});
	}
}
