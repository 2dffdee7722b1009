/*
 * Shows a dialog fragment whose style and theme are picked by small integer codes. showDialog
 * removes any fragment already tagged "dialog", adds the transaction to the back stack and shows a
 * fresh instance from newInstance, which stores both codes in its arguments. onCreate reads the
 * codes back and maps them to DialogFragment style constants and Holo themes before the dialog is
 * built. onCreateView supplies no content view.
 */
package com.melsazo.hereactivelistening.infra;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base Dialog Fragment class structure {@link android.support.v4.app.DialogFragment}.
 */
public class CustomDialogFragment extends DialogFragment {

    public void showDialog(int style, int theme) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removing the old dialog in the same transaction keeps at most one fragment tagged
        // "dialog"; addToBackStack lets Back undo the show.
        final Fragment dialog = fragmentManager.findFragmentByTag("dialog");
        if (dialog != null) {
            ft.remove(dialog);
        }
        ft.addToBackStack(null);

        final DialogFragment dialogFragment = newInstance(style, theme);
        dialogFragment.show(ft, "dialog");
    }

    static CustomDialogFragment newInstance(int style, int theme) {
        final CustomDialogFragment f = new CustomDialogFragment();

        Bundle args = new Bundle();
        args.putInt("style", style);
        args.putInt("theme", theme);

        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set, as newInstance does, or getArguments() is null. Codes 2 and 7 map
        // to STYLE_NO_FRAME, 3 to STYLE_NO_INPUT, and 1 and 6 to STYLE_NO_TITLE; every other
        // value, including 0, stays STYLE_NORMAL.
        int argStyle = getArguments().getInt("style");
        int style = DialogFragment.STYLE_NORMAL;
        switch (argStyle) {
            case 2:
                style = DialogFragment.STYLE_NO_FRAME;
                break;
            case 3:
                style = DialogFragment.STYLE_NO_INPUT;
                break;
            case 1:
            case 6:
                style = DialogFragment.STYLE_NO_TITLE;
                break;
            case 4:
                style = DialogFragment.STYLE_NORMAL;
                break;
            case 5:
                style = DialogFragment.STYLE_NORMAL;
                break;
            case 7:
                style = DialogFragment.STYLE_NO_FRAME;
                break;
            case 8:
                style = DialogFragment.STYLE_NORMAL;
                break;
        }
        // Theme codes 4 to 8 pick a Holo theme; any other code leaves 0, so setStyle falls back to
        // the default theme for the style. Example: style 1 with theme 5 gives STYLE_NO_TITLE with
        // Theme_Holo_Light_Dialog.
        int theme = 0;


        //noinspection WrongConstant
        switch (getArguments().getInt("theme")) {
            case 4:
                theme = android.R.style.Theme_Holo;
                break;
            case 5:
                theme = android.R.style.Theme_Holo_Light_Dialog;
                break;
            case 6:
                theme = android.R.style.Theme_Holo_Light;
                break;
            case 7:
                theme = android.R.style.Theme_Holo_Light_Panel;
                break;
            case 8:
                theme = android.R.style.Theme_Holo_Light;
                break;
        }
        setStyle(style, theme);
    }

}
