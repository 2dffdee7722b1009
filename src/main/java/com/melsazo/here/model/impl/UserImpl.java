package com.melsazo.here.model.impl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.melsazo.here.BitmapUtil;
import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.parse.GetCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * User backed by a ParseUser, with equality and hashing based on the email.
 */
public class UserImpl implements IUser {

  static final String TAG = UserImpl.class.getSimpleName();
  static final String PARSE_KEY_FULL_NAME = "fullName";
  static final String PARSE_KEY_PICTURE_FILE = "imageFile";
  static final String PARSE_KEY_PICTURE_URL = "pictureUrl";

  /**
   * The LruCache limit is in bytes because sizeOf returns each bitmap's byte count. 1024^3 =
   * 1,073,741,824, which stays below Integer.MAX_VALUE.
   */
  static final int MAX_IMAGE_CACHE_SIZE_BYTES = 1024 * 1024 * 1024; //1 gb
  /**
   * Pictures are decoded with sampling to about 300x300, which keeps cache entries small.
   */
  static final int DECODED_IMAGE_HEIGHT = 300;
  static final int DECODED_IMAGE_WIDTH = 300;

  final ParseUser mParseUser;

  @Inject
  Bus mBus;

  /**
   * Cache of decoded user pictures, sized by the byte count of each bitmap.
   *
   * The cache is shared by all instances; users are keyed by their email, so the image
   * is still available for another instance representing the same user.
   */
  static final LruCache<UserImpl, Bitmap> sBitmapLruCache = new LruCache<UserImpl, Bitmap>(MAX_IMAGE_CACHE_SIZE_BYTES) {
    @Override
    protected int sizeOf(UserImpl user, Bitmap bitmap) {
      return bitmap.getByteCount();
    }
  };

  /**
   * Each download gets a new id, and the map holds the id of the one pending download per user. A
   * result is applied only if its id is still in the map, so removing the entry or replacing the
   * id drops it.
   */
  static final AtomicInteger sRequestId = new AtomicInteger();
  static final Map<UserImpl, Integer> sUsersPendingImageDownload = new HashMap<>();

  UserImpl(@NonNull ParseUser parseUser) {
    mParseUser = parseUser;
    // Registers on the bus before the fetch starts, so the change event posted by the callback
    // reaches this instance.
    init();
    //fetch the user in the background and notify listeners once done
    mParseUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
      @Override
      public void done(ParseObject object, ParseException e) {
        // Posted even if the fetch failed.
        postEvent(new UserPropertyChangedEvent(UserImpl.this));
      }
    });
  }

  /**
   * Create a new user and associate the account
   * @param fullName
   *    User's Full name
   * @param email
   *    New user's email address
   * @param password
   *    User's password
   */
  UserImpl(@NonNull String fullName, @NonNull String email, @NonNull String password) {
    mParseUser = new ParseUser();
    //use email as the username so we won't have to ask for it when signing in.
    mParseUser.setEmail(email);
    // The email doubles as the username.
    mParseUser.setUsername(email);
    mParseUser.setPassword(password);
    mParseUser.put(PARSE_KEY_FULL_NAME, fullName);
    init();
  }

  private void init() {
    // Injection must come first, because register needs mBus to be set.
    ContextProvider.getModelComponent().inject(this);
    mBus.register(this);
  }

  @Override
  public String getFullName() {
    return (String) mParseUser.get(PARSE_KEY_FULL_NAME);
  }

  @Override
  public String getEmail() {
    return mParseUser.getEmail();
  }

  @Override
  public Bitmap getPicture() {
    // Gives the cached bitmap, or null while it loads. A UserPictureChangedEvent is posted once
    // the picture is cached.
    Bitmap currentPicture = sBitmapLruCache.get(this);

    if (currentPicture == null) {
      //get the file
      final ParseFile pictureParseFile = mParseUser.getParseFile(PARSE_KEY_PICTURE_FILE);

      //fetch from the parse cloud
      if (pictureParseFile != null) {
        // Calling again while a download is pending gives a cancelled task, so no second download
        // starts.
        fetchImageForUserAsync(this, fetchImageFromParseFileAsync(pictureParseFile));
      }
    }

    return currentPicture;
  }
  /**
   * This method adds the user to the bitmap request map (sUsersPendingImageDownload). 
   * If there is already a pending image request for the user, a cancelled task is returned
   * @param user
   *    User to fetch the image
   * @param imageTaskCreator
   *    Method that will be used to get the image
   * @return
   *    The task loading the image, or a cancelled task if an image request for this user is already pending.
   */
  static Task<Bitmap> fetchImageForUserAsync(@NonNull final UserImpl user, @NonNull TaskCreator<Bitmap> imageTaskCreator) {
    final Task<Bitmap> imageLoadTask;
    synchronized (sUsersPendingImageDownload) {
      Integer imageRequestId = sUsersPendingImageDownload.get(user);

      if (imageRequestId == null) {

        // Create request for this user
        final int thisRequestId = sRequestId.incrementAndGet();
        sUsersPendingImageDownload.put(user, thisRequestId);

        // The continuation runs on the UI thread and changes the map only while holding its lock.
        imageLoadTask = imageTaskCreator.getTask()
                .continueWith(new Continuation<Bitmap, Bitmap>() {
                  @Override
                  public Bitmap then(Task<Bitmap> imageTask) {
                    synchronized (sUsersPendingImageDownload) {
                      Integer pendingRequestId = sUsersPendingImageDownload.get(user);
                      // The id is compared because another request may have replaced the entry
                      // after this one started.
                      if (pendingRequestId != null && thisRequestId == pendingRequestId) {
                        sUsersPendingImageDownload.remove(user);
                        if (imageTask.isCancelled() || imageTask.isFaulted() || imageTask.getResult() == null) {
                          Exception e = imageTask.getError();
                          if (e != null) {
                            Log.e(TAG, "unable to load image. reqId = " + thisRequestId, e);
                          } else {
                            Log.e(TAG, "unable to load image. reqId = " + thisRequestId);
                          }
                        } else {
                          Log.d(TAG, "Loaded image. reqId = " + thisRequestId + ". bc = " + imageTask.getResult().getByteCount());
                          sBitmapLruCache.put(user, imageTask.getResult());
                          user.postEvent(new UserPictureChangedEvent(user));
                        }
                      } else {
                        Log.v(TAG, "image request id doesn't match.. " + pendingRequestId + " != " + thisRequestId);
                        //request id doesn't match for this user. means a new image request was submitted. Ignore this result.
                      }
                    }
                    return imageTask.getResult();
                  }
                }, Task.UI_THREAD_EXECUTOR);
      } else {
        imageLoadTask = Task.cancelled();
      }
    }
    return imageLoadTask;
  }

  interface TaskCreator<T> {
    Task<T> getTask();
  }

  /**
   * Helper method that returns a task that tries to download an image from a parse file.
   * @param pictureFile
   *    Parse file object to use
   * @return
   *    A task that will fetch the downloaded image in a background so it won't freeze the main thread.
   */
  static TaskCreator<Bitmap> fetchImageFromParseFileAsync(final ParseFile pictureFile) {
    return new TaskCreator<Bitmap>() {
      @Override
      public Task<Bitmap> getTask() {
        Log.d(TAG, "Fetching user image from parse");
        // onSuccess skips decoding when the download failed; the failure passes through to the
        // continuation.
        return pictureFile.getDataInBackground().onSuccess(new Continuation<byte[], Bitmap>() {
          @Override
          public Bitmap then(Task<byte[]> task) {
            return BitmapUtil.decodeSampledBitmap(task.getResult(), DECODED_IMAGE_WIDTH, DECODED_IMAGE_HEIGHT).bitmap;
          }
        });
      }
    };
  }

  /**
   * Helper method for fetching a bitmap from a uri path
   * @param uri
   *    uri path for the image. supports the android.resource, content and file schemes
   * @return
   *    Task that loads the image in a background thread
   */
  static TaskCreator<Bitmap> fetchImageFromUriAsync(final Uri uri) {
    return new TaskCreator<Bitmap>() {
      @Override
      public Task<Bitmap> getTask() {
        return Task.callInBackground(new Callable<Bitmap>() {
          @Override
          public Bitmap call() throws IOException {
            Log.d(TAG, "Fetching user image from uri");
            Bitmap decodedBitmap = null;
            switch (uri.getScheme()) {
              case "android.resource":
              case "content":
              case "file":
                decodedBitmap = MediaStore.Images.Media.getBitmap(ContextProvider.get().getContentResolver(), uri);
                break;
              // Other schemes give a null bitmap, which the continuation logs as a failed load,
              // and nothing is cached.
              default:
                Log.w(TAG, "Scheme not supported: " + uri.getScheme());
            }
            return decodedBitmap;
          }
        });
      }
    };
  }

  @Override
  public void updateFullName(String fullName) {
    mParseUser.put(PARSE_KEY_FULL_NAME, fullName);
    // The event goes out right away; saveEventually queues the change until the backend can be
    // reached.
    postEvent(new UserPropertyChangedEvent(this));
    //calling save eventually will allow the parse stack to update this info when connectivity is available.
    mParseUser.saveEventually();
  }

  @Override
  public void updatePicture(@Nullable final Uri pictureUrl) {
    //if updating picture
    if (pictureUrl != null) {
      //a pending download of the old picture gives way to the new one
      synchronized (sUsersPendingImageDownload){
        sUsersPendingImageDownload.remove(this);
      }
      //get the image from a bg thread
      this.fetchImageForUserAsync(this, fetchImageFromUriAsync(pictureUrl)).continueWith(new Continuation<Bitmap, Void>() {
        @Override
        public Void then(Task<Bitmap> imageTask) {
          //the image could not be loaded (already logged): nothing to upload
          if (imageTask.getResult() == null) {
            return null;
          }
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          // Compressed to JPEG at quality 75 before upload.
          imageTask.getResult().compress(Bitmap.CompressFormat.JPEG, 75, bos);
          final byte[] imageBytes = bos.toByteArray();

          String fileName = getEscapedUserIdentifier(UserImpl.this) + "_" + System.currentTimeMillis();

          //append the file extension for the file scheme
          if (pictureUrl.getScheme().equals("file")) {
            int lastIndexOfDot = pictureUrl.getLastPathSegment().lastIndexOf(".");
            if (lastIndexOfDot != -1) {
              String fileNameExtension = pictureUrl.getLastPathSegment().substring(lastIndexOfDot);
              if (fileNameExtension.length() > 2) {
                //add extension
                fileName += fileNameExtension;
              }
            }
          }

          Log.d(TAG, "Saving user picture. bc = " + imageBytes.length);
          ParseFile newFile = new ParseFile(fileName, imageBytes);

          mParseUser.put(PARSE_KEY_PICTURE_FILE, newFile);
          mParseUser.saveInBackground().continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> saveImageTask) {
              if (saveImageTask.isFaulted() || saveImageTask.isCancelled()) {
                Log.d(TAG, "Saving user picture failed bc = " + imageBytes.length);
              } else {
                Log.d(TAG, "Saving user picture succeeded bc = " + imageBytes.length);
              }
              return null;
            }
          });

          return null;
        }
      });
    } else {
      //else update the picture to be null
      //removing picture
      //clear the cache
      sBitmapLruCache.remove(this);
      //cancel any previous request
      sRequestId.incrementAndGet();
      synchronized (sUsersPendingImageDownload){
        sUsersPendingImageDownload.remove(this);
      }
      //remove the file from parse
      mParseUser.remove(PARSE_KEY_PICTURE_FILE);
      mParseUser.saveInBackground();
      postEvent(new UserPictureChangedEvent(this));
    }
  }

  @Override
  public void updatePassword(String newPassword) {
    //if this user is not anonymous
    if (!ParseAnonymousUtils.isLinked(mParseUser)) {
      mParseUser.setPassword(newPassword);
      mParseUser.saveInBackground();
    }
  }

  public void updateFromBackend() {
    //fetch this user from backend.
    Log.d(TAG, "Fetching user in background " + this.hashCode());
    ParseFile pictureFile = mParseUser.getParseFile(PARSE_KEY_PICTURE_FILE);
    // An empty string means there was no picture, so "no picture before" and "no picture now"
    // compare as equal.
    final String pictureFileUrl = pictureFile == null ? "" : pictureFile.getUrl();
    mParseUser.fetchInBackground(new GetCallback<ParseUser>() {
      @Override
      public void done(ParseUser object, ParseException e) {
        if (e == null) {
          ParseFile currentPicture = mParseUser.getParseFile(PARSE_KEY_PICTURE_FILE);
          //compare the url of the previous picture file with the one just fetched.
          String newPictureFileUrl = currentPicture ==  null? "" : object.getParseFile(PARSE_KEY_PICTURE_FILE).getUrl();
          // Nothing happens when the picture URL is unchanged.
          if (!pictureFileUrl.equals(newPictureFileUrl)) {
            Log.d(TAG, "picture files are different");
            if (!TextUtils.isEmpty(newPictureFileUrl)) {
              //fetch this new picture if new url is different
              fetchImageForUserAsync(UserImpl.this, fetchImageFromParseFileAsync(currentPicture));
            } else {
              //remove the last image from the cache and notify the ui
              sBitmapLruCache.remove(UserImpl.this);
              postEvent(new UserPictureChangedEvent(UserImpl.this));
            }
          }
        }
      }
    });
  }

  @Subscribe
  public void onLogIn(IUserManager.SignInEvent signInEvent) {
    // Reacts only to an error-free event for this exact instance (compared by identity, not
    // equals).
    if (this == signInEvent.mUser && signInEvent.mException == null) {
      updateFromBackend();
    }
  }

  @Subscribe
  public void onLogOut(IUserManager.SignOutEvent signOutEvent) {
    if (this == signOutEvent.mUser && signOutEvent.mException == null) {
      // After logout this instance gets no more events, and its cached picture is dropped.
      mBus.unregister(this);
      sBitmapLruCache.remove(this);
    }
  }

  protected void unregisterFromBus() {
    // Otto throws when unregistering an object that is not registered; here that is only logged.
    try {
      mBus.unregister(this);
    } catch (Exception ex) {
      Log.w(TAG, "error unregistering.");
    }
  }

  private void postEvent(final Object event) {
    // Events are always posted on the UI thread, whatever thread the caller is on.
    Task.call(new Callable<Void>() {
      @Override
      public Void call() {
        mBus.post(event);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public int hashCode() {
    // Keys in the static cache and pending map rely on the email, so it must be non-null and must
    // not change while used as a key.
    return getEmail().hashCode();
  }

  @Override
  public boolean equals(Object other) {
    return other != null
            && (other instanceof UserImpl)
            && this.getEmail().equals(((UserImpl)other).getEmail());
  }

  /**
   * Helper function used to avoid saving files with invalid characters.
   * @return
   *    The user's email without any non-word characters.
   */
  public static String getEscapedUserIdentifier(IUser user) {
    //only word characters are kept
    return user.getEmail().replaceAll("\\W+", "");
  }

}
