/*
 * Stand-in for the PrettyDialog library (libs.mjn.prettydialog), which no registry serves: a dialog
 * with an icon, a title, a message and coloured buttons, built in code.
 */
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrettyDialog extends Dialog {
    private final LinearLayout buttons;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    public PrettyDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(context.getResources().getColor(R.color.pdlg_color_white));
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.pdlg_icon_info);
        title = new TextView(context);
        title.setTextSize(20);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        for (TextView text : new TextView[]{title, message}) {
            text.setTextColor(context.getResources().getColor(R.color.pdlg_color_black));
        }
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        root.addView(icon);
        root.addView(title);
        root.addView(message);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public PrettyDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public PrettyDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public PrettyDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public PrettyDialog setIconTint(int colorRes) {
        icon.setColorFilter(getContext().getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
        return this;
    }

    public PrettyDialog addButton(String text, int textColorRes, int backgroundColorRes,
                                  final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(getContext().getResources().getColor(textColorRes));
        button.setBackgroundColor(getContext().getResources().getColor(backgroundColorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        buttons.addView(button);
        return this;
    }
}
