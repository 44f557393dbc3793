/*
 * Shows the companies the logged-in user follows and keeps that list in step with changes made on
 * the detail screen. onCreate runs the base-class setup steps in order and ends with loadData.
 * loadData posts the user's token and, on success, builds an ArrayAdapter over the returned
 * companies. Tapping a row opens CompanyDetailActivity for a result, passing the company id. When
 * that screen returns OK with isRemoved set, onActivityResult drops the matching company from the
 * adapter, so the list changes without a reload; the adapter field is shared by the success
 * callback, the click listener and the result handler.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.bean.Company;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 关注的公司：取消关注的公司从列表移除
 */
public class FocusCompanyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(FocusCompanyActivity.class);
    /**
     * Request code for the detail screen; onActivityResult acts only on results that carry this
     * value.
     */
    public static final int REQUEST_COMPANY = 105;

    private Button btn_header_back;
    private Button btn_header_title;
    private ListView lv_focus_company;
    /**
     * Created only after the list request succeeds, so it stays null until then, yet the row click
     * and result handlers both read it.
     */
    private ArrayAdapter<Company> companyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_company);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_title.setText("关注的公司");
    }

    @Override
    public void initView() {
        lv_focus_company = (ListView) findViewById(R.id.lv_focus_company);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        lv_focus_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FocusCompanyActivity.this, CompanyDetailActivity.class);
                // The row position indexes straight into the adapter, so the id comes from the
                // same list the row shows; it is sent as an int under the key cid, the same key
                // read back in onActivityResult.
                intent.putExtra("cid", companyAdapter.getItem(position).getId().intValue());
                startActivityForResult(intent, REQUEST_COMPANY);
            }
        });
    }

    @Override
    public void loadData() {
        // pDialog is declared outside this class; each callback below dismisses it, the success
        // path in its finally block so that a parse error still closes it.
        pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        HttpUtil.post("http://api.example/company/focuslist", params, new JsonHttpResponseHandler() {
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
                    // Only the string code 1001 is taken as success; any other code shows the
                    // server's msg text instead.
                    if (response.getString("code").equals("1001")) {
                        List<Company> companies = new Gson().fromJson(response.getJSONObject("data").getJSONArray("list").toString(),
                                new TypeToken<List<Company>>() {
                                }.getType());
                        // The anonymous subclass replaces ArrayAdapter's default text binding with
                        // a row that shows the company name and logo.
                        companyAdapter = new ArrayAdapter<Company>(FocusCompanyActivity.this, R.layout.item_focus_company, companies) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Reuses a recycled row when the list offers one and inflates
                                // item_focus_company only for a new one.
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_focus_company, parent, false);
                                }
                                Company company = getItem(position);
                                ((TextView) convertView.findViewById(R.id.tv_company_name)).setText(company.getCname());
                                // The logo field is appended to a fixed host prefix, so it is
                                // expected to hold a path rather than a full address.
                                ImageLoader.getInstance().displayImage("http://files.example" + company.getLogo(),
                                        (ImageView) convertView.findViewById(R.id.iv_company_logo));
                                return convertView;
                            }
                        };
                        lv_focus_company.setAdapter(companyAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key or malformed list lands here and is only logged; the list
                    // stays as it was.
                    Log.e(TAG, e.getMessage());
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold: the request code, an OK result, and an isRemoved extra
        // set to true; getBoolean gives false when that key is absent.
        if (requestCode == REQUEST_COMPANY && resultCode == RESULT_OK && data.getExtras().getBoolean("isRemoved")) {
            int cid = data.getExtras().getInt("cid");
            for (int i = 0; i < companyAdapter.getCount(); i++) {
                // getId() is unboxed against the int cid, so the comparison is by value. Example:
                // a returned cid of 7 removes the first company whose id is 7.
                if (companyAdapter.getItem(i).getId() == cid) {
                    companyAdapter.remove(companyAdapter.getItem(i));
                    // Stopping after the first match means the loop never keeps indexing a list it
                    // has just shrunk.
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_header_back) {
            onBackPressed();
        }
    }
}
