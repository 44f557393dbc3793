/*
 * Shows one company's profile and its part-time job list, and lets the logged-in user follow or
 * unfollow that company. onCreate binds the header and views and wires the listeners, then
 * loadData posts the cid from the launching intent with the user's token. On a "1001" reply, Gson
 * turns the JSON into the company field, setState renders it, and setData fills the job list. The
 * follow row uses company.getFocus() to choose between companyFocus and a confirmed
 * companyCancelFocus. Both calls share cid and the inherited pDialog, keep focus, button text and
 * isRemoved in step, and report back through setResult.
 */
package com.selrivan.qmdgclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.adapter.CompanyPartTimeJobAdapter;
import com.selrivan.qmdgclient.bean.Active;
import com.selrivan.qmdgclient.bean.Company;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司详情
 */
public class CompanyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = LogUtil
			.makeLogTag(CompanyDetailActivity.class);
	private RelativeLayout rl_submit;// 提交
	private Button btn_header_back;// 返回
	private Button btn_header_title;// 标题
	private Button btn_header_notification;// 通知按钮
	private ImageView iv_company_logo;// 公司头像
	private TextView tv_company_name;// 公司名
	private TextView tv_company_business;// 业务范围
	private TextView tv_company_address;// 公司地址
	private TextView tv_company_tel;// 公司电话
	private TextView tv_company_des;// 公司简介
	private TextView tv_num;// 兼职数量
	private TextView tv_submit;// 关注
	private ListView lv_active;// 兼职列表
	private ScrollView sv_content;// 内容主体

	/**
	 * Built once in setData over activeList, so later refills only need notifyDataSetChanged.
	 */
	private CompanyPartTimeJobAdapter companyPartTimeJobAadapter;
	/**
	 * The one list object the adapter reads; setData refills it in place rather than replacing it.
	 */
	private List<Active> activeList = new ArrayList<Active>();
	/**
	 * Stays null until a "1001" detail reply is parsed, and onClick ignores the follow row while
	 * it is null.
	 */
	private Company company;
	/**
	 * Read from the intent in loadData, then reused by the follow, unfollow and result calls.
	 */
	private Integer cid;
	/**
	 * True when the company ends up unfollowed; setResult sends it to the caller with cid.
	 */
	private Boolean isRemoved = false;// 是否被取消关注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		initHead();
		initView();
		initListener();
		// Must run after initView, because its reply handler writes into the views bound there.
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
		btn_header_title.setText("公司详情");
		btn_header_notification.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_company_business = (TextView) findViewById(R.id.tv_company_business);
		tv_company_address = (TextView) findViewById(R.id.tv_company_address);
		tv_company_tel = (TextView) findViewById(R.id.tv_company_tel);
		tv_company_des = (TextView) findViewById(R.id.tv_company_des);
		tv_num = (TextView) findViewById(R.id.tv_num);
		lv_active = (ListView) findViewById(R.id.lv_active);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		rl_submit.setOnClickListener(this);
		lv_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CompanyDetailActivity.this,
						PartTimeJobDetailActivity.class);
				Bundle bundle = new Bundle();
				// The row id that the adapter reports, cast to int, becomes the activeId extra for
				// the job detail screen.
				bundle.putInt("activeId", (int) id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadData() {
		// The launching intent must carry an extras bundle; if the key is missing, getInt gives 0
		// and that is posted as cid.
		cid = getIntent().getExtras().getInt("cid");
		// Every callback below dismisses this dialog: the failure handlers do it directly and
		// onSuccess does it in finally.
		pDialog = ProgressDialog.show(CompanyDetailActivity.this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("cid", cid);
		HttpUtil.post("http://api.example/company/detail", params,
				new JsonHttpResponseHandler() {
					// The two onFailure overloads cover a failed request with a text body and one
					// with a JSON body, and both behave the same.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Any JSON key that is missing, or any Gson error, lands in the catch,
						// leaving company null and the list unchanged.
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								JSONObject data = response
										.getJSONObject("data");
								JSONObject companyinfo = data
										.getJSONObject("companyinfo");
								JSONArray actives = data.getJSONArray("active");
								// Date strings in this pattern are parsed into the date fields of
								// Company and Active.
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.create();
								// Assigned before setState, so the follow row is active only once
								// the profile has been shown.
								company = gson.fromJson(companyinfo.toString(),
										new TypeToken<Company>() {
										}.getType());
								setState(company);
								List<Active> activeListTemp = gson.fromJson(
										actives.toString(),
										new TypeToken<List<Active>>() {
										}.getType());
								setData(activeListTemp);
							} else {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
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

	@Override
	public void onClick(View view) {
		// The back button and the follow row are the only two views that have this activity as
		// their listener.
		switch (view.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.rl_submit:
			// 公司信息尚未加载成功
			if (company == null) {
				break;
			}
			// A focus of 0 follows at once, a focus of 1 asks for confirmation first, and any
			// other value does nothing.
			if (company.getFocus() == 0) {
				companyFocus();
			} else if (company.getFocus() == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确定取消关注吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								companyCancelFocus();
							}
						});
				// A null listener means "取消" only closes the dialog, so focus is left as it is.
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 调用api关注公司
	 */
	private void companyFocus() {
		// Replaces the shared pDialog reference, which each callback below dismisses.
		pDialog = ProgressDialog
				.show(CompanyDetailActivity.this, null, "关注中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("cid", cid);
		HttpUtil.post("http://api.example/company/focus", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							// On "1001" the local state flips to followed, and the result is
							// reported so the caller sees isRemoved false.
							if (code.equals("1001")) {
								Toast.makeText(getApplicationContext(), "关注成功",
										Toast.LENGTH_SHORT).show();
								company.setFocus(1);
								tv_submit.setText("取消关注");
								isRemoved = false;
								setResult();
							} else if (code.equals("1002")) {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							} else if (code.equals("1003")) {
								Toast.makeText(getApplicationContext(), "出错了",
										Toast.LENGTH_SHORT).show();
							} else if (code.equals("1004")) {
								Toast.makeText(getApplicationContext(),
										"已关注过了", Toast.LENGTH_SHORT).show();
								tv_submit.setText("取消关注");
								company.setFocus(1);
							} else {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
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
	 * 调用api取消关注公司
	 */
	private void companyCancelFocus() {
		// Follows the same pattern as companyFocus, but mirrored: on success focus goes to 0 and
		// isRemoved to true.
		pDialog = ProgressDialog.show(CompanyDetailActivity.this, null,
				"取消关注中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("cid", cid);
		HttpUtil.post("http://api.example/company/cancel", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								Toast.makeText(getApplicationContext(),
										"取消关注成功", Toast.LENGTH_SHORT).show();
								tv_submit.setText("关注");
								company.setFocus(0);
								isRemoved = true;
								setResult();
							} else if (code.equals("1002")) {
								Toast.makeText(getApplicationContext(),
										"取消关注失败", Toast.LENGTH_SHORT).show();
							} else if (code.equals("1003")) {
								Toast.makeText(getApplicationContext(), "出错了",
										Toast.LENGTH_SHORT).show();
							} else if (code.equals("1004")) {
								Toast.makeText(getApplicationContext(),
										"您还没有关注此公司", Toast.LENGTH_SHORT).show();
								tv_submit.setText("关注");
								company.setFocus(0);
							} else {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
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
	 * 返回关注状态
	 */
	private void setResult() {
		// Packs isRemoved and cid with RESULT_OK. Each call overwrites the previous one, so the
		// caller gets the last state set before finish. Example: the page loads followed
		// (isRemoved false), the user unfollows, and the caller receives isRemoved true.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRemoved", isRemoved);
		bundle.putInt("cid", cid);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	/**
	 * 初始化数据
	 * 
	 * @param company
	 */
	private void setState(Company company) {
		// The logo value from the server is appended to a fixed base to form the image address.
		ImageLoader.getInstance().displayImage(
				"http://files.example" + company.getLogo(), iv_company_logo);
		tv_company_name.setText(company.getCname());// 公司名
		tv_company_business.setText(company.getScope());// 业务范围
		tv_company_address.setText(company.getAddress());// 公司地址
		tv_company_tel.setText(company.getPhone());// 公司电话
		tv_company_des.setText(company.getIntro());// 公司简介
		// A result is set even when nothing is clicked, so the caller always learns the current
		// follow state of cid; any focus value other than 0 or 1 leaves the label and the result
		// untouched.
		if (company.getFocus() == 1) {
			tv_submit.setText("取消关注");
			isRemoved = false;
			setResult();
		} else if (company.getFocus() == 0) {
			tv_submit.setText("关注");
			isRemoved = true;
			setResult();
		}
	}

	private void setData(List<Active> activeListTemp) {
		// Clearing and adding keeps the same list instance that the adapter holds; assigning a new
		// list would leave the adapter showing stale rows.
		if (activeList == null) {
			activeList = new ArrayList<Active>();
		}
		activeList.clear();
		activeList.addAll(activeListTemp);
		if (companyPartTimeJobAadapter == null) {
			companyPartTimeJobAadapter = new CompanyPartTimeJobAdapter(this,
					activeList);
			lv_active.setAdapter(companyPartTimeJobAadapter);
		} else {
			companyPartTimeJobAadapter.notifyDataSetChanged();
		}
		// The count shows the size of the refilled list, for example "3" after three jobs arrive;
		// an empty array shows "0".
		tv_num.setText(activeList.size() + "");
		// 滚动到ScrollView顶部
		sv_content.smoothScrollTo(0, 0);
	}
}
