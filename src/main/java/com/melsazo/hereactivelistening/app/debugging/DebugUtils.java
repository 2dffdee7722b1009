/*
 * Debug helpers that record checkpoint strings as Crashlytics keys, dump logcat to a cache file on
 * a background Bolts task, and write connectivity, telephony and network interface details to the
 * log at warning level. The logcat dump relies on waitForProcess, which polls isProcessCompleted
 * so the file is finished before its path is returned. Connectivity logging reads
 * ConnectivityManager in the way that matches the API level, then continues into
 * logNetworkInterfaces.
 */
package com.melsazo.hereactivelistening.app.debugging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.melsazo.hereactivelistening.app.App;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class DebugUtils {

    static final private String logTag = DebugUtils.class.getSimpleName();

    /**
     * The enum constant's name becomes the key, so each checkpoint keeps only its latest value.
     */
    public static void setCheckpoint(Checkpoint checkpoint, String value) {
       Crashlytics.setString(checkpoint.toString(), value);
    }

    /**
     * Collects log files from the device
     * @return String array containing paths of the log files.
     */
    public static Task<String[]> getLogfiles() {

        return Task.callInBackground(new Callable<String[]>() {
            @Override
            public String[] call() throws IOException {

                // The same fixed path is reused on every call, so each dump replaces the previous
                // one.
                File file = new File(App.getInstance().getCacheDir(), "debug/logcat.log");

                // Deleting the old file and creating the debug directory lets logcat write a fresh
                // file. The -d flag makes logcat dump the current buffer and exit instead of
                // streaming.
                file.delete();
                file.getParentFile().mkdirs();

                // -v threadtime adds date, time, process and thread ids to each line, and -f sends
                // the output to the file instead of stdout.
                Process process = Runtime.getRuntime().exec("logcat -v threadtime -d -f " + file.getAbsolutePath());

                // Blocks this background thread until logcat exits, so the returned path points to
                // a finished file.
                DebugUtils.waitForProcess(process);

                process.destroy();

                // The task result is a one-element array holding the log path; an IOException from
                // exec fails the task instead.
                return new String[]{ file.getAbsolutePath() };
            }
        });
    }

    /**
     * Loops until the process has an exit value. An InterruptedException only leads to another
     * waitFor call.
     */
    public static void waitForProcess(Process p) {
        while (!isProcessCompleted(p)) {
            try {
                p.waitFor();
            }
            catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Probes without blocking: exitValue throws IllegalThreadStateException while the process
     * still runs, so reaching the next line means it has ended.
     */
    public static boolean isProcessCompleted(Process process) {

        boolean result = false;
        try {
            process.exitValue();
            result = true;
        }
        catch (IllegalThreadStateException ex) {
        }

        return result;
    }

    /**
     * Any Exception raised inside is caught and logged rather than propagated to the caller.
     */
    public static void logNetworkConnectivity() {

        try {

            Context context = App.getInstance();

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                Log.w(logTag, "Connectivity manager is null");
                return;
            }

            // The active network is logged first, so it may appear again in the full list below.
            NetworkInfo ninfo = cm.getActiveNetworkInfo();
            if (ninfo != null) {
                Log.w(logTag, "####### Active network info: #######");
                logNetworkInfo(ninfo);
            } else {
                Log.w(logTag, "###### There is not active network info! ####### ");
            }

            // getAllNetworks exists from Lollipop onward; older versions fall back to
            // getAllNetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Network[] allNetInfo = cm.getAllNetworks();
                for (Network net : allNetInfo) {
                    // getNetworkInfo can return null for a network that is no longer known, and
                    // logNetworkInfo skips such entries.
                    NetworkInfo networkInfo = cm.getNetworkInfo(net);
                    logNetworkInfo(networkInfo);
                }

            } else {

                NetworkInfo[] netInfos = cm.getAllNetworkInfo();
                for(NetworkInfo networkInfo : netInfos) {
                    logNetworkInfo(networkInfo);
                }
            }

            Log.w(logTag, "######################################");
            // Operator details are logged only when the telephony service is available.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {

                String operator = telephonyManager.getNetworkOperatorName();
                Log.w(logTag, "Operator name: " + operator);
                Log.w(logTag, "Network country iso: " + telephonyManager.getNetworkCountryIso());
            }

            Log.w(logTag, "######################################");
            logNetworkInterfaces();

        } catch (Exception ex) {
            Log.e(logTag, "error logging network details: ", ex);
        }
    }

    /**
     * Null entries are ignored; each non-null entry is logged after a separator line, in
     * NetworkInfo's own string form.
     */
    static void logNetworkInfo(NetworkInfo networkInfo) {

        if (networkInfo == null) {
            return;
        }
        Log.w(logTag, "######################################");
        Log.w(logTag, networkInfo.toString());
    }

    /**
     * Logs each non-loopback interface and its non-loopback addresses. A SocketException stops the
     * listing and is printed to stderr.
     */
    static void logNetworkInterfaces() {

        Log.w(logTag, "######################################");
        Log.w(logTag, "Network interfaces: ");

        try {
            // Collections.list copies the Enumeration into a list so it can drive a for-each loop.
            for (NetworkInterface netintf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (netintf.isLoopback()) {
                    continue;
                }
                Log.w(logTag, "Net intf: " + netintf.toString());
                Enumeration<InetAddress> inetAddresses = netintf.getInetAddresses();
                for (InetAddress intetAddr : Collections.list(inetAddresses)) {
                    if (!intetAddr.isLoopbackAddress()) {
                        String sAddr = intetAddr.getHostAddress();
                        Log.w(logTag, "ip address: " + sAddr);
                    }
                }
                Log.w(logTag, "######################################");
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
    }


}
