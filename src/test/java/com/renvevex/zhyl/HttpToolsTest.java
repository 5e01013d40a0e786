/*
 * Calls HttpTools.request directly and records which of its three callbacks runs, what it gets and
 * whether it runs on the main looper. The cases cover a JSON list and a six-digit code as success,
 * a server-side 400 and an HTTP 404 as failed, and a closed port as a connection failure.
 */
package com.renvevex.zhyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.useStandInServer();
	}

	/** What a request's callback was given, and whether it ran on the main thread. */
	private static List<String> request(String url, String key, String value) throws Exception {
		// got holds two entries once a callback runs: its text, then "true" or "false" for the
		// main-thread check, which every call here must pass.
		final List<String> got = new ArrayList<String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		HttpTools.request(null, url, params, false, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String data, String msg) {
				got.add("success:" + data);
				got.add(String.valueOf(Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void onFailed(int respCode, String msg) {
				got.add("failed:" + respCode + ":" + msg);
				got.add(String.valueOf(Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void onConnectFailed() {
				got.add("connect failed");
				got.add(String.valueOf(Looper.myLooper() == Looper.getMainLooper()));
			}
		});
		// The reply comes back asynchronously, so the helper polls until a callback has added
		// something.
		AppRun.waitFor(() -> !got.isEmpty());
		assertEquals("true", got.get(1));
		return got;
	}

	@Test
	public void successGivesTheDataAsTextOnTheMainThread() throws Exception {
		String list = request(HttpUrls.SERVICE_TYPE_LIST_URL, "page", "1").get(0);
		assertTrue(list, list.startsWith("success:[{") && list.contains("\"GoodsTypeName\""));
		String code = request(HttpUrls.GET_REGIST_CHECK_CODE_URL, "tel", "13700000001").get(0);
		assertTrue(code, code.matches("success:\\d{6}"));
	}

	@Test
	public void failedResultHttpErrorAndNoConnectionEachHaveTheirCallback() throws Exception {
		String failed = request(HttpUrls.LOGIN_URL, "tel", "13700000002").get(0);
		// Logging in a number with no account fails with respCode 400 and a message that is not
		// empty.
		assertTrue(failed, failed.startsWith("failed:400:") && failed.length() > "failed:400:".length());
		String status = request(GloableData.SERVER_ADDRESS + "/page/none.aspx", "tel", "1").get(0);
		assertTrue(status, status.startsWith("failed:404:"));
		// Binding port 0 takes any free port and the try closes it at once, so a request to that
		// port finds nobody listening and gets onConnectFailed.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertEquals("connect failed", request("http://127.0.0.1:" + closed + "/ZHYLT", "tel", "1").get(0));
	}
}
