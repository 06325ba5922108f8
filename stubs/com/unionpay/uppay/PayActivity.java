// Stand-in for the UnionPay plugin's PayActivity (the billing screen). Nothing is ever charged:
// it answers at once with RESULT_OK and extra "pay_result" = "cancel" (unpaid) and finishes.
// Only a test's own call PayActivity.answerNextWith("success") (or "fail") changes the answer,
// for the next pay screen only; the app never calls it.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PayActivity extends Activity {
	private static String nextAnswer;

	/** For tests only: the answer of the next pay screen (consumed once; default "cancel"). */
	public static synchronized void answerNextWith(String payResult) {
		nextAnswer = payResult;
	}

	private static synchronized String takeAnswer() {
		String answer = nextAnswer != null ? nextAnswer : "cancel";
		nextAnswer = null;
		return answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("银联支付（替身）");
		setContentView(text);
		Intent data = new Intent();
		data.putExtra("pay_result", takeAnswer());
		setResult(RESULT_OK, data);
		finish();
	}
}
