/*
 * Shows every image on the device in a grid, lets the user toggle images on and off, and returns
 * the chosen file paths to the caller. onCreate fills pathsArray once from a MediaStore query,
 * newest first, and only then attaches the inner adapter. The adapter reads pathsArray and
 * selectedArray directly, with no copy of its own. A tap adds or removes a path in selectedArray
 * and redraws the grid, and Done hands back selectedArray in tap order.
 */
package com.welbezo.apps.MultiplePhotopic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welbezo.apps.Configurations;
import com.welbezo.apps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images. Taps toggle selection; Done returns the chosen paths as the
 * String[] extra "all_path" (action "luminous.ACTION_MULTIPLE_PICK").
 */
public class CustomGalleryActivity extends AppCompatActivity {

    /* Views */
    GridView galleryGrid;
    Button doneButt;

    /* Variables */
    List<String> pathsArray = new ArrayList<>();
    /**
     * Paths in the order they were tapped. A path appears here at most once, because a second tap
     * removes it.
     */
    List<String> selectedArray = new ArrayList<>();
    Context ctx = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        getSupportActionBar().hide(); //HIDE ACTION BAR

        //UI
        galleryGrid = findViewById(R.id.galleryGrid);
        doneButt = findViewById(R.id.galleryDoneButt);


        // QUERY DEVICE IMAGES, NEWEST FIRST
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With a null cursor the grid stays empty, and Done returns an empty array.
        if (cursor != null) {
            // Column 0 is DATA, the only projected column, which holds the image's file path.
            while (cursor.moveToNext()) { pathsArray.add(cursor.getString(0)); }
            cursor.close();
        }

        // Created after pathsArray is filled, so the grid's first layout already has every row.
        final GalleryAdapter adapter = new GalleryAdapter();
        galleryGrid.setAdapter(adapter);


        // TAP TOGGLES SELECTION
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pathsArray.get(position);
                // remove(Object) matches by string equality, so tapping the same cell twice leaves
                // the selection as it was.
                if (selectedArray.contains(path)) { selectedArray.remove(path); } else { selectedArray.add(path); }
                // Redraws the visible cells so that getView repaints the selection state of the
                // tapped cell.
                adapter.notifyDataSetChanged();
            }
        });


        // DONE BUTTON
        doneButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // An empty selection yields a zero-length array, not null.
                data.putExtra("all_path", selectedArray.toArray(new String[0]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }




    // GRID ADAPTER
    class GalleryAdapter extends BaseAdapter {
        @Override public int getCount() { return pathsArray.size(); }
        @Override public Object getItem(int position) { return pathsArray.get(position); }
        /**
         * The row position serves as the id, because rows map one-to-one onto pathsArray.
         */
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; the cast holds because this adapter only
            // creates ImageViews.
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = new ImageView(ctx);
                // 110 dp converted to pixels; for example, a density of 2.0 gives a 220 px tall
                // cell.
                int size = (int) (110 * getResources().getDisplayMetrics().density);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The 6 px padding leaves a margin where the background colour shows, which frames
                // a selected image.
                cell.setPadding(6, 6, 6, 6);
            }

            // Decode a small sample of the file
            String path = pathsArray.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of the width and height: a 4000x3000 photo becomes 500x375, so 1/64
            // of the pixels. If the file can't be decoded, the bitmap is null and the cell shows
            // nothing.
            options.inSampleSize = 8;
            cell.setImageBitmap(BitmapFactory.decodeFile(path, options));

            // Selected state
            boolean selected = selectedArray.contains(path);
            // Both branches set the colour and the alpha, because a recycled cell otherwise keeps
            // the look of the row it showed before.
            cell.setBackgroundColor(selected ? Color.parseColor(Configurations.MAIN_COLOR) : Color.TRANSPARENT);
            cell.setAlpha(selected ? 0.6f : 1f);
            return cell;
        }
    }
}
