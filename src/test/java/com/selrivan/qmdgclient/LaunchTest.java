package com.selrivan.qmdgclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selrivan.qmdgclient.ui.GuideActivity;
import com.selrivan.qmdgclient.ui.LoginActivity;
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
    }

    @Test
    public void freshInstallOpensGuide() {
        TestSupport.open(SplashActivity.class, new Intent());
        assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedOutUserWhoSawThisVersionGetsLogin() {
        UserHolder.getInstance().setIsHaveOpen("1.0.0");
        TestSupport.open(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
