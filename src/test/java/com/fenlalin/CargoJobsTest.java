/*
 * Robolectric tests of the cargo screen: location uploads to the station, offers pushed onto
 * MainActivity's list, and the grab-and-pay flow on ViewDetailsActivity. Helpers set up state
 * through TestSupport.post (a driver with an optional truck and a paid-in balance), publish offers
 * with station().publishOffer, set the phone's fix through the LocationManager shadow and read the
 * per-offer JSON files under FileUtils.SDPATH + "push_message". Before each test, setUp clears
 * HistoryDB.myHistory, removes that folder and puts the phone at one fixed position.
 * HeardSoundPool records each SoundPool that gets a load listener, so tests can report the load
 * and check what played.
 */
package com.fenlalin;

import static com.fenlalin.TestSupport.post;
import static com.fenlalin.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.activity.DealListActivity;
import com.fenlalin.activity.JARPayActivity;
import com.fenlalin.activity.LoginActivity;
import com.fenlalin.activity.MainActivity;
import com.fenlalin.activity.RegisterTruckActivity;
import com.fenlalin.activity.ViewDetailsActivity;
import com.fenlalin.activity.ViewOrderActivity;
import com.fenlalin.bean.PublishMessage;
import com.fenlalin.db.HistoryDB;
import com.fenlalin.utils.FileUtils;
import com.fenlalin.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


/** 货源: the location upload once push is bound, the pushed cargo list, grabbing an offer (抢单). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CargoJobsTest.HeardSoundPool.class)
public class CargoJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.station();
		HistoryDB.myHistory = null;
		// a new push_message folder: file watchers left by earlier tests' screens keep watching the old one
		File dir = new File(FileUtils.SDPATH + "push_message");
		File[] cached = dir.listFiles();
		// listFiles returns null when the folder is missing, so the loop guard covers a first run;
		// the files go first because File.delete cannot remove a non-empty folder.
		for (int i = 0; cached != null && i < cached.length; i++) {
			cached[i].delete();
		}
		dir.delete();
		// Every test starts at this position unless it calls at again.
		at(31.2304, 121.4737);
	}

	/** The phone's position, as Android's LocationManager reports it. */
	static void at(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** Launches the start and waits until its first position reached the station (so offers are pushed to it). */
	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		String userId = settings().getString("userId", "");
		// The station keys an upload by userId when logged in, and otherwise by "channel:" plus
		// the push channel id, such as "channel:c1". userId is read once, before waiting.
		TestSupport.await(() -> uploaded(userId.length() > 0 ? userId : "channel:" + settings().getString("pushChannelId", "")) != null);
		return main;
	}

	/** What the station stand-in keeps of the last location upload. */
	static JSONObject uploaded(String key) {
		try {
			return TestSupport.station().getLocation(key);
		} catch (Exception e) {
			// Rethrows as an unchecked error so the helper can be called inside the lambdas passed
			// to await.
			throw new AssertionError(e);
		}
	}

	/** A shipper publishes an offer (the stand-in's Java call); returns its publishId. */
	static String offer(String start, String end, int fee) throws Exception {
		// The goods fields are fixed; fee is the information fee shown on the row and charged by a
		// grab.
		return TestSupport.station().publishOffer(start, end, "钢材", "30吨", "200元/吨", "1200公里", "13812345678",
				121.47, 31.23, fee);
	}

	/** Setup only: a driver at the station with an optional truck and a balance; returns {phone, userId}. */
	static String[] driver(int yuan, boolean truck) throws Exception {
		String phone = TestSupport.newPhone();
		// The password "123456" is the one login() types.
		String id = post("userInfo.htm?method=registeredUserInfo", "userInfo",
				Map.of("userPhone", phone, "userPassword", "123456", "userName", "王师傅", "actor", 1)).getString("userId");
		if (truck) {
			post("vehicleInfo.htm?method=registeredVehicleInfo", "vehicleInfo", Map.of("userId", id,
					"vehiclePlateNo", "京A12345", "vehicleType", "厢式车", "vehicleSize", "9.6米", "vehicleLoad", "20吨"));
		}
		// The balance comes from creating an order and posting its success notice; 0 skips both
		// and leaves no balance.
		if (yuan > 0) {
			JSONObject order = post("orderInfo.htm?method=createOrderInfo", "orderInfo",
					Map.of("userId", id, "txnAmt", String.valueOf(yuan), "customerIp", "127.0.0.1"));
			post("asyncAckOrderInfo.htm?method=appAsyncAckOrder", "paymentResultNotify", Map.of("tn", order.getString("tn"),
					"orderId", order.getString("orderId"), "userId", id, "orderStatus", "success"));
		}
		return new String[] { phone, id };
	}

	/** Logs in through the login screen (opened by the given intent, or on its own). */
	static void login(Intent intent, String phone) {
		// The intent may carry extras from a grab that led here; tests pass an empty Intent for a
		// plain login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		TestSupport.type(login, R.id.ui_username_input, phone);
		TestSupport.type(login, R.id.ui_password_input, "123456");
		TestSupport.click(login, R.id.ui_login_btn);
		TestSupport.await(login::isFinishing);
	}

	static ListView cargo(Activity main) {
		return (ListView) main.findViewById(R.id.wrok_list);
	}

	/** Presses 抢单 on a row of the cargo list; returns what it started. */
	static Intent grab(Activity main, int row) {
		// Waits for a rendered child row, not just the adapter count, since the button is looked
		// up on the child view.
		TestSupport.await(() -> cargo(main).getChildCount() > row);
		cargo(main).getChildAt(row).findViewById(R.id.grab).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static void press(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		// Runs the work queued on the main looper by the button click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 确定支付 on a details screen; waits for the toast. */
	static void pay(ViewDetailsActivity details, String toast) {
		TestSupport.click(details, R.id.pay);
		// Paying opens a confirm dialog; the positive button confirms.
		press(ShadowDialog.getLatestDialog(), R.id.positiveButton);
		TestSupport.awaitToast(toast);
	}

	static ViewDetailsActivity details(String key) {
		// The file name is the key, and the parsed file is passed as the message the same way an
		// opened list row would pass it.
		PublishMessage message = JSON.parseObject(FileUtils.file2String(FileUtils.SDPATH + "push_message/" + key, null),
				PublishMessage.class);
		Intent intent = new Intent().putExtra("key", key).putExtra("message", message);
		return Robolectric.buildActivity(ViewDetailsActivity.class, intent).setup().get();
	}

	static String cachedStatus(String key) {
		// Reads the status straight from the cached file, such as "new" or "grabed".
		return JSON.parseObject(FileUtils.file2String(FileUtils.SDPATH + "push_message/" + key, null)).getString("status");
	}

	@Test
	public void fixIsStoredUploadedAndOnlyMovesOver100mFromTheLastUploadUploadAgain() throws Exception {
		String[] driver = driver(0, false);
		login(new Intent(), driver[0]);
		ActivityController<MainActivity> app = start();
		MainActivity main = app.get();
		JSONObject first = uploaded(driver[1]);
		assertEquals("[121.4737,31.2304]", first.getString("coordinate"));
		assertEquals(settings().getString("pushChannelId", ""), first.getString("pushChannelId"));
		assertTrue(settings().getString("pushUserId", "").length() > 0);
		assertEquals(settings().getString("pushUserId", ""), first.getString("pushUserId"));
		assertEquals("31.2304", settings().getString("latitude", ""));
		offer("上海", "杭州", 5);
		TestSupport.await(() -> cargo(main).getCount() == 1);

		// about 60 m north: stored, not uploaded; 60 m more (120 m from the upload): uploaded
		at(31.23094, 121.4737);
		// Moves the main looper's clock on by ten seconds so the app's timed location work can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("31.23094", settings().getString("latitude", ""));
		// Gives any background upload time to arrive before checking that none did.
		Thread.sleep(500);
		assertEquals("[121.4737,31.2304]", uploaded(driver[1]).getString("coordinate"));
		// 31.23148 minus 31.2304 is 0.00108 degrees of latitude, about 120 m, which is past 100 m
		// from the upload; the earlier step of 0.00054 is about 60 m.
		at(31.23148, 121.4737);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestSupport.await(() -> "[121.4737,31.23148]".equals(uploaded(driver[1]).getString("coordinate")));

		// paused, resumed, then closed: no location client is left running
		app.pause().resume().pause().stop().destroy();
		at(31.24, 121.4737);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("31.23148", settings().getString("latitude", ""));
	}

	@Test
	public void pushedOffersAreListedNewestFirstWithASoundAndStaleOnesAreDropped() throws Exception {
		File dir = new File(FileUtils.SDPATH + "push_message");
		dir.mkdirs();
		// The file is named by its publishTime and is 31 minutes old; starting the screen must
		// delete it.
		long old = System.currentTimeMillis() - 31 * 60 * 1000L;
		FileUtils.string2File("{\"publishId\":\"0\",\"start\":\"旧货\",\"destination\":\"旧货\",\"publishTime\":" + old
				+ ",\"status\":\"new\"}", dir + "/" + old);
		MainActivity main = start().get();
		assertFalse(new File(dir, String.valueOf(old)).exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.blank).getVisibility());

		offer("上海", "北京", 8);
		TestSupport.await(() -> cargo(main).getCount() == 1);
		offer("苏州", "南京", 6);
		TestSupport.await(() -> cargo(main).getCount() == 2);
		assertEquals(View.GONE, main.findViewById(R.id.blank).getVisibility());
		String rows = TestSupport.screenText(cargo(main));
		// One row per offer: button, start, arrow, end, summary and a date-time. The newer offer
		// comes first, and the trailing space added to rows lets the last row end like the
		// pattern.
		String row = "抢单 \\| %s \\| → \\| %s \\| 1200公里; 货物为钢材; 合计30吨; 运价200元/吨; 信息费%d元 \\| "
				+ "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| ";
		assertTrue(rows, (rows + " ").matches(String.format(row, "苏州", "南京", 6) + String.format(row, "上海", "北京", 8)));

		TestSupport.await(() -> HeardSoundPool.heard.stream().anyMatch(pool -> pool.context == main));
		HeardSoundPool sound = HeardSoundPool.heard.stream().filter(pool -> pool.context == main).findFirst().get();
		// The shadow does not report loads on its own; reporting the load triggers the screen's
		// listener, which plays the sound.
		sound.notifyResourceLoaded(R.raw.msg, true); // the system has loaded raw/msg
		assertTrue(sound.wasResourcePlayed(R.raw.msg));
	}

	@Test
	public void grabPaysTheFeeAndOpensTheOrder() throws Exception {
		// 10 yuan and a truck, enough for the 8 yuan fee.
		String[] driver = driver(10, true);
		ActivityController<MainActivity> app = start();
		MainActivity main = app.get();
		String id = offer("上海", "北京", 8);
		TestSupport.await(() -> cargo(main).getCount() == 1);
		// No one is logged in yet, so the grab opens the login screen.
		Intent next = grab(main, 0); // logged out: the login screen
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		login(next, driver[0]);
		next = grab(main, 0);
		assertEquals(ViewDetailsActivity.class.getName(), next.getComponent().getClassName());
		String key = next.getStringExtra("key");

		app.pause(); // covered by the details screen, as on a phone (the list stops watching its files)
		ViewDetailsActivity details = Robolectric.buildActivity(ViewDetailsActivity.class, next).setup().get();
		// The shipper's number is shown with its middle four digits masked.
		assertEquals("138****5678", TestSupport.text(details, R.id.phone_number));
		pay(details, "抢单成功！");
		assertTrue(details.isFinishing());
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(ViewOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("from"));
		PublishMessage order = (PublishMessage) next.getSerializableExtra("order");
		assertEquals("doing", order.getStatus());
		assertEquals("13812345678", order.getUserPhone());
		// 10 yuan minus the 8 yuan fee leaves 2, at the station and in the prefs.
		assertEquals("2", post("ecAcct.htm?method=fetchEcAcctModel", "userId", driver[1]).getString("acctBal"));
		assertEquals("2", settings().getString("userAccount", ""));
		List<PublishMessage> doing = HistoryDB.getInstance(RuntimeEnvironment.getApplication()).queryMessage("doing");
		assertEquals(id, doing.get(0).getPublishId());
		assertEquals("grabed", cachedStatus(key));
		DealListActivity deals = Robolectric.buildActivity(DealListActivity.class).setup().get(); // 账户明细 shows the fee
		ListView list = ((PullToRefreshListView) deals.findViewById(R.id.pullrefresh)).getRefreshableView();
		TestSupport.await(() -> list.getAdapter() != null);
		// The first row is built straight from the adapter because the deals list is never laid
		// out in this test.
		String row = TestSupport.screenText(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.startsWith("抢单 | 掌上快车 | -8 | "));
		app.resume(); // back on the list
		// After resuming, the grabbed row's button is no longer clickable.
		TestSupport.await(() -> cargo(main).getChildCount() == 1 && !cargo(main).getChildAt(0).findViewById(R.id.grab).isClickable());
	}

	@Test
	public void grabRoutesAndRefusalsShowTheirMessages() throws Exception {
		// One driver with money and no truck, one with a truck and no money, and one with both,
		// who takes the offer first.
		String[] noTruck = driver(50, false), poor = driver(0, true), other = driver(50, true);
		ActivityController<MainActivity> app = start();
		MainActivity main = app.get();
		String id = offer("上海", "宁波", 8);
		TestSupport.await(() -> cargo(main).getCount() == 1);
		login(new Intent(), noTruck[0]);
		assertEquals(RegisterTruckActivity.class.getName(), grab(main, 0).getComponent().getClassName());
		// The only offer, so its cache file is the first key.
		String key = FileUtils.getAChcheFileKeys().get(0);

		app.pause();
		ViewDetailsActivity details = details(key);
		pay(details, "用户尚未通过审核");
		// Switches the driver by rewriting userId in the prefs, without logging in again.
		settings().edit().putString("userId", poor[1]).commit();
		pay(details, "账户余额不足，请先充值");
		settings().edit().putString("userId", "0").commit(); // an id the station does not know
		pay(details, "当前用户不存在");
		assertFalse(details.isFinishing());
		// Every refusal leaves the screen open and the cached status unchanged.
		assertEquals("new", cachedStatus(key));

		TestSupport.click(details, R.id.pay);
		// The negative button of the pay dialog leads to the top-up screen.
		press(ShadowDialog.getLatestDialog(), R.id.negativeButton); // 去充值
		assertEquals(JARPayActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// The other driver takes the offer at the station, so the next payment is refused and the
		// cache is marked taken.
		post("orderInfo.htm?method=createMessageOrderInfo", "publishMessage", Map.of("userId", other[1], "publishId", id));
		settings().edit().putString("userId", poor[1]).commit();
		pay(details, "此单已被抢");
		assertTrue(details.isFinishing());
		assertEquals("grabed", cachedStatus(key));
	}

	/** Keeps each SoundPool with the screen that loaded a sound into it (tests then report the load done, as the system would). */
	@Implements(SoundPool.class)
	public static class HeardSoundPool extends ShadowSoundPool {
		/**
		 * Static, so it collects pools from every screen in the run; tests pick theirs by context.
		 */
		static final List<HeardSoundPool> heard = new CopyOnWriteArrayList<HeardSoundPool>();
		Context context;

		@Implementation
		@Override
		protected int load(Context context, int resId, int priority) {
			this.context = context;
			return super.load(context, resId, priority);
		}

		@Implementation
		@Override
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
			super.setOnLoadCompleteListener(listener);
			// Added on each listener registration, so a pool that registers twice appears twice.
			heard.add(this);
		}
	}
}
