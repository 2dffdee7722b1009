package com.melsazo.here.model.ble;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * An operation initiated in BleManager that all actions must be associate with
 * We can use {@link com.melsazo.here.model.ble.OperationType the OperationType} for basic review to these operations
 * We can use {@link #getAsTask the attached task} to await them
 */
public class Operation {

    /** An interface that the creator of the op will implement and determine when the actual task will be ran */
    public interface TaskCreator {

        /**
         * A task that will be executed only when this operation is dispatched for execution.
         * This method is guaranteed to be called only once.
         *
         * @return A tasl that completes when the operation has been executed
         *
         */
        Task<Void> createTask();


        /** Just for internal use */
        TaskCreator sNullTaskCreator = new TaskCreator() {
            // Returns an already-completed task, so an operation built with this creator finishes
            // as soon as it is run.
            @Override public Task<Void> createTask() {
                return Task.forResult(null);
            }
        };

    }

    /**
     * Callers await this source, not the created task. It exists from construction, so getAsTask
     * can be handed out while the operation is still queued.
     */
    private final TaskCompletionSource<Void> mTaskCompletionSource = new TaskCompletionSource<Void>();
    /** The type of this operation */
    final OperationType mType;
    /** The real task */
    private Task<Void> mTask;
    /** How the task should be created */
    private final TaskCreator mTaskCreator;


    //---------------------------------------------
    //  creation
    //---------------------------------------------
    public Operation( OperationType type, TaskCreator taskCreator ) {
        mType = type;
        mTaskCreator = taskCreator;
    }


    /**
     * Executes the actual task - it is used internally so that all operations can be placed in a queue and then executed
     * by the bleManager behind the back
     *
     * @return a task that completes when this operation will be completed
     */
    public synchronized Task<Void> run() {
        // An operation runs at most once. A second call throws instead of creating a second task.
        if ( mTask != null ) {
            throw new IllegalStateException( "trying to run an operation that was already ran" );
        }
        mTask = mTaskCreator.createTask();

        // Copies the created task's outcome into the completion source. The try setters do nothing
        // if cancel already completed it, so a cancelled operation stays cancelled even if its
        // task later succeeds.
        mTask.continueWith( new Continuation<Void, Void>() {
            @Override public Void then( Task<Void> task ) {
                if ( task.isCancelled() ) {
                    mTaskCompletionSource.trySetCancelled();
                } else if ( task.isFaulted() ) {
                    mTaskCompletionSource.trySetError( task.getError() );
                } else {
                    mTaskCompletionSource.trySetResult( task.getResult() );
                }
                return null;
            }
        } );

        // return it as task so that we cannot cancel it
        return getAsTask();
    }

    //---------------------------------------------
    //  Getter-Setter
    //---------------------------------------------
    /**
     * Get the task that represents this operation
     *
     * @return a task that completes when this operation will be completed
     */
    public Task<Void> getAsTask() {
        return mTaskCompletionSource.getTask();
    }


    /**
     * Cancel the operation
     * <p>
     * If it is not dispatched reject its task, this way anyone who waits on it will get an exception and they will understand that
     * the op was not executed
     */
    protected void cancel() {
        // Does nothing if the source already completed. It does not stop a task that run already
        // created; that task's outcome is then dropped.
        mTaskCompletionSource.trySetCancelled();
    }


    /**
     * Becomes true as soon as run has been called, not when the task finishes.
     */
    boolean hasStarted() {
        return mTask != null;
    }


    //---------------------------------------------
    //  Pubic
    //---------------------------------------------
    public OperationType getType() {
        return mType;
    }


    public TaskCreator getTaskCreator() {
        return mTaskCreator;
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder( super.toString() );
        b.append( " type: " ).append( mType );
        if ( getAsTask() != null ) {
            b.append( " task: " ).append( getAsTask() );
        }
        return b.toString();
    }

}
