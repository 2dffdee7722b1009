/*
 * Screen that collects a user's description, gathers log files through DebugUtils and hands the
 * first resulting file to a share chooser as an email-style message. The share button drives the
 * flow: onShareLogsClicked shows progress and disables the button. The log task's continuation
 * restores both on the UI thread, then either builds the share intent or shows a failure toast.
 * onActivityResult closes the screen once the chooser returns with anything other than a cancel.
 */
package com.melsazo.hereactivelistening.settings.logs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.app.debugging.DebugUtils;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;

import java.io.File;

@ContentView(R.layout.activity_share_logs)
public class ShareLogsActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.share_logs_button)
    Button mShareLogsButton;
    @Bind(R.id.share_logs_progress)
    ProgressBar mProgressBar;
    @Bind(R.id.share_logs_description)
    TextView mDescriptionText;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        // Registering the toolbar first gives getSupportActionBar an action bar on which to show
        // the up arrow.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Progress stays hidden until a share starts.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The up arrow closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @OnClick(R.id.share_logs_button)
    void onShareLogsClicked() {
        mProgressBar.setVisibility(View.VISIBLE);
        mShareLogsButton.setEnabled(false);


        // The description is read once here, on the UI thread, so edits made while logs are being
        // gathered are not included.
        final String description = mDescriptionText.getText().toString();
        DebugUtils.getLogfiles().continueWith(new Continuation<String[], Void>() {
            @Override
            public Void then(Task<String[]> task) throws Exception {
                // The continuation runs on the UI thread executor, so views can be touched here;
                // the button is re-enabled whatever the outcome.
                mProgressBar.setVisibility(View.INVISIBLE);
                mShareLogsButton.setEnabled(true);
                // Only a task that completed with at least one path counts as success, and only
                // the first path is shared; for example, a result of two paths shares just index
                // 0.
                if(!task.isFaulted() && !task.isCancelled() && task.getResult() != null && task.getResult().length > 0) {

                    File logZip = new File(task.getResult()[0]);
                    // A path to a missing or unreadable file shows a toast, and the thrown
                    // exception ends the continuation before any intent is built.
                    if (!logZip.exists() || !logZip.canRead()) {
                        Toast.makeText(ShareLogsActivity.this,"Dumped logs not found",Toast.LENGTH_SHORT).show();
                        throw new IllegalStateException();
                    }

                    // FileProvider turns the file into a content URI under the app's declared
                    // authority, and the read-grant flag below lets the chosen app open it.
                    Uri zipUri = FileProvider.getUriForFile(ShareLogsActivity.this, "com.melsazo.hereactivelistening.fileprovider", logZip);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"beta-logs@example.com"});
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "[Android] Here Active Listening logs");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Logs are attached.\n User description:\n\n" + description);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, zipUri);
                    shareIntent.setType("text/plain");
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 3 is the value onActivityResult checks for.
                    startActivityForResult(Intent.createChooser(shareIntent, getResources().getText(R.string.share_logs_button)), 3);
                } else {
                    Toast.makeText(ShareLogsActivity.this,"Failed to dump logs",Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED for the share request finishes the screen; other
        // request codes still reach the base class.
        if(requestCode == 3 && resultCode != RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hearShake() {
        // Shaking does nothing on this screen
    }

    /**
     * Callers use this intent to open the screen; it carries no extras.
     */
    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, ShareLogsActivity.class);
    }
}
