/*
 * Shows the logged-in user's account value and a paged list of account entries fetched from the
 * server. The list pages with pull-to-refresh, which reloads page one, and with a last-item
 * trigger, which loads the next page. onResume calls loadData each time the screen comes back, so
 * the list always restarts at page one. The page and pageCount fields are shared by the two list
 * listeners and the request callbacks. The callbacks keep page in step with what actually loaded
 * and read pageCount from each successful reply.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.adapter.JournalAccountAdapter;
import com.selrivan.qmdgclient.bean.JournalAccount;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(MyAccountActivity.class);
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private TextView tv_money;
	private TextView tv_withdraw_cash;
	private TextView tv_faq;
	private TextView tv_num;
	private PullToRefreshListView lv_my_account;

	private JournalAccountAdapter journalAccountAdapter;
	private List<JournalAccount> journalAccountList;

	/**
	 * Total pages as reported in the last successful reply. It stays 0 until one arrives, so the
	 * last-item listener refuses to page before the first load succeeds.
	 */
	private int pageCount = 0;
	/**
	 * Page number of the request in flight or last loaded, never below 1. It is sent as the "page"
	 * request parameter.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		initHead();
		initView();
		initListener();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);

		btn_header_title.setText("我的账户");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_withdraw_cash = (TextView) findViewById(R.id.tv_withdraw_cash);
		tv_faq = (TextView) findViewById(R.id.tv_faq);
		tv_num = (TextView) findViewById(R.id.tv_num);
		lv_my_account = (PullToRefreshListView) findViewById(R.id.lv_my_account);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		tv_withdraw_cash.setOnClickListener(this);
		tv_faq.setOnClickListener(this);

		lv_my_account.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String label = foramt.format(System.currentTimeMillis());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull-to-refresh always restarts at page one, so the success handler clears the
				// list instead of appending.
				page = 1;

				getJournalAccount();
			}
		});

		lv_my_account.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With pageCount 3, reaching the end at page 2 moves to page 3 and fetches it.
				// Reaching the end at page 3 only shows the toast. Before any reply pageCount is
				// 0, so page 1 >= 0 also shows the toast.
				if (page >= pageCount) {
					Toast.makeText(MyAccountActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
				} else {
					page++;
					getJournalAccount();
				}
			}
		});
	}

	@Override
	public void loadData() {
		// Fills the top figure from the cached login user, with no request, and then reloads the
		// list from page one.
		tv_money.setText(UserHolder.getInstance().getLoginUser().getAccount());
		page = 1;
		getJournalAccount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running loadData here rather than in onCreate refreshes the balance and the list on
		// every return to this screen.
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_withdraw_cash:
			Intent intent = new Intent(this, WithdrawCashActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_faq:
			Intent intent1 = new Intent(this, BannerDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://wap.jobapp.example/faq/c_finance");
			bundle.putString("title", "关于提现");
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		case R.id.btn_header_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取流水账
	 */
	private void getJournalAccount() {
		//显示进度框
		pDialog = ProgressDialog.show(this, null, "加载中...");
		// Every request carries the login token and the current page. The callbacks below must
		// close the dialog opened just above on every path.
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("page", page);
		HttpUtil.post("http://api.jobapp.example/user/finance", params, new JsonHttpResponseHandler() {
			@Override
			//服务器请求连接错误
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				//关闭进度框
				pDialog.dismiss();
				//上拉刷新控件关闭刷新
				lv_my_account.onRefreshComplete();
				// Undoes the page++ from the last-item listener so a retry asks for the same page.
				// A failed page 3 drops back to 2, while a failed page 1 stays at 1 because of
				// Math.max.
				page = Math.max(1, page - 1);

				Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				lv_my_account.onRefreshComplete();
				page = Math.max(1, page - 1);

				Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());

					String code = response.getString("code");
					String msg = response.getString("msg");

					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						JSONArray jaListJo = data.getJSONArray("list");
						JSONObject pageJo = data.getJSONObject("page");

						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						List<JournalAccount> jaList = gson.fromJson(jaListJo.toString(),
								new TypeToken<List<JournalAccount>>() {
								}.getType());

						// The list is created once and then reused. The adapter holds this same
						// instance, so later changes show through notifyDataSetChanged.
						if (journalAccountList == null) {
							journalAccountList = new ArrayList<JournalAccount>();
						}

						// Page one replaces what is shown, and any later page is appended after
						// the rows already listed.
						if (page == 1) {
							journalAccountList.clear();
						}

						journalAccountList.addAll(jaList);

						pageCount = pageJo.getInt("page_count");
						// The adapter is built and attached only on the first successful load.
						// Every later load just tells it the shared list changed.
						if (journalAccountAdapter == null) {
							journalAccountAdapter = new JournalAccountAdapter(MyAccountActivity.this, journalAccountList);
							lv_my_account.setAdapter(journalAccountAdapter);
						} else {
							journalAccountAdapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					// The finally block runs for success, for a code other than "1001" and for a
					// parse exception, so the spinner and the refresh header never stay open.
					lv_my_account.onRefreshComplete();
					pDialog.dismiss();
				}
			}
		});
	}
}
