/*
 * Robolectric tests of the owner's side: the two-page order form with its place, time, goods,
 * vehicle and validity pickers and its checks; saved sending and receiving addresses; riding
 * drivers on a map; and offline map download. Each test registers a fresh user, gives a location
 * with giveFix and logs in as owner (identity 1). Dialog steps go through tap on the latest dialog
 * and idle the main looper. A screen started for a result must finish through the test's actions
 * before answer hands its result back. Map and wheel drags are built as touch sequences by swipe.
 */
package com.brimetec.tchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.brimetec.tchd.activity.BaseActivity;
import com.brimetec.tchd.activity.OrderDetail;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.AddressInfo;
import com.brimetec.tchd.view.WheelView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

public class OwnerTest extends AppCase {
	private static final String PWD = "123456";

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownerPlacesAnOrder() throws Exception {
		String phone = register(PWD);
		String id = userId(phone, PWD);
		// A receiving address (address_type 1) saved beforehand; it becomes the single row of the
		// shipping list, picked below as the end.
		api("user/saveAddress", "user_id", id, "address", "重庆市江北区观音桥", "address_type", "1", "name", "李四", "phone", "13800138000");
		// Each test gives the same location, and the tests expect it to be named 重庆市渝中区解放碑 by
		// reverse geocoding.
		giveFix(29.5575, 106.5771);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity order = openTab(logIn(phone, PWD, 1), "下单");
		// The form is ready once the count of online drivers has been filled in.
		waitFor("the online drivers", () -> text(order, R.id.orderOnlineDriver).matches("当前已有\\d+名司机在线"));

		// start: the device's fix, named by reverse geocoding
		click(order, R.id.orderStart);
		tap(R.id.addr_dialog_cur);
		waitFor("the start", () -> text(order, R.id.orderStart).equals("重庆市渝中区解放碑"));
		// end: a saved receiving address, which brings the receiver and the phone
		click(order, R.id.orderEnd);
		tap(R.id.addr_dialog_common);
		Activity shipping = next(order);
		ListView list = (ListView) shipping.findViewById(R.id.shipping_list);
		waitFor("the saved addresses", () -> list.getCount() == 1);
		pickRow(list, 0);
		answer(order, shipping);
		assertEquals("重庆市江北区观音桥", text(order, R.id.orderEnd));
		assertEquals("李四", text(order, R.id.orderReceiver));
		assertEquals("13800138000", text(order, R.id.orderPhone));
		// way stations added and removed: one from the address search stays
		click(order, R.id.add_way);
		click(order, R.id.add_way);
		ViewGroup ways = (ViewGroup) order.findViewById(R.id.orderWay);
		ways.getChildAt(0).findViewById(R.id.way_dele).performClick();
		click(order, R.id.add_way);
		ways.getChildAt(0).findViewById(R.id.way_edit).performClick();
		tap(R.id.addr_dialog_search);
		Activity search = next(order);
		type(search, R.id.search_addr_edit, "沙坪坝区");
		ListView tips = (ListView) search.findViewById(R.id.search_addr_list);
		// More than two tips are awaited before the first is picked, which the test expects to be
		// 三峡广场.
		waitFor("the tips", () -> tips.getCount() > 2);
		pickRow(tips, 0);
		answer(order, search);
		assertEquals("沙坪坝区三峡广场", ((TextView) ways.getChildAt(0).findViewById(R.id.way_edit)).getText().toString());
		ways.getChildAt(1).findViewById(R.id.way_dele).performClick();
		assertEquals(1, ways.getChildCount());
		// a second one at the device's fix
		click(order, R.id.add_way);
		ways.getChildAt(1).findViewById(R.id.way_edit).performClick();
		tap(R.id.addr_dialog_cur);
		waitFor("the second way station", () -> ((TextView) ways.getChildAt(1).findViewById(R.id.way_edit)).length() > 0);
		// the time from the wheel: a year ahead
		click(order, R.id.orderDate);
		Dialog time = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) time.findViewById(R.id.year);
		// One year ahead gives a time after now whatever today's date is.
		year.setCurrentItem(year.getCurrentItem() + 1);
		tap(R.id.time_dialog_ok);
		assertTrue(text(order, R.id.orderDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// goods
		type(order, R.id.orderGoods, "家具");
		click(order, R.id.orderFormat);
		Dialog format = ShadowDialog.getLatestDialog();
		format.findViewById(R.id.format_heavy).performClick();
		((TextView) format.findViewById(R.id.format_weight)).setText("2");
		format.findViewById(R.id.format_t).performClick();
		((TextView) format.findViewById(R.id.format_volume)).setText("3");
		((TextView) format.findViewById(R.id.format_number)).setText("5");
		tap(R.id.format_ok);
		// The field shows only weight and volume; the goods type and piece count appear in the
		// saved order and its detail.
		assertEquals("2吨,3方", text(order, R.id.orderFormat));
		// vehicle: a drag moves each wheel one step on
		click(order, R.id.orderModels);
		Dialog models = ShadowDialog.getLatestDialog();
		// Each of the three wheels is dragged one item on, and the field then joins the three
		// choices with tabs.
		for (int wheel : new int[] { R.id.wheel_models, R.id.wheel_style, R.id.wheel_length }) {
			turn(models.findViewById(wheel));
		}
		tap(R.id.models_dialog_ok);
		assertEquals("小面包车\t平板\t2.7", text(order, R.id.orderModels));

		click(order, R.id.orderNext);
		waitFor("the price", () -> text(order, R.id.orderFare).length() > 0);
		String distance = text(order, R.id.orderDistance).replace("KM", "");
		// The distance must exceed 5 km, and the fare must equal what user/countPrice returns for
		// the ids passed and the distance shown.
		assertTrue(Double.parseDouble(distance) > 5);
		assertEquals(api("user/countPrice", "car_type_id", "2", "style_id", "2", "car_length_id", "2", "distance", distance)
				.getJSONObject("data").getString("price"), text(order, R.id.orderFare));
		// validity, price, floors, riders, photos, note
		click(order, R.id.changetime);
		Dialog aging = ShadowDialog.getLatestDialog();
		((WheelView) aging.findViewById(R.id.wheel_aging)).setCurrentItem(5);
		assertTrue(((TextView) aging.findViewById(R.id.closeTime)).getText().toString().startsWith("剩余时间："));
		tap(R.id.aging_dialog_ok);
		assertEquals("6小时", text(order, R.id.orderTime));
		input(order, R.id.changeprice, "88.888");
		// 88.888 becomes 88.88: the extra digit is cut off, not rounded up to 88.89.
		assertEquals("88.88元", text(order, R.id.orderFare));
		input(order, R.id.orderupfloor, "3");
		assertEquals("上3层", text(order, R.id.orderupfloor));
		input(order, R.id.orderwithcar, "2");
		assertEquals("跟车2人", text(order, R.id.orderwithcar));
		click(order, R.id.goods1);
		tap(R.id.photograph);
		// Two photos: one from the camera, one handed back as a gallery result pointing at
		// photoFile; the saved order must hold both in imgs.
		takePhoto(order);
		click(order, R.id.goods2);
		tap(R.id.localPhoto);
		Intent gallery = shadowOf(order).getNextStartedActivityForResult().intent;
		shadowOf(order).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
		order.findViewById(R.id.orderupgoods).performClick();
		type(order, R.id.orderContent, "轻拿轻放");
		// offline the order is not placed, and the form says so
		goOffline();
		// Offline, the submit must fail with its toast, and the form stays filled so it can be
		// sent again once online.
		click(order, R.id.immediatelyOrder);
		waitForFailure("提交失败");
		goOnline();

		click(order, R.id.immediatelyOrder);
		// Polls until the next started intent names a component, as the intent for the detail
		// screen does.
		waitFor("the order's detail", () -> shadowOf(order).peekNextStartedActivity() != null
				&& shadowOf(order).peekNextStartedActivity().getComponent() != null);
		OrderDetail detail = (OrderDetail) next(order);
		waitFor("the detail", () -> detail.findViewById(R.id.orderDetailId) != null && text(detail, R.id.orderDetailId).length() > 0);
		JSONObject saved = api("common/orderInfo", "order_id", text(detail, R.id.orderDetailId)).getJSONObject("data");
		assertEquals("重庆市渝中区解放碑", saved.getString("start_place"));
		assertEquals("重庆市江北区观音桥", saved.getString("end_place"));
		// Way stations are saved in form order, joined by commas.
		assertEquals("沙坪坝区三峡广场,重庆市渝中区解放碑", saved.getString("after_place"));
		// leg by leg: 解放碑, 三峡广场, 解放碑, 观音桥
		assertEquals("27.8", saved.getString("distance"));
		assertEquals("88.88", saved.getString("freight"));
		assertEquals("6", saved.getString("active_time"));
		assertEquals("3", saved.getString("up_floor"));
		assertEquals("2", saved.getString("follow_car"));
		assertEquals("2吨", saved.getString("weight"));
		assertEquals("重货", saved.getString("goods_type"));
		assertEquals("小面包车", saved.getString("car_type"));
		assertEquals("1", saved.getString("up_goods"));
		assertEquals("轻拿轻放", saved.getString("content"));
		assertEquals(2, saved.getJSONArray("imgs").size());
		assertEquals("重货,2吨,3方,5件", text(detail, R.id.orderDetailFormat));
		assertEquals(2, ((ViewGroup) comeBack(detail).findViewById(R.id.order_detail_way)).getChildCount());
		// the tab starts again empty, and the user stays logged in
		waitFor("an empty form", () -> text(order, R.id.orderStart).isEmpty() && text(order, R.id.orderEnd).isEmpty());
		assertEquals("", text(order, R.id.orderGoods));
		assertEquals("", text(order, R.id.orderDate));
		assertEquals("", text(order, R.id.orderModels));
		assertEquals(id, TruckApplication.getInstance().getUserInfo().getId());
		// a second order in a row carries nothing of the first
		here(order, R.id.orderStart);
		here(order, R.id.orderEnd);
		type(order, R.id.orderReceiver, "王五");
		type(order, R.id.orderPhone, "13912345678");
		click(order, R.id.orderNext);
		// Going back a page keeps what the second order entered, while the first order's note does
		// not come back.
		click(order, R.id.orderFrist);
		assertEquals("王五", text(order, R.id.orderReceiver));
		click(order, R.id.orderNext);
		assertEquals("", text(order, R.id.orderContent));
		click(order, R.id.immediatelyOrder);
		OrderDetail second = (OrderDetail) waitForNext(order);
		waitFor("the detail", () -> second.findViewById(R.id.orderDetailId) != null && text(second, R.id.orderDetailId).length() > 0);
		JSONObject kept = api("common/orderInfo", "order_id", text(second, R.id.orderDetailId)).getJSONObject("data");
		// No images, no note, up_goods 0 and an empty goods type, compared as one list so that a
		// failure shows all four.
		assertEquals(Arrays.asList(0, null, "0", ""), Arrays.asList(kept.getJSONArray("imgs").size(), kept.getString("content"),
				kept.getString("up_goods"), kept.getString("goods_type")));
	}

	@Test
	public void theOtherPickersFillStartAndEnd() {
		String phone = register(PWD);
		// A sending address (address_type 0); it becomes the single row of the delivery list,
		// picked below as the start.
		api("user/saveAddress", "user_id", userId(phone, PWD), "address", "重庆市渝北区江北国际机场", "address_type", "0", "name", "", "phone", "");
		giveFix(29.5575, 106.5771);
		Activity order = openTab(logIn(phone, PWD, 1), "下单");
		// start: a saved sending address
		click(order, R.id.orderStart);
		tap(R.id.addr_dialog_common);
		Activity delivery = next(order);
		ListView list = (ListView) delivery.findViewById(R.id.delivery_list);
		waitFor("the saved addresses", () -> list.getCount() == 1);
		pickRow(list, 0);
		answer(order, delivery);
		assertEquals("重庆市渝北区江北国际机场", text(order, R.id.orderStart));
		// end: the map opens on the device's fix and names the place at its centre as it is dragged
		click(order, R.id.orderEnd);
		tap(R.id.addr_dialog_map);
		Activity map = next(order);
		waitFor("the fix's name", () -> text(map, R.id.curAddr).equals("重庆市渝中区解放碑"));
		swipe(map.findViewById(R.id.mapView), 2013, 830);
		waitFor("the new centre's name", () -> text(map, R.id.curAddr).equals("重庆市江北区观音桥"));
		click(map, R.id.location_ok);
		answer(order, map);
		assertEquals("重庆市江北区观音桥", text(order, R.id.orderEnd));
		type(order, R.id.orderReceiver, "张三");
		type(order, R.id.orderPhone, "13912345678");
		click(order, R.id.orderNext);
		waitFor("the second page", () -> order.findViewById(R.id.orderDistance) != null);
		// 机场 to 观音桥 is about 19 km in a straight line
		double km = Double.parseDouble(text(order, R.id.orderDistance).replace("KM", ""));
		// The message carries the distance read, so a failure shows it.
		assertTrue(km + " km", km > 18 && km < 20);
	}

	@Test
	public void orderFormRefusesWhatIsMissingOrWrong() {
		String phone = register(PWD);
		giveFix(29.5575, 106.5771);
		TabActivity main = logIn(phone, PWD, 1);
		Activity order = openTab(main, "下单");
		// The checks come in this order, each showing only once the earlier ones pass: start, end,
		// receiver's name, receiver's phone, then the phone's form, where 12345678901 is refused
		// and 13912345678 accepted.
		click(order, R.id.orderNext);
		waitForToast("请选择发货地");
		here(order, R.id.orderStart);
		click(order, R.id.orderNext);
		waitForToast("请选择收货地");
		here(order, R.id.orderEnd);
		click(order, R.id.orderNext);
		waitForToast("请输入收货人姓名");
		type(order, R.id.orderReceiver, "张三");
		click(order, R.id.orderNext);
		waitForToast("请输入收货人电话");
		type(order, R.id.orderPhone, "12345678901");
		click(order, R.id.orderNext);
		waitForToast("请输入正确的电话号码");
		type(order, R.id.orderPhone, "13912345678");
		// ten way stations at the most
		for (int i = 0; i < 10; i++) {
			click(order, R.id.add_way);
		}
		// The eleventh add is refused and the count stays at 10.
		click(order, R.id.add_way);
		waitForToast("最多添加十个途经站");
		assertEquals(10, ((ViewGroup) order.findViewById(R.id.orderWay)).getChildCount());
		// a time past
		click(order, R.id.orderDate);
		WheelView year = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year);
		// One year back makes the send time lie in the past.
		year.setCurrentItem(year.getCurrentItem() - 1);
		tap(R.id.time_dialog_ok);
		click(order, R.id.orderNext);
		waitForToast("发货时间必须大于当前时间");
		// no floors and nobody riding along are refused on the second page
		click(order, R.id.orderDate);
		// +2 on the same wheel moves from a year back to a year ahead.
		year.setCurrentItem(year.getCurrentItem() + 2);
		tap(R.id.time_dialog_ok);
		click(order, R.id.orderNext);
		waitFor("the second page", () -> order.findViewById(R.id.orderupfloor) != null);
		input(order, R.id.orderupfloor, "0");
		waitForToast("楼层必须大于0");
		input(order, R.id.orderwithcar, "0");
		waitForToast("人数必须大于0");
		// Both zero inputs were refused, so the floor field keeps its label with no number in it.
		assertEquals("上层", text(order, R.id.orderupfloor));
		// 上一步 shows the ten way stations again, each with its delete button
		click(order, R.id.orderFrist);
		ViewGroup ways = (ViewGroup) order.findViewById(R.id.orderWay);
		assertEquals(10, ways.getChildCount());
		// Deleting the tenth station leaves nine, so the restored rows keep a working delete.
		ways.getChildAt(9).findViewById(R.id.way_dele).performClick();
		assertEquals(9, ways.getChildCount());
		// offline, a new order form tells that the vehicles and the count of drivers online did not
		// load, closes its progress, and the vehicle field opens nothing
		main.getTabWidget().getChildTabViewAt(3).findViewById(R.id.home_item).performClick();
		Activity identity = next(main);
		goOffline();
		click(identity, R.id.owner);
		Activity offline = openTab((TabActivity) next(identity), "下单");
		waitForFailure();
		// The form's own progress dialog must close even though its loads failed.
		waitFor("the form's own progress to close", () -> !((BaseActivity) offline).progressDialog.isShowing());
		click(offline, R.id.orderModels);
	}

	@Test
	public void ownerKeepsSavedAddresses() {
		String phone = register(PWD);
		giveFix(29.5575, 106.5771);
		Activity more = openTab(logIn(phone, PWD, 1), "更多");
		click(more, R.id.more_common);
		Activity common = next(more);
		// 新增 on the start tab: no place is refused, then a place from the map's search
		click(common, R.id.right);
		Activity add = next(common);
		// A save with no place chosen is refused before anything else is checked.
		click(add, R.id.right);
		waitForToast("请选择地址");
		click(add, R.id.addr_common);
		Activity map = next(add);
		click(map, R.id.location_search);
		Activity search = next(map);
		type(search, R.id.search_addr_edit, "观音桥");
		ListView tips = (ListView) search.findViewById(R.id.search_addr_list);
		waitFor("the one tip", () -> tips.getCount() == 1);
		pickRow(tips, 0);
		answer(map, search);
		waitFor("the searched place", () -> text(map, R.id.curAddr).equals("江北区观音桥"));
		click(map, R.id.location_ok);
		answer(add, map);
		type(add, R.id.addressee, "王五");
		type(add, R.id.addr_phone, "13700000001");
		// offline, the save shows its progress, then the failure
		goOffline();
		// The latest dialog is kept before saving, so that a new progress dialog can be told apart
		// from it after the failure.
		Dialog before = ShadowDialog.getLatestDialog();
		click(add, R.id.right);
		waitForFailure();
		assertNotSame("the save's progress", before, ShadowDialog.getLatestDialog());
		goOnline();
		click(add, R.id.right);
		// The add screen finishes once saved; the start list is read after the test returns to
		// common.
		waitFor("the address saved", add::isFinishing);
		comeBack(common);
		ListView starts = (ListView) common.findViewById(R.id.startAddrList);
		waitFor("the start list", () -> starts.getCount() == 1);
		// 新增 on the end tab: the place from the map on the device's fix
		((RadioButton) common.findViewById(R.id.common_addr_end)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		click(common, R.id.right);
		add = next(common);
		click(add, R.id.addr_common);
		Activity endMap = next(add);
		waitFor("the fix's name", () -> text(endMap, R.id.curAddr).equals("重庆市渝中区解放碑"));
		click(endMap, R.id.location_ok);
		answer(add, endMap);
		// Only a name is typed for this address; the phone stays empty.
		type(add, R.id.addressee, "赵六");
		click(add, R.id.right);
		waitFor("the address saved", add::isFinishing);
		comeBack(common);
		ListView ends = (ListView) common.findViewById(R.id.endAddrList);
		waitFor("the end list", () -> ends.getCount() == 1);
		assertEquals("重庆市渝中区解放碑", ((AddressInfo) ends.getAdapter().getItem(0)).getAddress());
		// Only the start address answers a query of type 0, so the end address was stored apart
		// from it.
		assertEquals(1, api("user/getUserAddress", "user_id", userId(phone, PWD), "type", "0").getJSONArray("data").size());
		// a tapped address is edited, saved and listed
		pickRow(ends, 0);
		Activity edit = next(common);
		assertEquals("赵六", text(edit, R.id.addressee));
		type(edit, R.id.addressee, "赵七");
		type(edit, R.id.addr_phone, "13700000002");
		// Editing is tried offline first and must fail, then succeeds online with its toast and
		// closes the screen.
		goOffline();
		click(edit, R.id.right);
		waitForFailure();
		goOnline();
		click(edit, R.id.right);
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());
		comeBack(common);
		// The edited name and phone must replace the old ones in the same row.
		waitFor("the edited address", () -> "赵七".equals(((AddressInfo) ends.getAdapter().getItem(0)).getName()));
		assertEquals("13700000002", ((AddressInfo) ends.getAdapter().getItem(0)).getPhone());
	}

	@Test
	public void ownerSeesRidingDriversNearby() {
		String owner = register(PWD);
		// Three online drivers at one spot; all but notRiding are set riding.
		String carrying = approvedDriver(PWD), idle = approvedDriver(PWD), notRiding = approvedDriver(PWD);
		String carryingId = userId(carrying, PWD), idleId = userId(idle, PWD), notRidingId = userId(notRiding, PWD);
		for (String id : new String[] { carryingId, idleId, notRidingId }) {
			api("driver/isOnline", "user_id", id, "is_online", "1");
			api("driver/isRide", "user_id", id, "is_ride", id.equals(notRidingId) ? "0" : "1");
			api("driver/saveDriverPlace", "user_id", id, "lat", "29.5600", "lon", "106.5700");
		}
		String other = register(PWD), otherId = userId(other, PWD);
		// Another owner's order with two way stations, which carrying takes and is chosen for, so
		// his detail shows a route.
		String orderId = api("user/saveOrder", "user_id", otherId, "start_place", "重庆市渝中区解放碑", "end_place", "重庆市江北区观音桥",
				"after_place", "沙坪坝区三峡广场,九龙坡区杨家坪", "freight", "100").getJSONObject("data").getString("order_no");
		api("common/editPrice", "user_id", carryingId, "order_id", orderId, "price", "");
		api("common/changeStatus", "order_id", orderId, "driver_id", carryingId, "user_type", "1");
		giveFix(29.5575, 106.5771);
		TabActivity main = logIn(owner, PWD, 1);
		// the 顺风车 tab: offline, the failure is shown; then a marker for each driver riding, one with an order shows its route
		goOffline();
		Activity luck = openTab(main, "顺风车");
		// Offline the tab reports a failure; back online it is brought to the front again to load
		// the drivers.
		waitForFailure();
		goOnline();
		comeBack(luck);
		waitFor("the drivers nearby", () -> text(luck, R.id.driver_number).matches("附近大约有\\d+位司机"));
		// At least the two riding drivers set up here must be counted.
		assertTrue(Integer.parseInt(text(luck, R.id.driver_number).replaceAll("\\D", "")) >= 2);
		// A driver who is not riding gets no marker.
		assertEquals(null, marker(luck, notRidingId));
		marker(luck, carryingId).performClick();
		Activity detail = next(luck);
		waitFor("the driver's details", () -> text(detail, R.id.driverDetailName).equals("姓名：王师傅"));
		assertEquals("电话：" + carrying, text(detail, R.id.driverDetailPhone));
		assertEquals("车型：不限", text(detail, R.id.driverDetailModels));
		assertEquals("出发地：重庆市渝中区解放碑", text(detail, R.id.driverDetailStart));
		assertEquals("目的地：重庆市江北区观音桥", text(detail, R.id.driverDetailEnd));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.driverDetailWay)).getChildCount());
		click(detail, R.id.driverDetailDial);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Dialling starts an ACTION_CALL intent to the driver's phone, which is the number he
		// registered with.
		assertEquals("tel:" + carrying, call.getData().toString());
		// 试手气 on the order's second page: a driver without an order asks to be contacted
		Activity order = openTab(main, "下单");
		here(order, R.id.orderStart);
		here(order, R.id.orderEnd);
		type(order, R.id.orderReceiver, "张三");
		type(order, R.id.orderPhone, "13912345678");
		click(order, R.id.orderNext);
		waitFor("the second page", () -> order.findViewById(R.id.orderssq) != null);
		click(order, R.id.orderssq);
		Activity tryLuck = next(order);
		// The markers load later, so the idle driver's marker is polled for.
		waitFor("the drivers nearby", () -> marker(tryLuck, idleId) != null);
		marker(tryLuck, idleId).performClick();
		Activity idleDetail = next(tryLuck);
		waitFor("the driver's details", () -> text(idleDetail, R.id.driverDetailMsg).equals("该司机还没有接单哦，联系他吧！"));
		assertEquals("电话：" + idle, text(idleDetail, R.id.driverDetailPhone));
	}

	@Test
	public void ownerDownloadsAndRemovesAnOfflineMap() {
		String phone = register(PWD);
		Activity more = openTab(logIn(phone, PWD, 1), "更多");
		click(more, R.id.more_offline_map);
		Activity offline = next(more);
		ListView provinces = (ListView) offline.findViewById(R.id.offline_list);
		View chongqing = province(provinces, "重庆市");
		assertEquals("26.2M", ((TextView) chongqing.findViewById(R.id.item_offline_size)).getText().toString());
		assertEquals("下载", ((TextView) chongqing.findViewById(R.id.item_offline_down)).getText().toString());
		chongqing.findViewById(R.id.item_offline_down).performClick();
		ListView local = (ListView) offline.findViewById(R.id.offline_list_1);
		waitFor("the downloaded map", () -> local.getCount() == 1
				&& row(local, 0, R.id.ratio).endsWith("100%"));
		assertEquals("重庆市", row(local, 0, R.id.title));
		// opened again, the province is marked downloaded
		offline.finish();
		click(more, R.id.more_offline_map);
		Activity again = next(more);
		ListView provincesAgain = (ListView) again.findViewById(R.id.offline_list);
		assertEquals("已下载", ((TextView) province(provincesAgain, "重庆市").findViewById(R.id.item_offline_down)).getText().toString());
		ListView localAgain = (ListView) again.findViewById(R.id.offline_list_1);
		assertEquals(1, localAgain.getCount());
		// 删除
		localAgain.getAdapter().getView(0, null, localAgain).findViewById(R.id.remove).performClick();
		assertEquals(0, localAgain.getCount());
		assertEquals("下载", ((TextView) province(provincesAgain, "重庆市").findViewById(R.id.item_offline_down)).getText().toString());
	}

	/** Names the field's place after the device's fix (当前位置). */
	private static void here(Activity order, int field) {
		click(order, field);
		tap(R.id.addr_dialog_cur);
		// The place is named after the tap has been handled; the field is non-empty once that is
		// done.
		waitFor("the current place", () -> text(order, field).length() > 0);
	}

	/** The marker of this driver on the screen's map, or null. */
	private static View marker(Activity activity, String driverId) {
		// Markers are looked for as children of the map view, each with its driver's id as content
		// description.
		ViewGroup map = (ViewGroup) activity.findViewById(R.id.luckMapView);
		for (int i = 0; i < map.getChildCount(); i++) {
			if (driverId.equals(map.getChildAt(i).getContentDescription())) {
				return map.getChildAt(i);
			}
		}
		return null;
	}

	/** The row of a province in the offline map's list. */
	private static View province(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((OfflineMapProvince) list.getAdapter().getItem(i)).getProvinceName())) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Failing with the province's name makes a missing province plain at once, rather than a
		// null dereference later.
		throw new AssertionError("no province " + name);
	}

	private static String row(ListView list, int position, int id) {
		// Reads the text from a freshly built row view rather than a child of the list.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Taps a button in the dialog on top. */
	private static void tap(int id) {
		// Always acts on the most recent dialog, so that dialog must be the one on top when this
		// is called.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button that opens the input dialog, enters text and confirms it. */
	private static void input(Activity activity, int button, String text) {
		click(activity, button);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_ed)).setText(text);
		tap(R.id.dialog_input_ok);
	}

	private static void pickRow(ListView list, int row) {
		// The item click gets a freshly built row view, and the idle runs what the click posted.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands what screen finished with back to the screen that started it for a result. */
	private static void answer(Activity from, Activity screen) {
		// The screen must have finished itself. Its result code and data are then delivered to
		// from, matched by the intent the screen was started with.
		assertTrue(screen.getClass().getSimpleName() + " finished", screen.isFinishing());
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a wheel one item on. */
	private static void turn(View wheel) {
		// Pending main-thread work runs first so that the wheel's height is current. The drag goes
		// upward by 1.2 times a fifth of that height, e.g. -120 px for a 500 px wheel.
		shadowOf(Looper.getMainLooper()).idle();
		swipe(wheel, 0, -wheel.getHeight() / 5f * 1.2f);
	}

	/** A finger moves over the view by dx, dy and stops before it lets go. */
	private static void swipe(View view, float dx, float dy) {
		// The touch starts at the view's centre, and ten moves 50 ms apart each cover a tenth of
		// the way; for example, dx 2013 gives steps of 201.3 px.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		// The lift comes 500 ms after the last move (t + 1000 against t + 500), at the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
