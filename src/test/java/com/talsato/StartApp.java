package com.talsato;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talsato.activities.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone would: the backend stand-in on 127.0.0.1, the launcher screen, the
 * splash time; prints the screen in front with its texts and writes its picture to
 * target/start-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Phone.setUp();
        Activity splash = Phone.open(Splashscreen.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity screen = Phone.next(splash);
        Phone.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen in front: " + screen.getClass().getSimpleName());
        for (String text : Phone.texts(root)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: target/start-screen.png");
    }
}
