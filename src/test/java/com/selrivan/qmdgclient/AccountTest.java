/*
 * Tests login, registration by SMS code and password change against the test server, with each
 * test starting logged out. The login and register tests step through the screen's checks in the
 * order the screen applies them: local checks on empty or malformed fields first, then the
 * server's answers. Each ends by confirming that MainActivity opens and that UserHolder holds the
 * new user.
 */
package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.type;
import static com.selrivan.qmdgclient.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.selrivan.qmdgclient.ui.EditPassActivity;
import com.selrivan.qmdgclient.ui.LoginActivity;
import com.selrivan.qmdgclient.ui.MainActivity;
import com.selrivan.qmdgclient.ui.RegisterActivity;
import com.selrivan.qmdgclient.util.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void serverUp() throws InterruptedException {
        TestSupport.waitForServer();
        // Logging out means no earlier test's user is still held.
        UserHolder.getInstance().loginOut();
    }

    @Test
    public void loginChecksTheFieldsThenAsksTheServer() {
        LoginActivity login = TestSupport.open(LoginActivity.class, new Intent());
        // Each click gets one field further: phone missing, phone malformed, password missing,
        // then the server's rejection.
        click(login, R.id.btn_login);
        waitForToast("请输入手机号!");
        type(login, R.id.cet_user_number, "12345");
        click(login, R.id.btn_login);
        waitForToast("手机号格式不正确!");
        type(login, R.id.cet_user_number, "13800000001");
        click(login, R.id.btn_login);
        waitForToast("请输入密码!");
        type(login, R.id.cet_user_password, "654321");
        click(login, R.id.btn_login);
        // The wrong password passes every local check, so this toast comes from the server, and
        // the user stays logged out.
        waitForToast("手机号或密码错误");
        assertFalse(UserHolder.getInstance().isLogined());

        type(login, R.id.cet_user_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(UserHolder.getInstance().isLogined());
        assertEquals("13800000001", UserHolder.getInstance().getLoginUser().getPhone());
    }

    @Test
    public void registerWithTheCodeSentToThePhone() throws Exception {
        // Puts the last 8 digits of nanoTime, zero padded, after 137. A remainder of 4321 gives
        // "13700004321", an 11-digit number that is unlikely to be registered already.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        RegisterActivity register = TestSupport.open(RegisterActivity.class, new Intent());
        Button getCode = (Button) register.findViewById(R.id.bt_get_vcode);
        type(register, R.id.ed_cellphone, phone);
        click(register, R.id.bt_get_vcode);
        // Asking for a code disables the button and starts a countdown in its text.
        assertFalse(getCode.isEnabled());
        TestSupport.waitUntil("the countdown", () -> getCode.getText().toString().equals("重新获取(59)"));

        type(register, R.id.ed_vcode, "wrong");
        type(register, R.id.ed_password, "abc123");
        click(register, R.id.btn_submit);
        waitForToast("验证码错误，请确认后输入!");

        type(register, R.id.ed_vcode, TestSupport.smsCode(phone));
        click(register, R.id.btn_submit);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(UserHolder.getInstance().isLogined());
        assertEquals(phone, UserHolder.getInstance().getLoginUser().getPhone());
    }

    @Test
    public void registeredPhoneGetsNoCode() {
        RegisterActivity register = TestSupport.open(RegisterActivity.class, new Intent());
        type(register, R.id.ed_cellphone, "13800000001");
        click(register, R.id.bt_get_vcode);
        waitForToast("您输入的手机号已被注册，请换一个手机注册或者直接登录");
        // A refused phone leaves the button enabled, with no countdown.
        assertTrue(register.findViewById(R.id.bt_get_vcode).isEnabled());
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        // A freshly registered user, stored as the logged-in user; the test types 123456 as its
        // old password.
        JSONObject user = TestSupport.registerNew();
        TestSupport.store(user);
        EditPassActivity edit = TestSupport.open(EditPassActivity.class, new Intent());
        type(edit, R.id.et_old_pass, "123456");
        type(edit, R.id.et_new_pass, "abc789");
        // The old password is right here, so only the mismatch between the two new ones is wrong.
        type(edit, R.id.et_new_pass_again, "abc788");
        click(edit, R.id.btn_submit);
        waitForToast("两次输入的密码不一致!");

        // Now the new passwords match and only the old one is wrong.
        type(edit, R.id.et_old_pass, "999999");
        type(edit, R.id.et_new_pass_again, "abc789");
        click(edit, R.id.btn_submit);
        waitForToast("旧密码错误");

        type(edit, R.id.et_old_pass, "123456");
        click(edit, R.id.btn_submit);
        // A successful change sends the user back to login.
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // Logs in directly with the MD5 of the new password with "qmdg" appended, and expects code
        // "1001".
        JSONObject login = TestSupport.post("http://api.jobapp.example/user/login",
                "phone=" + user.getString("phone") + "&password=" + MD5Util.GetMD5Code("abc789qmdg"));
        assertEquals("1001", login.getString("code"));
    }
}
