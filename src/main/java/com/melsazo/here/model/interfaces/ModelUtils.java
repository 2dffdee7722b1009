/*
 * Opens and deletes files by name inside the app's private files directory, which it gets through
 * ContextProvider. The stream openers log a failure and return null instead of throwing. Callers
 * must therefore check for null and close any stream they receive.
 */
package com.melsazo.here.model.interfaces;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Helpers for files in the app's private files directory.
 */
public class ModelUtils
{
    private static final String TAG = ModelUtils.class.getSimpleName();

    public static FileOutputStream getFileOutputStream(String fileName)
    {
        File file = new File(ContextProvider.get().getFilesDir(), fileName);
        String path = file.getAbsolutePath();

        FileOutputStream fos;
        try
        {
            // Creating a FileOutputStream this way creates the file, or truncates it if it already
            // exists.
            fos = new FileOutputStream(path);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "Error creating output stream for " + fileName);
            fos = null;
        }
        return fos;
    }

    public static FileInputStream getFileInputStream(String fileName)
    {
        File file = new File(ContextProvider.get().getFilesDir(), fileName);
        String path = file.getAbsolutePath();

        FileInputStream fis;
        try
        {
            // A file that does not exist lands in the catch below, so a read attempted before any
            // write returns null.
            fis = new FileInputStream(path);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "Error creating input stream for " + fileName);
            fis = null;
        }
        return fis;
    }

    public static void removeFile(String fileName)
    {
        File file = new File(ContextProvider.get().getFilesDir(), fileName);
        // The boolean result of delete is discarded, so a missing file passes unnoticed.
        file.delete();
    }
}
