/*
 * Common base for the app's screens. Each instance is added to the shared UserHolder list when it
 * is created and removed when it is destroyed. Subclasses supply four setup hooks that this class
 * declares but never calls itself. The class also offers the installed version name, a jump back
 * to the login screen, and a share popup at the bottom of the screen that sends a web page to
 * WeChat. The window is dimmed while that popup is open.
 */
package com.selrivan.qmdgclient.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.ui.LoginActivity;
import com.selrivan.qmdgclient.util.WebChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 界面基类：进度框、版本号、出错回到登录、分享弹窗
 */
public abstract class BaseActivity extends Activity {

    protected ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding here and removing in onDestroy keeps UserHolder's list to screens that have not
        // been destroyed. AppLifeTest checks that a destroyed screen leaves the list.
        UserHolder.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        UserHolder.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public abstract void initHead();

    public abstract void initView();

    public abstract void initListener();

    public abstract void loadData();

    /**
     * 当前版本名
     */
    public String getVersion() {
        try {
            // Flag 0 asks for no extra package data. If this app's own package can't be found, the
            // empty string is returned instead of failing.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 出错时回到登录界面
     */
    public void error() {
        // Finishing after starting login takes this screen off the back stack, so pressing back
        // from login doesn't return to it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 分享到微信好友或朋友圈
     */
    public void showSharePopWindow(View parent, final String url, final String title, final String description, final Bitmap thumb) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        // The popup fills the width and wraps its content height. The final true makes it
        // focusable, so it takes input while shown.
        final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pop.setAnimationStyle(R.style.mypopwindow_anim_style);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons share this listener. Cancel only closes the popup; either
                // share button builds and sends the request first.
                if (v.getId() != R.id.btn_canel) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    // Passing false keeps the caller's thumb bitmap usable after it is converted.
                    msg.thumbData = WebChatUtil.bmpToByteArray(thumb, false);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Adding the current time in milliseconds gives each request its own
                    // transaction tag.
                    req.transaction = "webpage" + System.currentTimeMillis();
                    req.message = msg;
                    // tv_wx sends to a chat session. tv_pyq, the only other button that reaches
                    // this line, sends to the timeline.
                    req.scene = v.getId() == R.id.tv_wx ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    IWXAPI api = WXAPIFactory.createWXAPI(BaseActivity.this, "YOUR_WECHAT_APP_ID");
                    api.sendReq(req);
                }
                closePopupWindow(pop);
            }
        };
        view.findViewById(R.id.tv_wx).setOnClickListener(listener);
        view.findViewById(R.id.tv_pyq).setOnClickListener(listener);
        view.findViewById(R.id.btn_canel).setOnClickListener(listener);
        // The window is dimmed before the popup shows. closePopupWindow sets the alpha back to
        // full after dismissing it.
        setShadow();
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 弹窗时背景变暗
     */
    public void setShadow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
    }

    public void closePopupWindow(PopupWindow pop) {
        pop.dismiss();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }
}
