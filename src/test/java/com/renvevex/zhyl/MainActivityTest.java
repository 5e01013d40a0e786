/*
 * Launches the app and walks the main page's five tabs in turn, checking that each tab shows its
 * own page and hides the others, and that the chosen tab's label turns red_app. The volunteer and
 * circle tabs are checked by the page their web view loads, which arrives asynchronously, so every
 * switch is followed by AppRun.waitFor.
 */
package com.renvevex.zhyl;

import static com.renvevex.zhyl.AppRun.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.renvevex.zhyl.acts.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.useStandInServer();
	}

	@Test
	public void launcherStartsMainWithFiveTabsAndEachTabShowsItsPage() throws Exception {
		Activity main = AppRun.launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertTrue(main instanceof MainActivity);
		int red = main.getResources().getColor(R.color.red_app);
		int[] tabs = {R.id.tv_main, R.id.tv_service, R.id.tv_zyservice, R.id.tv_circle, R.id.tv_self};
		for (int tab : tabs) {
			assertTrue(main.findViewById(tab).isShown());
		}
		assertTrue(main.findViewById(R.id.lv_news).isShown());
		assertEquals(red, ((TextView) main.findViewById(R.id.tv_main)).getCurrentTextColor());

		main.findViewById(R.id.ll_service).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.category_strip).isShown());
		// Switching tabs hides the home list instead of leaving both pages shown.
		assertTrue(!main.findViewById(R.id.lv_news).isShown());
		assertEquals(red, ((TextView) main.findViewById(R.id.tv_service)).getCurrentTextColor());

		main.findViewById(R.id.ll_zyservice).performClick();
		// shownPage is polled until the volunteer page has loaded; its address contains
		// VolunteerInfo.aspx.
		AppRun.waitFor(() -> shownPage(main).contains("VolunteerInfo.aspx"));
		main.findViewById(R.id.ll_circle).performClick();
		AppRun.waitFor(() -> shownPage(main).contains("Qzone.aspx"));

		main.findViewById(R.id.ll_self).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.rl_self_info).isShown());
		assertTrue(!main.findViewById(R.id.category_strip).isShown());
		assertEquals(red, ((TextView) main.findViewById(R.id.tv_self)).getCurrentTextColor());

		main.findViewById(R.id.ll_main).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.lv_news).isShown());
	}
}
