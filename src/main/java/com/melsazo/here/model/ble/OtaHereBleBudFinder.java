package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothDevice;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Utils;
import com.melsazo.here.model.impl.ServiceImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IBleManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

public class OtaHereBleBudFinder implements IBleManager.BleManagerDelegate {
    static final String TAG = OtaHereBleBudFinder.class.getSimpleName();

    @Inject IAppModel mAppModel;
    @Inject BleManager mBleManager;
    final String mBudAddress;
    TaskCompletionSource<OtaHereBleBudFinder> mFindTaskCompletionSource;



    /**
     * Injection runs in the constructor, so mBleManager and mAppModel are set before find can use
     * them.
     */
    protected OtaHereBleBudFinder( String budAddress ) {
        mBudAddress = budAddress;
        ContextProvider.getModelComponent().inject( this );
    }


    /**
     * Scans for the bud with the supplied bud address
     *
     * @param timeoutMillis the amount of time to search for the bud
     * @return a task that completes with this finder once the bud is found
     */
    public synchronized Task<OtaHereBleBudFinder> find( int timeoutMillis ) {

        Task<OtaHereBleBudFinder> task;
        // A search still in progress is shared. Calling find again returns the same task and
        // ignores the new timeout. Once it has completed, a new source and a new scan are started.
        if ( mFindTaskCompletionSource != null ) {
            task = mFindTaskCompletionSource.getTask(); // return it if it is not yet completed ( if it is, we need a new one )
            if ( !task.isCompleted() ) return task;
        }

        mFindTaskCompletionSource = new TaskCompletionSource<>();
        mBleManager.addDelegate( this );
        mBleManager.startScan( timeoutMillis );
        // Captures this search's source. The cleanup below then stops the scan and drops the
        // delegate only if no newer search has replaced it.
        final TaskCompletionSource localTask = mFindTaskCompletionSource;
        mFindTaskCompletionSource.getTask().continueWith( new Continuation<OtaHereBleBudFinder, Void>() {
            @Override public Void then( Task<OtaHereBleBudFinder> task ) throws Exception {
                synchronized ( OtaHereBleBudFinder.this ) {
                    if ( localTask == mFindTaskCompletionSource ) { // it is the same task
                        mBleManager.removeDelegate( OtaHereBleBudFinder.this );
                        mBleManager.stopScan();
                    }
                    return null;
                }
            }
        } );

        // Backup deadline one second after the scan window, e.g. a 20000 ms scan fails at 21000
        // ms. trySetError does nothing if the bud was already found, and it fails only this
        // search's source, not a newer one.
        Task.delay( timeoutMillis + 1000 ).continueWith( new Continuation<Void, Void>() {
            @Override public Void then( Task<Void> task ) throws Exception {
                localTask.trySetError( new TimeoutException( "Could not find OTA bud" ) );
                return null;
            }
        } );
        return mFindTaskCompletionSource.getTask();
    }



    //---------------------------------------------
    //  IBleManager.BleManagerDelegate
    //---------------------------------------------
    @Override public void onScanStarted() {
    }


    /**
     * A scan that stops before a match fails the search. After a success, trySetError has no
     * effect.
     */
    @Override public void onScanStopped() {
        if ( mFindTaskCompletionSource != null )
            mFindTaskCompletionSource.trySetError( new Exception( "IBleManager stopped scanning" ) );
    }

    @Override public List<UUID> getLeScanFilterList() {
        final ServiceImpl appModelServiceForType = Utils.getAppModelServiceForType( mAppModel, "ota" );
        // Filters the scan to the ota service UUID when the app model has one; otherwise an empty
        // list is returned.
        return appModelServiceForType != null ? Collections.singletonList( appModelServiceForType.getUuid() ) : Collections.<UUID>emptyList();
    }


    @Override public void onBleDeviceScanned( BluetoothDevice device, int rssi, byte[] record, List<UUID> serviceUids ) {
        if ( "HL0012B".equals( device.getName() ) ) {
            device.getName();
        }
        // Matches on address only, ignoring case.
        if ( mBudAddress.equalsIgnoreCase( device.getAddress() ) ) {
            if ( mFindTaskCompletionSource != null ) {
                mFindTaskCompletionSource.trySetResult( this );
            }
        }
    }
}
