/*
 * Runs the app from launch on the JVM. It builds the splash activity and steps the main looper
 * until the splash asks for another activity, then builds that activity from the same intent and
 * lets it settle. The settled window's view tree is walked to print every shown non-empty text. It
 * is then measured, laid out and drawn into a bitmap written as PNG. The 720×1280 pixel size
 * matches the configured screen: 360dp by 640dp at xhdpi's density of 2.
 */
package com.lanlalix.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanlalix.data.ui.view.MainActivity;
import com.lanlalix.data.ui.view.StartActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command (not part of the test run): the launcher StartActivity through the splash to
 * MainActivity against the backend stand-in; prints the texts on screen and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = null;
        // At most 200 rounds, each advancing 100 ms of looper time and sleeping 20 ms of real time
        // so answers from other threads can land, which allows 20 s of looper time; if nothing was
        // started, next stays null and the dereference below throws.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from next keeps any extras the splash put on the intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Only idles, without moving the clock: 50 rounds of about 20 ms give network answers
        // around a second to be posted and run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = main.getWindow().getDecorView();
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The shot.file system property overrides the path; the default is relative to the working
        // directory, and a missing parent directory makes the stream constructor throw.
        File out = new File(System.getProperty("shot.file", "target/screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not shown hides its whole subtree, so the walk stops there; texts print
        // depth-first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[screen] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
