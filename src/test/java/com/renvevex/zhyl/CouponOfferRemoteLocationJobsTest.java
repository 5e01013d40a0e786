/*
 * Checks coupons, shop offers and locating another user by phone as the app's pages show them,
 * with data arranged beforehand through AppRun.call against the server AppRun prepares. It reuses
 * AddressCollectLocationJobsTest's helpers for opening pages from the self tab, reading a reply's
 * data array and the location rule. Each step polls with AppRun.waitFor until the asynchronous
 * reply shows.
 */
package com.renvevex.zhyl;

import static com.renvevex.zhyl.AddressCollectLocationJobsTest.data;
import static com.renvevex.zhyl.AddressCollectLocationJobsTest.fromSelfTab;
import static com.renvevex.zhyl.AddressCollectLocationJobsTest.opened;
import static com.renvevex.zhyl.AppRun.type;
import static com.renvevex.zhyl.AppRun.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.renvevex.zhyl.acts.YuanLocationSecondActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons, offers and remote location, run from the app's pages; the helpers are AddressCollectLocationJobsTest's. */
@RunWith(RobolectricTestRunner.class)
public class CouponOfferRemoteLocationJobsTest {

	/**
	 * The rule from AddressCollectLocationJobsTest.keepLocation wraps each test here as it does
	 * there.
	 */
	@Rule
	public final ExternalResource location = AddressCollectLocationJobsTest.keepLocation();

	@BeforeClass
	public static void server() throws Exception {
		AppRun.useStandInServer();
	}

	@Test
	public void couponsAreListedAndTakenWithTheirCounts() throws Exception {
		// Two fresh users each make the S0046 call with did=2 first, so the row at index 1 shows
		// that coupon as fully taken: 2 of 2, 100%, and 已结束.
		for (int i = 0; i < 2; i++) {
			AppRun.call("S0046", "shopid=1&did=2&uid=" + userId(AppRun.newUser()));
		}
		String phone = AppRun.newUser();
		Activity main = AppRun.logIn(phone);
		main.findViewById(R.id.ll_yh_shangping).performClick();
		Activity coupons = AppRun.next(main);
		ListView list = coupons.findViewById(R.id.lv_quans);
		// The wait also asks for more than one child, as rows 0 and 1 must exist as views before
		// their texts are read.
		AppRun.waitFor(() -> list.getCount() == 5 && list.getChildCount() > 1);
		assertEquals("[幸福食堂, 共2张, ￥2    满15元可用, 截止时间 :  2030-12-31, 已领, 100%, 已结束]",
				AppRun.texts(list.getChildAt(1)).toString());
		assertTrue(AppRun.texts(list.getChildAt(0)).contains("立即领取"));
		list.getChildAt(0).findViewById(R.id.ll_get).performClick();
		AppRun.waitFor(() -> AppRun.texts(list.getChildAt(0)).contains("已领取"));
		// After the click the server's first coupon for this user shows Isuse "1"; the row's
		// percent is ReceiveCount * 100 / 50 in whole numbers, e.g. 3 taken of the 50 gives 6%.
		JSONObject taken = data(AppRun.call("S0045", "uid=" + userId(phone))).getJSONObject(0);
		assertEquals("1", taken.get("Isuse"));
		assertEquals("[幸福食堂, 共50张, ￥5    满30元可用, 截止时间 :  2030-12-31, 已领, "
				+ taken.getInt("ReceiveCount") * 100 / 50 + "%, 已领取]", AppRun.texts(list.getChildAt(0)).toString());
		// Clicks on a row already taken and on a row that has ended must open no new dialog, so
		// the latest dialog stays the same object.
		Dialog shown = ShadowDialog.getLatestDialog();
		list.getChildAt(0).findViewById(R.id.ll_get).performClick();
		list.getChildAt(1).findViewById(R.id.ll_get).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void offersOpenTheirShopsAndAShopItsCoupons() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		main.findViewById(R.id.ll_yh_huodong).performClick();
		Activity offers = AppRun.next(main);
		ListView list = offers.findViewById(R.id.lv_news);
		AppRun.waitFor(() -> list.getChildCount() == 2);
		String first = "[春季健康月, 社区服务中心, 护理与餐饮商家联合优惠, 家政服务周, 社区服务中心, 家政与餐饮商家满减]";
		assertEquals(first, AppRun.texts(list).toString());
		// Calls the list's scroll listener with the idle state; the offers list must stay as it
		// was, its two offers neither doubled nor lost.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.waitFor(() -> true);
		assertEquals(first, AppRun.texts(list).toString());
		shadowOf(list).performItemClick(0);
		Activity shops = AppRun.next(offers);
		ListView shopList = shops.findViewById(R.id.lv_news);
		AppRun.waitFor(() -> shopList.getChildCount() == 2);
		assertEquals("[幸福食堂, 康乐护理站]", AppRun.texts(shopList).toString());
		// Position 1 is 康乐护理站, whose page shows 人民路66号 and, through rl_view_quans, its one coupon.
		shadowOf(shopList).performItemClick(1);
		Activity shop = AppRun.next(shops);
		AppRun.waitFor(() -> AppRun.texts(shop.getWindow().getDecorView()).contains("人民路66号"));
		shop.findViewById(R.id.rl_view_quans).performClick();
		ListView quans = AppRun.next(shop).findViewById(R.id.lv_quans);
		AppRun.waitFor(() -> quans.getChildCount() == 1);
		assertTrue(AppRun.texts(quans).containsAll(java.util.List.of("康乐护理站", "共30张", "￥8    满50元可用")));
	}

	@Test
	public void remoteLocationBindsAPhoneAndShowsItOnTheMap() throws Exception {
		String other = AppRun.newUser();
		// The other user is given latitude 39.8, longitude 116.3 and an empty address on the
		// server before anyone asks for them.
		AppRun.call("S0033", "tel=" + other + "&longitude=116.3&latitude=39.8&address=");
		Activity main = AppRun.logIn(AppRun.newUser());
		Activity first = fromSelfTab(main, R.id.rl_yuan_location);
		type(first, R.id.et_phone, other);
		first.findViewById(R.id.tv_get_code).performClick();
		// The code field is filled by the page itself once the reply comes, so the test waits for
		// six characters instead of typing one.
		AppRun.waitFor(() -> ((EditText) first.findViewById(R.id.et_check_code)).length() == 6);
		first.findViewById(R.id.tv_check).performClick();
		AppRun.waitFor(() -> first.isFinishing());
		// Binding finishes the first page and starts the map page, whose single marker must sit at
		// the other user's position and be the map's centre.
		assertMarker(AppRun.next(first), 39.8, 116.3);

		// With a phone bound, the same entry on the self tab opens the map page straight away.
		main.findViewById(R.id.rl_yuan_location).performClick();
		Activity second = opened(main);
		assertTrue(second instanceof YuanLocationSecondActivity);
		assertMarker(second, 39.8, 116.3);

		// a reply that comes after the user left the main page opens nothing
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.rl_yuan_location).performClick();
		AppRun.leave(main);
		// The reply is run only after leave, so its callback finds the main page gone.
		AppRun.runTheReply();
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void remoteLocationTipsBadInputAndAPhoneWithNoPosition() throws Exception {
		String other = AppRun.newUser();
		Activity first = fromSelfTab(AppRun.logIn(AppRun.newUser()), R.id.rl_yuan_location);
		// Each case is typed and then both buttons are tried, and each must give the same tip: an
		// empty phone, and an 11-digit number the app rejects.
		String[][] cases = {{"", "请输入手机号码"}, {"12345678901", "请输入正确手机号码"}};
		for (String[] c : cases) {
			type(first, R.id.et_phone, c[0]);
			for (int button : new int[] {R.id.tv_get_code, R.id.tv_check}) {
				first.findViewById(button).performClick();
				assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			}
		}
		// 13400000000 belongs to no user here, so asking a code for it fails with the server's
		// reason in the tip.
		type(first, R.id.et_phone, "13400000000");
		first.findViewById(R.id.tv_get_code).performClick();
		AppRun.waitFor(() -> "获取验证码失败,该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// The phone now differs from the one the code was asked for, and the check catches that
		// before looking at any code.
		type(first, R.id.et_phone, other);
		first.findViewById(R.id.tv_check).performClick();
		assertEquals("手机号码不一致", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.tv_get_code).performClick();
		AppRun.waitFor(() -> ((EditText) first.findViewById(R.id.et_check_code)).length() == 6);
		// A wrong code and then an empty one each give their own tip, and the page stays open.
		type(first, R.id.et_check_code, "x");
		first.findViewById(R.id.tv_check).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(first, R.id.et_check_code, "");
		first.findViewById(R.id.tv_check).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.tv_get_code).performClick();
		AppRun.waitFor(() -> ((EditText) first.findViewById(R.id.et_check_code)).length() == 6);
		// With a fresh code the binding succeeds, but the other user has no position on the
		// server, so the map page tips the failure and draws no overlay.
		first.findViewById(R.id.tv_check).performClick();
		AppRun.waitFor(() -> first.isFinishing());
		Activity second = AppRun.next(first);
		AppRun.waitFor(() -> "获取对方的位置信息失败,400-暂无对方的位置信息".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((MapView) second.findViewById(R.id.mapview)).getMap().getOverlays().isEmpty());
	}

	/**
	 * Waits for exactly one overlay, then compares latitude and longitude as one string so a
	 * failure shows both; the centre must be the very position object the marker holds.
	 */
	private static void assertMarker(Activity second, double latitude, double longitude) throws Exception {
		MapView map = second.findViewById(R.id.mapview);
		AppRun.waitFor(() -> map.getMap().getOverlays().size() == 1);
		MarkerOptions marker = (MarkerOptions) map.getMap().getOverlays().get(0);
		assertEquals(latitude + " " + longitude, marker.getPosition().latitude + " " + marker.getPosition().longitude);
		assertSame(marker.getPosition(), map.getMap().getCenter());
	}
}
