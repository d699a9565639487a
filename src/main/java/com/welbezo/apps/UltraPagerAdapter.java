/*
 * Pager adapter that builds one ImageView per bitmap in the shared Configurations.photosArray.
 * getCount reads the list's current size, and each page is the view itself.
 */
package com.welbezo.apps;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One ImageView page per bitmap in Configurations.photosArray (used by AdPhotos).
 */
public class UltraPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return Configurations.photosArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view it adds, so comparing by identity is enough to match a
        // page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(Configurations.photosArray.get(position));
        // The view is added to the container here, and destroyItem removes the same object later.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
