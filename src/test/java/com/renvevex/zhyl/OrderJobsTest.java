/*
 * Covers buying a meal and the life of an order: the buy page's address, coupon and count, the
 * order list's status tabs, confirming, deleting, commenting, after-sale and the tips when an
 * order is gone. Orders, addresses and coupons are set up with AppRun.call before the app shows
 * them, and results are read back through orders(), so the server's copy is checked as well as the
 * screen. Helpers reach the my-orders page from the self tab, tap a status tab and wait for its
 * pager page, and read the goods names of a list once it holds the expected count.
 */
package com.renvevex.zhyl;

import static com.renvevex.zhyl.AppRun.returnTo;
import static com.renvevex.zhyl.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevex.zhyl.acts.CommnetsActivity;
import com.renvevex.zhyl.acts.OrderDetailActivity;
import com.renvevex.zhyl.acts.ShouHouFirstActivity;
import com.renvevex.zhyl.acts.ShouHouJinduSecondActivity;
import com.renvevex.zhyl.domain.CommentBean;
import com.renvevex.zhyl.domain.OrderBean;
import com.renvevex.zhyl.domain.YouhuiQuanBean;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.views.StarBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.useStandInServer();
	}

	@Test
	public void buyAMealWithTheChosenAddressCountCouponAndRemark() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		addAddress("张三", "和平路1号", "13900000001");
		addAddress("李四", "建设街2号", "13900000002");
		takeCoupon("5");
		takeCoupon("1");
		Activity detail = firstMeal(main);
		detail.findViewById(R.id.tv_buy).performClick();
		Activity buy = AppRun.next(detail);
		ListView quans = (ListView) buy.findViewById(R.id.lv_quans);
		// The coupon list is shown once the user's taken coupons have arrived; both coupons taken
		// above must be offered.
		AppRun.waitFor(() -> quans.isShown() && quans.getAdapter().getCount() == 2);
		// The first saved address is the default receiver.
		assertEquals("收货人:  张三               13900000001", text(buy, R.id.tv_receiver));
		assertEquals(Arrays.asList("省5元 : 满30元立减"), AppRun.texts(quans.getAdapter().getView(0, null, quans)));
		assertEquals(Arrays.asList("省3元 : 满15元立减"), AppRun.texts(quans.getAdapter().getView(1, null, quans)));
		assertEquals("数量 : 1    合计 : ￥18.00", text(buy, R.id.tv_count));
		// Coupon 0 takes 5 off from 30 and coupon 1 takes 3 off from 15; with one meal at 18.00
		// only coupon 1 applies, so picking 0 leaves 18.00 and picking 1 gives 18 - 3 = 15.00.
		shadowOf(quans).performItemClick(0);
		assertEquals("数量 : 1    合计 : ￥18.00", text(buy, R.id.tv_count));
		shadowOf(quans).performItemClick(1);
		assertEquals("数量 : 1    合计 : ￥15.00", text(buy, R.id.tv_count));
		// Two meals make 36.00; the picked coupon 1 still applies, so 36 - 3 = 33.00.
		buy.findViewById(R.id.iv_add).performClick();
		assertEquals("数量 : 2    合计 : ￥33.00", text(buy, R.id.tv_count));
		// Clicking the picked coupon again unpicks it, back to 36.00; coupon 0 then gives 36 - 5 =
		// 31.00.
		shadowOf(quans).performItemClick(1);
		assertEquals("数量 : 2    合计 : ￥36.00", text(buy, R.id.tv_count));
		shadowOf(quans).performItemClick(0);
		assertEquals("数量 : 2    合计 : ￥31.00", text(buy, R.id.tv_count));
		// Down to one meal, 18.00 is under coupon 0's floor of 30, so the total shows 18.00 with
		// no saving.
		buy.findViewById(R.id.iv_reduce).performClick();
		assertEquals("数量 : 1    合计 : ￥18.00", text(buy, R.id.tv_count));
		buy.findViewById(R.id.iv_add).performClick();
		shadowOf(quans).performItemClick(1);
		// Picking another coupon replaces the one picked.
		shadowOf(quans).performItemClick(0);
		assertEquals("数量 : 2    合计 : ￥31.00", text(buy, R.id.tv_count));
		// Only one coupon is picked at a time: item 1 is unselected after item 0 is picked.
		assertFalse(((YouhuiQuanBean) quans.getAdapter().getItem(1)).isSelected());

		buy.findViewById(R.id.rl_receiver).performClick();
		Activity addresses = AppRun.next(buy);
		ListView rows = (ListView) addresses.findViewById(R.id.lv_addresses);
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Choosing the second address and going back puts 建设街2号 on the buy page.
		shadowOf(rows).performItemClick(1);
		returnTo(buy, addresses);
		assertEquals("收货地址: 建设街2号", text(buy, R.id.tv_address));
		((EditText) buy.findViewById(R.id.et_beizhu)).setText("少放盐 谢谢");
		buy.findViewById(R.id.tv_buy).performClick();
		// A successful order finishes the buy page, and coming back to the detail page finishes it
		// too.
		AppRun.waitFor(() -> buy.isFinishing());
		assertEquals("提交订单成功", ShadowToast.getTextOfLatestToast());
		returnTo(detail, buy);
		assertTrue(detail.isFinishing());
		// The newest order on the server keeps what was chosen: the 31.00 price, count 2, the
		// second address and its phone, and the remark.
		JSONObject order = orders().getJSONObject(0);
		assertEquals("营养午餐|31.00|2|1|李四|建设街2号|13900000002|少放盐 谢谢|0", fields(order,
				"WaresName", "Price", "Count", "DiscountID", "Consignee", "Address", "RecipientTel", "Remarks", "OrderStatus"));

		// The spent coupon is offered no more.
		Activity again = AppRun.start(buy.getIntent());
		ListView left = (ListView) again.findViewById(R.id.lv_quans);
		AppRun.waitFor(() -> left.isShown());
		assertEquals(Arrays.asList("省3元 : 满15元立减"), AppRun.texts(left.getAdapter().getView(0, null, left)));
		assertEquals(1, left.getAdapter().getCount());
	}

	@Test
	public void aUserWithNoAddressIsOfferedTheCouponsHeTook() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		// Even with no saved address the buy page lists the coupon taken with the S0046 call.
		takeCoupon("1");
		Activity detail = firstMeal(main);
		detail.findViewById(R.id.tv_buy).performClick();
		Activity buy = AppRun.next(detail);
		ListView quans = (ListView) buy.findViewById(R.id.lv_quans);
		AppRun.waitFor(() -> quans.isShown());
		assertEquals(Arrays.asList("省5元 : 满30元立减"), AppRun.texts(quans.getAdapter().getView(0, null, quans)));
	}

	@Test
	public void aGuestIsToldWhyBuyingAndOrdersFail() throws Exception {
		Activity main = AppRun.launch();
		Activity detail = firstMeal(main);
		detail.findViewById(R.id.tv_buy).performClick();
		Activity buy = AppRun.next(detail);
		// A guest has no user id, so the address request fails with the server's reason, and
		// buying is then stopped by the tip asking for an address, leaving the page open.
		AppRun.waitFor(() -> "获取常用地址失败,400-缺少必填参数:userid".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请填写您的收货地址", tipAfterClick(buy.findViewById(R.id.tv_buy)));
		assertFalse(buy.isFinishing());

		myOrders(main);
		AppRun.waitFor(() -> "获取订单失败,400-缺少必填参数:userid".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myOrdersShowEachOrderUnderItsStatusAndOpenItsDetail() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		// Tab 0 lists all four newest first: afterSale 软烂早餐, commented 清淡晚餐, received 软烂早餐,
		// waiting 营养午餐; after the calls below tab 1 keeps only the waiting order, tab 2 the
		// received one and tab 3 the after-sale one.
		String waiting = order(1), received = order(2), commented = order(3), afterSale = order(2);
		AppRun.call("S0042", "oid=" + received);
		AppRun.call("S0042", "oid=" + commented);
		AppRun.call("S0021", "cid=" + commented + "&userid=" + uid() + "&star=5&evaluate=ok");
		AppRun.call("S0035", "oid=" + afterSale + "&salesreason=late");
		Activity orders = myOrders(main);
		assertEquals(Arrays.asList("软烂早餐", "清淡晚餐", "软烂早餐", "营养午餐"), names(tab(orders, 0), 4));
		assertEquals(Arrays.asList("营养午餐"), names(tab(orders, 1), 1));
		assertEquals("等待收货", rowText(tab(orders, 1), R.id.tv_status));
		assertEquals(Arrays.asList("软烂早餐"), names(tab(orders, 2), 1));
		assertEquals("已完成", rowText(tab(orders, 2), R.id.tv_status));
		assertEquals(Arrays.asList("软烂早餐"), names(tab(orders, 3), 1));
		assertEquals("售后受理中", rowText(tab(orders, 3), R.id.tv_status));

		shadowOf(tab(orders, 1)).performItemClick(0);
		Activity detail = AppRun.next(orders);
		assertTrue(detail instanceof OrderDetailActivity);
		// The detail page's texts come in screen order; orderDay cuts the server's OrderDate at
		// "T" to its date part.
		assertEquals(Arrays.asList("返回", "订单详情", "收货人:  王五               13900000003", "收货地址: 和平路1号", "幸福食堂 >",
				orderDay(waiting), "营养午餐", "米饭、清蒸鱼、炒时蔬", "￥18.00", "x 1", "确认收货"),
				AppRun.texts(detail.getWindow().getDecorView()));
	}

	@Test
	public void confirmAndDeleteFromTheListAndTheDetailReloadTheLists() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		order(1);
		order(2);
		Activity orders = myOrders(main);
		ListView toReceive = tab(orders, 1);
		// names waits for both orders before the first row's button is pressed.
		names(toReceive, 2);
		// Confirming from the row reloads the lists at once: tab 1 drops to 营养午餐 and the confirmed
		// 软烂早餐 appears in tab 2.
		toReceive.getChildAt(0).findViewById(R.id.tv_receive).performClick();
		assertEquals(Arrays.asList("营养午餐"), names(toReceive, 1));
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		ListView toComment = tab(orders, 2);
		assertEquals(Arrays.asList("软烂早餐"), names(toComment, 1));
		// Deleting that order from tab 2 leaves only 营养午餐 in tab 0.
		toComment.getChildAt(0).findViewById(R.id.tv_del).performClick();
		assertEquals(Arrays.asList("营养午餐"), names(tab(orders, 0), 1));
		assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());

		shadowOf(tab(orders, 1)).performItemClick(0);
		Activity detail = AppRun.next(orders);
		// Confirming on the detail page finishes it; back on the list, the order has moved from
		// tab 1 to tab 2.
		detail.findViewById(R.id.tv_receive).performClick();
		AppRun.waitFor(() -> detail.isFinishing());
		returnTo(orders, detail);
		assertEquals(Arrays.asList("营养午餐"), names(tab(orders, 2), 1));
		assertEquals(0, tab(orders, 1).getAdapter().getCount());
		shadowOf(tab(orders, 2)).performItemClick(0);
		Activity detail2 = AppRun.next(orders);
		// Deleting from the detail page finishes it too, and the server then holds no orders for
		// this user.
		detail2.findViewById(R.id.tv_del).performClick();
		AppRun.waitFor(() -> detail2.isFinishing());
		assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
		returnTo(orders, detail2);
		names(tab(orders, 0), 0);
		assertEquals(0, orders().length());
	}

	@Test
	public void aCommentShowsInMyCommentsAndOnTheGood() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		AppRun.call("S0042", "oid=" + order(1));
		Activity orders = myOrders(main);
		ListView toComment = tab(orders, 2);
		names(toComment, 1);
		toComment.getChildAt(0).findViewById(R.id.tv_comment).performClick();
		Activity comment = AppRun.next(orders);
		StarBar stars = (StarBar) comment.findViewById(R.id.sb_fen);
		assertEquals(5f, stars.getStarMark(), 0f);
		// A touch up at 60% of the bar's width sets the mark from 5 to 3 stars, the value later
		// read on my comments and on the good.
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.6f, 5, 0));
		// The text holds & and spaces and ends with the user id, so the newest comment on the good
		// can only be this one.
		String words = "热乎 & 软烂 " + uid();
		((EditText) comment.findViewById(R.id.et_content)).setText(words);
		comment.findViewById(R.id.tv_comment).performClick();
		AppRun.waitFor(() -> comment.isFinishing());
		assertEquals("发表评价成功", ShadowToast.getTextOfLatestToast());
		returnTo(orders, comment);
		// A commented order leaves tab 2 and shows 已完成 in tab 0 with its comment button hidden.
		names(tab(orders, 2), 0);
		ListView all = tab(orders, 0);
		assertEquals("已完成", rowText(all, R.id.tv_status));
		assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.tv_comment).getVisibility());

		main.findViewById(R.id.ll_comment).performClick();
		Activity mine = AppRun.next(main);
		assertTrue(mine instanceof CommnetsActivity);
		ListView myComments = (ListView) mine.findViewById(R.id.lv_comments);
		AppRun.waitFor(() -> myComments.getAdapter() != null);
		// The first two texts of the row are skipped; the next five are the comment, the good's
		// name, its contents, price and count.
		assertEquals(Arrays.asList(words, "营养午餐", "米饭、清蒸鱼、炒时蔬", "￥18.00", "x 1"), AppRun.texts(myComments).subList(2, 7));
		assertEquals(3f, ((StarBar) myComments.getChildAt(0).findViewById(R.id.sb_comment)).getStarMark(), 0f);

		main.findViewById(R.id.ll_main).performClick();
		Activity good = firstMeal(main);
		ListView goodComments = (ListView) good.findViewById(R.id.lv_commnets);
		AppRun.waitFor(() -> goodComments.isShown());
		// Item 0 of the good's comments is compared with the one just posted, text and stars
		// together.
		CommentBean newest = (CommentBean) goodComments.getAdapter().getItem(0);
		assertEquals(words + "|3", newest.getEvaluate() + "|" + newest.getStar());
	}

	@Test
	public void afterSaleNeedsAReasonAndThenShowsTheOrdersState() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		String id = order(2);
		AppRun.call("S0042", "oid=" + id);
		Activity orders = myOrders(main);
		ListView toComment = tab(orders, 2);
		names(toComment, 1);
		toComment.getChildAt(0).findViewById(R.id.tv_shouhou).performClick();
		Activity apply = AppRun.next(orders);
		((EditText) apply.findViewById(R.id.et_reason)).setText("   ");
		apply.findViewById(R.id.tv_apply).performClick();
		assertEquals("请输入售后原因", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.et_reason)).setText(" 粥凉了 ");
		apply.findViewById(R.id.tv_apply).performClick();
		AppRun.waitFor(() -> apply.isFinishing());
		assertEquals("申请售后成功", ShadowToast.getTextOfLatestToast());
		returnTo(orders, apply);
		ListView afterSale = tab(orders, 3);
		names(afterSale, 1);
		assertEquals("售后受理中", rowText(afterSale, R.id.tv_status));
		assertEquals("粥凉了", orders().getJSONObject(0).getString("SalesReason"));

		shadowOf(afterSale).performItemClick(0);
		Activity first = AppRun.next(orders);
		assertTrue(first instanceof ShouHouFirstActivity);
		assertTrue(AppRun.texts(first.getWindow().getDecorView()).containsAll(Arrays.asList("软烂早餐", "x 1")));
		// The shop finishes the after-sale on its side.
		AppRun.call("ShopAfterSale", "oid=" + id + "&salestatus=2&salesservice=" + URLEncoder.encode("已退款", "UTF-8"));
		Activity reloaded = myOrders(main);
		ListView done = tab(reloaded, 3);
		names(done, 1);
		assertEquals("售后受理完成", rowText(done, R.id.tv_status));
		shadowOf(done).performItemClick(0);
		Activity second = AppRun.next(reloaded);
		assertTrue(second instanceof ShouHouJinduSecondActivity);
		JSONObject order = orders().getJSONObject(0);
		// Texts 8 to 12 of the second after-sale page are the apply date, the reason, a heading,
		// the service date and its result; dates are the part before "T".
		assertEquals(Arrays.asList(order.getString("SalesDate").split("T")[0], "粥凉了", "处理结果",
				order.getString("ServicesDate").split("T")[0], "已退款"),
				AppRun.texts(second.getWindow().getDecorView()).subList(8, 13));
	}

	@Test
	public void aGoneOrderTellsTheUserEachActionFailed() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		String id = order(1);
		AppRun.call("S0042", "oid=" + id);
		Activity orders = myOrders(main);
		ListView toComment = tab(orders, 2);
		names(toComment, 1);
		// S0043 removes the order on the server after the list has shown it, so each action below
		// hits an order that is gone.
		AppRun.call("S0043", "oid=" + id);
		View row = toComment.getChildAt(0);
		assertEquals("删除订单失败,400-订单不存在", tipAfterClick(row.findViewById(R.id.tv_del)));
		row.findViewById(R.id.tv_comment).performClick();
		Activity comment = AppRun.next(orders);
		assertEquals("发表评价失败,400-订单不存在", tipAfterClick(comment.findViewById(R.id.tv_comment)));
		row.findViewById(R.id.tv_shouhou).performClick();
		Activity apply = AppRun.next(orders);
		((EditText) apply.findViewById(R.id.et_reason)).setText("坏了");
		assertEquals("申请售后失败,400-订单不存在", tipAfterClick(apply.findViewById(R.id.tv_apply)));
		shadowOf(toComment).performItemClick(0);
		Activity detail = AppRun.next(orders);
		assertEquals("删除订单失败,400-订单不存在", tipAfterClick(detail.findViewById(R.id.tv_del)));
		// Each failure leaves its page open.
		assertFalse(comment.isFinishing() || apply.isFinishing() || detail.isFinishing());
	}

	/** Clicks a view and gives back the tip that shows next. */
	private static String tipAfterClick(View view) throws Exception {
		// The count is taken before the click so a tip with the same text as the last one is still
		// seen as new.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String uid() {
		// The logged-in user's id as kept in the app's preferences; the set-up calls below send it
		// as userid or uid.
		return PreferenceHelper.getString(GloableData.SP_USER_ID, "");
	}

	private static void takeCoupon(String id) throws Exception {
		// The coupon id goes in as did, always for shop 1.
		AppRun.call("S0046", "shopid=1&did=" + id + "&uid=" + uid());
	}

	private static void addAddress(String name, String addr, String tel) throws Exception {
		// Names and streets are URL-encoded because they go into a query string.
		AppRun.call("S0010", "userid=" + uid() + "&uname=" + URLEncoder.encode(name, "UTF-8") + "&addr="
				+ URLEncoder.encode(addr, "UTF-8") + "&tel=" + tel + "&remarks=");
	}

	/** Places an order for one of the first shop's goods on the server (set-up) and gives back its ID. */
	private static String order(int good) throws Exception {
		// Every order has the same address, contact and phone; its ID is read back as the first
		// entry of orders(), the newest.
		AppRun.call("S0038", "waresinfoid=" + good + "&shopinfoid=1&userid=" + uid() + "&price=8.00&count=1&address="
				+ URLEncoder.encode("和平路1号", "UTF-8") + "&linkman=" + URLEncoder.encode("王五", "UTF-8")
				+ "&tel=13900000003&sumprice=8.00&discount=");
		return orders().getJSONObject(0).getString("ID");
	}

	/** The user's orders on the server, newest first. */
	private static JSONArray orders() throws Exception {
		// Reads page 1 of the user's orders and returns the reply's data array.
		return new JSONObject(AppRun.call("S0019", "Page=1&userid=" + uid())).getJSONArray("data");
	}

	private static String orderDay(String id) throws Exception {
		JSONArray all = orders();
		// A linear search by ID; no match fails the test with that ID.
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("ID").equals(id)) {
				return all.getJSONObject(i).getString("OrderDate").split("T")[0];
			}
		}
		throw new AssertionError("no order " + id);
	}

	/**
	 * Joins the values with "|" so a whole order is compared in one assertion and a mismatch shows
	 * every field.
	 */
	private static String fields(JSONObject object, String... keys) throws Exception {
		List<String> values = new ArrayList<String>();
		for (String key : keys) {
			values.add(object.getString(key));
		}
		return String.join("|", values);
	}

	private static String rowText(ListView list, int id) {
		// Reads the first row only, so the list must already show a row.
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	/** Opens 点餐 on the home tab and the first meal's detail page, once it has loaded. */
	private static Activity firstMeal(Activity main) throws Exception {
		main.findViewById(R.id.ll_diancan).performClick();
		Activity meals = AppRun.next(main);
		ListView goods = (ListView) meals.findViewById(R.id.lv_services);
		// The meals list fills asynchronously; item 0 is 营养午餐, and its detail is returned once the
		// name has loaded.
		AppRun.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
		shadowOf(goods).performItemClick(0);
		Activity detail = AppRun.next(meals);
		AppRun.waitFor(() -> text(detail, R.id.tv_good_name).equals("营养午餐"));
		return detail;
	}

	private static Activity myOrders(Activity main) throws Exception {
		main.findViewById(R.id.ll_self).performClick();
		// The order entry can be clicked only once the self tab shows it.
		AppRun.waitFor(() -> main.findViewById(R.id.rl_myorder).isShown());
		main.findViewById(R.id.rl_myorder).performClick();
		return AppRun.next(main);
	}

	/** Taps the orders tab at position and gives back its list. */
	private static ListView tab(Activity orders, int position) throws Exception {
		// Titles live in the first child of category_strip; clicking one makes the pager create
		// that page if needed.
		ViewGroup titles = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.category_strip)).getChildAt(0);
		titles.getChildAt(position).performClick();
		AppRun.waitFor(() -> page(orders, position) != null);
		// The page's view may exist before its list has data, so callers then wait through names.
		return (ListView) page(orders, position).findViewById(R.id.lv_services);
	}

	private static View page(Activity orders, int position) {
		Fragment page = ((FragmentActivity) orders).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
		return page == null ? null : page.getView();
	}

	/** Waits until a list of orders holds count orders and gives back their goods' names. */
	private static List<String> names(ListView list, int count) throws Exception {
		// Polls the adapter count, so asking for 0 also proves the list has emptied.
		AppRun.waitFor(() -> list.getAdapter().getCount() == count);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			names.add(((OrderBean) list.getAdapter().getItem(i)).getWaresName());
		}
		return names;
	}
}
