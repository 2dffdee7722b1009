/*
 * Supplies the dashboard's three pages and their tab views, ordered by the DashboardTab enum:
 * position i maps to values()[i], and a tab maps back through its ordinal. getItem builds a new
 * fragment for a position. getTabView inflates a tab layout that shows the tab's title string and
 * records it by position.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

import java.util.Map;
import java.util.WeakHashMap;

public class DashboardPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Declaration order fixes each tab's position. Reordering the constants moves pages, titles
	 * and the indicators DashboardActivity finds by ordinal.
	 */
	public enum DashboardTab {
		Volume(R.string.Icon_Volume),
		LiveEq(R.string.Icon_TruEq),
		Filters(R.string.Icon_Filters);

		private int titleResId;

		DashboardTab(@StringRes int titleResId) {
			this.titleResId = titleResId;
		}

		@StringRes
		public int getTitleResId() {
			return titleResId;
		}

		public Fragment getNewFragment() {
			switch (this) {
				case Volume:
					return VolumeFragment.newInstance();
				case LiveEq:
					return LiveEQFragment.newInstance();
				case Filters:
					return FilterCategoriesFragment.newInstance();

				default:
					// Reached only if a constant without a case here is added.
					throw new IllegalStateException("bad tab");
			}
		}
	}


	private final Context context;

	private Map<Integer, View> tabViews = new WeakHashMap<>();

	public DashboardPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public int getCount() {
		return DashboardTab.values().length;
	}

	@Override
	public Fragment getItem(int position) {
		DashboardTab tab = tabForPosition(position);

		return tab.getNewFragment();
	}


	public View getTabView(int position, ViewGroup parent) {

		// Inflated without attaching; the parent supplies only layout parameters.
		View v = LayoutInflater.from(context).inflate(R.layout.dashboard_tab, parent, false);
		TextView tabTitleView = ButterKnife.findById(v, R.id.tab_icon);
		tabTitleView.setText(tabForPosition(position).getTitleResId());
		tabViews.put(position, v);

		return v;
	}

	private DashboardTab tabForPosition(int position) {
		// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return DashboardTab.values()[position];
	}

	public int getPositionForTabEnum(DashboardTab tab) {
		return tab.ordinal();
	}
}
