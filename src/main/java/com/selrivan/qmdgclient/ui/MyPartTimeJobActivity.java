/*
 * Lists the logged-in user's part-time tasks, fetched page by page from the server and shown in
 * two groups, in progress and finished. loadData and pull-to-refresh request page 1, reaching the
 * last row requests the next page until page_count, and getData posts the token and page. Each
 * successful page is appended to tempDatas, and initListview then splits all loaded tasks by
 * status into doingActives and finshedActives, wraps them in two Category objects and hands
 * listData to the adapter. Tapping a task row opens its detail screen with the row id as activeId.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.adapter.MyPartTimeJobAdapter;
import com.selrivan.qmdgclient.bean.Active;
import com.selrivan.qmdgclient.bean.ActiveStatus;
import com.selrivan.qmdgclient.bean.Category;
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

public class MyPartTimeJobActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(MyPartTimeJobActivity.class);

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;
    private PullToRefreshListView lv_my_parttimejob;
    private MyPartTimeJobAdapter myPartTimeJobAdapter;
    protected ProgressDialog pDialog;

    /**
     * One-based page to request. loadData and refresh set it to 1, load-more bumps it, and a
     * failed request steps it back.
     */
    private int page;
    /**
     * Last page number from the server. It stays 0 until the first successful response.
     */
    private int page_count;

    /**
     * Accumulates every task loaded so far across pages. It is cleared only when a page-1 response
     * succeeds.
     */
    private List<Active> tempDatas = new ArrayList<>();
    /**
     * The two groups passed to the adapter. The adapter is given this same list, so it is cleared
     * and refilled in place rather than replaced.
     */
    private ArrayList<Category> listData = new ArrayList<>();
    private ArrayList<Active> finshedActives = new ArrayList<>();//已完成任务
    private ArrayList<Active> doingActives = new ArrayList<>();//进行中任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_parttimejob);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_title.setText("我的任务");
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        lv_my_parttimejob = (PullToRefreshListView) findViewById(R.id.lv_my_parttimejob);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);

        lv_my_parttimejob.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String label = foramt.format(System.currentTimeMillis());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                getData();
            }
        });

        lv_my_parttimejob.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // With page_count 4: at page 3 the scroll moves page to 4 and loads it; at page 4
                // only the toast appears.
                if (page >= page_count) {
                    Toast.makeText(MyPartTimeJobActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                } else {
                    page++;
                    getData();
                }
            }
        });

        lv_my_parttimejob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //去掉标题的点击事件
                if (id != -1L) {
                    // The clicked item's id is passed as the activeId extra, narrowed from long to
                    // int.
                    Intent intent = new Intent(MyPartTimeJobActivity.this, PartTimeJobDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("activeId", (int) id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // page has no initial value in its field, so it must be set to 1 here before the first
        // request.
        page = 1;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }

    private void getData() {
        // Shown once per request and dismissed in every outcome of the handler below.
        pDialog = ProgressDialog.show(this, null, "加载中...");

        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("page", page);

        HttpUtil.post("http://api.app.example/active/my", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                lv_my_parttimejob.onRefreshComplete();
                // Rolls back a load-more increment so the next scroll retries that page. Math.max
                // keeps page at 1 when a page-1 load fails.
                page = Math.max(1, page - 1);
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                lv_my_parttimejob.onRefreshComplete();
                page = Math.max(1, page - 1);
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // "1001" is the only success code. "1002" gets its own toast and any other
                    // code shows the server's msg, and in both cases the lists and page are left
                    // untouched.
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        JSONObject pages = data.getJSONObject("page");
                        page_count = pages.getInt("page_count");

                        // The date pattern has to match the server's timestamps for Active, or
                        // parsing throws into the catch.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Active> listActive = gson.fromJson(list.toString(), new TypeToken<List<Active>>() {
                        }.getType());

                        // Page 1 means a first load or a refresh, so earlier pages are dropped
                        // before the new tasks are added.
                        if (page == 1) {
                            tempDatas.clear();
                            finshedActives.clear();
                            doingActives.clear();
                        }
                        tempDatas.addAll(listActive);
                        // Passes the whole accumulated list, not just this page, so both groups
                        // reflect every loaded page.
                        initListview(tempDatas);
                    } else if (code.equals("1002")) {
                        Toast.makeText(getApplicationContext(), "您还没有任何兼职信息", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged. No toast is shown and page is not rolled back.
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs for every branch, ending the refresh animation and closing the dialog.
                    lv_my_parttimejob.onRefreshComplete();
                    pDialog.dismiss();
                }
            }
        });
    }

    private void initListview(List<Active> listActive) {
        listData.clear();
        // listActive holds every loaded page, so the split lists are rebuilt from scratch
        finshedActives.clear();
        doingActives.clear();
        for (int i = 0; i < listActive.size(); i++) {
            // A task counts as finished only when its status equals the FINISH id, and every other
            // status goes to the in-progress group. For example, three tasks of which two are
            // finished give finshedActives 2 and doingActives 1.
            if (listActive.get(i).getStatus() == ActiveStatus.FINISH.getId()) {
                finshedActives.add(listActive.get(i));
            } else {
                doingActives.add(listActive.get(i));
            }
        }

        // 构造正在进行的Category
        Category categoryDoing = new Category("");
        for (int i = 0; i < doingActives.size(); i++) {
            categoryDoing.addItem(doingActives.get(i));
        }

        // 构造已经结束的Category
        Category categoryFinish = new Category(String.valueOf(finshedActives.size()));
        // The finished Category is built with its count as a string, e.g. "2" for two finished
        // tasks, while the in-progress one gets an empty string.
        for (int i = 0; i < finshedActives.size(); i++) {
            categoryFinish.addItem(finshedActives.get(i));
        }

        // listData always holds exactly these two groups, in-progress first, even when a group has
        // no tasks.
        listData.add(categoryDoing);
        listData.add(categoryFinish);

        // The first call creates and attaches the adapter. Later calls only notify it, since
        // listData was refilled in place.
        if (myPartTimeJobAdapter == null) {
            myPartTimeJobAdapter = new MyPartTimeJobAdapter(this, listData);
            lv_my_parttimejob.setAdapter(myPartTimeJobAdapter);
        } else {
            myPartTimeJobAdapter.notifyDataSetChanged();
        }
    }
}
