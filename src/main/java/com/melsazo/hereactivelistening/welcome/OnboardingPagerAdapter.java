/*
 * Supplies four onboarding pages to a view pager in fixed order: OnboardingVolumeFragment,
 * OnboardingEqFragment, OnboardingFiltersFragment and OnboardingRegisterFragment. A new instance
 * is built each time the pager asks for a position.
 */
package com.melsazo.hereactivelistening.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melsazo.hereactivelistening.infra.BaseFragment;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    public OnboardingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; a larger count would reach the default branch
        // and throw.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        switch(position) {
            case 0:
                fragment = OnboardingVolumeFragment.newInstance();
                break;
            case 1:
                fragment = OnboardingEqFragment.newInstance();
                break;
            case 2:
                fragment = OnboardingFiltersFragment.newInstance();
                break;
            case 3:
                fragment = OnboardingRegisterFragment.newInstance();
                break;
            default:
                // Any position outside 0 to 3 ends here.
                throw new IllegalStateException("bad tab");
        }
        return fragment;
    }
}
