/*
 * Backs a ViewPager with a fixed list of prebuilt views. instantiateItem adds the view at a
 * position to the container and returns that view as the page key. isViewFromObject matches by
 * identity, and destroyItem removes the view again. A null list reports zero pages.
 */
package com.os.soft.lottery115.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用的ViewPager适配器：每页是一个预先建好的View，显示时加入ViewPager，销毁时移出。
 */
public class CommonPagerAdapter extends PagerAdapter {
	private List<View> views;

	public CommonPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
