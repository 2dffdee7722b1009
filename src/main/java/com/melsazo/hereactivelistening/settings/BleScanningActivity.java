/*
 * Lists nearby Bluetooth LE devices, lets the user pick one per ear orientation, and saves the
 * chosen left and right pair as a known device. onCreateEx sets up the list, then registers a scan
 * delegate with the injected provider only when BLE is supported and Bluetooth is on. The provider
 * is started and stopped with the activity's visible lifetime. Each scan result is inserted into
 * the adapter in RSSI order, a tap records the device under the orientation derived from its name,
 * and the Save menu item hands both addresses to the provider. The adapter and deviceByOrientation
 * are shared by row rendering, the click handler and saving.
 */
package com.melsazo.hereactivelistening.settings;

import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

@ContentView(R.layout.activiy_ble_scan)
public class BleScanningActivity extends BaseActivity {
    @Inject
    HereBleDeviceProvider deviceProvider;

    @Bind(R.id.ble_scan_list_view)
    ListView mListView;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    Map<String, BluetoothDevice> devicesByAddress;
    ArrayAdapter<ScannedDevice> adapter;

    /**
     * Holds at most one device per orientation; a new pick for the same orientation replaces the
     * old one.
     */
    EnumMap<HereBleDevice.DeviceOrientation, BluetoothDevice> deviceByOrientation;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);

        // Injection has to come before anything below touches deviceProvider, which is null until
        // then.
        getAppGraphComponent().inject(this);
        
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceByOrientation = new EnumMap<>(HereBleDevice.DeviceOrientation.class);
        devicesByAddress = new HashMap<>();
        adapter = new ArrayAdapter<ScannedDevice>(this, android.R.layout.simple_list_item_1) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView label = (TextView) super.getView(position, convertView, parent);
                // Bold marks any device currently picked for some orientation; the else branch
                // resets the typeface because recycled row views keep the previous row's style.
                if (deviceByOrientation.containsValue(adapter.getItem(position).device)) {
                    label.setTypeface(Typeface.DEFAULT_BOLD);
                }
                else {
                    label.setTypeface(Typeface.DEFAULT);
                }
                return label;
            }
        };

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScannedDevice scannedDevice = adapter.getItem(position);
                // The orientation comes from the advertised name, and put overwrites any earlier
                // pick for it, so the previously picked device loses its bold label after the
                // refresh below.
                HereBleDevice.DeviceOrientation orientation = HereBleDevice.getHereDeviceOrientation(scannedDevice.device.getName());

                deviceByOrientation.put(orientation, scannedDevice.device);

                adapter.notifyDataSetChanged();
            }
        });

        // With no BLE support or Bluetooth off, only a toast is shown and no delegate is set, so
        // the list stays empty.
        if (!deviceProvider.isBleSupported()) {
            Toast.makeText(this, "No ble supported", Toast.LENGTH_SHORT).show();
        } else if (!deviceProvider.isBluetoothEnabled()) {
            Toast.makeText(this, "Bluetooth appears to be disabled", Toast.LENGTH_SHORT).show();
        } else {
            deviceProvider.setScanDelegate(new HereBleDeviceProvider.HereBleScanDelegate() {

                @Override
                public void onBleDeviceScanned(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
                    ScannedDevice scannedDevice = new ScannedDevice(bleDevice, rssi);

                    // ScannedDevice equality compares only the BluetoothDevice, so a repeat
                    // sighting is dropped and the row keeps the RSSI of the first sighting.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).equals(scannedDevice)) {
                            return;
                        }
                    }

                    // Keep the list ordered by signal strength, strongest first
                    int insertIndex = 0;

                    // Skips every row whose RSSI is not below the new one and stops at the first
                    // weaker row; with rows -40 and -70 and a new -55, index 0 gives 15, index 1
                    // gives -15 < 0, so it goes in at 1, and an equal RSSI lands after existing
                    // equals.
                    while (insertIndex < adapter.getCount()) {
                        ScannedDevice otherDevice = adapter.getItem(insertIndex);
                        if (otherDevice.compareByRssi(scannedDevice) < 0) {
                            break;
                        }
                        insertIndex++;
                    }

                    adapter.insert(scannedDevice, insertIndex);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Forwards the start of the visible lifetime to the provider; onStop mirrors it.
        deviceProvider.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        deviceProvider.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save sits in the overflow menu; returning true from its listener marks the click as
        // consumed.
        MenuItem doneMenuItem = menu.add("Save");
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        doneMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveSelectedDevices();

                return true;
            }
        });

        return true;
    }

    /**
     * Saving needs both a left and a right pick; otherwise only a toast is shown and nothing is
     * stored. The two addresses form one HereBleDevice passed to upsertKnownDevice.
     */
    void saveSelectedDevices() {
        BluetoothDevice leftDevice = deviceByOrientation.get(HereBleDevice.DeviceOrientation.Left);
        BluetoothDevice rightDevice = deviceByOrientation.get(HereBleDevice.DeviceOrientation.Right);

        if (leftDevice == null || rightDevice == null) {
            Toast.makeText(this, "Missing left or right device", Toast.LENGTH_SHORT).show();
        } else {
            HereBleDevice hereBleDevice = new HereBleDevice(leftDevice.getAddress(), rightDevice.getAddress());

            deviceProvider.upsertKnownDevice(hereBleDevice);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and closes this screen; other
            // items fall back to the base class.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Pairs a scanned device with the signal strength of its first sighting. Equality and hash
     * come from the device alone while ordering comes from RSSI, so two entries can be equal yet
     * compare unequal.
     */
    static class ScannedDevice implements Comparable {
        final BluetoothDevice device;
        final int rssi;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareByRssi((ScannedDevice) o);
        }

        ScannedDevice(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }

        @Override
        public int hashCode() {
            return device.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return device.equals(((ScannedDevice) obj).device);
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this text in each simple list row.
            return device.getName() + ", " + rssi;
        }

        /**
         * Positive when this entry is stronger; for -50 against -60 the result is 10.
         */
        public int compareByRssi(@NonNull ScannedDevice o) {
            return rssi - o.rssi;
        }
    }
}
