/*
 * Drives the 订单 tab of MainActivity against the station. setUp has a driver take two cargo offers
 * by posting directly to the station, logs that driver in, starts the app and taps the second main
 * tab. Each test then taps rows and builds ViewOrderActivity or ComplaintActivity from the intents
 * the app started. Checks rest on the toasts the station's replies produce and on whether the
 * screen finishes. The inner TabHost that switches 当前订单 and 历史订单 is found by walking up from the
 * order list, and tab() switches through it.
 */
package com.fenlalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.activity.ComplaintActivity;
import com.fenlalin.activity.MainActivity;
import com.fenlalin.activity.ViewOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** 订单: current and history orders (当前订单/历史订单), 完成, 删除, 投诉. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * The controller is kept so a test can pause and resume MainActivity, which makes the order
	 * list reload.
	 */
	private ActivityController<MainActivity> app;
	private MainActivity main;
	private TabHost orderTabs;

	/** A logged-in driver holding taken orders (taken at the station for setup), the app started on 订单. */
	@Before
	public void setUp() throws Exception {
		TestSupport.station();
		// Index 0 of the returned pair is handed to login and index 1 is sent as the userId that
		// takes each offer.
		String[] driver = CargoJobsTest.driver(20, true);
		for (String id : new String[] { CargoJobsTest.offer("武汉", "长沙", 5), CargoJobsTest.offer("成都", "重庆", 5) }) {
			// Each post makes the driver take one offer, so both orders exist at the station
			// before the app first loads the list.
			TestSupport.post("orderInfo.htm?method=createMessageOrderInfo", "publishMessage",
					Map.of("userId", driver[1], "publishId", id));
		}
		CargoJobsTest.login(new Intent(), driver[0]);
		app = Robolectric.buildActivity(MainActivity.class).setup();
		main = app.get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// getChildCount counts row views actually laid out; waiting for 2 means getChildAt(0) and
		// getChildAt(1) exist for the tests.
		TestSupport.await(() -> orders() != null && orders().getChildCount() == 2);
		View inner = orders();
		// The first TabHost above the list is the inner order TabHost, not the main one, because
		// the list sits inside the inner one.
		while (!(inner instanceof TabHost)) {
			inner = (View) inner.getParent();
		}
		orderTabs = (TabHost) inner;
	}

	private ListView orders() {
		return (ListView) main.findViewById(R.id.order_list);
	}

	/** Switches the order tabs: 0 当前订单, 1 历史订单; waits for the list to hold this many rows. */
	private void tab(int index, int rows) {
		orderTabs.getTabWidget().getChildTabViewAt(index).performClick();
		// Both the adapter count and the laid-out child count must match, otherwise a later
		// getChildAt could return null even though the data arrived.
		TestSupport.await(() -> orders() != null && orders().getCount() == rows && orders().getChildCount() == rows);
	}

	private String rows() {
		return TestSupport.screenText(orders());
	}

	/** Taps a row; returns the order screen it opens. */
	private ViewOrderActivity open(int row) {
		// The row index is passed as both position and id; the click makes MainActivity start the
		// order screen, which is read back from its shadow.
		orders().performItemClick(orders().getChildAt(row), row, row);
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ViewOrderActivity.class, next).setup().get();
	}

	@Test
	public void currentOrderIsCompletedThenDeletedFromHistory() {
		// Rows list 成都→重庆 first although that offer was taken second, so row 1 is the 武汉→长沙 order.
		assertEquals("成都 | → | 重庆 | 武汉 | → | 长沙 |", rows());
		ViewOrderActivity order = open(1);
		assertEquals("13812345678", TestSupport.text(order, R.id.phone_number));
		TestSupport.click(order, R.id.done);
		TestSupport.awaitToast("成功！");
		assertTrue(order.isFinishing());

		// Completing 武汉→长沙 moved it to history, so the history tab now holds exactly that one row.
		tab(1, 1);
		assertEquals("武汉 | → | 长沙 |", rows());
		order = open(0);
		assertEquals(View.VISIBLE, order.findViewById(R.id.delete_order).getVisibility());
		TestSupport.click(order, R.id.delete_order);
		TestSupport.awaitToast("删除成功");
		assertTrue(order.isFinishing());
		// After the delete, the current tab still holds 成都→重庆 and history is empty, so deleting
		// touched only the finished order.
		tab(0, 1);
		assertEquals("成都 | → | 重庆 |", rows());
		tab(1, 0);

		tab(0, 1);
		// With userId "0" the station refuses the reload that pause and resume trigger, and the
		// list is expected to end up empty.
		TestSupport.settings().edit().putString("userId", "0").commit(); // a reload the station refuses
		app.pause().resume();
		TestSupport.await(() -> orders().getCount() == 0);
	}

	@Test
	public void doneOrderCannotBeCompletedAgainAndOnlyHistoryRowsOfferDeleting() {
		// Both screens are opened on the same current order before either clicks, so the second 完成
		// reaches an order already done and gets 失败, leaving that screen open.
		ViewOrderActivity first = open(0), again = open(0);
		TestSupport.click(first, R.id.done);
		TestSupport.awaitToast("成功！");
		TestSupport.click(again, R.id.done);
		TestSupport.awaitToast("失败");
		assertFalse(again.isFinishing());

		// A long press on a current row must open no dialog, so the latest dialog stays the same
		// object.
		Dialog before = ShadowDialog.getLatestDialog();
		orders().getChildAt(0).performLongClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		tab(1, 1);
		orders().getChildAt(0).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("删除订单", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		CargoJobsTest.press(dialog, R.id.positiveButton);
		// The count is checked right after the confirm, with no wait.
		assertEquals(0, orders().getCount());
	}

	@Test
	public void complaintNeedsAReasonAndIsTakenOncePerOrder() {
		// The same order gets a complaint twice: the first is accepted and the second is refused
		// as a repeat.
		for (String answer : new String[] { "申请成功，稍后客服人员会与您联系！", "不能重复申请退款" }) {
			ViewOrderActivity order = open(0);
			TestSupport.click(order, R.id.complain);
			Intent next = shadowOf(order).getNextStartedActivity();
			assertEquals(ComplaintActivity.class.getName(), next.getComponent().getClassName());
			ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, next).setup().get();
			assertEquals("13812345678", TestSupport.text(complaint, R.id.com_num));
			TestSupport.click(complaint, R.id.com_sub);
			TestSupport.awaitToast("请输入申请理由");
			TestSupport.type(complaint, R.id.com_rea, "货主不接电话");
			TestSupport.click(complaint, R.id.com_sub);
			CargoJobsTest.press(ShadowDialog.getLatestDialog(), R.id.positiveButton);
			TestSupport.awaitToast(answer);
			// The complaint screen finishes only on acceptance; on refusal the submit button must
			// be enabled again so the user can retry.
			assertEquals(answer.startsWith("申请成功"), complaint.isFinishing());
			assertTrue(complaint.isFinishing() || complaint.findViewById(R.id.com_sub).isEnabled());
		}
	}
}
