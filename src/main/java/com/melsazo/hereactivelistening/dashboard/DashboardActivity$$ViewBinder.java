/*
 * Connects a DashboardActivity's layout views to its fields. bind looks up each required view by
 * id in the source and casts it to the field's type. unbind sets those same six fields back to
 * null. Each lookup passes a field description that names the field in the failure message when
 * the view is missing.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class DashboardActivity$$ViewBinder<T extends com.melsazo.hereactivelistening.dashboard.DashboardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws rather than returning null, so a layout without this id fails here
    // and not at a later use.
    view = finder.findRequiredView(source, R.id.dashboard_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.dashboard_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.navigation_view, "field 'mNavigationView'");
    // The header is stored as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.dashboard_header, "field 'mDashboardHeader'");
    target.mDashboardHeader = view;
  }

  /**
   * Clears every field that bind filled, so the activity keeps no view references afterwards.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mDashboardHeader = null;
  }
}
