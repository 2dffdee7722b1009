/*
 * Main screen after sign-in: a toolbar, a side drawer holding a battery header and a bypass
 * switch, and three pager tabs for volume, effects and filters. onCreateEx binds, injects and
 * wires everything and builds the tabs. onResume then selects the tab named by the intent extra
 * and removes the extra, so it is applied once per intent. Otto handlers refresh the tab
 * "modified" dots, the battery header and the bypass switch from the active or demo device. The
 * status bar colour blends toward the drawer colour as the drawer slides.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.infra.RequiresSignIn;
import com.melsazo.hereactivelistening.settings.SettingsActivity;
import com.melsazo.hereactivelistening.toasts.ToastManager;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;
import com.melsazo.hereactivelistening.widgets.BatteryLevelIndicator;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * The activity is its own drawer listener, navigation listener and toast delegate, so those
 * callbacks arrive on this instance.
 */
@RequiresSignIn
@ContentView(R.layout.activity_dashboard)
public class DashboardActivity
		extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener,
		DrawerLayout.DrawerListener,
		ToastManager.ToastManagerDelegate {

	/**
	 * Holds one of the TAB_NAME values; any other value leaves the current tab selected.
	 */
	public static final String EXTRA_TAB_KEY = "EXTRA_TAB_KEY";

	public static final String TAB_NAME_VOLUME = "volume";
	public static final String TAB_NAME_EFFECTS = "effects";
	public static final String TAB_NAME_FILTERS = "filters";
	public static final String TAB_DEFAULT = TAB_NAME_VOLUME;

	@Inject
	HereBleDeviceProvider bleDeviceProvider;

	/**
	 * Stays null until getAppGraphComponent().inject runs in onCreateEx.
	 */
	@Inject
	ToastManager toastManager;

	/**
	 * These drawer header and menu views are found by hand in onCreateEx, because the generated
	 * view binder does not fill them.
	 */
	Switch bypassSwitch;
	TextView batteryValueText;
	TextView batteryLabel;
	BatteryLevelIndicator batteryIndicator;
	View batteryPowerButton;

	DashboardPagerAdapter pagerAdapter;
	ActionBarDrawerToggle drawerToggle;

	/**
	 * Filled by DashboardActivity$$ViewBinder.bind and cleared by its unbind.
	 */
	@Bind(R.id.drawer_layout)
	DrawerLayout mDrawerLayout;
	@Bind(R.id.navigation_view)
	NavigationView mNavigationView;
	@Bind(R.id.tabs)
	TabLayout mTabLayout;
	@Bind(R.id.toolbar)
	Toolbar mToolbar;
	@Bind(R.id.dashboard_pager)
	ViewPager mViewPager;
	@Bind(R.id.dashboard_header)
	View mDashboardHeader;

	ArgbEvaluator argbEvaluator;
	/**
	 * Holds the window's original status bar colour and is the start point of the blend in
	 * updateStatusBarColor; it stays 0 below Lollipop.
	 */
	int statusBarColor;

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		// The sign-in gate finished this activity before its layout was set.
		if (isFinishing()) {
			return;
		}
		setSupportActionBar(mToolbar);

		// Must run before the toastManager calls below, which would otherwise use a null field.
		getAppGraphComponent().inject(this);

		argbEvaluator = new ArgbEvaluator();
		// getStatusBarColor exists only from API 21; updateStatusBarColor checks the same level,
		// so the unread 0 is never used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusBarColor = getWindow().getStatusBarColor();
		}

		// Locked closed, the drawer cannot be swiped open; the toolbar toggle still opens it from
		// code. onDrawerOpened unlocks it and onDrawerClosed locks it again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout, mToolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		// This activity's drawer callbacks each forward to drawerToggle, so the toggle icon still
		// tracks the drawer.
		mDrawerLayout.setDrawerListener(this);
		mNavigationView.setNavigationItemSelectedListener(this);
		mDashboardHeader.bringToFront();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The battery widgets live in header view 0 of the navigation view, not in the activity
		// layout.
		batteryValueText = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.dashboard_level_battery_value_text);
		batteryLabel = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.dashboard_level_battery_label);
		batteryIndicator = (BatteryLevelIndicator) mNavigationView.getHeaderView(0).findViewById(R.id.battery_indicator_widget);

		batteryPowerButton = mNavigationView.getHeaderView(0).findViewById(R.id.battery_power_button);
		// The bypass switch is the action view of the bypass menu item.
		bypassSwitch = (Switch) mNavigationView.getMenu().findItem(R.id.nav_menu_bypass).getActionView();

		batteryPowerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips sleep mode on whichever device is active, or the demo device.
				getAppModel().getActiveOrDemoDevice()
						.setSleepModeEnabled(!getAppModel().getActiveOrDemoDevice().isSleepModeEnabled(), null);
			}
		});

		batteryPowerButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long press resets the device only in internal builds, yet returns true in
				// every build, so the press is consumed either way.
				if (HereBuildConfig.isInternalBuild()) {
					DeviceUtils.reset(getAppModel().getActiveOrDemoDevice());
				}

				return true;
			}
		});

		bypassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change is reported with the Manual reason.
				DeviceUtils.setBypassEnabled(getAppModel().getActiveOrDemoDevice(),
						isChecked,
						DeviceEvents.EventArgs.with(IAnalyticsEngine.BypassChangedReason.class, IAnalyticsEngine.BypassChangedReason.Manual));
			}
		});

		// The dashboard asks the toast manager to ignore the bypass and filter toasts.
		toastManager.setToastsToIgnore(
				ToastStateManager.ToastType.BypassEnabledToast,
				ToastStateManager.ToastType.FilterEnabled);

		// While a toast is shown, onToastShown disables the bypass switch; onToastHidden enables
		// it again.
		toastManager.setDelegate(this);

		// Must run after the drawer views above are found, because both methods use them.
		updateBatteryUi();
		setupTabs();

		// On a fresh start, a missing tab extra defaults to the volume tab. When state is
		// restored, no default is added, so the pager's restored page stays unless the intent
		// still names a tab.
		if (savedInstanceState == null) {
			if (!getIntent().hasExtra(EXTRA_TAB_KEY)) {
				getIntent().putExtra(EXTRA_TAB_KEY, TAB_DEFAULT);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the drawer's state is restored, so the toggle icon matches whether the drawer
		// is open.
		drawerToggle.syncState();
	}

	@Override
	protected void onStart() {
		super.onStart();

		onDashboardVisible();
		toastManager.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		toastManager.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the blend for the current drawer state: 1 when open, 0 when closed.
		updateStatusBarColor(mDrawerLayout.isDrawerOpen(Gravity.START) ? 1f : 0f);
		getAppModel().onStart();

		// The tab is selected and then the extra is dropped, so a later resume keeps the user's
		// current tab. onNewIntent installs any new intent, whose extra is then honoured here.
		String tabName = getExtraString(EXTRA_TAB_KEY, null);
		selectTab(tabName);
		getIntent().removeExtra(EXTRA_TAB_KEY);
	}

	/**
	 * Returns defaultValue when the intent has no extras bundle at all. Otherwise it relies on
	 * Bundle.getString, which also returns the default for a missing key.
	 */
	String getExtraString(String key, String defaultValue) {
		if (getIntent().getExtras() == null) {
			return defaultValue;
		}

		return getIntent().getExtras().getString(key, defaultValue);
	}

	private void setupTabs() {
		pagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 2 keeps every page's fragment alive from any position.
		mViewPager.setOffscreenPageLimit(2);
		// Creates one tab per adapter page. The loop below then replaces each tab's content with
		// the adapter's custom view.
		mTabLayout.setupWithViewPager(mViewPager);

		for (int i = 0; i < mTabLayout.getTabCount(); ++i) {
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			if (tab != null) {
				tab.setCustomView(pagerAdapter.getTabView(i, mTabLayout));
			}
		}

		// Must follow the loop, because the indicators are found inside the custom tab views.
		updateTabIndicators();
	}

	/**
	 * Maps a name to a tab and selects it. For example, "effects" gives LiveEq at position 1; null
	 * or an unknown name changes nothing.
	 */
	void selectTab(@Nullable String tabName) {
		DashboardPagerAdapter.DashboardTab dashboardTab = null;
		if (tabName != null) {
			switch (tabName) {
				case TAB_NAME_VOLUME:
					dashboardTab = DashboardPagerAdapter.DashboardTab.Volume;
					break;

				case TAB_NAME_EFFECTS:
					dashboardTab = DashboardPagerAdapter.DashboardTab.LiveEq;
					break;

				case TAB_NAME_FILTERS:
					dashboardTab = DashboardPagerAdapter.DashboardTab.Filters;
					break;
			}
		}

		if (dashboardTab != null) {
			int tabPosition = pagerAdapter.getPositionForTabEnum(dashboardTab);
			TabLayout.Tab tab = mTabLayout.getTabAt(tabPosition);

			if (tab != null) {
				tab.select();

				View tabView = tab.getCustomView();
				if (tabView != null) {
					tabView.setSelected(true);
				}
			}
		}
	}

	public void updateTabIndicators() {
		updateFilterTabIndicator();
		updateVolumeTabIndicator();
		updateEqTabIndicator();
	}

	//DrawerLayout handling
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// slideOffset runs from 0 when closed to 1 when fully open.
		drawerToggle.onDrawerSlide(drawerView, slideOffset);
		updateStatusBarColor(slideOffset);
	}

	/**
	 * Blends linearly from the original colour to the drawer colour; at 0.5 the result is halfway
	 * between them. From API 23 the light-status-bar flag is cleared above 0.5, giving light
	 * icons, and set at or below it, giving dark icons.
	 */
	void updateStatusBarColor(@FloatRange(from = 0.0, to = 1.0) float slideOffset) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor((int) argbEvaluator.evaluate(slideOffset,
					statusBarColor,
					ContextCompat.getColor(this, R.color.dashboard_drawer_status_bar_color)));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

				if (slideOffset > 0.5) {
					systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}

				getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		drawerToggle.onDrawerOpened(drawerView);
		// Unlocked while open, so the user can swipe the drawer closed.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		drawerToggle.onDrawerClosed(drawerView);
		// Locked again once closed, so a swipe cannot reopen it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		drawerToggle.onDrawerStateChanged(newState);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer before it leaves the screen.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so the next onResume reads this intent's tab extra.
		setIntent(intent);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		// Handle navigation view item clicks here.
		switch (menuItem.getItemId()) {
			// There is no break here: after settings starts, control falls into the next case and
			// returns true.
			case R.id.nav_menu_settings:
				startActivity(SettingsActivity.getNavigationIntent(this));

			case R.id.nav_menu_firmware_update:
				// Firmware update and settings report the item as handled; every other item
				// returns false.
				return true;

			default: {
				// do nothing
			}
		}

		return false;
	}

	public static Intent getNavigationIntent(Context context) {
		return getNavigationIntent(context, TAB_DEFAULT);
	}

	public static Intent getNavigationIntent(Context context, String tabName) {
		Intent i = new Intent(context, DashboardActivity.class);
		i.putExtra(EXTRA_TAB_KEY, tabName);

		return i;
	}

	void updateBypassSwitch() {
		// Sets the switch from the device's current bypass state.
		bypassSwitch.setChecked(DeviceUtils.isBypassEnabled(getAppModel().getActiveOrDemoDevice()));
	}

	void onDashboardVisible() {

	}

	@Subscribe
	public void onUserPropertiesChanged(IUser.UserPropertyChangedEvent event) {

	}

	@Subscribe
	public void onUserPictureChanged(IUser.UserPictureChangedEvent event) {

	}


	/**
	 * Returns true as soon as any EQ band has a nonzero gain. If none does, it returns true when
	 * at least one effect is active. For example, all gains 0 and one effect gives true.
	 */
	boolean hasEqOrEffects() {
		boolean hasEqChanges = false;
		for (BiquadFilterGroup bfg : getAppModel().getActiveOrDemoDevice().getEqualizerConfig().getBands()) {
			if (bfg.getGain() != 0) {
				hasEqChanges = true;
				break;
			}
		}

		if (!hasEqChanges) {
			hasEqChanges = getAppModel().getActiveOrDemoDevice().getActiveEffects().size() != 0;
		}

		return hasEqChanges;
	}

	boolean isVolumeModified() {
		// The volume tab counts as modified when the volume is not 0 or high SPL is on.
		return getAppModel().getActiveOrDemoDevice().getVolume() != 0 || getAppModel().getActiveOrDemoDevice().isHighSplEnabled();
	}

	boolean hasActiveFilters() {
		return getAppModel().getActiveOrDemoDevice().getActiveFilters().size() != 0;
	}

	/**
	 * An index at or past the tab count is ignored. A missing tab, custom view or indicator also
	 * changes nothing, and a hidden dot uses GONE.
	 */
	void setTabModifiedIndicator(int tabIndex, boolean show) {
		if (tabIndex < mTabLayout.getTabCount()) {
			TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
			if (tab != null) {
				View tabView = tab.getCustomView();
				if (tabView != null) {
					View indicator = tabView.findViewById(R.id.tab_modified_indicator);
					if (indicator != null) {
						indicator.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				}
			}
		}
	}

	void updateEqTabIndicator() {
		// Uses the enum ordinal as the tab index, which matches the adapter because
		// getPositionForTabEnum also returns the ordinal.
		setTabModifiedIndicator(DashboardPagerAdapter.DashboardTab.LiveEq.ordinal(), hasEqOrEffects());
	}

	void updateVolumeTabIndicator() {
		setTabModifiedIndicator(DashboardPagerAdapter.DashboardTab.Volume.ordinal(), isVolumeModified());
	}

	void updateFilterTabIndicator() {
		setTabModifiedIndicator(DashboardPagerAdapter.DashboardTab.Filters.ordinal(), hasActiveFilters());
	}

	void updateBatteryUi() {
		// Charging takes precedence over the level. A negative level means unavailable and empties
		// the indicator. Otherwise the fraction is level / 100, so 73 gives 0.73. The charging
		// branch leaves the previous fraction in place.
		int level = (int) getAppModel().getActiveOrDemoDevice().getBatteryLevel();
		boolean isCharging = DeviceUtils.isCharging(getAppModel().getActiveOrDemoDevice());
		if (isCharging) {
			batteryLabel.setEnabled(true);
			batteryValueText.setEnabled(true);
			batteryValueText.setText(R.string.drawer_header_battery_charging);

		} else if (level < 0) {
			batteryLabel.setEnabled(false);
			batteryValueText.setEnabled(false);
			batteryValueText.setText(R.string.drawer_header_battery_unavailable);
			batteryIndicator.setBatteryFraction(0f);

		} else {
			batteryLabel.setEnabled(true);
			batteryValueText.setEnabled(true);
			batteryValueText.setText(getString(R.string.drawer_header_battery_percent, level));
			batteryIndicator.setBatteryFraction(level / 100f);
		}

		// The power button shows as activated when sleep mode is off, and is hidden while
		// charging.
		batteryPowerButton.setActivated(!getAppModel().getActiveOrDemoDevice().isSleepModeEnabled());
		batteryPowerButton.setVisibility(isCharging ? View.GONE : View.VISIBLE);
		batteryIndicator.setCharging(isCharging);
	}

	@Override
	public void onToastHidden() {
		bypassSwitch.setEnabled(true);
	}

	@Override
	public void onToastShown() {
		bypassSwitch.setEnabled(false);
	}

	// Otto Events
	@Subscribe
	public void onEffectsEvent(DeviceEvents.EffectsUpdatedEvent effectsUpdatedEvent) {
		// Each device event refreshes only the indicator it can affect; effects and EQ changes
		// both affect the EQ tab.
		updateEqTabIndicator();
	}

	@Subscribe
	public void onEqChangedEvent(DeviceEvents.EqChangedEvent eqChangedEvent) {
		updateEqTabIndicator();
	}

	@Subscribe
	public void onFiltersEvent(DeviceEvents.FiltersUpdatedEvent filtersUpdatedEvent) {
		updateFilterTabIndicator();
	}

	@Subscribe
	public void onSplChangedEvent(DeviceEvents.SplChangedEvent splChangedEvent) {
		updateVolumeTabIndicator();
	}

	@Subscribe
	public void onVolumeChangedEvent(DeviceEvents.VolumeChangedEvent volumeChangedEvent) {
		updateVolumeTabIndicator();
	}


	@Subscribe
	public void onActiveDeviceChanged(IAppModel.ActiveDeviceChangedEvent activeDeviceChangedEvent) {
		// A new active device can change everything, so all three indicators, the battery header
		// and the bypass switch are rebuilt.
		updateTabIndicators();
		updateBatteryUi();
		updateBypassSwitch();
	}

	@Subscribe
	public void onBatteryLevelChanged(DeviceEvents.BatteryLevelChangedEvent batteryLevelChangedEvent) {
		updateBatteryUi();
	}

	@Subscribe
	public void onBypassChanged(DeviceEvents.BypassChangedEvent e) {
		updateBypassSwitch();
	}
}
