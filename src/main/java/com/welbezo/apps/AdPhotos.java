package com.welbezo.apps;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;

/**
 * Full-screen pager of one ad's photos. The ad is identified by the "objectID" extra.
 */
public class AdPhotos extends AppCompatActivity {

    TextView adTitletxt;
    Button dismissButt;

    ParseObject adObj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_photos);

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //PORTRAIT MODE ONLY
        getSupportActionBar().hide(); //HIDE ACTION BAR


        //(0) Link UI items with their outlets
        adTitletxt = findViewById(R.id.aphAdTitletxt); adTitletxt.setTypeface(Configurations.osSemibold);
        dismissButt = findViewById(R.id.adphDismissButt);


        //(1) Get Ad details
        Bundle extras = getIntent().getExtras();
        String adID = extras.getString("objectID");

        //(2) Ad object with ID
        adObj = ParseObject.createWithoutData(Configurations.ADS_CLASS_NAME, adID);


        //(3) Fetch ad data from the server
        // The ad loads in the background; once it is in, the title and file columns are ready
        // for the lines below. On a ParseException the rest is skipped: the title stays blank and
        // no photos load, but the dismiss button still works.
        adObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
          @Override
          public void done(ParseObject object, ParseException e) {
            if (e == null) {



            //(4) Set details
            adTitletxt.setText(adObj.getString(Configurations.ADS_TITLE));


            //(5) Get Ad PHOTOS
            //(X) Get image 1
            getParseFileBitmap(Configurations.ADS_IMAGE1, 1);

            //(Y) Get image 2
            getParseFileBitmap(Configurations.ADS_IMAGE2, 2);

            //(Z) Get image 3
            getParseFileBitmap(Configurations.ADS_IMAGE3, 3);

            //(XY) Get image 4
            getParseFileBitmap(Configurations.ADS_IMAGE4, 4);

            //(XZ) Get image 5
            getParseFileBitmap(Configurations.ADS_IMAGE5, 5);


            } else {
                e.printStackTrace();
            }
          }
        });







        //(6) Dismiss Butt
        dismissButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });


    }





    /**
     * Skips columns with no file. Download errors and data that does not decode to a bitmap are
     * dropped without notice. imgNr is used only in the log line.
     */
    void getParseFileBitmap(String coloumnName, final int imgNr)
    {
        //(1) Initialize parse file with parse object
        ParseFile imgFile = adObj.getParseFile(coloumnName);


        //(2) Download parse file bitmap data
        if (imgFile != null)
        {
            imgFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {

                    //No error occurred
                    if (e == null)
                    {
                        Bitmap bitmapImg = BitmapFactory.decodeByteArray(data, 0, data.length);

                        //RECEIVED BITMAP
                        // photosArray is a static list that onDestroy clears, so a photo that
                        // arrives after that is dropped.
                        if (bitmapImg != null && !isDestroyed())
                        {
                            Configurations.photosArray.add(bitmapImg);


                            //(2) Initialize ViewPager
                            initializePagerView();


                            //INFO
                            Log.i(Configurations.TAG, "PHOTO " + imgNr);
                        }
                    }
                }
            });
        }
    }





    void initializePagerView()
    {
        //(1) Initialize Pagerview
        UltraViewPager ultraViewPager = findViewById(R.id.ultra_viewpager);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        ultraViewPager.setAdapter(new UltraPagerAdapter());

        //(2) Initialize points indicator
        ultraViewPager.initIndicator();
        ultraViewPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.WHITE)
                .setNormalColor(Color.GRAY)
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()))
                .setGravity(Gravity.CENTER|Gravity.BOTTOM)
                .build();
    }











    @Override
    protected void onDestroy() {
        super.onDestroy();

        //INFO
        Log.i(Configurations.TAG, "ON DESTROY");

        //(1) Clear photos array
        Configurations.photosArray = new ArrayList<>();
    }
}
