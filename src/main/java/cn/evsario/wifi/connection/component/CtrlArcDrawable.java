/*
 * A drawable that fills its bounds with a background color, then paints in the control color a
 * band from the top down to `offsetMoveTop` and, below it, a wide oval whose lower edge shows as
 * an arc. The oval's geometry is fixed once from reference sizes scaled by `Config.DEV_WIDTH`.
 * `incTop` lets a caller drag the shape down while no animation runs. `resetTop` springs it back
 * to zero with a bounce over 500 ms through `MovementRunnable`, which re-posts itself on a
 * main-looper Handler. Both paths write the shared `offsetMoveTop`.
 */
package cn.evsario.wifi.connection.component;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.BounceInterpolator;

import cn.evsario.wifi.config.Config;

public class CtrlArcDrawable extends Drawable {
    private static final String TAG = "CtrlArcDrawable";
    private final float mScale;
    private Paint mPaint;
    private Paint mBgPaint;
    private final int mColor;
    private final float mMaxDist;
    private float originalTop;
    public static final float REF_DEVICE_HEIGHT = 720f;
    public static final int REF_OVAL_W = 650;
    public static final int REF_OVAL_H = 520;
    public static final int REF_OVAL_LONG = 650;
    public static final int REF_OVAL_ARC_H = 72;
    private final RectF mDrawRect;    
    /**
     * The main `Looper` makes every animation step run on the UI thread, whichever thread creates
     * the drawable.
     */
    private Handler mAnimHandler = new Handler(Looper.getMainLooper());
    private MovementRunnable mMovementRunnable = new MovementRunnable(-1);
    
    private int offsetMoveTop;

    public CtrlArcDrawable(int controlColor, int bgColor, float maxDist) {
        mMaxDist = maxDist;
        mColor = controlColor;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(bgColor);
        // Example: `DEV_WIDTH` 1080 gives `mScale` 1.5, so `oval_w` is 975, `oval_h` 780 and
        // `arc_height` 108. `leftOffset` is then 975 - 540 = 435 and `topStart` is -672.
        mScale = Config.DEV_WIDTH / REF_DEVICE_HEIGHT;
        float oval_w = REF_OVAL_W * mScale;
        float oval_h = REF_OVAL_H * mScale;
        float arc_height = REF_OVAL_ARC_H * mScale;
        float leftOffset = oval_w - Config.DEV_WIDTH / 2;
        float rectSize = Math.abs(leftOffset);
        float topStart = arc_height - oval_h;
        float bottomEnd = arc_height;
        
        originalTop = topStart;
        // With those numbers the rect is (-435, -672, 435, 108): the oval reaches 435 past each
        // side of the bounds and its bottom sits 108 below the top.
        mDrawRect = new RectF(-leftOffset, originalTop, rectSize, bottomEnd);
    }    

    /**
     * Drags are ignored while the bounce runs. The compound assignment truncates to int, so offset
     * 10 plus dy 2.7 gives 12.
     */
    public void incTop(float dy) {
        if (mMovementRunnable.isFinished()) {
            offsetMoveTop += dy;
            invalidateSelf();
        }
    }
    
    public void resetTop() {
        // The current offset becomes the bounce amplitude; an offset of 0 or below ends on the
        // first step with the offset set to 0.
        mMovementRunnable.setMaxDist(offsetMoveTop);
        mMovementRunnable.startAnimation(500);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect rect = getBounds();
        canvas.drawRect(rect, mBgPaint);
        // The band fills the space from the top of the bounds to the shifted oval, so the shape
        // looks pulled down rather than detached.
        canvas.drawRect(new RectF(rect.left, rect.top, rect.right,rect.top + offsetMoveTop), mPaint);
        RectF actualDrawRect = new RectF(rect.left + mDrawRect.left, rect.top + mDrawRect.top + offsetMoveTop, 
                rect.right + mDrawRect.right, rect.top + mDrawRect.bottom + offsetMoveTop);
        canvas.drawOval(actualDrawRect, mPaint);
    }
    
    class MovementRunnable implements Runnable {
        protected float mScale;
        protected long mStartTime;
        protected long mDuration;
        protected boolean mIsFinished = true;
        private float mMaxDist = 0;
        
        private TimeInterpolator mInterpolator = new BounceInterpolator();
        
        MovementRunnable(float maxDist) {
            mMaxDist = maxDist;
        }

        public void abortAnimation() {
            mIsFinished = true;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        @Override
        public void run() {
            if (!mIsFinished) {
                // Progress p is elapsed thread time, from `currentThreadTimeMillis`, divided by
                // `mDuration`.
                float p = (SystemClock.currentThreadTimeMillis() - mStartTime)
                        / (float) mDuration;
                
                // The distance left is `maxDist * (1 - bounce(p))`. It shrinks toward 0 with
                // rebounds, and once it is no longer positive the loop stops and the offset snaps
                // to 0.
                float dist = mMaxDist - mMaxDist * mInterpolator.getInterpolation(p);
                if (dist > 0) {
                    offsetMoveTop = (int)dist;
                    post(this);
                } else {
                    mIsFinished = true;
                    offsetMoveTop = 0;
                }
                invalidateSelf();
            }
        }

        /**
         * Sets the start time and clears `mIsFinished` before posting, so the first `run` is not
         * skipped.
         */
        public void startAnimation(long duration) {
            mStartTime = SystemClock.currentThreadTimeMillis();
            mDuration = duration;
            mIsFinished = false;
            post(this);
        }

        public float getMaxDist() {
            return mMaxDist;
        }

        public void setMaxDist(float maxDist) {
            this.mMaxDist = maxDist;
        }
    }
    
    private void post(MovementRunnable scalingRunnable) {
        mAnimHandler.post(scalingRunnable);
    }


}
