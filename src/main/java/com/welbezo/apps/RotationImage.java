/*
 * Shows the image whose URI arrives in the "imageuri" extra and lets the user turn it in quarter
 * turns. Turning changes only the ImageView's rotation property; the loaded bitmap itself is never
 * altered. On save, viewToBitmap draws the view into a new bitmap with the accumulated rotation
 * applied to the canvas. That bitmap goes into the static Utils.imageselected, and the screen then
 * closes. Two private helpers can also write the displayed image out as a JPEG under external
 * storage.
 */
package com.welbezo.apps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class RotationImage extends Activity implements android.view.View.OnClickListener {

    private Button btn_save;
    RelativeLayout rel_rotate_right, rel_rotate_left;
    ImageView edt_img;
    /**
     * Running total in degrees with no wrapping: three right taps give 270, one left tap then
     * gives 180.
     */
    private float rotation = 0;
    Uri uri;
    Bitmap bitmap;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rotationimage);

        rel_rotate_left = findViewById(R.id.rel_rotate_left);
        rel_rotate_right = findViewById(R.id.rel_rotate_right);
        btn_save = findViewById(R.id.btn_save);
        edt_img = findViewById(R.id.edt_img);

        uri = getIntent().getParcelableExtra("imageuri");
        Log.e("URI-->", "ROTATAION->" + uri);

        try {
            // Loads the image at full size. If it can't be read, the screen closes with no image
            // selected, so the caller cancels the pick.
            bitmap = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), uri);
            edt_img.setImageBitmap(bitmap);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            finish();
        }

        rel_rotate_right.setOnClickListener(this);
        rel_rotate_left.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; all three listeners are registered in onCreate.
        switch (v.getId()) {
            case R.id.rel_rotate_right:
                rotateBitmap(90);
                break;
            case R.id.rel_rotate_left:
                rotateBitmap(-90);
                break;
            case R.id.btn_save:
                // Capture the rotated view as the selected image
                Utils.imageselected = viewToBitmap(edt_img, edt_img.getWidth(), edt_img.getHeight());
                // The result is handed over through the static Utils field, not through setResult.
                onBackPressed();
                break;
        }
    }

    private void takeSS(View v) {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {

            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpeg";

            // create bitmap screen capture
            v.setDrawingCacheEnabled(true);
            // Copies the drawing cache so the bitmap survives disabling the cache on the next
            // line.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            String bitmapPath = imageFile.getPath();
            // Decodes the written file back, so the selected image is the JPEG as stored, and its
            // path goes into Utils.imagepath.
            Utils.imageselected = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

            edt_img.setImageBitmap(Utils.imageselected);
            Utils.imagepath = imageFile.getAbsolutePath();
            onBackPressed();

        } catch (Throwable e) {
            // Errors may come out of file handling
            e.printStackTrace();
        }
    }

    public void rotateBitmap(float ROTATION_DEGREE) {

        // Applies the new total before storing it: with rotation at 90, a call with -90 sets the
        // view to 0.
        edt_img.setRotation(rotation + ROTATION_DEGREE);
        rotation += ROTATION_DEGREE;

    }

    public Bitmap viewToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // View.draw does not apply the view's own rotation property, so the canvas is turned about
        // the centre; for a 400x300 view the pivot is (200,150), and parts turned outside that box
        // are clipped.
        canvas.rotate(view.getRotation(), width / 2f, height / 2f);
        view.draw(canvas);
        return bitmap;
    }

    private void galleryAddPic() throws IOException {
        File file;
        // The cast holds because onCreate set the image with setImageBitmap; this is the unrotated
        // source bitmap.
        Bitmap bitmap = ((BitmapDrawable) edt_img.getDrawable()).getBitmap();

        File dirPath = Environment.getExternalStorageDirectory();
        File path = new File(dirPath.getAbsolutePath() + "/Android/data/com.welbezo.apps/files/Pictures");
        // The name comes from the current time in milliseconds, so each call gets a new file
        // unless two calls land in the same millisecond.
        String format = String.format("%d.jpg", System.currentTimeMillis());
        file = new File(path, format);
        FileOutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.flush();
        os.close();
        Toast.makeText(this, "Picture is saved to app directory!", Toast.LENGTH_SHORT).show();
    }
}
