/*
 * Adds spacing around each item of a RecyclerView laid out by a LinearLayoutManager; any other
 * layout manager makes the cast in getItemOffsets fail. Nothing is drawn, only offsets are set.
 */
package com.velrenix.app.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;

    public SpacesItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // Vertical: each item gets topBottom above and leftRight at both sides, and only the last
        // also gets topBottom below; with topBottom 10 and three items, every gap and both ends
        // measure 10.
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // 最后一个需要bottom
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = topBottom;
            }

            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.right = leftRight;
        } else {
            // 最后一个需要right
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = leftRight;
            }

            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.bottom = topBottom;
        }

    }
}
