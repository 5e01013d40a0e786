/*
 * Robolectric tests that drive the account pages end to end: registering, logging in, resetting a
 * password, editing the profile and portrait, and logging out. Views are tapped by id through
 * click, which first asserts the view is shown. open pairs a click with AppRun.next to get the
 * page that the click started. Work that waits on the server is awaited with AppRun.waitFor, and
 * server state is checked directly with AppRun.call. The logged-in user lives in shared
 * preferences between steps, so many checks read them through PreferenceHelper.
 */
package com.renvevex.zhyl;

import static com.renvevex.zhyl.AppRun.text;
import static com.renvevex.zhyl.AppRun.type;
import static com.renvevex.zhyl.AppRun.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvevex.zhyl.acts.LoginActivity;
import com.renvevex.zhyl.acts.MainActivity;
import com.renvevex.zhyl.utils.PreferenceHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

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

/**
 * Robolectric supplies the Android framework on the JVM, including the toast, dialog and
 * main-looper shadows used below.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class, and every test relies on the server it sets up.
		AppRun.useStandInServer();
	}

	@Test
	public void registerFromTheLoginPage() throws Exception {
		Activity regist = open(loginPage(), R.id.tv_regist);
		// An empty number is refused first, then an 11-digit number that the page does not accept.
		click(regist, R.id.tv_get_code);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_user_mobile, "12345678901");
		click(regist, R.id.tv_get_code);
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

		// Builds a fresh number for each run. The last eight digits are nanoTime in microseconds
		// modulo 10^8, zero-padded: 1234 microseconds gives 15900001234.
		String phone = "159" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		type(regist, R.id.et_user_mobile, phone);
		click(regist, R.id.tv_get_code);
		// The page fills in the code once the server answers, so the test waits for six digits to
		// appear.
		AppRun.waitFor(() -> text(regist, R.id.et_check_code).matches("\\d{6}"));
		// Advancing the main looper one second makes the button read 59s, so the countdown ticks
		// once a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59s", text(regist, R.id.tv_get_code));

		EditText pwd = (EditText) regist.findViewById(R.id.et_user_pwd);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Each tap on the eye swaps the field between hidden and plain text.
		click(regist, R.id.ll_pwd_visible);
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(regist, R.id.ll_pwd_visible);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Five characters is below the six-character minimum.
		type(regist, R.id.et_user_pwd, "12345");
		click(regist, R.id.tv_regist);
		assertEquals("密码的长度为6-16位", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_user_pwd, "654321");
		String code = text(regist, R.id.et_check_code);
		// Picks a six-digit code that surely differs from the real one, so the wrong-code toast
		// shows.
		type(regist, R.id.et_check_code, code.equals("000000") ? "111111" : "000000");
		click(regist, R.id.tv_regist);
		assertEquals("您输入的短信验证码不正确", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_check_code, code);
		click(regist, R.id.tv_regist);
		// Registration is complete once the page finishes.
		AppRun.waitFor(() -> regist.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Logging in on the server with the same phone and password proves that the account was
		// created.
		assertTrue(AppRun.call("S0001", "tel=" + phone + "&pwd=654321").contains("\"result\":\"1\""));

		// a code that comes after the user left the page is dropped
		Activity left = open(loginPage(), R.id.tv_regist);
		// The 157 prefix on the same eight digits gives a second number, different from the one
		// just registered.
		type(left, R.id.et_user_mobile, "157" + phone.substring(3));
		click(left, R.id.tv_get_code);
		AppRun.leave(left);
		AppRun.waitFor(() -> text(left, R.id.et_check_code).matches("\\d{6}"));
	}

	@Test
	public void logInFromTheProfilePageAndRefreshOnTheNextStart() throws Exception {
		// AppRun.newUser registers an account; the login below succeeds for it with 123456.
		String phone = AppRun.newUser();
		Activity main = AppRun.launch();
		selfTab(main);
		Activity info = open(main, R.id.rl_self_info);
		// The logout row of the profile page leads to the login page.
		Activity login = open(info, R.id.tv_logout);
		assertTrue(login instanceof LoginActivity);

		click(login, R.id.tv_login);
		assertEquals("请输入用户手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user_mobile, phone);
		click(login, R.id.tv_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user_pwd, "000000");
		click(login, R.id.tv_login);
		// The wrong-password answer comes back asynchronously, so the toast is awaited rather than
		// asserted at once.
		AppRun.waitFor(() -> "登录失败,密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, R.id.et_user_pwd, "123456");
		click(login, R.id.tv_login);
		AppRun.waitFor(() -> login.isFinishing());
		assertTrue(AppRun.next(login) instanceof MainActivity);
		// After login, the phone, id and a default nickname are stored, but no password. With
		// phone 15900001234, substring(7) is 1234, so the nickname is 用户1234.
		assertEquals(phone, PreferenceHelper.getString(GloableData.SP_USER_MOBILE, ""));
		assertEquals("", PreferenceHelper.getString(GloableData.SP_USER_PASSWORD, ""));
		String id = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		assertEquals("用户" + phone.substring(7), PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, ""));

		// Changes the nickname on the server directly. The value is the URL-encoded UTF-8 form of
		// 老王.
		AppRun.call("S0024", "userid=" + id + "&nickname=%E8%80%81%E7%8E%8B");
		// A new launch fetches the profile again and overwrites the stored nickname, still without
		// storing a password.
		AppRun.launch();
		AppRun.waitFor(() -> "老王".equals(PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, "")));
		assertEquals("", PreferenceHelper.getString(GloableData.SP_USER_PASSWORD, ""));
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		String phone = AppRun.newUser();
		Activity login = loginPage();
		Activity first = open(login, R.id.tv_forget_pwd);
		click(first, R.id.tv_get_code);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(first, R.id.et_mobile, "2345");
		click(first, R.id.tv_get_code);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(first, R.id.et_mobile, phone);
		click(first, R.id.tv_get_code);
		// A valid number finishes the first page and opens the code page.
		AppRun.waitFor(() -> first.isFinishing());

		Activity second = AppRun.next(first);
		// The code page arrives with the code already filled in.
		String code = text(second, R.id.et_check_code);
		assertTrue(code.matches("\\d{6}"));
		// Sixty-one seconds of looper time lets the countdown run out, so the button shows its
		// first label again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(second, R.id.tv_get_code));
		click(second, R.id.tv_get_code);
		// Asking again changes the page's code field while the text box still holds the old code,
		// so going on is refused.
		AppRun.waitFor(() -> !code.equals(AppRun.field(second, "code")));
		click(second, R.id.tv_next);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		// Typing the page's current code lets it continue to the new-password page.
		type(second, R.id.et_check_code, (String) AppRun.field(second, "code"));
		click(second, R.id.tv_next);
		Activity third = AppRun.next(second);

		click(third, R.id.tv_complete);
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(third, R.id.et_pwd, "abcdef");
		click(third, R.id.tv_complete);
		assertEquals("请再次确认密码", ShadowToast.getTextOfLatestToast());
		type(third, R.id.et_check_pwd, "abcdeg");
		click(third, R.id.tv_complete);
		assertEquals("您再次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(third, R.id.et_check_pwd, "abcdef");
		click(third, R.id.tv_complete);
		AppRun.waitFor(() -> third.isFinishing());
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

		// The login page opened at the start is still alive, and it is reused to log in with the
		// new password.
		type(login, R.id.et_user_mobile, phone);
		type(login, R.id.et_user_pwd, "abcdef");
		click(login, R.id.tv_login);
		AppRun.waitFor(() -> login.isFinishing());
		assertTrue(AppRun.next(login) instanceof MainActivity);
	}

	@Test
	public void profileEditsAreSavedAndShown() throws Exception {
		String phone = AppRun.newUser();
		Activity main = AppRun.logIn(phone);
		selfTab(main);
		// Before any edit, the self tab shows the default nickname.
		assertEquals("用户" + phone.substring(7), text(main, R.id.tv_name));
		click(main, R.id.rl_self_info);
		// The info page is started for a result, so the test starts it itself and later hands its
		// result back to main through receiveResult.
		IntentForResult toInfo = shadowOf(main).getNextStartedActivityForResult();
		Activity info = AppRun.start(toInfo.intent);
		assertEquals(phone, text(info, R.id.tv_mobile));
		assertEquals("用户" + phone.substring(7), text(info, R.id.tv_nick_name));
		// The tip is shown while nothing has been filled in.
		assertTrue(info.findViewById(R.id.tv_tip).isShown());

		// These are parallel arrays: the row to tap, the view that shows the value, and the value
		// to type. The space and the ampersand must reach the server unchanged.
		int[] rows = {R.id.rl_real_name, R.id.rl_nick_name, R.id.rl_address, R.id.rl_hobby};
		int[] shown = {R.id.tv_real_name, R.id.tv_nick_name, R.id.tv_address, R.id.tv_hobby};
		String[] values = {"王秀英", "王奶奶", "幸福路 8号", "听戏&下棋"};
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
			Activity edit = AppRun.start(toEdit.intent);
			// Only the first edit also checks that an empty entry is refused.
			if (i == 0) {
				type(edit, R.id.et_content, "");
				click(edit, R.id.ll_title_right);
				assertEquals("填写内容不能为空", ShadowToast.getTextOfLatestToast());
			}
			type(edit, R.id.et_content, values[i]);
			click(edit, R.id.ll_title_right);
			AppRun.waitFor(() -> edit.isFinishing());
			// The edit page's result code goes back to the info page with no data intent, and the
			// info page then shows the typed value.
			shadowOf(info).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), null);
			assertEquals(values[i], text(info, shown[i]));
		}
		click(info, R.id.rl_sex);
		// Item 1 of the sex dialog is 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.waitFor(() -> "女".equals(text(info, R.id.tv_sex)));
		click(info, R.id.rl_age);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker counts months from zero, so month 4 is May and the page shows 1950-05-03.
		picker.updateDate(1950, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> "1950-05-03".equals(text(info, R.id.tv_age)));
		// the portrait is still missing
		assertTrue(info.findViewById(R.id.tv_tip).isShown());
		// Reads the saved profile from the server. Each typed value must appear in quotes, and sex
		// must come just before birthday.
		String saved = AppRun.call("S0023", "userid=" + PreferenceHelper.getString(GloableData.SP_USER_ID, ""));
		for (String value : values) {
			assertTrue(saved, saved.contains("\"" + value + "\""));
		}
		assertTrue(saved, saved.contains("\"Sex\":\"女\",\"Birthday\":\"1950-05-03"));

		// The title's left button finishes the info page, and passing its result intent to main
		// makes main show the new nickname.
		click(info, R.id.ll_title_left);
		shadowOf(main).receiveResult(toInfo.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals("王奶奶", text(main, R.id.tv_name));
	}

	@Test
	public void portraitFromCameraAndGalleryIsShrunkUploadedAndShown() throws Exception {
		// Storage and camera permissions are granted up front, so no request dialog interrupts the
		// flow.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// Registers AppRun.MediaScanner as the content provider for the MediaStore authority.
		Robolectric.setupContentProvider(AppRun.MediaScanner.class, MediaStore.AUTHORITY);
		Activity main = AppRun.logIn(AppRun.newUser());
		selfTab(main);
		Activity info = open(main, R.id.rl_self_info);
		ImageView portrait = (ImageView) info.findViewById(R.id.iv_potrait);

		click(info, R.id.rl_potrait);
		// Item 0 opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test plays the camera: it writes a 1600x1200 JPEG where the intent asked for output,
		// then answers RESULT_OK with no data.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 1600, 1200);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The server must hold 800x600, half of each side. The empty string is the stored path
		// before any upload.
		String path = uploaded(portrait, "", 800, 600);

		click(info, R.id.rl_potrait);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = File.createTempFile("picked", ".jpg");
		writeJpeg(picked, 900, 1800);
		// The gallery answer carries the picked file's URI as its data.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// 900x1800 arrives as 225x450, a quarter of each side, and the stored path must differ
		// from the one left by the camera upload.
		uploaded(portrait, path, 225, 450);

		// a later sex change sends the stored path back, not a prefixed URL that the next start would prefix again
		click(info, R.id.rl_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppRun.waitFor(() -> "男".equals(text(info, R.id.tv_sex)));
		String saved = AppRun.call("S0023", "userid=" + PreferenceHelper.getString(GloableData.SP_USER_ID, ""));
		assertTrue(saved, saved.contains("\"HeadImg\":\"" + PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, "") + "\""));
	}

	@Test
	public void logOutClearsTheProfileAndOpensTheLoginPage() throws Exception {
		Activity main = AppRun.logIn(AppRun.newUser());
		selfTab(main);
		click(main, R.id.rl_self_info);
		IntentForResult toInfo = shadowOf(main).getNextStartedActivityForResult();
		Activity info = AppRun.start(toInfo.intent);
		click(info, R.id.tv_logout);
		// Logout finishes the info page at once and opens the login page.
		assertTrue(info.isFinishing());
		assertTrue(AppRun.next(info) instanceof LoginActivity);
		// The id, phone and nickname are all cleared to empty.
		assertEquals("", PreferenceHelper.getString(GloableData.SP_USER_ID, ""));
		assertEquals("", PreferenceHelper.getString(GloableData.SP_USER_MOBILE, ""));
		assertEquals("", PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, ""));
		// Handing the info page's result to main makes main finish as well.
		shadowOf(main).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(main.isFinishing());
	}

	/** Waits for the upload's tip and new stored path; the server has the shrunk photo, and the page shows it. */
	private static String uploaded(ImageView portrait, String before, int width, int height) throws Exception {
		// Both conditions are needed, since the toast alone could be left over from an earlier
		// upload, so the stored path must also have changed.
		AppRun.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())
				&& !before.equals(PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, "")));
		String path = PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, "");
		// The stored path is relative; IMAGE_PRIFIX_URL turns it into the URL the image is fetched
		// from.
		BufferedImage onServer = ImageIO.read(new URL(GloableData.IMAGE_PRIFIX_URL + path));
		assertEquals(width + "x" + height, onServer.getWidth() + "x" + onServer.getHeight());
		// The shown bitmap's pixel size need not match the file, so only its aspect ratio is
		// compared, within 0.05.
		AppRun.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
				&& Math.abs(ratio(((BitmapDrawable) portrait.getDrawable()).getBitmap()) - (double) width / height) < 0.05);
		return path;
	}

	private static double ratio(Bitmap bitmap) {
		return (double) bitmap.getWidth() / bitmap.getHeight();
	}

	private static void selfTab(Activity main) throws Exception {
		click(main, R.id.ll_self);
		// The tab switch is awaited until the profile row is visible.
		AppRun.waitFor(() -> main.findViewById(R.id.rl_self_info).isShown());
	}

	private static Activity loginPage() throws Exception {
		return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/** Clicks a view and opens the page that the click asked for. */
	private static Activity open(Activity page, int id) throws Exception {
		click(page, id);
		return AppRun.next(page);
	}

	private static void click(Activity page, int id) {
		View view = page.findViewById(id);
		// performClick works on hidden views too, so asserting visibility first makes a test fail
		// when it taps something the user could not see.
		assertTrue(view.isShown());
		view.performClick();
	}
}
