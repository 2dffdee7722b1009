/*
 * Static helpers for validating profile input and for the picture files kept in the app's external
 * pictures directory. Those files are one JPEG per user, named from the user's email, and one
 * shared scratch file that camera captures are written to before cropping.
 */
package com.melsazo.hereactivelistening.profile;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;

import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.hereactivelistening.app.App;

import java.io.File;
import java.io.IOException;

public class ProfileUtils {

	public static boolean isValidEmail(String target) {
		return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static boolean isValidFullName(String fullname) {
		// The trimmed length must exceed 1 and the raw length may be at most 30: " A " fails
		// (trimmed length 1), "Al" passes, and a 31-character name fails.
		return fullname != null && fullname.trim().length() > 1 && fullname.length() <= 30;
	}

	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 6;
	}

	private static File getPicturesDirectory() {
		return App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	public static File getUserImageFile(IUser user) {
		String identifier = getEscapedUserIdentifier(user);
		if (TextUtils.isEmpty(identifier)) {
			// An email made only of non-word characters yields an empty identifier, so every such
			// user shares the "unknown" file.
			identifier = "unknown";
		}
		return new File(getPicturesDirectory(), "here_prof_image_" + identifier + ".jpg");
	}

	private static File getScratchImageFile() {
		return new File(getPicturesDirectory(), "scratch_profile_image.jpg");
	}

	public static File createScratchFullProfileImagePhotoFile() throws IOException {
		// Any leftover scratch file is removed first so createNewFile can succeed; null is
		// returned if the file still could not be created.
		deleteScratchFullProfileImagePhotoFile();
		File file = getScratchImageFile();
		if (!file.createNewFile()) {
			file = null;
		}
		return file;
	}

	public static void deleteScratchFullProfileImagePhotoFile() {
		File file = getScratchImageFile();
		file.delete();
	}

	public static void cleanUpImagesInDisk() {
	}

	/**
	 * Derived from the user's email with all non-word characters stripped.
	 */
	public static String getEscapedUserIdentifier(IUser user) {
		return user.getEmail().replaceAll("\\W+", "");
	}
}
