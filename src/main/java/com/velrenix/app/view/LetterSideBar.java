/*
 * Draws the 26 letters in equal rows down the view and maps a touch's y position to one of those
 * rows. The selected index is the state shared by both halves: onTouchEvent changes it, updates
 * the overlay and listener, then calls invalidate, and onDraw uses it to pick the highlight color.
 * Up or cancel resets it to -1, so no row is highlighted and the next touch always counts as a
 * change.
 */
package com.velrenix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z index. Touching or sliding over a letter shows it in the overlay TextView and
 * reports it once per change; lifting the finger hides the overlay.
 */
public class LetterSideBar extends View {

    /**
     * The array's length sets both the row height in onDraw and the touch mapping in onTouchEvent,
     * so both follow any change to it.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchLetterListener {
        void onLetterSelected(String letter);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mOverLayTextView;
    private OnTouchLetterListener mListener;
    /**
     * Index of the letter under the finger, -1 when not touched.
     */
    private int mSelected = -1;

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The size is given in sp and converted with the display metrics, so the letters follow
        // the user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOverLayTextView(TextView textView) {
        mOverLayTextView = textView;
    }

    public void setOnTouchLetterListener(OnTouchLetterListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height; a 520px view gives 20px per row.
        float itemHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mSelected ? Color.parseColor("#FF8C00") : Color.GRAY);
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down to center the glyph in its row; with ascent -9 and descent 3, row 0 gives 10 +
            // 3 = 13.
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSelected = -1;
            if (mOverLayTextView != null) {
                mOverLayTextView.setVisibility(GONE);
            }
            invalidate();
            // Returning true for every action, including down, keeps the rest of the gesture
            // coming to this view.
            return true;
        }
        // The y fraction picks a row: y 130 on a 520px view gives 0.25 * 26 = 6.5, truncated to 6,
        // "G". A finger dragged above or below the view yields an index out of range, so it is
        // clamped to the first or last letter.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Moves within the same row change nothing, so the overlay and listener are updated only
        // when the letter changes.
        if (index != mSelected) {
            mSelected = index;
            if (mOverLayTextView != null) {
                mOverLayTextView.setText(LETTERS[index]);
                mOverLayTextView.setVisibility(VISIBLE);
            }
            if (mListener != null) {
                mListener.onLetterSelected(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }
}
