package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.text;
import static com.selrivan.qmdgclient.TestSupport.type;
import static com.selrivan.qmdgclient.TestSupport.waitForToast;
import static com.selrivan.qmdgclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selrivan.qmdgclient.ui.AboutUsActivity;
import com.selrivan.qmdgclient.ui.ChoiceHeadImgActivity;
import com.selrivan.qmdgclient.ui.EditPassActivity;
import com.selrivan.qmdgclient.ui.RealNameRegistActivity;
import com.selrivan.qmdgclient.ui.SettingActivity;
import com.selrivan.qmdgclient.ui.SuggestionFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RealNameAndSettingsTest {

    @Before
    public void serverUp() throws InterruptedException {
        // waitForServer tries port 80 up to 600 times, 100 ms apart, so a slow server gets about a
        // minute before the test fails.
        TestSupport.waitForServer();
    }

    private static RealNameRegistActivity realName() {
        RealNameRegistActivity form = TestSupport.open(RealNameRegistActivity.class, new Intent());
        // Waits until the latest dialog, shown while the form opens, is no longer showing, so the
        // fields are checked only after that.
        waitUntil("the certification", () -> !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    /** Taps the photo, checks what ChoiceHeadImgActivity is asked, and hands back the uploaded path. */
    private static void addPhoto(RealNameRegistActivity form, int photo, int request, String path) {
        click(form, photo);
        // Taking the request from the shadow's queue consumes it, so each photo tap is checked
        // against its own request.
        ShadowActivity.IntentForResult choice = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ChoiceHeadImgActivity.class.getName(), choice.intent.getComponent().getClassName());
        assertEquals(request, choice.requestCode);
        // The form must ask for the picture with needTailor false.
        assertFalse(choice.intent.getExtras().getBoolean("needTailor"));
        // Delivers RESULT_OK with a path extra back to the form for this request, as if the picker
        // had finished.
        shadowOf(form).receiveResult(choice.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
    }

    private static void submitRefused(RealNameRegistActivity form, String message) {
        click(form, R.id.btn_submit);
        waitForToast(message);
    }

    @Test
    public void realNameChecksEachFieldThenGoesUnderReview() throws Exception {
        // A freshly registered user starts uncertified; store makes it the logged-in user the form
        // reads.
        TestSupport.store(TestSupport.registerNew());
        RealNameRegistActivity form = realName();
        assertTrue(form.findViewById(R.id.ed_real_name).isEnabled());
        // The refusals come in a fixed order: name, ID number, handheld photo, front, then back,
        // so each field is filled only after its own message is seen.
        submitRefused(form, "请填写真实姓名");
        type(form, R.id.ed_real_name, "张三");
        submitRefused(form, "请填写身份证号码");
        type(form, R.id.ed_id_card, "110101200001010011");
        submitRefused(form, "请添加手持身份证照片");
        addPhoto(form, R.id.iv_id_card_with, RealNameRegistActivity.REQUEST_IDCARD_WITH, "/idcard/with.jpg");
        submitRefused(form, "请添加身份证正面");
        addPhoto(form, R.id.iv_id_card_positive, RealNameRegistActivity.REQUEST_IDCARD_FRONT, "/idcard/front.jpg");
        submitRefused(form, "请添加身份证反面");
        addPhoto(form, R.id.iv_id_card_negative, RealNameRegistActivity.REQUEST_IDCARD_BEHIND, "/idcard/behind.jpg");
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_id_card_negative_close).getVisibility());
        // The close button removes the back photo and hides itself, so the next submit is refused
        // for the back photo again.
        click(form, R.id.iv_id_card_negative_close);
        assertEquals(View.GONE, form.findViewById(R.id.iv_id_card_negative_close).getVisibility());
        submitRefused(form, "请添加身份证反面");
        addPhoto(form, R.id.iv_id_card_negative, RealNameRegistActivity.REQUEST_IDCARD_BEHIND, "/idcard/behind2.jpg");
        click(form, R.id.btn_submit);
        waitForToast("提交实名资料成功，请等待审核!");
        assertTrue(form.isFinishing());

        // Reopening as the same user must show the submitted name, with the name field and submit
        // button disabled while under review.
        RealNameRegistActivity again = realName();
        waitUntil("the review", () -> text(again, R.id.btn_submit).equals("正在审核中..."));
        assertEquals("张三", text(again, R.id.ed_real_name));
        assertFalse(again.findViewById(R.id.ed_real_name).isEnabled());
        assertFalse(again.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void approvedCertificationLocksTheForm() throws Exception {
        TestSupport.loginAs("13800000001");
        RealNameRegistActivity form = realName();
        waitUntil("the certification", () -> text(form, R.id.btn_submit).equals("审核通过"));
        assertFalse(form.findViewById(R.id.iv_id_card_with).isEnabled());
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void settingsOpenPasswordAboutAndFeedback() throws Exception {
        TestSupport.loginAs("13800000001");
        SettingActivity setting = TestSupport.open(SettingActivity.class, new Intent());
        click(setting, R.id.rl_edit_password);
        // The password screen is only checked by the intent's class name and is never created.
        assertEquals(EditPassActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        click(setting, R.id.rl_about_us);
        // open(Intent) builds the activity named by the intent's component, as Android would after
        // startActivity.
        Activity about = TestSupport.open(TestSupport.nextStarted());
        assertEquals(AboutUsActivity.class, about.getClass());
        assertEquals("版本 1.0.0", text(about, R.id.about_version_code));

        click(setting, R.id.rl_feedback);
        // Feedback refuses an empty text, then thanks the user and finishes once text is typed.
        SuggestionFeedbackActivity feedback = (SuggestionFeedbackActivity) TestSupport.open(TestSupport.nextStarted());
        click(feedback, R.id.btn_submit);
        waitForToast("请输入您的意见!");
        type(feedback, R.id.et_feedback, "希望多一些周末的兼职");
        click(feedback, R.id.btn_submit);
        waitForToast("感谢您的反馈!");
        assertTrue(feedback.isFinishing());
    }
}
