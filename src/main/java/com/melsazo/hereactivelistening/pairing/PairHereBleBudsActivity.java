/*
 * Hosts pairing behind a toolbar with an up arrow, swapping the scanning fragment and the retry
 * fragment into the content container as the fragment reports its outcome. On success it marks the
 * bond source as settings and closes itself two seconds later. On failure it shows the retry
 * fragment, and retryPairing puts a fresh scanning fragment back.
 */
package com.melsazo.hereactivelistening.pairing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import butterknife.Bind;

import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;

@ContentView(R.layout.activity_toolbar_and_content)
public class PairHereBleBudsActivity extends BaseActivity implements PairHereBleBudsListener {

    public static final String TAG = PairHereBleBudsActivity.class.getSimpleName();

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        // The toolbar is installed as the action bar first so that the next line has an action bar
        // on which to enable the up arrow.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs only on a fresh start, so a fragment restored after recreation is kept.
        if (savedInstanceState == null) {
            retryPairing();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onPairingSucceeded(IDevice device) {
        Log.d(TAG, "Pairing succeeded");
        getHereAnalyticsEngine().setLastBondSource(IAnalyticsEngine.BondingSource.Settings);
        // The handler uses the calling thread's looper, and finish is deferred by 2000 ms instead
        // of running at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onPairingFailed(PairError error, @Nullable Object details) {
        Log.d(TAG, "Pairing failed");
        getSupportFragmentManager().beginTransaction().replace(R.id.content, RetryPairHereBleBudsFragment.newInstance(error)).commit();
    }

    @Override
    public void retryPairing() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, PairHereBleBudsFragment.newInstance()).commit();
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, PairHereBleBudsActivity.class);
    }
}
