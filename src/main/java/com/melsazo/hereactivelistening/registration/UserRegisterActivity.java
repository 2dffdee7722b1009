/*
 * Runs the sign-up screen. Each of the three text inputs and the terms checkbox updates a flag on
 * change, and updateRegisterButton enables the register button only when all four flags are true.
 * A register click builds a user, hands it to userManager.signUpUser with this activity as the
 * callback, and shows a progress dialog. onSignUp then dismisses that dialog and either shows an
 * error dialog or starts the signed-in flow in a cleared task. A bus listener also finishes the
 * activity when a successful sign-in event arrives.
 */
package com.melsazo.hereactivelistening.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.interfaces.IUser;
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

@ContentView(R.layout.activity_register)
public class UserRegisterActivity extends BaseActivity
        implements IUserManager.SignUpCallback {

    @Bind(R.id.register_email)
    HereEditText mEmailInput;

    @Bind(R.id.register_full_name)
    HereEditText mFullNameInput;

    @Bind(R.id.register_password)
    HereEditText mPasswordInput;

    @Bind(R.id.register_tos_checkbox)
    CheckBox mTosCheckBox;

    @Bind(R.id.register_tos_label)
    TextView mTosLabel;

    @Bind(R.id.register_button)
    View mRegisterButton;

    /**
     * Stays null until the inject call in onCreateEx, so nothing may use it before that call.
     */
    @Inject
    IUserManager userManager;

    /**
     * Registered in onCreateEx and unregistered in onDestroyEx. A sign-in event without an
     * exception closes this screen; failed events are ignored.
     */
    private Object busListener = new Object() {
        @Subscribe
        public void onSignIn(IUserManager.SignInEvent event) {
            if (event.mException == null) {
                finish();
            }
        }
    };

    String getPassword() {
        return mPasswordInput.getText().toString();
    }

    String getEmail() {
        return mEmailInput.getText().toString().trim();
    }

    String getFullName() {
        return mFullNameInput.getText().toString().trim();
    }

    /**
     * All four flags start false and change only in the input handlers, so each input must be
     * edited into a valid state before registering is possible.
     */
    boolean emailValid;
    boolean passwordValid;
    boolean fullNameValid;
    boolean tosChecked;

    @Override
    public void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        getAppGraphComponent().inject(this);
        // Runs before any input event, while every flag is still false, so the register button
        // starts disabled.
        updateRegisterButton();
        // Gives the terms label a clickable span. Tapping it opens the ToS URL from the app config
        // through ACTION_VIEW.
        SpanUtils.getClickableStringRes(mTosLabel, new SpanUtils.SpanClickListener() {
            @Override
            public void onSpanClicked(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAppModel().getAppConfig().getUrl(
                        AppConfigImpl.UrlType.ToS))));
            }
        });
        getBus().register(busListener);
    }

    @Override
    protected void onDestroyEx() {
        super.onDestroyEx();
        getBus().unregister(busListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getHereAnalyticsEngine().navigatedTo(IAnalyticsEngine.Screen.SignUp);
    }

    @OnClick(R.id.register_button)
    public void onRegisterClicked(View view) {
        // The button is enabled only when all four flags hold, so this normally receives values
        // that just passed ProfileUtils validation.
        IUser user = userManager.createUser(getFullName(), getEmail(), getPassword());
        userManager.signUpUser(user, this);
        // The dialog is indeterminate and not cancelable, so it stays up until onSignUp dismisses
        // it.
        progressDialog = ProgressDialog.show(this, getString(R.string.registration_progress_dialog_title),
                getString(R.string.registration_progress_dialog_message), true, false);
    }

    @OnTextChanged(R.id.register_email)
    void onEmailTextChanged(CharSequence text) {
        // The text argument is ignored; the field is reread through getEmail so that the trimmed
        // value is validated. setValid shows the result on the input.
        emailValid = ProfileUtils.isValidEmail(getEmail());
        mEmailInput.setValid(emailValid);
        updateRegisterButton();
    }

    @OnTextChanged(R.id.register_password)
    void onPasswordTextChanged(CharSequence text) {
        passwordValid = ProfileUtils.isValidPassword(getPassword());
        mPasswordInput.setValid(passwordValid);
        updateRegisterButton();
    }

    @OnTextChanged(R.id.register_full_name)
    void onFullNameChanged(CharSequence text) {
        fullNameValid = ProfileUtils.isValidFullName(getFullName());
        mFullNameInput.setValid(fullNameValid);
        updateRegisterButton();
    }

    @OnCheckedChanged(R.id.register_tos_checkbox)
    void onChecked(boolean checked) {
        // Reads the checkbox itself rather than the checked argument; when called from the
        // listener both carry the new state.
        tosChecked = mTosCheckBox.isChecked();
        updateRegisterButton();
    }

    /**
     * Example: a valid email, password and name with the box unchecked give false, so the button
     * stays disabled. Checking the box sets the last flag and enables the button.
     */
    void updateRegisterButton() {
        boolean enabled = emailValid && passwordValid && fullNameValid && tosChecked;
        mRegisterButton.setEnabled(enabled);
    }

    @OnClick(R.id.register_existing_user_button)
    void onExistingUserClick() {
        startActivity(UserSignInActivity.getNavigationIntent(this));
    }

    /**
     * Called when signUpUser reports back. The dialog is dismissed only if it is still showing and
     * the activity is alive, and the field is nulled so later checks see no dialog.
     */
    @Override
    public void onSignUp(IUserManager.SignInEvent event) {
        IUserManager.UserManagerException ex = event.mException;

        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (ex != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // An email-taken error gets its own title plus a sign-in button that opens the sign-in
            // screen with the typed email prefilled. Any other error gets the generic title and a
            // single OK button.
            if (ex.mUserManagerError == IUserManager.UserManagerError.UserEmailTaken) {
                builder.setTitle(R.string.registration_signup_error_title_user_email_taken);
            } else {
                builder.setTitle(R.string.registration_signup_error_title);
            }
            if (ex.mUserManagerError == IUserManager.UserManagerError.UserEmailTaken) {
                builder.setPositiveButton(R.string.signin_error_dialog_sign_in,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(UserSignInActivity.getNavigationIntent(UserRegisterActivity.this, getEmail()));
                            }
                        })
                        .setNegativeButton(R.string.signin_error_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
            } else {
                builder.setPositiveButton(R.string.signin_error_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            }
            // Both error branches use the exception's localized text as the dialog message.
            builder.setMessage(ex.getLocalizedMessage()).create().show();
        } else {
            // On success, NEW_TASK with CLEAR_TASK starts the signed-in destination in a fresh
            // task, which removes this screen and the rest of the back stack.
            Intent intent = Navigation.getIntentForSuccessfulSignIn(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            startActivity(intent);
        }
    }

    /**
     * Set in onRegisterClicked and reset to null once onSignUp dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance of this screen in the task and drops
     * the activities above it, instead of stacking a second copy.
     */
    public static Intent getNavigationIntent(Context context) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
