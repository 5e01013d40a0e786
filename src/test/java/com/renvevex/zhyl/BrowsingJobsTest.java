/*
 * Drives the app's home, service, volunteer, circle and search screens under Robolectric and
 * checks what they show and open against data served by the server AppRun prepares. Each test
 * starts from AppRun.launch or AppRun.logIn, clicks views, follows the activity each click starts
 * with AppRun.next, and polls with AppRun.waitFor until the asynchronous replies have filled a
 * list or page. Pager pages are reached through the fragment tag the support pager gives each
 * page. Long lists are scrolled with raw touch events sent to the ListView.
 */
package com.renvevex.zhyl;

import static com.renvevex.zhyl.AppRun.find;
import static com.renvevex.zhyl.AppRun.shownPage;
import static com.renvevex.zhyl.AppRun.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renvevex.zhyl.acts.ServiceDetailActivity;
import com.renvevex.zhyl.acts.ShopDetailActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before the class's tests; the lists, ids and counts the tests expect come from
		// the server AppRun.useStandInServer makes ready.
		AppRun.useStandInServer();
	}

	@Test
	public void homeNoticesOpenTheirPageAndMoreAndHealthTipsListByTypeLoadingMoreOnScrolling() throws Exception {
		Activity main = AppRun.launch();
		ListView news = (ListView) main.findViewById(R.id.lv_news);
		// The news list fills only after the server replies, so the test polls instead of reading
		// the count at once.
		AppRun.waitFor(() -> news.getCount() > 0);
		assertEquals(10, news.getCount());
		assertTrue(AppRun.texts(news).containsAll(Arrays.asList("四月活动安排", "2024-03-28 16:00:00", "社区服务中心", "四月活动一览")));
		shadowOf(news).performItemClick(0);
		Activity detail = AppRun.next(main);
		assertTrue(AppRun.texts(detail.findViewById(R.id.tv_title)).contains("通知公告"));
		// Item 0's detail page loads the message detail URL with that notice's id appended; 12 is
		// the id the server gives the first notice.
		assertEquals(HttpUrls.MSG_DETAIL_URL + "12", loadedUrl(detail));

		main.findViewById(R.id.tv_more_news).performClick();
		Activity notices = AppRun.next(main);
		ListView list = (ListView) notices.findViewById(R.id.lv_news);
		// The full notice list first shows one page of 10; dragging to the end asks for more, and
		// the count reaching 12 shows the next page held the remaining 2.
		AppRun.waitFor(() -> list.getCount() == 10);
		assertTrue(AppRun.texts(notices.getWindow().getDecorView()).contains("通知公告"));
		scrollToEnd(list);
		AppRun.waitFor(() -> list.getCount() == 12);
		// After a second drag at the end the list must still hold 社区食堂开业通知.
		scrollToEnd(list);
		assertTrue(AppRun.texts(list).contains("社区食堂开业通知"));

		main.findViewById(R.id.ll_mianhei).performClick();
		Activity tips = AppRun.next(main);
		ListView tipList = (ListView) tips.findViewById(R.id.lv_news);
		AppRun.waitFor(() -> tipList.getCount() > 0);
		assertEquals(3, tipList.getCount());
		assertTrue(AppRun.texts(tips.getWindow().getDecorView()).containsAll(Arrays.asList("保健知识", "控制血压")));
		shadowOf(tipList).performItemClick(0);
		assertEquals(HttpUrls.MSG_DETAIL_URL + "15", loadedUrl(AppRun.next(tips)));
	}

	@Test
	public void homeEntriesOpenTheirWebPagesWithTheUserIdAndTheHotlineOpensTheDialer() throws Exception {
		String phone = AppRun.newUser();
		String uid = userId(phone);
		Activity main = AppRun.logIn(phone);
		// entries and titles are parallel arrays: the page each entry opens must show the title at
		// the same index.
		int[] entries = {R.id.ll_yanglao, R.id.ll_jiating, R.id.ll_zhongjie, R.id.ll_jiadian, R.id.ll_huli, R.id.ll_qita};
		String[] titles = {"养老中心", "家庭事务", "中介咨询", "家电维修", "维修护理", "其它"};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Activity page = AppRun.next(main);
			assertEquals(titles[i], AppRun.texts(page.findViewById(R.id.tv_title)).get(0));
			// Entry 0 loads OLD_CENTER_URL with only the user id; the others load SERVICE_URL with
			// their title, then "&aid=" and the id, e.g. SERVICE_URL + "家电维修&aid=" + uid.
			String url = i == 0 ? HttpUrls.OLD_CENTER_URL + uid : HttpUrls.SERVICE_URL + titles[i] + "&aid=" + uid;
			assertEquals(url, loadedUrl(page));
		}
		main.findViewById(R.id.ll_bohao).performClick();
		// The hotline opens no page of the app; it starts a dial intent, read here from the
		// activities the main page started.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + GloableData.CALL_NUMBER, dial.getDataString());
	}

	@Test
	public void mealsListOpensTheServiceDetail() throws Exception {
		Activity main = AppRun.launch();
		main.findViewById(R.id.ll_diancan).performClick();
		Activity meals = AppRun.next(main);
		ListView list = (ListView) meals.findViewById(R.id.lv_services);
		AppRun.waitFor(() -> list.getCount() > 0);
		assertEquals(3, list.getCount());
		assertTrue(AppRun.texts(meals.getWindow().getDecorView()).containsAll(Arrays.asList("点 餐", "营养午餐", "幸福食堂", "人均￥18.00")));
		// Item 1 of the meals list opens the detail of 软烂早餐, so the position picks which good's
		// page is checked.
		shadowOf(list).performItemClick(1);
		Activity detail = AppRun.next(meals);
		AppRun.waitFor(() -> AppRun.texts(detail.findViewById(R.id.tv_good_name)).contains("软烂早餐"));
	}

	@Test
	public void serviceTabListsEachTypesServicesAndAnItemOpensItsDetail() throws Exception {
		Activity main = AppRun.launch();
		main.findViewById(R.id.ll_service).performClick();
		// The tab titles sit in the first child of category_strip; they arrive from the server, so
		// the test waits for all three.
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0);
		AppRun.waitFor(() -> strip.getChildCount() == 3);
		assertEquals(Arrays.asList("点餐", "家政", "护理"), AppRun.texts(strip));
		String[][] goods = {{"营养午餐", "软烂早餐", "清淡晚餐"}, {"日常保洁", "衣物洗护"}, {"上门量血压", "伤口换药", "康复训练"}};
		ListView list = null;
		for (int i = 0; i < goods.length; i++) {
			strip.getChildAt(i).performClick();
			final int tab = i;
			// Each page's fragment and view are made after its title is clicked, so pageList can
			// be null for a moment and the wait checks that first.
			AppRun.waitFor(() -> pageList(main, tab) != null && pageList(main, tab).getCount() == goods[tab].length);
			list = pageList(main, i);
			assertTrue(list.isShown());
			assertTrue(AppRun.texts(list).contains(goods[i][0]));
		}
		// After the loop list is the third type's list, so item 1 is 伤口换药.
		shadowOf(list).performItemClick(1);
		Activity detail = AppRun.next(main);
		AppRun.waitFor(() -> AppRun.texts(detail.findViewById(R.id.tv_good_name)).contains("伤口换药"));
	}

	@Test
	public void homeAndServiceTabsMadeAgainShowTheirListsOnceAndAReplyAfterLeavingIsDropped() throws Exception {
		Activity main = AppRun.launch();
		main.findViewById(R.id.ll_service).performClick();
		// The latest dialog after opening the service tab is its loading dialog; waiting for it to
		// close and for 10 news rows makes sure both tabs' first loads are done before they are
		// remade.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> !loading.isShowing() && ((ListView) main.findViewById(R.id.lv_news)).getCount() == 10);
		// The fragments are read from the activity's own fields, so the views checked below belong
		// to the same instances that were remade.
		Fragment home = (Fragment) AppRun.field(main, "mainFragment");
		Fragment service = (Fragment) AppRun.field(main, "serviceFragment");
		remake(main, home);
		remake(main, service);
		// Remaking the tabs asks for their data again; once its dialog closes each list must be
		// filled once, with 10 news and 3 type titles, not doubled.
		Dialog again = ShadowDialog.getLatestDialog();
		ListView news = (ListView) home.getView().findViewById(R.id.lv_news);
		AppRun.waitFor(() -> !again.isShowing() && news.getCount() > 0);
		assertEquals(10, news.getCount());
		assertEquals(3, ((ViewGroup) ((ViewGroup) service.getView().findViewById(R.id.category_strip)).getChildAt(0)).getChildCount());

		// The service tab is remade once more and the main page is left before its reply arrives;
		// the test passes if that dialog closes and nothing fails.
		remake(main, service);
		Dialog last = ShadowDialog.getLatestDialog();
		AppRun.leave(main);
		AppRun.waitFor(() -> !last.isShowing());
	}

	@Test
	public void volunteerAndCircleTabsLoadTheirPagesWithTheUserId() throws Exception {
		String phone = AppRun.newUser();
		String uid = userId(phone);
		Activity main = AppRun.logIn(phone);
		main.findViewById(R.id.ll_zyservice).performClick();
		// shownPage gives the page the main activity's web view shows; the volunteer and circle
		// URLs end with the logged-in user's id.
		AppRun.waitFor(() -> (HttpUrls.ZY_SERVICE_URL + uid).equals(shownPage(main)));
		main.findViewById(R.id.ll_circle).performClick();
		AppRun.waitFor(() -> (HttpUrls.CIRCLE_URL + uid).equals(shownPage(main)));
	}

	@Test
	public void searchShowsShopsAndGoodsForTheKeyTakesANewKeyAndOpensTheirDetails() throws Exception {
		Activity main = AppRun.launch();
		// Recording the next started intent before the click lets the test prove an empty key
		// starts nothing and only shows a tip.
		Intent before = shadowOf(main).peekNextStartedActivity();
		main.findViewById(R.id.ll_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertSame(before, shadowOf(main).peekNextStartedActivity());

		// No shop has 午餐 in it: the goods tab must still be filled.
		((EditText) main.findViewById(R.id.et_search)).setText("午餐");
		main.findViewById(R.id.ll_search).performClick();
		// The home search field is cleared once the search page is started, and the key moves to
		// the search page's own field.
		assertEquals("", ((EditText) main.findViewById(R.id.et_search)).getText().toString());
		Activity search = AppRun.next(main);
		EditText key = (EditText) search.findViewById(R.id.et_search);
		assertEquals("午餐", key.getText().toString());
		// Page 0 of the search pager lists shops and page 1 goods; with 午餐 the goods page gets one
		// row while the shop page stays at 0.
		AppRun.waitFor(() -> pageList(search, 1).getCount() == 1);
		assertTrue(AppRun.texts(pageList(search, 1)).contains("两荤一素营养午餐"));
		assertEquals(0, pageList(search, 0).getCount());

		key.setText("护理");
		search.findViewById(R.id.ll_search).performClick();
		// A new key on the search page reloads both pages in place, without starting another
		// activity.
		AppRun.waitFor(() -> pageList(search, 0).getCount() == 1 && pageList(search, 1).getCount() == 1);
		assertTrue(AppRun.texts(pageList(search, 0)).containsAll(Arrays.asList("康乐护理站", "人民路66号")));
		assertTrue(AppRun.texts(pageList(search, 1)).contains("上门伤口护理换药"));

		shadowOf(pageList(search, 0)).performItemClick(0);
		Activity shop = AppRun.next(search);
		assertTrue(shop instanceof ShopDetailActivity);
		AppRun.waitFor(() -> AppRun.texts(shop.findViewById(R.id.tv_shop_name)).contains("康乐护理站"));
		shadowOf(pageList(search, 1)).performItemClick(0);
		Activity good = AppRun.next(search);
		assertTrue(good instanceof ServiceDetailActivity);
		AppRun.waitFor(() -> AppRun.texts(good.findViewById(R.id.tv_good_name)).contains("伤口换药"));

		// A key that matches nothing empties both lists, so results from 护理 must not linger.
		key.setText("理发");
		search.findViewById(R.id.ll_search).performClick();
		AppRun.waitFor(() -> pageList(search, 0).getCount() == 0 && pageList(search, 1).getCount() == 0);
	}

	/** The list on page i of the activity's tab pager, once that page has its view. */
	private static ListView pageList(Activity activity, int i) {
		// The support pager tags each page's fragment "android:switcher:" + pager id + ":" +
		// position; a page not yet made, or one without a view, gives null.
		Fragment page = ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
		return page == null || page.getView() == null ? null : (ListView) find(page.getView(), ListView.class);
	}

	static String loadedUrl(Activity page) {
		// Reads the last URL handed to the page's web view through its Robolectric shadow.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Takes a tab's view away and makes it again, as a pager does with a page it has let go. */
	private static void remake(Activity activity, Fragment tab) {
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().detach(tab).attach(tab).commit();
		((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
	}

	/** Drags a list up to its end and lets go, as a finger does. */
	private static void scrollToEnd(ListView list) {
		// A down at y 300, thirty moves 300 px and one second apart up to y -8700, then an up at
		// the same spot: a 9000 px upward drag made slowly.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 30; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 10, 300 - i * 300, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60000, MotionEvent.ACTION_UP, 10, -8700, 0));
	}
}

