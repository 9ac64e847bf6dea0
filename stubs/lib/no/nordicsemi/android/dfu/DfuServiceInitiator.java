// Stand-in for Nordic's DfuServiceInitiator: starts the app's DFU service for a device and a zip package.
package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;

public class DfuServiceInitiator {

    static final String EXTRA_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";

    private final String mAddress;
    private String mZipPath;

    public DfuServiceInitiator(String deviceAddress) {
        mAddress = deviceAddress;
    }

    /**
     * The flag is ignored in this stub; the library passes it to the service, which then shows no
     * notification.
     */
    public DfuServiceInitiator setDisableNotification(boolean disableNotification) {
        return this;
    }

    public DfuServiceInitiator setZip(String path) {
        mZipPath = path;
        return this;
    }

    public void start(Context context, Class<? extends DfuBaseService> service) {
        Intent intent = new Intent(context, service);
        intent.putExtra(EXTRA_ADDRESS, mAddress);
        intent.putExtra(EXTRA_FILE_PATH, mZipPath);
        context.startService(intent);
    }
}
