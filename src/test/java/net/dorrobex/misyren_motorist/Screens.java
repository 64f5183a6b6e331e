/*
 * Renders an activity's decor view into an ARGB bitmap and writes it as a PNG named after the
 * given name. The PNG goes into the folder set by the screens.dir property, or target/screens when
 * it is unset, and the written file is returned.
 */
package net.dorrobex.misyren_motorist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws an activity's window into a PNG under target/screens (or the screens.dir setting). */
public final class Screens {
    private Screens() {
    }

    public static File png(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size; a view not yet measured has zero width or height, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        // The result is ignored, since an existing folder is fine; a folder that cannot be made
        // shows up when the stream opens.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
