package com.renvevex.zhyl;

import android.app.Activity;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: creates App, launches the launcher activity against the server that
 * zhyl.server.address names, waits for the home screen's notices and prints what the screen shows.
 * Run it with mvn test -Dtest=AppStart (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.useStandInServer();
	}

	@Test
	public void start() throws Exception {
		final Activity main = AppRun.launch();
		final ListView news = (ListView) main.findViewById(R.id.lv_news);
		AppRun.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
		System.out.println("=== " + main.getClass().getSimpleName() + " ===");
		for (String text : AppRun.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
