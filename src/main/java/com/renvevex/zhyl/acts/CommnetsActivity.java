/*
 * Shows the signed-in user's comments (评 价) in a list that is loaded once from the server.
 * initView reads the stored user id, finds the list view and calls getCommnets, which posts the id
 * to MY_COMMENTS_URL. The callback parses the reply into MyCommnetBean objects, appends them to
 * myCommnetBeans, then sends message 1 to the handler, which attaches MyCommentsAdapter over that
 * list. The back key and the title's left button both finish the page the same way.
 */
package com.renvevex.zhyl.acts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.adapters.MyCommentsAdapter;
import com.renvevex.zhyl.domain.MyCommnetBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommnetsActivity extends BaseActivity {

	private String userId;

	private ListView commentsLV;

	private MyCommentsAdapter adapter;

	/**
	 * Shared by the request callback, which appends to it, and the adapter, which is handed this
	 * same list when it is created.
	 */
	private ArrayList<MyCommnetBean> myCommnetBeans = new ArrayList<MyCommnetBean>();

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it
	 * handles messages on the looper of that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only the first message creates the adapter. getCommnets runs once per initView,
				// and the beans are all added before the message is sent, so the list is already
				// full when the adapter is attached.
				if (null == adapter) {
					adapter = new MyCommentsAdapter(CommnetsActivity.this,
							myCommnetBeans);
					commentsLV.setAdapter(adapter);
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.comments_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("评 价");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});

		// Falls back to an empty string when no user id was saved, and that empty id is still
		// sent.
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");

		commentsLV = (ListView) findViewById(R.id.lv_comments);

		getCommnets();
	}

	private void getCommnets() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		HttpTools.request(this, HttpUrls.MY_COMMENTS_URL, params, true,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						// A reply of three characters or fewer, such as "[]", counts as no
						// comments: nothing is parsed, no message is sent and the list gets no
						// adapter.
						if (!TextUtils.isEmpty(data) && data.length() > 3) {
							JSONArray array = Tools
									.transStringToJsonArray(data);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = Tools
										.getJsonObjFromJsonArray(array, i);
								MyCommnetBean bean = new MyCommnetBean();
								// Each field is copied only when its key is present, so a missing
								// key leaves that bean property at whatever MyCommnetBean starts
								// with.
								if (object.has("evaluate"))
									bean.setEvaluate(Tools
											.getValueFromJson(object,
													"evaluate"));

								if (object.has("star"))
									bean.setStar(Tools.getValueFromJson(object,
											"star"));

								// Keeps the text before the first space; a value without a space
								// is kept whole.
								if (object.has("date"))
									bean.setDate(Tools
											.getValueFromJson(object, "date")
											.split(" ")[0]);

								// The server's img value is prefixed with
								// GloableData.IMAGE_PRIFIX_URL before it is stored.
								if (object.has("img"))
									bean.setImg(GloableData.IMAGE_PRIFIX_URL
											+ Tools.getValueFromJson(object,
													"img"));

								if (object.has("goodsname"))
									bean.setGoodName(Tools.getValueFromJson(
											object, "goodsname"));

								if (object.has("price"))
									bean.setPrice(Tools.getValueFromJson(
											object, "price"));

								if (object.has("count"))
									bean.setCount(Tools.getValueFromJson(object,
											"count"));

								if (object.has("goodsinfo"))
									bean.setGoodInfo(Tools.getValueFromJson(
											object, "goodsinfo"));
								myCommnetBeans.add(bean);
							}
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFailed(int respCode, String msg) {
						// The tip shows the response code and the message joined by a dash, and
						// the list is left as it was.
						Tips.instance.tipShort("获取评价失败," + respCode + "-" + msg);
					}

					@Override
					public void onConnectFailed() {
						Tips.instance.tipShort("获取评价失败,请检查您的网络");
					}
				});
	}

}
