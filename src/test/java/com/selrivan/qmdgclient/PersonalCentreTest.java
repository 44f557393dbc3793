/*
 * Covers the personal centre for a freshly registered user: what it shows, where its entries lead,
 * and the avatar path from picking a photo through cropping and upload to the new picture. NATIVE
 * graphics mode gives real bitmap pixels and sizes, which the avatar test needs to encode a PNG
 * and measure the served image. The avatar result passes through two activities. The centre starts
 * the picker for a result with a save path; the picker starts a gallery pick and uploads; its
 * result intent is then fed back to the centre, which saves the path on the user.
 */
package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.text;
import static com.selrivan.qmdgclient.TestSupport.waitForToast;
import static com.selrivan.qmdgclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.ui.BannerDetailActivity;
import com.selrivan.qmdgclient.ui.ChoiceHeadImgActivity;
import com.selrivan.qmdgclient.ui.FocusCompanyActivity;
import com.selrivan.qmdgclient.ui.MyAccountActivity;
import com.selrivan.qmdgclient.ui.MyCenterActivity;
import com.selrivan.qmdgclient.ui.MyCreditActivity;
import com.selrivan.qmdgclient.ui.MyPartTimeJobActivity;
import com.selrivan.qmdgclient.ui.RealNameRegistActivity;
import com.selrivan.qmdgclient.ui.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The personal centre and the photo upload behind the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest {
    /**
     * Registered anew before each test, so the centre starts from an unverified user with a zero
     * balance.
     */
    private User user;

    @Before
    public void freshUser() throws Exception {
        TestSupport.waitForServer();
        user = TestSupport.store(TestSupport.registerNew());
    }

    @Test
    public void centreShowsTheUserAndRefreshesOnResume() throws Exception {
        // Built through a controller so the test can later pause and resume this same instance.
        ActivityController<MyCenterActivity> controller = Robolectric.buildActivity(MyCenterActivity.class).setup();
        MyCenterActivity center = controller.get();
        assertEquals(user.getNick(), text(center, R.id.tv_nick));
        assertEquals("0.00", text(center, R.id.tv_account));
        assertEquals("未认证", text(center, R.id.tv_verfity));
        // The level icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.level_1, shadowOf(((ImageView) center.findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());
        assertEquals("99", text(center, R.id.tv_remain_score));

        // Submits the real-name data straight to the server, so only a refresh can show the new
        // state.
        TestSupport.post("http://api.app.example/user/certification", "token=" + user.getToken() + "&real_name=x&idcard_number=1");
        // Pausing and resuming makes the screen fetch the user again, and the verification label
        // changes to pending review.
        controller.pause().resume();
        waitUntil("the refreshed user", () -> text(center, R.id.tv_verfity).equals("审核中"));
        assertEquals(0, ((ProgressBar) center.findViewById(R.id.pb_score)).getProgress());
    }

    @Test
    public void entriesOpenTheirScreensAndRealNameOnlyUntilVerified() throws Exception {
        MyCenterActivity center = TestSupport.open(MyCenterActivity.class, new Intent());
        // Each row pairs a centre entry with the screen its click must start. The real-name entry
        // still opens a screen because this user is unverified.
        Object[][] entries = {{R.id.rl_my_parttimejob, MyPartTimeJobActivity.class}, {R.id.rl_my_account, MyAccountActivity.class},
                {R.id.rl_focus_company, FocusCompanyActivity.class}, {R.id.rl_my_reputation, MyCreditActivity.class},
                {R.id.rl_real_name_registration, RealNameRegistActivity.class}, {R.id.rl_setting, SettingActivity.class},
                {R.id.rl_help, BannerDetailActivity.class}};
        for (Object[] entry : entries) {
            click(center, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), TestSupport.nextStarted().getComponent().getClassName());
        }
        TestSupport.loginAs("13800000001");
        MyCenterActivity verified = TestSupport.open(MyCenterActivity.class, new Intent());
        click(verified, R.id.rl_real_name_registration);
        // For an account that is already verified, the real-name entry starts nothing.
        assertNull(shadowOf(verified).getNextStartedActivity());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        MyCenterActivity center = TestSupport.open(MyCenterActivity.class, new Intent());
        click(center, R.id.iv_user_head);
        ShadowActivity.IntentForResult choice = shadowOf(center).getNextStartedActivityForResult();
        // The picker is started with the centre's avatar request code, asks for cropping and
        // carries the path to save under.
        assertEquals(MyCenterActivity.REQUEST_AVATAR, choice.requestCode);
        assertTrue(choice.intent.getExtras().getBoolean("needTailor"));
        String path = choice.intent.getExtras().getString("upYunSavePath");

        ChoiceHeadImgActivity picker = (ChoiceHeadImgActivity) TestSupport.open(choice.intent);
        click(picker, R.id.tv_album_ar);
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 200 by 100 blue PNG is written to a temp file and returned as the gallery pick; its
        // non-square shape lets the 100 by 100 check below tell the stored avatar from the
        // original.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker finishes after the upload, and its result carries the same path it was given.
        waitUntil("the upload", picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(path, result.getStringExtra("path"));
        // Fetches the stored file with the !avatar suffix appended to the path.
        try (InputStream in = new URL("http://files.jobapp.example" + path + "!avatar").openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(100, served.getWidth());
            assertEquals(100, served.getHeight());
        }

        // Feeding the picker's result back makes the centre save the path on the user, confirmed
        // by the toast and by the avatar field on the server.
        shadowOf(center).receiveResult(choice.intent, Activity.RESULT_OK, result);
        waitForToast("修改头像成功");
        assertEquals(path, TestSupport.post("http://api.jobapp.example/user/refresh", "token=" + user.getToken())
                .getJSONObject("data").getString("avatar"));
        ImageView avatar = (ImageView) center.findViewById(R.id.iv_user_head);
        // The view may still hold the old image while loading, so the wait is for a bitmap 100
        // pixels wide.
        waitUntil("the new avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 100);
    }
}
