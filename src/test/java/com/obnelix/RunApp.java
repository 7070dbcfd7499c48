package com.obnelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnelix.ui.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's run command: Robolectric as the host. Starts the launcher activity with the manifest's
 * Application (the server stand-in runs, see AppTestBase), lets the splash run, follows each started
 * activity to the first screen a user sees, and writes a PNG of each screen to target/screens/ with
 * its visible text. Not a test: surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    @Test
    public void run() throws IOException {
        Activity screen = start(StartActivity.class);
        idleFor(2000);
        for (int i = 0; ; i++) {
            shoot(screen, i);
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (next == null) break;
            screen = follow(screen);
            idleFor(2000);
        }
    }

    private static void shoot(Activity a, int i) throws IOException {
        View root = a.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = i + "-" + a.getClass().getSimpleName();
        save(root, name);
        System.out.println("== " + name + "\n" + visibleText(root));
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            save(d, name + "-dialog");
            System.out.println("== " + name + " dialog\n" + visibleText(d));
        }
    }

    private static void save(View v, String name) throws IOException {
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
