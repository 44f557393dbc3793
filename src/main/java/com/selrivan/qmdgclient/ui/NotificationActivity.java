/*
 * Runs a message center that loads pages of notices from the server and lets the user open them,
 * mark them read or delete them, one at a time or in a batch. list holds every loaded notice in
 * display order, and chooseDatas holds the notices picked in edit mode, which the adapter's
 * isSelected map mirrors by position. Every mark or delete goes through updateNotificationState;
 * only after the server answers "1001" does its callback change local state through readOneData,
 * deleteOneData, readChooseData or deleteChooseData. Edit mode is stored in the header button's
 * label and also switches the static swipe-interception flag on SwipeMenuListView, which is turned
 * back on when edit mode ends and when the activity is destroyed.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.adapter.NotificationAdapter;
import com.selrivan.qmdgclient.bean.Message;
import com.selrivan.qmdgclient.custom.swipelistview.SwipeMenu;
import com.selrivan.qmdgclient.custom.swipelistview.SwipeMenuCreator;
import com.selrivan.qmdgclient.custom.swipelistview.SwipeMenuItem;
import com.selrivan.qmdgclient.custom.swipelistview.SwipeMenuListView;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.DateUtil;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 消息中心
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.makeLogTag(NotificationActivity.class);

	public static final int YELLOW = 0x00000002;
	public static int BLUE = 0x00000003;
	public static int RED = 0x00000005;
	public static int GREEN = 0x000000;

	private SwipeMenuListView msg_listview;
	private Button btn_mark_read, btn_delete, btn_header_back, btn_loadmore, btn_header_title, btn_header_publish;
	private LinearLayout bootom_layout;
	/**
	 * Stays null until the first successful load; click and menu handlers index into it by list
	 * position.
	 */
	private ArrayList<Message> list;
	private NotificationAdapter notificationAdapter;
	/**
	 * Notices picked in edit mode; the item click handler adds and removes entries in step with
	 * the adapter's selection flags.
	 */
	private ArrayList<Message> chooseDatas = new ArrayList<Message>();
	/**
	 * page is the page most recently requested. pageCount stays 0 until a response supplies
	 * page_count, so load-more before any success hits page 1 >= 0 and only shows the last-page
	 * toast.
	 */
	private Integer page = 1, pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		// Both init methods must run before initListener, which attaches listeners to the buttons
		// they look up.
		initView();
		initHead();
		initListener();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 编辑状态下直接返回时，恢复侧滑菜单
		SwipeMenuListView.setIsIntecepte(true);
		super.onDestroy();
	}

	/**
	 * @category 头部View
	 */
	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
		btn_header_title.setText("消息中心");
		// This label doubles as the edit-mode state that onClick reads.
		btn_header_publish.setText("编辑");
	}

	@Override
	public void initView() {
		msg_listview = (SwipeMenuListView) findViewById(R.id.msg_listview);
		btn_mark_read = (Button) findViewById(R.id.btn_mark_read);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		bootom_layout = (LinearLayout) findViewById(R.id.bootom_layout);

		// 设置脚布局
		View footView = LayoutInflater.from(this).inflate(R.layout.view_swip_list_foot, null);
		btn_loadmore = (Button) footView.findViewById(R.id.btn_loadmore);
		// Attached here, before loadData sets any adapter; its load-more button is routed through
		// onClick.
		msg_listview.addFooterView(footView);
	}

	@Override
	public void initListener() {

		btn_header_back.setOnClickListener(this);
		btn_header_publish.setOnClickListener(this);
		btn_mark_read.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_loadmore.setOnClickListener(this);

		// Every row gets exactly one delete item, 90dp wide, so the menu listener only has to
		// handle index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(getResources().getDrawable(R.drawable.ic_delete));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		msg_listview.setMenuCreator(creator);

		// listener menu item click event
		msg_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// 从服务器中删除
					updateNotificationState(list.get(position).getId() + "", 2, false);
					break;
				}
			}
		});

		// 设置动画
		msg_listview.setCloseInterpolator(new BounceInterpolator());
		msg_listview.setOpenInterpolator(new BounceInterpolator());

		msg_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Returning false leaves the long press unconsumed.
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();

				return false;
			}
		});

		// 单击选择
		msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 编辑状态
				if (notificationAdapter.isEdit()) {

					if (notificationAdapter.getIsSelected().get(position)) {
						notificationAdapter.getIsSelected().put(position, false);
						chooseDatas.remove(list.get(position));
					} else {
						notificationAdapter.getIsSelected().put(position, true);
						chooseDatas.add(list.get(position));
					}

					notificationAdapter.notifyDataSetChanged();

				} else {// 非编辑状态

					Message message = list.get(position);

					// An unread notice (status 0) is first marked read on the server; readOneData
					// opens the detail screen once that succeeds. A notice already read opens at
					// once.
					if (message.getStatus() == 0) {
						updateNotificationState(message.getId() + "", 1, false);
						return;
					}

					Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", message.getTitle());
					bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
					bundle.putString("content", message.getContent());
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});
	}

	@Override
	public void loadData() {
		// The dialog is dismissed on each path: in both failure callbacks and in the finally block
		// on success.
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("type", 1);
		params.put("page", page);
		HttpUtil.post("http://api.app.example/sms/notice", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				// Undoes the increment made by load-more, but never goes below 1, so a failed
				// request for page 3 leaves page at 2 and the same button retries page 3.
				page = Math.max(1, page - 1);
				Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				page = Math.max(1, page - 1);
				Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());

					String code = response.getString("code");
					String msg = response.getString("msg");

					// Only "1001" counts as success; any other code shows the server's msg text.
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						JSONArray messageListJo = data.getJSONArray("list");
						JSONObject pageJo = data.getJSONObject("page");

						// The date pattern is used when Gson parses date fields of Message.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						List<Message> messageListTemp = gson.fromJson(messageListJo.toString(), new TypeToken<List<Message>>() {
						}.getType());
						if (list == null) {
							list = new ArrayList<Message>();
						}
						// Page 1 replaces the loaded notices; later pages are appended to them.
						if (page == 1) {
							list.clear();
						}
						list.addAll(messageListTemp);
						// Refreshed on each success; load-more compares page against this value.
						pageCount = pageJo.getInt("page_count");

						// A new adapter is built around the shared list on every successful load.
						notificationAdapter = new NotificationAdapter(NotificationActivity.this, list);
						msg_listview.setAdapter(notificationAdapter);

					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} finally {
					// Runs even when parsing throws, so the dialog cannot stay open after a bad
					// response.
					pDialog.dismiss();
				}
			}

		});
	}

	/**
	 * Converts density-independent pixels to pixels and truncates the result: 90dp at density 2.0
	 * gives 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_mark_read:// 标记已读

			// Nothing picked: show a toast and send no request.
			if (chooseDatas == null || chooseDatas.size() == 0) {
				Toast.makeText(this, "请先选择要标记的项!", Toast.LENGTH_SHORT).show();
				return;
			}

			// 排除 已读
			String ids = "";
			// Ids are prepended with a trailing comma, so picks with ids 5 then 9 build "9,5,".
			// Notices already read are skipped.
			for (int i = 0; i < chooseDatas.size(); i++) {
				Message message = chooseDatas.get(i);
				if (message.getStatus() == 0) {
					ids = message.getId() + "," + ids;
				}
			}

			// The lastIndexOf cut drops the trailing comma ("9,5," becomes "9,5"). If every pick
			// was already read, no request is sent and readChooseData only resets edit mode
			// locally.
			if (!TextUtils.isEmpty(ids)) {
				updateNotificationState(ids.substring(0, ids.lastIndexOf(",")), 1, true);
			} else {
				readChooseData();
			}

			break;

		case R.id.btn_delete:// 批量删除

			if (chooseDatas == null || chooseDatas.size() == 0) {
				Toast.makeText(this, "请先选择要删除的项!", Toast.LENGTH_SHORT).show();
				return;
			}
			String deleteIds = "";
			for (int i = 0; i < chooseDatas.size(); i++) {
				Message message = chooseDatas.get(i);
				// Same prepend-and-trim scheme as mark-read, but every picked notice is included.
				deleteIds = message.getId() + "," + deleteIds;
			}

			updateNotificationState(deleteIds.substring(0, deleteIds.lastIndexOf(",")), 2, true);

			break;

		case R.id.btn_header_back:// 返回

			NotificationActivity.this.onBackPressed();

			break;

		case R.id.btn_loadmore:// 查看更多

			// For example, with page 2 and pageCount 2 no request is sent.
			if (page >= pageCount) {
				Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
				return;
			}

			// Incremented before the request; a failure callback rolls it back.
			page += 1;
			loadData();

			break;

		case R.id.btn_header_publish:// 编辑

			// "编辑" enters edit mode: it shows the bottom bar, sets the adapter to edit mode and
			// turns off swipe interception. "取消" reverses all three. The adapter is null if no
			// load has succeeded yet.
			if (btn_header_publish.getText().equals("编辑")) {
				btn_header_publish.setText("取消");
				bootom_layout.setVisibility(View.VISIBLE);
				if (notificationAdapter != null)
					notificationAdapter.setIsEdit(true);
				SwipeMenuListView.setIsIntecepte(false);
			} else if (btn_header_publish.getText().equals("取消")) {
				SwipeMenuListView.setIsIntecepte(true);
				btn_header_publish.setText("编辑");
				bootom_layout.setVisibility(View.GONE);
				if (notificationAdapter != null)
					notificationAdapter.setIsEdit(false);
			}

			if (notificationAdapter != null)
				notificationAdapter.notifyDataSetChanged();
			break;

		}

	}

	/**
	 * @category 标记或删除消息
	 * @param ids
	 *            消息id,多个id用逗号隔开
	 * @param operator
	 *            1 标记已阅 2删除
	 */
	private void updateNotificationState(final String ids, final Integer operator, final Boolean isBatch) {
		// The local update runs only in the success callback. In single mode ids must hold one
		// integer, because it is parsed back with parseInt, and a parse error lands in the catch
		// below.
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("type", 1);
		params.put("id", ids);
		params.put("operator", operator);
		HttpUtil.post("http://api.app.example/sms/mark", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());

					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						// isBatch picks the update that works on chooseDatas; otherwise the single
						// id is located in list.
						if (isBatch) {
							if (operator == 1) {
								readChooseData();
							} else if (operator == 2) {
								deleteChooseData();
							}
						} else {
							if (operator == 1) {
								readOneData(Integer.parseInt(ids));
							} else if (operator == 2) {
								deleteOneData(Integer.parseInt(ids));
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}

		});
	}

	/**
	 * 已阅单条消息
	 */
	private void readOneData(Integer id) {

		for (int i = 0; i < list.size(); i++) {
			Message message = list.get(i);
			// Only the first matching notice is marked read and opened, because the loop breaks
			// there.
			if (id.equals(message.getId())) {
				message.setStatus(1);

				Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", message.getTitle());
				bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
				bundle.putString("content", message.getContent());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
		// The adapter is refreshed whether or not a match was found.
		notificationAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除单条消息
	 */
	private void deleteOneData(Integer id) {
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getId())) {
				// Clears the selection flag at the matching index before removing the row.
				notificationAdapter.getIsSelected().put(i, false);
				list.remove(list.get(i));
			}
		}
		notificationAdapter.notifyDataSetChanged();
	}

	/**
	 * 已阅选中消息
	 */
	private void readChooseData() {
		// 修改状态
		for (int i = 0; i < chooseDatas.size(); i++) {
			// Marks every pick as read, including any that were already read, then drops all picks
			// and leaves edit mode the same way the cancel label does.
			chooseDatas.get(i).setStatus(1);
		}
		chooseDatas.clear();
		for (int i = 0; i < list.size(); i++) {
			notificationAdapter.getIsSelected().put(i, false);
		}

		SwipeMenuListView.setIsIntecepte(true);

		btn_header_publish.setText("编辑");
		bootom_layout.setVisibility(View.GONE);
		notificationAdapter.setIsEdit(false);
		notificationAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除选中消息
	 */
	private void deleteChooseData() {
		// Removes the picked notices from list. The flags are then reset for every remaining
		// position, because removal shifts positions.
		for (int i = 0; i < chooseDatas.size(); i++) {
			list.remove(chooseDatas.get(i));
		}
		chooseDatas.clear();

		for (int i = 0; i < list.size(); i++) {
			notificationAdapter.getIsSelected().put(i, false);
		}

		SwipeMenuListView.setIsIntecepte(true);

		btn_header_publish.setText("编辑");
		bootom_layout.setVisibility(View.GONE);
		notificationAdapter.setIsEdit(false);
		notificationAdapter.notifyDataSetChanged();
	}

}
