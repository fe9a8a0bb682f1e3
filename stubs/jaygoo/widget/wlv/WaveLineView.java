/*
 * Stand-in for WaveLineView (jaygoo.widget.wlv): a plain View that draws a sine line while
 * started and a flat line while stopped. It redraws on each state change only.
 */
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a still sine line of two periods across the width when started and a flat line otherwise.
 * The library view animates its wave, but this one does not.
 */
public class WaveLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.rgb(30, 136, 229));
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        running = false;
        invalidate();
    }

    public void release() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        float amplitude = running ? getHeight() / 3f : 0f;
        path.reset();
        path.moveTo(0, middle);
        for (int x = 1; x <= width; x++) {
            path.lineTo(x, middle + amplitude * (float) Math.sin(x * 4 * Math.PI / Math.max(width, 1)));
        }
        canvas.drawPath(path, paint);
    }
}
