/*
 * Robolectric tests of the account screens: registration, sign-in, password reset and change,
 * profile name, sign-out and profile photo. Each test types into fields with setText and taps
 * buttons. It then checks two sides: the app's user manager and screens, and the ParseServer from
 * AppRunner.parseServer, which is read for stored user fields, password resets and session counts.
 * Asynchronous work is awaited with AppRunner.settle or AppRunner.until before anything is
 * checked, and dialogs are recognised by their title text. Users made by AppRunner.signedInUser
 * are signed in again with the password secret1.
 */
package com.melsazo.hereactivelistening.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager.Preference;
import com.melsazo.hereactivelistening.profile.ProfileActivity;
import com.melsazo.hereactivelistening.profile.ProfileImageCropActivity;
import com.melsazo.hereactivelistening.welcome.OnboardingGetReadyActivity;
import com.parse.server.ParseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-11: the account screens through Parse and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set afresh for every test, since JUnit builds a new instance of the class per test method.
     */
    private final ParseServer server = AppRunner.parseServer();

    @Test
    public void registerGoesOnSignedInAndATakenEmailShowsItsDialog() throws Exception {
        Activity register = register("Bo Day", "bo@example.com");
        // A successful registration is expected to move on, signed in, to onboarding's get-ready
        // screen.
        assertTrue(AppRunner.follow(register) instanceof OnboardingGetReadyActivity);
        assertEquals("Bo Day", server.user("bo@example.com").getString("fullName"));
        assertEquals("bo@example.com", users().getCurrentUser().getEmail());

        // The server already holds this email, so the second attempt must show the email-taken
        // dialog instead of moving on.
        register("Bo Too", "bo@example.com");
        AppRunner.settle();
        assertEquals(string(R.string.registration_signup_error_title_user_email_taken), title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void signInWithTheRightPasswordGoesOnAndAWrongOneShowsTheErrorDialog() {
        String email = AppRunner.signedInUser().getEmail();
        users().signOutCurrentUser((user, e) -> {});
        AppRunner.settle();
        // Signed out with both onboarding flags set, so the dashboard intent is expected to
        // redirect to sign-in rather than to onboarding or pairing.
        App.getInstance().getAppGraphComponent().getPreferencesManager().setPreference(Preference.HasPairedDeviceAtLeastOnce, true);
        App.getInstance().getAppGraphComponent().getPreferencesManager().setPreference(Preference.HasFinishedOnboardingCompletely, true);
        Activity signIn = AppRunner.launch(DashboardActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        assertTrue(signIn instanceof UserSignInActivity);

        type(signIn, R.id.signin_email_input, email);
        type(signIn, R.id.signin_password_input, "wrong-password");
        signIn.findViewById(R.id.signin_button).performClick();
        AppRunner.settle();
        // The wrong password leaves the screen open, and the same activity is then reused for the
        // right password.
        assertEquals(string(R.string.signin_error_dialog_title_invalid_username_or_password), title(ShadowDialog.getLatestDialog()));

        type(signIn, R.id.signin_password_input, "secret1");
        signIn.findViewById(R.id.signin_button).performClick();
        assertTrue(AppRunner.follow(signIn) instanceof DashboardActivity);
        assertEquals(email, users().getCurrentUser().getEmail());
    }

    @Test
    public void forgotPasswordReachesTheServer() {
        String email = AppRunner.signedInUser().getEmail();
        Activity forgot = AppRunner.launch(UserForgotPasswordActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        type(forgot, R.id.forgot_password_email_input, email);
        forgot.findViewById(R.id.forgot_password_reset_button).performClick();
        AppRunner.settle();
        // Only the newest reset is checked: with resets [a, b], index size - 1 = 1 gives b.
        assertEquals(email, server.passwordResets().get(server.passwordResets().size() - 1));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aChangedPasswordIsTheOneThatSignsIn() {
        String email = AppRunner.signedInUser().getEmail();
        Activity change = AppRunner.launch(UserChangePasswordActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        type(change, R.id.change_pw_new_password, "secret2");
        type(change, R.id.change_pw_new_password_confirm, "secret2");
        change.recreate(); // rotated: the fields get their text back before the menu exists
        // recreate replaces the activity, so the old reference is dropped and the new top activity
        // is used for the menu click.
        change = AppRunner.top();
        shadowOf(change).clickMenuItem(R.id.change_password_menu_item_save);
        AppRunner.settle();
        assertTrue(change.isFinishing());

        // Collects both sign-in results in call order: index 0 is the old password, index 1 the
        // new one.
        List<IUserManager.SignInEvent> events = new ArrayList<>();
        users().signInUser(email, "secret1", events::add);
        AppRunner.settle();
        users().signInUser(email, "secret2", events::add);
        AppRunner.settle();
        // The old password must now fail with InvalidUsernameOrPassword, and the new one must
        // succeed with no exception.
        assertEquals(IUserManager.UserManagerError.InvalidUsernameOrPassword, events.get(0).mException.mUserManagerError);
        assertNull(events.get(1).mException);
    }

    @Test
    public void profileSavesAChangedFullNameOnTheServerAndSignsOutToTheSignInScreen() throws Exception {
        IUser user = AppRunner.signedInUser();
        Activity profile = AppRunner.launch(ProfileActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        type(profile, R.id.profile_input_name, "Ann Smith");
        // No save button is pressed: typing the name is expected to reach the server on its own
        // once work settles.
        AppRunner.settle();
        assertEquals("Ann Smith", server.user(user.getEmail()).getString("fullName"));

        profile.findViewById(R.id.profile_logout_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.follow(profile) instanceof UserSignInActivity);
        assertNull(users().getCurrentUser());
        // Zero sessions for this email on the server shows that sign-out also ended the
        // server-side session.
        assertEquals(0, server.sessions(user.getEmail()));
    }

    @Test
    public void aChosenPhotoIsCroppedAndSavedOnTheServerAndCanBeDeleted() throws Exception {
        IUser user = AppRunner.signedInUser();
        Activity profile = AppRunner.launch(ProfileActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        File photo = photo("gallery.png");

        menuItem(profile, R.string.profile_choose_photo);
        // Robolectric starts no gallery. The test reads the pick intent the profile asked for and
        // answers it with the file's URI.
        Intent gallery = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = AppRunner.follow(profile);
        assertTrue(crop instanceof ProfileImageCropActivity);
        // Lets the crop screen finish its pending work before done is tapped.
        AppRunner.settle();
        crop.findViewById(R.id.crop_image_done_button).performClick();
        AppRunner.until(() -> server.user(user.getEmail()).has("imageFile"));
        // The chosen file is a PNG, yet the saved name must end in .jpg, so the crop step is
        // expected to produce a JPEG.
        assertTrue(server.user(user.getEmail()).getJSONObject("imageFile").getString("name").endsWith(".jpg"));

        // Opens the photo sheet on whichever activity is on top after cropping; deleting must
        // remove imageFile from the server's user.
        menuItem(AppRunner.top(), R.string.profile_delete_photo);
        AppRunner.until(() -> !server.user(user.getEmail()).has("imageFile"));
    }

    @Test
    public void aPhotoChosenWhileTheOldOneDownloadsIsSaved() throws Exception {
        IUser user = AppRunner.signedInUser();
        // Uploads an old photo and waits for the server to hold it, so the next sign-in has a
        // picture to download.
        user.updatePicture(Uri.fromFile(photo("old.png")));
        AppRunner.until(() -> server.user(user.getEmail()).has("imageFile"));
        users().signOutCurrentUser((signedOut, e) -> {});
        AppRunner.settle();
        users().signInUser(user.getEmail(), "secret1", event -> {});
        AppRunner.settle();

        IUser again = users().getCurrentUser();
        assertNull(again.getPicture()); // the old photo starts downloading
        // The new photo is set while that download is still running and must win: the wait ends
        // only when the stored name has the new file's .jpeg extension.
        again.updatePicture(Uri.fromFile(photo("new.jpeg")));
        AppRunner.until(() -> server.user(user.getEmail()).optJSONObject("imageFile").optString("name").endsWith(".jpeg"));
    }

    /** A 400 x 300 PNG in the app's cache folder. */
    private static File photo(String name) throws Exception {
        // FileOutputStream overwrites any earlier file of the same name. PNG is lossless, so the
        // quality value of 100 has no effect.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** Opens the photo sheet and taps the row with that title. */
    private static void menuItem(Activity profile, int title) {
        // The row is found by its visible text inside the bottom sheet, so the title resource
        // decides which row is tapped.
        profile.findViewById(R.id.profile_user_image).performClick();
        AppRunner.settle();
        AppRunner.withText(profile.findViewById(R.id.bottomsheet), profile.getString(title)).performClick();
        AppRunner.settle();
    }


    /**
     * Uses password secret1 and does not wait after the tap; callers settle or follow themselves.
     */
    private static Activity register(String fullName, String email) {
        Activity register = AppRunner.launch(UserRegisterActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        type(register, R.id.register_full_name, fullName);
        type(register, R.id.register_email, email);
        type(register, R.id.register_password, "secret1");
        // performClick toggles the box, so this ticks it only if it starts unchecked.
        register.findViewById(R.id.register_tos_checkbox).performClick();
        register.findViewById(R.id.register_button).performClick();
        return register;
    }

    private static IUserManager users() {
        return App.getInstance().getAppGraphComponent().getUserManager();
    }

    /**
     * setText fires any text watchers on the field, which is how the profile-name test gets its
     * change saved without another tap.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String title(Dialog dialog) {
        // R.id.alertTitle is the title view of the support AlertDialog layout; a dialog without it
        // makes this throw NullPointerException.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
