/*
 * Checks the BLE manager's behaviour against a Toothbrush installed on the host: connecting,
 * subscribing, splitting writes into packets, stopping notifications, and reporting a lost or
 * unreachable link. Each test builds its state through subscribed(). That helper connects, then
 * chains the two notify calls so FFB2 is subscribed only after FFB1 succeeds. Every callback
 * appends a string to log, so a whole sequence of events is compared as one list text.
 * host.settle() follows each asynchronous call so the callbacks have run before the asserts.
 */
package com.valdemex.android;

import android.bluetooth.BluetoothGatt;

import com.valdemex.android.ble.BleManager;
import com.valdemex.android.ble.callback.BleGattCallback;
import com.valdemex.android.ble.callback.BleNotifyCallback;
import com.valdemex.android.ble.callback.BleWriteCallback;
import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.exception.BleException;
import com.valdemex.android.ble.utils.HexUtil;
import com.valdemex.standin.brush.Toothbrush;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The BLE layer's rules the device jobs rest on, against the toothbrush stand-in. */
public class BleTest extends JobTest {

    /**
     * Full 128-bit UUIDs built on the Bluetooth base UUID: service FFB0, FFB1 (the characteristic
     * every write goes to), and FFB2.
     */
    private static final String SVC = "0000ffb0-0000-1000-8000-00805f9b34fb";
    private static final String F1 = "0000ffb1-0000-1000-8000-00805f9b34fb";
    private static final String F2 = "0000ffb2-0000-1000-8000-00805f9b34fb";

    /**
     * The manager is a singleton, so its connected-device list is shared with whatever ran earlier
     * in the same process.
     */
    private final BleManager ble = BleManager.getInstance();
    private final List<String> log = new ArrayList<>();
    private BleDevice device;

    /**
     * A successful connect is stored, not logged, so a clean connect leaves only "start" in the
     * log.
     */
    private void connect(String mac) {
        ble.connect(mac, new BleGattCallback() {
            public void onStartConnect() {
                log.add("start");
            }

            public void onConnectFail(BleDevice d, BleException e) {
                log.add("fail " + e.getDescription());
            }

            public void onConnectSuccess(BleDevice d, BluetoothGatt g, int s) {
                device = d;
            }

            public void onDisConnected(boolean active, BleDevice d, BluetoothGatt g, int s) {
                log.add("lost active=" + active);
            }
        });
        host.settle();
    }

    /**
     * Runs then once the subscription succeeds, which lets a second notify start only after the
     * first is in place.
     */
    private BleNotifyCallback listen(final String tag, final Runnable then) {
        return new BleNotifyCallback() {
            public void onNotifySuccess() {
                then.run();
            }

            public void onNotifyFailure(BleException e) {
                log.add(tag + " fail");
            }

            public void onCharacteristicChanged(byte[] data) {
                log.add(tag + " " + HexUtil.formatHexString(data));
            }
        };
    }

    /** Connected, FFB1 then FFB2 notifying, as every screen does it. */
    private Toothbrush subscribed() {
        Toothbrush brush = Toothbrush.install("RMST201908", "A1B2C3D4E5F6");
        connect(brush.getMac());
        ble.notify(device, SVC, F1, listen("F1", () -> ble.notify(device, SVC, F2, listen("F2", () -> log.add("ready")))));
        host.settle();
        // "ready" proves both subscriptions succeeded and no notification arrived during setup.
        assertEquals("[start, ready]", log.toString());
        log.clear();
        return brush;
    }

    /**
     * Each acknowledged packet logs its index, the packet count and its own length.
     */
    private void write(byte[] data, boolean split) {
        ble.write(device, SVC, F1, data, split, new BleWriteCallback() {
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                log.add("w " + current + "/" + total + " " + justWrite.length);
            }

            public void onWriteFailure(BleException e) {
                log.add("w fail");
            }
        });
        host.settle();
    }

    @Test
    public void writesGoIn20BytePacketsUnlessSplitIsOffWhenOneFrameFitsTheMtu() {
        Toothbrush brush = subscribed();
        write(new byte[45], true);
        // With split on, 45 bytes go as 20-byte packets, giving 20, 20 and 5. Only the first three
        // entries are checked, since the brush may answer afterwards.
        assertEquals("[w 1/3 20, w 2/3 20, w 3/3 5]", log.subList(0, 3).toString());
        // A voice frame (VoiceRecord): 8-byte header and 128 bytes, one ATT write, acked as the whole file.
        byte[] voice = new byte[136];
        System.arraycopy(HexUtil.hexStringToBytes("8805010800010001"), 0, voice, 0, 8);
        // With split off, all 136 bytes go as one write, and the brush keeps the 128 bytes after
        // the 8-byte header.
        write(voice, false);
        assertEquals(136, brush.getReceived().get(brush.getReceived().size() - 1).length);
        assertEquals(128, brush.getVoiceFile().length);
        assertEquals("[w 1/1 136, F1 04050101]", log.subList(3, 5).toString());
    }

    @Test
    public void stopNotifyEndsTheDataAndALostLinkIsReported() {
        Toothbrush brush = subscribed();
        brush.reportMode();
        host.settle();
        // Before stopNotify, a mode report arrives on FFB2.
        assertEquals("[F2 090401000100787918]", log.toString());
        log.clear();
        ble.stopNotify(device, SVC, F2);
        write(HexUtil.hexStringToBytes("030101"), true);
        brush.reportMode();
        host.settle();
        // After stopNotify on FFB2 the mode report is no longer logged, while the answer to the
        // write still arrives on FFB1.
        assertEquals("[w 1/1 3, F1 04010101]", log.toString());
        brush.powerOff();
        host.settle();
        // The brush dropping the link reports active=false and removes the device from the
        // manager's lists.
        assertEquals("lost active=false", log.get(log.size() - 1));
        assertFalse(ble.isConnected(device));
        assertTrue(ble.getAllConnectedDevice().isEmpty());
    }

    @Test
    public void connectingToABrushOutOfReachFailsAfterTheTimeout() {
        Toothbrush.install("RMST201908", "A1B2C3D4E5F6");
        // No brush has this address, so only the start event is logged until the connect timeout
        // fires within the 10 seconds of idle time.
        connect("11:22:33:44:55:66");
        assertEquals("[start]", log.toString());
        host.idleFor(10000);
        assertEquals("[start, fail Timeout Exception Occurred!]", log.toString());
        assertFalse(ble.isConnected("11:22:33:44:55:66"));
    }
}
