/*
 * Supplies the UnionPay launch for the shared payment page. It starts the plugin from the bundled
 * jar with the given transaction number and mode, leaves the text view alone and handles no
 * messages.
 */
package com.fenlalin.activity;

import android.app.Activity;
import android.os.Message;
import android.widget.TextView;

import com.fenlalin.base.BasePayActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 账户充值：通过银联支付控件付款
 */
public class JARPayActivity extends BasePayActivity {

	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}

	@Override
	public void updateTextView(TextView tv) {
		// 无需更新
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
