/*
 * Shows a real-name verification form with a name, an ID number and three photo slots: holding the
 * card, card front and card back. On creation it fetches the user's existing certification record,
 * fills the form from it and may lock it. Tapping an empty photo slot opens ChoiceHeadImgActivity
 * for a result and stores the returned upload path, and a close icon clears that slot again.
 * Submit checks all five inputs and then posts them with the login token. The three path fields
 * are shared by onActivityResult, setState, the close handlers, validate and the submit request,
 * and an empty path means the slot is unfilled.
 */
package com.selrivan.qmdgclient.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.bean.Certification;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.Constants;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class RealNameRegistActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = LogUtil.makeLogTag(RealNameRegistActivity.class);
    public static final int REQUEST_AVATAR = 101;
    /**
     * Request codes given to startActivityForResult so that onActivityResult can tell which photo
     * slot a returned path belongs to.
     */
    public static final int REQUEST_IDCARD_FRONT = 102;
    public static final int REQUEST_IDCARD_BEHIND = 103;
    public static final int REQUEST_IDCARD_WITH = 104;

    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;
    private EditText ed_real_name;
    private EditText ed_id_card;
    private ImageView iv_id_card_with;
    private ImageView iv_id_card_positive;
    private ImageView iv_id_card_negative;
    private ImageView iv_id_card_with_close;
    private ImageView iv_id_card_positive_close;
    private ImageView iv_id_card_negative_close;
    private TextView tv_id_card_with;
    private TextView tv_id_card_positive;
    private TextView tv_id_card_negative;
    private TextView tv_cause;
    private Button btn_submit;

    /**
     * Upload paths for the three photos, stored relative to the file host. Null and "" both count
     * as unfilled because every check uses TextUtils.isEmpty. The close handlers reset a path to
     * "" and not null.
     */
    private String id_card_positive_path;
    private String id_card_negative_path;
    private String id_card_with_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be looked up before listeners are attached to them, and
        // loadData comes last because its callback writes into those views through setState.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_regist);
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
        btn_header_title.setText("实名注册");
        // INVISIBLE, unlike GONE, hides the publish button but keeps its space, so the header
        // layout does not shift.
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        ed_real_name = (EditText) findViewById(R.id.ed_real_name);
        ed_id_card = (EditText) findViewById(R.id.ed_id_card);
        iv_id_card_with = (ImageView) findViewById(R.id.iv_id_card_with);
        iv_id_card_positive = (ImageView) findViewById(R.id.iv_id_card_positive);
        iv_id_card_negative = (ImageView) findViewById(R.id.iv_id_card_negative);

        iv_id_card_with_close = (ImageView) findViewById(R.id.iv_id_card_with_close);
        iv_id_card_positive_close = (ImageView) findViewById(R.id.iv_id_card_positive_close);
        iv_id_card_negative_close = (ImageView) findViewById(R.id.iv_id_card_negative_close);
        tv_cause = (TextView) findViewById(R.id.tv_cause);
        tv_id_card_with = (TextView) findViewById(R.id.tv_id_card_with);
        tv_id_card_positive = (TextView) findViewById(R.id.tv_id_card_positive);
        tv_id_card_negative = (TextView) findViewById(R.id.tv_id_card_negative);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        iv_id_card_with.setOnClickListener(this);
        iv_id_card_positive.setOnClickListener(this);
        iv_id_card_negative.setOnClickListener(this);
        iv_id_card_with_close.setOnClickListener(this);
        iv_id_card_positive_close.setOnClickListener(this);
        iv_id_card_negative_close.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The progress dialog is shown before the request and dismissed in every callback path
        // below.
        pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        // Only the login token is sent, and the response carries that user's certification record.
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        HttpUtil.post("http://api.app.example/user/crf", params, new JsonHttpResponseHandler() {

            // The two onFailure overloads cover error bodies that arrive as plain text and as
            // JSON. Both react the same way.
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
                    // getString throws if "code" or "msg" is missing. The catch below turns that
                    // into the generic failure toast.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Only the code "1001" is treated as success. Any other code shows the
                    // server's own msg, and the form stays as it is.
                    if (code.equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        // The date format lets Gson parse any Date fields in Certification from
                        // strings of that form.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // For a non-generic class, the TypeToken type has the same effect as
                        // passing Certification.class.
                        Certification certification = gson.fromJson(data.toString(), new TypeToken<Certification>() {

                        }.getType());
                        setState(certification);
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "服务器请求失败，请重试!", Toast.LENGTH_SHORT).show();
                } finally {
                    // Dismisses the dialog on success, on an error code and on any exception.
                    pDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.iv_id_card_positive:
                // The picker opens only while the slot is empty. Once a photo is set, tapping the
                // image does nothing until the close icon clears it. The slot passes
                // needTailor=false and a per-user save path from Constants under upYunSavePath.
                if (TextUtils.isEmpty(id_card_positive_path)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("needTailor", false);
                    bundle.putString("upYunSavePath", Constants.getUserIdCardFrontSavePath(UserHolder.getInstance().getLoginUser()));
                    intent.setClass(this, ChoiceHeadImgActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_IDCARD_FRONT);
                }
                break;
            case R.id.iv_id_card_negative:
                if (TextUtils.isEmpty(id_card_negative_path)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("needTailor", false);
                    bundle.putString("upYunSavePath", Constants.getUserIdCardBehindSavePath(UserHolder.getInstance().getLoginUser()));
                    intent.setClass(this, ChoiceHeadImgActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_IDCARD_BEHIND);
                }
                break;
            case R.id.iv_id_card_with:
                if (TextUtils.isEmpty(id_card_with_path)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("needTailor", false);
                    bundle.putString("upYunSavePath", Constants.getUserIdCardWithSavePath(UserHolder.getInstance().getLoginUser()));
                    intent.setClass(this, ChoiceHeadImgActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_IDCARD_WITH);
                }
                break;
            // Clearing a slot hides its close icon and label, empties the path and restores the
            // placeholder drawable. The next tap then opens the picker again.
            case R.id.iv_id_card_positive_close:
                iv_id_card_positive_close.setVisibility(View.GONE);
                tv_id_card_positive.setVisibility(View.GONE);
                id_card_positive_path = "";
                iv_id_card_positive.setImageDrawable(this.getResources().getDrawable(R.drawable.idcard_positive));
                break;
            case R.id.iv_id_card_negative_close:
                iv_id_card_negative_close.setVisibility(View.GONE);
                tv_id_card_negative.setVisibility(View.GONE);
                id_card_negative_path = "";
                iv_id_card_negative.setImageDrawable(this.getResources().getDrawable(R.drawable.idcard_negative));
                break;
            case R.id.iv_id_card_with_close:
                iv_id_card_with_close.setVisibility(View.GONE);
                tv_id_card_with.setVisibility(View.GONE);
                id_card_with_path = "";
                iv_id_card_with.setImageDrawable(this.getResources().getDrawable(R.drawable.idcard_with));
                break;
            case R.id.btn_submit:
                // The raw text is read without trimming, and validate decides whether the request
                // is sent.
                String real_name = ed_real_name.getText().toString();
                String idcard_number = ed_id_card.getText().toString();
                if (validate(real_name, idcard_number)) {
                    realNameRegist(real_name, idcard_number);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A cancelled pick leaves the slot unchanged. The
        // "path" extra is stored and then shown by putting the file host in front and "!640" after
        // it. For example, "/u/a.jpg" becomes host + "/u/a.jpg!640".
        if (requestCode == REQUEST_IDCARD_WITH && resultCode == Activity.RESULT_OK) {
            iv_id_card_with_close.setVisibility(View.VISIBLE);
            tv_id_card_with.setVisibility(View.VISIBLE);
            id_card_with_path = data.getExtras().getString("path");
            ImageLoader.getInstance().displayImage("http://files.app.example" + id_card_with_path + "!640", iv_id_card_with);
        } else if (requestCode == REQUEST_IDCARD_FRONT && resultCode == Activity.RESULT_OK) {
            iv_id_card_positive_close.setVisibility(View.VISIBLE);
            tv_id_card_positive.setVisibility(View.VISIBLE);
            id_card_positive_path = data.getExtras().getString("path");
            ImageLoader.getInstance().displayImage("http://files.app.example" + id_card_positive_path + "!640", iv_id_card_positive);
        } else if (requestCode == REQUEST_IDCARD_BEHIND && resultCode == Activity.RESULT_OK) {
            iv_id_card_negative_close.setVisibility(View.VISIBLE);
            tv_id_card_negative.setVisibility(View.VISIBLE);
            id_card_negative_path = data.getExtras().getString("path");
            ImageLoader.getInstance().displayImage("http://files.app.example" + id_card_negative_path + "!640", iv_id_card_negative);
        }
    }

    /**
     * Copies the server record into the form. Each field is applied only when it is non-empty, so
     * blank values keep the layout defaults. The server's pic fills the held-card slot,
     * idcard_front fills the front slot and idcard_behind fills the back slot, which is the same
     * mapping realNameRegist uses when sending. Unlike onActivityResult, this method does not make
     * the tv_id_card_* labels visible.
     */
    private void setState(Certification certification) {
        if (!TextUtils.isEmpty(certification.getReal_name())) {
            ed_real_name.setText(certification.getReal_name());
        }
        if (!TextUtils.isEmpty(certification.getIdcard_number())) {
            ed_id_card.setText(certification.getIdcard_number());
        }
        if (!TextUtils.isEmpty(certification.getPic())) {
            ImageLoader.getInstance().displayImage("http://files.app.example" + certification.getPic() + "!640", iv_id_card_with);
            id_card_with_path = certification.getPic();
            iv_id_card_with_close.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(certification.getIdcard_front())) {
            ImageLoader.getInstance().displayImage("http://files.app.example" + certification.getIdcard_front() + "!640", iv_id_card_positive);
            id_card_positive_path = certification.getIdcard_front();
            iv_id_card_positive_close.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(certification.getIdcard_behind())) {
            ImageLoader.getInstance().displayImage("http://files.app.example" + certification.getIdcard_behind() + "!640", iv_id_card_negative);
            id_card_negative_path = certification.getIdcard_behind();
            iv_id_card_negative_close.setVisibility(View.VISIBLE);
        }
        // A reason is shown only when the record includes one.
        if (!TextUtils.isEmpty(certification.getCause())) {
            tv_cause.setText(certification.getCause());
        }

        // status 1: under review, 3: approved; both lock the form
        if (certification.getStatus() == 1 || certification.getStatus() == 3) {
            // Disabling the image views blocks their clicks, so no picker can open. Hiding the
            // close icons stops the prefilled paths from being cleared. Any other status, for
            // example 2, leaves the form fully editable, just as when no record exists.
            ed_real_name.setEnabled(false);
            ed_id_card.setEnabled(false);
            iv_id_card_with.setEnabled(false);
            iv_id_card_positive.setEnabled(false);
            iv_id_card_negative.setEnabled(false);
            iv_id_card_with_close.setVisibility(View.GONE);
            iv_id_card_positive_close.setVisibility(View.GONE);
            iv_id_card_negative_close.setVisibility(View.GONE);
            if (certification.getStatus() == 1) {
                btn_submit.setText("正在审核中...");
                btn_submit.setEnabled(false);
            } else if (certification.getStatus() == 3) {
                btn_submit.setText("审核通过");
                btn_submit.setEnabled(false);
            }
        }

    }

    /**
     * Checks the inputs in a fixed order: name, ID number, held-card photo, front, back. Only the
     * first missing item is reported. Only the two text fields take focus, and only emptiness is
     * checked, so a name made of a single space passes.
     */
    private boolean validate(String realName, String idcardNum) {
        boolean result = false;

        if (TextUtils.isEmpty(realName)) {
            ed_real_name.requestFocus();
            Toast.makeText(getApplicationContext(), "请填写真实姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(idcardNum)) {
            ed_id_card.requestFocus();
            Toast.makeText(getApplicationContext(), "请填写身份证号码", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(id_card_with_path)) {
            Toast.makeText(getApplicationContext(), "请添加手持身份证照片", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(id_card_positive_path)) {
            Toast.makeText(getApplicationContext(), "请添加身份证正面", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(id_card_negative_path)) {
            Toast.makeText(getApplicationContext(), "请添加身份证反面", Toast.LENGTH_SHORT).show();

        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sends the form together with the token. idcard_front takes the front-slot path,
     * idcard_behind the back-slot path, and pic the held-card path.
     */
    private void realNameRegist(String real_name, String idcard_number) {
        pDialog = ProgressDialog.show(this, null, "提交中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("real_name", real_name);
        params.put("idcard_number", idcard_number);
        params.put("idcard_front", id_card_positive_path);
        params.put("idcard_behind", id_card_negative_path);
        params.put("pic", id_card_with_path);
        HttpUtil.post("http://api.app.example/user/certification", params, new JsonHttpResponseHandler() {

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
                    // On success the activity finishes after the toast and returns to the previous
                    // screen. It does not reload the record.
                    if (code.equals("1001")) {
                        Toast.makeText(getApplicationContext(), "提交实名资料成功，请等待审核!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Unlike loadData, a parse exception here is only logged and no toast is
                    // shown. The finally block still dismisses the dialog.
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }
}
