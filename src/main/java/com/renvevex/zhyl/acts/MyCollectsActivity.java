/*
 * Shows the user's saved items in three swipeable pages, one for each collection type: shop, good
 * and circle. Each page is a CollectionFragment that learns its type from the COLLECT_TYPE
 * argument. The pager adapter serves the pages by position, and the tab strip shows the adapter's
 * titles. The adapter also records which page is in front, and back handling asks that page first.
 */
package com.renvevex.zhyl.acts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.fragments.CollectionFragment;
import com.renvevex.zhyl.views.CategoryTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCollectsActivity extends BaseActivity {

	private CategoryTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Set by the adapter each time the pager makes a page primary. onBack reads it, so it is
	 * expected to be non-null once the pager has laid out its first page.
	 */
	private CollectionFragment currentFragment;

	private ArrayList<CollectionFragment> fragments = new ArrayList<CollectionFragment>();

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.my_orders_act;
	}

	@Override
	protected void onBack() {
		// The visible page gets the back key first, and the activity closes only when that page's
		// onBackKey returns false.
		if (!currentFragment.onBackKey()) {
			finish();
			afterFinish();
		}
	}

	@Override
	protected void initView() {
		setTitle("我的收藏");
		setTileLeft(0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});

		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
		tabs.setVisibility(View.VISIBLE);
		pager = (ViewPager) findViewById(R.id.view_pager);
		CollectionFragment shopFragment = new CollectionFragment();
		Bundle b1 = new Bundle();
		b1.putString(GloableData.COLLECT_TYPE, GloableData.COLLECT_TYPE_SHOP);
		shopFragment.setArguments(b1);
		CollectionFragment goodFragment = new CollectionFragment();
		Bundle b2 = new Bundle();
		b2.putString(GloableData.COLLECT_TYPE, GloableData.COLLECT_TYPE_GOOD);
		goodFragment.setArguments(b2);
		CollectionFragment circleFragment = new CollectionFragment();
		Bundle b3 = new Bundle();
		b3.putString(GloableData.COLLECT_TYPE, GloableData.COLLECT_TYPE_CIRCLE);
		circleFragment.setArguments(b3);
		// The order here must match the titles in MyPagerAdapter: position 0 is shop under 店铺, 1
		// is good under 服务, and 2 is circle under 社区圈.
		fragments.add(shopFragment);
		fragments.add(goodFragment);
		fragments.add(circleFragment);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		private final List<String> catalogs;
		private final HashMap<String, Fragment> fragmentHashMap;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			catalogs = new ArrayList<String>();
			fragmentHashMap = new HashMap<String, Fragment>();
			catalogs.add("店铺");
			catalogs.add("服务");
			catalogs.add("社区圈");
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return catalogs.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from the title list while getItem indexes fragments, so both lists
			// need the same length or getItem fails for a missing position.
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			currentFragment = (CollectionFragment) object;
			super.setPrimaryItem(container, position, object);
		}
	}

}
