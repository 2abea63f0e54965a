/*
 * Shows images from a list of URL strings in a Gallery, building each row in code rather than from
 * a layout. Each row is a RelativeLayout with a centered, fit-to-center ImageView and a large
 * progress spinner over it. bindView shows the spinner, tags the ImageView with its URL and starts
 * an HttpImageAsync download. An observer hides the spinner when that download finishes, but only
 * if the view is still tagged with the same URL.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;

import java.util.List;

public class ImageArrayAdapter extends ArrayAdapter<String> {

    public ImageArrayAdapter(Context context, List<String> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = getContext();
        if (convertView == null) {
            // Gallery.LayoutParams lets the row fill the Gallery it is placed in.
            RelativeLayout row = new RelativeLayout(ctx);
            row.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            ImageHolder holder = new ImageHolder();
            ImageView image = new ImageView(ctx);
            RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            image.setLayoutParams(imgLayoutParams);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.image = image;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Large spinner style; it wraps its content and is centered over the image.
            ProgressBar loading = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loading.setLayoutParams(layoutParams);
            holder.loading = loading;
            // Added after the image, so the spinner is drawn above it.
            row.addView(holder.image);
            row.addView(loading);
            row.setTag(holder);
            convertView = row;
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    public void bindView(int position, View convertView, ViewGroup parent) {
        final String thumbUrl = getItem(position);
        ImageHolder holder = (ImageHolder) convertView.getTag();
        final ImageView image = holder.image;
        // The tag records which URL this view is currently bound to; recycling a row overwrites
        // it.
        image.setTag(thumbUrl);
        final ImageHolder finalHolder = holder;
        // Shown again on every bind, since a recycled row may have had it hidden by a finished
        // download.
        holder.loading.setVisibility(View.VISIBLE);
        HttpImageAsync request = new HttpImageAsync();
        request.addObserver(new ImageDownloadObserver(thumbUrl, image) {
            @Override
            public void modelFinished(HttpImageAsync model) {
                // A recycled row may already be bound to another URL when an older download
                // finishes; comparing the tag with the observer's url keeps that older result from
                // hiding the current spinner.
                if (image.getTag().equals(url)) {
                    // post queues the visibility change on the view's UI thread.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            finalHolder.loading.setVisibility(View.GONE);
                        }
                    });
                }
                // The superclass handling runs whether or not the tag still matches.
                super.modelFinished(model);
            }
        });
        request.request(thumbUrl);
    }

    private class ImageHolder {
        ImageView image;
        ProgressBar loading;
    }
}
