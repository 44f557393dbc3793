/*
 * Drives the personal area's paged lists against the test server: my part-time jobs, my account
 * with withdrawal, and credit records. pageThrough checks each list's whole paging cycle: a load
 * that fails while offline, then the second page, then the last-page notice. After that, each test
 * checks row content and where a click leads.
 */
package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.rows;
import static com.selrivan.qmdgclient.TestSupport.text;
import static com.selrivan.qmdgclient.TestSupport.type;
import static com.selrivan.qmdgclient.TestSupport.waitForToast;
import static com.selrivan.qmdgclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrivan.qmdgclient.bean.Active;
import com.selrivan.qmdgclient.bean.JournalAccount;
import com.selrivan.qmdgclient.ui.BannerDetailActivity;
import com.selrivan.qmdgclient.ui.MyAccountActivity;
import com.selrivan.qmdgclient.ui.MyCreditActivity;
import com.selrivan.qmdgclient.ui.MyPartTimeJobActivity;
import com.selrivan.qmdgclient.ui.PartTimeJobDetailActivity;
import com.selrivan.qmdgclient.ui.WithdrawCashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** My jobs, my account with withdrawal, and credit: the paged lists of the personal area. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {

    /**
     * Runs before each test, so every test starts with the server reachable and user 13800000003
     * logged in. The withdrawal test switches to another user.
     */
    @Before
    public void login() throws Exception {
        TestSupport.waitForServer();
        TestSupport.loginAs("13800000003");
    }

    /**
     * Scrolls to the last row while the network is down, then again until the next page has come,
     * then past the last page.
     */
    private static void pageThrough(ListView rows, int firstPage, int all) throws Exception {
        // firstPage counts rows as the list reports them, which for the jobs list includes header
        // rows.
        waitUntil("the first page", () -> rows.getCount() >= firstPage);
        // While offline, the load at the end of the list must fail with a toast. The finally block
        // turns the network back on even if the toast never comes.
        TestSupport.offline(true);
        try {
            rows.setSelection(rows.getCount() - 1);
            waitForToast("服务器请求失败!");
        } finally {
            TestSupport.offline(false);
        }
        // loaded is the row count after the failed load. It is used to tell when the last row has
        // scrolled out of view.
        int loaded = rows.getCount();
        rows.setSelection(0);
        // Scrolling up until the last row is hidden means the next jump to the end is a fresh
        // arrival at the bottom.
        waitUntil("the top", () -> rows.getLastVisiblePosition() < loaded - 1);
        rows.setSelection(rows.getCount() - 1);
        // Testing for equality rather than at least also catches a page that was appended twice.
        waitUntil("the second page", () -> rows.getCount() == all);
        rows.setSelection(0);
        waitUntil("the top", () -> rows.getLastVisiblePosition() < all - 1);
        rows.setSelection(rows.getCount() - 1);
        // One more scroll to the end, after the final page, gives the last-page toast instead of
        // more rows.
        waitForToast("已经是最后一页");
        rows.setSelection(0);
        waitUntil("the top", () -> rows.getFirstVisiblePosition() <= 1);
    }

    @Test
    public void myJobsRunningFirstThenTheFinishedCount() throws Exception {
        MyPartTimeJobActivity mine = TestSupport.open(MyPartTimeJobActivity.class, new Intent());
        ListView rows = rows(mine, R.id.lv_my_parttimejob);
        // 11 rows means the hidden header plus a first page of 10 running jobs.
        waitUntil("the first page", () -> rows.getCount() >= 11);
        // The first header row exists but is collapsed to zero height.
        assertEquals(0, rows.getChildAt(0).getHeight());
        pageThrough(rows, 11, 14);
        // 12 jobs: a hidden header, 10 running, the header of the 2 finished, 2 finished
        assertEquals(-1L, rows.getItemIdAtPosition(0));
        assertEquals(-1L, rows.getItemIdAtPosition(11));
        assertEquals("2", rows.getItemAtPosition(11));
        // Status 11 marks a finished job; row 1, the first running job, must not have it.
        assertEquals(11, ((Active) rows.getItemAtPosition(12)).getStatus().intValue());
        assertTrue(((Active) rows.getItemAtPosition(1)).getStatus() != 11);

        // getChildAt counts only visible children, so the list position is offset by the first
        // visible one.
        View pushed = rows.getChildAt(1 - rows.getFirstVisiblePosition());
        assertEquals(R.drawable.zhaomu_img, shadowOf(((ImageView) pushed.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId());
        // Clicking the header, whose id is -1, starts no screen.
        rows.performItemClick(null, 0, -1L);
        assertNull(shadowOf(mine).getNextStartedActivity());
        rows.performItemClick(pushed, 1, rows.getItemIdAtPosition(1));
        Intent detail = TestSupport.nextStarted();
        assertEquals(PartTimeJobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the job's id as the int extra activeId.
        assertEquals(1, detail.getExtras().getInt("activeId"));
    }

    @Test
    public void accountShowsBalanceAndEachPageOnce() throws Exception {
        // setup takes the activity through create, start and resume.
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = controller.get();
        assertEquals("50.00", text(account, R.id.tv_money));
        ListView rows = rows(account, R.id.lv_my_account);
        pageThrough(rows, 10, 12);
        waitUntil("the top", () -> rows.getFirstVisiblePosition() == 0);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Title plus amount serves as a key. 12 distinct keys for 12 rows shows that no entry
            // was loaded twice across the offline retry.
            titles.add(((JournalAccount) rows.getItemAtPosition(i)).getTitle() + ((JournalAccount) rows.getItemAtPosition(i)).getMoney());
        }
        assertEquals(12, titles.size());
        // Pausing and resuming reloads from the first page, so the list drops back to 10 rows.
        controller.pause().resume();
        waitUntil("page 1 again", () -> rows.getCount() == 10);
        assertEquals("提现", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_keyword)).getText().toString());
        // Outgoing amounts get a minus sign and incoming ones a plus, both with two decimals.
        assertEquals("-62.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
        assertEquals("+61.00", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_money)).getText().toString());
        click(account, R.id.tv_faq);
        assertEquals(BannerDetailActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withdrawToTheChosenCardWithinTheBalance() throws Exception {
        // Logs in as a user with bank cards, replacing the login from @Before.
        TestSupport.loginAs("13800000001");
        WithdrawCashActivity withdraw = TestSupport.open(WithdrawCashActivity.class, new Intent());
        ListView cards = (ListView) withdraw.findViewById(R.id.lv_yhk);
        // getChildCount waits until both card rows are laid out, not just present in the adapter.
        waitUntil("the cards", () -> cards.getChildCount() == 2);
        RadioButton first = (RadioButton) cards.getChildAt(0).findViewById(R.id.rb_choiceyhk);
        assertFalse(first.isChecked());
        // The second card starts out selected.
        assertTrue(((RadioButton) cards.getChildAt(1).findViewById(R.id.rb_choiceyhk)).isChecked());
        first.performClick();
        // Choosing one card clears the other, so at most one is checked.
        TestSupport.waitUntil("one choice", () -> !((RadioButton) cards.getChildAt(1).findViewById(R.id.rb_choiceyhk)).isChecked());
        assertTrue(((RadioButton) cards.getChildAt(0).findViewById(R.id.rb_choiceyhk)).isChecked());

        click(withdraw, R.id.btn_submit);
        waitForToast("请输入提现金额!");
        type(withdraw, R.id.et_withdraw_cash, "100000");
        click(withdraw, R.id.btn_submit);
        waitForToast("余额不足");
        // A lone dot is rejected the same way as an empty amount.
        type(withdraw, R.id.et_withdraw_cash, ".");
        click(withdraw, R.id.btn_submit);
        waitForToast("请输入提现金额!");
        // The client's balance, as text, before submitting.
        String before = UserHolder.getInstance().getLoginUser().getAccount();
        type(withdraw, R.id.et_withdraw_cash, "1.234");
        click(withdraw, R.id.btn_submit);
        waitForToast("提现申请已提交!");
        String after = TestSupport.post("http://api.jobapp.example/user/refresh", "token=" + UserHolder.getInstance().getLoginUser().getToken())
                .getJSONObject("data").getString("account");
        // Entering 1.234 takes 1.23 off the balance, so the amount reaches the server at two
        // decimals. The new balance is read straight from the server's refresh call.
        assertEquals(Double.parseDouble(before) - 1.23, Double.parseDouble(after), 0.001);
        // After the withdrawal, the client's stored user holds the same balance as the server.
        assertEquals(after, UserHolder.getInstance().getLoginUser().getAccount());
    }

    @Test
    public void creditShowsScoreRecordsAndRules() throws Exception {
        MyCreditActivity credit = TestSupport.open(MyCreditActivity.class, new Intent());
        assertEquals("88", text(credit, R.id.tv_credit));
        ListView rows = rows(credit, R.id.lv_credit);
        pageThrough(rows, 10, 12);
        waitUntil("the top", () -> rows.getFirstVisiblePosition() == 0);
        // Deductions show a minus sign and additions a plus.
        assertEquals("-5", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_num)).getText().toString());
        assertEquals("+2", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
        click(credit, R.id.tv_faq);
        Intent rules = TestSupport.nextStarted();
        // The rules link opens a screen with the credit FAQ address in the url extra.
        assertEquals("http://wap.app.example/faq/c_credit", rules.getExtras().getString("url"));
    }
}
