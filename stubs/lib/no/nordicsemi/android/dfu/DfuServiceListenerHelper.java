// Stand-in for Nordic's DfuServiceListenerHelper: keeps the registered progress listeners, which
// DfuBaseService reports to on the main thread.
package no.nordicsemi.android.dfu;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DfuServiceListenerHelper {

    static final List<DfuProgressListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void registerProgressListener(Context context, DfuProgressListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregisterProgressListener(Context context, DfuProgressListener listener) {
        LISTENERS.remove(listener);
    }
}
