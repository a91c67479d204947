/*
 * Stand-in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), which no registry
 * serves: a bar from 18 to 99 with two thumbs; a touch moves the nearer thumb to the touched value.
 * The listener hears the current range as soon as it is set, and every change after that.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    /**
     * The bounds are fixed at 18 and 99 and the layout's attributes are not read, unlike the
     * library, which takes min_value and max_value from XML.
     */
    private static final int MIN = 18;
    private static final int MAX = 99;
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedMin = MIN;
    private int selectedMax = MAX;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar.setColor(Color.LTGRAY);
        bar.setStrokeWidth(6);
        thumb.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        listener.valueChanged(selectedMin, selectedMax);
    }

    private float radius() {
        return getHeight() / 2f;
    }

    private float xOf(int value) {
        return radius() + (getWidth() - 2 * radius()) * (value - MIN) / (MAX - MIN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float usable = getWidth() - 2 * radius();
        if (usable <= 0) {
            return false;
        }
        int value = Math.round(MIN + (event.getX() - radius()) / usable * (MAX - MIN));
        value = Math.max(MIN, Math.min(MAX, value));
        if (Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) && value <= selectedMax) {
            selectedMin = value;
        } else if (value >= selectedMin) {
            selectedMax = value;
        }
        invalidate();
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(radius(), y, getWidth() - radius(), y, bar);
        canvas.drawCircle(xOf(selectedMin), y, radius() * 0.8f, thumb);
        canvas.drawCircle(xOf(selectedMax), y, radius() * 0.8f, thumb);
    }
}
