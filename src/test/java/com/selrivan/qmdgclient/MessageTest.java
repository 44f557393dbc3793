/*
 * Tests the notification list with the known account: paging, tapping to read, and an edit mode
 * that marks rows read, deletes them and swipes them away. Each test opens the list and waits
 * until it holds 11 rows. The message helper reads the bean behind a row, and firstWithStatus
 * finds the first row with a given status. The onServer helper reads the user's notices page by
 * page from the server, so each local change can be checked against stored state.
 */
package com.selrivan.qmdgclient;

import static com.selrivan.qmdgclient.TestSupport.click;
import static com.selrivan.qmdgclient.TestSupport.text;
import static com.selrivan.qmdgclient.TestSupport.waitForToast;
import static com.selrivan.qmdgclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrivan.qmdgclient.bean.Message;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.custom.swipelistview.SwipeMenuListView;
import com.selrivan.qmdgclient.ui.NotificationActivity;
import com.selrivan.qmdgclient.ui.NotificationDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private User user;
    private NotificationActivity messages;
    private SwipeMenuListView list;

    @Before
    public void openMessages() throws Exception {
        TestSupport.waitForServer();
        user = TestSupport.loginAs("13800000001");
        messages = TestSupport.open(NotificationActivity.class, new Intent());
        list = (SwipeMenuListView) messages.findViewById(R.id.msg_listview);
        // Every test starts from this count, which the paging checks build on.
        waitUntil("the messages", () -> list.getCount() == 11);
    }

    private Message message(int position) {
        return (Message) list.getItemAtPosition(position);
    }

    /** Every message of the user on the server, id to status. */
    private Map<Integer, Integer> onServer() throws Exception {
        Map<Integer, Integer> found = new HashMap<>();
        // Two pages are read, matching the two pages the list itself loads before it reports the
        // last page.
        for (int page = 1; page <= 2; page++) {
            JSONArray rows = TestSupport.post("http://api.app.example/sms/notice", "token=" + user.getToken() + "&type=1&page=" + page)
                    .getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Keyed by id, so a deleted message shows up as a missing key and a read one as
                // status 1.
                found.put(row.getInt("id"), row.getInt("status"));
            }
        }
        return found;
    }

    private int firstWithStatus(int status) {
        int position = 0;
        // Callers rely on a row with the status being loaded; the list they use holds both read
        // and unread messages.
        while (message(position).getStatus() != status) {
            position++;
        }
        return position;
    }

    @Test
    public void moreMessagesAndTapToRead() throws Exception {
        click(messages, R.id.btn_loadmore);
        // More than 11 rows means the second page has arrived, so the next click finds no further
        // page.
        waitUntil("the next page", () -> list.getCount() > 11);
        click(messages, R.id.btn_loadmore);
        waitForToast("已经是最后一页");

        int read = firstWithStatus(1);
        // A message already read (status 1) just starts the detail screen, passing its content as
        // an extra.
        list.performItemClick(list.getChildAt(read), read, read);
        Intent detail = TestSupport.nextStarted();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(message(read).getContent(), detail.getExtras().getString("content"));

        int unread = firstWithStatus(0);
        Message tapped = message(unread);
        list.performItemClick(list.getChildAt(unread), unread, unread);
        // Opening an unread message marks it read: the bean's status turns to 1, the row's unread
        // indicator becomes invisible and the server stores status 1.
        NotificationDetailActivity opened = (NotificationDetailActivity) TestSupport.open(TestSupport.nextStarted());
        assertEquals(tapped.getTitle(), text(opened, R.id.tv_title));
        assertEquals(1, tapped.getStatus().intValue());
        assertEquals(View.INVISIBLE, list.getChildAt(unread).findViewById(R.id.state_imagview).getVisibility());
        assertEquals(Integer.valueOf(1), onServer().get(tapped.getId()));
    }

    @Test
    public void editModeMarksReadDeletesAndSwipesAway() throws Exception {
        // The header button toggles edit mode, relabelling itself and showing the bottom bar with
        // the mark and delete actions.
        click(messages, R.id.btn_header_publish);
        assertEquals("取消", text(messages, R.id.btn_header_publish));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.bootom_layout).getVisibility());
        click(messages, R.id.btn_mark_read);
        // With nothing selected, both actions only warn with a toast.
        waitForToast("请先选择要标记的项!");
        click(messages, R.id.btn_delete);
        waitForToast("请先选择要删除的项!");

        Message unread = message(firstWithStatus(0));
        // In edit mode a click selects the row; here one unread and one read row are picked.
        list.performItemClick(null, firstWithStatus(0), 0);
        list.performItemClick(null, firstWithStatus(1), 0);
        click(messages, R.id.btn_mark_read);
        // Marking ends edit mode, so the header label returning to its normal text signals that
        // the marks are done.
        waitUntil("the marks", () -> text(messages, R.id.btn_header_publish).equals("编辑"));
        assertEquals(1, unread.getStatus().intValue());
        assertEquals(Integer.valueOf(1), onServer().get(unread.getId()));

        click(messages, R.id.btn_header_publish);
        // Taken once edit mode is back on, this count is the baseline: one row fewer after the
        // delete, two fewer after the swipe.
        int before = list.getCount();
        list.performItemClick(null, 0, 0);
        Message deleted = message(0);
        click(messages, R.id.btn_delete);
        waitUntil("the deletion", () -> list.getCount() == before - 1);
        // The row now at position 0 is still on the server while the deleted one is gone, so only
        // the selected message was removed.
        assertTrue(onServer().containsKey(message(0).getId()));
        assertTrue(!onServer().containsKey(deleted.getId()));

        Message swiped = message(0);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        int width = list.getWidth();
        // A right-to-left swipe from 90% to 10% of the width, across the middle of the first row,
        // opens its swipe menu, which is the row's second child.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width * 0.5f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        View menu = row.getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
        waitUntil("the swiped message to go", () -> list.getCount() == before - 2);
        assertTrue(!onServer().containsKey(swiped.getId()));
    }
}
