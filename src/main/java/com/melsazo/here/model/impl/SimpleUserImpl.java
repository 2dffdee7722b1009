/*
 * An IUser with no data: the getters return empty strings or a null picture, and every update
 * method does nothing, so callers can hold a user with no backend state.
 */
package com.melsazo.here.model.impl;

import android.graphics.Bitmap;
import android.net.Uri;

import com.melsazo.here.model.interfaces.IUser;

public class SimpleUserImpl implements IUser {

  @Override
  public String getFullName() {
    return "";
  }

  @Override
  public String getEmail() {
    return "";
  }

  @Override
  public Bitmap getPicture() {
    return null;
  }

  @Override
  public void updateFullName(String updatedFullName) {

  }

  @Override
  public void updatePassword(String newPassword) {

  }

  @Override
  public void updatePicture(Uri pictureUri) {

  }
}
