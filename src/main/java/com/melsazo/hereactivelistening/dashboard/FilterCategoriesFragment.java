/*
 * Shows a vertical list of filter categories from FilterCategoriesAdapter, with this fragment
 * acting as both the category handler and the filter item handler for it. Tapping a filter toggles
 * it on the active or demo device, first reporting any filter it replaces to analytics, then
 * redraws the category row that holds it. Tapping a category's more action opens
 * FilterListActivity with shared-element transitions. The @Subscribe handlers redraw the whole
 * list when the active device or its filters change. An EXTRA_FOCUSED_CATEGORY name in the
 * activity intent scrolls the list to that category on resume or when the tab becomes visible, and
 * the extra is then removed so it applies once.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import butterknife.Bind;

import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.FilterCategoryImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.dashboard.data.FilterCategoriesAdapter;
import com.melsazo.hereactivelistening.dashboard.presenters.FilterItemPresenter;
import com.melsazo.hereactivelistening.dashboard.viewholders.FilterCategoryViewHolder;
import com.melsazo.hereactivelistening.filters.FilterListActivity;
import com.melsazo.hereactivelistening.filters.FilterListFragment;
import com.melsazo.hereactivelistening.filters.FilterViewHolder;
import com.melsazo.hereactivelistening.hacks.sharedelements.LeakFreeSupportSharedElementCallback;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * The {@link FilterCategoriesFragment} purpose is to show the list of
 * {@link FilterCategoryImpl}s.
 * Each {@link FilterCategoryImpl} can be clicked to navigate to see the full page of {@link FilterImpl}s
 * registered under it.
 */
@ContentView(R.layout.fragment_filter_categories)
public class FilterCategoriesFragment extends BaseFragment
        implements FilterCategoriesAdapter.FilterCategoryHandler, FilterItemPresenter.FilterItemHandler {
    /**
     * Intent extra key holding a category name; scrollToFocusedCategory reads it and then removes
     * it from the intent.
     */
    public static final String EXTRA_FOCUSED_CATEGORY = "EXTRA_FOCUSED_CATEGORY";

    /**
     * Filled by FilterCategoriesFragment$$ViewBinder and cleared by its unbind, so it can be null
     * outside the view's lifetime; setUserVisibleHint checks for that.
     */
    @Bind(R.id.filters_list) RecyclerView mRecyclerView;

    /**
     * Set by FilterCategoriesFragment_MembersInjector when onViewCreated calls inject.
     */
    @Inject Bus eventBus;

    LinearLayoutManager layoutManager;
    FilterCategoriesAdapter adapter;


    /**
     * Attaches an empty arguments bundle; the focused category comes from the activity intent, not
     * from the arguments.
     */
    public static FilterCategoriesFragment newInstance() {
        FilterCategoriesFragment fragment = new FilterCategoriesFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToFocusedCategory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs the generated members injector, which first injects BaseFragment's fields and then
        // sets eventBus.
        getAppGraphComponent().inject(this);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // The fragment is passed twice, as the category handler for "more" clicks and as the
        // filter item handler for filter clicks and active-state queries.
        adapter = new FilterCategoriesAdapter(getAppModel(), this, this);
        mRecyclerView.setAdapter(adapter);


        // Returning true lets change animations reuse the existing holder instead of animating a
        // copy, so notifyItemChanged in onFilterClick redraws the same row in place.
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override // Always reuse the updated view holder
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };

        mRecyclerView.setItemAnimator(animator);

        getToastViewManager().setToastsToIgnore(ToastStateManager.ToastType.FilterEnabled); // We don't show the "filter enabled" toasts here

        // Toasts for this tab are hosted in R.id.toast_area through the child fragment manager.
        getToastViewManager().setToastView(getChildFragmentManager(), R.id.toast_area);
    }

    /**
     * Returns defaultValue when the intent has no extras bundle or lacks the key. Needs the
     * fragment to be attached, because getActivity() is dereferenced without a check.
     */
    String getIntentStringExtra(String key, String defaultValue) {
        String val = defaultValue;
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            val = extras.getString(key, defaultValue);
        }
        return val;
    }

    public void scrollToCategory(@Nullable String category) {
        // A negative position means the adapter found no category with that name, so the list
        // stays where it is.
        int pos = adapter.positionForCategoryWithName(category);
        if (pos >= 0) {
            mRecyclerView.smoothScrollToPosition(pos);
        }
    }

    @Subscribe
    public void onDeviceActivityEvent(IAppModel.ActiveDeviceChangedEvent e) {
        // Active state is read from the active or demo device on every bind, so a device switch
        // redraws every row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggle the selected filter, then update the UI with the animation of the state transition.
     */
    @Override
    public void onFilterClick(FilterImpl filter, FilterViewHolder filterVh) {
        // The toggle applies to the active device, or to the demo device when none is active.
        IDevice device = getAppModel().getActiveOrDemoDevice();


        // Tags the change with Filter as the reason for both the EQ and effect changes and Manual
        // as the filter reason, for analytics.
        DeviceEvents.EventArgs args = DeviceEvents.EventArgs.with(IAnalyticsEngine.EqChangedReason.class,
                IAnalyticsEngine.EqChangedReason.Filter)
                .put(IAnalyticsEngine.EffectChangedReason.class, IAnalyticsEngine.EffectChangedReason.Filter)
                .put(IAnalyticsEngine.FilterChangedReason.class, IAnalyticsEngine.FilterChangedReason.Manual);

        // Clicking the filter that is already active turns it off; otherwise it becomes the active
        // one.
        if (isFilterActive(filter)) {
            // If it is active, this should disable the active filters and reload the equalizer

            DeviceUtils.disableFiltersAndReloadEq(device, args);
        } else {

            // If there is another filter active, report it as replaced
            Set<FilterImpl> activeFilters = device.getActiveFilters();
            // Only the first filter returned by the set's iterator is reported as replaced, even
            // when several are active.
            if (activeFilters.size() > 0) {
                getHereAnalyticsEngine().setFilter(activeFilters.iterator().next(),
                        IAnalyticsEngine.FilterChangedReason.OtherFilterSelected, false);
            }

            // Else, toggle the filter
            DeviceUtils.toggleFilter(device, filter, args);

        }

        // Maps the clicked filter holder back to its enclosing category row, so only that one row
        // is rebound; the bus handlers redraw the full list when the device posts a filter update.
        FilterCategoryViewHolder holder = adapter.getCategoryViewHolderFromFilterViewHolder(filterVh);
        int pos = holder.getAdapterPosition();

        adapter.notifyItemChanged(pos);
    }

    /**
     * @return true if the provided filter is selected (by user choice or automatically)
     */
    @Override
    public boolean isFilterActive(FilterImpl filter) {
        // Asks the active or demo device on every call; nothing is cached here, so the answer
        // follows any change the model makes on its own.
        return getAppModel().getActiveOrDemoDevice().isFilterActive(filter);
    }

    /**
     * Navigate to the FilterListActivity together with the right parameters. Add a nice transition animation.
     */
    @Override
    public void onFilterCategoryMoreClicked(
            FilterCategoryImpl filterCategory, final FilterCategoryViewHolder holder) {
        startActivityWithTransition(filterCategory, holder);
    }

    /**
     * Collects shared elements: the system bar backgrounds, the dashboard header, the category
     * image and each filter preview. It then starts FilterListActivity for the category with a
     * scene transition.
     */
    public void startActivityWithTransition(FilterCategoryImpl filterCategory, final FilterCategoryViewHolder holder) {
        Activity activity = getActivity();
        // Find needed shared elements
        List<Pair<View, String>> sharedElements = new ArrayList<>();

        final View dashboardHeader = activity.findViewById(R.id.dashboard_header);

        // The system bar background views exist only from Lollipop on and may still be absent, so
        // each is added only when it is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View navigation = activity.findViewById(android.R.id.navigationBarBackground);
            final View status = activity.findViewById(android.R.id.statusBarBackground);
            if (navigation != null) {
                sharedElements.add(Pair.create(navigation, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
            }
            if (status != null) {
                sharedElements.add(Pair.create(status, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
            }
        }

        // The header and the category image are paired with the FilterListFragment constants, so
        // the opened screen can match its views to them.
        sharedElements.add(Pair.create(dashboardHeader, FilterListFragment.TRANSITION_NAME_ABOVE));

        sharedElements.add(Pair.create(holder.mFilterCategoryImage, FilterListFragment.TRANSITION_NAME_IMAGE));


        // Each preview child is shared under its own transition name, so every preview filter can
        // animate to its place on the next screen.
        int numChildren = holder.mFilterPreviewContainer.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            View child = holder.mFilterPreviewContainer.getChildAt(i);
            sharedElements.add(Pair.create(child, ViewCompat.getTransitionName(child)));
        }

        // makeSceneTransitionAnimation takes an array, so the list is copied into a raw Pair array
        // of the same size.
        Pair<View, String>[] sharedElementsArray = new Pair[sharedElements.size()];
        sharedElements.toArray(sharedElementsArray);

        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElementsArray);

        // Installs a LeakFreeSupportSharedElementCallback as the exit callback before starting;
        // its override only delegates to the superclass mapping.
        ActivityCompat.setExitSharedElementCallback(getActivity(), new LeakFreeSupportSharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
            }
        });

        Intent intent = FilterListActivity.getNavigationIntent(activity, filterCategory);

        // The options bundle carries the shared-element transition to the new activity.
        ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());
    }


    /**
     * Used to refresh our view whenever some filters may have changed
     */
    @Subscribe
    public void onActiveFiltersChanged(DeviceEvents.FiltersUpdatedEvent event) {
        // Any change to the device's filters redraws every category row, including rows that did
        // not start the change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, when mRecyclerView and the
        // adapter are still null, so the scroll is skipped then and onResume does it instead.
        if(isVisibleToUser && mRecyclerView != null) {
            scrollToFocusedCategory();
        }
        // Navigation to the Filters tab is reported only when the tab becomes visible and an
        // analytics engine is available.
        if (isVisibleToUser && (getHereAnalyticsEngine() != null)) {
            getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.FiltersTab);
        }
    }

    /**
     * For example, an intent with extra X scrolls to X on the first resume and removes the extra;
     * later resumes or visibility changes find null and leave the scroll position alone.
     */
    void scrollToFocusedCategory() {
        String focusedCategory = getIntentStringExtra(EXTRA_FOCUSED_CATEGORY, null);
        if (focusedCategory != null) {
            scrollToCategory(focusedCategory);
        }
        // The extra is removed even when it was absent or the category was not found, so a stale
        // name is never applied later.
        getActivity().getIntent().removeExtra(EXTRA_FOCUSED_CATEGORY);
    }
}
