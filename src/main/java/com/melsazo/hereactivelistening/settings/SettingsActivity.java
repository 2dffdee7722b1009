/*
 * Hosts the settings preference list under a toolbar whose up arrow closes the screen. Callers
 * open it through getNavigationIntent.
 */
package com.melsazo.hereactivelistening.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;

@ContentView(R.layout.activity_toolbar_and_content)
public class SettingsActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);

        // The toolbar must be installed as the action bar before getSupportActionBar is called, or
        // that call returns null.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // SettingsFragment, and skipping this keeps it instead of swapping in a new one.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();

            // Add the settings Fragment to the UI
            getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    /**
     * The up arrow (android.R.id.home) finishes this activity and reports the item as handled. Any
     * other item goes to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
