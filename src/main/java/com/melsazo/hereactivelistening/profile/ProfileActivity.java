/*
 * Hosts the profile screen by placing a new ProfileFragment in the activity's content view on
 * first creation, and offers a static builder for the intent that opens this screen.
 */
package com.melsazo.hereactivelistening.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.RequiresSignIn;

@RequiresSignIn
public class ProfileActivity extends BaseActivity {

    @Override
    public void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        // Attach the fragment only when there is no saved state, because after recreation the
        // fragment manager restores the existing fragment and replacing it again would discard
        // that instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, ProfileFragment.newInstance())
                    .commit();
        }
    }

    public static Intent getNavigationIntent(Context from) {
        return new Intent(from, ProfileActivity.class);
    }
}
