/*
 * Lets the user request a withdrawal of a typed amount to one of their bank cards. loadData posts
 * the token and, on success, fills the list with a BankCardAadapter over the returned cards; no
 * progress dialog is shown for this load. The submit button checks the amount and the card chosen
 * through that adapter, then withdraw posts the token, amount and card id. On success, the balance
 * returned by the server replaces the account on the session user before the screen closes.
 */
package com.selrivan.qmdgclient.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.UserHolder;
import com.selrivan.qmdgclient.adapter.BankCardAadapter;
import com.selrivan.qmdgclient.bean.BankCard;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 提现：选择银行卡，输入金额
 */
public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(WithdrawCashActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private EditText et_withdraw_cash;
    private ListView lv_yhk;
    private Button btn_submit;
    /**
     * Stays null until the card list loads; onClick checks for null before asking it for the
     * selected card.
     */
    private BankCardAadapter bankCardAadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_title.setText("提现");
    }

    @Override
    public void initView() {
        et_withdraw_cash = (EditText) findViewById(R.id.et_withdraw_cash);
        lv_yhk = (ListView) findViewById(R.id.lv_yhk);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * 加载银行卡
     */
    @Override
    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        // This request runs in the background with only toasts on failure, so the screen can be
        // used while cards load.
        HttpUtil.post("http://api.jobapp.example/user/card", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), "服务器请求失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("1001")) {
                        // Cards come from data.list in the response; a missing key or a parse
                        // error is only logged, which leaves the list empty and the adapter unset.
                        List<BankCard> cards = new Gson().fromJson(response.getJSONObject("data").getJSONArray("list").toString(),
                                new TypeToken<List<BankCard>>() {
                                }.getType());
                        bankCardAadapter = new BankCardAadapter(WithdrawCashActivity.this, cards);
                        lv_yhk.setAdapter(bankCardAadapter);
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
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
            case R.id.btn_submit:
                String money = et_withdraw_cash.getText().toString().trim();
                // Without a loaded adapter there is no card to pick, so card is null and the card
                // check below fails.
                BankCard card = bankCardAadapter == null ? null : bankCardAadapter.getSelectBankCard();
                // The checks short-circuit in order: empty text, a lone dot, then a value of zero
                // or less. The dot is tested before parseDouble because parseDouble rejects a bare
                // dot. Example: 0.00 parses to 0 and is refused, while 12.5 passes.
                if (TextUtils.isEmpty(money) || ".".equals(money) || Double.parseDouble(money) <= 0) {
                    Toast.makeText(getApplicationContext(), "请输入提现金额!", Toast.LENGTH_SHORT).show();
                    et_withdraw_cash.requestFocus();
                } else if (card == null) {
                    Toast.makeText(getApplicationContext(), "请选择银行卡!", Toast.LENGTH_SHORT).show();
                } else {
                    withdraw(money, card);
                }
                break;
        }
    }

    private void withdraw(String money, BankCard card) {
        pDialog = ProgressDialog.show(this, null, "提交中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        // The amount is sent as the trimmed text the user typed, not as the parsed double.
        params.put("money", money);
        params.put("card_id", card.getId());
        HttpUtil.post("http://api.jobapp.example/user/withdraw", params, new JsonHttpResponseHandler() {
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
                    if (response.getString("code").equals("1001")) {
                        // 余额以服务器为准
                        User user = UserHolder.getInstance().getLoginUser();
                        // The new balance is read from data.account as a string and set on the
                        // session user, which is then written back through setLoginUser. If that
                        // key is missing, the exception skips the toast and finish, and the dialog
                        // still closes.
                        user.setAccount(response.getJSONObject("data").getString("account"));
                        UserHolder.getInstance().setLoginUser(user);
                        Toast.makeText(getApplicationContext(), "提现申请已提交!", Toast.LENGTH_SHORT).show();
                        // The screen closes only after success; on any failure it stays open, with
                        // the amount and the card as entered.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }
}
