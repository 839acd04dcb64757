/*
 * Stand-in for SlackLoadingView (not served by any registry here), written from the app's calls:
 * four coloured dots that circle while the view is shown, once start() is called.
 */
package me.wangyuwei.slackloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class SlackLoadingView extends View {

    private static final int[] COLORS = {0xFF3BB3E0, 0xFF2EB67D, 0xFFE01E5A, 0xFFECB22E};
    private static final long TURN_MILLIS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public SlackLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float dot = size / 10f;
        float orbit = size / 2f - dot;
        double turn = 2 * Math.PI * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        for (int i = 0; i < COLORS.length; i++) {
            double angle = turn + i * Math.PI / 2;
            paint.setColor(COLORS[i]);
            canvas.drawCircle(getWidth() / 2f + (float) (Math.cos(angle) * orbit),
                    getHeight() / 2f + (float) (Math.sin(angle) * orbit), dot, paint);
        }
        if (running) {
            // The next frame; a view no longer shown is not drawn, so the loop ends with it.
            postInvalidateOnAnimation();
        }
    }
}
