/*
 * Builds the discharge dialog inside DialogFactory.buildDialog: a labelled row of pill options for
 * colour and another for texture. The selection lives only in the description's two fields. Each
 * tap changes a field, and mark repaints the whole row from it, so the highlight always follows
 * the stored value. The button listeners belong to the caller, and nothing here resets the fields
 * when "清除" is pressed.
 */
package com.wellarix.smartpregnancy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.entity.calendarnotes.UserWhitesDescription;

/**
 * Picks the day's vaginal discharge: colour (0 clear, 1 yellow, 2 white) and texture (0 band,
 * 1 stringy, 2 curdy). A tap selects an option, a second tap on it clears that row to -1. The
 * choice is written into the given description at once; the buttons are "clear" and "confirm".
 */
public class WhitesDialog {

    /**
     * An option's array index is the number stored in the description.
     */
    private static final String[] COLORS = {"透明", "黄色", "白色"};
    private static final String[] STATUSES = {"带状", "拉丝", "渣状"};
    /**
     * The same pink as the right-hand dialog buttons.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#ff94a3");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    public static Dialog show(Activity activity, final UserWhitesDescription description,
                              View.OnClickListener clear, View.OnClickListener ok) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DialogFactory.dp(activity, 12);
        // No top padding, because each row label carries its own 10dp top padding.
        content.setPadding(pad, 0, pad, pad);

        final TextView[] colorViews = addRow(activity, content, "颜色", COLORS);
        final TextView[] statusViews = addRow(activity, content, "性状", STATUSES);
        // Shows the stored choice on open. A value outside the option indexes, such as -1,
        // highlights nothing.
        mark(colorViews, description.mWhiteColor);
        mark(statusViews, description.mWhiteStatus);

        for (int i = 0; i < colorViews.length; i++) {
            final int index = i;
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected option clears it, and tapping another switches to it.
                    // For example, with colour 1, tapping yellow gives -1 and tapping white gives
                    // 2.
                    description.mWhiteColor = description.mWhiteColor == index ? -1 : index;
                    mark(colorViews, description.mWhiteColor);
                }
            });
        }
        for (int i = 0; i < statusViews.length; i++) {
            final int index = i;
            statusViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same toggle for texture, independent of the colour row.
                    description.mWhiteStatus = description.mWhiteStatus == index ? -1 : index;
                    mark(statusViews, description.mWhiteStatus);
                }
            });
        }
        // The left button reads "清除" and only calls clear. Any reset of the fields is left to that
        // listener.
        return DialogFactory.buildDialog(activity, "白带", content, "清除", clear, "确定", ok);
    }

    /**
     * A label line, then one horizontal row of options. The views come back in option order, so
     * view i stands for array index i.
     */
    private static TextView[] addRow(Context context, LinearLayout parent, String label, String[] options) {
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(NORMAL_COLOR);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setPadding(0, DialogFactory.dp(context, 10), 0, DialogFactory.dp(context, 6));
        parent.addView(labelView);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView[] views = new TextView[options.length];
        for (int i = 0; i < options.length; i++) {
            TextView option = new TextView(context);
            option.setText(options[i]);
            option.setGravity(Gravity.CENTER);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Width 0 with weight 1 gives the options equal shares of the row. Each is 36dp high,
            // with 4dp on either side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    DialogFactory.dp(context, 36), 1);
            int margin = DialogFactory.dp(context, 4);
            params.setMargins(margin, 0, margin, 0);
            row.addView(option, params);
            views[i] = option;
        }
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return views;
    }

    private static void mark(TextView[] views, int selected) {
        for (int i = 0; i < views.length; i++) {
            boolean on = i == selected;
            // Each option gets a new drawable on every repaint. An 18dp radius, half the 36dp
            // height, gives rounded pill ends. The selected option is filled pink with white text,
            // and the rest are grey outlines.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(DialogFactory.dp(views[i].getContext(), 18));
            background.setStroke(DialogFactory.dp(views[i].getContext(), 1), on ? SELECTED_COLOR : NORMAL_COLOR);
            background.setColor(on ? SELECTED_COLOR : Color.TRANSPARENT);
            views[i].setBackground(background);
            views[i].setTextColor(on ? Color.WHITE : NORMAL_COLOR);
        }
    }
}
