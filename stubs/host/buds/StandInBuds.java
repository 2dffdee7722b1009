// Stand-in for the pair of earbuds (a device), on Robolectric's Bluetooth shadows; see the class comment.
package buds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.common.io.ByteStreams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for a pair of the earbuds, left and right, over BLE, on Robolectric's Bluetooth shadows. While in range
 * and Bluetooth is on, each bud advertises to BluetoothAdapter.startLeScan the "advertisement" service of
 * staticConfig/attributes/attributes.json (the "ota" one in OTA mode). A connectGatt connects through the connection
 * manager that ShadowBluetoothGatt shares with ShadowBluetoothGattServer; createBond bonds (the bond broadcast
 * follows). The bud serves the services of attributes.json, or of ota/ota.json in OTA mode: reads answer its values
 * (firmware and hardware revision, serial, battery, on/off, memory map, page ack), each written value is kept, and
 * descriptor writes are answered. Battery, on/off and page acks are notified where the client enabled them. An on/off
 * write of 0 puts the bud to sleep and 1 wakes it; the pre-upgrade write reboots it into OTA mode, where the header,
 * the pages of 20-byte blocks (each page acked) and the reboot write fill and keep its firmware image.
 */
public final class StandInBuds {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Bud left;
    public final Bud right;
    final Context context;
    final BluetoothAdapter adapter;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** UUIDs by the type names of attributes.json and ota.json, and the characteristics of each service. */
    final Map<String, UUID> uuids = new HashMap<>();
    final Map<UUID, List<UUID>> services = new LinkedHashMap<>();
    final Map<UUID, List<UUID>> otaServices = new LinkedHashMap<>();
    boolean inRange = true;

    public StandInBuds(Context context) {
        this.context = context.getApplicationContext();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        try {
            read("attributes/attributes.json", services);
            read("ota/ota.json", otaServices);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        left = new Bud("HL00A1", "00:A0:50:00:00:A1", -45, "1604-0001-L", 80);
        right = new Bud("HR00A2", "00:A0:50:00:00:A2", -52, "1604-0001-R", 76);
        handler.post(new Runnable() {
            @Override
            public void run() {
                left.tick();
                right.tick();
                handler.postDelayed(this, 500);
            }
        });
    }

    /** Takes the pair out of range (connections drop, nothing is advertised) or brings it back. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    private void read(String file, Map<UUID, List<UUID>> into) throws IOException, JSONException {
        JSONArray array = new JSONArray(new String(ByteStreams.toByteArray(context.getAssets().open("staticConfig/" + file)), "UTF-8"));
        for (int i = 0; i < array.length(); i++) {
            JSONArray attrs = array.getJSONObject(i).getJSONArray("attrs");
            List<UUID> characteristics = new ArrayList<>();
            for (int j = 0; j < attrs.length(); j++) {
                characteristics.add(uuid(attrs.getJSONObject(j)));
            }
            UUID service = uuid(array.getJSONObject(i));
            if (!characteristics.isEmpty()) {
                into.put(service, characteristics);
            }
        }
    }

    private UUID uuid(JSONObject entry) throws JSONException {
        String id = entry.getString("uuid");
        UUID uuid = UUID.fromString(id.length() < 8 ? String.format("%08x-0000-1000-8000-00805f9b34fb", Integer.parseInt(id, 16)) : id);
        uuids.put(entry.getString("type"), uuid);
        return uuid;
    }

    static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /** One bud: its attribute values, what was written to it, its GATT clients and its firmware image. */
    public final class Bud {
        public final BluetoothDevice device;
        final int rssi;
        final Map<UUID, byte[]> values = new HashMap<>();
        final Map<UUID, List<byte[]>> written = new HashMap<>();
        final List<Client> clients = new ArrayList<>();
        int bondState = BluetoothDevice.BOND_NONE;
        boolean ota;
        boolean rebooting;
        /** The image being received in OTA mode, and the one kept after the reboot to normal mode. */
        byte[] image;
        public byte[] firmware;
        int blocksPerPage;
        final Set<Integer> blocks = new HashSet<>();

        Bud(String name, String address, int rssi, String serial, int battery) {
            this.rssi = rssi;
            device = adapter.getRemoteDevice(address);
            ShadowBluetoothDevice shadow = shadowOf(device);
            shadow.setName(name);
            shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
            shadow.setCreatedBond(true);
            shadow.setGattConnectionInterceptor(gatt -> clients.add(new Client(gatt)));
            set("FwRev", "1.6.0".getBytes());
            set("SrlNum", serial.getBytes());
            set("HwVer", ints(6));
            set("SwRev", "1.6.0".getBytes());
            set("MnfName", "Melsazo".getBytes());
            set("BATTERY", new byte[]{(byte) battery});
            set("ONOFF", new byte[]{0});
            set("READ_MEMORY_MAP_ATTR", ints(0x08000000, 0x08010000, 6, 16, 2048));
            set("FIRMWARE_PAYLOAD_ACK_ATTR", new byte[4]);
        }

        /** The current value of the attribute with this type name (e.g. "VOLUME"). */
        public byte[] value(String type) {
            return values.get(uuids.get(type));
        }

        /** Every value written to the attribute with this type name, oldest first. */
        public List<byte[]> written(String type) {
            List<byte[]> list = written.get(uuids.get(type));
            return list == null ? new ArrayList<byte[]>() : list;
        }

        public void setBattery(int level) {
            notify("BATTERY", new byte[]{(byte) level});
        }

        /** On the charger the bud reports power state NapCharger; taken off, Awake. */
        public void setCharging(boolean charging) {
            notify("ONOFF", new byte[]{(byte) (charging ? 1 : 0)});
        }

        /** Every 500 ms: reports a new bond state, connects waiting clients, drops them when out of reach, advertises. */
        void tick() {
            if (device.getBondState() != bondState) {
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, bondState)
                        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState = device.getBondState()));
            }
            clients.removeIf(client -> client.shadow.isClosed());
            boolean up = inRange && adapter.isEnabled() && !rebooting;
            for (Client client : new ArrayList<>(clients)) {
                if (up && !client.shadow.isConnected()) {
                    client.shadow.notifyConnection(device.getAddress());
                } else if (!up) {
                    client.shadow.notifyDisconnection(device.getAddress());
                }
            }
            if (up) {
                byte[] name = device.getName().getBytes();
                UUID service = uuids.get(ota ? "ota" : "advertisement");
                byte[] record = ByteBuffer.allocate(23 + name.length).order(ByteOrder.LITTLE_ENDIAN)
                        .put(new byte[]{2, 1, 6, 17, 7}).putLong(service.getLeastSignificantBits())
                        .putLong(service.getMostSignificantBits()).put((byte) (name.length + 1)).put((byte) 9).put(name).array();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, rssi, record);
                }
            }
        }

        void set(String type, byte[] value) {
            set(uuids.get(type), value);
        }

        void set(UUID id, byte[] value) {
            values.put(id, value);
            for (Client client : clients) {
                if (client.characteristics.containsKey(id)) {
                    client.characteristics.get(id).setValue(value);
                }
            }
        }

        void notify(String type, final byte[] value) {
            final UUID id = uuids.get(type);
            set(id, value);
            for (final Client client : clients) {
                final BluetoothGattCharacteristic characteristic = client.characteristics.get(id);
                if (characteristic != null && client.shadow.isConnected() && Arrays.equals(
                        characteristic.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    client.forward(() -> client.app.onCharacteristicChanged(client.gatt, characteristic, value));
                }
            }
        }

        void onWrite(UUID id, byte[] value) {
            if (!written.containsKey(id)) {
                written.put(id, new ArrayList<byte[]>());
            }
            written.get(id).add(value);
            set(id, value);
            if (id.equals(uuids.get("ONOFF"))) {
                // 0 asks for sleep (power state NapApp), anything else wakes (Awake)
                notify("ONOFF", new byte[]{(byte) (value[0] == 0 ? 2 : 0)});
            } else if (id.equals(uuids.get("PREUPG"))) {
                reboot(true);
            } else if (id.equals(uuids.get("NOTIFY_NEW_IMAGE_AVAILABLE_ATTR"))) {
                // header: 0, then little-endian image size, base address, blocks per page, buffer size
                image = new byte[le(value).getInt(1)];
                blocksPerPage = le(value).getInt(9);
                blocks.clear();
            } else if (id.equals(uuids.get("FIRMWARE_PAYLOAD_ATTR"))) {
                onBlock(value);
            } else if (id.equals(uuids.get("FIRMWARE_REBOOT_ATTR"))) {
                firmware = image;
                reboot(false);
            }
        }

        /** A block is xor byte, 16 data bytes, padding, little-endian block number; a full page is acked with the next block. */
        void onBlock(byte[] block) {
            byte xor = 0;
            for (byte b : block) {
                xor ^= b;
            }
            int number = le(block).getShort(18) & 0xffff;
            int first = number / blocksPerPage * blocksPerPage;
            if (xor == 0) {
                blocks.add(number);
                System.arraycopy(block, 1, image, Math.min(number * 16, image.length), Math.max(0, Math.min(16, image.length - number * 16)));
            }
            boolean full = true;
            for (int i = first; i < first + blocksPerPage; i++) {
                full &= blocks.contains(i);
            }
            if (xor != 0 || full) {
                notify("FIRMWARE_PAYLOAD_ACK_ATTR", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) (xor == 0 ? first + blocksPerPage : first)).putShort((short) (xor == 0 ? 0 : 1)).array());
            }
        }

        /** Drops every connection shortly after the write that asked for it, and advertises again a second later. */
        void reboot(final boolean intoOta) {
            handler.postDelayed(() -> {
                rebooting = true;
                ota = intoOta;
                tick();
            }, 100);
            handler.postDelayed(() -> rebooting = false, 1000);
        }

        /** One GATT client: its copy of the bud's services, and its callback, which hears the bud through forward. */
        final class Client extends BluetoothGattCallback {
            final BluetoothGatt gatt;
            final ShadowBluetoothGatt shadow;
            final BluetoothGattCallback app;
            final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

            Client(BluetoothGatt gatt) {
                this.gatt = gatt;
                shadow = shadowOf(gatt);
                app = shadow.getGattCallback();
                shadow.setGattCallback(this);
                for (Map.Entry<UUID, List<UUID>> entry : (ota ? otaServices : services).entrySet()) {
                    BluetoothGattService service = new BluetoothGattService(entry.getKey(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    for (UUID id : entry.getValue()) {
                        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id,
                                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                        characteristic.setValue(values.containsKey(id) ? values.get(id) : new byte[0]);
                        service.addCharacteristic(characteristic);
                        shadow.allowCharacteristicNotification(characteristic);
                        characteristics.put(id, characteristic);
                    }
                    shadow.addDiscoverableService(service);
                }
            }

            /** Calls back later on the main thread, as the stack does, and not at all once the client closed. */
            void forward(Runnable callback) {
                handler.post(() -> {
                    if (!shadow.isClosed()) {
                        callback.run();
                    }
                });
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    clients.remove(this);
                    handler.post(() -> shadow.notifyDisconnection(device.getAddress()));
                }
                forward(() -> app.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                forward(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                forward(() -> app.onCharacteristicRead(g, c, value, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                forward(() -> app.onCharacteristicWrite(g, c, status));
                onWrite(c.getUuid(), value);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                forward(() -> app.onDescriptorWrite(g, d, status));
            }
        }
    }
}
