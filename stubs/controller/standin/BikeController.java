/*
 * Stand-in for the e-bike controller, a device that is not here: it plays one controller through
 * Robolectric's Bluetooth shadows. It advertises its name to scans, accepts GATT connections with
 * service ffe0 and characteristic ffe1, decodes each 17-byte frame the app writes to ffe1 (0 head 0xAA,
 * 1 second head 0xAA, 2 type, 3..15 payload, 16 XOR of 3..15) and answers as the frame layout of
 * the app says: 0x3A {0x10} with 0xA1 and 0xA2 carrying its 26 setting bytes, 0x1A and 0x2A
 * store them, 0x2A is answered with 0xA4. Its own frames start 0x55 0x55.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class BikeController {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FRAME = 17;

    private final String mac;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();
    private final byte[] settings = new byte[26];
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private boolean silent;
    private UUID other;

    private BikeController(String mac) {
        this.mac = mac;
    }

    /** Puts a controller advertising name (flags and complete local name) within reach of scans. */
    public static BikeController inRange(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertisement = new byte[5 + nameBytes.length];
        advertisement[0] = 2;
        advertisement[1] = 0x01;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (nameBytes.length + 1);
        advertisement[4] = 0x09;
        System.arraycopy(nameBytes, 0, advertisement, 5, nameBytes.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advertisement), -60, SystemClock.elapsedRealtimeNanos()));
        BikeController controller = new BikeController(mac);
        shadowOf(device).setGattConnectionInterceptor(controller::accept);
        return controller;
    }

    /** Every frame the app has written, in order. */
    public List<byte[]> received() {
        return received;
    }

    /** The 26 setting bytes: 0..12 travel in 0x1A / 0xA1 frames, 13..25 in 0x2A / 0xA2. */
    public byte[] settings() {
        return settings;
    }

    /** A silent controller still takes frames in but answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Notifies a 0xA3 status frame: fault bits, gear, speed (low byte, high byte), battery level. */
    public void sendStatus(int faults, int gear, int speed, int battery) {
        send(0xA3, new byte[]{(byte) faults, (byte) gear, (byte) speed, (byte) (speed >> 8), (byte) battery});
    }

    /** Gives the service another characteristic after ffe1; frames written to it are not taken. */
    public void alsoOffers(UUID other) {
        this.other = other;
    }

    /** Ends the link, as when the controller is switched off or out of reach. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        if (other != null) {
            service.addCharacteristic(new BluetoothGattCharacteristic(other,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Air());
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** What travels between the app's GATT callback and this controller. */
    private class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
            byte[] bytes = written.getValue();
            app.onCharacteristicWrite(g, written, status);
            if (!CHARACTERISTIC.equals(written.getUuid())) {
                return;
            }
            pending.write(bytes, 0, bytes.length);
            while (pending.size() >= FRAME) {
                byte[] all = pending.toByteArray();
                pending.reset();
                pending.write(all, FRAME, all.length - FRAME);
                take(Arrays.copyOf(all, FRAME));
            }
        }
    }

    private void take(byte[] frame) {
        received.add(frame);
        if (frame[0] != (byte) 0xAA || frame[1] != (byte) 0xAA || frame[16] != xor(frame)) {
            return;
        }
        switch (frame[2]) {
            case 0x3A:
                if (frame[3] == 0x10 && !silent) {
                    send(0xA1, Arrays.copyOfRange(settings, 0, 13));
                    send(0xA2, Arrays.copyOfRange(settings, 13, 26));
                }
                break;
            case 0x1A:
                System.arraycopy(frame, 3, settings, 0, 13);
                break;
            case 0x2A:
                System.arraycopy(frame, 3, settings, 13, 13);
                if (!silent) {
                    send(0xA4, new byte[0]);
                }
                break;
        }
    }

    private static byte xor(byte[] frame) {
        byte x = 0;
        for (int i = 3; i < FRAME - 1; i++) {
            x ^= frame[i];
        }
        return x;
    }

    private void send(int type, byte[] payload) {
        byte[] frame = new byte[FRAME];
        frame[0] = 0x55;
        frame[1] = 0x55;
        frame[2] = (byte) type;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[16] = xor(frame);
        main.post(() -> {
            characteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, characteristic, frame);
        });
    }
}
