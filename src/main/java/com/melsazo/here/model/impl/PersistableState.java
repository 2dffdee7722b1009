package com.melsazo.here.model.impl;

import bolts.Task;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.melsazo.here.model.interfaces.IPersister;
import com.melsazo.here.model.interfaces.ModelUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Objects that can save and load their state from the disk
 */
public abstract class PersistableState {

  /**
   * Tag for log lines written by this class.
   */
  private static final String TAG = PersistableState.class.getSimpleName();

  /**
   * One thread for every load and save of every subclass, so disk work runs in submission order
   * and a background load waits for queued writes.
   */
  static final Executor DISK_EXECUTOR = Executors.newSingleThreadExecutor();

  /**
   * Raised on each background persist request; a queued write runs only if it still holds the
   * latest value.
   */
  final AtomicInteger mPersistRequestId = new AtomicInteger();

  /**
   * Persist the state synchronously.
   * Use this method with caution, since this is going to block the calling thread.
   */
  public synchronized boolean persist() {
    IPersister persister = ContextProvider.getModelComponent().getPersister();
    String persistedArchivePath = getPersistedArchivePath();
    Log.d(TAG, "Persisting " + this.getClass().getSimpleName() + " to " + persistedArchivePath);
    // Callers must hold both this instance and getLock(); the default lock is the class, so all
    // instances of a type share it.
    synchronized (getLock()) {
      FileOutputStream oas = ModelUtils.getFileOutputStream(persistedArchivePath);
      // Gives false without calling the persister when no output stream could be opened.
      return (oas != null) && persister.persist(this, oas);
    }
  }

  /**
   * Asynchronously persist the current state to a file.
   * Only the most recent request is actually written.
   * @return
   *    The result task limited to {@link Void} because it's only possible
   *    to know when the request completed and if any error has occurred.
   */
  public Task<Void> persistInBackground() {
    // Coalesces writes: with requests 1, 2 and 3 queued, tasks 1 and 2 see 3 and return, and only
    // 3 writes. A write already running is not skipped.
    final int persistId = mPersistRequestId.incrementAndGet();

    return Task.call(new Callable<Void>() {
      @Override
      public Void call() {
        // A skipped request still completes with null, the same as a written one.
        if (mPersistRequestId.get() != persistId) {
          return null;
        }
        persist();
        return null;
      }
    }, DISK_EXECUTOR);
  }

  /**
   * Restore the state of this object from a persisted archive.
   * This is a synchronous call.
   * Use this method with caution, since it will block the calling thread.
   * @return
   *    The restored state, or null if there is no persisted archive
   */
  public synchronized PersistableState loadPersisted() {
    IPersister persister = ContextProvider.getModelComponent().getPersister();
    String persistedArchivePath = getPersistedArchivePath();
    Log.d(TAG, "Loading persisted archive for " + this.getClass().getSimpleName() + " from " +  persistedArchivePath);

    PersistableState persistedState = null;
    synchronized (getLock()) {
      FileInputStream ois = ModelUtils.getFileInputStream(persistedArchivePath);
      if (ois != null) {
        // Loads with the runtime class of this object, so the result has the same type as the
        // caller.
        persistedState = persister.load(this.getClass(), ois);
      }
    }
    return persistedState;
  }

  /**
   * Remove any persisted state.  
   */
  public synchronized void clearState() {
    ModelUtils.removeFile(getPersistedArchivePath());
  }

  /**
   * Gives defaultValue itself when nothing is persisted, so callers always get a non-null value of
   * type T.
   */
  public static <T extends PersistableState> T loadPersisted(T defaultValue) {
    T persistedValue = (T) defaultValue.loadPersisted();
    if (persistedValue != null) {
      return persistedValue;
    } else {
      return defaultValue;
    }
  }
  /**
   * Asynchronously load state from a file
   * @return
   *    The task containing the result.
   */
  public Task<PersistableState> loadPersistedInBackground() {
    // Runs on DISK_EXECUTOR, so it sees every write queued before it.
    return Task.call(new Callable<PersistableState>() {
      @Override
      public PersistableState call() {
        return loadPersisted();
      }
    }, DISK_EXECUTOR);
  }

  /**
   * @return
   *    The path where this state is persisted
   */
  protected abstract String getPersistedArchivePath();

  /**
   * Lock to prevent async, sync load.
   * @return Lock object to use.  By default returns a single lock per type.
   *
   */
  public Object getLock() {
    // Override to use a narrower lock when instances of one type persist to separate paths.
    return this.getClass();
  }

}
