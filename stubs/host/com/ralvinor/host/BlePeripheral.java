package com.ralvinor.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for a BLE peripheral device (the real devices can't be had here), on Robolectric's
 * Bluetooth shadows. It advertises a name and service UUIDs as scan results, offers its GATT
 * services for discovery when a central connects, records what is written to it, answers reads
 * with the values it is given, sends notifications and reports disconnections as the system does
 * (ACTION_ACL_DISCONNECTED).
 */
public class BlePeripheral {

    /** Called for every characteristic write the central makes. */
    public interface WriteListener {
        void onWrite(UUID characteristic, byte[] value);
    }

    /** One recorded write: the characteristic (or descriptor) and the bytes. */
    public static class Write {
        public final UUID uuid;
        public final byte[] value;

        Write(UUID uuid, byte[] value) {
            this.uuid = uuid;
            this.value = value;
        }
    }

    public static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    public final BluetoothDevice device;
    public final List<Write> writes = Collections.synchronizedList(new ArrayList<Write>());
    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback central;
    private WriteListener writeListener;

    public BlePeripheral(String address, String name) {
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Adds a characteristic (notify, read and write, with its CCC descriptor) to a service. */
    public BluetoothGattCharacteristic addCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService gattService = null;
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(service)) gattService = s;
        }
        if (gattService == null) {
            gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(gattService);
        }
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(characteristic,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(ch);
        return ch;
    }

    public void setWriteListener(WriteListener listener) {
        writeListener = listener;
    }

    /**
     * Advertising payload: flags, the complete local name, then each service UUID (16-bit where it
     * is on the Bluetooth base UUID, else 128-bit), then the given raw structures.
     */
    public static byte[] advertisement(String name, UUID[] serviceUuids, byte[]... structures) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        if (name != null) {
            out.write(name.length() + 1);
            out.write(0x09);
            out.write(name.getBytes(), 0, name.length());
        }
        for (UUID uuid : serviceUuids) {
            String s = uuid.toString();
            if (s.startsWith("0000") && s.endsWith(BASE_UUID_TAIL)) {
                int short16 = Integer.parseInt(s.substring(4, 8), 16);
                out.write(3);
                out.write(0x03);
                out.write(short16 & 0xFF);
                out.write(short16 >> 8);
            } else {
                ByteBuffer le = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                le.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
                out.write(17);
                out.write(0x07);
                out.write(le.array(), 0, 16);
            }
        }
        for (byte[] structure : structures) {
            out.write(structure, 0, structure.length);
        }
        return out.toByteArray();
    }

    public ScanResult scanResult(byte[] advertisement, int rssi) {
        return new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, 0);
    }

    /**
     * Makes the advertisement visible: to the scans running now whose filters match (or that have
     * none), and to a filtered scan started later.
     */
    public void advertise(byte[] advertisement) {
        ScanResult result = scanResult(advertisement, -50);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            boolean matches = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            ScanCallback callback = scan.scanCallback();
            if (matches && callback != null) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Delivers an advertisement to the running legacy scans (BluetoothAdapter.startLeScan). */
    public void broadcast(byte[] advertisement, int rssi) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, advertisement);
        }
    }

    /** A central called connectGatt: offer the services and accept the link. */
    private void accept(BluetoothGatt newGatt) {
        for (BluetoothGattService service : services) {
            shadowOf(newGatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                shadowOf(newGatt).allowCharacteristicNotification(ch);
            }
        }
        central = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Relay(central));
        gatt = newGatt;
        // the central finishes its own connect() first, as on a device
        mainHandler.post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
            if (ch != null) return ch;
        }
        throw new IllegalArgumentException("no characteristic " + uuid);
    }

    /** The value the next read of this characteristic returns. */
    public void setReadValue(UUID characteristic, byte[] value) {
        characteristic(characteristic).setValue(value);
    }

    /** Sends a notification now, on the calling thread. */
    public void notify(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic ch = characteristic(characteristic);
        ch.setValue(value);
        central.onCharacteristicChanged(gatt, ch);
    }

    /** Sends a notification from the main looper, as a reply to a write. */
    public void reply(UUID characteristic, byte[] value) {
        mainHandler.post(() -> notify(characteristic, value));
    }

    public List<byte[]> writesTo(UUID uuid) {
        List<byte[]> values = new ArrayList<byte[]>();
        synchronized (writes) {
            for (Write write : writes) {
                if (write.uuid.equals(uuid)) values.add(write.value);
            }
        }
        return values;
    }

    /** The peripheral drops the link. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        aclDisconnected();
    }

    private void aclDisconnected() {
        mainHandler.post(() -> context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)));
    }

    /** Waits in real time, running the main looper, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Passes the central's GATT events on, recording writes and the link going down. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback central;

        Relay(BluetoothGattCallback central) {
            this.central = central;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            central.onConnectionStateChange(g, status, newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) aclDisconnected();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            central.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            central.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue().clone();
            writes.add(new Write(ch.getUuid(), value));
            central.onCharacteristicWrite(g, ch, status);
            if (writeListener != null) writeListener.onWrite(ch.getUuid(), value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            central.onCharacteristicChanged(g, ch);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            writes.add(new Write(descriptor.getUuid(), descriptor.getValue().clone()));
            central.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            central.onReadRemoteRssi(g, rssi, status);
        }
    }
}
