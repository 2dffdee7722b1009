/*
 * Runs the sign-in screen. Edits to the email and password inputs set two validity flags, and
 * updateSignInButton enables the button only when both hold and returns that result. Tapping the
 * button or pressing Enter in the password field calls signIn, which rechecks the flags, shows a
 * progress dialog and asks userManager to sign in. Its callback either opens the signed-in flow in
 * a cleared task or shows an error dialog. An email passed in the launch intent is prefilled once,
 * and focus moves to the password field on the next resume.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.infra.SpanUtils;
import com.melsazo.hereactivelistening.navigation.Navigation;
import com.melsazo.hereactivelistening.profile.ProfileUtils;
import com.melsazo.hereactivelistening.widgets.HereEditText;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

@ContentView(R.layout.activity_signin)
public class UserSignInActivity extends BaseActivity {
    /**
     * Intent extra key for an email to prefill; onCreateEx reads it and then removes it.
     */
    private static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    private static final String TAG = UserSignInActivity.class.getSimpleName();

    @Bind(R.id.signin_button)
    View mSignInButton;
    @Bind(R.id.signin_email_input)
    HereEditText mEmailInput;
    @Bind(R.id.signin_password_input)
    HereEditText mPasswordInput;
    @Bind(R.id.signin_new_user_label)
    TextView mNewUserLabel;
    @Bind(R.id.signin_forgot_password_button)
    TextView mForgotPasswordLabel;

    /**
     * Set only when an email is prefilled. onResume consumes and resets it, so focus is requested
     * a single time.
     */
    private boolean pendingPasswordFocus;
    private boolean emailValid;
    private boolean passwordValid;

    @Inject
    IUserManager userManager;

    /**
     * Registered in onCreateEx and unregistered in onDestroyEx; a sign-in event with no exception
     * finishes this screen.
     */
    private Object busListener = new Object() {
        @Subscribe
        public void onSignIn(IUserManager.SignInEvent event) {
            if (event.mException == null) {
                finish();
            }
        }
    };

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        // Must run before signIn can use userManager.
        getAppGraphComponent().inject(this);

        SpanUtils.getClickableStringRes(mForgotPasswordLabel, new SpanUtils.SpanClickListener() {
            @Override
            public void onSpanClicked(View view) {
                startActivity(UserForgotPasswordActivity.getNavigationIntent(
                        UserSignInActivity.this));
                mForgotPasswordLabel.setId(0);
            }
        });

        SpanUtils.getClickableStringRes(mNewUserLabel, new SpanUtils.SpanClickListener() {
            @Override
            public void onSpanClicked(View view) {
                startActivity(UserRegisterActivity.getNavigationIntent(
                        UserSignInActivity.this));
            }
        });

        // Only an Enter key-down starts sign-in, and that event is consumed. Key-ups and other
        // keys return false so the field handles them as usual. signIn rechecks validity, so
        // pressing Enter with invalid input does nothing.
        mPasswordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            signIn(getEmail(), mPasswordInput.getText().toString());
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        // The prefill happens only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            String userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            if (userName != null) {
                // Removing the extra stops the same email from being applied again if the intent
                // is read later.
                getIntent().removeExtra(EXTRA_USER_NAME);
                // The password field is focused later, in onResume.
                pendingPasswordFocus = true;
                // setText fires the bound watcher, so onEmailChanged updates the email flag
                // immediately.
                mEmailInput.setText(userName);
            }
        }

        getBus().register(busListener);
        // Runs after the prefill, so the button reflects a prefilled email. Without a prefill both
        // flags are false and the button starts disabled.
        updateSignInButton();
    }

    @Override
    protected void onDestroyEx() {
        super.onDestroyEx();
        getBus().unregister(busListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.SignIn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingPasswordFocus) {
            mPasswordInput.requestFocus();
            pendingPasswordFocus = false;
        }
    }

    @OnTextChanged(R.id.signin_email_input)
    void onEmailChanged(CharSequence text) {
        emailValid = ProfileUtils.isValidEmail(getEmail());
        mEmailInput.setValid(emailValid);
        updateSignInButton();
    }

    @OnTextChanged(R.id.signin_password_input)
    void onPasswordChanged(CharSequence text) {
        // Validates the raw, untrimmed text argument, unlike the email handler, which rereads the
        // field through getEmail and trims it.
        passwordValid = ProfileUtils.isValidPassword(text.toString());
        mPasswordInput.setValid(passwordValid);
        updateSignInButton();
    }

    /**
     * Returns the same value it applies to the button, so signIn can reuse it as a guard.
     */
    boolean updateSignInButton() {
        boolean enabled = emailValid && passwordValid;
        mSignInButton.setEnabled(enabled);
        return enabled;
    }

    @OnClick(R.id.signin_button)
    void onSignInButtonClick() {
        signIn(getEmail(), mPasswordInput.getText().toString());
    }

    String getEmail() {
        return mEmailInput.getText().toString().trim();
    }

    protected void signIn(final String email, final String password) {
        // The Enter key path bypasses the button's enabled state, so validity is checked again
        // here. On false, nothing is shown or sent.
        if (updateSignInButton()) {
            // Here indeterminate is false, and the four-argument show makes a dialog the user
            // cannot cancel.
            final ProgressDialog progressDialog = ProgressDialog.show(this,
                    getString(R.string.signin_progress_dialog_title),
                    getString(R.string.signin_progress_dialog_message),
                    false);
            // Kept for the AlertDialog builder inside the callback, where this refers to the
            // anonymous callback.
            final UserSignInActivity activity = this;

            userManager.signInUser(email, password, new IUserManager.SignInCallback() {
                @Override
                public void onSignIn(IUserManager.SignInEvent event) {
                    IUserManager.UserManagerException ex = event.mException;
                    // The dialog is dismissed only while the activity is still alive.
                    if (!isFinishing() && !isDestroyed()) {
                        progressDialog.dismiss();
                    }
                    if (ex == null) {
                        // NEW_TASK with CLEAR_TASK replaces the whole task with the signed-in
                        // destination, dropping this screen.
                        Intent intent = Navigation.getIntentForSuccessfulSignIn(UserSignInActivity.this);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Invalid credentials get a dedicated title; every other error uses the
                        // generic one. Both use the exception's localized message.
                        if (ex.mUserManagerError == IUserManager.UserManagerError.InvalidUsernameOrPassword) {
                            builder.setTitle(R.string.signin_error_dialog_title_invalid_username_or_password);
                        } else {
                            builder.setTitle(R.string.signin_error_dialog_title);
                        }
                        builder.setMessage(ex.getLocalizedMessage())
                                .setPositiveButton(R.string.signin_error_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .create().show();
                    }
                }
            });
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing sign-in screen and drops the activities above
     * it.
     */
    public static Intent getNavigationIntent(Context context) {
        Intent intent = new Intent(context, UserSignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Uses the same flags and also carries an email to prefill under EXTRA_USER_NAME. The register
     * screen's email-taken dialog opens this screen through it.
     */
    public static Intent getNavigationIntent(Context context, String userName) {
        Intent intent = new Intent(context, UserSignInActivity.class);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
