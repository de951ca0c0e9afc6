/*
 * Starts the main activity in a 360x640dp xhdpi screen with native graphics and waits for the
 * business-card text. After a further 1.5 seconds it prints the screen's texts one per line. It
 * then draws the window's decor view into an ARGB bitmap and saves it as a PNG.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not run by the test command): ActivityMain under Robolectric with the
 * backend stand-in, printing the texts on the screen and writing target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ShopHarness {

    @Test
    public void run() throws Exception {
        start();
        waitForText("Business cards");
        // The deadline is fixed before the lambda is built, so the condition turns true 1500 ms
        // after this point and the wait acts as a fixed pause.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end); // lets Picasso settle on its placeholders
        // screen() separates texts with "|", so each text prints on its own indented line.
        System.out.println("SCREEN:\n  " + screen().replace("|", "\n  "));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, so the view must already be measured; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
