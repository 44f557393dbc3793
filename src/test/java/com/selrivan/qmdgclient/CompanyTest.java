/*
 * Drives the company detail screen, the followed-companies list and the address map under
 * Robolectric against a running server. Each test starts from a freshly registered user stored as
 * the logged-in one. The company helper opens the detail screen for a cid and waits for its name,
 * and follow posts a follow straight to the server to set up state without the UI. The unfollow
 * helper goes through the button, the confirmation dialog and the toast, then hands back the
 * result intent the detail screen set. The list test feeds that result back to the list screen,
 * and the map test reaches the address screen from a job detail.
 */
package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.waitForToast;
import static com.selrivan.qmdgclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.ui.CompanyDetailActivity;
import com.selrivan.qmdgclient.ui.FocusCompanyActivity;
import com.selrivan.qmdgclient.ui.PartTimeJobDetailActivity;
import com.selrivan.qmdgclient.ui.baidumap.CompanyAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Companies, follows and the address map. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    /**
     * Replaced before every test, so follows made by one test never carry over; its token
     * authorises the direct server posts.
     */
    private User user;

    @Before
    public void freshUser() throws Exception {
        TestSupport.waitForServer();
        // A new account starts with no followed companies, which the list test relies on when it
        // waits for exactly two entries.
        user = TestSupport.store(TestSupport.registerNew());
    }

    private static CompanyDetailActivity company(int cid) {
        CompanyDetailActivity company = TestSupport.open(CompanyDetailActivity.class, new Intent().putExtra("cid", cid));
        // The detail data arrives asynchronously, and a non-empty name signals that the response
        // has been bound to the views.
        waitUntil("the company", () -> !text(company, R.id.tv_company_name).isEmpty());
        return company;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void follow(int cid) throws Exception {
        // Posts the follow with the user's token and no UI. A detail screen that is already open
        // does not learn of it until it next talks to the server.
        TestSupport.post("http://api.example/company/focus", "token=" + user.getToken() + "&cid=" + cid);
    }

    /** Unfollows after the confirmation and gives the result for the caller. */
    private static Intent unfollow(CompanyDetailActivity company) {
        click(company, R.id.rl_submit);
        // The unfollow only goes ahead once the dialog's positive button is pressed; without this
        // click the toast awaited below would never appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("取消关注成功");
        // The intent is read after the toast, so it holds the extras set by the unfollow rather
        // than by the earlier follow.
        return shadowOf(company).getResultIntent();
    }

    @Test
    public void followAndUnfollowACompany() throws Exception {
        CompanyDetailActivity company = company(2);
        assertEquals("青禾餐饮管理公司", text(company, R.id.tv_company_name));
        // Company 2 has four jobs, so the count label and the job list both show 4.
        assertEquals("4", text(company, R.id.tv_num));
        assertEquals(4, ((ListView) company.findViewById(R.id.lv_active)).getCount());
        assertEquals("关注", text(company, R.id.tv_submit));

        click(company, R.id.rl_submit);
        waitForToast("关注成功");
        assertEquals("取消关注", text(company, R.id.tv_submit));
        // Following already sets a result with isRemoved false, so a list screen that opened this
        // one would keep the entry.
        assertFalse(shadowOf(company).getResultIntent().getExtras().getBoolean("isRemoved"));

        Intent result = unfollow(company);
        assertEquals("关注", text(company, R.id.tv_submit));
        assertTrue(result.getExtras().getBoolean("isRemoved"));
        // The cid comes back with the result so the caller can tell which company to drop.
        assertEquals(2, result.getExtras().getInt("cid"));
    }

    @Test
    public void followingTwiceGetsTheServersAnswer() throws Exception {
        CompanyDetailActivity company = company(3);
        // Following behind the screen's back leaves its button offering to follow. The click
        // therefore reaches the server as a second follow; the server's refusal appears as a
        // toast, and the button still switches to unfollow.
        follow(3);
        click(company, R.id.rl_submit);
        waitForToast("已关注过了");
        assertEquals("取消关注", text(company, R.id.tv_submit));
    }

    @Test
    public void unfollowedCompanyLeavesTheFollowedList() throws Exception {
        follow(1);
        follow(3);
        FocusCompanyActivity focus = TestSupport.open(FocusCompanyActivity.class, new Intent());
        ListView list = (ListView) focus.findViewById(R.id.lv_focus_company);
        // Both follows come from the direct posts, so the list must hold exactly companies 1 and
        // 3.
        waitUntil("the followed companies", () -> list.getCount() == 2);

        // Position 1 is company 3, as the cid assertion below confirms.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(focus).getNextStartedActivityForResult().intent;
        assertEquals(3, opened.getExtras().getInt("cid"));
        // The started intent is opened by hand, since Robolectric records started activities
        // rather than launching them.
        CompanyDetailActivity company = (CompanyDetailActivity) TestSupport.open(opened);
        waitUntil("the company", () -> text(company, R.id.tv_submit).equals("取消关注"));
        // The unfollow result is handed back to the list screen as if the detail screen had
        // finished. The count is checked straight after with no wait, so the list removes the
        // entry from the result itself.
        shadowOf(focus).receiveResult(opened, Activity.RESULT_OK, unfollow(company));
        assertEquals(1, list.getCount());
        // Only company 1 remains, now at position 0.
        assertEquals("星光会展有限公司", ((TextView) list.getChildAt(0).findViewById(R.id.tv_company_name)).getText().toString());
    }

    @Test
    public void addressMapShowsBothPlacesUnderItsTitle() throws Exception {
        PartTimeJobDetailActivity detail = TestSupport.open(PartTimeJobDetailActivity.class, new Intent().putExtra("activeId", 10));
        waitUntil("the job", () -> !text(detail, R.id.tv_material_address).isEmpty());
        click(detail, R.id.tv_material_address);
        // Clicking the material address starts the map screen, which is opened from that intent so
        // its title and place come from the job detail.
        CompanyAddress map = (CompanyAddress) TestSupport.open(TestSupport.nextStarted());
        assertEquals("物料地点", text(map, R.id.btn_header_title));
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        // There are two overlays: index 0 is the user's own position marker and index 1 the job's
        // material place.
        assertEquals(2, mapView.getMap().getOverlays().size());
        assertEquals("我的位置", ((MarkerOptions) mapView.getMap().getOverlays().get(0)).getTitle());
        MarkerOptions place = (MarkerOptions) mapView.getMap().getOverlays().get(1);
        assertEquals("北京市朝阳区物料点10号", place.getTitle());
        // The 1e-9 tolerance makes this an exact check on the stored latitude.
        assertEquals(39.95, place.getPosition().latitude, 1e-9);
    }
}
