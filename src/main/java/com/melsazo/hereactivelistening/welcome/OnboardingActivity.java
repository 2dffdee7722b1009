/*
 * Runs the onboarding pager. It restores the last selected page, fills the ViewPager from
 * OnboardingPagerAdapter, inflates one indicator dot per page, and keeps the dots and the skip
 * button in step with the selected page. The page index is written to the saved-state bundle under
 * selectedPageKey. onCreateEx reads it back before setupPager runs, so the pager opens on that
 * page.
 */
package com.melsazo.hereactivelistening.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;

@ContentView(R.layout.activity_onboarding)
public class OnboardingActivity extends BaseActivity {

    @Bind(R.id.onboarding_pager_indicator) ViewGroup mPagerIndicators;
    @Bind(R.id.onboarding_pager)
    ViewPager mViewPager;
    @Bind(R.id.onboardring_skip_button) View mSkipButton;

    OnboardingPagerAdapter pagerAdapter;
    int currentPage = 0;
    private static String selectedPageKey = "STATE_SELECTED_PAGE";

    @Override
    public void onCreateEx(Bundle savedInstanceState) {

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);

        super.onCreateEx(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to the current value, 0, when the key is absent.
            currentPage = savedInstanceState.getInt(selectedPageKey, currentPage);
        }

        setupPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putInt(selectedPageKey, mViewPager.getCurrentItem());
    }

    void setupPager() {
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        // The indicators must exist before updateIndicators runs, because it reads child i of
        // mPagerIndicators for every page index.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            getLayoutInflater().inflate(R.layout.view_pager_indicator, mPagerIndicators, true);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fades the skip button out only on the last page; with 4 pages, positions 0 to 2
                // show it and position 3 hides it.
                mSkipButton.animate().alpha(position != pagerAdapter.getCount() - 1 ? 1 : 0);
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setCurrentItem(currentPage);
        // Marks the starting page's dot directly instead of relying on the page listener.
        updateIndicators(currentPage);
    }

    @OnClick(R.id.onboardring_skip_button)
    public void onSkipClicked(View button) {
        // Jumps to the last page with a smooth scroll, and the page listener then hides the
        // button.
        mViewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
    }

    void updateIndicators(int newCurrentPage) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            mPagerIndicators.getChildAt(i).setSelected(i == newCurrentPage);
        }
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, OnboardingActivity.class);
    }
}
