/*
 * Stand-in for the toothbrush, a BLE peripheral reached through Robolectric's Bluetooth shadows.
 * It advertises "type + suffix" (the suffix is its MAC as 12 hex digits), offers service FFB0 with
 * FFB1 (commands in, acks out) and FFB2 (data out), answers every command of the protocol and
 * keeps what it was sent. Frames are [len][cmd][01][payload]; integers are big-endian; device
 * time is seconds since 946656000. Replies are posted to the main looper (run it to deliver them);
 * a notification longer than the negotiated MTU - 3 is cut, as the radio would.
 * Install before the app scans: {@code Toothbrush brush = Toothbrush.install("RMST201908", "A1B2C3D4E5F6");}
 */
package com.valdemex.standin.brush;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class Toothbrush {

    public static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID FFB1 = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    public static final UUID FFB2 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long DEVICE_EPOCH = 946656000L;
    private static final int HISTORY_PACKETS = 30;
    private static final int HISTORY_SLOTS = 8;
    private static final int RECORD_MARKER = 878082192;
    private static final int VOICE_CHUNK_PACKETS = 32;

    private final String type;
    private final String name;
    private final String mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();
    private final ArrayDeque<byte[]> records = new ArrayDeque<>();
    private final Set<Integer> refused = new HashSet<>();

    private int battery = 80;
    private final String firmwareVersion = "V1.0.0";
    private int clock = -1;
    private long clockSetAt;
    private int headStart = deviceNow();
    private int mode = 0;
    private int strength = 1;
    private int duration = 120;
    private int speed = 31000;
    private int splash = 0;
    private ByteArrayOutputStream voice;
    private int voicePackets;
    private byte[] voiceFile;
    private int reminderDate = -1;
    private int reminderCount;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic ffb1;
    private BluetoothGattCharacteristic ffb2;
    private int mtu;
    private final Set<UUID> subscribed = new HashSet<>();
    private volatile UUID notifyFails;

    private Toothbrush(String type, String suffix) {
        this.type = type;
        this.name = type + suffix;
        this.mac = suffix.replaceAll("(..)(?!$)", "$1:").toUpperCase();
    }

    /**
     * Puts a powered-on brush in range of this phone (which gets BLE, switched on) and returns it.
     */
    public static Toothbrush install(String type, String suffix) {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Toothbrush brush = new Toothbrush(type, suffix);
        BluetoothDevice device = adapter.getRemoteDevice(brush.mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(brush.name);
        shadowDevice.setGattConnectionInterceptor(brush::onNewGatt);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(brush.advertisement()), -60, SystemClock.elapsedRealtimeNanos()));
        return brush;
    }

    private byte[] advertisement() {
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] ad = new byte[3 + 4 + 2 + text.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xB0, (byte) 0xFF, (byte) (text.length + 1), 0x09}, 0, ad, 0, 9);
        System.arraycopy(text, 0, ad, 9, text.length);
        return ad;
    }

    // ------------------------------------------------------------------ link

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ffb1 = characteristic(FFB1, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        ffb2 = characteristic(FFB2, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(ffb1);
        service.addCharacteristic(ffb2);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(ffb1);
        shadowGatt.allowCharacteristicNotification(ffb2);
        gatt = newGatt;
        app = shadowGatt.getGattCallback();
        mtu = 23;
        subscribed.clear();
        shadowGatt.setGattCallback(new Peer(newGatt, app));
        handler.post(() -> shadowGatt.notifyConnection(mac));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * Sits between the shadow GATT and the app's callback: sees the MTU, the CCCD writes and the
     * commands written to FFB1, and passes everything on.
     */
    private class Peer extends BluetoothGattCallback {
        private final BluetoothGatt own;
        private final BluetoothGattCallback next;

        Peer(BluetoothGatt own, BluetoothGattCallback next) {
            this.own = own;
            this.next = next;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            next.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            next.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            if (own == gatt && status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
            }
            next.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (own == gatt && CCCD.equals(d.getUuid()) && d.getCharacteristic().getUuid().equals(notifyFails)) {
                next.onDescriptorWrite(g, d, BluetoothGatt.GATT_FAILURE);
                return;
            }
            if (own == gatt && CCCD.equals(d.getUuid())) {
                if ((d.getValue()[0] & 1) != 0) {
                    subscribed.add(d.getCharacteristic().getUuid());
                } else {
                    subscribed.remove(d.getCharacteristic().getUuid());
                }
            }
            next.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            next.onCharacteristicWrite(g, c, status);
            if (own == gatt && FFB1.equals(c.getUuid())) {
                receive(frame);
            }
        }
    }

    private void send(BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGatt target = gatt;
        BluetoothGattCallback callback = app;
        handler.post(() -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(target);
            if (target != gatt || !shadowGatt.isConnected() || shadowGatt.isClosed() || !subscribed.contains(c.getUuid())) {
                return;
            }
            byte[] sent = value.length > mtu - 3 ? Arrays.copyOf(value, mtu - 3) : value;
            c.setValue(sent);
            callback.onCharacteristicChanged(target, c, sent);
        });
    }

    private void ack(int cmd, boolean ok) {
        send(ffb1, new byte[]{4, (byte) cmd, 1, (byte) (ok ? 1 : 0)});
    }

    private void data(byte[] frame) {
        send(ffb2, frame);
    }

    // ------------------------------------------------------------------ protocol

    private void receive(byte[] f) {
        received.add(f);
        if (f.length > 1 && refused.contains((int) f[1])) {
            f = Arrays.copyOf(f, 3);
        }
        if (f.length < 3) {
            return;
        }
        int cmd = f[1];
        switch (cmd) {
            case 0x01:
                ack(cmd, true);
                data(deviceInfo());
                break;
            case 0x02:
                if (f.length >= 7) {
                    clock = int4(f, 3);
                    clockSetAt = System.currentTimeMillis();
                }
                ack(cmd, f.length >= 7);
                data(timeFrame(cmd, deviceNow()));
                break;
            case 0x0A:
                if (f.length >= 7) {
                    headStart = int4(f, 3);
                }
                ack(cmd, f.length >= 7);
                data(timeFrame(cmd, headStart));
                break;
            case 0x0B:
                ack(cmd, true);
                data(timeFrame(cmd, headStart));
                break;
            case 0x06:
                ack(cmd, true);
                for (int i = 0; i < HISTORY_PACKETS; i++) {
                    data(historyPacket(i));
                }
                break;
            case 0x03:
                boolean modeOk = f.length >= 9 && f[3] >= 0 && f[3] <= 10 && f[4] >= 0 && f[4] <= 2;
                if (modeOk) {
                    mode = f[3];
                    strength = f[4];
                    duration = int2(f, 5);
                    speed = int2(f, 7);
                }
                ack(cmd, modeOk);
                data(modeFrame(cmd));
                break;
            case 0x09:
                boolean splashOk = f.length >= 4 && (f[3] == 0 || f[3] == 5);
                if (splashOk) {
                    splash = f[3];
                }
                ack(cmd, splashOk);
                data(new byte[]{4, 0x09, 1, (byte) splash});
                break;
            case 0x05:
                voicePacket(f);
                break;
            case 0x0C:
                boolean reminderOk = f.length >= 8 && f[7] >= 1 && f[7] <= 5;
                if (reminderOk) {
                    reminderDate = int4(f, 3);
                    reminderCount = f[7];
                }
                ack(cmd, reminderOk);
                break;
            default:
                break;
        }
    }

    /**
     * 88 05 01 08 total(2) number(2) data: number 1 starts a file and the rest must follow in order;
     * a packet out of order drops the file and is answered 04050100. After every 32nd packet and the
     * last one the brush acks 04050101.
     */
    private void voicePacket(byte[] f) {
        int n = f.length < 8 ? 0 : int2(f, 6);
        if (n != 1 && (voice == null || n != voicePackets + 1)) {
            voice = null;
            ack(0x05, false);
            return;
        }
        if (n == 1) {
            voice = new ByteArrayOutputStream();
        }
        voice.write(f, 8, f.length - 8);
        voicePackets = n;
        boolean last = n == int2(f, 4);
        if (last || n % VOICE_CHUNK_PACKETS == 0) {
            if (last) {
                voiceFile = voice.toByteArray();
                voice = null;
            }
            ack(0x05, true);
        }
    }

    /**
     * Seven sub-frames, 58 bytes: maker(3), model(5), MAC text(12), hardware(6), firmware(6),
     * clock(4), battery(1).
     */
    private byte[] deviceInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        subFrame(out, ascii("VDX", 3));
        subFrame(out, ascii(model(), 5));
        subFrame(out, ascii(mac.replace(":", ""), 12));
        subFrame(out, ascii("V1.0.0", 6));
        subFrame(out, ascii(firmwareVersion, 6));
        subFrame(out, be(deviceNow(), 4));
        subFrame(out, new byte[]{(byte) battery});
        return out.toByteArray();
    }

    private String model() {
        switch (type) {
            case "RMST201906":
                return "K6G";
            case "RMST201908":
                return "T20GS";
            case "RMST201909":
                return "T20G";
            case "RMST201911":
                return "T16GS";
            default:
                return "T16";
        }
    }

    private static void subFrame(ByteArrayOutputStream out, byte[] payload) {
        out.write(payload.length + 3);
        out.write(0x01);
        out.write(0x01);
        out.write(payload, 0, payload.length);
    }

    /**
     * Eight 19-byte slots: 13 06 01, end time (Unix seconds + 28800), mode, brushed s(2),
     * target s(2), 3 spare bytes, marker 0x34567890 (absent in empty slots). Oldest record first.
     */
    private byte[] historyPacket(int index) {
        byte[] packet = new byte[HISTORY_SLOTS * 19];
        List<byte[]> all = new ArrayList<>(records);
        for (int slot = 0; slot < HISTORY_SLOTS; slot++) {
            int at = slot * 19;
            packet[at] = 19;
            packet[at + 1] = 0x06;
            packet[at + 2] = 1;
            int n = index * HISTORY_SLOTS + slot;
            if (n < all.size()) {
                System.arraycopy(all.get(n), 0, packet, at + 3, 16);
            }
        }
        return packet;
    }

    private byte[] timeFrame(int cmd, int value) {
        byte[] t = be(value, 4);
        return new byte[]{7, (byte) cmd, 1, t[0], t[1], t[2], t[3]};
    }

    private byte[] modeFrame(int cmd) {
        byte[] t = be(duration, 2);
        byte[] s = be(speed, 2);
        return new byte[]{9, (byte) cmd, 1, (byte) mode, (byte) strength, t[0], t[1], s[0], s[1]};
    }

    private int deviceNow() {
        if (clock < 0) {
            return (int) (System.currentTimeMillis() / 1000 - DEVICE_EPOCH);
        }
        return clock + (int) ((System.currentTimeMillis() - clockSetAt) / 1000);
    }

    private static byte[] ascii(String text, int width) {
        return Arrays.copyOf(String.format("%-" + width + "s", text).getBytes(StandardCharsets.US_ASCII), width);
    }

    private static byte[] be(long value, int width) {
        byte[] out = new byte[width];
        for (int i = 0; i < width; i++) {
            out[i] = (byte) (value >> (8 * (width - 1 - i)));
        }
        return out;
    }

    private static int int2(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static int int4(byte[] b, int at) {
        return (int2(b, at) << 16) | int2(b, at + 2);
    }

    // ------------------------------------------------------------------ for a run

    /**
     * Stores a brushing that ended at endUnixSeconds; the brush keeps the latest 240 records.
     */
    public void addRecord(long endUnixSeconds, int mode, int brushedSeconds, int targetSeconds) {
        byte[] r = new byte[16];
        System.arraycopy(be(endUnixSeconds + 28800, 4), 0, r, 0, 4);
        r[4] = (byte) mode;
        System.arraycopy(be(brushedSeconds, 2), 0, r, 5, 2);
        System.arraycopy(be(targetSeconds, 2), 0, r, 7, 2);
        System.arraycopy(be(RECORD_MARKER, 4), 0, r, 12, 4);
        records.addLast(r);
        if (records.size() > HISTORY_PACKETS * HISTORY_SLOTS) {
            records.removeFirst();
        }
    }

    /**
     * The mode button on the handle: reports the current mode on FFB2 (09 04 01 ...).
     */
    public void reportMode() {
        data(modeFrame(0x04));
    }

    /**
     * The brush switches off: the link drops.
     */
    public void powerOff() {
        if (gatt != null) {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            handler.post(() -> shadowGatt.notifyDisconnection(mac));
        }
    }

    /**
     * From now on the brush cannot carry out this command: it answers it as a frame it cannot use,
     * with a failed ack (04 cmd 01 00) and its unchanged state.
     */
    public void refuse(int cmd) {
        refused.add(cmd);
    }

    /**
     * From now on switching on notifications of this characteristic (FFB1 or FFB2) fails; null: none fails.
     */
    public void failNotify(UUID characteristic) {
        notifyFails = characteristic;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setHeadStart(int deviceSeconds) {
        this.headStart = deviceSeconds;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Every frame written to FFB1, in order. */
    public List<byte[]> getReceived() {
        return received;
    }

    /** The clock last set, in device seconds; -1 if never set. */
    public int getClock() {
        return clock;
    }

    /** When the brush head was last changed, in device seconds. */
    public int getHeadStart() {
        return headStart;
    }

    public int getMode() {
        return mode;
    }

    public int getStrength() {
        return strength;
    }

    public int getDuration() {
        return duration;
    }

    public int getSpeed() {
        return speed;
    }

    /** Anti-splash as the device holds it: 5 on, 0 off. */
    public int getSplash() {
        return splash;
    }

    /** The last complete voice file received; null until one arrives. */
    public byte[] getVoiceFile() {
        return voiceFile;
    }

    /** Reminder day in device seconds; -1 if never set. */
    public int getReminderDate() {
        return reminderDate;
    }

    public int getReminderCount() {
        return reminderCount;
    }
}
