/*
 * Lets the signed-in user choose a new password. Both fields are validated on every edit, and a
 * Save menu item is shown only while both pass. The text handlers set isPasswordValid and
 * isConfirmValid, and updateSaveVisibility applies them to the menu item once onCreateOptionsMenu
 * has found it. Choosing Save hands the password to the current user and posts a
 * UserPasswordChangedEvent on the bus.
 */
package com.melsazo.hereactivelistening.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.OnTextChanged;

import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.profile.ProfileUtils;
import com.melsazo.hereactivelistening.widgets.HereEditText;

@ContentView(R.layout.fragment_change_password)
public class ChangePasswordFragment extends BaseFragment {

    private static final String TAG = ChangePasswordFragment.class.getSimpleName();

    @Bind(R.id.change_pw_new_password)
    HereEditText mPasswField;

    @Bind(R.id.change_pw_new_password_confirm)
    HereEditText mPasswConfirmField;

    MenuItem saveMenuItem;

    /**
     * Both flags start false, so Save stays hidden until the fields hold valid, matching text.
     */
    boolean isPasswordValid;
    boolean isConfirmValid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs, and the Save item would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_change_password, menu);
        saveMenuItem = menu.findItem(R.id.change_password_menu_item_save);
        updateSaveVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.change_password_menu_item_save:
                savePassword();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @OnTextChanged(R.id.change_pw_new_password)
    void onPasswordTextChanged(CharSequence s) {
        isPasswordValid = ProfileUtils.isValidPassword(getPassword());
        // The confirmation must still match the edited password
        isConfirmValid = isPasswordValid && getPassword().equals(mPasswConfirmField.getText().toString());
        mPasswField.setValid(isPasswordValid);
        updateSaveVisibility();
    }

    @OnTextChanged(R.id.change_pw_new_password_confirm)
    void onPasswordConfirmTextChanged(CharSequence s) {
        // This checks the password field's validity itself instead of reading isPasswordValid, so
        // it is right whichever handler fires first. equals compares exact text: with password
        // "secret1" and confirmation "secret", the flag stays false whatever isValidPassword says.
        isConfirmValid = ProfileUtils.isValidPassword(getPassword()) && getPassword().equals(s.toString());
        mPasswConfirmField.setValid(isConfirmValid);
        updateSaveVisibility();
    }

    void updateSaveVisibility() {
        boolean isSaveEnable = isPasswordValid && isConfirmValid;
        // Null while text restored after rotation comes in; onCreateOptionsMenu applies the flags.
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(isSaveEnable);
        }
    }

    String getPassword() {
        return mPasswField.getText().toString();
    }

    /**
     * This is reached only from the Save item, which is shown only while both flags are true. The
     * flags are not checked again here.
     */
    void savePassword() {
        IUser user = getUserManager().getCurrentUser();
        user.updatePassword(getPassword());
        // UserChangePasswordActivity has a subscriber for this event that finishes it.
        getBus().post(new IUser.UserPasswordChangedEvent(user));
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

}
