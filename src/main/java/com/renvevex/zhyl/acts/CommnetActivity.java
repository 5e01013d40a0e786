/*
 * Lets the user rate and review one order passed in the launching Intent, then posts the review.
 * initView reads the OrderBean and user id, shows the item image, sets the star bar to 5 and wires
 * the submit button to comment. comment builds the request from the text, the rounded star mark
 * and the order's ids, and on success closes the screen with RESULT_OK.
 */
package com.renvevex.zhyl.acts;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.OrderBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;
import com.renvevex.zhyl.views.StarBar;

import java.util.HashMap;

/**
 * 评价页面
 */
public class CommnetActivity extends BaseActivity{
	
	private OrderBean bean;	
	private ImageView potraitIV;
	private EditText contentET;
	private StarBar fenSB;
	private TextView commentTV;
	
	private String userId;
	
	@Override
	protected int getResource() {
		return R.layout.comment_act;
	}
	
	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("发表评价");
		setTileLeft(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		
		// The launching Intent must carry an OrderBean under ORDER_OBJ, since initView and comment
		// both dereference it.
		bean = (OrderBean) getIntent().getSerializableExtra(GloableData.ORDER_OBJ);
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		
		potraitIV = (ImageView) findViewById(R.id.iv_good_potrait);
		contentET = (EditText) findViewById(R.id.et_content);
		fenSB = (StarBar) findViewById(R.id.sb_fen);
		commentTV = (TextView) findViewById(R.id.tv_comment);
		
		// Starts the bar at a mark of 5.
		fenSB.setStarMark(5);
		ImageLoaderUtil.getImageLoader().displayImage(bean.getImg(), potraitIV);
		
		commentTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});
	}


	private void comment(){
		String content = contentET.getText().toString();
		// Non-empty text is URL-encoded; empty text is sent as an empty string.
		if(!TextUtils.isEmpty(content)){
			content = Tools.urlEncode(content, "");
		}else{
			content = "";
		}
		
		// Rounds the mark half up to a whole number: 3.5 gives 4 and 3.4 gives 3.
		int star = (int) (fenSB.getStarMark()+ 0.5);
		
		HashMap<String, String> params = new HashMap<String, String>();
		// cid is the order id, sid its shop and gid its item; remarks is always sent empty.
		params.put("cid", bean.getId());
		params.put("userid", userId);
		params.put("evaluate", content);
		params.put("star", star + "");
		params.put("remarks", "");
		params.put("sid", bean.getShopInfoId());
		params.put("gid", bean.getWaresInfoId());
		
		HttpTools.request(this, HttpUrls.COMMENT_ORDER_URL, params, true, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String data, String msg) {
				// On success the tip, RESULT_OK and finish run on the UI thread.
				runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Tips.instance.tipShort("发表评价成功");
					setResult(RESULT_OK);
					finish();
					afterFinish();
				}
			});
			}
			
			@Override
			public void onFailed(int respCode, String msg) {
				Tips.instance.tipShort("发表评价失败," + respCode + "-" + msg);
			}
			
			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("发表评价失败,请检查您的网络");
			}
		});
	}
}
