/*
 * Shows one part-time task fetched from the server by id and drives a single action button through
 * the worker's sign-up lifecycle. onResume reloads the detail every time; loadData parses it with
 * Gson into the active and signs fields, then setValue fills the views and setState picks the
 * status badge and the button's text, icon and colour from the task status and the worker's state.
 * Tapping the button dispatches on the same status/state pair to sign up, open a QR code screen,
 * or request the start or end of work; each success updates the local state and redraws through
 * setValue. Start and end requests also start location updates, which are reverse-geocoded and
 * posted to the server with the task's gid.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.bean.Active;
import com.selrivan.qmdgclient.bean.ActiveSign;
import com.selrivan.qmdgclient.bean.ActiveState;
import com.selrivan.qmdgclient.bean.ActiveStatus;
import com.selrivan.qmdgclient.ui.baidumap.CompanyAddress;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.DateUtil;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PartTimeJobDetailActivity extends BaseActivity implements OnClickListener, BDLocationListener, OnGetGeoCoderResultListener {
	private static final String TAG= LogUtil.makeLogTag(PartTimeJobDetailActivity.class);
	
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_share;
	private Button btn_header_notification;
	
	private RelativeLayout rl_ptjd;
	
	private RelativeLayout error_page;
	private TextView tv_error_title;
	private TextView tv_error_operate;
	private ImageView iv_error_sumit;
	
	private RelativeLayout rl_submit_lbl;
	private TextView tv_submit_lbl;
	private RelativeLayout rl_submit;
	private TextView tv_submit;
	private TextView tv_title;
	private TextView tv_company_name;
	private ImageView iv_company_icon;
	private TextView tv_keyword;
	private TextView tv_info;
	private TextView tv_remind;
	private TextView tv_add_time;
	private TextView tv_status;
	private TextView tv_wage;
	private TextView tv_sign;
	private TextView tv_quota;
	private TextView tv_work_time;
	private TextView tv_work_address;
	private TextView tv_material_time;
	private TextView tv_material_address;
	private TextView tv_sign_end;
	
	/**
	 * Sign-up records parsed from data.signs in the same detail reply as active.
	 */
	private List<ActiveSign> signs;
	/**
	 * The task last loaded by loadData. It stays null until the first successful load, which is
	 * why the share button checks it. The request handlers change its state in place after a
	 * success, so the screen changes before any reload.
	 */
	private Active active;
	
	/**
	 * Created and configured in initLocaiton, started only by applyWork and applyWorkOver, and
	 * stopped in onDestroy. Each fix arrives in onReceiveLocation.
	 */
	LocationClient mLocClient;
	/**
	 * Created in initMapSearch with this activity as listener, so reverse-geocode results come
	 * back to onGetReverseGeoCodeResult. It is destroyed in onDestroy.
	 */
	GeoCoder mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init methods run, because they all look views up with
		// findViewById. initListener depends on the views found by initView. Location and geocoder
		// setup must finish before any button tap can call mLocClient.start().
		setContentView(R.layout.activity_parttimejob_detail);
		initHead();
		initView();
		initListener();
		initLocaiton();
		initMapSearch();	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched on every resume rather than once in onCreate. Returning from the
		// QR code, map or company screens therefore shows the state the server now holds.
		loadData();
	}
	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_share = (Button) findViewById(R.id.btn_header_share);
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);

		btn_header_title.setText("任务详情");
	}

	@Override
	public void initView() {
		rl_ptjd = (RelativeLayout) findViewById(R.id.rl_ptjd);
		
		error_page = (RelativeLayout) findViewById(R.id.error_page);
		tv_error_title = (TextView) findViewById(R.id.tv_error_title);
		tv_error_operate = (TextView) findViewById(R.id.tv_error_operate);
		iv_error_sumit = (ImageView) findViewById(R.id.iv_error_sumit);
		
		rl_submit_lbl = (RelativeLayout) findViewById(R.id.rl_submit_lbl);
		tv_submit_lbl = (TextView) findViewById(R.id.tv_submit_lbl);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		iv_company_icon = (ImageView) findViewById(R.id.iv_company_icon);
		tv_keyword = (TextView) findViewById(R.id.tv_keyword);
		tv_add_time = (TextView) findViewById(R.id.tv_add_time);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_wage = (TextView) findViewById(R.id.tv_wage);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_quota = (TextView) findViewById(R.id.tv_quota);
		tv_work_time = (TextView) findViewById(R.id.tv_work_time);
		tv_work_address = (TextView) findViewById(R.id.tv_work_address);
		tv_material_time = (TextView) findViewById(R.id.tv_material_time);
		tv_material_address = (TextView) findViewById(R.id.tv_material_address);
		tv_sign_end = (TextView) findViewById(R.id.tv_sign_end);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
	}

	@Override
	public void initListener() {
		// Every listener is this activity, and onClick routes by view id. btn_header_title is not
		// registered, so it stays inert.
		btn_header_back.setOnClickListener(this);
		
		btn_header_share.setOnClickListener(this);
		btn_header_notification.setOnClickListener(this);
		
		tv_work_address.setOnClickListener(this);
		tv_material_address.setOnClickListener(this);
		rl_submit.setOnClickListener(this);
		
		iv_company_icon.setOnClickListener(this);
		tv_company_name.setOnClickListener(this);
		
		iv_error_sumit.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// Each request reassigns the inherited pDialog field, and the request's callbacks dismiss
		// whichever dialog it then holds.
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		// getInt returns 0 when the "activeId" key is absent, so the caller must put the task id
		// into the intent extras.
		params.put("id", this.getIntent().getExtras().getInt("activeId"));
		
		HttpUtil.post("http://api.jobs-app.example/active/detail", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
				onErrorPage(true);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
				onErrorPage(true);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// A code of "1001" is the only reply treated as success. Any other code shows
					// the server's msg as a toast and switches to the error page.
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						JSONObject activeDetail = data.getJSONObject("detail");
						JSONArray activeSigns = data.getJSONArray("signs");
						
						// The date format applies only when Gson fills Date fields. The timestamps
						// shown on screen are formatted separately by DateUtil in setValue.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						active = gson.fromJson(activeDetail.toString(), new TypeToken<Active>(){}.getType());
						signs = gson.fromJson(activeSigns.toString(), new TypeToken<List<ActiveSign>>(){}.getType());
						
						// The views are filled before the error page is hidden, so a reload after
						// an error never shows stale or empty fields.
						setValue(active);
						onErrorPage(false);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						onErrorPage(true);
					}
				} catch (Exception e) {
					// A missing key, a type mismatch or a Gson failure lands here and shows the
					// error page. Any fields already assigned keep their new values.
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
					onErrorPage(true);
				}finally{
					// The dialog is dismissed on success, on a non-1001 code and after an
					// exception alike.
					pDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_header_back:
				this.onBackPressed();
				break;
			case R.id.btn_header_share:
				// Sharing needs the loaded task for its id, title, work address and wage. Before a
				// successful load it only shows a toast.
				if(active!=null){
					Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
					showSharePopWindow(btn_header_share,  
							"http://wap.jobs-app.example/task/detail?id="+active.getId(),
							"兼职活动（"+active.getTitle()+"）", 
							"当前"+active.getWork_address()+"兼职任务， "+active.getWage()+"元/日（时），"+"薪酬日结。正在招募雇员，点击查看详情！", 
							thumb);
				}else{
					Toast.makeText(getApplicationContext(), "加载失败，不能分享！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_header_notification:
				startActivity(new Intent(this, NotificationActivity.class));
				break;
			case R.id.tv_work_address:
				// Opens the map screen from the user's last stored position to the work site. The
				// keys ending in x carry latitude and those ending in y carry longitude.
				Intent ccCompanyMap = new Intent();
				ccCompanyMap.putExtra("myLatLngx", UserHolder.getInstance().getLatitude());
				ccCompanyMap.putExtra("myLatLngy", UserHolder.getInstance().getLongitude());
				ccCompanyMap.putExtra("strartName", "我的位置");
				ccCompanyMap.putExtra("companyLatLngx", active.getLat());
				ccCompanyMap.putExtra("companyLatLngy", active.getLng());
				ccCompanyMap.putExtra("endName", active.getWork_address());
				ccCompanyMap.putExtra("cicon", active.getCicon());
				ccCompanyMap.putExtra("title", "工作地点");
				ccCompanyMap.setClass(this, CompanyAddress.class);
				startActivity(ccCompanyMap);
				break;
			case R.id.tv_material_address:
				// Same map screen as the work address, but pointing at the material pick-up
				// coordinates and address with a different title.
				Intent matrialCcCompanyMap = new Intent();
				matrialCcCompanyMap.putExtra("myLatLngx", UserHolder.getInstance().getLatitude());
				matrialCcCompanyMap.putExtra("myLatLngy", UserHolder.getInstance().getLongitude());
				matrialCcCompanyMap.putExtra("strartName", "我的位置");
				matrialCcCompanyMap.putExtra("companyLatLngx", active.getMaterial_lat());
				matrialCcCompanyMap.putExtra("companyLatLngy", active.getMaterial_lng());
				matrialCcCompanyMap.putExtra("endName", active.getMaterial_address());
				matrialCcCompanyMap.putExtra("cicon", active.getCicon());
				matrialCcCompanyMap.putExtra("title", "物料地点");
				matrialCcCompanyMap.setClass(this, CompanyAddress.class);
				startActivity(matrialCcCompanyMap);
				break;
			case R.id.rl_submit:
				// The button's action is chosen from the same status/state pair that setState used
				// to draw it. A tap therefore matches the label on screen until the next setValue
				// call.
				ActiveStatus activeStatus = ActiveStatus.getStatusById(active.getStatus());
				ActiveState activeState = ActiveState.getStateById(active.getState());
				
				// The button acts when the worker has any state other than NOAPPLY, whatever the
				// task status. With no state or NOAPPLY, it acts only while the status id is below
				// WORKDOWN's. For example, a task at WORKDOWN whose worker state is WORKING still
				// allows an end request, while the same task with no state does nothing.
				if((activeState!=null && activeState!=ActiveState.NOAPPLY) || (activeStatus!=null && activeStatus.getId() < ActiveStatus.WORKDOWN.getId()) ){
					if (activeState==null || activeState==ActiveState.NOAPPLY) {
						// Signing up requires a login user whose getVerify() returns 3. Any other
						// value only shows a toast saying real-name verification is incomplete.
						if (UserHolder.getInstance().getLoginUser().getVerify() == 3) {
							// *** 报名
							applyActive();
						}else{
							Toast.makeText(getApplicationContext(), "您的实名信息还未认证，不能报名", Toast.LENGTH_SHORT).show();
						}
					}else if (activeState!=null && activeState==ActiveState.APPLY) {
						// *** 已报名，请等待企业确认
					}else if (activeState!=null && activeState==ActiveState.REFUSE) {
						// ** 您未被选中
					}else if (activeState!=null && activeState==ActiveState.MATERIAL) {
						// ** 显示二维码，领取物料
						Intent intent = new Intent(this,MyQrCodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("aid", active.getId());
						bundle.putInt("gid", active.getGid());
						intent.putExtras(bundle);
						startActivity(intent);
					}else if (activeState!=null && activeState==ActiveState.MATERIALOK) {
						// ** 领取成功，完成物料
						applyWork();
					}else if (activeState!=null && activeState==ActiveState.APPLYWORK) {
						// ** 申请开工中
					}else if (activeState!=null && activeState==ActiveState.WORKREFUSE) {
						// ** 重新申请开工
						applyWork();
					}else if (activeState!=null && activeState==ActiveState.WORKING) {
						// WORKING and WORKOVERREFUSE both send an end-of-work request. MATERIALOK
						// and WORKREFUSE both send a start-of-work request. The APPLY, REFUSE,
						// APPLYWORK and APPLYWORKOVER branches take no action, so tapping the
						// button while waiting has no effect.
						applyWorkOver();
					}else if (activeState!=null && activeState==ActiveState.APPLYWORKOVER) {
						// ** 申请结束中
					}else if (activeState!=null && activeState==ActiveState.WORKOVERREFUSE) {
						// ** 重新申请结束
						applyWorkOver();
					}else if (activeState!=null && activeState==ActiveState.PAYING) {
						// PAYING and SUCCESS only report progress through a toast and send no
						// request.
						Toast.makeText(getApplicationContext(), "工作结束，等待支付", Toast.LENGTH_SHORT).show();
					}else if (activeState!=null && activeState==ActiveState.SUCCESS) {
						Toast.makeText(getApplicationContext(), "完成支付，任务结束", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.tv_company_name:
			case R.id.iv_company_icon:
				// The company name and icon open the same company screen, keyed by the task's cid.
				Intent intent = new Intent(this, CompanyDetailActivity.class);
				intent.putExtra("cid", active.getCid());
				startActivity(intent);
				break;
			case R.id.iv_error_sumit:
				// The retry image on the error page reruns the full detail request.
				loadData();
				break;
		}
	}

	/**
	 * Fills every detail view from one task, then delegates the badge and button to setState. The
	 * request handlers call it again after changing only the state.
	 */
	private void setValue(Active active){
		tv_title.setText(active.getTitle());
		tv_company_name.setText(active.getCname());
		// cicon is a path appended to the file host, and the image loader fetches it into the
		// company icon.
		ImageLoader.getInstance().displayImage("http://files.jobs-app.example" + active.getCicon(), iv_company_icon);
		tv_keyword.setVisibility(View.GONE);
		tv_add_time.setText(DateUtil.timestampToString(active.getAdd_time()));
		tv_status.setText(ActiveStatus.getNameById(active.getStatus()));
		// Appending "" turns the number into text, so setText takes the CharSequence overload.
		// TextView.setText(int) would treat an int as a resource id.
		tv_wage.setText(active.getWage()+"");
		tv_sign.setText(active.getSign()+"");
		tv_quota.setText(active.getQuota()+"");
		tv_work_time.setText(DateUtil.timestampToString(active.getWork_time()));
		tv_work_address.setText(active.getWork_address());
		tv_material_time.setText(DateUtil.timestampToString(active.getMaterial_time()));
		tv_material_address.setText(active.getMaterial_address());
		tv_sign_end.setText(DateUtil.timestampToString(active.getSign_end()));
		tv_info.setText(active.getInfo());
		tv_remind.setText(active.getRemind());
		// Ids with no matching enum reach setState as null, and setState handles null for both
		// values.
		setState(ActiveStatus.getStatusById(active.getStatus()), ActiveState.getStateById(active.getState()));
	}
	
	/**
	 * Sets the status badge first, then the action button. Statuses other than null, PUSH, RECEIVE
	 * and WORKING leave the badge's previous colour and background unchanged.
	 */
	private void setState(ActiveStatus activeStatus, ActiveState activeState){
		// 任务状态，活动状态
		if(activeStatus==null){
			tv_status.setTextColor(getResources().getColor(R.color.black));
			tv_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.state_bg));
		}else if(activeStatus.equals(ActiveStatus.PUSH)){
			tv_status.setTextColor(getResources().getColor(R.color.black));
			tv_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.state_bg));
		}else if(activeStatus.equals(ActiveStatus.RECEIVE)){
			tv_status.setTextColor(getResources().getColor(R.color.white));
			tv_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.state_receive_bg));
		}else if(activeStatus.equals(ActiveStatus.WORKING)){
			tv_status.setTextColor(getResources().getColor(R.color.white));
			tv_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.state_underway_bg));
		}
		
		// Uses the same activation condition as the rl_submit case in onClick, so every
		// active-looking button has a matching branch there. When the condition fails, the button
		// shows the task as no longer valid.
		if((activeState!=null && activeState!=ActiveState.NOAPPLY) || (activeStatus!=null && activeStatus.getId() < ActiveStatus.WORKDOWN.getId()) ){
			if (activeState==null || activeState==ActiveState.NOAPPLY) {
				// *** 立即报名
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_black_state_bg));
				tv_submit.setText(" 立即报名");
				Drawable drawable= getResources().getDrawable(R.drawable.apply_button);
				// setCompoundDrawables draws nothing unless the drawable's bounds are set first,
				// so each branch sizes the icon to its intrinsic minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.APPLY) {
				// *** 已报名，请等待企业确认
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_gray_state_bg));
				tv_submit.setText(" 已报名，请等待企业确认");
				Drawable drawable= getResources().getDrawable(R.drawable.apply_success_button);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.REFUSE) {
				// ** 您未被选中
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_gray_state_bg));
				tv_submit.setText(" 很遗憾，您未被选中此次任务");
				Drawable drawable= getResources().getDrawable(R.drawable.refuse_button);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.HAVEWORK) {
				// ** 您当前有工作
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_gray_state_bg));
				// HAVEWORK takes its label from the state's own name instead of a fixed string.
				tv_submit.setText(activeState.getName());
				Drawable drawable= getResources().getDrawable(R.drawable.refuse_button);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.MATERIAL) {
				// ** 显示二维码，领取物料
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_black_state_bg));
				tv_submit.setText(" 显示二维码，领取物料");
				Drawable drawable= getResources().getDrawable(R.drawable.qrcode_button);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.MATERIALOK) {
				// ** 领取成功，完成物料
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_yellow_state_bg));
				tv_submit.setText(" 领取物料成功，点击申请开工");
				Drawable drawable= getResources().getDrawable(R.drawable.enter_active);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.APPLYWORK) {
				// ** 申请开工中
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_gray_state_bg));
				tv_submit.setText(" 申请开工中");
				Drawable drawable= getResources().getDrawable(R.drawable.enter_active);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.WORKREFUSE) {
				// ** 重新申请开工
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_yellow_state_bg));
				tv_submit.setText(" 重新申请开工");
				Drawable drawable= getResources().getDrawable(R.drawable.enter_active);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.WORKING) {
				// Only the WORKING, APPLYWORKOVER and WORKOVERREFUSE states show the
				// remaining-time strip above the button.
				rl_submit_lbl.setVisibility(View.VISIBLE);
				tv_submit_lbl.setVisibility(View.VISIBLE);
				rl_submit_lbl.setBackgroundColor(getResources().getColor(R.color.active_black_state_bg));
				// This text is overwritten immediately by setRemainingTime, which uses the full
				// shift length from work_time to work_over. getServerTime later replaces it with
				// the time left from the server's clock.
				tv_submit_lbl.setText("还有8时00分结束");
				// 剩余工作时间
				setRemainingTime(active.getWork_time(),active.getWork_over());
				
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_yellow_state_bg));
				tv_submit.setText(" 申请结束任务");
				Drawable drawable= getResources().getDrawable(R.drawable.enter_active);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
				getServerTime();// 获取服务器时间
			}else if (activeState!=null && activeState==ActiveState.APPLYWORKOVER) {
				// ** 申请结束中
				rl_submit_lbl.setVisibility(View.VISIBLE);
				tv_submit_lbl.setVisibility(View.VISIBLE);
				rl_submit_lbl.setBackgroundColor(getResources().getColor(R.color.active_black_state_bg));
				// While an end request is pending or was refused, the strip shows a fixed zero
				// remaining time instead of a computed value.
				tv_submit_lbl.setText("还有0时00分结束");
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_gray_state_bg));
				tv_submit.setText(" 结束申请中");
				Drawable drawable= getResources().getDrawable(R.drawable.enter_active);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.WORKOVERREFUSE) {
				// ** 重新申请结束
				rl_submit_lbl.setVisibility(View.VISIBLE);
				tv_submit_lbl.setVisibility(View.VISIBLE);
				rl_submit_lbl.setBackgroundColor(getResources().getColor(R.color.active_black_state_bg));
				tv_submit_lbl.setText("还有0时00分结束");
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_yellow_state_bg));
				tv_submit.setText(" 重新申请结束");
				Drawable drawable= getResources().getDrawable(R.drawable.enter_active);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}else if (activeState!=null && activeState==ActiveState.PAYING) {
				// ** 工作已经圆满完成
				rl_submit_lbl.setVisibility(View.GONE);
				tv_submit_lbl.setVisibility(View.GONE);
				rl_submit.setBackgroundColor(getResources().getColor(R.color.active_gray_state_bg));
				tv_submit.setText(" 您的工作已经圆满完成");
				Drawable drawable= getResources().getDrawable(R.drawable.enter_active);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_submit.setCompoundDrawables(drawable,null,null,null);
			}
		}else{
			//* 活动或状态失效按钮
			rl_submit_lbl.setVisibility(View.GONE);
			tv_submit_lbl.setVisibility(View.GONE);
			rl_submit.setBackgroundColor(getResources().getColor(R.color.active_gray_state_bg));
			tv_submit.setText(" 当前任务已失效");
			Drawable drawable= getResources().getDrawable(R.drawable.refuse_button);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_submit.setCompoundDrawables(drawable,null,null,null);
		}
	}

	
	/**
	 * Shown only after a successful sign-up in applyActive. The full-screen, focusable popup takes
	 * all touches until it is closed through closePopupWindow.
	 */
	private void showEnrollSuccessPopWindow(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.pop_enroll_success, null);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		TextView tv_cellphone = (TextView) view.findViewById(R.id.tv_cellphone);
		final PopupWindow pop = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		setShadow();
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopupWindow(pop);
			}
		});
		tv_cellphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialler with the number filled in, so the user still
				// has to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		// Anchoring to rl_ptjd borrows the activity window's token. CENTER with zero offsets
		// centres the popup on screen.
		pop.showAtLocation((View) findViewById(R.id.rl_ptjd), Gravity.CENTER, 0, 0);
	}
	/**
	 * A focusable popup the full width of the screen, placed at the top 40 pixels down using the
	 * back button's window. A background drawable is set so it can be dismissed, and its close
	 * image dismisses it directly.
	 */
	private void showNotificationPopWindow(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_notification, null);
		
		ImageView iv_notification_close = (ImageView) view.findViewById(R.id.iv_notification_close);
		
		final PopupWindow pop = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.notificationpopwindow_anim_style);
		
		iv_notification_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.showAtLocation((View) findViewById(R.id.btn_header_back), Gravity.TOP, 0, 40);
	}
	
	/**
	 * Signs the worker up, sending the task as "id" and the group as "gid". On failure the screen
	 * and state stay unchanged and only a toast appears.
	 */
	private void applyActive(){
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("id", active.getId());
		params.put("gid", active.getGid());
		
		HttpUtil.post("http://api.jobs-app.example/active/sign", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						// After a 1001 reply, the confirmation popup opens and the local state
						// becomes APPLY. Redrawing then shows the waiting label without a reload,
						// and the next onResume replaces it with the server's value.
						showEnrollSuccessPopWindow();
						// 改变界面状态
						active.setState(ActiveState.APPLY.getId());
						setValue(active);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					pDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Location updates start before the request is sent, so position reports begin even if the
	 * request fails. Each fix goes through onReceiveLocation and the reverse geocoder to
	 * sendUserLocation.
	 */
	private void applyWork(){
		mLocClient.start();
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		// The work endpoints take the task id as "aid", unlike the sign-up request, which uses
		// "id".
		params.put("aid", active.getId());
		
		HttpUtil.post("http://api.jobs-app.example/active/applywork", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						Toast.makeText(getApplicationContext(), "申请成功，请等待雇主同意", Toast.LENGTH_SHORT).show();
						// 改变界面状态
						active.setState(ActiveState.APPLYWORK.getId());
						setValue(active);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					pDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Same flow as applyWork against the end-of-work endpoint. A 1001 reply moves the local state
	 * to APPLYWORKOVER.
	 */
	private void applyWorkOver(){
		mLocClient.start();
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("aid", active.getId());
		
		HttpUtil.post("http://api.jobs-app.example/active/applyover", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						Toast.makeText(getApplicationContext(), "申请成功，请等待雇主同意", Toast.LENGTH_SHORT).show();
						// 改变界面状态
						active.setState(ActiveState.APPLYWORKOVER.getId());
						setValue(active);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					pDialog.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * Called from setState's WORKING branch. It recomputes the remaining time from the server's
	 * current time instead of the phone's clock. Failures are only logged, so the label keeps the
	 * full-shift value.
	 */
	private void getServerTime(){
		HttpUtil.get("http://api.jobs-app.example/sms/date", new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "服务器请求失败，请重试!");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "服务器请求失败，请重试!");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						// sys_time replaces work_time as the start of the countdown. For example,
						// sys_time 1000 and work_over 4600 leave 3600 seconds, shown as 1 hour 0
						// minutes.
						Integer sysTimestamp = response.getJSONObject("data").getInt("sys_time");
						Integer workover = active.getWork_over();
						setRemainingTime(sysTimestamp,workover);
					} else {
						Log.e(TAG, "获取系统时间失败"+msg);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}finally{
					pDialog.dismiss();
				}
			}
		});
	}

	// 上传用户位置
	private void sendUserLocation(double latitude, double longitude,String address, Integer gid){
		// Reports a reverse-geocoded position for the task's group. The reply is only logged, and
		// success and failure are both logged without changing the screen.
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());	
		params.put("lat", latitude);
		params.put("lng", longitude);
		params.put("address", address);
		params.put("gid", gid);
		HttpUtil.post("http://api.jobs-app.example/user/location", params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "更新用户位置:服务器请求失败，请重试!");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "更新用户位置:服务器请求失败，请重试!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						Log.e(TAG, "更新用户位置:"+msg);
					} else {
						Log.e(TAG, "更新用户位置:"+msg);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The arguments are second counts, and the Integer parameters are unboxed, so a null value
	 * throws. Callers run inside try blocks, which catch and log it. For example, overTime −
	 * startTime = 5400 gives 1 hour and (5400/60)%60 = 30 minutes.
	 */
	private void setRemainingTime(Integer startTime, Integer overTime){
		Integer remainingTime = overTime-startTime;
		Integer hour = remainingTime/3600;
		// The %60 keeps only the minutes left after whole hours. Integer division truncates toward
		// zero, so −90 seconds gives 0 hours and −1 minute.
		Integer minute =  (remainingTime/60)%60;
		tv_submit_lbl.setText("还有"+hour+"时"+minute+"分结束");
	}
	
	/**
	 * Builds the client without starting it. applyWork and applyWorkOver call start(), so no fixes
	 * arrive until the worker requests to start or end work.
	 */
	private void initLocaiton(){
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll gives latitude and longitude in the coordinate system that the GeoCoder and the
		// map screen expect.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span is in milliseconds, so 600000 asks for a fix every 10 minutes while the
		// client runs.
		option.setScanSpan(600000);
		mLocClient.setLocOption(option);
	}
	
	private void initMapSearch(){
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	/**
	 * Only reverse geocoding is requested, so forward-geocode results are ignored.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 逆地理编码失败时没有地址和位置
		if (result == null || result.getAddressDetail() == null || result.getLocation() == null) {
			return;
		}
		// The address is built from district, street and street number joined without separators,
		// and is stored in UserHolder before being posted.
		String district = result.getAddressDetail().district+"";
		String street = result.getAddressDetail().street;
		String streetNumber = result.getAddressDetail().streetNumber;
		String address = district + street + streetNumber;
		UserHolder.getInstance().setAddress(address);
		// The report carries the task's gid, so it is tied to the task open on this screen.
		sendUserLocation(result.getLocation().latitude,result.getLocation().longitude, address, active.getGid());
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if(location != null){
			LatLng ptCenter = new LatLng(location.getLatitude(),location.getLongitude());
			UserHolder.getInstance().setLatitude(location.getLatitude());
			UserHolder.getInstance().setLongitude(location.getLongitude());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));// 经纬度转换成地址
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the geocoder and stops location updates before the activity is torn down, so no
		// callbacks reach a destroyed screen.
		mSearch.destroy();
		mLocClient.stop();
		super.onDestroy();
	}
	
	/**
	 * Showing the error page makes the container and each of its children visible. Hiding it hides
	 * only the container, which also hides the children.
	 */
	private void onErrorPage(Boolean isError){
		if (isError) {
			error_page.setVisibility(View.VISIBLE);
			tv_error_title.setVisibility(View.VISIBLE);
			tv_error_operate.setVisibility(View.VISIBLE);
			iv_error_sumit.setVisibility(View.VISIBLE);
		} else {
			error_page.setVisibility(View.GONE);
		}
	}
}
