package com.renvevex.zhyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvevex.zhyl.acts.ServiceDetailActivity;
import com.renvevex.zhyl.acts.ShopDetailActivity;
import com.renvevex.zhyl.acts.WebViewActivity;
import com.renvevex.zhyl.acts.YouhuiQuanListActivity;
import com.renvevex.zhyl.views.StarBar;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsingDetailJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Must run before any page is built, because the server address is read from the
		// zhyl.server.address system property that this call sets.
		AppRun.useStandInServer();
	}

	@Test
	public void serviceDetailShowsTheGoodAndItsCommentsCollectsOnceAndOpensTheShopAndThePhone() throws Exception {
		String phone = AppRun.newUser();
		String uid = AppRun.userId(phone);
		// Seeds good 6 of shop 3 through the server's type codes, then posts a 4-star comment on
		// the first entry that S0019 lists for this user, so the detail page has a comment to
		// show.
		AppRun.call("S0038", "waresinfoid=6&shopinfoid=3&userid=" + uid + "&price=20&count=1&address=a&linkman=b&tel=1");
		String order = new JSONObject(AppRun.call("S0019", "Page=1&userid=" + uid)).getJSONArray("data").getJSONObject(0).getString("ID");
		AppRun.call("S0021", "cid=" + order + "&userid=" + uid + "&star=4&sid=3&gid=6&evaluate=" + URLEncoder.encode("护士很准时", "UTF-8"));
		// Logging in first makes the collect tap send this user's id; the logged-out test below
		// shows the server refusing a request that has no userid.
		AppRun.logIn(phone);

		Activity detail = openGood("6");
		List<String> texts = AppRun.texts(detail.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("上门量血压", "5分", "￥20.00", "康乐护理站", "护士上门测量并记录", "人民路66号",
				"13800000003")));
		// The star bar shows the same 5 as the "5分" text above, not the 4 stars just posted.
		assertEquals(5f, ((StarBar) detail.findViewById(R.id.sb_comment)).getStarMark(), 0f);
		AppRun.waitFor(() -> detail.findViewById(R.id.lv_commnets).isShown());
		// newUser builds 11-digit phones, so substring(7) keeps the last four digits: 13800012345
		// is listed as 用户2345.
		assertTrue(AppRun.texts(detail.findViewById(R.id.lv_commnets)).containsAll(Arrays.asList("用户" + phone.substring(7), "护士很准时")));

		assertEquals(R.drawable.star_empty, backgroundOf(detail.findViewById(R.id.iv_collect)));
		detail.findViewById(R.id.iv_collect).performClick();
		// The star only turns full after the server's reply is handled, so this waits for it;
		// S0017 with ctype=2 then confirms the good is stored in the user's collection.
		AppRun.waitFor(() -> backgroundOf(detail.findViewById(R.id.iv_collect)) == R.drawable.star_full);
		assertTrue(AppRun.call("S0017", "ctype=2&userid=" + uid).contains("\"svalue\":\"上门量血压\""));
		// A second tap sends nothing (no request, so no progress dialog): the app has no un-collect call.
		Dialog sent = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.iv_collect).performClick();
		assertSame(sent, ShadowDialog.getLatestDialog());
		// A freshly opened page of the same good also starts full, so the collected state comes
		// from the server and not from the first page.
		assertEquals(R.drawable.star_full, backgroundOf(openGood("6").findViewById(R.id.iv_collect)));

		detail.findViewById(R.id.rl_phone).performClick();
		assertEquals("tel:13800000003", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.rl_to_shopdetail).performClick();
		Activity shop = AppRun.next(detail);
		AppRun.waitFor(() -> AppRun.texts(shop.findViewById(R.id.tv_shop_name)).contains("康乐护理站"));

		// a good that is no longer there ignores the taps that need it
		Activity gone = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class)
				.putExtra(GloableData.GOOD_ID, "999"));
		AppRun.waitFor(() -> "获取商品详情失败,400-商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the dial and shop intents left over from the earlier taps, so the null below can
		// only mean that none of the four taps on the missing good started a page.
		shadowOf(gone).clearNextStartedActivities();
		for (int id : new int[] {R.id.iv_collect, R.id.rl_to_shopdetail, R.id.rl_phone, R.id.tv_buy}) {
			gone.findViewById(id).performClick();
		}
		assertNull(shadowOf(gone).peekNextStartedActivity());
	}

	@Test
	public void collectingLoggedOutShowsTheServersRefusal() throws Exception {
		// No one logs in in this test, so the request carries no userid and the server's error
		// text is what the toast shows.
		Activity detail = openGood("1");
		detail.findViewById(R.id.iv_collect).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("400-缺少必填参数:userid", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_empty, backgroundOf(detail.findViewById(R.id.iv_collect)));
	}

	@Test
	public void shopDetailShowsTheShopCollectsItAndListsItsCoupons() throws Exception {
		String phone = AppRun.newUser();
		String uid = AppRun.userId(phone);
		AppRun.logIn(phone);
		Activity shop = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
				.putExtra(GloableData.SHOP_ID, "1"));
		// Waits for the shop's name because the other fields arrive in the same reply.
		AppRun.waitFor(() -> AppRun.texts(shop.findViewById(R.id.tv_shop_name)).contains("幸福食堂"));
		assertTrue(AppRun.texts(shop.getWindow().getDecorView()).containsAll(Arrays.asList("4.5分", "06:30-19:30", "和平路12号",
				"010-55501001", "早中晚三餐，可送餐上门")));
		assertEquals(4.5f, ((StarBar) shop.findViewById(R.id.sb_fen)).getStarMark(), 0f);

		shop.findViewById(R.id.ll_title_right).performClick();
		AppRun.waitFor(() -> backgroundOf(shop.findViewById(R.id.iv_right)) == R.drawable.star_full);
		// Shops are read back with ctype=1, while the good above was read back with ctype=2.
		assertTrue(AppRun.call("S0017", "ctype=1&userid=" + uid).contains("\"svalue\":\"幸福食堂\""));

		shop.findViewById(R.id.rl_view_quans).performClick();
		Activity coupons = AppRun.next(shop);
		assertTrue(coupons instanceof YouhuiQuanListActivity);
		ListView list = (ListView) AppRun.find(coupons.getWindow().getDecorView(), ListView.class);
		AppRun.waitFor(() -> list.getCount() == 3);
		assertTrue(AppRun.texts(list).contains("幸福食堂"));
	}

	@Test
	public void newMessagesListOpensAMessagesPage() throws Exception {
		Activity main = AppRun.launch();
		main.findViewById(R.id.ll_self).performClick();
		main.findViewById(R.id.rl_new_msg).performClick();
		Activity messages = AppRun.next(main);
		ListView list = (ListView) messages.findViewById(R.id.lv_msgs);
		AppRun.waitFor(() -> list.getCount() == 3);
		assertTrue(AppRun.texts(messages.getWindow().getDecorView()).containsAll(Arrays.asList("最新消息", "体检预约",
				"2024-03-28", "康乐护理站", "免费体检预约开放")));
		// The second row opens the detail page for message id 102, built from
		// HttpUrls.MSG_DETAIL_URL.
		shadowOf(list).performItemClick(1);
		Activity page = AppRun.next(messages);
		assertEquals(HttpUrls.MSG_DETAIL_URL + "102", BrowsingJobsTest.loadedUrl(page));
	}

	@Test
	public void messageSettingsSwitchesFlipShowTheirStateAndKeepIt() throws Exception {
		Activity main = AppRun.launch();
		main.findViewById(R.id.ll_self).performClick();
		int[] switches = {R.id.iv_receive, R.id.iv_show_detail, R.id.iv_voice, R.id.iv_shake};
		int open = R.drawable.switch_open, close = R.drawable.switch_close;
		// Starting states of the four switches, in the order of the switches array; only the shake
		// switch starts closed.
		int[] first = {open, open, open, close};
		main.findViewById(R.id.ll_title_right).performClick();
		Activity settings = AppRun.next(main);
		for (int i = 0; i < switches.length; i++) {
			assertEquals(first[i], backgroundOf(settings.findViewById(switches[i])));
			settings.findViewById(switches[i]).performClick();
			assertEquals(first[i] == open ? close : open, backgroundOf(settings.findViewById(switches[i])));
		}
		// Reopening the page from the main screen shows whether the flips outlived the first page:
		// the shake switch, for example, should now start open.
		main.findViewById(R.id.ll_title_right).performClick();
		Activity again = AppRun.next(main);
		for (int i = 0; i < switches.length; i++) {
			assertEquals(first[i] == open ? close : open, backgroundOf(again.findViewById(switches[i])));
			again.findViewById(switches[i]).performClick();
			// Flipping each switch back leaves all four as they were at the start.
			assertEquals(first[i], backgroundOf(again.findViewById(switches[i])));
		}
	}

	@Test
	public void webPageShowsItsTitleDialsTelLinksGivesOwnHostLinksTheUserIdAndGoesBack() throws Exception {
		String phone = AppRun.newUser();
		String uid = AppRun.userId(phone);
		Activity main = AppRun.logIn(phone);
		main.findViewById(R.id.ll_yanglao).performClick();
		Activity page = AppRun.next(main);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("养老中心", AppRun.texts(page.findViewById(R.id.tv_title)).get(0));
		WebView web = (WebView) page.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The web view client handles tel: links itself: it returns true and opens the dialer
		// rather than loading the link.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:010-55501234"));
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-55501234", dial.getDataString());
		String own = GloableData.SERVER_ADDRESS + "/page/Notice/NoticeInfo.aspx";
		client.shouldOverrideUrlLoading(web, own + "?id=1");
		// Links to the app's own server get the user's id appended as aid, with & when the link
		// already has a query and ? when it has none.
		assertEquals(own + "?id=1&aid=" + uid, shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, own);
		assertEquals(own + "?aid=" + uid, shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "http://other.example/a.html");
		// A link to another host is loaded unchanged.
		assertEquals("http://other.example/a.html", shadowOf(web).getLastLoadedUrl());

		// The title bar's back button goes back in the page history while the web view can go
		// back, and finishes the page only once it cannot.
		shadowOf(web).setCanGoBack(true);
		page.findViewById(R.id.ll_title_left).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		page.findViewById(R.id.ll_title_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void webPageFileChooserHandsBackThePickedPhotoOrCameraShotAndNothingOnCancel() throws Exception {
		Activity main = AppRun.launch();
		main.findViewById(R.id.ll_yanglao).performClick();
		Activity page = AppRun.next(main);
		WebView web = (WebView) page.findViewById(R.id.webview);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// A one-slot array lets the callback lambda in openChooser store the Uris that the chooser
		// hands back.
		Uri[][] handed = new Uri[1][];

		// Without the storage permission the user is told why.
		AlertDialog dialog = openChooser(chrome, web, handed);
		assertEquals(Arrays.asList("拍 照", "从相册选择"), Arrays.asList(shadowOf(dialog).getItems()));
		IntentForResult before = shadowOf(page).peekNextStartedActivityForResult();
		shadowOf(dialog).clickOnItem(1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您没有允许当前应用访问"));
		// Still the same pending intent, so refusing the permission started no gallery pick.
		assertSame(before, shadowOf(page).peekNextStartedActivityForResult());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		// Setting a non-null value first means the null seen after cancel can only come from the
		// callback.
		handed[0] = new Uri[0];
		openChooser(chrome, web, handed).cancel();
		AppRun.waitFor(() -> handed[0] == null);

		shadowOf(openChooser(chrome, web, handed)).clickOnItem(1);
		IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(page.getFilesDir(), "photo.png");
		AppRun.writeJpeg(photo, 20, 20);
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The handed-back Uri names a file on disk that has content.
		assertTrue(new File(handed[0][0].getPath()).length() > 0);

		// Registers AppRun.MediaScanner under the media store's authority, so the camera branch's
		// call to the media provider returns the file's own Uri.
		Robolectric.setupContentProvider(AppRun.MediaScanner.class, MediaStore.AUTHORITY);
		handed[0] = null;
		shadowOf(openChooser(chrome, web, handed)).clickOnItem(0);
		IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes the image where the capture intent's EXTRA_OUTPUT points, as a camera would; the
		// result is then sent with no data intent.
		AppRun.writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 20, 20);
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(new File(handed[0][0].getPath()).length() > 0);
	}

	private static AlertDialog openChooser(WebChromeClient chrome, WebView web, Uri[][] handed) {
		// The params argument is null; the callback only records the Uris it receives.
		chrome.onShowFileChooser(web, uris -> handed[0] = uris, null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Activity openGood(String id) throws Exception {
		Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class)
				.putExtra(GloableData.GOOD_ID, id));
		// A non-empty good name means the detail reply has been handled, so callers can read the
		// other fields at once.
		AppRun.waitFor(() -> AppRun.texts(detail.findViewById(R.id.tv_good_name)).size() > 0);
		return detail;
	}

	private static int backgroundOf(View view) {
		// Gives the drawable resource id that the ImageView's background was created from, so
		// tests can compare it with R.drawable values; the view must be an ImageView.
		return shadowOf(((ImageView) view).getBackground()).getCreatedFromResId();
	}
}
