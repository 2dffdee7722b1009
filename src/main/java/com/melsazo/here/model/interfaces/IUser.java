/*
 * Contract for a user profile whose name, email and picture can be read and whose name, password
 * and picture can be changed. The three nested events each carry the user whose property, picture
 * or password changed.
 */
package com.melsazo.here.model.interfaces;

import android.graphics.Bitmap;
import android.net.Uri;

public interface IUser
{
    public class UserPropertyChangedEvent
    {
        public final IUser mUser;

        public UserPropertyChangedEvent(final IUser user)
        {
            this.mUser = user;
        }
    }

    public class UserPictureChangedEvent
    {
        public final IUser mUser;
        public UserPictureChangedEvent(final IUser user)
        {
            this.mUser = user;
        }
    }

    public class UserPasswordChangedEvent
    {
        public final IUser mUser;
        public UserPasswordChangedEvent(final IUser user)
        {
            this.mUser = user;
        }
    }

    String getFullName();
    void updateFullName(String fullName);

    String getEmail();

    void updatePassword(String password);

    Bitmap getPicture();
    /**
     * The picture is set from a Uri but read back as a Bitmap.
     */
    void updatePicture(Uri pictureUri);
}
