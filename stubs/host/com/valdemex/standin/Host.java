// Stand-in for the phone that runs the app, on Robolectric: it starts the launcher activity as Android
// would, starts each activity the app asks for, finishes and returns results as the system does, lets the
// main looper run (and waits for replies from the stand-in server), and shows what is on screen.
package com.valdemex.standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdemex.android.ValdemexApp;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.standin.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    public final BackendServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();
    /** For each screen, the screen that started it, or null when the test or the system did. */
    private final List<Activity> starters = new ArrayList<>();
    /** Intents for other apps and the system (settings, Bluetooth enabling, a browser), in order. */
    public final List<Intent> external = new ArrayList<>();

    private Host(BackendServer server) {
        this.server = server;
    }

    /** Starts the stand-in server and points the app's base URL setting at it. */
    public static Host boot() {
        BackendServer server;
        try {
            server = BackendServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("valdemex.base_url", server.baseUrl());
        return new Host(server);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher entry, as a tap on its icon does. */
    public Host launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String launcher = app().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        return start(intent.setClassName(app().getPackageName(), launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts one activity with the given intent, as another app or the system would (a singleTop one on top gets it in onNewIntent). */
    public Host start(Intent intent) {
        push(intent, null);
        settle();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Activity starter) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && cls.isInstance(current()) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
                top().newIntent(intent);
                return;
            }
            if (!stack.isEmpty()) {
                top().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            started.add(intent);
            starters.add(starter);
            controller.setup();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on screen. */
    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity activity = current();
        if (!cls.isInstance(activity)) {
            throw new AssertionError("on screen: " + (activity == null ? "nothing" : activity.getClass().getSimpleName())
                    + ", expected " + cls.getSimpleName());
        }
        return (T) activity;
    }

    /** Runs the main looper, then starts the activities and services the app asked for and removes finished activities. */
    public Host settle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                push(next, current());
                continue;
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            if (!stack.isEmpty() && top().get().isFinishing()) {
                pop();
                continue;
            }
            boolean removed = false;
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).destroy();
                    started.remove(i);
                    starters.remove(i);
                    removed = true;
                }
            }
            if (!removed) {
                if (!requestsInFlight()) {
                    return this;
                }
                sleep();
            }
        }
        return this;
    }

    /** Whether a request of the app's has not had its reply yet. */
    private static boolean requestsInFlight() {
        try {
            Field field = MyOkHttp.class.getDeclaredField("mClient");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(ValdemexApp.getInstance().getMyOkHttp())).dispatcher();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void pop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Intent startIntent = started.remove(started.size() - 1);
        Activity starter = starters.remove(starters.size() - 1);
        Activity finished = done.get();
        done.pause().stop().destroy();
        if (!stack.isEmpty()) {
            Activity back = top().get();
            if (back == starter) {
                shadowOf(back).receiveResult(startIntent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            top().restart().resume();
        }
    }

    /** Lets time pass on the main looper (timers, delayed posts) and settles. */
    public Host idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return settle();
    }

    /** Runs the main looper until the condition holds, while replies arrive from other threads. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** Waits until the given activity is on screen. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        waitFor(() -> cls.isInstance(current()));
        return current(cls);
    }

    public <V extends View> V view(int id) {
        Dialog dialog = dialog();
        if (dialog != null && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        V view = current().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on "
                    + current().getClass().getSimpleName());
        }
        return view;
    }

    public Host click(int id) {
        view(id).performClick();
        return settle();
    }

    public Host type(int id, String text) {
        this.<TextView>view(id).setText(text);
        return this;
    }

    public Host back() {
        current().onBackPressed();
        return settle();
    }

    /** The texts a user sees now: the screen's visible texts, then those of a dialog on top of it. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        collect(current().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString().trim();
    }

    /** The dialog showing over the screen now, if any. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current() ? dialog : null;
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append(" | ");
            } else if (((TextView) view).getHint() != null) {
                out.append('(').append(((TextView) view).getHint()).append(") | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Closes every screen of the app, as swiping it away from the recent apps does. */
    public Host close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                if (i == stack.size() - 1) {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        stack.clear();
        started.clear();
        starters.clear();
        return this;
    }

    public void shutdown() {
        close();
        server.stop();
        System.clearProperty("valdemex.base_url");
    }
}
