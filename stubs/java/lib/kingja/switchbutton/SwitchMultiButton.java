/*
 * Stand-in for the SwitchMultiButton library (lib.kingja.switchbutton), which no registry serves:
 * one tab for each text of the string array named by app:switchTabs; the first tab starts selected
 * and a tap on a tab selects it and tells the listener its position and text.
 */
package lib.kingja.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwitchMultiButton extends LinearLayout {
    private OnSwitchListener listener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        CharSequence[] tabs = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        a.recycle();
        for (int i = 0; tabs != null && i < tabs.length; i++) {
            final int position = i;
            final TextView tab = new TextView(context);
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onSwitch(position, tab.getText().toString());
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == position ? Color.rgb(0x3F, 0x51, 0xB5) : Color.rgb(0xE8, 0xEA, 0xF6));
            tab.setTextColor(i == position ? Color.WHITE : Color.rgb(0x30, 0x3F, 0x9F));
        }
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
