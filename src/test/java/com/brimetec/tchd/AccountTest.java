/*
 * Robolectric tests that drive the account screens through their views and check the outcome
 * against the server's API answers: registering, logging in and choosing an identity, resetting
 * and changing passwords, editing the profile and head photo, messages, help, feedback,
 * recommendations, settings, logout and the update check. Most tests create their own account
 * first, and many repeat a step after goOffline to check that the screen reports a failure instead
 * of moving on. Several also assert that typed passwords never appear in requested(). The private
 * helpers turn taps into started activities, find a screen's list, read sent codes out of the
 * app's log and reach lists inside StubServer by reflection.
 */
package com.brimetec.tchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetec.tchd.activity.IdentityActivity;
import com.brimetec.tchd.activity.LoginActivity;
import com.brimetec.tchd.activity.MainActivity;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.QuestionInfo;
import com.brimetec.tchd.stubserver.StubServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class AccountTest extends AppCase {
	/**
	 * Labels, in order, of the main tabs for an account logged in with type 1.
	 */
	private static final List<String> OWNER_TABS = Arrays.asList("下单", "顺风车", "记录", "切换身份", "更多");

	@Test
	public void savedLoginOpensTheMainTabs() {
		String phone = register("secret1");
		TabActivity main = logIn(phone, "secret1", 1);
		assertEquals(OWNER_TABS, tabLabels(main));
		assertEquals(phone, TruckApplication.getInstance().getUserInfo().getUser_acount());
		// the main screen shows the current tab's screen under the strip, each started once
		Activity order = main.getCurrentActivity();
		waitFor("the order form", () -> order.findViewById(R.id.orderNext) != null && order.findViewById(R.id.orderNext).isShown());
		// Sharing the main window's decor view shows the order screen is embedded in the tab host
		// rather than opened in its own window.
		assertSame(main.getWindow().getDecorView(), order.findViewById(R.id.orderNext).getRootView());
		Activity more = openTab(main, "更多");
		assertTrue(more.findViewById(R.id.more_set).isShown());
		assertFalse(order.findViewById(R.id.orderNext).isShown());
		// assertSame checks that returning to the tab reuses the first order activity instead of
		// starting another.
		assertSame(order, openTab(main, "下单"));
		assertTrue(order.findViewById(R.id.orderNext).isShown());
	}

	@Test
	public void registerMakesAnAccount() {
		Activity register = open(launcher(), R.id.register);
		String phone = newPhone();
		type(register, R.id.register_phone, phone);
		type(register, R.id.register_code, sentCode(register, R.id.register_code_btn));
		type(register, R.id.register_pwd, "secret1");
		type(register, R.id.register_repwd, "secret1");
		click(register, R.id.register_submit);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		// Success is judged by the server's login answer, and the password must not appear in what
		// was requested.
		assertEquals("登录成功", loginAnswer(phone, "secret1"));
		assertFalse(requested().contains("secret1"));
	}

	@Test
	public void registerRefusesWrongInput() {
		Activity register = open(launcher(), R.id.register);
		// Ten digits, one short of a mobile number.
		type(register, R.id.register_phone, "1391234567");
		click(register, R.id.register_code_btn);
		waitForToast("请输入正确的手机号码");
		String phone = newPhone();
		type(register, R.id.register_phone, phone);
		String code = sentCode(register, R.id.register_code_btn);
		// Whichever of the two values differs from the real code is typed, so the wrong-code case
		// can never match by chance.
		type(register, R.id.register_code, code.equals("000000") ? "000001" : "000000");
		click(register, R.id.register_submit);
		waitForToast("验证码有误");
		type(register, R.id.register_code, code);
		// Five characters, one below the six-character minimum the toast names.
		type(register, R.id.register_pwd, "12345");
		type(register, R.id.register_repwd, "12345");
		click(register, R.id.register_submit);
		waitForToast("密码至少六位数");
		type(register, R.id.register_pwd, "123456");
		click(register, R.id.register_submit);
		waitForToast("两次输入的密码不一致");
		assertFalse(register.isFinishing());
		// None of the rejected submissions may have created the account.
		assertEquals("账号不存在", loginAnswer(phone, "123456"));
	}

	@Test
	public void registerFormTakesMainlandMobileNumbersOnly() {
		Activity register = open(launcher(), R.id.register);
		String tail = newPhone().substring(3);
		// Several mainland prefixes, each with the same eight-digit tail, must be accepted; the
		// looper is moved on 61 seconds after each send before the next one.
		for (String prefix : new String[] { "130", "145", "158", "166", "177", "186", "199" }) {
			sendCodeTo(register, prefix + tail);
			waitForToast("验证码已发送");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		}
		// Rejected forms: empty, prefixes 120 and 100, ten digits, twelve digits, ten digits
		// followed by a letter, and a number with +86 in front.
		for (String wrong : new String[] { "", "120" + tail, "100" + tail, "139" + tail.substring(1), "139" + tail + "0",
				"139" + tail.substring(1) + "a", "+86139" + tail }) {
			sendCodeTo(register, wrong);
			waitForToast("请输入正确的手机号码");
		}
	}

	@Test
	public void newAccountLogsInAndChoosesOwner() {
		String phone = register("secret1");
		Activity login = launcher();
		type(login, R.id.userAccount, phone);
		type(login, R.id.userPassword, "wrong12");
		click(login, R.id.login);
		// The expected toast is whatever the server answers for that wrong password, read through
		// loginAnswer.
		waitForToast(loginAnswer(phone, "wrong12"));
		type(login, R.id.userPassword, "secret1");
		click(login, R.id.login);
		Activity identity = waitForNext(login);
		assertTrue(identity instanceof IdentityActivity);
		assertFalse(requested().contains("secret1") || requested().contains("wrong12"));
		TabActivity main = (TabActivity) open(identity, R.id.owner);
		assertEquals(OWNER_TABS, tabLabels(main));
		// The fourth tab, 切换身份, leads back to the identity choice.
		assertTrue(main.getTabWidget().getChildTabViewAt(3).findViewById(R.id.home_item).performClick());
		assertTrue(next(main) instanceof IdentityActivity);
	}

	@Test
	public void forgottenAndChangedPasswords() {
		String phone = register("first1");
		Activity forget = open(launcher(), R.id.forgetPwd);
		type(forget, R.id.forget_phone, phone);
		type(forget, R.id.forget_code, sentCode(forget, R.id.forget_code_btn));
		Activity reset = open(forget, R.id.forget_next);
		type(reset, R.id.newPwd, "second2");
		type(reset, R.id.reNewPwd, "second2");
		click(reset, R.id.submit);
		waitForToast("密码修改成功");
		Activity login = waitForNext(reset);
		type(login, R.id.userAccount, phone);
		type(login, R.id.userPassword, "first1");
		click(login, R.id.login);
		// The old password must stop working after the reset.
		waitForToast("密码错误");
		type(login, R.id.userPassword, "second2");
		click(login, R.id.login);
		assertTrue(waitForNext(login) instanceof IdentityActivity);

		// Row 0 of the settings list opens the password editor.
		Activity edit = tapItem(settings(logIn(phone, "second2", 1)), 0);
		type(edit, R.id.editPwdNew, "third33");
		type(edit, R.id.editPwdReNew, "third33");
		click(edit, R.id.right);
		waitForToast("密码修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("密码错误", loginAnswer(phone, "second2"));
		assertEquals("登录成功", loginAnswer(phone, "third33"));
		// the saved login follows the change: the next start logs in by itself
		assertTrue(waitForNext(launcher()) instanceof MainActivity);
		// changed elsewhere, the saved password fails; the one typed then logs in and is kept
		api("common/resetPwd", "user_acount", phone, "new_pwd", "fourth4");
		// Clearing earlier toasts means the wait below can only match a toast from this launch.
		ShadowToast.reset();
		Activity stale = launcher();
		waitForToast("密码错误");
		type(stale, R.id.userPassword, "fourth4");
		click(stale, R.id.login);
		assertTrue(waitForNext(stale) instanceof MainActivity);
		assertTrue(waitForNext(launcher()) instanceof MainActivity);
		// With .* on both sides, matches checks the whole request text for any of the three later
		// passwords.
		assertFalse(requested().matches(".*(second2|third33|fourth4).*"));
	}

	@Test
	public void passwordFormsRefuseWrongInput() {
		Activity forget = open(launcher(), R.id.forgetPwd);
		type(forget, R.id.forget_phone, newPhone());
		click(forget, R.id.forget_code_btn);
		waitForToast("该手机号未注册");
		String phone = register("first1");
		type(forget, R.id.forget_phone, phone);
		// Asking for a code offline must report a failure rather than a sent code.
		goOffline();
		click(forget, R.id.forget_code_btn);
		waitForFailure();
		goOnline();
		String code = sentCode(forget, R.id.forget_code_btn);
		type(forget, R.id.forget_code, code.equals("000000") ? "000001" : "000000");
		click(forget, R.id.forget_next);
		waitForToast("验证码有误");
		type(forget, R.id.forget_code, code);
		Activity reset = open(forget, R.id.forget_next);
		type(reset, R.id.newPwd, "second2");
		// Different passwords must be refused before anything is sent.
		type(reset, R.id.reNewPwd, "second3");
		click(reset, R.id.submit);
		waitForToast("两次输入的密码不一致");

		Activity edit = tapItem(settings(logIn(phone, "first1", 1)), 0);
		type(edit, R.id.editPwdNew, "short");
		type(edit, R.id.editPwdReNew, "short");
		click(edit, R.id.right);
		waitForToast("密码长度至少为六位");
		type(edit, R.id.editPwdNew, "longer1");
		click(edit, R.id.right);
		waitForToast("两次输入的密码不一致");
		goOffline();
		type(edit, R.id.editPwdReNew, "longer1");
		click(edit, R.id.right);
		waitForFailure();
		goOnline();
		// No rejected or failed change may have altered the original password.
		assertEquals("登录成功", loginAnswer(phone, "first1"));
	}

	/**
	 * Native graphics decode the picked photo into a real bitmap, so its width can be checked on
	 * both screens.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownerEditsPersonalInfo() {
		String phone = register("secret1");
		TabActivity main = logIn(phone, "secret1", 1);
		Activity more = openTab(main, "更多");
		waitFor("the profile", () -> phone.equals(text(more, R.id.myPhone)));
		// A new account starts with 0 points.
		assertEquals("0", text(more, R.id.myIntegration));
		Activity info = open(more, R.id.more_head);
		type(info, R.id.personalPhone, "");
		click(info, R.id.personalSave);
		waitForToast("手机号不能为空");
		type(info, R.id.personalPhone, phone);
		type(info, R.id.personalName, "李货主");
		type(info, R.id.personalCompany, "渝运物流");
		type(info, R.id.personalAddress, "重庆市渝中区解放碑");
		click(info, R.id.personalHead);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.localPhoto).performClick());
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		// The picker's result is delivered by hand, carrying photoFile() as the chosen image under
		// request code 1.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
		goOffline();
		click(info, R.id.personalSave);
		waitForFailure("提交失败");
		goOnline();
		click(info, R.id.personalSave);
		waitForToast("保存成功");

		// The saved fields are read back from the server rather than from the screen.
		JSONObject kept = api("common/userInfo", "user_id", userId(phone, "secret1"), "user_type", "1").getJSONObject("data");
		assertEquals(Arrays.asList("李货主", "渝运物流", "重庆市渝中区解放碑"),
				Arrays.asList(kept.getString("name"), kept.getString("company"), kept.getString("address")));
		// After coming back, More and the profile screen must both show the new photo and fields.
		Activity again = openTab(comeBack(main), "更多");
		ImageView moreHead = again.findViewById(R.id.more_head);
		waitFor("the new head photo", () -> moreHead.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) moreHead.getDrawable()).getBitmap().getWidth() == 8);
		Activity shown = open(again, R.id.more_head);
		assertEquals(Arrays.asList("李货主", phone, "渝运物流", "重庆市渝中区解放碑"), Arrays.asList(text(shown, R.id.personalName),
				text(shown, R.id.personalPhone), text(shown, R.id.personalCompany), text(shown, R.id.personalAddress)));
		ImageView head = shown.findViewById(R.id.personalHead);
		waitFor("the head photo", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 8);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headPhotoFromTheCamera() throws Exception {
		String phone = register("secret1");
		Activity more = openTab(logIn(phone, "secret1", 1), "更多");
		waitFor("the profile", () -> phone.equals(text(more, R.id.myPhone)));
		Activity info = open(more, R.id.more_head);
		click(info, R.id.personalHead);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick());
		// The camera path needs no picker result; the save must still succeed and give the account
		// a head_img.
		assertEquals(0, takePhoto(info));
		click(info, R.id.personalSave);
		waitForToast("保存成功");
		assertNotNull(api("common/userInfo", "user_id", userId(phone, "secret1")).getJSONObject("data").getString("head_img"));
	}

	@Test
	public void messagesAndHelp() {
		String phone = register("secret1");
		// Creating and cancelling an order through the API gives the account exactly one message
		// to list.
		String order = api("user/saveOrder", "user_id", userId(phone, "secret1"), "start_place", "解放碑", "end_place", "观音桥")
				.getJSONObject("data").getString("order_no");
		api("user/cancelOrder", "order_id", order);
		Activity more = openTab(logIn(phone, "secret1", 1), "更多");
		Activity messages = open(more, R.id.more_msg);
		ListView list = messages.findViewById(R.id.msgListView);
		waitFor("the message", () -> list.getAdapter().getCount() == 1);
		assertEquals("您已取消订单" + order + "：解放碑 → 观音桥", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.logistics_msg)).getText().toString());

		// Row 3 of settings opens help; its first question's detail must show the same question
		// and answer.
		Activity help = tapItem(open(more, R.id.more_set), 3);
		ListView questions = help.findViewById(R.id.usingHelpList);
		waitFor("the questions", () -> questions.getAdapter().getCount() > 0);
		QuestionInfo question = (QuestionInfo) questions.getAdapter().getItem(0);
		Activity detail = tapItem(help, 0);
		assertEquals(question.getQuestion(), text(detail, R.id.title));
		assertTrue(text(detail, R.id.helpDetailContent).contains(question.getAnswer()));

		// Offline, the message list, the help list and coming back to More must each report a
		// failure.
		goOffline();
		open(more, R.id.more_msg);
		waitForFailure();
		tapItem(open(more, R.id.more_set), 3);
		waitForFailure();
		comeBack(more);
		waitForFailure();
	}

	@Test
	public void feedbackRecommendAndReferee() throws Exception {
		String phone = register("secret1");
		Activity more = openTab(logIn(phone, "secret1", 1), "更多");
		Activity feedback = tapItem(open(more, R.id.more_set), 1);
		click(feedback, R.id.right);
		waitForToast("请输入反馈内容");
		// The phone number makes the feedback text unique to this account, so finding it in the
		// server's kept feedbacks shows this submission arrived.
		String words = "希望增加夜间配送 " + phone;
		type(feedback, R.id.feed_back_edit, words);
		goOffline();
		click(feedback, R.id.right);
		waitForFailure();
		goOnline();
		click(feedback, R.id.right);
		waitForToast("感谢您的反馈");
		assertTrue(JSON.toJSONString(serverKept("feedbacks")).contains(words));

		Activity recommend = open(more, R.id.more_recommend);
		click(recommend, R.id.right);
		waitForToast("请输入手机号码");
		type(recommend, R.id.recommend_phone, newPhone());
		goOffline();
		click(recommend, R.id.right);
		waitForFailure();
		// The referee screen, opened offline, must report failing to load and failing to submit.
		Activity offline = open(recommend, R.id.myRecommend);
		waitForFailure();
		type(offline, R.id.recommendPhone, newPhone());
		click(offline, R.id.right);
		waitForFailure();
		goOnline();
		click(recommend, R.id.right);
		waitForToast("推荐成功");

		Activity referee = open(recommend, R.id.myRecommend);
		// Five digits are refused before anything is sent.
		type(referee, R.id.recommendPhone, "12345");
		click(referee, R.id.right);
		waitForToast("请输入正确的电话号码");
		// The referee has to be a registered account, so one is made first.
		String friend = register("other1");
		type(referee, R.id.recommendPhone, friend);
		click(referee, R.id.right);
		waitForToast("提交成功");
		assertTrue(referee.isFinishing());
		Activity shown = open(recommend, R.id.myRecommend);
		waitFor("the referee", () -> friend.equals(text(shown, R.id.recommendPhone)));
		// Once set, the referee is shown read-only: the field is disabled and the submit button
		// hidden.
		assertFalse(shown.findViewById(R.id.recommendPhone).isEnabled());
		assertEquals(View.GONE, shown.findViewById(R.id.right).getVisibility());
	}

	/**
	 * Both switches start off, are turned on, and must still be on after logging in again; logging
	 * out then clears the saved account, password and user id.
	 */
	@Test
	public void settingsKeepSwitchesAndLogOut() {
		String phone = register("secret1");
		Activity set = settings(logIn(phone, "secret1", 1));
		assertFalse(((CheckBox) set.findViewById(R.id.setBeep)).isChecked());
		assertFalse(((CheckBox) set.findViewById(R.id.setGPS)).isChecked());
		set.findViewById(R.id.setBeep).performClick();
		set.findViewById(R.id.setGPS).performClick();

		Activity again = settings(logIn(phone, "secret1", 1));
		assertTrue(((CheckBox) again.findViewById(R.id.setBeep)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.setGPS)).isChecked());
		click(again, R.id.setExit);
		Activity login = next(again);
		assertTrue(login instanceof LoginActivity);
		assertEquals("", text(login, R.id.userAccount));
		SharepreferenceUtil prefs = SharepreferenceUtil.newInstance(login);
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(prefs.getAccount(), prefs.getUserPsw(), prefs.getUserId()));
	}

	@Test
	public void onlineDriverGoesOfflineBeforeLoggingOut() {
		String phone = approvedDriver("secret1");
		String id = userId(phone, "secret1");
		// The server marks the driver online and riding, and the next two lines give the app's
		// saved state the same values, so logout starts from an online driver.
		api("driver/isOnline", "user_id", id, "is_online", "1");
		api("driver/isRide", "user_id", id, "is_ride", "1");
		TabActivity main = logIn(phone, "secret1", 2);
		SharepreferenceUtil.newInstance(main).saveIsOnline(1);
		SharepreferenceUtil.newInstance(main).saveRide(1);
		Activity set = settings(main);
		click(set, R.id.setExit);
		assertTrue(waitForNext(set) instanceof LoginActivity);
		assertEquals("", SharepreferenceUtil.newInstance(set).getAccount());
		// Logging out must have cleared the driver's riding flag on the server.
		assertEquals(0, api("common/userInfo", "user_id", id, "user_type", "2").getJSONObject("data").getIntValue("is_ride"));
		String owner = register("secret1");
		String order = api("user/saveOrder", "user_id", userId(owner, "secret1"), "start_place", "解放碑", "end_place", "观音桥")
				.getJSONObject("data").getString("order_no");
		// A new order must not be offered to the driver who has logged out.
		assertFalse(api("driver/orders", "user_id", id).getString("data").contains(order));
	}

	/**
	 * The installed version is set one below the server's newest so an update is offered; the
	 * reminder on the main tabs and the settings check must then show the same dialog title.
	 */
	@Test
	public void checkForUpdateOffersOnlyANewerVersion() throws Exception {
		JSONObject newest = api("common/updateVer").getJSONObject("data");
		installedVersion(newest.getIntValue("version_code") - 1);
		String phone = register("secret1");
		Activity set = settings(logIn(phone, "secret1", 1));
		// the same check, made as the main tabs open, offers it first
		waitFor("the update reminder", () -> updateDialogs().size() == 1);
		// Row 2 of settings runs the update check by hand.
		tapItem(set, 2);
		waitFor("the update dialog", () -> updateDialogs().size() == 2);
		AlertDialog dialog = updateDialogs().get(1);
		String title = set.getString(R.string.newUpdateAvailable) + " " + newest.getString("version_name");
		assertEquals(Arrays.asList(title, title), Arrays.asList(shadowOf(updateDialogs().get(0)).getTitle().toString(),
				shadowOf(dialog).getTitle().toString()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(set.getString(R.string.download_success));
		Intent install = shadowOf(set).getNextStartedActivity();
		// Accepting downloads the package and starts an install whose file holds the newest
		// version name.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8")
				.contains(newest.getString("version_name")));

		// At the newest version the manual check must say there is nothing new.
		installedVersion(newest.getIntValue("version_code"));
		tapItem(set, 2);
		waitForToast(set.getString(R.string.app_no_new_update));
		// and the main tabs, opened again, say nothing
		ShadowToast.reset();
		// Counting the debug logs first makes the wait below look only at checks made after this
		// point.
		int checks = ShadowLog.getLogsForTag("debug").size();
		logIn(phone, "secret1", 1);
		waitFor("the check", () -> ShadowLog.getLogsForTag("debug").stream().skip(checks).anyMatch(l -> l.msg.startsWith("检查更新")));
		// The reopened main tabs must run the check yet show no new dialog and no toast.
		assertEquals(2, updateDialogs().size());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the view and opens the screen that it starts. */
	private static Activity open(Activity from, int id) {
		// next(from) is what gets returned, so the tap must start a screen.
		click(from, id);
		return next(from);
	}

	/** Opens settings from More once More shows the profile it fetches. */
	private static Activity settings(TabActivity main) {
		Activity more = openTab(main, "更多");
		// Waiting for the phone number makes sure More has loaded before settings is opened.
		waitFor("the profile", () -> text(more, R.id.myPhone).length() > 0);
		return open(more, R.id.more_set);
	}

	/** Taps a row of the screen's list and opens the screen it starts, if any. */
	private static Activity tapItem(Activity screen, int position) {
		ListView list = findList(screen.getWindow().getDecorView());
		// The row view is made afresh from the adapter, so the row need not be on screen; idling
		// the main looper lets the click's work run before checking for a started screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		// Null means the tap started no screen.
		return shadowOf(screen).peekNextStartedActivity() == null ? null : next(screen);
	}

	/**
	 * Depth-first search of the view tree; the first ListView found wins, and null comes back when
	 * there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private static void sendCodeTo(Activity register, String phone) {
		// Clearing toasts lets the caller's wait match only the toast from this send.
		ShadowToast.reset();
		type(register, R.id.register_phone, phone);
		click(register, R.id.register_code_btn);
	}

	/** Asks for a code with the form's button and returns it as the app received it in the server's answer. */
	private static String sentCode(Activity form, int button) {
		// Counting earlier answers first means the wait ends only on a new one, and the last
		// answer is taken as this code.
		int before = codeAnswers().size();
		click(form, button);
		waitFor("the code", () -> codeAnswers().size() > before);
		List<String> answers = codeAnswers();
		// The code is read from data.code of the logged answer.
		return JSON.parseObject(answers.get(answers.size() - 1)).getJSONObject("data").getString("code");
	}

	private static List<String> codeAnswers() {
		List<String> answers = new java.util.ArrayList<String>();
		// Collects, in log order, the text after the 发送验证码 =  prefix from each entry tagged log.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log")) {
			if (item.msg.startsWith("发送验证码 = ")) {
				answers.add(item.msg.substring("发送验证码 = ".length()));
			}
		}
		return answers;
	}

	private static String loginAnswer(String phone, String password) {
		// Logs in through the API with an empty token and returns only the message, such as 登录成功
		// or 密码错误 as used in the tests.
		return api("common/login", "user_name", phone, "user_pwd", password, "token", "").getString("msg");
	}

	private static List<AlertDialog> updateDialogs() {
		List<AlertDialog> dialogs = new java.util.ArrayList<AlertDialog>();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is itself an AlertDialog, so it is excluded to count only update
			// prompts.
			if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
				dialogs.add((AlertDialog) dialog);
			}
		}
		return dialogs;
	}

	/** The app as installed at this version. */
	private static void installedVersion(int code) {
		Context context = RuntimeEnvironment.getApplication();
		// Changes the versionCode in Robolectric's package record, which the app reads as its
		// installed version.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = code;
	}

	/** A list the server replacement keeps of what it was sent. */
	private static Object serverKept(String name) throws Exception {
		// Reads StubServer's static server field, then that object's api field, then the named
		// field of api, looked up on api's declared type.
		Object server = field(StubServer.class, null, "server");
		return field(server.getClass().getDeclaredField("api").getType(), field(server.getClass(), server, "api"), name);
	}

	/**
	 * Reads a declared field of exactly the given class, private ones included; a null owner reads
	 * a static field.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
