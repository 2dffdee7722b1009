package com.melsazo.hereactivelistening.infra;

import android.support.v4.app.DialogFragment;

/**
 * Simple dialog class with no extra functionality.
 */
public class SimpleDialogFragment extends DialogFragment {
}
