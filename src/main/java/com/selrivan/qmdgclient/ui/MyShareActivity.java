/*
 * Shows a share screen with a QR code for a download link, and sends a fixed webpage message to
 * WeChat. onCreate builds the WeChat API handle first, then finds the views, attaches this
 * activity as the click listener and draws the QR bitmap. Tapping the chat or moments entry calls
 * share, which builds the same message each time and differs only in the scene passed to the
 * handle.
 */
package com.selrivan.qmdgclient.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.LogUtil;
import com.selrivan.qmdgclient.util.QRCodeUtil;
import com.selrivan.qmdgclient.util.WebChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 我的分享界面
 */
public class MyShareActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.makeLogTag(MyShareActivity.class);
	private Button btn_header_back, btn_header_title, btn_header_publish;
	private TextView tv_share_wechat, tv_share_circleOfFriends, tv_share_qq;
	private ImageView iv_qrcode;

	/**
	 * Created once in onCreate and reused by every share call.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the layout and listeners, so the handle exists before any click can reach
		// share.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		setContentView(R.layout.activity_my_share);
		initHead();
		initView();
		initListener();
		loadData();
	}

	/**
	 * @category 头部View
	 */
	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
		btn_header_title.setText("分享");
		// INVISIBLE, not GONE, so the hidden button still takes its space in the header.
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {

		tv_share_wechat = (TextView) findViewById(R.id.tv_share_wechat);
		tv_share_circleOfFriends = (TextView) findViewById(R.id.tv_share_circleOfFriends);
		tv_share_qq = (TextView) findViewById(R.id.tv_share_qq);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

	}

	@Override
	public void initListener() {

		btn_header_back.setOnClickListener(this);
		tv_share_wechat.setOnClickListener(this);
		tv_share_circleOfFriends.setOnClickListener(this);
		tv_share_qq.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		try {
			String downloadUrl = "http://www.app.example/download/app.apk";
			// Encodes the URL as a 400×400 bitmap; if generation or display throws, the error is
			// logged and the image view gets no QR bitmap.
			Bitmap bitmap = QRCodeUtil.generateQRCode(downloadUrl, 400, 400);
			iv_qrcode.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the two WeChat entries have cases here; any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.tv_share_wechat:// 微信
			share(SendMessageToWX.Req.WXSceneSession);

			break;

		case R.id.tv_share_circleOfFriends:// 朋友圈

			share(SendMessageToWX.Req.WXSceneTimeline);

			break;

		case R.id.btn_header_back:// 返回

			MyShareActivity.this.onBackPressed();

			break;

		}
	}

	// 分享
	private void share(int flag) {
		// Each call rebuilds the whole message: a fixed link, title and description, plus a
		// thumbnail decoded from the launcher icon, sent to the scene the caller picks (session
		// for a chat, timeline for moments).
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.app.example/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "快来注册使用全民打工把";
		msg.description = "我正在使用全民打工，非常好用，大家也来下载吧";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.thumbData = WebChatUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with its own transaction id.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// The id is the type followed by the current millisecond count, so "webpage" gives
		// "webpage" plus digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
