/*
 * Shows the logged-in user's credit score and a paged list of credit records fetched from the
 * server, with a link to a rules page. onCreate wires the header, views and listeners, then
 * loadData sets the score from the cached login user and calls getCredit for page 1.
 * Pull-to-refresh resets page to 1 and reloads, and reaching the last row requests the next page
 * until page reaches the pageCount last reported by the server. getCredit posts the token and
 * page, then replaces or extends creditList on success, and on failure steps page back so the same
 * page is retried.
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
import com.selrivan.qmdgclient.adapter.CreditAdapter;
import com.selrivan.qmdgclient.bean.Credit;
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

public class MyCreditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(MyCreditActivity.class);

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;
    private TextView tv_credit;
    private TextView tv_faq;
    private PullToRefreshListView lv_credit;
    private CreditAdapter creditAdapter;
    private List<Credit> creditList;

    /**
     * Total pages as last reported by the server. It stays 0 until the first successful response,
     * so scrolling to the end before then only shows the last-page toast, because page 1 >= 0.
     */
    private int pageCount = 0;
    /**
     * One-based page to request next. Load-more increments it before the request, and a failed
     * request steps it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);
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
        btn_header_title.setText("我的信誉值");
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        tv_credit = (TextView) findViewById(R.id.tv_credit);
        tv_faq = (TextView) findViewById(R.id.tv_faq);
        lv_credit = (PullToRefreshListView) findViewById(R.id.lv_credit);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        tv_faq.setOnClickListener(this);
        //刷新
        lv_credit.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //设置刷新时间
                SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The last-updated label shows the time of this pull, formatted to the second.
                String label = foramt.format(System.currentTimeMillis());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 makes the success handler clear creditList instead of appending,
                // so the list is replaced with fresh data.
                page = 1;
                getCredit();
            }
        });
        //加载更多
        lv_credit.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // With pageCount 3: at page 2 the scroll bumps page to 3 and loads it; at page 3
                // only the toast is shown.
                if (page >= pageCount) {
                    Toast.makeText(MyCreditActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                } else {
                    page++;
                    getCredit();
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The score comes from the cached login user, not from the credit request, so refreshes do
        // not update it.
        tv_credit.setText(UserHolder.getInstance().getLoginUser().getCredit() + "");
        getCredit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_faq:
                Intent intent = new Intent(this, BannerDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://wap.app.example/faq/c_credit");
                bundle.putString("title", "信誉值规则");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }

    private void getCredit() {
        // A dialog is shown for each request and dismissed in every failure and success path of
        // the handler below.
        pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("page", page);

        HttpUtil.post("http://api.app.example/user/credit", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                lv_credit.onRefreshComplete();
                // Undoes the load-more increment, so a failed page 3 goes back to 2 and the next
                // scroll retries 3. The floor of 1 keeps a failed refresh or first load at page 1.
                page = Math.max(1, page - 1);
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                lv_credit.onRefreshComplete();
                page = Math.max(1, page - 1);
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Only code "1001" counts as success. Any other code shows the server's msg
                    // and leaves the list and page unchanged.
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray creditListJo = data.getJSONArray("list");
                        JSONObject pageJo = data.getJSONObject("page");
                        // The date pattern must match the server's timestamp strings for Credit's
                        // date fields, or Gson throws and the catch below shows the failure toast.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Credit> creditListTemp = gson.fromJson(creditListJo.toString(), new TypeToken<List<Credit>>() {
                        }.getType());
                        if (creditList == null)
                            creditList = new ArrayList<>();
                        // Page 1 replaces the list, as on a refresh or first load. Later pages are
                        // appended to it.
                        if (page == 1)
                            creditList.clear();
                        creditList.addAll(creditListTemp);
                        pageCount = pageJo.getInt("page_count");
                        // The adapter is built around creditList itself, so after it is first
                        // created, a change notification is enough to show the updated shared
                        // list.
                        if (creditAdapter == null) {
                            creditAdapter = new CreditAdapter(MyCreditActivity.this, creditList);
                            lv_credit.setAdapter(creditAdapter);
                        } else {
                            creditAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Missing or mistyped JSON keys end up here. page is not rolled back in this
                    // path.
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
                } finally {
                    // Doing this in finally ends the refresh animation and closes the dialog for
                    // both the success and the error branches.
                    lv_credit.onRefreshComplete();
                    pDialog.dismiss();
                }
            }
        });
    }
}
