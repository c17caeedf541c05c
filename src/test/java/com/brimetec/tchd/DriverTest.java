/*
 * Drives the driver's side of the app through its real screens against the server replacement.
 * Accounts, approvals, orders and payments are set up directly with api(), and logIn starts the
 * app from a saved login. openTab, next and waitForNext then move through the screens. Each test
 * checks what the screens show and, again through api(), what the server stored. goOffline cuts
 * every request, or those to given paths, so the tests can check that each failure is shown and
 * that progress is hidden afterwards.
 */
package com.brimetec.tchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brimetec.tchd.activity.DriverPerfectInfo;
import com.brimetec.tchd.activity.IdentityActivity;
import com.brimetec.tchd.activity.MainActivity;
import com.brimetec.tchd.activity.NoticeActivity;
import com.brimetec.tchd.activity.NoticeDetailActivity;
import com.brimetec.tchd.activity.OrderDetail;
import com.brimetec.tchd.activity.SetActivity;
import com.brimetec.tchd.activity.TXActivity;
import com.brimetec.tchd.activity.WorkTimeAcitity;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.util.IdcardUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class DriverTest extends AppCase {
	private static final String PWD = "123456";
	/**
	 * The same point serves as the device's fix and as the nearby search of nearby(driverId), so a
	 * driver whose place was saved here is found there.
	 */
	private static final double LAT = 29.5575, LNG = 106.5771;

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownerBecomesDriver() {
		// The fix is given before the profile opens, so the profile can fill the home city that
		// the waitFor below expects.
		giveFix(LAT, LNG);
		String phone = register(PWD);
		Activity[] screens = openProfile(phone);
		Activity identity = screens[0], profile = screens[1];
		assertTrue(((RadioButton) profile.findViewById(R.id.driver_info_edit)).isChecked());
		waitFor("the home city from the fix", () -> "重庆市".equals(text(profile, R.id.driverCensus)));

		click(profile, R.id.driver_edit_head);
		pickFromGallery(profile, R.id.localPhoto);
		fillProfile(profile, "11010519491231002X", "渝B54321");
		submitProfile(profile);
		// user_type 2 asks for the driver's side of the account. The vehicle fields come back as
		// the labels chosen in fillProfile, not as indexes.
		JSONObject data = api("common/userInfo", "user_id", userId(phone, PWD), "user_type", "2").getJSONObject("data");
		assertEquals("李师傅 重庆市 11010519491231002X 渝B54321 小货车 厢式 4.2 3", data.getString("real_name") + " "
				+ data.getString("city") + " " + data.getString("id_card") + " " + data.getString("plate_num") + " "
				+ data.getString("car_type") + " " + data.getString("style") + " " + data.getString("car_length") + " "
				+ data.getString("tonnage"));
		assertTrue(data.getString("head_img") != null);

		// All three credential cells need a photo before the upload closes the profile.
		for (int cell = 0; cell < 3; cell++) {
			pickCredential(profile, R.id.credentials, cell);
		}
		click(profile, R.id.uploadNow);
		waitFor("the upload to close the profile", profile::isFinishing);
		waitForToast("资料提交成功");

		// Only the perfect-data request fails, so login and the status check still get through and
		// the identity screen must report the failure. Tapped again online, it opens the main tabs
		// with the driver's four labels.
		goOffline("driver/perfectData");
		click(identity, R.id.driver);
		waitForFailure();
		goOnline();
		click(identity, R.id.driver);
		Activity main = waitForNext(identity);
		assertTrue(main instanceof MainActivity);
		assertEquals(Arrays.asList("接单", "记录", "切换身份", "更多"), tabLabels((TabActivity) main));
	}

	@Test
	public void profileRefusesWhatIsMissingOrWrong() {
		// The first profile returned is left unused. The driver choice is tapped again so that a
		// second profile can be opened while offline.
		Activity identity = openProfile(register(PWD))[0];
		// opened offline, the profile tells that its lists did not load, and their fields open nothing
		click(identity, R.id.driver);
		// The network is cut only after the tap has queued the profile's intent, so the tap's own
		// requests succeed and only the new profile's list loads fail.
		waitFor("the profile again", () -> shadowOf(identity).peekNextStartedActivity() != null);
		goOffline();
		Activity offline = next(identity);
		waitForFailure();
		// click() fails the test unless a listener exists, so these taps check that the fields
		// still listen but open nothing without their lists.
		click(offline, R.id.driverStyle);
		click(offline, R.id.driverLength);
		goOnline();
		click(identity, R.id.driver);
		Activity profile = waitForNext(identity);
		refused(profile, R.id.driverSubmit, "请上传头像");
		// a gallery that hands back no photo leaves none
		click(profile, R.id.driver_edit_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.localPhoto).performClick();
		// A result with no data stands for a gallery that returned nothing, so the head check must
		// still refuse.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		refused(profile, R.id.driverSubmit, "请上传头像");
		click(profile, R.id.driver_edit_head);
		pickFromGallery(profile, R.id.localPhoto);
		type(profile, R.id.driverCensus, "重庆市");
		// This number differs from the accepted one only in its last character, and it is refused.
		fillProfile(profile, "110105194912310021", "渝B54321");
		refused(profile, R.id.driverSubmit, "身份证号码有误");
		fillProfile(profile, "11010519491231002X", "");
		refused(profile, R.id.driverSubmit, "请填写车牌号码");
		fillProfile(profile, "11010519491231002X", "渝B54321");
		// The first submission fails offline and is retried online, which moves the profile on to
		// its credentials tab.
		offline(profile, R.id.driverSubmit);
		submitProfile(profile);

		// With cells 0 and 1 of the credentials grid filled, a photo in the car grid's third cell
		// does not fill the third credential, so the next refusal names that credential.
		refused(profile, R.id.uploadNow, "请上传驾驶证");
		pickCredential(profile, R.id.credentials, 0);
		pickCredential(profile, R.id.credentials, 1);
		pickCredential(profile, R.id.carPhoto, 2);
		refused(profile, R.id.uploadNow, "请上传营运证");
		pickCredential(profile, R.id.credentials, 2);
		// A failed upload must leave the profile open.
		offline(profile, R.id.uploadNow);
		assertFalse(profile.isFinishing());

		// Each path is cut in turn, and the identity screen must report each failure on its own.
		for (String path : new String[] { "common/login", "user/applyStatus" }) {
			goOffline(path);
			click(identity, R.id.driver);
			waitForFailure();
		}
	}

	@Test
	public void idCardNumbersAreChecked() {
		// isCorrect answers 0 for three forms: eighteen characters ending in an upper- or
		// lower-case X, and the fifteen-digit form with the same birth date. The rejected ones
		// differ only in the last character, carry February 30 as the date, have sixteen
		// characters, or have letters in the body.
		assertEquals(0, new IdcardUtils("11010519491231002X").isCorrect());
		assertEquals(0, new IdcardUtils("11010519491231002x").isCorrect());
		assertEquals(0, new IdcardUtils("110105491231002").isCorrect());
		assertNotEquals(0, new IdcardUtils("110105194912310021").isCorrect());
		assertNotEquals(0, new IdcardUtils("11010519490230002X").isCorrect());
		assertNotEquals(0, new IdcardUtils("110105490230002").isCorrect());
		assertNotEquals(0, new IdcardUtils("1101051949123100").isCorrect());
		assertNotEquals(0, new IdcardUtils("1101051949123100AX").isCorrect());
	}

	@Test
	public void driverGoesOnlineTakesOrdersAndRidesAlong() {
		String driver = approvedDriver(PWD);
		String driverId = userId(driver, PWD);
		// Saving the place at LAT/LNG lets nearby(driverId) find this driver later.
		api("driver/saveDriverPlace", "user_id", driverId, "lat", String.valueOf(LAT), "lon", String.valueOf(LNG));
		TabActivity main = logIn(driver, PWD, 2);
		Activity take = openTab(main, "接单");
		assertEquals("上线", text(take, R.id.take_order_line));
		click(take, R.id.take_order_line);
		waitFor("online", () -> "下线".equals(text(take, R.id.take_order_line)));
		waitForToast("上线成功");

		String start = "解放碑" + driver;
		// The driver's phone is added to the start place, so this order's row is unique among the
		// orders of other tests.
		String orderId = placeOrder(start, "150");
		// Pausing and resuming the main screen and reopening the tab must keep the online state.
		Activity back = openTab(comeBack(main), "接单");
		assertEquals("下线", text(back, R.id.take_order_line));
		ListView list = (ListView) back.findViewById(R.id.take_order_list);
		// A one-element array is used so that the lambda can store the index it found, because a
		// lambda can only capture effectively final locals.
		int[] at = { -1 };
		waitFor("the pushed order", () -> (at[0] = indexOf(list, orderId)) >= 0);
		View row = list.getAdapter().getView(at[0], null, list);
		assertEquals(start, ((TextView) row.findViewById(R.id.orderItemStart)).getText().toString());
		// The row's position is passed both as position and as id, so the click opens the detail
		// of that order.
		list.performItemClick(row, at[0], at[0]);
		Intent detail = shadowOf(back).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderId, ((OrderInfo) detail.getSerializableExtra("orderInfo")).getOrder_id());

		click(back, R.id.take_order_sfc);
		waitFor("riding", () -> "拒接顺风车".equals(text(back, R.id.take_order_sfc)));
		// The nearby search shows the ride flag that each toggle sent: 1 after the first tap and 0
		// after the second.
		assertEquals(1, nearby(driverId).getIntValue("is_ride"));
		click(back, R.id.take_order_sfc);
		waitFor("not riding", () -> "接顺风车".equals(text(back, R.id.take_order_sfc)));
		assertEquals(0, nearby(driverId).getIntValue("is_ride"));

		click(back, R.id.take_order_line);
		waitFor("offline", () -> "上线".equals(text(back, R.id.take_order_line)));
		waitForToast("下线成功");
		// An order placed while the driver is offline must not appear in his orders. The test
		// checks this by searching for its number in the JSON text.
		String later = placeOrder("朝天门" + driver, "150");
		assertEquals(-1, api("driver/orders", "user_id", driverId).getJSONArray("data").toJSONString().indexOf(later));

		// The progress view is taken once, so that after each failed request it can be checked as
		// GONE.
		View progress = back.findViewById(R.id.take_progress);
		goOffline();
		click(back, R.id.take_order_sfc);
		waitForFailure();
		click(back, R.id.take_order_line);
		waitForFailure();
		assertEquals(View.GONE, progress.getVisibility());
		// Going online succeeds here, and only the order fetch that follows fails; its progress
		// must still be hidden.
		goOffline("driver/orders");
		click(back, R.id.take_order_line);
		waitForFailure();
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void positionReachesTheServerWhileTheAppIsOpen() {
		String driver = approvedDriver(PWD);
		String driverId = userId(driver, PWD);
		// The ride flag is set before login, so the record that the app's upload creates reports
		// 1.
		api("driver/isRide", "user_id", driverId, "is_ride", "1");
		giveFix(29.6011, 106.4903);
		TabActivity main = logIn(driver, PWD, 2);
		JSONObject[] found = new JSONObject[1];
		waitFor("the driver near his fix", () -> (found[0] = nearby(driverId, 29.6011, 106.4903)) != null);
		assertEquals("29.6011 106.4903 1", found[0].getString("lat") + " " + found[0].getString("lon") + " "
				+ found[0].getString("is_ride"));
		// paused and resumed, the main screen still takes the fixes that the next upload sends
		comeBack(main);
		giveFix(LAT, LNG);
		// After the pause and resume, the app must log the second fix, which shows that the main
		// screen still listens for fixes.
		waitFor("the new fix", () -> ShadowLog.getLogsForTag("log").stream().anyMatch(item -> item.msg.equals("location = " + LAT + "," + LNG)));
	}

	@Test
	public void driverWithdrawsFromHisBalance() {
		String driver = approvedDriver(PWD);
		String driverId = userId(driver, PWD);
		// The owner's order is priced, given to the driver, prepaid and paid. That is what puts
		// its freight of 500 into the driver's balance.
		String orderId = placeOrder("解放碑", "500");
		api("common/editPrice", "user_id", driverId, "order_id", orderId, "price", "");
		api("common/changeStatus", "order_id", orderId, "driver_id", driverId, "user_type", "1");
		String prepay = api("user/doWeiXinRequest", "order_id", orderId).getJSONObject("data").getString("prepayid");
		api("user/paySuccess", "prepayid", prepay);

		Activity more = openTab(logIn(driver, PWD, 2), "更多");
		waitFor("the balance", () -> "500.00".equals(text(more, R.id.myBalance)));
		click(more, R.id.moreLinear);
		Activity tx = next(more);
		assertEquals("当前余额：500.00", text(tx, R.id.txCurSum));
		type(tx, R.id.txName, "李四");
		type(tx, R.id.txAcc, "6222020200112233445");
		type(tx, R.id.txBank, "工商银行");
		type(tx, R.id.txSum, "200");
		click(tx, R.id.txSubmit);
		waitFor("the request to close the screen", tx::isFinishing);
		waitForToast("提现申请已提交");
		// Withdrawing 200 from 500.00 leaves 300.00 on the server.
		assertEquals("300.00", api("common/userInfo", "user_id", driverId, "user_type", "2").getJSONObject("data")
				.getString("balance"));
		// The account number must appear in none of the URLs the app requested.
		assertFalse(requested().contains("6222020200112233445"));
	}

	@Test
	public void withdrawalRefusesBadRequests() {
		// The extra gives a balance of 150.00, which sets the limit for the insufficient-balance
		// check; 150.01 exceeds it by one cent.
		Activity tx = launch(TXActivity.class, new Intent().putExtra("sum", "150.00"));
		refused(tx, R.id.txSubmit, "请输入真实姓名");
		type(tx, R.id.txName, "李四");
		refused(tx, R.id.txSubmit, "请输入提现账号");
		type(tx, R.id.txAcc, "6222020200112233445");
		refused(tx, R.id.txSubmit, "请输入所属银行");
		type(tx, R.id.txBank, "工商银行");
		type(tx, R.id.txSum, "99.5");
		refused(tx, R.id.txSubmit, "提现金额最少100");
		type(tx, R.id.txSum, "150.01");
		refused(tx, R.id.txSubmit, "余额不足");

		// The bank is emptied before item 1 is chosen. That choice hides the bank field, so an
		// empty bank is no longer refused and 99 is stopped by the minimum alone.
		type(tx, R.id.txBank, "");
		click(tx, R.id.txType);
		chooseItem(1);
		assertEquals("支付宝", text(tx, R.id.txType));
		assertEquals(View.GONE, tx.findViewById(R.id.txBank).getVisibility());
		type(tx, R.id.txSum, "99");
		refused(tx, R.id.txSubmit, "提现金额最少100");
		assertFalse(tx.isFinishing());
		type(tx, R.id.txSum, "120");
		// 120 passes every check, so a request goes out and fails.
		goOffline();
		click(tx, R.id.txSubmit);
		waitForFailure();
	}

	@Test
	public void driverSetsHisWorkTime() {
		Activity more = openTab(logIn(approvedDriver(PWD), PWD, 2), "更多");
		click(more, R.id.more_set);
		Activity set = next(more);
		assertTrue(set instanceof SetActivity);
		assertEquals(View.VISIBLE, set.findViewById(R.id.setDriverLinear).getVisibility());
		click(set, R.id.workTime);
		Activity work = next(set);
		assertTrue(work instanceof WorkTimeAcitity);
		setTime((TimePicker) work.findViewById(R.id.goToWorkTime), 8, 30);
		setTime((TimePicker) work.findViewById(R.id.goOffWorkTime), 18, 45);
		assertEquals("8:30", text(work, R.id.goToWorkText));
		assertEquals("18:45", text(work, R.id.goOffWorkText));
		goOffline();
		click(work, R.id.right);
		waitForFailure();
		goOnline();
		click(work, R.id.right);
		waitFor("saving to close the screen", work::isFinishing);
		waitForToast("保存成功");

		// Opening settings again shows the saved hours joined as start-end.
		click(more, R.id.more_set);
		Activity again = next(more);
		waitFor("the work time in settings", () -> "8:30-18:45".equals(text(again, R.id.workTimeText)));
	}

	@Test
	public void driverReadsTheNotices() {
		Activity more = openTab(logIn(approvedDriver(PWD), PWD, 2), "更多");
		assertEquals("公告栏", text(more, R.id.more_common));
		click(more, R.id.more_common);
		Activity notices = next(more);
		assertTrue(notices instanceof NoticeActivity);
		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		// The server has three notices, and row 1 is the second of them.
		waitFor("the notices", () -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("司机提现规则说明 03-15", ((TextView) row.findViewById(R.id.item_notice_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_notice_time)).getText());
		list.performItemClick(row, 1, 1);
		Activity detail = next(notices);
		assertTrue(detail instanceof NoticeDetailActivity);
		assertEquals("司机提现规则说明", text(detail, R.id.notice_detail_title));
		assertEquals("\t\t\t账户余额满100元即可申请提现，提现申请提交后1至3个工作日到账。", text(detail, R.id.notice_detail_content));
		assertEquals("03-15", text(detail, R.id.notice_detail_date));
	}

	/** An owner logs in, taps 切换身份 and chooses 司机: returns the identity choice and the profile. */
	private static Activity[] openProfile(String phone) {
		// Every tab is checked and the one whose label matches is tapped. next() then opens the
		// identity choice that the tap started.
		TabActivity main = logIn(phone, PWD, 1);
		for (int i = 0; i < main.getTabWidget().getTabCount(); i++) {
			TextView label = (TextView) main.getTabWidget().getChildTabViewAt(i).findViewById(R.id.home_item);
			if ("切换身份".contentEquals(label.getText())) {
				label.performClick();
			}
		}
		Activity identity = next(main);
		assertTrue(identity instanceof IdentityActivity);
		click(identity, R.id.driver);
		Activity profile = waitForNext(identity);
		assertTrue(profile instanceof DriverPerfectInfo);
		return new Activity[] { identity, profile };
	}

	/** Fills the text fields and picks the vehicle from the three lists (when they have come). */
	private static void fillProfile(Activity profile, String card, String plate) {
		type(profile, R.id.driverName, "李师傅");
		type(profile, R.id.driverId, card);
		type(profile, R.id.driverCarNum, plate);
		type(profile, R.id.driverTonnage, "3");
		// The models field opens a dialog only once the lists have loaded, so the click is
		// repeated on each poll until a dialog exists.
		waitFor("the vehicle types", () -> profile.findViewById(R.id.driverModels).performClick()
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		// The indexes 3, 3 and 2 pick the labels that the assertion below expects.
		chooseItem(3);
		click(profile, R.id.driverStyle);
		chooseItem(3);
		click(profile, R.id.driverLength);
		chooseItem(2);
		assertEquals("小货车 厢式 4.2", text(profile, R.id.driverModels) + " " + text(profile, R.id.driverStyle) + " "
				+ text(profile, R.id.driverLength));
	}

	private static void submitProfile(Activity profile) {
		// The toast is reset so that an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		click(profile, R.id.driverSubmit);
		waitForToast("资料提交成功");
		// A successful submission switches the profile to its upload tab, where the credentials
		// grid exists.
		waitFor("the credentials tab", () -> profile.findViewById(R.id.credentials) != null
				&& ((RadioButton) profile.findViewById(R.id.driver_info_upload)).isChecked());
	}

	/** Taps a cell of a photo grid and hands back a gallery photo. */
	private static void pickCredential(Activity profile, int grid, int cell) {
		GridView view = (GridView) profile.findViewById(grid);
		// The grid is used only once all three of its cells have been laid out as children.
		waitFor("the grid's cells", () -> view.getChildCount() == 3);
		view.performItemClick(view.getChildAt(cell), cell, cell);
		pickFromGallery(profile, R.id.localPhoto);
	}

	/**
	 * choice is the view in the latest dialog that opens the gallery. The test expects a
	 * GET_CONTENT request and answers it with the file: uri of a fresh photo.
	 */
	private static void pickFromGallery(Activity activity, int choice) {
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photoFile())));
	}

	/** Taps an item of the list dialog that shows. */
	private static void chooseItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	private static void refused(Activity activity, int button, String toast) {
		// Resetting first makes the wait see only the toast that this click produced.
		ShadowToast.reset();
		click(activity, button);
		waitForToast(toast);
	}

	/** Taps the button with the network gone: the upload fails, is told of and closes its progress. */
	private void offline(Activity activity, int button) {
		goOffline();
		click(activity, button);
		waitForFailure("提交失败");
		goOnline();
	}

	private static void setTime(TimePicker picker, int hour, int minute) {
		// A different hour is set first, so the hour changes even when the picker already shows
		// the target. The modulo keeps it within 0 to 23; for example, 23 becomes 0.
		picker.setHour((hour + 1) % 24);
		picker.setHour(hour);
		picker.setMinute(minute);
	}

	/** An owner places an order from start (set up on the server); returns its number. */
	private static String placeOrder(String start, String freight) {
		// Each call registers a new owner and returns the server's order_no, which the tests
		// compare with each OrderInfo's order id.
		return api("user/saveOrder", "user_id", userId(register(PWD), PWD), "start_place", start, "end_place",
				"朝天门", "goods", "家具", "car_type", "4", "style", "4", "car_length", "3", "distance", "5",
				"active_time", "12", "freight", freight).getJSONObject("data").getString("order_no");
	}

	private static int indexOf(ListView list, String orderId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (orderId.equals(((OrderInfo) list.getAdapter().getItem(i)).getOrder_id())) {
				return i;
			}
		}
		// -1 means that the adapter holds no order with this number.
		return -1;
	}

	private static JSONObject nearby(String driverId) {
		return nearby(driverId, LAT, LNG);
	}

	/** The driver as an owner's nearby search at this point finds him, or null. */
	private static JSONObject nearby(String driverId, double lat, double lng) {
		// The driver's record is found by matching user_id among the drivers that the server
		// returns for this point.
		JSONArray drivers = api("user/luck", "lat", String.valueOf(lat), "lon", String.valueOf(lng)).getJSONArray("data");
		for (int i = 0; i < drivers.size(); i++) {
			if (driverId.equals(drivers.getJSONObject(i).getString("user_id"))) {
				return drivers.getJSONObject(i);
			}
		}
		return null;
	}
}
