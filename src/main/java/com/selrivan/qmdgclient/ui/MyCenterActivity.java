/*
 * Builds the personal-centre screen from the cached login user: nick, account, verification state,
 * avatar, level badge and points left to the next level. onCreate draws it once from the cache.
 * onResume then asks the server for a fresh user, stores it in UserHolder and redraws through the
 * same loadData. Taps on the rows open other screens. Tapping the avatar starts a picker for a
 * result, and a returned path is sent to the server by changeAvatar, which updates both the cached
 * user and the image. Every request sends the token of the cached login user.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.bean.VerifyState;
import com.selrivan.qmdgclient.custom.CircleImageView;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.Constants;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(MyCenterActivity.class);

	/**
	 * Request code that ties the avatar picker launched in onClick to the check in
	 * onActivityResult.
	 */
	public static final int REQUEST_AVATAR = 101;

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_notification;

	private RelativeLayout rl_my_parttimejob;
	private RelativeLayout rl_my_account;
	private RelativeLayout rl_focus_company;
	private RelativeLayout rl_my_reputation;
	private RelativeLayout rl_real_name_registration;
	private RelativeLayout rl_setting;
	private RelativeLayout rl_help;

	private CircleImageView iv_user_head;
	private TextView tv_nick;
	private TextView tv_account;
	private TextView tv_verfity;
	private TextView tv_integration_rule;
	private ImageView iv_level;
	private TextView tv_remain_score;
	private ProgressBar pb_score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_center);

		initHead();
		initView();
		initListener();
		// Drawing from the cache here gives the screen content at once, before the onResume
		// refresh reply arrives.
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);

		btn_header_title.setText("个人中心");
		btn_header_notification.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		rl_my_parttimejob = (RelativeLayout) findViewById(R.id.rl_my_parttimejob);
		rl_my_account = (RelativeLayout) findViewById(R.id.rl_my_account);
		rl_focus_company = (RelativeLayout) findViewById(R.id.rl_focus_company);
		rl_my_reputation = (RelativeLayout) findViewById(R.id.rl_my_reputation);
		rl_real_name_registration = (RelativeLayout) findViewById(R.id.rl_real_name_registration);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);

		iv_user_head = (CircleImageView) findViewById(R.id.iv_user_head);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_verfity = (TextView) findViewById(R.id.tv_verfity);
		tv_integration_rule = (TextView) findViewById(R.id.tv_integration_rule);
		iv_level = (ImageView) findViewById(R.id.iv_level);
		tv_remain_score = (TextView) findViewById(R.id.tv_remain_score);
		pb_score = (ProgressBar) findViewById(R.id.pb_score);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);

		iv_user_head.setOnClickListener(this);
		tv_integration_rule.setOnClickListener(this);
		rl_my_parttimejob.setOnClickListener(this);
		rl_my_account.setOnClickListener(this);
		rl_focus_company.setOnClickListener(this);
		rl_my_reputation.setOnClickListener(this);
		rl_real_name_registration.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_help.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		User user = UserHolder.getInstance().getLoginUser();
		String nick =user.getNick();
		tv_nick.setText(nick);
		tv_account.setText(user.getAccount());
		tv_verfity.setText(VerifyState.getStateById(user.getVerify()).getName());

		/**
		 * 头像
		 */
		String avatarUrl =user.getAvatar();
		// An empty or null avatar path leaves the image view as it is. Otherwise the URL is a
		// fixed prefix, then the stored path, then the "!avatar" suffix, and changeAvatar builds
		// the same form.
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.getInstance().displayImage("http://files.jobapp.example" + avatarUrl + "!avatar", iv_user_head);
		}

		/**
		 * 不同等级显示不同的级别图片，及距离下一级相差的分数
		 */
		Integer level = UserHolder.getInstance().getLoginUser().getLevel();
		Integer integral = UserHolder.getInstance().getLoginUser().getIntegral();

		// Each level has its own cap: 99, 499, 1199, 2499, 4999 and 7999 for levels 1 to 6. The
		// remaining text is the cap minus the points, and the bar is the points as a percentage of
		// the cap. A level outside 1 to 6 matches no case and leaves the badge, text and bar
		// unchanged.
		switch (level) {
		case 1:
			iv_level.setImageResource(R.drawable.level_1);
			tv_remain_score.setText((99 - integral) + "");
			// Multiplying before dividing keeps the integer percentage from truncating to 0. At
			// level 2 with 300 points the text shows 499 - 300 = 199, and the bar gets 300 * 100 /
			// 499 = 60, whereas 300 / 499 alone would be 0.
			pb_score.setProgress(integral * 100 / 99);
			break;
		case 2:
			iv_level.setImageResource(R.drawable.level_2);
			tv_remain_score.setText((499 - integral) + "");
			pb_score.setProgress(integral * 100 / 499);
			break;
		case 3:
			iv_level.setImageResource(R.drawable.level_3);
			tv_remain_score.setText((1199 - integral) + "");
			pb_score.setProgress(integral * 100 / 1199);
			break;
		case 4:
			iv_level.setImageResource(R.drawable.level_4);
			tv_remain_score.setText((2499 - integral) + "");
			pb_score.setProgress(integral * 100 / 2499);
			break;
		case 5:
			iv_level.setImageResource(R.drawable.level_5);
			tv_remain_score.setText((4999 - integral) + "");
			pb_score.setProgress(integral * 100 / 4999);
			break;
		case 6:
			iv_level.setImageResource(R.drawable.level_6);
			tv_remain_score.setText((7999 - integral) + "");
			pb_score.setProgress(integral * 100 / 7999);
			break;
		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return from the screens opened below. Other
		// screens' changes to the user therefore show once the refresh reply comes in.
		refreshUser();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed avatar pick is handled. A cancelled pick or any other request code does
		// nothing, and so does a result whose "path" extra is empty.
		if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String path = bundle.getString("path");
			if(!TextUtils.isEmpty(path)){
				changeAvatar(path);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_integration_rule:
			Intent intent = new Intent(this, BannerDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://wap.jobapp.example/faq/c_score");
			bundle.putString("title", "积分规则");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_my_parttimejob:
			Intent intent1 = new Intent(this, MyPartTimeJobActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_my_account:
			Intent intent2 = new Intent(this, MyAccountActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_focus_company:
			Intent intent3 = new Intent(this, FocusCompanyActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_my_reputation:
			Intent intent4 = new Intent(this, MyCreditActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_real_name_registration:
			User user = UserHolder.getInstance().getLoginUser();

			VerifyState verfityState = VerifyState.getStateById(user.getVerify());
			// Users already in the VERIFYSUCCESS state get no screen on this tap. Every other
			// state opens the registration screen.
			if (verfityState != VerifyState.VERIFYSUCCESS) {
				Intent intent5 = new Intent(this, RealNameRegistActivity.class);
				startActivity(intent5);
			}
			break;
		case R.id.rl_setting:
			Intent intent6 = new Intent(this, SettingActivity.class);
			startActivity(intent6);
			break;
		case R.id.rl_help:
			Intent intent7 = new Intent(this, BannerDetailActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("url", "http://wap.jobapp.example/faq/c_help");
			bundle1.putString("title", "帮助");
			intent7.putExtras(bundle1);
			startActivity(intent7);
			break;
		case R.id.iv_user_head:
			Intent intent8 = new Intent(this, ChoiceHeadImgActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putBoolean("needTailor", true);
			// Asks the picker to crop the image and passes the save path built for this user. The
			// picker's reply comes back to onActivityResult under REQUEST_AVATAR.
			bundle2.putString("upYunSavePath", Constants.getUserAvatarSavePath(UserHolder.getInstance().getLoginUser()));
			intent8.putExtras(bundle2);
			startActivityForResult(intent8, REQUEST_AVATAR);
			break;
		case R.id.btn_header_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the new avatar path with the token. On a "1001" code it updates the cached user and
	 * the image view, and on any other code it toasts the server's message.
	 */
	private void changeAvatar(String avatarPth) {
		// 显示进度框
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("pic", avatarPth);

		HttpUtil.post("http://api.jobapp.example/user/avatar", params, new JsonHttpResponseHandler() {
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
						// The cached user is updated only after the server accepts the change. A
						// later loadData from the cache then shows the new avatar even before a
						// refresh returns.
						UserHolder.getInstance().getLoginUser().setAvatar(avatarPth);
						ImageLoader.getInstance().displayImage("http://files.jobapp.example" + avatarPth + "!avatar", iv_user_head);
						Toast.makeText(getApplicationContext(), "修改头像成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} finally {
					// The dialog is closed on success, on a code other than "1001" and on a parse
					// error. Both failure overloads close it too.
					pDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Runs quietly with no progress dialog, so the screen stays usable. Failures and codes other
	 * than "1001" are only logged, and the cached user is kept unchanged.
	 */
	protected void refreshUser(){
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		
		HttpUtil.post("http://api.jobapp.example/user/refresh", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "刷新用户信息，服务器请求失败");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "刷新用户信息，服务器请求失败");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.getString("code");
					String msg = response.getString("msg");


					if (code.equals("1001")) {			
						JSONObject data = response.getJSONObject("data");
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						User userTemp = gson.fromJson(data.toString(),new TypeToken<User>(){}.getType());
						// The parsed reply replaces the whole cached login user, which every other
						// screen reads through UserHolder. loadData then redraws this screen from
						// it.
						UserHolder.getInstance().setLoginUser(userTemp);
						loadData();
					} else {
						Log.e(TAG, "刷新用户信息"+msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "刷新用户信息"+e.getMessage());
				}
			}
		});
	}
}
