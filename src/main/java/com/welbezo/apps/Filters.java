/*
 * Lets the user edit the search filters kept in static Configurations fields: sort order, price
 * range and category. Sort buttons write Configurations.sortBy at once and recolor through
 * resetSortByButtons. A category tap writes Configurations.selectedCategory at once. The two price
 * fields are parsed and saved only when Done is pressed, and the screen closes only if both parse.
 * catArray is the category list with "All" added in front, and it backs the grid.
 */
package com.welbezo.apps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Filters extends AppCompatActivity {

    Context ctx = this;

    /**
     * Copied into a new ArrayList because an Arrays.asList list is fixed-size, so the add of "All"
     * in onCreate would fail on it. The copy also leaves Configurations.categoriesArray unchanged.
     */
    List<String> catArray = new ArrayList<>(Arrays.asList(Configurations.categoriesArray));

    GridView categoriesGridView;
    EditText priceFromTxt;
    EditText priceToTxt;

    TextView categoryTxt;
    Button newestButt;
    Button closestButt;
    Button priceLowToHighButton;
    Button priceHighToLowButton;
    Button mostLikedButt;
    /**
     * Holds all five sort buttons so resetSortByButtons can repaint them in one loop.
     */
    List<Button> sortByButtons = new ArrayList<>();

    Button doneButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filters);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Objects.requireNonNull(getSupportActionBar()).hide();

        // Connecting our UI Elements with our objects...
        doneButt = findViewById(R.id.fDoneButt);
        doneButt.setTypeface(Configurations.osSemibold);

        categoriesGridView = findViewById(R.id.fCategoriesGridView);
        categoryTxt = findViewById(R.id.fCategoryTxt);
        categoryTxt.setTypeface(Configurations.osSemibold);
        newestButt = findViewById(R.id.fNewestButt);
        newestButt.setTypeface(Configurations.osRegular);
        closestButt = findViewById(R.id.fClosestButt);
        closestButt.setTypeface(Configurations.osRegular);
        priceLowToHighButton = findViewById(R.id.fPriceLowToHighButt);
        priceLowToHighButton.setTypeface(Configurations.osRegular);
        priceHighToLowButton = findViewById(R.id.fPriceHighToLowButt);
        priceHighToLowButton.setTypeface(Configurations.osRegular);
        mostLikedButt = findViewById(R.id.fmostLikedButt);
        mostLikedButt.setTypeface(Configurations.osRegular);

        priceFromTxt = findViewById(R.id.fPriceFromTxt);
        priceFromTxt.setTypeface(Configurations.osRegular);
        priceToTxt = findViewById(R.id.fPriceToTxt);
        priceToTxt.setTypeface(Configurations.osRegular);

        // Adding all buttons to our array...
        sortByButtons.add(newestButt);
        sortByButtons.add(closestButt);
        sortByButtons.add(priceLowToHighButton);
        sortByButtons.add(priceHighToLowButton);
        sortByButtons.add(mostLikedButt);
        // Highlights whichever button matches the sort order saved before this screen opened.
        resetSortByButtons();

        // Defining actions for our sort Buttons...
        newestButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is the button label with spaces removed; a label such as "Low
                // To High" is stored as "LowToHigh". resetSortByButtons compares against that same
                // form.
                Configurations.sortBy = newestButt.getText().toString().replace(" ", "");
                resetSortByButtons();
            }
        });

        closestButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configurations.sortBy = closestButt.getText().toString().replace(" ", "");
                resetSortByButtons();
            }
        });

        priceLowToHighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configurations.sortBy = priceLowToHighButton.getText().toString().replace(" ", "");
                resetSortByButtons();
            }
        });

        priceHighToLowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configurations.sortBy = priceHighToLowButton.getText().toString().replace(" ", "");
                resetSortByButtons();
            }
        });

        mostLikedButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configurations.sortBy = mostLikedButt.getText().toString().replace(" ", "");
                resetSortByButtons();
            }
        });

        // A saved bound of 0 means no bound, so the field stays empty instead of showing 0.
        if (Configurations.priceFrom != 0) {
            priceFromTxt.setText(String.valueOf(Configurations.priceFrom));
        }

        if (Configurations.priceTo != 0) {
            priceToTxt.setText(String.valueOf(Configurations.priceTo));
        }

        // Adding "All" at index 0 moves each real category down one place, so grid positions match
        // catArray indices.
        catArray.add(0, "All");
        showDataInGridView();

        // Dismiss modal
        doneButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissKeyboard();

                // Getting price range...
                try {
                    // A non-empty field must hold a whole number within int range, else the user is
                    // told so and the screen stays open. An empty field is saved as 0, which means no
                    // bound.
                    if (!priceFromTxt.getText().toString().matches("")) {
                        // priceFrom is saved before priceTo is parsed. With from "10" and to "x",
                        // priceFrom becomes 10, priceTo keeps its old value, and the screen stays
                        // open.
                        Configurations.priceFrom = Integer.parseInt(priceFromTxt.getText().toString());
                    } else {
                        Configurations.priceFrom = 0;
                    }

                    if (!priceToTxt.getText().toString().matches("")) {
                        Configurations.priceTo = Integer.parseInt(priceToTxt.getText().toString());
                    } else {
                        Configurations.priceTo = 0;
                    }
                } catch (NumberFormatException e) {
                    Configurations.simpleAlert("Please type a whole number as price.", ctx);
                    return;
                }

                // Reached only when both fields were empty or held valid numbers.
                finish();
            }
        });

    } // Ending onCreate...

    /**
     * Paints every button white with black text, then highlights those whose space-free label
     * matches Configurations.sortBy. If nothing matches, no button is highlighted.
     */
    void resetSortByButtons() {
        for (int i=0; i < sortByButtons.size(); i++) {
            Button button = sortByButtons.get(i);
            button.setBackgroundColor(Color.WHITE);
            button.setTextColor(Color.BLACK);

            // matches uses Configurations.sortBy as a regular expression; since it comes from a
            // label with spaces removed, it is compared in the same space-free form.
            if (button.getText().toString().replace(" ", "").matches(Configurations.sortBy)) {
                button.setBackgroundColor(Color.parseColor(Configurations.LIGHT_GREY));
                button.setTextColor(Color.parseColor(Configurations.MAIN_COLOR));
            }
        }

        Log.i(Configurations.TAG, "SORT BY: " + Configurations.sortBy);
    }

    // Custom adapter class used to display my data...
    class GridAdapter extends BaseAdapter {
        /**
         * The context passed in is used for inflating cells and finding the package name.
         */
        private Context context;

        GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() { return catArray.size(); }

        @Override
        public Object getItem(int position) { return catArray.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View cell, ViewGroup parent) {

            // Recycled cells are reused; only a missing one is inflated from cell_category.
            if (cell==null) {
                cell = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_category, null);
            }

            // Referencing our views...
            RelativeLayout cellLayout = cell.findViewById(R.id.ccatCellLayout);
            ImageView categImg = cell.findViewById(R.id.ccatCategImg);
            TextView catNameTxt = cell.findViewById(R.id.ccatCatNameTxt);

            // Making sure that each GridView cell occupy half screen
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Each cell gets half the screen width in pixels, for example 540 on a 1080-pixel-wide
            // screen, to fit the two columns set in showDataInGridView.
            cellLayout.getLayoutParams().width = screenWidth/2;

            // Assigning data to our views
            categImg.setImageResource(getResources().getIdentifier(catArray.get(position).toLowerCase(), "drawable", context.getPackageName()));
            catNameTxt.setText(catArray.get(position));

            return cell;
        }
    }

    void showDataInGridView() {
        // Assigning our Custom Adapter...
        categoriesGridView.setAdapter(new GridAdapter(ctx));
        categoriesGridView.setNumColumns(2);

        // Assigning click listener for our GridView...
        categoriesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The choice is saved right away, not on Done, so it is kept even if the screen is
                // closed another way; the toast confirms it.
                Configurations.selectedCategory = catArray.get(position);
                categoryTxt.setText(Configurations.selectedCategory);
                Toast.makeText(ctx, Configurations.selectedCategory, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the keyboard for both price fields, since either one may hold focus when Done is
     * pressed.
     */
    void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceFromTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(priceToTxt.getWindowToken(), 0);
    }
}
