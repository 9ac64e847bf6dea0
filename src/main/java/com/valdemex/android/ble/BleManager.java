/*
 * Drives Bluetooth LE from one singleton that must be set up with init before any other call,
 * because adapter() reads the stored context. A scan is a Scan object that serves both as the
 * platform scan callback and as its own timeout Runnable. connect creates a Link per MAC that goes
 * through connectGatt, service discovery and an MTU request before it counts as connected. notify,
 * stopNotify and write turn each request into an Op on that Link's queue; next() starts ops, and
 * complete() or a timeout finishes them. The scan, the link map and the queues are not
 * synchronized, and every posted task runs on the main-thread handler.
 */
package com.valdemex.android.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.valdemex.android.ble.callback.BleGattCallback;
import com.valdemex.android.ble.callback.BleNotifyCallback;
import com.valdemex.android.ble.callback.BleScanCallback;
import com.valdemex.android.ble.callback.BleWriteCallback;
import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.data.BleScanState;
import com.valdemex.android.ble.exception.BleException;
import com.valdemex.android.ble.exception.OtherException;
import com.valdemex.android.ble.exception.TimeoutException;
import com.valdemex.android.ble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's BLE central on android.bluetooth: scanning with a name rule, one GATT link per device
 * address, notifications through the CCCD, and writes. GATT operations of a link run one at a
 * time in order. Every callback is delivered on the main thread.
 */
public class BleManager {

    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable or disable value
     * to it switches notifications on the peripheral.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // Large enough for the 152-byte history and 136-byte voice frames (payload = mtu - 3).
    private static final int MTU = 247;
    /**
     * 20 bytes is the payload of the default 23-byte ATT MTU, so split writes fit even when no
     * larger MTU was agreed.
     */
    private static final int SPLIT_SIZE = 20;
    /**
     * Covers connection, service discovery and the MTU step together; it is removed only in
     * connected() or close().
     */
    private static final long CONNECT_TIMEOUT = 10000;
    /**
     * Each started Op must complete within 5 s, or operateTimeout fails it and starts the next
     * one.
     */
    private static final long OPERATE_TIMEOUT = 5000;

    private static final BleManager INSTANCE = new BleManager();

    /**
     * Every callback, scan result and timeout is posted here, so they run one at a time on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one Link per MAC string. Insertion order is kept, so getAllConnectedDevice lists
     * devices in the order they were connected.
     */
    private final Map<String, Link> links = new LinkedHashMap<>();
    private Application context;
    /**
     * Replaced by initScanRule; each Scan keeps the rule it started with, so a later change does
     * not affect a running scan.
     */
    private BleScanRuleConfig scanRule = new BleScanRuleConfig();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    /**
     * Non-null exactly while a scan runs; Scan compares itself to it by identity to drop events
     * from a scan that has ended.
     */
    private Scan scan;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * destroy runs first, so a second init silently drops the old scan and links; the scan rule
     * also goes back to its default.
     */
    public void init(Application app) {
        destroy();
        context = app;
        scanRule = new BleScanRuleConfig();
    }

    /**
     * Looked up on every call instead of cached; null when the system has no Bluetooth service.
     */
    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBle() {
        return adapter() != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    // ------------------------------------------------------------------ scan

    /**
     * onScanStarted is posted, never called from inside scan(): SearchDevice scans before its list
     * exists. A scan that cannot start reports onScanStarted(false) and then an empty onScanFinished.
     */
    public void scan(final BleScanCallback callback) {
        // getBluetoothLeScanner returns null when Bluetooth is off, which is why the adapter state
        // is checked first.
        BluetoothLeScanner scanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
        // A second scan is refused rather than replacing the first: the caller gets
        // onScanStarted(false) and an empty onScanFinished while the running scan goes on.
        if (scanner == null || scanState == BleScanState.STATE_SCANNING) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                    callback.onScanFinished(new ArrayList<BleDevice>());
                }
            });
            return;
        }
        scan = new Scan(callback, scanRule);
        scanState = BleScanState.STATE_SCANNING;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        // No filters are passed, so every advertisement reaches onScanResult; names are filtered
        // later in onFound.
        scanner.startScan(null, new ScanSettings.Builder().build(), scan);
        // A timeout of 0 or less means the scan runs until cancelScan or a scan failure.
        if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(scan, scanRule.getScanTimeOut());
        }
    }

    public void cancelScan() {
        finishScan(true);
    }

    private void finishScan(boolean report) {
        // Kept in a local because the field is cleared before the posted report runs.
        final Scan finished = scan;
        if (finished == null) {
            return;
        }
        scan = null;
        scanState = BleScanState.STATE_IDLE;
        // Removes the pending timeout of this scan so it cannot fire after the scan has ended.
        handler.removeCallbacks(finished);
        if (isBlueEnable()) {
            BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(finished);
            }
        }
        // Only destroy passes false, so that path ends the scan without onScanFinished.
        if (report) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finished.callback.onScanFinished(finished.found);
                }
            });
        }
    }

    /**
     * Because one object is both the ScanCallback and the timeout Runnable, stopScan and
     * removeCallbacks can both name it.
     */
    private class Scan extends ScanCallback implements Runnable {

        final BleScanCallback callback;
        final BleScanRuleConfig rule;
        final List<BleDevice> found = new ArrayList<>();

        Scan(BleScanCallback callback, BleScanRuleConfig rule) {
            this.callback = callback;
            this.rule = rule;
        }

        /** Scan timeout. */
        @Override
        public void run() {
            // Ignores a timeout that belongs to a scan already finished or replaced.
            if (scan == this) {
                finishScan(true);
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // The framework may call this off the main thread, so handling is posted to the
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFound(result);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scan == Scan.this) {
                        finishScan(true);
                    }
                }
            });
        }

        private void onFound(ScanResult result) {
            // Results posted just before the scan ended are dropped when they run.
            if (scan != this) {
                return;
            }
            BluetoothDevice device = result.getDevice();
            // Prefers the name in the advertisement and falls back to the device's cached name; if
            // both are null, acceptName still decides.
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            if (name == null) {
                name = device.getName();
            }
            if (!rule.acceptName(name)) {
                return;
            }
            BleDevice bleDevice = new BleDevice(device, name);
            // onLeScan fires for every accepted sighting, while onScanning and the found list take
            // each MAC once: a device heard three times gives three onLeScan calls, one onScanning
            // call and one entry.
            callback.onLeScan(bleDevice);
            for (BleDevice known : found) {
                if (known.getMac().equals(bleDevice.getMac())) {
                    return;
                }
            }
            found.add(bleDevice);
            callback.onScanning(bleDevice);
        }
    }

    // ------------------------------------------------------------------ connection

    public void connect(String mac, BleGattCallback callback) {
        // getRemoteDevice builds the device from the address alone; its name may be null if the
        // system has never seen it.
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        connect(new BleDevice(device, device.getName()), callback);
    }

    private void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (!isBlueEnable()) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(bleDevice, new OtherException("Bluetooth not enable!"));
                }
            });
            return;
        }
        Link link = links.get(bleDevice.getMac());
        // The earlier callback hears nothing more; if the link is still connecting, the new
        // callback gets the final result.
        if (link != null) {
            // Already linked: the new callback takes over and hears the current outcome.
            link.gattCallback = callback;
            // Called synchronously, unlike the failure reports, which are posted.
            callback.onStartConnect();
            if (link.connected) {
                link.reportConnected();
            }
            return;
        }
        link = new Link(bleDevice, callback);
        // The link is stored before connectGatt so that a repeated connect during connecting finds
        // it instead of opening a second GATT.
        links.put(bleDevice.getMac(), link);
        callback.onStartConnect();
        BluetoothDevice device = bleDevice.getDevice();
        // On M and later the LE transport is forced, so dual-mode devices are reached over LE;
        // autoConnect false asks for a direct connection.
        link.gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? device.connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, false, link);
        if (link.gatt == null) {
            // fail closes the link, removing it from the map, and posts onConnectFail.
            link.fail(new OtherException("GATT connect exception occurred!"));
        } else {
            handler.postDelayed(link.connectTimeout, CONNECT_TIMEOUT);
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        Link link = links.get(mac);
        // true only after discovery and the MTU step, not at link-level connection.
        return link != null && link.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.connected) {
                list.add(link.device);
            }
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Link link = links.get(bleDevice.getMac());
        return link == null ? null : link.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Link link = links.get(bleDevice.getMac());
        if (link != null) {
            // Marks the disconnect as requested, so onDisConnected reports it as active; the link
            // is closed only when the disconnected state arrives.
            link.activeDisconnect = true;
            link.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            disconnect(link.device);
        }
    }

    /**
     * Stops scanning and drops every link without further callbacks. The manager stays usable.
     */
    public void destroy() {
        finishScan(false);
        // Iterates over a copy because close removes entries from links during the loop.
        for (Link link : new ArrayList<>(links.values())) {
            link.gatt.disconnect();
            // close sets closed at once, so the disconnect callback that follows is dropped by
            // onMain and no onDisConnected is sent.
            link.close();
        }
    }

    // ------------------------------------------------------------------ notify and write

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, final BleNotifyCallback callback) {
        final Link link = connectedLink(bleDevice);
        // connectedLink rejects links that are still connecting, so find only runs after services
        // are discovered.
        final BluetoothGattCharacteristic characteristic = link == null ? null : link.find(serviceUuid, characteristicUuid);
        final BluetoothGattDescriptor cccd = characteristic == null ? null : characteristic.getDescriptor(CCCD);
        if (cccd == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // When the link is connected, a missing characteristic and a missing
                    // descriptor both give the notify message.
                    callback.onNotifyFailure(new OtherException(link == null
                            ? "This device not connect!" : "This characteristic not support notify!"));
                }
            });
            return;
        }
        // Registered before the descriptor write so values sent right after enabling are
        // delivered; a second notify on the same characteristic replaces the callback.
        link.notifyCallbacks.put(characteristic.getUuid(), callback);
        link.enqueue(new Op() {
            @Override
            boolean start() {
                // setCharacteristicNotification only routes values locally; the descriptor write
                // is what tells the peripheral to send them. Returning false makes next() fail the
                // op at once.
                if (!link.gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return link.gatt.writeDescriptor(cccd);
            }

            @Override
            void done(int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onNotifySuccess();
                } else {
                    fail(new OtherException("Descriptor write failed, gatt status " + status));
                }
            }

            @Override
            void fail(BleException exception) {
                // Removes the entry only if a later notify has not already replaced it.
                if (link.notifyCallbacks.get(characteristic.getUuid()) == callback) {
                    link.notifyCallbacks.remove(characteristic.getUuid());
                }
                callback.onNotifyFailure(exception);
            }
        });
    }

    public void stopNotify(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        final Link link = connectedLink(bleDevice);
        final BluetoothGattCharacteristic characteristic = link == null ? null : link.find(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return;
        }
        // Removed at once, so no values are delivered after stopNotify even before the descriptor
        // write completes; the result is not reported.
        link.notifyCallbacks.remove(characteristic.getUuid());
        link.enqueue(new Op() {
            @Override
            boolean start() {
                BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
                if (!link.gatt.setCharacteristicNotification(characteristic, false) || cccd == null) {
                    return false;
                }
                cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return link.gatt.writeDescriptor(cccd);
            }

            @Override
            void done(int status) {
            }

            @Override
            void fail(BleException exception) {
            }
        });
    }

    /**
     * Writes data in 20-byte packets, one after the other; onWriteSuccess is called per packet.
     */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        write(bleDevice, serviceUuid, characteristicUuid, data, true, callback);
    }

    /**
     * split false sends data as one ATT write, which needs data.length <= mtu - 3.
     */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, boolean split,
                      final BleWriteCallback callback) {
        final Link link = connectedLink(bleDevice);
        final BluetoothGattCharacteristic characteristic = link == null ? null : link.find(serviceUuid, characteristicUuid);
        if (characteristic == null || data == null || data.length == 0) {
            final String reason = link == null ? "This device not connect!"
                    : characteristic == null ? "This characteristic not found!" : "The data is empty!";
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new OtherException(reason));
                }
            });
            return;
        }
        final List<byte[]> packets = new ArrayList<>();
        // With split, 45 bytes become packets of 20, 20 and 5; without it, one packet of 45.
        int size = split ? SPLIT_SIZE : data.length;
        for (int from = 0; from < data.length; from += size) {
            packets.add(Arrays.copyOfRange(data, from, Math.min(data.length, from + size)));
        }
        // One Op carries every packet, and index points at the packet to send next.
        link.enqueue(new Op() {
            int index;

            @Override
            boolean start() {
                characteristic.setValue(packets.get(index));
                return link.gatt.writeCharacteristic(characteristic);
            }

            @Override
            void done(int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(new OtherException("Characteristic write failed, gatt status " + status));
                    return;
                }
                // Re-queued at the head so that no other op runs between the packets of one write;
                // complete() calls next() after done, which restarts it. For 3 packets the
                // callback sees (1,3), (2,3), (3,3). A failed packet reports once and the rest are
                // not sent.
                byte[] sent = packets.get(index++);
                if (index < packets.size()) {
                    link.ops.addFirst(this);
                }
                callback.onWriteSuccess(index, packets.size(), sent);
            }

            @Override
            void fail(BleException exception) {
                callback.onWriteFailure(exception);
            }
        });
    }

    private Link connectedLink(BleDevice bleDevice) {
        // Null for an unknown device and for a link that is still connecting.
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected ? link : null;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * One queued GATT operation. start() issues it; its completion arrives as done(status).
     */
    private abstract static class Op {
        /**
         * Returns false when the platform refuses the request; next() then fails the op and moves
         * on.
         */
        abstract boolean start();

        /**
         * Receives the GATT status of the matching write callback.
         */
        abstract void done(int status);

        /**
         * Called on a refused start, a non-success status or a timeout; ops still queued when a
         * link closes are dropped without it.
         */
        abstract void fail(BleException exception);
    }

    /**
     * The GATT link to one device. Framework callbacks may come on any thread: each is moved to
     * the main thread, values copied first.
     */
    private class Link extends BluetoothGattCallback {

        final BleDevice device;
        /**
         * Replaced when connect is called again for the same MAC.
         */
        BleGattCallback gattCallback;
        /**
         * Null only while connectGatt runs or if it returned null.
         */
        BluetoothGatt gatt;
        boolean connected;
        /**
         * Set only by disconnect; passed to onDisConnected.
         */
        boolean activeDisconnect;
        /**
         * Once true, onMain drops framework events and next() starts nothing.
         */
        boolean closed;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        /**
         * The started op awaiting its completion; null when idle.
         */
        Op current;

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                // Both timeouts run on the handler. After disconnect, fail closes the GATT, so a
                // late state change cannot reach the callback.
                gatt.disconnect();
                fail(new TimeoutException());
            }
        };

        final Runnable operateTimeout = new Runnable() {
            @Override
            public void run() {
                Op op = current;
                // Cleared before fail so that a late completion finds no current op and cannot
                // finish it again.
                current = null;
                if (op != null) {
                    op.fail(new TimeoutException());
                }
                next();
            }
        };

        Link(BleDevice device, BleGattCallback gattCallback) {
            this.device = device;
            this.gattCallback = gattCallback;
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            // Uses the services found by discovery, so it only finds anything after
            // onServicesDiscovered succeeded.
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        void enqueue(Op op) {
            ops.add(op);
            // Starts right away when idle; otherwise the op waits for complete or the timeout.
            if (current == null) {
                next();
            }
        }

        void next() {
            // Keeps going while ops refuse to start, so one refused op does not stall the queue;
            // it stops at the first op that starts, at an empty queue or once closed.
            while (current == null && !closed && (current = ops.poll()) != null) {
                if (current.start()) {
                    // Only one op is outstanding at a time, so a single pending timeout is enough.
                    handler.postDelayed(operateTimeout, OPERATE_TIMEOUT);
                } else {
                    Op op = current;
                    current = null;
                    op.fail(new OtherException("GATT operation could not start"));
                }
            }
        }

        void complete(int status) {
            Op op = current;
            // A completion that arrives after the timeout already cleared current is ignored.
            if (op == null) {
                return;
            }
            handler.removeCallbacks(operateTimeout);
            // Cleared before done so a multi-packet write can put itself back at the head and be
            // picked up by next().
            current = null;
            op.done(status);
            next();
        }

        void close() {
            closed = true;
            connected = false;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(operateTimeout);
            ops.clear();
            current = null;
            // Removes only its own entry, since a newer link for the same MAC may already be in
            // the map.
            if (links.get(device.getMac()) == this) {
                links.remove(device.getMac());
            }
            if (gatt != null) {
                gatt.close();
            }
        }

        void fail(final BleException exception) {
            close();
            // Read after close, so the report goes to the callback current at failure time.
            final BleGattCallback callback = gattCallback;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(device, exception);
                }
            });
        }

        void reportConnected() {
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, because the link may have dropped in
                    // between.
                    if (connected) {
                        gattCallback.onConnectSuccess(device, gatt, BluetoothGatt.GATT_SUCCESS);
                    }
                }
            });
        }

        private void onMain(final Runnable runnable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops events posted before close that run after it.
                    if (!closed) {
                        runnable.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        // The connected guard stops a repeated connected state from starting
                        // discovery again.
                        if (!connected && !gatt.discoverServices()) {
                            gatt.disconnect();
                            fail(new OtherException("GATT discover services exception occurred!"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        boolean wasConnected = connected;
                        if (wasConnected) {
                            // close runs before onDisConnected, so isConnected is already false
                            // inside it and the MAC is free for a new connect.
                            close();
                            gattCallback.onDisConnected(activeDisconnect, device, gatt, status);
                        } else {
                            // Losing the link before it was ready counts as a failed connect and
                            // reaches onConnectFail.
                            fail(new OtherException("GATT connect failed, status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        gatt.disconnect();
                        fail(new OtherException("GATT discover services failed, status " + status));
                    } else if (!gatt.requestMtu(MTU)) {
                        connected();
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // Neither the MTU nor the status is checked: the link becomes ready even if
                    // the exchange failed, and the guard skips a second report.
                    if (!connected) {
                        connected();
                    }
                }
            });
        }

        private void connected() {
            // Readiness ends the connect timeout.
            handler.removeCallbacks(connectTimeout);
            connected = true;
            gattCallback.onConnectSuccess(device, gatt, BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // Descriptor and characteristic writes share one queue, so each completion
                    // finishes whichever op is current.
                    complete(status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    complete(status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The two overloads match the platform's two forms of this callback; both copy the
            // value and pass it on.
            received(characteristic.getUuid(), value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            received(characteristic.getUuid(), characteristic.getValue().clone());
        }

        private void received(final UUID uuid, final byte[] value) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // Looked up when the post runs, so a stopNotify issued in between stops
                    // delivery.
                    BleNotifyCallback callback = notifyCallbacks.get(uuid);
                    if (callback != null) {
                        callback.onCharacteristicChanged(value);
                    }
                }
            });
        }
    }
}
