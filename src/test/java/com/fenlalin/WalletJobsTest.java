/*
 * Walks the account screens under 我的 → 我的账户 under Robolectric: recharging, transferring,
 * withdrawing and the paged list of account details. started scans a screen's log of started
 * activities for the wanted class, and next builds that screen from the found intent, as the phone
 * would. Results from PayActivity and BankListActivity are copied back with receiveResult. Tests
 * recharge through PayActivity, whose answer is set by answerNextWith beforehand. They then check
 * balances, the toasts, what the server received and the rows DealListActivity shows. settle uses
 * the load dialog's closing as the sign that requests have answered.
 */
package com.fenlalin;

import static com.fenlalin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.activity.BankListActivity;
import com.fenlalin.activity.DealListActivity;
import com.fenlalin.activity.JARPayActivity;
import com.fenlalin.activity.MainActivity;
import com.fenlalin.activity.MoneyOutActivity;
import com.fenlalin.activity.MyAccountActivity;
import com.fenlalin.activity.TransferActivity;
import com.fenlalin.activity.TransferNextActivity;
import com.fenlalin.widget.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 我的 → 我的账户: recharge, transfer, withdraw and account details, through the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 我的 → 我的账户 */
	private static MyAccountActivity openAccount() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The tab's content may not be built right after switching, so the test waits for
		// myAccount to exist.
		await(() -> main.findViewById(R.id.myAccount) != null);
		click(main, R.id.myAccount);
		return next(main, MyAccountActivity.class);
	}

	/** Waits until a screen of this type is started (the phone's log of starts holds every screen's). */
	private static IntentForResult started(Activity from, Class<?> type) {
		// A one-element array, so the lambda can store the match it finds.
		IntentForResult[] found = new IntentForResult[1];
		await(() -> {
			// Each start record read is consumed, and records of other classes are dropped.
			// Example: if the account screen started JARPayActivity and then MoneyOutActivity,
			// looking for MoneyOutActivity also discards the JARPayActivity record.
			for (IntentForResult i; found[0] == null && (i = shadowOf(from).getNextStartedActivityForResult()) != null;) {
				found[0] = i.intent.getComponent().getClassName().equals(type.getName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Builds the screen the given one started, as the phone would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// setup() takes the new screen through create, start and resume.
		return Robolectric.buildActivity(type, started(from, type).intent).setup().get();
	}

	/** Waits until the screen's requests have answered (each shows the load bar while it runs). */
	private static void settle() {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// No dialog, or a hidden latest dialog, counts as idle; a request that never shows the
			// dialog is not waited for.
			return d == null || !d.isShowing();
		});
	}

	/** 我的账户 → 充值, once the balance shows. */
	private static JARPayActivity openPay(MyAccountActivity account) {
		click(account, R.id.account2);
		JARPayActivity pay = next(account, JARPayActivity.class);
		// The balance is fetched asynchronously and stays empty until the reply arrives.
		await(() -> text(pay, R.id.balance).length() > 0);
		return pay;
	}

	/** Types the amount, pays on the UnionPay screen (it answers as a test's answerNextWith said) and hands its result back. */
	private static void recharge(JARPayActivity pay, String amount) {
		type(pay, R.id.money_et, amount);
		click(pay, R.id.btn0);
		IntentForResult started = started(pay, PayActivity.class);
		// Building the pay screen runs its answer at once; it must already be finishing when setup
		// returns.
		Activity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		assertTrue(plugin.isFinishing());
		shadowOf(pay).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		// After the result the screen sends a follow-up request; settle waits for it before toasts
		// are read.
		settle();
	}

	private static void paid(MyAccountActivity account, String amount) {
		// The answer is set before each recharge, because otherwise the pay screen answers
		// "cancel".
		PayActivity.answerNextWith("success");
		recharge(openPay(account), amount);
		assertEquals("充值成功", toast());
	}

	/** 我的账户 → 转账: the payee's phone and kind, then 下一步. */
	private static TransferActivity transfer(MyAccountActivity account, String phone, int kind) {
		click(account, R.id.account3);
		TransferActivity transfer = next(account, TransferActivity.class);
		type(transfer, R.id.otherAccount_et, phone);
		// kind is the id of the payee-type box to tick, R.id.driver or R.id.stuffer.
		click(transfer, kind);
		click(transfer, R.id.next);
		return transfer;
	}

	private static TransferNextActivity confirm(TransferActivity transfer) {
		// The transfer screen closes only once the payee checks out, and then the confirmation
		// screen is opened.
		await(transfer::isFinishing);
		return next(transfer, TransferNextActivity.class);
	}

	@Test
	public void rechargeCreditsTheAccount() throws Exception {
		signUp("张三", "123456");
		JARPayActivity pay = openPay(openAccount());
		// A new account starts at 0.
		assertEquals("当前余额为：0元", text(pay, R.id.balance));
		PayActivity.answerNextWith("success");
		recharge(pay, "150");
		assertEquals("充值成功", toast());
		assertEquals("当前余额为：150元", text(pay, R.id.balance));
	}

	@Test
	public void rechargeChecksTheAmountAndAnUnpaidOrderCreditsNothing() throws Exception {
		signUp("张三", "123456");
		MyAccountActivity account = openAccount();
		JARPayActivity pay = openPay(account);
		click(pay, R.id.btn0);
		assertEquals("请输入金额", toast());
		type(pay, R.id.money_et, "2001");
		click(pay, R.id.btn0);
		assertEquals("每次充值最多为2000元", toast());
		// Neither the empty nor the 2001 amount may have opened the pay screen; the loop drains
		// every start record.
		for (IntentForResult i; (i = shadowOf(pay).getNextStartedActivityForResult()) != null;) {
			assertNotEquals(PayActivity.class.getName(), i.intent.getComponent().getClassName());
		}

		// a Wi-Fi-only tablet: no mobile network at all
		shadowOf((ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// 2000 itself passes the limit check; the cancelled payment must credit nothing.
		recharge(pay, "2000"); // the pay screen answers "cancel" unless a test says otherwise
		assertEquals("充值取消！", toast());
		assertEquals("当前余额为：0元", text(openPay(account), R.id.balance));
	}

	@Test
	public void transferMovesMoneyToThePayee() throws Exception {
		String payee = signUp("李四", "123456");
		// Taken before the second signUp, which stores the new user's id; it lets the test switch
		// back to the payee later.
		String payeeId = settings().getString("userId", "");
		signUp("张三", "123456");
		MyAccountActivity account = openAccount();
		paid(account, "300");

		TransferNextActivity confirm = confirm(transfer(account, payee, R.id.driver));
		// The payee's name is shown masked: "李四" becomes "*四".
		assertEquals("*四", text(confirm, R.id.other_user_name));
		assertEquals(payee, text(confirm, R.id.other_user_phone));
		type(confirm, R.id.money_num_et, "120");
		click(confirm, R.id.suer_trans);
		await(confirm::isFinishing);
		assertEquals("转账成功", toast());

		// 300 recharged − 120 sent = 180.
		assertEquals("当前余额为：180元", text(openPay(account), R.id.balance));
		settings().edit().putString("userId", payeeId).commit(); // the payee looks on their own phone
		assertEquals("当前余额为：120元", text(openPay(account), R.id.balance));
	}

	@Test
	public void transferNeedsPayeeKindAndAmountAndChecksThePayeeAndTheBalance() throws Exception {
		String shipper = newPhone();
		// After an offer is published under the shipper's phone, that phone is found as a payee of
		// the stuffer kind.
		station().publishOffer("上海", "南京", "钢材", "吨", "100", "300", shipper, 121.47, 31.23, 20);
		signUp("张三", "123456");
		MyAccountActivity account = openAccount();
		TransferActivity transfer = transfer(account, "", R.id.driver);
		assertEquals("请输入对方账户", toast());
		// Clicking a ticked box unticks it, leaving no kind chosen.
		click(transfer, R.id.driver); // unticked again
		type(transfer, R.id.otherAccount_et, shipper);
		click(transfer, R.id.next);
		assertEquals("请选择账户类别", toast());

		click(transfer, R.id.driver); // a shipper's phone is no driver's account
		click(transfer, R.id.next);
		awaitToast("该账户不存在");
		click(transfer, R.id.stuffer);
		// Ticking stuffer unticks driver: at most one kind is ticked.
		assertFalse(((CheckBox) transfer.findViewById(R.id.driver)).isChecked());
		click(transfer, R.id.next);
		TransferNextActivity confirm = confirm(transfer);
		// The shipper's name is masked as "*主" followed by the phone from its eighth character on.
		assertEquals("*主" + shipper.substring(7), text(confirm, R.id.other_user_name));
		click(confirm, R.id.suer_trans);
		assertEquals("请输入转账金额", toast());
		type(confirm, R.id.money_num_et, "10");
		click(confirm, R.id.suer_trans);
		// The balance is 0, so 10 is refused and the confirmation screen stays open.
		awaitToast("账户余额不足");
		assertFalse(confirm.isFinishing());

		String nameless = newPhone(); // the station keeps the name a sign-up sent, even none
		post("userInfo.htm?method=registeredUserInfo", "userInfo",
				Map.of("userPhone", nameless, "userPassword", "123456", "userName", "", "actor", 1));
		confirm = confirm(transfer(account, nameless, R.id.driver));
		// An empty name shows as empty, not as a lone mask character.
		assertEquals("", text(confirm, R.id.other_user_name));
		assertEquals(nameless, text(confirm, R.id.other_user_phone));
	}

	/** Types as the keyboard does, one key at a time at the cursor. */
	private static void typeKeys(Activity activity, int id, String keys) {
		EditText field = (EditText) activity.findViewById(id);
		for (char c : keys.toCharArray()) {
			// Inserting one character at a time at the cursor lets the field's own handling run on
			// each key; the 19 digits end up shown as "6222 0202 0011 2233 445".
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
	}

	/** Taps the field and picks the named row of the drop-down list it opens. */
	/** 我的账户 → 提现, once the balance shows. */
	private static ActivityController<MoneyOutActivity> openWithdrawal(MyAccountActivity account, String balance) {
		click(account, R.id.account1);
		ActivityController<MoneyOutActivity> screen = Robolectric.buildActivity(MoneyOutActivity.class,
				started(account, MoneyOutActivity.class).intent).setup();
		// The test waits for the exact balance text, since it fills in asynchronously.
		await(() -> text(screen.get(), R.id.balance).equals("当前余额为：" + balance + "元"));
		return screen;
	}

	/** Fills in the form as a user does, the bank chosen on BankListActivity; returns the bank list shown. */
	private static ListView fillWithdrawal(ActivityController<MoneyOutActivity> screen, String bank, String province, String city) {
		MoneyOutActivity out = screen.get();
		type(out, R.id.money_out_name, "张三");
		typeKeys(out, R.id.money_out_cardNum, "6222020200112233445");
		click(out, R.id.money_out_bank_choose);
		IntentForResult started = started(out, BankListActivity.class);
		// The withdrawal screen is paused and stopped while the bank list covers it.
		screen.pause().stop();
		BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, started.intent).setup().get();
		ListView list = (ListView) banks.findViewById(R.id.bank_list);
		// The row is the bank's index in the bank_names array; a name not in it gives −1.
		int row = Arrays.asList(banks.getResources().getStringArray(R.array.bank_names)).indexOf(bank);
		// Simulates a tap: no view, the row as its position and id.
		list.performItemClick(null, row, row);
		assertTrue(banks.isFinishing());
		shadowOf(out).receiveResult(started.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		// Restarted and resumed after the result arrives, in Android's order.
		screen.restart().resume();
		settle();
		pick(out, R.id.sheng, province);
		// The city comes after the province because the city list is built from the chosen
		// province; with none it is empty.
		pick(out, R.id.city, city);
		return list;
	}

	private static JSONObject lastWithdrawal() throws Exception {
		return station().getLastWithdrawal();
	}

	@Test
	public void withdrawSendsTheCardToTheStation() throws Exception {
		signUp("张三", "123456");
		MyAccountActivity account = openAccount();
		paid(account, "500");
		ActivityController<MoneyOutActivity> screen = openWithdrawal(account, "500");
		MoneyOutActivity out = screen.get();
		ListView banks = fillWithdrawal(screen, "建设银行", "北京市", "市辖区");
		// 13 banks are listed, and each row's icon has a background.
		assertEquals(13, banks.getCount());
		for (int i = 0; i < 13; i++) {
			View row = banks.getAdapter().getView(i, null, banks);
			assertNotNull(((ImageView) row.findViewById(R.id.iv_list_item)).getBackground());
		}
		// Row 3 is 建设银行, and its icon comes from icon_jiansheyinhang.
		View ccb = banks.getAdapter().getView(3, null, banks);
		// screenText separates texts with " |", which is removed to compare the bare name.
		assertEquals("建设银行", screenText(ccb).replace(" |", ""));
		assertEquals(R.drawable.icon_jiansheyinhang,
				shadowOf(((ImageView) ccb.findViewById(R.id.iv_list_item)).getBackground()).getCreatedFromResId());
		assertEquals("6222 0202 0011 2233 445", text(out, R.id.money_out_cardNum));
		assertEquals("建设银行", text(out, R.id.money_out_bank));
		type(out, R.id.money_out_money, "100");
		click(out, R.id.money_out_btn);
		await(out::isFinishing);
		assertEquals("提交成功", toast());

		JSONObject sent = lastWithdrawal(); // what the station took in (GBK form, Encrypt check value matched)
		// The card is sent without the display spaces, and the picked city 市辖区 reaches the server
		// as 北京市.
		assertEquals("6222020200112233445 张三 建设银行 北京市 北京市 100", String.join(" ", sent.getString("cardNo"),
				sent.getString("usrName"), sent.getString("openBank"), sent.getString("prov"), sent.getString("city"), sent.getString("transAmt")));
		// 500 − 100 withdrawn − 5 fee = 395.
		assertEquals("当前余额为：395元", text(openPay(account), R.id.balance));
	}

	@Test
	public void withdrawRefusesIncompleteFormsOverdraftsAndOver10000AndShowsTheStationsAnswer() throws Exception {
		signUp("张三", "123456");
		MyAccountActivity account = openAccount();
		paid(account, "2000");
		ActivityController<MoneyOutActivity> screen = openWithdrawal(account, "2000");
		MoneyOutActivity out = screen.get();
		click(out, R.id.money_out_btn);
		assertEquals("请将信息补充完整", toast());
		click(out, R.id.city); // no province chosen yet: no cities to offer
		assertEquals(0, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.unitList)).getCount());
		pick(out, R.id.sheng, "广东省"); // a province and an amount alone: no holder, card or bank
		type(out, R.id.money_out_money, "20");
		int shown = ShadowToast.shownToastCount();
		click(out, R.id.money_out_btn);
		// Exactly one toast per refused tap.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("请将信息补充完整", toast());
		fillWithdrawal(screen, "工商银行", "广东省", "广州市");
		type(out, R.id.money_out_money, "2001");
		click(out, R.id.money_out_btn);
		// More than the 2000 balance is refused on the screen itself.
		assertEquals("当前账户余额不足2001元", toast());
		type(out, R.id.money_out_money, "2000"); // the station also takes the 5-yuan fee
		click(out, R.id.money_out_btn);
		// 2000 passes the screen's check, but the server needs 2000 + 5 = 2005.
		awaitToast("账户余额不足，每笔提现另收手续费5元");
		assertFalse(out.isFinishing());

		// The withdrawal screen is stopped while five more recharges of 2000 run, so the balance
		// becomes 2000 + 5 × 2000 = 12000.
		screen.pause().stop();
		for (int i = 0; i < 5; i++) {
			paid(account, "2000");
		}
		screen.restart().resume();
		await(() -> text(out, R.id.balance).equals("当前余额为：12000元"));
		type(out, R.id.money_out_money, "10001");
		click(out, R.id.money_out_btn);
		// The balance covers 10001, so the refusal comes from the per-withdrawal limit of 10000.
		assertEquals("单笔最高提现10000元", toast());
	}

	/** The list's rows as they read on screen. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so rows that are not on screen are read
			// too.
			rows.add(screenText(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static ListView openDeals(MyAccountActivity account) {
		click(account, R.id.account4);
		DealListActivity deals = next(account, DealListActivity.class);
		// The deal list sits inside a pull-to-refresh wrapper; the inner ListView holds the rows.
		ListView list = ((PullToRefreshListView) deals.findViewById(R.id.pullrefresh)).getRefreshableView();
		// The adapter is set only once the first page has answered.
		await(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void accountDetailsListRechargesTransfersAndWithdrawals() throws Exception {
		String payee = signUp("李四", "123456");
		String payeeId = settings().getString("userId", "");
		String me = signUp("张三", "123456");
		MyAccountActivity account = openAccount();
		paid(account, "500");
		TransferNextActivity confirm = confirm(transfer(account, payee, R.id.driver));
		type(confirm, R.id.money_num_et, "120");
		click(confirm, R.id.suer_trans);
		awaitToast("转账成功");
		// 500 − 120 transferred leaves 380.
		ActivityController<MoneyOutActivity> screen = openWithdrawal(account, "380");
		fillWithdrawal(screen, "建设银行", "北京市", "市辖区");
		type(screen.get(), R.id.money_out_money, "100");
		click(screen.get(), R.id.money_out_btn);
		awaitToast("提交成功");

		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<String> rows = rows(openDeals(account));
		assertEquals(rows.toString(), 3, rows.size());
		// Newest first; the withdrawal shows −105, the 100 plus the 5 fee, with a time of day.
		assertTrue(rows.get(0), rows.get(0).matches("提现 \\| 掌上快车 \\| -105 \\| " + day + " \\d\\d:\\d\\d:\\d\\d \\|"));
		assertTrue(rows.get(1), rows.get(1).startsWith("转出 | " + payee + " | -120 | " + day));
		assertTrue(rows.get(2), rows.get(2).startsWith("充值 | 掌上快车 | +500 | " + day));
		settings().edit().putString("userId", payeeId).commit(); // the payee looks on their own phone
		rows = rows(openDeals(account));
		// The payee sees only the incoming transfer.
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("转入 | " + me + " | +120 | " + day));
	}

	/** A finger's drag across the view, from one height to another. */
	private static void drag(View view, float fromY, float toY) {
		// All events share one down time; ten moves follow at 10 ms steps, evenly spaced, then the
		// release at +110 ms. Example: from 20 to 220, each move is 20 px further.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** The amounts the list shows, top to bottom. */
	private static String amounts(ListView list) {
		StringBuilder amounts = new StringBuilder();
		for (String row : rows(list)) {
			// The amount is the third " | "-separated column of a row.
			amounts.append(row.split(" \\| ")[2]).append(' ');
		}
		return amounts.toString().trim();
	}

	/** "+newest ... +oldest", as recharges of 1 yuan, 2 yuan, ... list. */
	private static String recharges(int newest, int oldest) {
		StringBuilder amounts = new StringBuilder();
		// Example: recharges(21, 2) gives "+21 +20 … +2", twenty amounts.
		for (int i = newest; i >= oldest; i--) {
			amounts.append('+').append(i).append(' ');
		}
		return amounts.toString().trim();
	}

	@Test
	public void accountDetailsPullUpForTheNextPageAndDownToReload() throws Exception {
		signUp("张三", "123456");
		MyAccountActivity account = openAccount();
		// Recharges of 1 to 21 yuan, one more than a page holds.
		for (int i = 1; i <= 21; i++) {
			paid(account, String.valueOf(i));
		}
		ListView list = openDeals(account);
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		await(() -> list.getChildCount() > 0);
		assertEquals(recharges(21, 2), amounts(list)); // page 1: 20 rows, newest first

		// Selecting row 19 scrolls the list to its last row, the state in which a pull up asks for
		// the next page.
		list.setSelection(19); // scrolled to the end
		await(() -> list.getLastVisiblePosition() == 19);
		// Drags up from near the bottom, a pull up of 200 px.
		drag(pull, pull.getHeight() - 20, pull.getHeight() - 220);
		// The count leaves 20 once page 2 has been appended.
		await(() -> list.getAdapter().getCount() != 20);
		assertEquals(recharges(21, 1), amounts(list)); // page 2 below page 1

		paid(account, "22");
		// The test waits until the list shows its top row, where a pull down reloads.
		await(() -> list.getFirstVisiblePosition() == 0);
		drag(pull, 20, 220);
		assertTrue(screenText(pull).startsWith("正在刷新..."));
		// A reload replaces the 21 rows with a fresh first page of 20, so the count changes.
		await(() -> list.getAdapter().getCount() != 21);
		assertFalse(screenText(pull).contains("正在刷新..."));
		// With 22 recharges, page 1 now runs from +22 down to +3.
		assertEquals(recharges(22, 3), amounts(list)); // page 1 afresh

		drag(pull, 20, 220); // pulled again, and the station can't be reached
		((DealListActivity) list.getContext()).onNetworkError(1026);
		// After a network error the refreshing label must be cleared.
		assertFalse(screenText(pull).contains("正在刷新..."));
	}
}
