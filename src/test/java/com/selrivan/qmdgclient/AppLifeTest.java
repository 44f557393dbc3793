/*
 * Checks app behaviour that spans more than one screen: the update service's version check, the
 * exit confirmation, the crash handler, and UserHolder's list of live screens. Exit and crash both
 * end in System.exit. Those tests therefore install a SecurityManager that records the status and
 * throws instead, and the @After method removes it again.
 */
package com.selrivan.qmdgclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selrivan.qmdgclient.service.UpdateService;
import com.selrivan.qmdgclient.ui.AboutUsActivity;
import com.selrivan.qmdgclient.ui.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

/** Update check, exit and crash: the parts of the app's life outside one screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLifeTest {
    /**
     * Status passed to the refused System.exit; stays null until an exit is attempted.
     */
    private Integer exitStatus;

    @Before
    public void serverUp() throws InterruptedException {
        TestSupport.waitForServer();
    }

    /** Keeps the JVM alive through System.exit and records the status. */
    private void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the test running under this
            // manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing stops the exit, and the exception surfaces in whichever thread called
                // exit.
                throw new SecurityException("exit refused by the test");
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    private NotificationManager checkForUpdate() {
        // startCommand with flags 0 and start id 1 runs the service once. The test then waits
        // until the service stops itself, which marks the check as finished.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        TestSupport.waitUntil("the update check", () -> shadowOf(service).isStoppedBySelf());
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void sameVersionGivesNoNotification() {
        assertTrue(shadowOf(checkForUpdate()).getAllNotifications().isEmpty());
    }

    @Test
    public void newerVersionNotifiesTheDownloadAddress() {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed version to 0.9.0 makes the check find a newer one and post the
        // notification.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        Notification notification = shadowOf(checkForUpdate()).getNotification(UpdateService.NOTIFICATION_ID);
        // The notification's content intent opens the download address with ACTION_VIEW.
        Intent download = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.app.example/download/app.apk", download.getDataString());
    }

    @Test
    public void exitAfterConfirmationLogsOutAndFinishes() throws Exception {
        TestSupport.loginAs("13800000001");
        SettingActivity setting = TestSupport.open(SettingActivity.class, new Intent());
        TestSupport.click(setting, R.id.bt_exit);
        // Installed before confirming, since the confirm button is what leads to System.exit.
        refuseExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        try {
            // Runs the work the confirm click queued on the main thread; the refused exit's
            // SecurityException ends it.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // System.exit, refused
        }
        assertEquals(Integer.valueOf(0), exitStatus);
        assertFalse(UserHolder.getInstance().isLogined());
        assertNull(UserHolder.getInstance().getLoginUser());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void uncaughtExceptionLogsOutAndEndsTheApp() throws Exception {
        TestSupport.loginAs("13800000001");
        SettingActivity setting = TestSupport.open(SettingActivity.class, new Intent());
        refuseExit();
        // The thread's exception goes to the default uncaught-exception handler, which must log
        // out, finish the screen and exit with status 0. join waits until that has happened.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();
        assertEquals(Integer.valueOf(0), exitStatus);
        assertFalse(UserHolder.getInstance().isLogined());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theAppLetsGoOfADestroyedScreen() throws Exception {
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // activities is private, so reflection reads UserHolder's list directly.
        Field activities = UserHolder.class.getDeclaredField("activities");
        activities.setAccessible(true);
        List<?> held = (List<?>) activities.get(UserHolder.getInstance());
        assertTrue(held.contains(about.get()));
        // The full pause, stop and destroy sequence must take the screen out of the list.
        about.pause().stop().destroy();
        assertFalse(held.contains(about.get()));
    }
}
