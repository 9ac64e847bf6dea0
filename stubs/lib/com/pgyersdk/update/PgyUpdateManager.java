/*
 * Stand-in for Pgyer's PgyUpdateManager. The distribution service is not reached: the update on
 * offer is named by the Java system properties pgyer.update.url (the APK's URL; unset means no
 * update), pgyer.update.version (its version name) and pgyer.update.note (release note). The APK
 * is downloaded from that URL over HTTP into the app's cache directory, with progress reported to
 * the registered DownloadFileListener; installApk hands it to the system installer. Callbacks
 * arrive on the main thread.
 */
package com.pgyersdk.update;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pgyersdk.update.javabean.AppBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PgyUpdateManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static DownloadFileListener downloadListener;

    public static class Builder {
        private UpdateManagerListener updateListener;
        private DownloadFileListener downloadFileListener;

        // Forcing, retry prompts and clean-up of old APKs belong to the SDK's own dialogs and
        // storage; this stand-in accepts the settings and has neither.
        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            updateListener = listener;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            downloadFileListener = listener;
            return this;
        }

        /** Checks for an update now. */
        public void register() {
            downloadListener = downloadFileListener;
            final UpdateManagerListener listener = updateListener;
            final String url = System.getProperty("pgyer.update.url");
            final AppBean appBean = url == null || url.isEmpty() ? null
                    : new AppBean(System.getProperty("pgyer.update.version", ""), System.getProperty("pgyer.update.note", ""), url);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (appBean == null) {
                        listener.onNoUpdateAvailable();
                    } else {
                        listener.onUpdateAvailable(appBean);
                    }
                }
            });
        }
    }

    public static void downLoadApk(String url) {
        final DownloadFileListener listener = downloadListener;
        Application app = application();
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(new File(dir, "pgyer"), name == null || !name.endsWith(".apk") ? "update.apk" : name);
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        failed();
                        return;
                    }
                    file.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    int reported = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != reported) {
                                reported = percent;
                                MAIN.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressUpdate(percent);
                                    }
                                });
                            }
                        }
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.downloadSuccessful(Uri.fromFile(file));
                        }
                    });
                } catch (IOException e) {
                    failed();
                }
            }

            private void failed() {
                file.delete();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.downloadFailed();
                    }
                });
            }
        });
    }

    public static void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        application().startActivity(intent);
    }

    /** The running app, as the SDK gets it from its own init: the builder is given no context. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
