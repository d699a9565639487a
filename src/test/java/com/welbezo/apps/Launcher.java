/*
 * Starts the app the way a phone launcher would and reports what the first screen shows. It
 * resolves the launcher activity from the manifest, builds it with Robolectric, and answers any
 * location permission request with "deny". After letting the main looper and backend work for a
 * while, it prints every visible non-empty text in view order and writes the drawn screen as a PNG
 * under target/screens.
 */
package com.welbezo.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app on its host: Robolectric starts the manifest's launcher activity with the real
 * Configurations application, as a phone does, prints the texts the screen shows and writes a PNG.
 * The location permission request is answered "deny", so Home shows the default location's ads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Resolving ACTION_MAIN with CATEGORY_LAUNCHER in this package finds the activity the
        // manifest marks as the entry point.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.welbezo.apps");
        // The first match is used; if no activity matched, get(0) throws.
        ResolveInfo info = pm.queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The activity class is loaded by name so the launcher activity need not be known at
        // compile time.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // asked stays null when the activity requested no permission, and then no result is
        // delivered.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            // Every requested permission is answered as denied, in the same order as requested.
            int[] denied = new int[asked.length];
            java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(10, asked, denied);
        }
        // Sixty rounds of idling the main looper and sleeping 100 ms give about six seconds for
        // backend replies and loading.
        for (int i = 0; i < 60; i++) { // let the backend answer and the screen load
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + info.activityInfo.name + " shows:");
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The bitmap takes the decor view's laid-out size, fixed by the qualifiers at 360x640 dp
        // at xhdpi.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first and prints each non-empty TextView; a view that is not
     * VISIBLE is skipped with its whole subtree.
     */
    static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
