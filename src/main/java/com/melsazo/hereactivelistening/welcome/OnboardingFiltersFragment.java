/*
 * Shows a short, non-interactive list of filters and plays a fake tap on the first row each time
 * the page becomes visible. startHint posts hintRunnable, which presses the first row's background
 * and then, shortly after, releases it and rebinds that row. isFilterActive reports the first
 * filter as active while hintActive is set, so the rebind shows it switched on. stopHint clears
 * the flag, drops any pending hint and rebinds the row to its inactive look.
 */
package com.melsazo.hereactivelistening.welcome;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.dashboard.presenters.FilterItemPresenter;
import com.melsazo.hereactivelistening.filters.FilterViewHolder;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;

@ContentView(R.layout.fragment_onboarding_filters)
public class OnboardingFiltersFragment extends BaseFragment
        implements FilterItemPresenter.FilterItemHandler {

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    DummyFiltersAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Shared by the hint runnables and isFilterActive, and it decides how the first row looks
     * whenever that row is rebound.
     */
    boolean hintActive;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startHint();
            if (getHereAnalyticsEngine() != null) {
                getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.OnboardingFilters);
            }
        } else {
            stopHint();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Category -1 lists every category, but only the first 3 rows are shown, so the filter
        // list must hold at least 3 entries.
        adapter = new DummyFiltersAdapter(this, -1) {
            @Override
            public int getItemCount() {
                return 3;
            }
        };
        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // rebind updated items in place instead of swapping view holders
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
    }

    private void startHint() {
        if (mRecyclerView != null) {
            hintActive = true;
            // Waits 450 ms before the fake tap; without a view, nothing is scheduled and the flag
            // stays unchanged.
            mRecyclerView.postDelayed(hintRunnable, 450);
        }
    }

    private void stopHint() {
        hintActive = false;
        // Pending callbacks are removed and row 0 rebound only while the RecyclerView has a
        // handler.
        if (mRecyclerView != null && mRecyclerView.getHandler() != null) {
            mRecyclerView.getHandler().removeCallbacks(hintRunnable);
            adapter.updateFilterItemView(adapter.getFilter(0));
        }
    }

    private Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            if (layoutManager.getChildCount() > 0) {
                final View view = layoutManager.getChildAt(0);
                final Drawable background = view.getBackground();
                final DummyFiltersAdapter filterAdapter = adapter;
                // Places the ripple hotspot a quarter of the way across and halfway down the row,
                // for example (100, 50) for a 400 by 100 row.
                DrawableCompat.setHotspot(background, view.getWidth() / 4, view.getHeight() / 2);
                background.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 120 ms the pressed state is cleared and row 0 is rebound;
                        // hintActive is still true, so the row now binds as active.
                        background.setState(new int[0]);
                        filterAdapter.updateFilterItemView(filterAdapter.getFilter(0));
                    }
                }, 120);
            }
        }
    };

    public static OnboardingFiltersFragment newInstance() {
        return new OnboardingFiltersFragment();
    }

    @Override
    public void onFilterClick(FilterImpl filter, FilterViewHolder holder) {

    }

    @Override
    public boolean isFilterActive(FilterImpl filter) {
        return hintActive && filter.equals(adapter.getFilter(0));
    }
}
