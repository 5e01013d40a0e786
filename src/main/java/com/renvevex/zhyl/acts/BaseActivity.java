/*
 * Common base for the app's screens. onCreate locks portrait, sets the layout from getResource,
 * and sets up the shared title bar when hasTitle is true. It then calls initView and getData, in
 * that order. The hardware back key is routed to each subclass's onBack. startActivity and
 * startActivityForResult play the forward animation, and afterFinish plays the return one, so
 * subclasses call it right after finish. Title helpers rely on initTitle having looked up the
 * title views first.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevex.zhyl.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Holds the simple name of the concrete subclass, not BaseActivity, since getClass runs on the
	 * instance.
	 */
	protected String TAG = this.getClass().getSimpleName();

	// 界面左边按钮
	protected LinearLayout titleLeftLL;
	protected ImageView titleLeftIV;
	// 界面标题
	protected TextView titleTV;
	// 界面右边按钮
	protected LinearLayout titleRightLL;
	protected TextView titleRightTV;
	protected ImageView titleRightIV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The layout must be set before initTitle and initView, because both look up views by id
		// in it.
		setContentView(getResource());
		if (hasTitle()) {
			initTitle();
		}
		// initView runs before getData, so data loaded in getData can go into views that already
		// exist.
		initView();
		getData();
	}

	// 设置布局文件资源
	protected abstract int getResource();

	// 是否显示标题栏
	protected abstract boolean hasTitle();

	// 当点击了手机上的返回键
	protected abstract void onBack();

	// 初始化视图
	protected abstract void initView();

	// 获取界面初始数据
	protected void getData() {

	};

	// 当事件发生的时候回调
	protected void onViewClick(int id) {

	};

	protected void afterFinish() {
		// Called after finish; it replaces the default exit transition with the return animation.
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches the default handling, so the screen closes only
		// if the subclass's onBack calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Setting the transition right after the start applies the forward animation to that
		// launch.
		overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
	}

	/**
	 * activity原始跳转，采用默认跳转动画
	 */
	public void defaultStartActivity(Intent intent) {
		// Calls the superclass directly, skipping the overridden startActivity, so no custom
		// transition is set.
		super.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Lets subclasses register this activity as a click listener and switch on the view id in
		// onViewClick.
		onViewClick(v.getId());
	}

	/**
	 * 
	 * 初始化通用的标题栏
	 * 
	 * void
	 */
	private void initTitle() {
		if (hasTitle()) {
			titleLeftLL = (LinearLayout) findViewById(R.id.ll_title_left);
			titleLeftIV = (ImageView) findViewById(R.id.iv_left);
			titleTV = (TextView) findViewById(R.id.tv_title);

			titleRightIV = (ImageView) findViewById(R.id.iv_right);
			titleRightLL = (LinearLayout) findViewById(R.id.ll_title_right);
			titleRightTV = (TextView) findViewById(R.id.tv_right);

			// Both sides start hidden; setTileLeft and the setTileRight helpers make them visible
			// when a subclass configures them.
			titleLeftLL.setVisibility(View.GONE);
			titleRightLL.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 设置右边标题背景，点击事件
	 * 
	 * void
	 */
	protected void setTileRightImage(int id, View.OnClickListener listener) {
		if (hasTitle()) {
			titleRightLL.setVisibility(View.VISIBLE);
			titleRightTV.setVisibility(View.GONE);
			// An id of 0 keeps the current image while still showing the right button.
			if (id != 0)
				titleRightIV.setBackgroundResource(id);
			titleRightLL.setOnClickListener(listener);
		}
	}
	protected void setTileRightImage(int id) {
		if (hasTitle()) {
			titleRightLL.setVisibility(View.VISIBLE);
			titleRightTV.setVisibility(View.GONE);
			if (id != 0)
				titleRightIV.setBackgroundResource(id);
		}
	}

	/**
	 * 
	 * 设置右侧标题文字和点击事件
	 * 
	 * void
	 */
	protected void setTileRightText(int id, View.OnClickListener listener) {
		if (hasTitle()) {
			titleRightLL.setVisibility(View.VISIBLE);
			titleRightIV.setVisibility(View.GONE);
			// id is a string resource here; 0 keeps the existing text.
			if (id != 0)
				titleRightTV.setText(id);
			titleRightLL.setOnClickListener(listener);
		}
	}

	/**
	 * 
	 * 设置右侧标题文字和点击事件
	 * 
	 * void
	 */
	protected void setTileRightText(String right, View.OnClickListener listener) {
		if (hasTitle()) {
			titleRightLL.setVisibility(View.VISIBLE);
			titleRightIV.setVisibility(View.GONE);
			// A null or empty string leaves the previous text in place.
			if (!TextUtils.isEmpty(right))
				titleRightTV.setText(right);
			titleRightLL.setOnClickListener(listener);
		}
	}

	protected void setTileRightTextColor(int color) {
		// This helper does not check hasTitle, so it needs the title views to have been looked up.
		titleRightTV.setTextColor(color);
	}

	/**
	 * 
	 * 设置左边标题按钮背景
	 * 
	 * void
	 */
	protected void setTileLeft(int id, View.OnClickListener listener) {
		if (hasTitle()) {
			titleLeftLL.setVisibility(View.VISIBLE);
			if (id != 0)
				titleLeftIV.setBackgroundResource(id);
			titleLeftLL.setOnClickListener(listener);
		}
	}

	/**
	 * 
	 * 设置标题文字
	 * 
	 * void
	 */
	protected void setTitle(String title) {
		if (hasTitle()) {
			titleTV.setText(title);
		}
	}

	/**
	 * Both setTitle overloads write only to titleTV and do nothing when hasTitle is false; super
	 * is not called, so the platform title is left as it was.
	 */
	@Override
	public void setTitle(int titleId) {
		if (hasTitle()) {
			titleTV.setText(titleId);
		}
	}

}
