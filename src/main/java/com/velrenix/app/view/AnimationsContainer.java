package com.velrenix.app.view;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays the drawables of a typed array once, as frames at a fixed rate, in an ImageView.
 */
public class AnimationsContainer {

    private final int mResId;
    private final int mFps;

    private AnimationsContainer(int resId, int fps) {
        mResId = resId;
        mFps = fps;
    }

    /**
     * @param resId an array resource whose items are the frame drawables
     * @param fps   frames per second
     */
    public static AnimationsContainer getInstance(int resId, int fps) {
        return new AnimationsContainer(resId, fps);
    }

    /**
     * Reads the frames with the image view's resources and binds an animation to it.
     */
    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        TypedArray array = imageView.getResources().obtainTypedArray(mResId);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return new FramesSequenceAnimation(imageView, frames, mFps);
    }

    public interface OnAnimationStoppedListener {
        void AnimationStopped();
    }

    /**
     * Shows one frame per tick on the main thread. After the last frame, or on stop(), the image is
     * cleared and the listener is told once.
     */
    public static class FramesSequenceAnimation implements Runnable {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final ImageView mImageView;
        private final int[] mFrames;
        private final long mDelayMillis;
        private int mIndex;
        private boolean mRunning;
        private OnAnimationStoppedListener mListener;

        FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            mImageView = imageView;
            mFrames = frames;
            mDelayMillis = 1000 / fps;
        }

        public void setOnAnimStopListener(OnAnimationStoppedListener listener) {
            mListener = listener;
        }

        public void start() {
            mRunning = true;
            mIndex = 0;
            run();
        }

        public void stop() {
            if (!mRunning) {
                return;
            }
            mRunning = false;
            mHandler.removeCallbacks(this);
            mImageView.setImageDrawable(null);
            if (mListener != null) {
                mListener.AnimationStopped();
            }
        }

        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (mIndex >= mFrames.length) {
                stop();
                return;
            }
            mImageView.setImageResource(mFrames[mIndex++]);
            mHandler.postDelayed(this, mDelayMillis);
        }
    }
}
