/*
 * Robolectric tests of an order's life as the owner and the driver see it: the lists of orders in
 * progress and done, the detail screen with its actions, the price offer, the choice of a driver,
 * the driver's stages, appraisal, payment and cancellation. Each test registers fresh users and
 * sets up most server state through api calls wrapped by the helpers below (placeOrder, take,
 * choose, deliver). It then logs in and checks the screens, passing 1 for the owner and 2 for the
 * driver, as detailOf does too. Rows are found through position by order id, address or content.
 * Every screen read first waits until its data has loaded.
 */
package com.brimetec.tchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetec.tchd.activity.OrderDetail;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdersTest extends AppCase {
	/**
	 * The one password every user here is registered with, and is passed with each phone to userId
	 * and logIn.
	 */
	private static final String PWD = "123456";

	@Test
	public void inProgressListsTheOwnersOrdersAndOpensOne() {
		String owner = register(PWD);
		String driver = approvedDriver(PWD);
		online(driver);
		String order = placeOrder(owner, "", "12");
		take(driver, order, "");
		// push_num is read back from the server because the test does not fix how many drivers the
		// order reaches, and the row's message must quote that count.
		String pushed = api("common/orderInfo", "order_id", order).getJSONObject("data").getString("push_num");

		Activity record = openTab(logIn(owner, PWD, 1), "记录");
		View row = row(record, R.id.record_list, order);
		assertEquals("已推送给" + pushed + "位司机，1人已接单", text(row, R.id.orderItemMsg));
		assertEquals("解放碑", text(row, R.id.orderItemStart));
		// No order is completed or appraised yet, so both counts in the header are 0.
		assertEquals("累计完成运单：0\t\t好评数：0", text(record, R.id.total_order));
		Activity detail = openOrder(record, R.id.record_list, order);
		// A driver has offered, but the owner has chosen no one, so the detail still reads as
		// waiting.
		assertEquals("等待接单", text(detail, R.id.orderStatus));
	}

	@Test
	public void historyListsCompletedAndCancelledOrders() {
		String owner = register(PWD);
		String driver = approvedDriver(PWD);
		String done = placeOrder(owner, "", "12");
		take(driver, done, "");
		// Choosing the driver and then the three deliver stages take this order to completed, so
		// it belongs in the history's completed list.
		choose(done, driver);
		deliver(done, driver);
		String cancelled = placeOrder(owner, "", "12");
		api("user/cancelOrder", "order_id", cancelled);
		// go_time is 3 hours back (3 × 3,600,000 ms) and active_time is 2 hours, so the validity
		// ran out an hour ago. The test expects this order to be absent from the in-progress list
		// and shown as expired among the cancelled.
		String expired = placeOrder(owner,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 3 * 3600000L)), "2");

		Activity record = openTab(logIn(owner, PWD, 1), "记录");
		assertFalse(inRecord(record, expired));
		click(record, R.id.historylinear);
		Activity history = next(record);
		// The completed row must carry today's month and day, because the order was delivered
		// during the test.
		String finished = new SimpleDateFormat("MM-dd").format(new Date());
		assertTrue(text(row(history, R.id.completedList, done), R.id.orderItemCompleted).contains("完成"));
		assertTrue(text(row(history, R.id.completedList, done), R.id.orderItemCompleted).contains(finished));
		check(history, R.id.historycancel);
		assertEquals("已取消", text(row(history, R.id.cacelledList, cancelled), R.id.orderItemStatus));
		assertEquals("已过期", text(row(history, R.id.cacelledList, expired), R.id.orderItemStatus));
		// The completed order must not appear in the cancelled list: position gives -1 when no row
		// matches.
		assertEquals(-1, position((ListView) history.findViewById(R.id.cacelledList), done));
	}

	@Test
	public void anOrderLivesFromPlacingToPayment() {
		String owner = register(PWD);
		String driver = approvedDriver(PWD);
		// the driver goes online, then the owner places an order that is pushed to him
		TabActivity main = logIn(driver, PWD, 2);
		Activity take = openTab(main, "接单");
		click(take, R.id.take_order_line);
		waitForToast("上线成功");
		String order = placeOrder(owner, "", "12");
		Activity detail = openOrder(openTab(comeBack(main), "接单"), R.id.take_order_list, order);
		assertEquals("接单", text(detail, R.id.orderStatusText));
		// The price dialog gets 150 against the order's freight of 120, and confirming it makes
		// the driver's offer, which the owner sees below as a counter-offer.
		click(detail, R.id.oder_edit_price);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_ed)).setText("150");
		clickIn(ShadowDialog.getLatestDialog(), R.id.dialog_input_ok);
		waitForToast("接单成功");

		// the owner sees his offer in the driver list and chooses him
		detail = openOrder(openTab(logIn(owner, PWD, 1), "记录"), R.id.record_list, order);
		check(detail, R.id.order_detail_driver);
		View driverRow = row(detail, R.id.detail_driver_list, null);
		assertEquals("王师傅", text(driverRow, R.id.item_driver_name));
		driverRow.findViewById(R.id.item_driver_radio).performClick();
		// The confirmation quotes the owner's freight of 120 from placeOrder and the driver's 150,
		// the offer shown with one decimal.
		assertEquals("王师傅不同意120元运费成交，意向150.0元", text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
		// The first confirm is made offline and must fail. The radio is then tapped again online,
		// so a fresh confirmation dialog opens and is confirmed.
		goOffline();
		clickIn(ShadowDialog.getLatestDialog(), R.id.firstBtn);
		waitForFailure();
		goOnline();
		driverRow.findViewById(R.id.item_driver_radio).performClick();
		clickIn(ShadowDialog.getLatestDialog(), R.id.firstBtn);
		waitForToast("委托成功");
		assertEquals("已委托", text(driverRow, R.id.item_driver_radio));
		// detail is reassigned further on, so the lambda needs this effectively final copy; shown,
		// appraised, counted, paid, cancelled and givenUp follow the same pattern.
		Activity owned = detail;
		waitFor("the detail to reload", () -> "待装货".equals(text(owned, R.id.orderStatus)));

		// the driver moves it through its stages
		main = logIn(driver, PWD, 2);
		detail = openOrder(openTab(main, "接单"), R.id.take_order_list, order);
		// The two arrays pair up: pressing buttons[i] must bring stages[i], and the next pass then
		// expects the following button on the same screen.
		String[] buttons = { "已装货", "已到达", "已送达" };
		String[] stages = { "运输中", "已到达", "已完成" };
		for (int i = 0; i < 3; i++) {
			Activity shown = detail;
			assertEquals(buttons[i], text(shown, R.id.orderStatusText));
			click(shown, R.id.orderChangeStatus);
			// Copied on each pass so the lambda captures a fixed value, not the changing loop
			// index.
			String stage = stages[i];
			waitFor("the stage " + stage, () -> stage.equals(text(shown, R.id.orderStatus)));
		}
		// After the last stage the driver has no action left, so the change button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.orderChangeStatus).getVisibility());
		check(detail, R.id.order_detail_logistics);
		// One log line for each step from the choice to completion, and all four must show in the
		// logistics tab.
		String[] logged = { "已委托司机王师傅，等待装货", "司机王师傅已装货，运输中", "货物已到达目的地", "货物已签收，订单完成" };
		for (String stage : logged) {
			row(detail, R.id.logistics_listview, stage);
		}
		Activity messages = messages(main);
		// The driver's messages are checked from index 1, so the line about the choice is not
		// expected among them; the owner below must see all four.
		for (int i = 1; i < logged.length; i++) {
			row(messages, R.id.msgListView, "订单" + order + "：" + logged[i]);
		}

		// the owner finds it completed, is told of each stage, appraises and pays it
		main = logIn(owner, PWD, 1);
		messages = messages(main);
		for (String stage : logged) {
			row(messages, R.id.msgListView, "订单" + order + "：" + stage);
		}
		Activity record = openTab(main, "记录");
		// Once completed, the order leaves the in-progress list and is found in history's
		// completed list.
		assertFalse(inRecord(record, order));
		click(record, R.id.historylinear);
		detail = openOrder(next(record), R.id.completedList, order);
		assertEquals("评价", text(detail, R.id.right));
		assertEquals("支付运费", text(detail, R.id.orderStatusText));
		// The right button opens the appraisal dialog; after submitting, the detail must show the
		// text and hide the button.
		click(detail, R.id.right);
		Dialog appraisal = ShadowDialog.getLatestDialog();
		((TextView) appraisal.findViewById(R.id.evaluationContent)).setText("准时送达");
		clickIn(appraisal, R.id.evaluationSubmit);
		waitForToast("评价成功");
		Activity appraised = detail;
		waitFor("the appraisal in the detail", () -> appraised.findViewById(R.id.orderDetailAppraise) != null
				&& "准时送达".equals(text(appraised, R.id.orderDetailAppraise)));
		assertEquals(View.GONE, detail.findViewById(R.id.right).getVisibility());
		Activity counted = openTab(comeBack(main), "记录");
		// The header now counts one completed order and one good appraisal.
		waitFor("the header", () -> "累计完成运单：1\t\t好评数：1".equals(text(counted, R.id.total_order)));

		// The payment flag is on only around the pay step and is reset in finally, so a failing
		// assertion cannot leave it on for later tests.
		WXAPIFactory.setTestPaid(true);
		try {
			// Paying 150 with the coupon ticked: the dialog offers a 10 deduction, so the owner's
			// message below reads 140 while the driver's balance receives the full 150.00.
			pay(detail, "150", true);
			Activity result = waitForNext(detail);
			waitForToast("支付成功");
			// With the payment done, the result screen closes itself.
			assertTrue(result.isFinishing());
		} finally {
			WXAPIFactory.setTestPaid(false);
		}
		Activity paid = detail;
		waitFor("the paid detail", () -> paid.findViewById(R.id.orderChangeStatus).getVisibility() == View.GONE);
		assertEquals("150.00", api("common/userInfo", "user_id", userId(driver, PWD), "user_type", "2")
				.getJSONObject("data").getString("balance"));
		assertEquals(1, api("user/getCoupons", "user_id", userId(owner, PWD)).getJSONArray("data").size());
		row(messages(main), R.id.msgListView, "订单" + order + "已支付140元");
	}

	@Test
	public void ownerCancelsAWaitingOrderAndADriverGivesUpATakenOne() {
		String owner = register(PWD);
		String driver = approvedDriver(PWD);
		String waiting = placeOrder(owner, "", "12");
		String taken = placeOrder(owner, "", "12");
		// Only taken gets a chosen driver, so he can give it up; waiting has no chosen driver, so
		// its owner may cancel it.
		take(driver, taken, "");
		choose(taken, driver);

		TabActivity main = logIn(owner, PWD, 1);
		Activity record = openTab(main, "记录");
		Activity detail = openOrder(record, R.id.record_list, waiting);
		assertEquals("取消订单", text(detail, R.id.right));
		click(detail, R.id.right);
		clickIn(ShadowDialog.getLatestDialog(), R.id.firstBtn);
		waitForToast("订单已取消");
		Activity cancelled = detail;
		waitFor("the cancelled detail", () -> "已取消".equals(text(cancelled, R.id.orderStatus)));
		assertEquals(View.GONE, detail.findViewById(R.id.right).getVisibility());
		click(record, R.id.historylinear);
		Activity history = next(record);
		check(history, R.id.historycancel);
		assertEquals("已取消", text(row(history, R.id.cacelledList, waiting), R.id.orderItemStatus));

		Activity take = openTab(logIn(driver, PWD, 2), "接单");
		click(take, R.id.take_order_line);
		detail = openOrder(take, R.id.take_order_list, taken);
		assertEquals("取消订单", text(detail, R.id.right));
		click(detail, R.id.right);
		Dialog reason = ShadowDialog.getLatestDialog();
		// An empty reason is refused: a toast asks for one, and the dialog stays open for the
		// text.
		clickIn(reason, R.id.cancel_order_ok);
		waitForToast("请输入取消原因");
		assertTrue(reason.isShowing());
		((TextView) reason.findViewById(R.id.cancel_order_content)).setText("车辆故障");
		clickIn(reason, R.id.cancel_order_ok);
		waitForToast("取消成功");
		Activity givenUp = detail;
		// Given up by its driver, the order goes back to waiting and can be taken again.
		waitFor("the order back to waiting", () -> "等待接单".equals(text(givenUp, R.id.orderStatus)));
		assertEquals("接单", text(detail, R.id.orderStatusText));

		// The owner is told which driver cancelled and the reason typed above.
		row(messages(logIn(owner, PWD, 1)), R.id.msgListView, "订单" + taken + "：司机王师傅取消了订单，原因：车辆故障");
	}

	@Test
	public void weChatResultScreenShowsTheCancelAndReloadsTheDetail() {
		String owner = register(PWD);
		String driver = approvedDriver(PWD);
		String order = placeOrder(owner, "", "12");
		take(driver, order, "");
		choose(order, driver);
		deliver(order, driver);
		Activity record = openTab(logIn(owner, PWD, 1), "记录");
		click(record, R.id.historylinear);
		Activity detail = openOrder(next(record), R.id.completedList, order);
		assertEquals("评价", text(detail, R.id.right));
		// appraised meanwhile elsewhere: the reload after the payment shows it
		api("common/appraise", "order_no", order, "appraise_type", "5", "content", "好");
		// Paying 120 without the coupon, with the payment flag left off; the test expects the
		// result screen to report a cancelled payment.
		pay(detail, "120", false);
		Activity result = waitForNext(detail);
		assertEquals("com.brimetec.tchd.wxapi.WXPayEntryActivity", result.getClass().getName());
		waitForToast("取消支付");
		Activity shown = detail;
		waitFor("the detail to reload", () -> shown.findViewById(R.id.right).getVisibility() == View.GONE);
		// The payment was cancelled, so the pay action stays and the driver's balance remains
		// 0.00.
		assertEquals("支付运费", text(detail, R.id.orderStatusText));
		assertEquals("0.00", api("common/userInfo", "user_id", userId(driver, PWD), "user_type", "2")
				.getJSONObject("data").getString("balance"));
	}

	@Test
	public void eachActionShowsOnlyForTheOrdersStatusAndTheViewer() {
		String owner = register(PWD);
		String driver = approvedDriver(PWD);
		String other = approvedDriver(PWD);
		String order = placeOrder(owner, "", "12");
		take(driver, order, "");

		// waiting: the owner may cancel, a driver may take it at its freight or an own price
		assertActions(detailOf(owner, 1, order), "取消订单", null, false);
		// other has not offered yet, so he sees both the take button and the price edit.
		Activity taking = detailOf(other, 2, order);
		assertActions(taking, null, "接单", true);
		click(taking, R.id.oder_edit_price);
		// Confirming the price dialog with nothing typed is refused with a toast. The plain take
		// button then takes the order without a price of his own.
		clickIn(ShadowDialog.getLatestDialog(), R.id.dialog_input_ok);
		waitForToast("请输入报价");
		click(taking, R.id.orderChangeStatus);
		waitForToast("接单成功");
		// The second entry of the order's offers is expected to be other's plain take, recorded
		// with the price 0.0.
		assertEquals("0.0", api("user/queryDriver", "order_id", order).getJSONArray("data").getJSONObject(1).getString("price"));
		// chosen: the owner can no longer cancel, only the chosen driver moves it or gives it up
		choose(order, driver);
		assertActions(detailOf(owner, 1, order), null, null, false);
		assertActions(detailOf(driver, 2, order), "取消订单", "已装货", false);
		assertActions(detailOf(other, 2, order), null, null, false);
		// completed: the owner appraises and pays, the driver has nothing left to do
		deliver(order, driver);
		assertActions(detailOf(owner, 1, order), "评价", "支付运费", false);
		assertActions(detailOf(driver, 2, order), null, null, false);
		// cancelled: nothing
		String cancelled = placeOrder(owner, "", "12");
		api("user/cancelOrder", "order_id", cancelled);
		assertActions(detailOf(owner, 1, cancelled), null, null, false);
		assertActions(detailOf(driver, 2, cancelled), null, null, false);
	}

	// ------------------------------------------------------------------ helpers

	/** Places an order as OrderLastFragment sends it; goTime "" for now. */
	private static String placeOrder(String owner, String goTime, String hours) {
		// Every order gets the same goods and route and a freight of 120. Only go_time and
		// active_time vary, and the returned order_no is what the lists and later api calls find
		// the order by.
		return api("user/saveOrder", "user_id", userId(owner, PWD), "start_place", "解放碑", "end_place", "观音桥",
				"go_time", goTime, "goods", "家具", "goods_type", "家具", "weight", "1吨", "car_type", "4", "style", "2",
				"car_length", "3", "goods_taker", "李先生", "taker_phone", "13800000000", "distance", "12",
				"active_time", hours, "freight", "120", "up_goods", "1", "down_goods", "0", "up_floor", "0",
				"follow_car", "0").getJSONObject("data").getString("order_no");
	}

	private static void online(String driver) {
		api("driver/isOnline", "user_id", userId(driver, PWD), "is_online", "1");
	}

	private static void take(String driver, String order, String price) {
		api("common/editPrice", "user_id", userId(driver, PWD), "order_id", order, "price", price);
	}

	private static void choose(String order, String driver) {
		// Choosing uses the same changeStatus call as the driver's stages, with user_type 1 where
		// deliver passes 3, 4 and 5.
		api("common/changeStatus", "driver_id", userId(driver, PWD), "order_id", order, "user_type", "1");
	}

	/** The chosen driver loads, carries and delivers the order. */
	private static void deliver(String order, String driver) {
		// The three calls must go in this order, each taking the order one stage on from the
		// chosen state.
		for (String stage : new String[] { "3", "4", "5" }) {
			api("common/changeStatus", "driver_id", userId(driver, PWD), "order_id", order, "user_type", stage);
		}
	}

	/** The detail of an order as the given user opens it from a list. */
	private static Activity detailOf(String phone, int identity, String order) {
		// Skips the log-in screens: the user id and identity are written straight into
		// SharepreferenceUtil before OrderDetail starts, and the intent carries an OrderInfo with
		// only the id set.
		SharepreferenceUtil prefs = SharepreferenceUtil.newInstance(RuntimeEnvironment.getApplication());
		prefs.saveUserId(userId(phone, PWD));
		prefs.saveCurUserType(identity);
		OrderInfo info = new OrderInfo();
		info.setOrder_id(order);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("orderInfo", info);
		Activity detail = launch(OrderDetail.class, intent);
		// An empty status means the detail has not loaded the order yet.
		waitFor("the order's detail", () -> text(detail, R.id.orderStatus).length() > 0);
		return detail;
	}

	private static void assertActions(Activity detail, String right, String change, boolean editPrice) {
		View rightButton = detail.findViewById(R.id.right);
		// null means the button must not be visible, and a text means visible with exactly that
		// text. For example, (null, "接单", true) wants no right button, the change button reading
		// 接单 and the price edit shown.
		assertEquals(right != null, rightButton.getVisibility() == View.VISIBLE);
		if (right != null) {
			assertEquals(right, ((TextView) rightButton).getText().toString());
		}
		assertEquals(change != null, detail.findViewById(R.id.orderChangeStatus).getVisibility() == View.VISIBLE);
		if (change != null) {
			assertEquals(change, text(detail, R.id.orderStatusText));
		}
		assertEquals(editPrice, detail.findViewById(R.id.oder_edit_price).getVisibility() == View.VISIBLE);
	}

	/** Taps 支付运费 and confirms the pay dialog, with the offered coupon or without. */
	private static void pay(Activity detail, String freight, boolean coupon) {
		click(detail, R.id.orderChangeStatus);
		// Another dialog may be the latest until the pay dialog with its message is up, so both
		// conditions are polled.
		waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialogPayMsg) != null);
		assertEquals("运费：" + freight + "元", text(ShadowDialog.getLatestDialog(), R.id.dialogPayMsg));
		// The coupon line is offered either way; ticking the box is what applies it.
		assertEquals("使用新用户运费券抵扣10元", text(ShadowDialog.getLatestDialog(), R.id.dialogPayTicket));
		if (coupon) {
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogPayBox).performClick();
		}
		clickIn(ShadowDialog.getLatestDialog(), R.id.firstBtn);
	}

	private static Activity messages(TabActivity main) {
		Activity more = openTab(main, "更多");
		// The profile's phone is filled once the page has loaded, and only then is the messages
		// entry tapped.
		waitFor("the profile", () -> text(more, R.id.myPhone).length() > 0);
		click(more, R.id.more_msg);
		return next(more);
	}

	/** The position of the row showing the order (or the text), -1 while none does. */
	private static int position(ListView list, String key) {
		ListAdapter adapter = list.getAdapter();
		// No adapter gives -1. A null key matches the first row, so position(list, null) is 0 for
		// any non-empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// An item matches when the key equals its order id, address or content, so one helper
			// serves the order, logistics and message lists; items that are not OrderInfo never
			// match a non-null key.
			if (key == null || item instanceof OrderInfo && (key.equals(((OrderInfo) item).getOrder_id())
					|| key.equals(((OrderInfo) item).getAddress()) || key.equals(((OrderInfo) item).getContent()))) {
				return i;
			}
		}
		return -1;
	}

	/** Whether RecordActivity's loaded list shows the order. */
	private static boolean inRecord(Activity record, String order) {
		// Waits for the progress view to hide, so that a missing order means absent rather than
		// not yet loaded.
		waitFor("the orders in progress", () -> record.findViewById(R.id.record_progress).getVisibility() == View.GONE);
		return position((ListView) record.findViewById(R.id.record_list), order) >= 0;
	}

	/** Waits for the row of the order (or text; null: the first row) and returns it as shown. */
	private static View row(Activity screen, int listId, String key) {
		// A one-element array lets the lambda store the position it found; a local int could not
		// be assigned inside it.
		int[] at = { -1 };
		waitFor("a row " + key, () -> screen.findViewById(listId) != null
				&& (at[0] = position((ListView) screen.findViewById(listId), key)) >= 0);
		ListView list = (ListView) screen.findViewById(listId);
		// The row is built afresh from the adapter at that position rather than taken from the
		// list's children.
		return list.getAdapter().getView(at[0], null, list);
	}

	private static Activity openOrder(Activity screen, int listId, String order) {
		row(screen, listId, order);
		ListView list = (ListView) screen.findViewById(listId);
		// The position is read again after row has waited, and the item click gets a freshly built
		// row view.
		int at = position(list, order);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Activity detail = next(screen);
		waitFor("the order's detail", () -> text(detail, R.id.orderStatus).length() > 0);
		return detail;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Taps a radio button of a group (no click listener of its own). */
	private static void check(Activity screen, int id) {
		// Idling the main looper runs the work the tap posted, such as the group switching its
		// list, before the test reads the screen.
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickIn(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
