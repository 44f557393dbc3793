/*
 * Checks the QR code screens, the WeChat share entries and one help page, with user 13800000001
 * logged in before each test. QR codes are read back from the ImageView's bitmap with ZXing, which
 * needs the native graphics mode so the bitmap holds real pixels. Sharing is checked through
 * WXAPIFactory.lastReq, the last request handed to the WeChat API, after tapping either the share
 * popup or buttons on the share screen. The personal QR code is AES-decrypted to check that it
 * carries the user id and the aid and gid extras.
 */
package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.ui.BannerDetailActivity;
import com.selrivan.qmdgclient.ui.MyCenterActivity;
import com.selrivan.qmdgclient.ui.MyQrCodeActivity;
import com.selrivan.qmdgclient.ui.MyShareActivity;
import com.selrivan.qmdgclient.ui.PartTimeJobDetailActivity;
import com.selrivan.qmdgclient.ui.SettingActivity;
import com.selrivan.qmdgclient.util.AESUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** QR codes, sharing to WeChat and the help pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * Set by login() before each test; the personal QR code test expects this user's id.
     */
    private User user;

    @Before
    public void login() throws Exception {
        TestSupport.waitForServer();
        user = TestSupport.loginAs("13800000001");
    }

    /**
     * Copies the pixels row by row with the bitmap's width as stride, lets HybridBinarizer turn
     * their luminance into black and white, and decodes with QRCodeReader, which throws when no
     * code is found. The drawable must be a BitmapDrawable, or the cast fails.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Taps an entry of the share popup and gives the request WeChat got. */
    private static SendMessageToWX.Req share(int entry) {
        // Uses the latest popup window of the application, so the preceding click must have shown
        // the share popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        // The cast assumes the last request sent was a SendMessageToWX.Req.
        return (SendMessageToWX.Req) WXAPIFactory.lastReq;
    }

    @Test
    public void myQrCodeCarriesTheEncryptedUserJobAndGroup() throws Exception {
        MyQrCodeActivity qr = TestSupport.open(MyQrCodeActivity.class, new Intent().putExtra("aid", 2).putExtra("gid", 102));
        assertEquals("小王", ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());
        // getCreatedFromResId shows the level icon was loaded from level_2.
        assertEquals(R.drawable.level_2, shadowOf(((ImageView) qr.findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());
        // The QR text is Base64 of AES/ECB/PKCS5 cipher text under AESUtil.KEY's UTF-8 bytes; for
        // a user with id 7 it must decrypt to "7,2,102".
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESUtil.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(decode((ImageView) qr.findViewById(R.id.iv_qrcode))));
        assertEquals(user.getId() + ",2,102", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void jobAndSettingsShareThroughThePopup() {
        PartTimeJobDetailActivity detail = TestSupport.open(PartTimeJobDetailActivity.class, new Intent().putExtra("activeId", 10));
        waitUntil("the job", () -> ((TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals("商场导购"));
        click(detail, R.id.btn_header_share);
        // tv_pyq must share to the Timeline scene; tv_wx below must share to the Session scene.
        SendMessageToWX.Req moments = share(R.id.tv_pyq);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("兼职活动（商场导购）", moments.message.title);
        // The shared link is built from the job id passed in the intent.
        assertEquals("http://wap.jobs-app.example/task/detail?id=10", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

        SettingActivity setting = TestSupport.open(SettingActivity.class, new Intent());
        // The settings share entry shares the app's own page under a fixed title.
        click(setting, R.id.rl_my_share);
        SendMessageToWX.Req chat = share(R.id.tv_wx);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("这个客户端超级好用", chat.message.title);
        assertEquals("http://www.app.example/", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
    }

    @Test
    public void shareTheAppByQrCodeChatAndMoments() throws Exception {
        MyShareActivity share = TestSupport.open(MyShareActivity.class, new Intent());
        // The share screen's QR code holds the plain APK download address, with no encryption.
        assertEquals("http://www.app.example/download/app.apk", decode((ImageView) share.findViewById(R.id.iv_qrcode)));
        click(share, R.id.tv_share_wechat);
        // These buttons send to WeChat directly, with no popup in between.
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
        click(share, R.id.tv_share_circleOfFriends);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("http://www.app.example/", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
    }

    @Test
    public void helpPageShowsItsTitleAndLoadsItsAddress() throws Exception {
        MyCenterActivity center = TestSupport.open(MyCenterActivity.class, new Intent());
        click(center, R.id.tv_integration_rule);
        // The points-rule link must open BannerDetailActivity with the page title in its header.
        // The shadow WebView records the last URL passed to loadUrl.
        BannerDetailActivity page = (BannerDetailActivity) TestSupport.open(TestSupport.nextStarted());
        assertEquals("积分规则", ((TextView) page.findViewById(R.id.btn_header_title)).getText().toString());
        assertEquals("http://wap.jobapp.example/faq/c_score", shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }
}
