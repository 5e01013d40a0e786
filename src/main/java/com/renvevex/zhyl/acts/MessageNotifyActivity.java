/*
 * Shows four message-notification switches and keeps each one's on/off state in preferences.
 * initView looks up the four image views, paints each from its stored flag, then registers the
 * activity as their click listener. onViewClick flips the stored flag for the tapped view and
 * repaints that view. Preferences hold the only state, so after each tap the switch is redrawn
 * from the value just written.
 */
package com.renvevex.zhyl.acts;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.utils.PreferenceHelper;

public class MessageNotifyActivity extends BaseActivity {

	private ImageView receiveIV, showDetailIV, voiceIV, shakeIV;

	@Override
	protected int getResource() {
		return R.layout.msg_notify_act;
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
		setTitle("消息提醒");
		setTileLeft(0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});

		receiveIV = (ImageView) findViewById(R.id.iv_receive);
		showDetailIV = (ImageView) findViewById(R.id.iv_show_detail);
		voiceIV = (ImageView) findViewById(R.id.iv_voice);
		shakeIV = (ImageView) findViewById(R.id.iv_shake);

		// Drawing happens before the listeners are attached, so the first frame already matches
		// the stored flags. The views must be looked up first, or these calls would dereference
		// null fields.
		setReceiveState();
		setShowDetailState();
		setVoiceState();
		setShakeState();

		receiveIV.setOnClickListener(this);
		showDetailIV.setOnClickListener(this);
		voiceIV.setOnClickListener(this);
		shakeIV.setOnClickListener(this);
	}

	/**
	 * Receive, show-detail and voice default to on when never stored, and only shake defaults to
	 * off. A fresh install therefore shows three open switches and one closed one.
	 */
	private void setReceiveState() {
		boolean flag = PreferenceHelper.getBoolean(GloableData.SWITCH_RECEIVE,
				true);
		if (flag) {
			receiveIV.setBackgroundResource(R.drawable.switch_open);
		} else {
			receiveIV.setBackgroundResource(R.drawable.switch_close);
		}
	}

	private void setShowDetailState() {
		boolean flag = PreferenceHelper.getBoolean(
				GloableData.SWITCH_SHOW_DETAIL, true);
		if (flag) {
			showDetailIV.setBackgroundResource(R.drawable.switch_open);
		} else {
			showDetailIV.setBackgroundResource(R.drawable.switch_close);
		}
	}

	private void setVoiceState() {
		boolean flag = PreferenceHelper
				.getBoolean(GloableData.SWITCH_VOICE, true);
		if (flag) {
			voiceIV.setBackgroundResource(R.drawable.switch_open);
		} else {
			voiceIV.setBackgroundResource(R.drawable.switch_close);
		}
	}

	private void setShakeState() {
		boolean flag = PreferenceHelper
				.getBoolean(GloableData.SWITCH_SHAKE, false);
		if (flag) {
			shakeIV.setBackgroundResource(R.drawable.switch_open);
		} else {
			shakeIV.setBackgroundResource(R.drawable.switch_close);
		}
	}

	@Override
	protected void onViewClick(int id) {
		switch (id) {
		case R.id.iv_receive:
			// Each case reads with the same default its setter uses, so the first tap flips what
			// is shown. For example, an unset receive key reads true, writes false, and the switch
			// turns closed.
			boolean isReceive = !PreferenceHelper.getBoolean(
					GloableData.SWITCH_RECEIVE, true);
			PreferenceHelper.putBoolean(GloableData.SWITCH_RECEIVE, isReceive);
			setReceiveState();
			break;
		case R.id.iv_show_detail:
			boolean isShowDetail = !PreferenceHelper.getBoolean(
					GloableData.SWITCH_SHOW_DETAIL, true);
			PreferenceHelper.putBoolean(GloableData.SWITCH_SHOW_DETAIL,
					isShowDetail);
			setShowDetailState();
			break;
		case R.id.iv_voice:
			boolean isVoice = !PreferenceHelper.getBoolean(
					GloableData.SWITCH_VOICE, true);
			PreferenceHelper.putBoolean(GloableData.SWITCH_VOICE, isVoice);
			setVoiceState();
			break;
		// With shake never stored, !false stores true and the switch opens.
		case R.id.iv_shake:
			boolean isShake = !PreferenceHelper.getBoolean(
					GloableData.SWITCH_SHAKE, false);
			PreferenceHelper.putBoolean(GloableData.SWITCH_SHAKE, isShake);
			setShakeState();
			break;
		}
	}

}
