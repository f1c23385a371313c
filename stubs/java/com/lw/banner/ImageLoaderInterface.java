// Stand-in for the banner library's ImageLoaderInterface: a small working replacement with only the members this app calls.
package com.lw.banner;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
