/*
 * Adapts Glide to the banner library's image loader interface, loading each path into a stretched
 * ImageView.
 */
package com.velrenix.app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.velrenix.app.R;
import com.lw.banner.ImageLoaderInterface;

public class GlideImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Uses the application context so the load is not bound to an activity's lifecycle, and
        // SIZE_ORIGINAL so the full-size image is decoded instead of one sized to the view.
        Glide.with(context.getApplicationContext())
                .load(path)
                .placeholder(R.mipmap.zhanwei)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(imageView);
    }

    /**
     * 创建ImageView
     */
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

}
