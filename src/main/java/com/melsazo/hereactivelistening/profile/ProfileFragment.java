/*
 * Shows and edits the signed-in user's profile: name edits are validated and written to the
 * current user, email and picture are displayed, and sign-out and password change start from here.
 * Views are refreshed from the current user on start and in Otto @Subscribe handlers for user
 * property, picture and sign-out events. A new picture passes through request codes: a camera (1)
 * or gallery (3) result is sent to the crop activity (2), and a successful crop makes the cropped
 * file the user's picture. fullPhotoFilePath carries the camera target from takePhoto to the
 * camera result and survives recreation through saved state.
 */
package com.melsazo.hereactivelistening.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Task;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.registration.UserChangePasswordActivity;
import com.melsazo.hereactivelistening.registration.UserSignInActivity;
import com.melsazo.hereactivelistening.widgets.HereEditText;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.inject.Inject;

@ContentView(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment implements MenuSheetView.OnMenuItemClickListener {

    private static final String logTag = ProfileFragment.class.getSimpleName();

    @Inject IUserManager userManager;
    @Inject IDopplerPreferencesManager preferencesManager;

    @Bind(R.id.profile_input_email) HereEditText mInputEmail;
    @Bind(R.id.profile_input_name) HereEditText mInputName;
    @Bind(R.id.profile_change_password) View mChangePasswordArea;
    @Bind(R.id.profile_user_image) ImageView mUserImage;
    @Bind(R.id.profile_change_image) View mChangeImageView;
    @Bind(R.id.bottomsheet) BottomSheetLayout mBottomSheetLayout;

    /**
     * Absolute path of the scratch file the camera writes into. It is set by takePhoto and read
     * when request code 1 returns, and it is saved in instance state because the fragment can be
     * recreated while the camera app is in front.
     */
    String fullPhotoFilePath;

    private static final String STATE_FULL_PHOTO_FILE_PATH = "STATE_FULL_PHOTO_FILE_PATH";

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // BaseFragment binds the views, which the setValid calls below need.
        super.onViewCreated(view, savedInstanceState);
        // Dependencies must be injected before onStart's updateViews and the name watcher reach
        // userManager.
        getAppGraphComponent().inject(this);
        // Restores the camera target path so that a camera result delivered after recreation can
        // still locate the photo.
        if (savedInstanceState != null) {
            fullPhotoFilePath = savedInstanceState.getString(STATE_FULL_PHOTO_FILE_PATH);
        }
        // Valid fields get a transparent tint and an invalid name turns red; both start valid so
        // nothing is flagged before the user edits.
        mInputName.setValidColor(Color.TRANSPARENT);
        mInputName.setInvalidColor(ContextCompat.getColor(getContext(), R.color.hereRedColor));
        mInputName.setValid(true);
        mInputEmail.setValidColor(Color.TRANSPARENT);
        mInputEmail.setValid(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FULL_PHOTO_FILE_PATH, fullPhotoFilePath);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on every start so the fields show the current user after returning from
        // another screen.
        updateViews();
    }

    @OnClick(R.id.profile_exit_button)
    protected void onExitClicked() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.profile_logout_button)
    protected void onLogoutClicked() {
        // Sign-out requires confirmation: only the positive button calls signOut, and the negative
        // button just cancels the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_sign_out_dialog_title)
                .setMessage(R.string.profile_sign_out_dialog_message)
                .setPositiveButton(R.string.profile_sign_out_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                            signOut();
                    }
                })
                .setNegativeButton(R.string.profile_sign_out_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    void signOut() {
        // A progress dialog covers the sign-out. The callback dismisses it only while the activity
        // is neither gone, finishing nor destroyed, because dismissing a dialog of a dead window
        // can throw. Navigation to sign-in happens separately in onUserLogOut.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.signout_progress_dialog_title),
                getString(R.string.signout_progress_dialog_message),
                false);
        userManager.signOutCurrentUser(new IUserManager.SignOutCallback() {
            @Override
            public void onSignOut(IUser user, Exception e) {
                if (ProfileFragment.this.getActivity() != null &&
                                        !ProfileFragment.this.getActivity().isFinishing() &&
                       !ProfileFragment.this.getActivity().isDestroyed())
                    progressDialog.dismiss();
            }
        });
    }

    @OnTextChanged(R.id.profile_input_name)
    void onTextChanged(CharSequence sequence) {
        // setText in updateViews also triggers this handler, so comparing against the stored name
        // skips those echoes and only real edits are validated and saved. For example, "Jo" passes
        // (trimmed length 2) and is saved, while "J" fails, is not saved, and turns the field red.
        String fullName = sequence.toString();
        if (!fullName.equals(userManager.getCurrentUser().getFullName())) {
            boolean isFullNameValid = ProfileUtils.isValidFullName(fullName);
            if (isFullNameValid) {
                userManager.getCurrentUser().updateFullName(fullName);
            }
            mInputName.setValid(isFullNameValid);
        }
    }

    /**
     * Re-reads the user whenever a property changes, such as the name saved by onTextChanged.
     */
    @Subscribe
    public void onUserPropertiesChanged(IUser.UserPropertyChangedEvent event) {
        updateViews();
    }

    @Subscribe
    public void onUserPictureChanged(IUser.UserPictureChangedEvent event) {
        Log.d(logTag, "onUserPictureChanged");
        updateViews();
    }

    /**
     * Each text field is set only when it differs from the user's value, which avoids
     * re-triggering the name watcher and resetting the cursor while the user types. Without a
     * picture the image is cleared and the change-image hint is shown; with a picture the hint is
     * hidden.
     */
    void updateViews() {
        IUser user = getUserManager().getCurrentUser();
        if (!user.getEmail().equals(mInputEmail.getText().toString())) {
            mInputEmail.setText(user.getEmail());
        }
        if (!user.getFullName().equals(mInputName.getText().toString())) {
            mInputName.setText(user.getFullName());
        }

        Bitmap bitmap = user.getPicture();
        if (bitmap != null) {
            mUserImage.setImageBitmap(bitmap);
            mChangeImageView.setVisibility(View.INVISIBLE);
        } else {
            mUserImage.setImageDrawable(null);
            mChangeImageView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onUserLogOut(IUserManager.SignOutEvent event) {
        // Only a sign-out without an exception leaves the profile. The flags start sign-in in a
        // new task and clear the old one, so Back cannot return to this screen.
        if (event.mException == null) {
            Intent intent = UserSignInActivity.getNavigationIntent(getActivity());
            // CLEAR_TASK only takes effect together with NEW_TASK
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @OnClick(R.id.profile_change_password)
    public void onChangePasswordClicked() {
        startActivity(UserChangePasswordActivity.getNavigationIntent(getActivity()));
    }

    @OnClick(R.id.profile_user_image)
    public void onImageClicked() {
        // The picture menu is built on each tap and then trimmed: take-photo is removed on devices
        // without any camera, and delete-photo when the user has no picture. updateMenu refreshes
        // the sheet after each removal.
        MenuSheetView menuSheetView = new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, null, this);
        menuSheetView.inflateMenu(R.menu.menu_get_picture);

        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            menuSheetView.getMenu().removeItem(R.id.profile_bottom_menu_take_photo);
            menuSheetView.updateMenu();
        }

        if (getUserManager().getCurrentUser().getPicture() == null) {
            menuSheetView.getMenu().removeItem(R.id.profile_bottom_menu_delete_photo);
            menuSheetView.updateMenu();
        }
        mBottomSheetLayout.showWithSheetView(menuSheetView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false only for unrecognised ids; the sheet is dismissed in every case.
        boolean eventHandled = true;
        switch (item.getItemId()) {
            case R.id.profile_bottom_menu_take_photo:
                takePhoto();
                break;

            case R.id.profile_bottom_menu_choose_photo:
                choosePhoto();
                break;

            case R.id.profile_bottom_menu_delete_photo:
                getUserManager().getCurrentUser().updatePicture(null);
                break;

            default:
                eventHandled = false;
                break;
        }
        if (mBottomSheetLayout.isSheetShowing()) {
            mBottomSheetLayout.dismissSheet();
        }
        return eventHandled;
    }

    void choosePhoto() {
        // Request code 3 marks a gallery pick, and onActivityResult sends the chosen content URI
        // to the crop step.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 3);
    }

    void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // failed stays true unless the camera activity was actually started. Three cases keep it
        // true: no app resolves the intent, the scratch file cannot be created (null), or an
        // IOException is thrown. Each one ends in the same toast.
        boolean failed = true;
        if (cameraIntent.resolveActivity(getContext().getPackageManager()) != null) {
            try {
                File photoFile = ProfileUtils.createScratchFullProfileImagePhotoFile();
                if (photoFile != null) {
                    fullPhotoFilePath = photoFile.getAbsolutePath();
                    Uri photoURI = Uri.fromFile(photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Request code 1 marks the camera, which writes the full-size photo into the
                    // scratch file passed as EXTRA_OUTPUT.
                    startActivityForResult(cameraIntent, 1);
                    failed = false;
                }
            } catch (IOException ex) {
                Log.e(logTag, "Unable to create photo file to take photo", ex);
            }
        }
        if (failed) {
            Toast.makeText(getActivity(),
                    getString(R.string.profile_take_photo_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera (1) and gallery (3) results both launch the crop activity with code 2. Each
        // passes the image source and the user's own picture file as the output. Code 2 with
        // RESULT_OK means that file now holds the crop. Results that are not RESULT_OK are dropped
        // and leave the picture unchanged.
        if (requestCode ==  1 /* photo intent */&& resultCode == Activity.RESULT_OK) {
            startActivityForResult(ProfileImageCropActivity.getNavigationIntent(
                    getContext(),
                    Uri.fromFile(new File(fullPhotoFilePath)),
                    Uri.fromFile(new File(ProfileUtils.getUserImageFile(getUserManager().getCurrentUser()).getAbsolutePath()))),
                    2 /* crop intent */);

        } else if (requestCode == 2 /* crop intent */ && resultCode == Activity.RESULT_OK) {

            Log.d(logTag, "Photo crop successful, updating user picture");
            // The scratch photo is deleted off the main thread after any successful crop,
            // including gallery crops; File.delete simply returns false when the file is absent.
            deleteScratchPhotoInBackground();
            // The picture is updated from the same user file that the crop activity was told to
            // write.
            getUserManager().getCurrentUser().updatePicture(
                    Uri.fromFile(ProfileUtils.getUserImageFile(getUserManager().getCurrentUser())));
        }
        else if (requestCode == 3 /* gallery intent */ && resultCode == Activity.RESULT_OK) {
            startActivityForResult(ProfileImageCropActivity.getNavigationIntent(
                    getContext(),
                    data.getData(),
                    Uri.fromFile(new File(ProfileUtils.getUserImageFile(getUserManager().getCurrentUser()).getAbsolutePath()))),
                    2 /* crop intent */);

        }
    }

    void deleteScratchPhotoInBackground() {
        // Runs on the Bolts background executor, and its result is not observed.
        Task.callInBackground(new Callable() {
            @Override
            public Void call() {
                deleteScratchFile();
                return null;
            }

            public Void deleteScratchFile() {
                ProfileUtils.deleteScratchFullProfileImagePhotoFile();
                return null;
            }
        });
    }
}
