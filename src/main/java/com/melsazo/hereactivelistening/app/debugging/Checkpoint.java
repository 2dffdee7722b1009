/*
 * Keys under which debugging checkpoints are recorded in crash reports.
 */
package com.melsazo.hereactivelistening.app.debugging;

public enum Checkpoint {
    ActivityCreated,
    ActivityResumed
}
