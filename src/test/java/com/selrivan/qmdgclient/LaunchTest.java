/*
 * Checks which screen the splash screen starts next, based on the stored user, the login state and
 * the record of versions already opened. Each test waits for the server and logs out; launch then
 * reads the class of the next activity started after the splash screen. With no version record the
 * guide comes first, a recorded version leads to login, and a stored user the server accepts goes
 * straight to the main screen.
 */
package com.selrivan.qmdgclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.ui.GuideActivity;
import com.selrivan.qmdgclient.ui.LoginActivity;
import com.selrivan.qmdgclient.ui.MainActivity;
import com.selrivan.qmdgclient.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void serverUp() throws InterruptedException {
        TestSupport.waitForServer();
        // Logging out first keeps a user stored by an earlier test from deciding where the splash
        // screen goes.
        UserHolder.getInstance().loginOut();
    }

    private static String launch() {
        return TestSupport.nextStartedAfter(SplashActivity.class).getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensGuide() {
        assertEquals(GuideActivity.class.getName(), launch());
    }

    @Test
    public void loggedOutUserWhoSawThisVersionGetsLogin() {
        UserHolder.getInstance().setIsHaveOpen("1.0.0");
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void guideRecordsTheVersionSoTheNextStartSkipsIt() throws Exception {
        Activity guide = TestSupport.open(TestSupport.nextStartedAfter(SplashActivity.class));
        TestSupport.click(guide, R.id.iv_close_guide);
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // Closing the guide records 1.0.0 as opened, so the next launch skips the guide.
        assertFalse(UserHolder.getInstance().getIsFristOpen("1.0.0"));
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void storedUserIsLoggedInAgain() throws Exception {
        TestSupport.loginAs("13800000001");
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void refusedStoredUserGetsLogin() {
        // The stored user is marked logged in, but the server rejects its password, so launch must
        // still end at login rather than main.
        UserHolder.getInstance().setLoginUser(new Gson().fromJson("{\"phone\":\"13800000001\",\"password\":\"wrong\"}", User.class));
        UserHolder.getInstance().setLoginState(true);
        UserHolder.getInstance().setIsHaveOpen("1.0.0");
        assertEquals(LoginActivity.class.getName(), launch());
    }
}
