// The start command's entry (README): starts the stand-in server, puts a toothbrush stand-in in reach, then
// starts the app from its launcher on the Robolectric host, lets the splash video play to its end, and prints
// each screen with its visible texts, writing a PNG screenshot of each to target/screens/.
package com.valdemex.standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.valdemex.standin.brush.Toothbrush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int screens;

    @Test
    public void start() throws Exception {
        Host host = Host.boot();
        System.out.println("stand-in server: " + host.server.baseUrl());
        Toothbrush brush = Toothbrush.install("RMST201908", "A1B2C3D4E5F6");
        System.out.println("toothbrush stand-in in reach: " + brush.getName() + " " + brush.getMac());
        host.launch();
        show(host);
        VideoView video = findVideo(host.current().getWindow().getDecorView());
        if (video != null && shadowOf(video).getOnCompletionListener() != null) {
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        }
        host.idleFor(3000);
        show(host);
        host.shutdown();
    }

    private void show(Host host) throws Exception {
        String name = host.current().getClass().getSimpleName();
        File png = host.screenshot(new File("target/screens/" + (++screens) + "-" + name + ".png"));
        System.out.println("on screen: " + name + "\n  " + host.screenText() + "\n  screenshot: " + png);
    }

    private static VideoView findVideo(View view) {
        if (view instanceof VideoView && view.isShown()) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
