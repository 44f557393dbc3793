/*
 * Exercises the job list on the main screen and the job detail screen under Robolectric, logged in
 * as a known account before each test. The detail helper opens a job by activeId and waits for its
 * title. The button helper reads the bottom label, whose text depends on both the user's state and
 * the job's status. The drag helper synthesises the pull gesture for pull-to-refresh. Tests cover
 * paging and refresh, the label for each known job, the real-name check on sign-up, the QR screen,
 * applying to start and end work, and an error page that retries the load.
 */
package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.waitForToast;
import static com.selrivan.qmdgclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.ui.MainActivity;
import com.selrivan.qmdgclient.ui.MyCenterActivity;
import com.selrivan.qmdgclient.ui.MyQrCodeActivity;
import com.selrivan.qmdgclient.ui.MyShareActivity;
import com.selrivan.qmdgclient.ui.NotificationActivity;
import com.selrivan.qmdgclient.ui.PartTimeJobDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The job list and the job detail with its states. */
@RunWith(RobolectricTestRunner.class)
public class JobTest {
    private User user;

    @Before
    public void login() throws Exception {
        TestSupport.waitForServer();
        // The job ids used below are tied to this account's data; the label each job shows depends
        // on this user's state for it.
        user = TestSupport.loginAs("13800000001");
    }

    private static PartTimeJobDetailActivity detail(int activeId) {
        PartTimeJobDetailActivity detail = TestSupport.open(PartTimeJobDetailActivity.class, new Intent().putExtra("activeId", activeId));
        // The title stays empty until the detail response is bound, so reading the button earlier
        // would see the layout's default text.
        waitUntil("the job", () -> !((TextView) detail.findViewById(R.id.tv_title)).getText().toString().isEmpty());
        return detail;
    }

    private static String button(Activity detail) {
        return ((TextView) detail.findViewById(R.id.tv_submit)).getText().toString();
    }

    /**
     * Sends one down, ten evenly spaced moves and one up, all at x 100. For fromY 20 and toY 900
     * each move steps 88 pixels (108, 196, up to 900), 10 ms apart, with the up at 120 ms.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Float arithmetic makes the tenth move land exactly on toY even when the range is not
            // divisible by ten.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void jobListPagesRefreshesAndOpensAJob() {
        MainActivity main = TestSupport.open(MainActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_active);
        ListView rows = list.getRefreshableView();
        waitUntil("the first page", () -> rows.getCount() == 10);

        // Selecting the last row of the first page triggers the next page, which adds two rows for
        // 12 in all.
        rows.setSelection(9);
        waitUntil("the second page", () -> rows.getCount() == 12);
        rows.setSelection(0);
        waitUntil("the top", () -> rows.getFirstVisiblePosition() == 0);
        // Returning to the top first makes this a fresh scroll to the end. With no further page,
        // the list shows the last-page toast instead of growing.
        rows.setSelection(11);
        waitForToast("已经是最后一页");

        rows.setSelection(0);
        waitUntil("the top", () -> rows.getFirstVisiblePosition() == 0);
        // The drag starts only once the list is at the top. A downward pull there starts a
        // refresh, after which the list drops back to a single page of 10.
        drag(list, 20, 900);
        assertTrue(list.isRefreshing());
        waitUntil("the refreshed first page", () -> !list.isRefreshing() && rows.getCount() == 10);

        // The third row carries activeId 3.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
        Intent opened = TestSupport.nextStarted();
        assertEquals(PartTimeJobDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getExtras().getInt("activeId"));

        // Header view names are resolved at run time with getIdentifier, and each click must start
        // exactly the paired screen.
        String[][] header = {{"iv_header_user", MyCenterActivity.class.getName()},
                {"iv_header_notification", NotificationActivity.class.getName()}, {"btn_header_share", MyShareActivity.class.getName()}};
        for (String[] entry : header) {
            click(main, main.getResources().getIdentifier(entry[0], "id", main.getPackageName()));
            assertEquals(entry[1], TestSupport.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void bottomButtonFollowsTheUsersStateAndTheJobsStatus() {
        // Each job id is paired with the label this account should see. The labels keep their
        // leading space, so the comparison is exact.
        String[][] expected = {{"10", " 立即报名"}, {"2", " 显示二维码，领取物料"}, {"7", " 您的工作已经圆满完成"},
                {"8", " 当前任务已失效"}};
        for (String[] row : expected) {
            assertEquals("job " + row[0], row[1], button(detail(Integer.parseInt(row[0]))));
        }
    }

    @Test
    public void signUpNeedsTheRealNameCheck() throws Exception {
        // The first half runs as a new, unverified account; the known account is logged back in
        // for the second half.
        TestSupport.store(TestSupport.registerNew());
        PartTimeJobDetailActivity unverified = detail(12);
        click(unverified, R.id.rl_submit);
        waitForToast("您的实名信息还未认证，不能报名");

        TestSupport.loginAs("13800000001");
        PartTimeJobDetailActivity verified = detail(11);
        click(verified, R.id.rl_submit);
        // After signing up, the screen also shows a popup, fetched here as the application's
        // latest popup window and checked for its cellphone view.
        waitUntil("the sign-up", () -> button(verified).equals(" 已报名，请等待企业确认"));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(popup.findViewById(R.id.tv_cellphone));
    }

    @Test
    public void materialShowsTheQrCodeOfTheJob() {
        PartTimeJobDetailActivity detail = detail(2);
        click(detail, R.id.rl_submit);
        Intent qr = TestSupport.nextStarted();
        assertEquals(MyQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The QR screen receives the job id as aid together with gid 102.
        assertEquals(2, qr.getExtras().getInt("aid"));
        assertEquals(102, qr.getExtras().getInt("gid"));
    }

    @Test
    public void applyToStartWorkReportsThePosition() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granting fine location and planting a last known GPS fix lets the screen report a
        // position without a real location provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.39);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        PartTimeJobDetailActivity detail = detail(3);
        assertEquals(" 领取物料成功，点击申请开工", button(detail));
        click(detail, R.id.rl_submit);
        waitForToast("申请成功，请等待雇主同意");
        assertEquals(" 申请开工中", button(detail));
        // The position reaches the server separately from the toast, so the test keeps refreshing
        // the user's data until latitude 39.91, location_gid 103 and an empty address appear.
        waitUntil("the position on the server", () -> {
            try {
                JSONObject me = TestSupport.post("http://api.jobapp.example/user/refresh", "token=" + user.getToken()).getJSONObject("data");
                return me.has("location_lat") && me.getString("location_lat").equals("39.91") && me.getString("location_gid").equals("103")
                        && me.getString("location_address").isEmpty();
            } catch (Exception e) {
                // A checked exception cannot leave the lambda, so it is wrapped in an unchecked
                // one with the cause attached.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void workingShowsTheTimeLeftByTheServersClockAndAppliesToEnd() {
        PartTimeJobDetailActivity detail = detail(4);
        TextView left = (TextView) detail.findViewById(R.id.tv_submit_lbl);
        // The expected remaining time comes from the local clock against a fixed end timestamp.
        // Only the whole hours are compared: for 7,250 seconds left, seconds / 3600 is 2, so the
        // label must start with the prefix followed by 2 and the hour sign.
        long seconds = 1893456000L - System.currentTimeMillis() / 1000;
        waitUntil("the server's clock", () -> left.getText().toString().startsWith("还有" + seconds / 3600 + "时"));
        click(detail, R.id.rl_submit);
        waitUntil("the application", () -> button(detail).equals(" 结束申请中"));
    }

    @Test
    public void failedLoadShowsTheErrorPageThatLoadsAgain() {
        // Job 999 fails to load, which shows the error page instead of the job.
        PartTimeJobDetailActivity detail = TestSupport.open(PartTimeJobDetailActivity.class, new Intent().putExtra("activeId", 999));
        View errorPage = detail.findViewById(R.id.error_page);
        waitUntil("the error page", () -> errorPage.getVisibility() == View.VISIBLE);
        // Changing the extra before the retry makes the reload ask for job 1, which shows the
        // retry reads activeId afresh from the intent.
        detail.getIntent().putExtra("activeId", 1);
        click(detail, R.id.iv_error_sumit);
        waitUntil("the job", () -> errorPage.getVisibility() == View.GONE);
        assertEquals("展会引导员", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }
}
