/*
 * Robolectric tests for the address book, the collections page and location tracking. Server state
 * is seeded and checked with AppRun.call, pages are reached from the 我的 tab through fromSelfTab,
 * and asynchronous results are awaited with AppRun.waitFor. The position is set with the
 * zhyl.location.* system properties through position. The keepLocation rule saves the location
 * fields of GloableData around each test and restores them, so no test sees another's client or
 * position.
 */
package com.renvevex.zhyl;

import static com.renvevex.zhyl.AppRun.returnTo;
import static com.renvevex.zhyl.AppRun.type;
import static com.renvevex.zhyl.AppRun.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.renvevex.zhyl.acts.AddrressManagerActivity;
import com.renvevex.zhyl.domain.AddressBean;
import com.renvevex.zhyl.lsteners.MyLocationListener;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressCollectLocationJobsTest {

	/** Each test starts with no location client, as a phone does, and leaves the location as it found it. */
	@Rule
	public final ExternalResource location = keepLocation();

	@BeforeClass
	public static void server() throws Exception {
		AppRun.useStandInServer();
	}

	/**
	 * Before each test it saves the five location fields and nulls the client and listener. After
	 * the test it puts all five back and clears the three properties; ExternalResource runs after
	 * even when the test fails.
	 */
	static ExternalResource keepLocation() {
		return new ExternalResource() {
			private LocationClient client;
			private MyLocationListener listener;
			private String address;
			private double latitude, longitude;

			@Override
			protected void before() {
				client = GloableData.locationClient;
				listener = GloableData.locationListener;
				address = GloableData.currentAddress;
				latitude = GloableData.currentLatitude;
				longitude = GloableData.currentLontitude;
				// With no client, the app behaves as on a fresh start and has to create one.
				GloableData.locationClient = null;
				GloableData.locationListener = null;
			}

			@Override
			protected void after() {
				GloableData.locationClient = client;
				GloableData.locationListener = listener;
				GloableData.currentAddress = address;
				GloableData.currentLatitude = latitude;
				GloableData.currentLontitude = longitude;
				System.clearProperty("zhyl.location.latitude");
				System.clearProperty("zhyl.location.longitude");
				System.clearProperty("zhyl.location.address");
			}
		};
	}

	@Test
	public void addressIsAddedWithTipsAndTheCurrentLocation() throws Exception {
		// The position is set before login so that auto-location has an address to fill in.
		position("39.91", "116.40", "北京市和平路9号");
		Activity manager = fromSelfTab(AppRun.logIn(AppRun.newUser()), R.id.rl_address);
		manager.findViewById(R.id.tv_add_address).performClick();
		Activity add = AppRun.next(manager);
		add.findViewById(R.id.tv_add).performClick();
		assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_name, "张三");
		add.findViewById(R.id.tv_add).performClick();
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		// Both a six-digit and a thirteen-digit number are refused.
		for (String tel : new String[] {"123456", "1391234567890"}) {
			type(add, R.id.et_tel, tel);
			add.findViewById(R.id.tv_add).performClick();
			assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
		}
		type(add, R.id.et_tel, "13912345678");
		add.findViewById(R.id.tv_add).performClick();
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		// Auto-location copies the current address into the address field.
		add.findViewById(R.id.ll_auto_location).performClick();
		assertEquals("北京市和平路9号", ((EditText) add.findViewById(R.id.et_address)).getText().toString());
		add.findViewById(R.id.tv_add).performClick();
		AppRun.waitFor(() -> add.isFinishing());
		assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
		returnTo(manager, add);
		ListView list = manager.findViewById(R.id.lv_addresses);
		AppRun.waitFor(() -> list.getChildCount() == 1);
		// Each row's texts come in order: name, phone, address and the labels of its three
		// actions.
		assertEquals("[张三, 13912345678, 北京市和平路9号, 设为默认, 编辑, 删除]", AppRun.texts(list).toString());
	}

	@Test
	public void addressIsChangedMadeDefaultAndDeleted() throws Exception {
		String phone = AppRun.newUser();
		Activity main = AppRun.logIn(phone);
		// Two addresses are seeded directly on the server, A first and then B.
		AppRun.call("S0010", "userid=" + userId(phone) + "&uname=A&addr=one&tel=1111111&remarks=");
		AppRun.call("S0010", "userid=" + userId(phone) + "&uname=B&addr=two&tel=2222222&remarks=");
		Activity manager = fromSelfTab(main, R.id.rl_address);
		ListView list = manager.findViewById(R.id.lv_addresses);
		AppRun.waitFor(() -> list.getChildCount() == 2);
		// In plain mode a row tap does not finish the manager; in pick mode it does, as the
		// buy-page test shows.
		shadowOf(list).performItemClick(0);
		assertFalse(manager.isFinishing());

		list.getChildAt(0).findViewById(R.id.ll_edit).performClick();
		Activity modify = AppRun.next(manager);
		assertEquals("A", ((EditText) modify.findViewById(R.id.et_name)).getText().toString());
		// A lone space counts as an empty phone.
		type(modify, R.id.et_tel, " ");
		modify.findViewById(R.id.ll_title_right).performClick();
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_tel, "3333333");
		type(modify, R.id.et_address, "one b");
		modify.findViewById(R.id.ll_title_right).performClick();
		AppRun.waitFor(() -> modify.isFinishing());
		assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
		returnTo(manager, modify);
		AppRun.waitFor(() -> AppRun.texts(list).contains("one b"));
		assertEquals("[A, 3333333, one b, 设为默认, 编辑, 删除, B, 2222222, two, 设为默认, 编辑, 删除]",
				AppRun.texts(list).toString());

		// Making B the default changes its label, resets A's label, and makes B the server's
		// default address.
		list.getChildAt(1).findViewById(R.id.ll_to_default).performClick();
		AppRun.waitFor(() -> AppRun.texts(list.getChildAt(1)).contains("默认地址"));
		assertTrue(AppRun.texts(list.getChildAt(0)).contains("设为默认"));
		assertEquals("B", new JSONObject(AppRun.call("S0014", "userid=" + userId(phone))).getJSONObject("data").get("Name"));

		// One address is deleted from its row and the last from its edit page, so both ways are
		// covered.
		list.getChildAt(0).findViewById(R.id.ll_del).performClick();
		AppRun.waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.ll_edit).performClick();
		Activity delete = AppRun.next(manager);
		delete.findViewById(R.id.tv_del).performClick();
		AppRun.waitFor(() -> delete.isFinishing());
		assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
		returnTo(manager, delete);
		AppRun.waitFor(() -> list.getChildCount() == 0);
		// The server's address list is empty afterwards.
		assertTrue(AppRun.call("S0013", "userid=" + userId(phone)).contains("\"data\":[]"));
	}

	@Test
	public void addressChosenForTheBuyPageGoesBackToIt() throws Exception {
		String phone = AppRun.newUser();
		AppRun.logIn(phone);
		AppRun.call("S0010", "userid=" + userId(phone) + "&uname=C&addr=three&tel=4444444&remarks=");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddrressManagerActivity.class);
		// With IS_SELECT_ADDRESS set, a row tap finishes the manager with RESULT_OK and puts the
		// chosen AddressBean under ADDRESS_OBJ.
		Activity manager = AppRun.start(intent.putExtra(GloableData.IS_SELECT_ADDRESS, true));
		ListView list = manager.findViewById(R.id.lv_addresses);
		AppRun.waitFor(() -> list.getChildCount() == 1);
		shadowOf(list).performItemClick(0);
		assertTrue(manager.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
		AddressBean chosen = (AddressBean) shadowOf(manager).getResultIntent().getSerializableExtra(GloableData.ADDRESS_OBJ);
		assertEquals("C 4444444 three", chosen.getName() + " " + chosen.getTel() + " " + chosen.getAddress());
	}

	@Test
	public void collectionsShowInTheirTabsAndChosenOnesAreDeleted() throws Exception {
		String phone = AppRun.newUser();
		Activity main = AppRun.logIn(phone);
		// Each string completes ctype and infoid, giving one type-1 item, one type-2 item and
		// three type-3 items, which fill the three tabs with one, one and three rows.
		for (String c : new String[] {"1&infoid=1", "2&infoid=4", "3&infoid=1", "3&infoid=2", "3&infoid=3"}) {
			AppRun.call("S0016", "userid=" + userId(phone) + "&url=&remarks=&ctype=" + c);
		}
		Activity collects = fromSelfTab(main, R.id.ll_shoucang);
		ListView shops = collected(collects, 0);
		AppRun.waitFor(() -> shops.getChildCount() == 1);
		assertTrue(AppRun.texts(shops).containsAll(java.util.List.of("幸福食堂", "人均￥25", "餐饮")));
		View shopBar = ((View) shops.getParent()).findViewById(R.id.ll_bottom);
		// A long click starts choosing, and tapping the same row twice selects and then clears it,
		// so delete finds nothing chosen.
		shops.getChildAt(0).performLongClick();
		shadowOf(shops).performItemClick(0);
		shadowOf(shops).performItemClick(0);
		shopBar.findViewById(R.id.tv_del).performClick();
		assertEquals("请选择要删除的收藏", ShadowToast.getTextOfLatestToast());
		// Back leaves choose mode and hides the bar instead of closing the page.
		collects.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shopBar.isShown() || collects.isFinishing());

		tab(collects, 1);
		ListView goods = collected(collects, 1);
		AppRun.waitFor(() -> goods.getChildCount() == 1);
		assertTrue(AppRun.texts(goods).containsAll(java.util.List.of("日常保洁", "￥60.00", "家政")));
		goods.getChildAt(0).performLongClick();
		shadowOf(goods).performItemClick(0);
		((View) goods.getParent()).findViewById(R.id.tv_del).performClick();
		AppRun.waitFor(() -> goods.getChildCount() == 0);
		tab(collects, 2);
		ListView posts = collected(collects, 2);
		AppRun.waitFor(() -> posts.getChildCount() == 3);
		assertEquals("[老周, 03月20日 15:30, 希望有人陪我下象棋, 今天在公园学会了太极, 陈大爷, 03月25日 11:00, 想找人一起去老年大学]",
				AppRun.texts(posts).toString());
		// Rows 0 and 2 are chosen, and the wait makes sure the check mark shows before deleting.
		posts.getChildAt(0).performLongClick();
		shadowOf(posts).performItemClick(0);
		shadowOf(posts).performItemClick(2);
		AppRun.waitFor(() -> posts.getChildAt(2).findViewById(R.id.iv_check).isShown());
		((View) posts.getParent()).findViewById(R.id.tv_del).performClick();
		AppRun.waitFor(() -> posts.getChildCount() == 1);
		assertEquals("[今天在公园学会了太极]", AppRun.texts(posts).toString());
		// The remaining row is back in plain mode, with no check mark.
		assertFalse(posts.getChildAt(0).findViewById(R.id.iv_check).isShown());
		// The server keeps exactly one type-3 collection.
		assertEquals(1, data(AppRun.call("S0017", "userid=" + userId(phone) + "&ctype=3")).length());
	}

	@Test
	public void locationStartsOnceAndItsPositionIsKeptAndUploaded() throws Exception {
		position("39.91", "116.40", "北京市和平路9号");
		String phone = AppRun.newUser();
		AppRun.logIn(phone);
		// The client made at login is kept so the test can check that later starts reuse it.
		LocationClient started = GloableData.locationClient;
		assertNotNull(started);
		// The server returns 116.40 as 116.4, so the reply is matched in that form.
		AppRun.waitFor(() -> positionOf(phone).contains("\"longitude\":\"116.4\",\"Latitude\":\"39.91\""));
		assertEquals("北京市和平路9号 39.91 116.4", GloableData.currentAddress + " " + GloableData.currentLatitude
				+ " " + GloableData.currentLontitude);
		// A relaunch and a boot broadcast while a client exists leave that same client in place.
		AppRun.launch();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.waitFor(() -> true);
		assertSame(started, GloableData.locationClient);

		// Once the client is cleared, the next boot broadcast creates a new one, which reports and
		// uploads the new position.
		GloableData.locationClient = null;
		position("31.23", "121.47", "上海市人民路1号");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.waitFor(() -> positionOf(phone).contains("\"longitude\":\"121.47\",\"Latitude\":\"31.23\""));
		assertEquals("上海市人民路1号", GloableData.currentAddress);
		assertTrue(GloableData.locationClient != null && GloableData.locationClient != started);
	}

	/** The list of one tab of the collections page. */
	private static ListView collected(Activity collects, int tab) {
		// This is the tag FragmentPagerAdapter gives its page fragments: android:switcher:, then
		// the pager id, then the position.
		String tag = "android:switcher:" + R.id.view_pager + ":" + tab;
		return ((FragmentActivity) collects).getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.lv_services);
	}

	private static void tab(Activity collects, int tab) throws Exception {
		// CategoryTabStrip's first child is the row of titles, one per page.
		ViewGroup strip = collects.findViewById(R.id.category_strip);
		((ViewGroup) strip.getChildAt(0)).getChildAt(tab).performClick();
		AppRun.waitFor(() -> true);
	}

	/** Opens a row of the 我的 tab and gives back the page it opened. */
	static Activity fromSelfTab(Activity main, int row) throws Exception {
		main.findViewById(R.id.ll_self).performClick();
		// The tab switch is awaited before the row is tapped.
		AppRun.waitFor(() -> main.findViewById(row).isShown());
		main.findViewById(row).performClick();
		return opened(main);
	}

	/** Waits for the page an activity opens (remote location first asks the server which one). */
	static Activity opened(Activity from) throws Exception {
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& shadowOf(from).peekNextStartedActivity().getComponent() != null);
		return AppRun.next(from);
	}

	static org.json.JSONArray data(String reply) throws Exception {
		return new JSONObject(reply).getJSONArray("data");
	}

	/** The position the server keeps for a phone. */
	private static String positionOf(String phone) {
		// Turns the checked exception into an AssertionError so the call can run inside the
		// waitFor conditions.
		try {
			return AppRun.call("S0034", "tel=" + phone);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void position(String latitude, String longitude, String address) {
		// keepLocation clears these three properties after each test.
		System.setProperty("zhyl.location.latitude", latitude);
		System.setProperty("zhyl.location.longitude", longitude);
		System.setProperty("zhyl.location.address", address);
	}
}
