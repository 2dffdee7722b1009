package com.melsazo.here;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.melsazo.here.model.ble.Operation;
import com.melsazo.here.model.impl.ServiceImpl;
import com.melsazo.here.model.interfaces.IAppModel;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class Utils
{
    public static final String TAG = Utils.class.getSimpleName();

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Runs the code of the given runnable in the UI thread synchronously, blocking the current thread until the code
     * is executed
     *
     * @param code The task to run in the UI thread
     */
    public static void callInMainSync(final Runnable code)
    {
        // Do not call this from the main thread. The code is queued there, so the wait below would
        // never end.
        final Task<Void> task = Task.call(new Callable<Void>() {
            @Override
            public Void call()
            {
                code.run();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        // Interrupts are swallowed and the wait resumes, so this returns only after the code has
        // finished.
        while(!task.isCompleted()){
            try {
                task.waitForCompletion();
            } catch (InterruptedException e) {
            }
        }
        // An exception thrown by the code is rethrown on the calling thread, wrapped in a
        // RuntimeException.
        if (task.isFaulted()) {
            throw new RuntimeException(task.getError());
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For example, {0x0A, (byte)
     * 0xFF} gives "0AFF" and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask undoes sign extension so that both indexes fall in 0..15. For example, byte
            // -1 becomes 255, which splits into 15 and 15, giving "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Log an error if the task finishes in Faulted state.
     *
     * @param task The task to watch
     */
    public static void logIfFaulted(final Task task) {
        task.continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                if (task.isFaulted()) {
                    final Task<?> finalTask = task;
                    // The error is logged on the main thread, after this continuation has already
                    // returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "Task faulted", finalTask.getError());
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Supported services are searched before OTA services, so a type present in both lists
     * resolves to the supported one. The type comparison ignores case, and the result is null when
     * neither list matches.
     */
    public static ServiceImpl getAppModelServiceForType(@NonNull IAppModel appModel, String type) {
        for (ServiceImpl service : appModel.getSupportedServices()) {
            if (service.getType().equalsIgnoreCase(type)) {
                return service;
            }
        }
        for (ServiceImpl service : appModel.getSupportedOtaServices()) {
            if (service.getType().equalsIgnoreCase(type)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Logs the outcome and passes it on. A cancelled task stays cancelled, a fault keeps its
     * error, and a result is copied into a new task. Success is logged at warning level.
     */
    public static <B> Continuation<B,Task<B>> taskCompletionLogger(final String name){
        return new Continuation<B, Task<B>>() {
            @Override
            public Task<B> then(Task<B> task) throws Exception {
                if (task.isCancelled()) {
                    android.util.Log.e(TAG, name +": task was cancelled");
                    return Task.cancelled();
                }
                if (task.isFaulted()){
                    android.util.Log.e(TAG, name +": task faulted", task.getError());
                    return Task.forError(task.getError());
                }
                android.util.Log.w(TAG, name +": task completed");
                return Task.forResult(task.getResult());
            }
        };
    }

    /**
     * Wraps a base operation so that its task is run again, one attempt after another, whenever the previous
     * attempt faulted or was cancelled, up to {@code attempts} runs in total.
     * @param baseOperation The operation to be retried. Each attempt creates a new task through its TaskCreator.
     * @param attempts The maximum number of times the operation is run.
     * @return A new operation that can be scheduled instead of the initial base operation, or the base operation
     *         itself when {@code attempts} is 1 or less.
     */
    public static Operation retryInSeries(final Operation baseOperation, final int attempts) {
        if( attempts < 1 || attempts == 1){
            return baseOperation;
        }

        Operation.TaskCreator taskCreator = new Operation.TaskCreator() {
            @Override
            public Task<Void> createTask() {
                // Every call to createTask builds a fresh chain, so the wrapped operation can be
                // scheduled more than once.
                Task<Void> originalTask = baseOperation.getTaskCreator().createTask();

                Task<Void> curTask = originalTask;
                // This adds attempts - 1 retry links. With attempts 3, the task runs once and then
                // at most twice more. After a success, the remaining links pass a null result
                // through without running again. If the last attempt fails, its failure becomes
                // the outcome of the whole chain.
                for(int i = 1; i < attempts; i++){
                    final int attemptCount = i;
                    curTask = curTask.continueWithTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            if(task.isFaulted() || task.isCancelled()){
                                Log.w(TAG, "Retry attempt #" + attemptCount +" for operation " + baseOperation);
                                return baseOperation.getTaskCreator().createTask();
                            }
                            else{
                                return Task.forResult(null);
                            }
                        }
                    });
                }

                return curTask;
            }
        };

        return new Operation(baseOperation.getType(), taskCreator);
    }

    /**
     * Same as {@link Task#whenAny(Collection)} except that this method will complete with the first task that
     * finishes, whether it finished successfully, faulted or cancelled
     * @param tasks The tasks collection
     * @param <TResult> The result type of the tasks
     * @return A task which will be completed as soon as any of the {@code tasks} is completed
     */
    public static <TResult> Task<Task<TResult>> whenAnyEvenIfFailed(Collection<? extends Task<TResult>> tasks){
        // An empty collection completes at once with a null result instead of never completing.
        if(tasks.size() == 0){
            return Task.forResult(null);
        }
        final TaskCompletionSource<Task<TResult>> completionSource = new TaskCompletionSource<>();
        final AtomicBoolean completed = new AtomicBoolean(false);

        Continuation<TResult, Void> onFirstCompleted = new Continuation<TResult, Void>() {
            @Override
            public Void then(Task<TResult> task) throws Exception {
                // Only the first task to finish sets the result. The compare-and-set keeps two
                // tasks that finish concurrently from both setting the same completion source.
                if(completed.compareAndSet(false, true)){
                    completionSource.setResult(task);
                }
                else{
                    // later tasks are ignored, only their error is read
                    task.getError();
                }
                return null;
            }
        };

        for (Task<TResult> t: tasks) {
            // continueWith runs whatever the outcome, so a faulted or cancelled task can also be
            // the one that wins.
            t.continueWith(onFirstCompleted);
        }

        return completionSource.getTask();
    }
}
