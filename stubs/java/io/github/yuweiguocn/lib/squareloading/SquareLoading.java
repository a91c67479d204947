/*
 * Stand-in for the SquareLoading library (io.github.yuweiguocn.lib.squareloading), which no
 * registry serves: a square that turns while it is visible, shown while data loads.
 */
package io.github.yuweiguocn.lib.squareloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SquareLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public SquareLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()) / 2f;
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        canvas.drawRect((getWidth() - side) / 2f, (getHeight() - side) / 2f,
                (getWidth() + side) / 2f, (getHeight() + side) / 2f, paint);
        if (getVisibility() == VISIBLE) {
            angle = (angle + 6) % 360;
            postInvalidateDelayed(16);
        }
    }
}
