/*
 * Shows the paged list of part-time jobs, with pull-to-refresh and load-more. page and pageCount
 * are shared between the listeners and getActiveList. A pull or the initial load resets page to 1,
 * and reaching the last row advances it while pages remain; each fetch posts the token with the
 * current page. The response replaces activeList on page 1 and appends to it otherwise, and one
 * PartTimeJobAdapter built on the first success is refreshed after that. Header icons open the
 * personal center, notifications and share screens.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.adapter.PartTimeJobAdapter;
import com.selrivan.qmdgclient.bean.Active;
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

/**
 * 主界面：兼职列表
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(MainActivity.class);

    private ImageView iv_header_user;
    private ImageView iv_header_notification;
    private Button btn_header_share;
    private PullToRefreshListView lv_active;

    private PartTimeJobAdapter partTimeJobAdapter;
    /**
     * The single list handed to the adapter; later fetches clear or extend this same object and
     * then notify the adapter.
     */
    private List<Active> activeList = new ArrayList<Active>();

    /**
     * Total pages from the last successful response. It stays 0 until one arrives, so load-more is
     * refused before then.
     */
    private int pageCount = 0;
    /**
     * One-based page to request; the listeners set it before calling getActiveList, and failures
     * roll it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        iv_header_user = (ImageView) findViewById(R.id.iv_header_user);
        iv_header_notification = (ImageView) findViewById(R.id.iv_header_notification);
        btn_header_share = (Button) findViewById(R.id.btn_header_share);
    }

    @Override
    public void initView() {
        lv_active = (PullToRefreshListView) findViewById(R.id.lv_active);
    }

    @Override
    public void initListener() {
        iv_header_user.setOnClickListener(this);
        iv_header_notification.setOnClickListener(this);
        btn_header_share.setOnClickListener(this);

        lv_active.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Stamps the refresh header with the time the pull began, before any response
                // arrives.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(foramt.format(System.currentTimeMillis()));
                page = 1;
                getActiveList();
            }
        });

        lv_active.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with pageCount 3, scrolling to the end fetches page 2 and then page 3;
                // once page is 3, a further scroll to the end only shows the last-page toast.
                if (page >= pageCount) {
                    Toast.makeText(MainActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                } else {
                    page++;
                    getActiveList();
                }
            }
        });

        lv_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, PartTimeJobDetailActivity.class);
                Bundle bundle = new Bundle();
                // Uses the row id from the adapter rather than the position, narrowed to int and
                // sent as activeId.
                bundle.putInt("activeId", (int) id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {
        // The initial load always starts from the first page, so the success handler clears the
        // list first.
        page = 1;
        getActiveList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_user:
                startActivity(new Intent(this, MyCenterActivity.class));
                break;
            case R.id.iv_header_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.btn_header_share:
                startActivity(new Intent(this, MyShareActivity.class));
                break;
        }
    }

    private void getActiveList() {
        // Each fetch opens pDialog, which is declared outside this class; every callback below
        // dismisses it.
        pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("page", page);
        HttpUtil.post("http://api.jobs-app.example/active/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                lv_active.onRefreshComplete();
                // Undoes the increment made by load-more, so the same page is requested again,
                // while the floor keeps a failed refresh at page 1. Example: a failure while
                // fetching page 3 sets page back to 2.
                page = Math.max(1, page - 1);
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                lv_active.onRefreshComplete();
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
                        JSONArray list = data.getJSONArray("list");
                        // pageCount is refreshed on each success, so the load-more limit follows
                        // the server's latest total.
                        pageCount = data.getJSONObject("page").getInt("page_count");
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Active> activeListTemp = gson.fromJson(list.toString(), new TypeToken<List<Active>>() {
                        }.getType());
                        // Page 1 means a refresh or the initial load, so old rows are dropped
                        // before adding; any other page appends.
                        if (page == 1) {
                            activeList.clear();
                        }
                        activeList.addAll(activeListTemp);
                        // The adapter is created once over activeList; later responses only notify
                        // it that the list has changed.
                        if (partTimeJobAdapter == null) {
                            partTimeJobAdapter = new PartTimeJobAdapter(MainActivity.this, activeList);
                            lv_active.setAdapter(partTimeJobAdapter);
                        } else {
                            partTimeJobAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Ends the pull-to-refresh indicator on every success-path outcome, including
                    // a parse exception.
                    lv_active.onRefreshComplete();
                    pDialog.dismiss();
                }
            }
        });
    }
}
