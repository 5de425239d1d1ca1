/*
 * Opens MainActivity under Robolectric with native graphics and waits until the keyboard grid has
 * pads. It then prints the title, each pad's label and position, and the keyboards the drawer
 * lists. Finally it draws the whole window into a bitmap and saves it as a PNG. The static label
 * helper is shared with MainActivityTest, which compares pad labels against it.
 */
package com.lannebex.musicpad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens MainActivity as Android does, prints what its screen shows and writes a
 * screenshot to target/screen.png. Run it with: mvn -q test -Dtest=StartMusicPad
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMusicPad {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A device delivers the change that the requested orientation brings; Robolectric doesn't.
        controller.configurationChange();
        GridLayout grid = (GridLayout) activity.findViewById(R.id.keyboard);
        // Idles the main looper in 50 ms steps until the first pads appear; unlike
        // MainActivityTest's waitUntil, there is no cap on the number of steps.
        while (grid.getChildCount() == 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One further step lets work posted while the pads were added run before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.btnSelectMusic)).getText());
        System.out.println("Pads (" + grid.getRowCount() + " rows, " + grid.getColumnCount() + " columns):");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View pad = grid.getChildAt(i);
            System.out.println("  " + label(pad) + " at x=" + pad.getLeft() + " y=" + pad.getTop());
        }
        ListView keyboards = (ListView) activity.findViewById(R.id.keyboardlist);
        System.out.println("Keyboards in the drawer:");
        for (int i = 0; i < keyboards.getAdapter().getCount(); i++) {
            System.out.println("  " + keyboards.getAdapter().getItem(i));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, so the window must already be drawn to
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /** A pad's label as its note shows it: a dot before the number is above it, after it below. */
    static String label(View pad) {
        // Number 5 with its bottom dot shown gives "5.", 1 with its top dot gives ".1", and no
        // dots give just the number.
        String top = pad.findViewById(R.id.topdot).getVisibility() == View.VISIBLE ? "." : "";
        String bottom = pad.findViewById(R.id.bottomdot).getVisibility() == View.VISIBLE ? "." : "";
        return top + ((TextView) pad.findViewById(R.id.number)).getText() + bottom;
    }
}
