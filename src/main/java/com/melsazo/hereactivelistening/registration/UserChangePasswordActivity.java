/*
 * Hosts ChangePasswordFragment under a toolbar that serves as the action bar, with an up arrow.
 * The fragment is added only on a fresh start, because after recreation the fragment manager
 * restores it and adding it again would stack a second copy. The activity closes when the up arrow
 * is pressed or when a UserPasswordChangedEvent arrives from the bus.
 */
package com.melsazo.hereactivelistening.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;

import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.squareup.otto.Subscribe;

@ContentView(R.layout.activity_toolbar_and_content)
public class UserChangePasswordActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, ChangePasswordFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, UserChangePasswordActivity.class);
    }

    /**
     * Receives the event the fragment posts after saving, so a successful save closes this screen.
     */
    @Subscribe
    public void onPasswordChanged(IUser.UserPasswordChangedEvent event) {
        finish();
    }
}
