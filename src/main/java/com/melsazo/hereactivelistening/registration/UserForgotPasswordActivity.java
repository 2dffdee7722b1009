/*
 * Lets a user request a password reset by email. The email field is validated on each edit, and
 * the reset button is enabled only while the field holds a valid address. Clicking the button, or
 * pressing Enter on it, calls resetPassword, which checks validity again, shows a blocking
 * progress dialog and asks the user manager for the reset. The callback dismisses the dialog, then
 * either shows a success toast and finishes or shows an error dialog with the exception's message.
 * An email passed in the intent extra fills in the field on first creation.
 */
package com.melsazo.hereactivelistening.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.profile.ProfileUtils;
import com.melsazo.hereactivelistening.widgets.HereEditText;

import javax.inject.Inject;

@ContentView(R.layout.activity_forgot_password)
public class UserForgotPasswordActivity extends BaseActivity {

    private static final String TAG = UserSignInActivity.class.getSimpleName();

    private boolean isEmailValid;

    @Inject
    IUserManager userManager;


    @Bind(R.id.forgot_password_reset_button)
    View mResetPasswordButton;

    @Bind(R.id.forgot_password_email_input)
    HereEditText mEmailInput;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);

        getAppGraphComponent().inject(this);
        // Lets an Enter key on the focused button start the reset. Only ACTION_DOWN counts, so one
        // key press triggers a single reset instead of one on the down event and another on the up
        // event.
        mResetPasswordButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            resetPassword(getEmail());
                            consumed = true;
                            break;
                    }
                }
                return consumed;
            }
        });

        // The field is prefilled only on first creation; after recreation it keeps its restored
        // text. The extra is removed once read, so it is used a single time.
        if (savedInstanceState == null) {
            String email = getIntent().getStringExtra("EXTRA_USER_NAME");
            if (email != null) {
                getIntent().removeExtra("EXTRA_USER_NAME");
                // setText fires the bound text watcher, so onEmailChanged runs and sets
                // isEmailValid for the prefilled address.
                mEmailInput.setText(email);
            }
        }
        // Applies the starting state. With no prefilled email, isEmailValid is still false, so the
        // button starts disabled.
        updateResetButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.forgot_password_exit_button)
    protected void onExitClicked() {
        onBackPressed();
    }

    @OnTextChanged(value = R.id.forgot_password_email_input)
    void onEmailChanged(CharSequence s) {
        isEmailValid = ProfileUtils.isValidEmail(getEmail());
        mEmailInput.setValid(isEmailValid);
        updateResetButton();
    }

    boolean updateResetButton() {
        boolean isEnabled = isEmailValid;
        mResetPasswordButton.setEnabled(isEnabled);
        return isEnabled;
    }

    @OnClick(R.id.forgot_password_reset_button)
    void onResetButtonClicked() {
        resetPassword(getEmail());
    }

    String getEmail() {
        return mEmailInput.getText().toString().trim();
    }

    protected void resetPassword(String email) {
        // Guards both entry points, the click and the Enter key: nothing happens while the email
        // is invalid.
        if (updateResetButton()) {
            // Progress dialog
            final ProgressDialog progressDialog = ProgressDialog.show(UserForgotPasswordActivity.this,
                    getString(R.string.forgot_password_progress_dialog_title), getString(R.string.forgot_password_progress_dialog_message), false);

            getUserManager().resetPassword(email, new IUserManager.ResetPasswordCallback() {
                @Override
                public void onPasswordReset(IUserManager.PasswordResetEvent event) {
                    final UserForgotPasswordActivity activity = UserForgotPasswordActivity.this;
                    final IUserManager.UserManagerException exception = event.mException;
                    // The callback can arrive after the activity has started closing, so dismiss
                    // is attempted only while the activity is still alive.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        progressDialog.dismiss();
                    }
                    if (exception == null) {
                        Toast.makeText(activity, R.string.forgot_password_reset_successfully, Toast.LENGTH_LONG).show();
                        // The toast still appears after finish because a Toast is not tied to the
                        // activity's window.
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.forgot_password_reset_error_dialog_title);
                        builder.setMessage(exception.getLocalizedMessage())
                                .setPositiveButton(R.string.signin_error_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
        }
    }

    public static Intent getNavigationIntent(Context context) {
        Intent intent = new Intent(context, UserForgotPasswordActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an instance already on top of the task instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent getNavigationIntent(Context context, String email) {
        Intent intent = new Intent(context, UserForgotPasswordActivity.class);
        intent.putExtra("EXTRA_USER_NAME", email);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

}
