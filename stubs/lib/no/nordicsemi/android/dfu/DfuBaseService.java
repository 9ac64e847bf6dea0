// Stand-in for Nordic's DfuBaseService. It reads the DFU package (a zip with manifest.json naming the
// init packet and the firmware image) and reports the upgrade's steps and progress to the registered
// listeners as the library does. The brush's DFU bootloader is a device and is not rebuilt: where the
// library would send the image to it over GATT, this stand-in counts the image's bytes through in parts.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class DfuBaseService extends Service {

    public static final int ERROR_FILE_INVALID = 4098;
    public static final int ERROR_TYPE_OTHER = 0;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent.getStringExtra(DfuServiceInitiator.EXTRA_ADDRESS);
        String path = intent.getStringExtra(DfuServiceInitiator.EXTRA_FILE_PATH);
        new Thread(() -> {
            upgrade(address, path);
            mMain.post(this::stopSelf);
        }, "DfuBaseService").start();
        return START_NOT_STICKY;
    }

    private void upgrade(String address, String path) {
        report(l -> l.onDeviceConnecting(address));
        report(l -> l.onDeviceConnected(address));
        report(l -> l.onDfuProcessStarting(address));
        byte[] image;
        try {
            image = readImage(path);
        } catch (IOException | org.json.JSONException e) {
            report(l -> l.onError(address, ERROR_FILE_INVALID, ERROR_TYPE_OTHER, "Invalid DFU package: " + e.getMessage()));
            return;
        }
        report(l -> l.onEnablingDfuMode(address));
        report(l -> l.onDfuProcessStarted(address));
        int part = Math.max(1, image.length / 20);
        for (int sent = 0; sent < image.length; ) {
            sent = Math.min(image.length, sent + part);
            int percent = (int) (sent * 100L / image.length);
            report(l -> l.onProgressChanged(address, percent, 0f, 0f, 1, 1));
        }
        report(l -> l.onFirmwareValidating(address));
        report(l -> l.onDeviceDisconnecting(address));
        report(l -> l.onDeviceDisconnected(address));
        report(l -> l.onDfuCompleted(address));
    }

    /** The firmware image named by the package's manifest, after checking that its init packet is there. */
    private static byte[] readImage(String path) throws IOException, org.json.JSONException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), readAll(zip));
            }
        }
        byte[] manifest = entries.get("manifest.json");
        if (manifest == null) {
            throw new IOException("no manifest.json");
        }
        JSONObject part = new JSONObject(new String(manifest, "UTF-8")).getJSONObject("manifest").getJSONObject("application");
        byte[] init = entries.get(part.getString("dat_file"));
        byte[] image = entries.get(part.getString("bin_file"));
        if (init == null || image == null || image.length == 0) {
            throw new IOException("init packet or firmware image missing");
        }
        return image;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private interface Event {
        void send(DfuProgressListener listener);
    }

    private void report(Event event) {
        mMain.post(() -> {
            for (DfuProgressListener listener : DfuServiceListenerHelper.LISTENERS) {
                event.send(listener);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
