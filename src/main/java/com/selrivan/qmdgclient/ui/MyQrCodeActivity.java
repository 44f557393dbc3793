/*
 * Shows the logged-in user's QR code screen with name, avatar, level badge and a QR image.
 * loadData reads the aid and gid extras from the launching intent and joins them with the user id.
 * It encrypts that text with AESUtil and renders the result as a 480 by 480 QR bitmap. Any
 * exception during this setup is caught and logged, and the views not yet filled stay as they
 * were.
 */
package com.selrivan.qmdgclient.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.custom.CircleImageView;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.AESUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.selrivan.qmdgclient.util.QRCodeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(MyQrCodeActivity.class);

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;
    private TextView tv_name;
    private CircleImageView iv_avatar;
    private ImageView iv_level;
    private ImageView iv_qrcode;
    /**
     * Set from the intent extras in loadData and used only in the QR payload.
     */
    private Integer aid;
    private Integer gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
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
        btn_header_title.setText("我的二维码");
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        iv_level = (ImageView) findViewById(R.id.iv_level);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        try {
            User user = UserHolder.getInstance().getLoginUser();
            // Builds the image URL from a fixed host, the user's avatar path and an "!avatar"
            // suffix. It runs before the extras are read, so the avatar still loads if that step
            // throws.
            ImageLoader.getInstance().displayImage("http://files.app.example" + user.getAvatar() + "!avatar", iv_avatar);
            // Bundle.getInt returns 0 for a missing key. A launch with no extras at all throws
            // here, and the catch then leaves the name, QR image and level badge unset.
            aid = getIntent().getExtras().getInt("aid");
            gid = getIntent().getExtras().getInt("gid");
            // For user id 42, aid 7 and gid 3, the text is "42,7,3" before encryption.
            String qrStr = user.getId() + "," + aid + "," + gid;
            tv_name.setText(user.getNick());
            //加密，二维码生成
            iv_qrcode.setImageBitmap(QRCodeUtil.generateQRCode(new AESUtil().encrypt(qrStr.getBytes()), 480, 480));
            // Levels 1 to 6 each select a badge, and any other value leaves iv_level unchanged.
            switch (user.getLevel()) {
                case 1:
                    iv_level.setImageResource(R.drawable.level_1);
                    break;
                case 2:
                    iv_level.setImageResource(R.drawable.level_2);
                    break;
                case 3:
                    iv_level.setImageResource(R.drawable.level_3);
                    break;
                case 4:
                    iv_level.setImageResource(R.drawable.level_4);
                    break;
                case 5:
                    iv_level.setImageResource(R.drawable.level_5);
                    break;
                case 6:
                    iv_level.setImageResource(R.drawable.level_6);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }
}
