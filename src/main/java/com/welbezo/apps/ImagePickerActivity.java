/*
 * Runs the image picking steps as one activity that starts others and continues in
 * onActivityResult. onCreate reads the option extra and starts either the camera, writing to a
 * cache file Uri, or the gallery picker. The returned Uri goes to RotationImage, which hands its
 * bitmap back through the static Utils.imageselected rather than through the result intent. The
 * bitmap is then cropped and scaled when the intent asks, and written as a JPEG to the cache.
 * Every failure path calls cancel, so the caller gets RESULT_CANCELED and no "path" extra.
 */
package com.welbezo.apps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the camera ("image_picker_option" 0) or picks one from the gallery (1),
 * lets the user rotate it in RotationImage, crops/scales it as asked and returns the JPEG file
 * Uri as the Parcelable extra "path".
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Callers implement this to hear which of the two rows in showImagePickerOptions was tapped,
     * and then start this activity with the matching option.
     */
    public interface PickerOptionListener {
        void onTakeCameraSelected();
        void onChooseGallerySelected();
    }

    /**
     * Request codes that onActivityResult uses to tell the three returning steps apart.
     */
    static final int REQUEST_CAMERA = 0;
    static final int REQUEST_GALLERY = 1;
    static final int REQUEST_ROTATE = 2;

    /**
     * Set only on the camera path. The camera result intent carries no Uri, so the file location
     * has to be remembered here.
     */
    Uri cameraUri;


    // CAMERA OR GALLERY CHOICE DIALOG
    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set image");
        builder.setItems(new String[]{"Take a picture", "Choose from gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 is the camera and any other row is the gallery, matching the order of the
                // item labels.
                if (which == 0) { listener.onTakeCameraSelected(); } else { listener.onChooseGallerySelected(); }
            }
        });
        builder.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1 when the extra is missing, which leads to cancel.
        int option = getIntent().getIntExtra("image_picker_option", -1);

        if (option == 0) {
            // CAMERA: the picture is written into a cache file
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            // The millisecond timestamp gives each capture its own file name.
            cameraUri = Uri.fromFile(new File(dir, "camera_" + System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);

        } else if (option == 1) {
            // GALLERY
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_GALLERY);

        } else {
            cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PICTURE TAKEN OR PICKED -> open RotationImage
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) {
            // The camera writes to the file chosen beforehand, while the gallery returns the
            // picked Uri in data.
            Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : (data != null ? data.getData() : null);
            if (resultCode != RESULT_OK || uri == null) { cancel(); return; }

            // Cleared first so an old bitmap is not mistaken for this rotation's result.
            Utils.imageselected = null;
            Intent intent = new Intent(this, RotationImage.class);
            intent.putExtra("imageuri", uri);
            startActivityForResult(intent, REQUEST_ROTATE);

        // ROTATION DONE (RotationImage sets Utils.imageselected and closes)
        } else if (requestCode == REQUEST_ROTATE) {
            Bitmap bitmap = Utils.imageselected;
            // A null bitmap means RotationImage closed without setting one, and that counts as a
            // cancel.
            if (bitmap == null) { cancel(); return; }

            Intent extras = getIntent();

            // Crop centred to the aspect ratio
            if (extras.getBooleanExtra("lock_aspect_ratio", false)) {
                int x = extras.getIntExtra("aspect_ratio_x", 1);
                int y = extras.getIntExtra("aspect_ratio_Y", 1);
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int newW = w, newH = h;
                // Keeps the largest centred region with ratio x:y. Example: 1200×800 at 1:1 gives
                // 1200 > 800, so newW becomes 800. The long casts keep the products from
                // overflowing.
                if ((long) w * y > (long) h * x) { newW = h * x / y; } else { newH = w * y / x; }
                // Offsets centre the crop: (1200−800)/2 = 200 pixels are trimmed on each side.
                bitmap = Bitmap.createBitmap(bitmap, (w - newW) / 2, (h - newH) / 2, newW, newH);
            }

            // Scale down to fit max width x max height
            if (extras.getBooleanExtra("set_bitmap_max_width_height", false)) {
                int maxW = extras.getIntExtra("max_width", 1000);
                int maxH = extras.getIntExtra("max_height", 1000);
                // One factor fits both limits. Example: 2000×1500 with 1000×1000 gives min(0.5,
                // 0.667) = 0.5, so the output is 1000×750.
                float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
                // Only shrinks; a smaller image keeps its size. Math.max keeps each side at least
                // 1 pixel.
                if (scale < 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
            }

            // Save as JPEG in the cache folder
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG quality 90, written into the app's cache directory.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                cancel();
                return;
            }

            Intent result = new Intent();
            // The caller reads the result file Uri from the "path" extra.
            result.putExtra("path", Uri.fromFile(file));
            setResult(RESULT_OK, result);
            finish();
        }
    }


    /**
     * Single exit for every failure path.
     */
    void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
