/*
 * A replacement span that shows one registered sub-range of the spanned text at a time and steps
 * forward through the ranges on a timer. `addText` appends (start, end, time) entries and
 * remembers the longest one. `getSize` reports that entry's width so the line layout keeps one
 * width for every entry. The first `draw` that finds entries starts the sequence. From then on,
 * the Handler runs `inc` after each entry's time, and `inc` advances the index, schedules the next
 * step and invalidates the host view. The sequence stops on the last entry rather than wrapping.
 */
package cn.evsario.wifi.connection.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;

public class CarrouselTextSpan extends ReplacementSpan {
    private static final String TAG = "CarrouselTextSpan";
    /**
     * Pixel size for the span's own paint; `draw` and `getSize` use `mPaint`, not the paint passed
     * in, so the surrounding text's size and color are ignored.
     */
    private float mTextSize = 56;
    /**
     * -1 means nothing started yet, and `draw` paints nothing.
     */
    private int currShownIndex = -1;
    private TextPaint mPaint;
    private int mColor;
    /**
     * Length in characters, not pixels, of the longest range added so far.
     */
    private int maxSize = 0;
    private int maxSizeIndex = 0;
    private boolean isStarted;
    /** The view showing the span, redrawn when the next text comes up */
    private View mHost;

    private Runnable inc = new Runnable() {
        @Override
        public void run() {
            // Once the last entry is showing, no further step is scheduled, so the last text stays
            // on screen.
            if (currShownIndex < shownTexts.size() - 1) {
                currShownIndex++;
                postNextShowTime();
                if (mHost != null) {
                    mHost.invalidate();
                }
            }
        }
    };
    
    private class ShownText {
        long time;
        int start;
        int end;
        public ShownText(int start, int end, long shownTime) {
            this.time = shownTime;
            this.start = start;
            this.end = end;
        }
    }
    private LinkedList<ShownText> shownTexts = new LinkedList<ShownText>();
    /**
     * Bound to the `Looper` of the thread that creates the span, which must therefore have one, as
     * the main thread does.
     */
    private Handler handler = new Handler();

    public CarrouselTextSpan() {
        this.mPaint = new TextPaint();
        this.mColor = Color.YELLOW;
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);
        // With `CENTER` alignment, `drawText` centers each entry on the x given to `draw`.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CarrouselTextSpan(View host) {
        this();
        this.mHost = host;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        
        // Example: `addText(0,3,1000)` then `addText(3,10,2000)` gives `maxSizeIndex` 1, so chars
        // 3 to 10 are measured.
        ShownText st = shownTexts.get(maxSizeIndex);
        int shownStart = st.start;
        int shownEnd = st.end;
        // Width of the longest text, so the span keeps a fixed width
        return (int) mPaint.measureText(text, shownStart, shownEnd);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        // Called on every draw; `isStarted` makes only the first call with entries set index 0 and
        // schedule the first step.
        initShown();
        Log.d(TAG, "cn.evsario.wifi.connection.component.CarrouselTextSpan.draw");
        if (currShownIndex != -1) {
            ShownText st = shownTexts.get(currShownIndex);
            canvas.drawText(text, st.start, st.end, x, y, mPaint);
            canvas.save();
        }
    }

    private boolean initShown() {
        boolean result = false;
        if (!isStarted && shownTexts.size() > 0) {
            currShownIndex = 0;
            postNextShowTime();
            isStarted = true;
            result = true;
        }
        return result;
    }

    private void postNextShowTime() {
        ShownText st = shownTexts.get(currShownIndex);
        // A negative time keeps this entry on screen indefinitely; a time of 0 advances on the
        // next Handler turn.
        if (st.time > -1) {            
            handler.postDelayed(inc, st.time);
        }
    }
    
    /**
     * Returns the new entry's index, the value `removeText` expects.
     */
    public int addText(int start, int end, long shownTime) {
        shownTexts.add(new ShownText(start, end, shownTime));
        int index = shownTexts.size() - 1;
        if ((end - start) > maxSize) {
            maxSize  = end - start;
            maxSizeIndex = index;
        }
        return this.shownTexts.size()-1;
    }
    
    /**
     * `LinkedList.remove(int)` shifts every later entry down by one index.
     */
    public void removeText(int index) {
        this.shownTexts.remove(index);
    }
}
