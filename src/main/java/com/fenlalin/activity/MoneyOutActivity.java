/*
 * Lets a signed-in user withdraw account balance to a bank card. Each resume re-reads the balance
 * asynchronously through the base class's task mechanism and rebinds the form's listeners, while
 * the province and city pickers are filled from the local city database. The bank name comes back
 * from a separate bank list screen, and the card number field regroups its digits with spaces as
 * the user types. On submit the form is checked against the loaded balance and a per-transfer cap;
 * a background thread then posts the signed withdrawal data and reports back through a Handler on
 * the main thread, which closes the screen on success.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.adapter.UnitListAdapter;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.bean.CityListItem;
import com.fenlalin.dao.CityDao;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.AppUtil;
import com.fenlalin.utils.Encrypt;
import com.fenlalin.utils.HttpClientUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.List;

/**
 * 提现
 *
 */
public class MoneyOutActivity extends BaseActivity {

    /**
     * Request code for the bank list screen; onActivityResult accepts the bank name only when that
     * screen answers with BANKRESULT, not with the standard RESULT_OK.
     */
    public static final int BANKREQUEST = 1002;
    public static final int BANKRESULT = 1003;
    private TextView realMoney_tv; // 实际
    private EditText etAccount; // 银行账号
    private EditText etCardOwnner; // 持卡人
    private TextView bankName_tv; // 银行名
    private TextView sheng_tv;
    private TextView city_tv;
    /**
     * Holds the currently open picker and is set to null whenever it is dismissed.
     */
    private PopupWindow popupwindow;
    private List<CityListItem> shengList;
    private List<CityListItem> shiList;
    /**
     * Province names, index-aligned with shengList, so a picked position also selects that
     * province's pcode.
     */
    private String[] sheng;
    /**
     * City names for the currently chosen province, rebuilt on each province pick; null until a
     * province has been chosen.
     */
    private String[] shi;
    private CityDao cityDao;
    private EditText etTransAmt;
    private Button submit_btn;
    private TextView choseBank_tv;
    /**
     * Set from the getAccount reply; stays null until that reply arrives, and while null the
     * submit skips the balance check.
     */
    private String account; // 账户上的余额
    private SharedPreferences settings;
    /**
     * A single shared watcher instance, so initView can remove and re-add the same object on every
     * resume.
     */
    private final BankCardTextWatcher cardWatcher = new BankCardTextWatcher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.money_out_layout);

        ((TextView) findViewById(cn.smssdk.R.id.header_title)).setText("提现");

        settings = AppUtil.getSharedPreferences(this);

        cityDao = new CityDao(this);
        // The province list is read once per creation; if the DAO returns null, sheng stays null
        // and the province picker gets no data.
        shengList = cityDao.getCityList("province", null, null);
        if (shengList != null) {
            sheng = new String[shengList.size()];
            for (int i = 0; i < shengList.size(); i++) {
                sheng[i] = shengList.get(i).getName();
            }
        }

        // A translucent status bar exists only from KitKat on; the tint manager then paints the
        // area behind it with the title bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_bar_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取账户金额
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The user id goes through JSON.toJSONString, so it is sent as a quoted JSON string,
        // whereas the withdrawal payload puts the raw value.
        params.put("userId", JSON.toJSONString(settings.getString("userId", "")));
        try {
            // Asynchronous: the reply arrives in onTaskComplete under Constants.task.getAccount,
            // or in onNetworkError.
            doTaskAsync(Constants.task.getAccount, Constants.api.getAccount, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views and listeners are bound again on every resume, not only on first creation.
        initView();
    }

    private void initView() {
        realMoney_tv = (TextView) findViewById(R.id.real_money);
        // Fixed fee notice that overwrites whatever text the layout holds.
        realMoney_tv.setText("每笔手续费5.00元，于3个工作日内到账");
        etAccount = (EditText) findViewById(R.id.money_out_cardNum);
        etAccount.removeTextChangedListener(cardWatcher); // 每次恢复都会调用 initView，只留一个监听
        etAccount.addTextChangedListener(cardWatcher);
        etCardOwnner = (EditText) findViewById(R.id.money_out_name);
        bankName_tv = (TextView) findViewById(R.id.money_out_bank);
        etTransAmt = (EditText) findViewById(R.id.money_out_money);
        choseBank_tv = (TextView) findViewById(R.id.money_out_bank_choose);
        choseBank_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoneyOutActivity.this,
                        BankListActivity.class);
                // The chosen bank comes back in onActivityResult under BANKREQUEST.
                startActivityForResult(intent, BANKREQUEST);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        sheng_tv = (TextView) findViewById(R.id.sheng);
        city_tv = (TextView) findViewById(R.id.city);
        sheng_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initmPopupWindowView(1, sheng_tv.getWidth(), sheng);
            }
        });
        city_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shi is filled only by a province selection, so the city list depends on a
                // province being picked first.
                initmPopupWindowView(2, city_tv.getWidth(), shi);
            }
        });

        submit_btn = (Button) findViewById(R.id.money_out_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String transAmt = etTransAmt.getText().toString();
                // Every field must be filled, and province and city need at least two characters
                // each.
                if (etCardOwnner.length() > 0 && etAccount.length() > 0
                        && bankName_tv.length() > 0
                        && sheng_tv.length() >= 2 && city_tv.length() >= 2
                        && etTransAmt.length() > 0) {
                    // Amounts are parsed as whole yuan. The balance check runs only once the
                    // balance reply has arrived, but the cap check always runs; for example,
                    // amount 12000 with balance 20000 passes the balance test and is then refused
                    // by the 10000 cap.
                    if (account != null) {
                        if (Integer.parseInt(transAmt) > Integer
                                .parseInt(account)) {
                            toast("当前账户余额不足" + transAmt + "元");
                            return;
                        }
                    }
                    if (Integer.parseInt(transAmt) > 10000) {
                        toast("单笔最高提现10000元");
                        return;
                    }
                    // The load bar stays up until the Handler receives message 1 or 2 from the
                    // worker thread.
                    showLoadBar();
                    new Thread(runnable).start();
                } else {
                    toast("请将信息补充完整");
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    public void initmPopupWindowView(int id, int width, String[] data) {

        View customView = getLayoutInflater().inflate(
                R.layout.truck_info_popview, null, false);
        // 创建PopupWindow实例
        popupwindow = new PopupWindow(customView, width, 500);
        // 设置動畫
        popupwindow.setFocusable(true);
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        // Any touch on the popup's own content view dismisses it; returning false leaves the event
        // for other handlers.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        ListView unit = (ListView) customView.findViewById(R.id.unitList);
        UnitListAdapter adapter = new UnitListAdapter(this, data);

        unit.setAdapter(adapter);

        if (id == 1) {
            popupwindow.showAsDropDown(sheng_tv);
            unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long itemId) {
                    // Changing province resets the city label to the default string and reloads
                    // the cities whose pcode matches the chosen province, so an old city is never
                    // left paired with a new province.
                    sheng_tv.setText(sheng[position]);
                    city_tv.setText(getContext().getResources().getString(
                            R.string.city));
                    shiList = cityDao.getCityList("city", "pcode=?",
                            new String[]{shengList.get(position).getPcode()});
                    if (shiList != null) {
                        shi = new String[shiList.size()];
                        for (int i = 0; i < shiList.size(); i++) {
                            shi[i] = shiList.get(i).getName();
                        }
                    }
                    popupwindow.dismiss();
                    popupwindow = null;
                }
            });

        } else if (id == 2) {
            popupwindow.showAsDropDown(city_tv);
            unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long itemId) {
                    city_tv.setText(shi[position]);
                    popupwindow.dismiss();
                    popupwindow = null;
                }
            });
        }
    }

    /**
     * Runs off the main thread: gathers the form, signs it, posts it synchronously, and turns the
     * outcome into Handler message 1 (success) or 2 (failure text).
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 创建HttpClientUtil传入URL地址
            HttpClientUtil httpClient = new HttpClientUtil(
                    Constants.api.withdrawCashModel, "GBK", 0);
            try {
                // 方法调用的参数
                HashMap<String, String> urlParams = new HashMap<String, String>();
                // 上传提现信息
                HashMap<String, Object> upload = new HashMap<String, Object>();
                upload.put("userId", settings.getString("userId", ""));
                // Strips the spaces that BankCardTextWatcher inserts, so only digits are sent.
                upload.put("cardNo", etAccount.getText().toString().replace(" ", ""));
                upload.put("usrName", etCardOwnner.getText().toString());
                upload.put("openBank", bankName_tv.getText().toString());
                upload.put("prov", sheng_tv.getText().toString().trim());
                String city = city_tv.getText().toString().trim();
                // When the picked city is the "市辖区" entry, the province name is sent as the city
                // instead.
                if (city.equals("市辖区")) {
                    city = sheng_tv.getText().toString().trim();
                }
                upload.put("city", city);
                upload.put("transAmt", etTransAmt.getText().toString());
                upload.put("purpose", "返现");
                String info = JSON.toJSONString(upload);

                urlParams.put("withdrawCashInfo", info);
                // The signature is computed over the exact JSON string placed in withdrawCashInfo,
                // so both values must come from the same info string.
                String ciphertext = JSON.toJSONString(Encrypt.verify(MoneyOutActivity.this, info));
                urlParams.put("ciphertext", ciphertext);
                // 发送post请求
                String result = httpClient.post(urlParams);
                JSONObject json = JSON.parseObject(result.trim());
                // Only status "0000" counts as success; any other code passes the server's
                // statusInfo text on as the failure message.
                if (json.getString("statusCode").equals("0000")) {
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = json.getString("statusInfo");
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building, sending or parsing is reported as a network error
                // through the same failure path.
                mHandler.obtainMessage(2, "网络错误，稍后重试！").sendToTarget();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 提交成功
                    hideLoadBar();
                    // On success the screen closes and returns to the previous one.
                    finish();
                    toast("提交成功");
                    break;

                case 2:// 提交失败
                    hideLoadBar();
                    toast((String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for BANKREQUEST with result code BANKRESULT changes the bank name; every
        // result is still passed to the base class.
        if (data != null && !"".equals(data)) {
            switch (requestCode) {
                case BANKREQUEST:
                    if (resultCode == BANKRESULT) {
                        bankName_tv.setText(data.getStringExtra("bankName"));
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTaskComplete(int taskId, String message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case Constants.task.getAccount:// 查询账户余额
                try {
                    JSONObject json = JSON.parseObject(message.trim());
                    if (json.getString("statusCode").equals("0000")) {
                        // Stored as the raw string; submit later parses it with Integer.parseInt
                        // and compares it with the entered amount.
                        account = json.getString("acctBal");
                        TextView tv = (TextView) findViewById(R.id.balance);
                        tv.setText("当前余额为：" + account + "元");
                        tv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constants.task.withdrawCashModel:// 添加银行账户
                try {
                    hideLoadBar();
                    JSONObject json = JSON.parseObject(message.trim());
                    if (json.getString("statusCode").equals("0000")) {
                        finish();
                        toast("添加成功");
                    } else {
                        toast(json.getString("statusInfo"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
        // Also clears any load bar that the submit path may have shown.
        hideLoadBar();
        toast("网络错误，稍后重试！");
    }

    @Override
    public void onBackPressed() {
        // Plays a left-to-right slide on close, the reverse of the slide used to open the bank
        // list.
        super.onBackPressed();
        overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
                cn.smssdk.R.anim.slide_out_right);
    }

    /**
     * Formats the card number field into groups of four digits separated by spaces, while keeping
     * the cursor after the character just typed. beforeTextChanged records the old length and
     * space count, onTextChanged copies the new text and decides whether to reformat, and
     * afterTextChanged rebuilds the text.
     */
    class BankCardTextWatcher implements TextWatcher {
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;
        int location = 0;// 记录光标的位置
        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Skips reformatting when the length is unchanged, when the text has three or fewer
            // characters, or when the call comes from this watcher's own setText; clearing
            // isChanged makes that nested afterTextChanged do nothing.
            if (onTextLength == beforeTextLength || onTextLength <= 3
                    || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            // Counts the spaces before the edit; this count is compared with the spaces after
            // regrouping to decide how far to shift the cursor.
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ')
                    konggeNumberB++;
            }
        }

        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = etAccount.getSelectionEnd();
                int index = 0;
                // Removes every space first, so grouping always starts from bare digits.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    // Insert positions include the spaces already added: indexes 4, 9, 14 and 19
                    // put spaces after digits 4, 8, 12 and 16. For example, "12345" becomes "1234
                    // 5", and digits past the sixteenth get no further spaces.
                    if ((index == 4 || index == 9 || index == 14 || index == 19)) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // Moves the cursor right once for each newly added space. Typing a fifth digit
                // after "1234" leaves the cursor at 5; one space is added, so it moves to 6, the
                // end of "1234 5".
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamps the cursor into the bounds of the rebuilt text.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // setText re-enters this watcher; the isChanged guard in onTextChanged turns that
                // nested pass into a no-op.
                etAccount.setText(str);
                Editable etable = etAccount.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }
        }
    }
}
