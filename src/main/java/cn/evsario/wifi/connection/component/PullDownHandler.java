/*
 * Turns a downward drag on one view into a stretch of another. Touches on the target view pass
 * through a gesture detector and a small state machine (started, moving, finished), and each
 * downward move sets the scaled view's layout height in proportion to the drag distance. On
 * release, a bouncing translate animation shifts the stretched view up by the added height, and
 * the next drag clears that animation and restores a wrap-content height. A listener, if set, is
 * told about each move and the release, with the start Y and current Y. attachScaleView must run,
 * and its posted measurement must finish, before any drag is accepted.
 */
package cn.evsario.wifi.connection.component;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class PullDownHandler {

    private static final String TAG = "PullDownHandler";

    private static final int PULL_STARTED = 0x1;

    private static final int PULL_FINISHED = 0x2;

    private static final int PULL_MOVING = 0x3;

    public PullDownActionListener getPullDownActionListener() {
        return mPullDownActionListener;
    }

    public void setPullDownActionListener(PullDownActionListener pullDownActionListener) {
        this.mPullDownActionListener = pullDownActionListener;
    }

    /* The original height of the view being scaled  */
    private int mOriginalHeight;
    /** The scaled height of the view being scaled */
    private int mScaledHeight;
    /** The original width of the view being scaled */
    private int mOriginalWidth;
    private int mScaledWidth;
    /** Layout parameters of the scaled view when it was attached */
    private ViewGroup.LayoutParams mOriginalLayoutParams;
    private ViewGroup.LayoutParams mModifiedLayoutParams;
    /**   The view being scaled */
    private View mScaleView;
    /** The view to bind the pull-down event to */
    private View mTargetView;
    private Context mContext;
    private int maxDistance;
    private int mChangeRange;

    /**
     * Holds 0 until the first accepted down, and 0 is none of the three states, so a release
     * before any drag still counts as not finished.
     */
    private int pullStatus;
    private float sx = -1, sy = -1, cx = -1, cy = -1;

    private GestureDetector mGestureDetector;

    /**
     * Set only by the runnable posted from attachScaleView. While it is false, a down is not
     * consumed and no drag begins, so the still-unset scale view is never touched.
     */
    private boolean isReady;

    public PullDownHandler() {

    }

    public PullDownHandler(Context context, View targetView, int maxDistance) {
        this();
        this.mContext = context;
        this.mTargetView = targetView;
        this.maxDistance = maxDistance;
        // Of this detector's callbacks, only onDown can return true, so move, up and cancel events
        // fall through to the state checks.
        mGestureDetector = new GestureDetector(context, new PullDownGestureListener());
        initTouchEvents();

    }

    private boolean onPullDownMove(View v, MotionEvent event) {
        boolean isHandled = mGestureDetector.onTouchEvent(event);
        if (!isHandled) {
            // The first move after an accepted down only records the start point; the height
            // changes from the second move on.
            if (isStarted()) {
                isHandled = startMove(event);
            } else if (isMoving()) {
                isHandled = triggerMoveAction(event);
            }
        }
        return isHandled;
    }

    /**
     * Trigger the pull-down action
     */
    private boolean triggerMoveAction(MotionEvent event) {
        float y = event.getY();
        float dy = y - sy;

        // An upward drag is consumed without resizing the view or notifying the listener.
        if (dy < 0) {
            return true;
        }

        // cy follows the finger only while the drag is shorter than maxDistance. Past that, cy
        // keeps its last value while the height below still grows with dy.
        if ((y - sy) < maxDistance) {
            cy = y;
        }


        // Height grows linearly and reaches original plus mChangeRange at maxDistance: with
        // original 200, change range 100 and max distance 400, a 200-pixel drag gives 200 + 100 *
        // 200 / 400 = 250.
        mScaledHeight = (int) (mOriginalHeight + mChangeRange * dy / maxDistance);

        Log.d(TAG, String.format("change dy = %f, height=%d", dy, mScaledHeight));

        ViewGroup.LayoutParams lp = mScaleView.getLayoutParams();
        lp.height = mScaledHeight;
        mScaleView.setLayoutParams(lp);

        if (mPullDownActionListener != null) {
            mPullDownActionListener.onPullDown(mTargetView, event, sy, cy);
        }
        return true;

    }

    private boolean isMoving() {
        return PULL_MOVING == pullStatus;
    }

    private boolean startMove(MotionEvent event) {
        // Recording sy here measures the drag from the first move, not from the down position.
        pullStatus = PULL_MOVING;
        sx = event.getX();
        sy = event.getY();

        // Undoes the previous release, whose fill-after translation and enlarged height would
        // otherwise still apply.
        resetScaleViewMatch();
        return true;
    }



    private boolean onPullDownStart(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private boolean onPullDownFinish(View v, MotionEvent event) {
        boolean isHandled = mGestureDetector.onTouchEvent(event);
        if (!isHandled) {
            // An up or cancel while the status is 0 or started also finishes, so onRelease runs
            // even when no move happened.
            if (!isFinished()) {
                isHandled = finishPullDown(event);
            }
        }
        return isHandled;
    }

    private boolean finishPullDown(MotionEvent e) {
        pullStatus = PULL_FINISHED;

        if (mPullDownActionListener != null) {
            mPullDownActionListener.onRelease(mTargetView, e, sy, cy);
        }
        resetPos();
        return true;
    }

    private void resetPos() {
        // After this, a later release with no move reports 0 for both sy and cy; before the first
        // release they report -1.
        sx = sy = cx = cy = 0;


        int[] loc = new int[2];
        ViewGroup vg = (ViewGroup) mScaleView.getParent();
        vg.getLocationInWindow(loc);
        // The Y delta is relative to the view's own stretched height, so it equals the added
        // height in pixels: original 200 and scaled 250 give (200 - 250) / 250 = -0.2, a shift of
        // 50 pixels upward. The layout height itself stays at the scaled value.
        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, (float) (mOriginalHeight - mScaledHeight) / mScaledHeight);

        anim.setDuration(1500);
        // Keeps the shifted position after the 1.5-second bounce ends, until resetScaleViewMatch
        // clears it on the next drag.
        anim.setFillAfter(true);
        anim.setInterpolator(new BounceInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        mScaleView.startAnimation(anim);

    }

    private void resetScaleViewScaleHeight() {
        ViewGroup.LayoutParams lp = mScaleView.getLayoutParams();
        lp.height = mScaledHeight;
        mScaleView.setLayoutParams(lp);
        mScaleView.requestLayout();
    }

    private void resetScaleViewOriginal() {
        ViewGroup.LayoutParams lp = mScaleView.getLayoutParams();
        lp.height = mOriginalHeight;
        mScaleView.setLayoutParams(lp);
        mScaleView.requestLayout();
    }

    private void resetScaleViewMatch() {
        // mScaledHeight exceeds the original only after a downward drag, so a drag following a tap
        // leaves the layout untouched.
        if (mScaledHeight > mOriginalHeight) {
            this.mScaleView.clearAnimation();

            this.mScaleView.post(new Runnable() {

                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = mScaleView.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mScaleView.setLayoutParams(lp);
                }
            });
        }
    }

    private boolean isFinished() {

        return pullStatus == PULL_FINISHED;
    }

    private boolean startPullDown(MotionEvent e) {

        if (isReady) {
            pullStatus = PULL_STARTED;
        }

        return isReady;
    }

    private boolean isStarted() {
        return PULL_STARTED == pullStatus;
    }

    public class PullDownGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Once started, a further down is not consumed; the state leaves started only on the
            // first move or on a release.
            return !isStarted() ? startPullDown(e) : false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }
    }

    public void attachScaleView(final View view, int changeRange) {
        this.mScaleView = view;
        this.mChangeRange = changeRange;

        // isReady turns true only inside this posted runnable, after the measured size and layout
        // params are recorded, so no drag starts before mOriginalHeight is known.
        view.post(new Runnable() {
            @Override
            public void run() {
                mOriginalWidth = view.getMeasuredWidth();
                mOriginalHeight = view.getMeasuredHeight();
                // Until a drag the scaled height is the original one, so a tap moves nothing.
                mScaledHeight = mOriginalHeight;
                mOriginalLayoutParams = view.getLayoutParams();
                isReady = true;
            }
        });

    }

    private void initTouchEvents() {
        // 需要拉伸的目标 view
        mTargetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandled = false;

                // 观察的View不能为拉伸的View
                if (v != mScaleView) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            isHandled = onPullDownStart(v, event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isHandled = onPullDownMove(v, event);
                            break;
                        case MotionEvent.ACTION_UP:
                        // A cancel is treated like a release, so an interrupted drag still
                        // animates back and notifies the listener.
                        case MotionEvent.ACTION_CANCEL:
                            isHandled = onPullDownFinish(v, event);
                            break;
                        default:
                            break;
                    }
                }
                return isHandled;
            }

        });
    }

    /**
     * Both callbacks receive the Y where the drag started and the last Y recorded within
     * maxDistance.
     */
    public interface PullDownActionListener {

        void onPullDown(View v, MotionEvent event, float startY, float currentY);

        void onRelease(View v, MotionEvent event, float startY, float currentY);
    }

    private PullDownActionListener mPullDownActionListener;

}
