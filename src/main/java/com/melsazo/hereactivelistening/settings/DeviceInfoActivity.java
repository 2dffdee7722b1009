/*
 * Hosts a DeviceInfoFragment under a toolbar with an up arrow, passing it the device id that
 * getNavigationIntent put into the launching intent. Callers need getNavigationIntent to build
 * that intent, since the extra key is private.
 */
package com.melsazo.hereactivelistening.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;

@ContentView(R.layout.activity_toolbar_and_content)
public class DeviceInfoActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing here would swap it for a fresh instance.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            // A missing extra yields null, which is passed on as the fragment's id.
            String deviceId = i.getStringExtra(EXTRA_DEVICE_ID_KEY);

            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.content, DeviceInfoFragment.newInstance(deviceId)).
                    commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The up arrow closes the screen; every other item goes to the base class.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
    
    private static final String EXTRA_DEVICE_ID_KEY = "EXTRA_DEVICE_ID_KEY";
    
    public static Intent getNavigationIntent(Context context, String deviceId) {
        Intent i = new Intent(context, DeviceInfoActivity.class);
        i.putExtra(EXTRA_DEVICE_ID_KEY, deviceId);
        return i;
    }
}
