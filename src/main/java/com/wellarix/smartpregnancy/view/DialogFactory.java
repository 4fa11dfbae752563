/*
 * Builds every dialog in code, with no layout files: date wheels, single-wheel choosers for period
 * length, cycle length, float days, period regularity and fetal-movement counts, a two-wheel
 * temperature picker, message confirms and a bottom sheet for choosing a photo source. Each picker
 * first clamps the bean's stored values into the wheel's range and writes them back, so the bean
 * matches the opening wheel even if the user confirms without scrolling. It then hands its content
 * view to buildDialog, which adds the title and two buttons and shows the dialog. showAvatarChoice
 * builds its own bottom-aligned window instead. dp, clamp and the rounded background are shared
 * helpers, and WhitesDialog uses them too.
 */
package com.wellarix.smartpregnancy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.TwoNumberPickerBean;
import com.wellarix.smartpregnancy.entity.UserStatus;

import java.util.Calendar;

/**
 * Picker and confirm dialogs. Every method builds the dialog, shows it and returns it. The picker
 * dialogs write the choice into the bean they are given while the wheels turn; the caller keeps a
 * copy to restore on cancel. The buttons only call the caller's listeners, which dismiss.
 */
public class DialogFactory {

    /** Period length, "1天" to "15天". */
    public static final String[] MENSTRUATION_DAY_VALUES = buildDayValues(1, 15);
    /** Cycle length, "15天" to "60天"; index 13 is 28 days. */
    public static final String[] MENSTRUATION_RANGE_VALUES = buildDayValues(15, 60);
    /** [0] irregular, [1] regular. */
    public static final String[] MENSES_LAW_OPTIONS = {"不规律", "规律"};
    /** How many days an irregular period may move, "1天" to "15天". */
    public static final String[] FLOAT_DAY_VALUES = buildDayValues(1, 15);

    /**
     * MIN_BBT and MAX_BBT bound the whole-degree temperature wheel, inclusive at both ends.
     */
    private static final int MIN_BBT = 35;
    private static final int MAX_BBT = 41;
    /**
     * The whole part used when the stored one cannot be parsed or falls outside MIN_BBT..MAX_BBT.
     */
    private static final int DEFAULT_BBT = 36;
    /**
     * Number of entries on the fetal-movement wheel, shown as 1 to 60.
     */
    private static final int MAX_FETAL_MOVES = 60;

    /**
     * Inclusive at both ends, so entry i shows from + i. For example, (15, 60) gives 46 entries
     * and index 13 shows "28天". to must not be below from - 1, or the array size is negative.
     */
    private static String[] buildDayValues(int from, int to) {
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (from + i) + "天";
        }
        return values;
    }

    /**
     * Year, month and day wheels. maxDaysFromToday limits the latest date (0: today at most).
     * A null title shows "选择日期".
     */
    public static Dialog showDatePickerDialog(Activity activity, final DateBean date, int maxDaysFromToday,
                                              View.OnClickListener cancel, View.OnClickListener ok,
                                              boolean cancelable, String title) {
        // The latest selectable date is today plus maxDaysFromToday. Calendar.add rolls the month
        // and year over as needed, so 5 days after the 29th of a 30-day month lands on the 4th of
        // the next month.
        final Calendar max = Calendar.getInstance();
        max.add(Calendar.DAY_OF_MONTH, maxDaysFromToday);
        // The year wheel covers the 100 years before the latest date's year, up to that year.
        final int minYear = max.get(Calendar.YEAR) - 100;
        // A stored year outside the window, such as 0 from an unset bean, opens at the latest
        // year. Month and day are clamped later by updateDateRanges.
        if (date.years < minYear || date.years > max.get(Calendar.YEAR)) {
            date.years = max.get(Calendar.YEAR);
        }

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        // createPicker adds each wheel to content as it is made, so this order puts year, month
        // and day from left to right.
        final NumberPicker yearPicker = createPicker(activity, content);
        final NumberPicker monthPicker = createPicker(activity, content);
        final NumberPicker dayPicker = createPicker(activity, content);
        // The range is set before the value, so setValue lands inside it.
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(max.get(Calendar.YEAR));
        yearPicker.setValue(date.years);

        // One listener serves all three wheels and reads every wheel, not just the changed one. It
        // then recomputes the ranges, which may pull the day back: the 31st stays the 31st only if
        // the new month has 31 days.
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                date.years = yearPicker.getValue();
                // The month wheel is 1-based, but the bean stores a 0-based month, as
                // Calendar.MONTH does.
                date.monthOfYears = monthPicker.getValue() - 1;
                date.dayOfMonths = dayPicker.getValue();
                updateDateRanges(date, max, monthPicker, dayPicker);
            }
        };
        // Sets the first month and day ranges and clamps the bean before any listener is attached.
        updateDateRanges(date, max, monthPicker, dayPicker);
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);

        // A null or empty title falls back to "选择日期".
        Dialog dialog = buildDialog(activity, TextUtils.isEmpty(title) ? "选择日期" : title, content,
                "取消", cancel, "确定", ok);
        // Applied after buildDialog has already shown the dialog. It decides whether back and
        // outside taps can dismiss it.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Keeps month and day inside the chosen year and month and not after max, and writes the
     * clamped values back into the bean.
     */
    private static void updateDateRanges(DateBean date, Calendar max, NumberPicker monthPicker,
                                         NumberPicker dayPicker) {
        // Months stop at the latest date's month only within the latest year. Every other year
        // shows all 12.
        int maxMonth = 12;
        if (date.years == max.get(Calendar.YEAR)) {
            maxMonth = max.get(Calendar.MONTH) + 1;
        }
        // Keeps the 0-based month within 0..maxMonth - 1. For example, a stored 11 (December) in
        // the current year, with the latest date in April, becomes 3.
        date.monthOfYears = Math.max(0, Math.min(date.monthOfYears, maxMonth - 1));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(maxMonth);
        // The range is set first, because setMaxValue may shrink it below the old value.
        monthPicker.setValue(date.monthOfYears + 1);

        // clear() drops the current time fields. The date is set to the 1st, because a stored day
        // of 31 in a 30-day month would roll over into the next month and give the wrong month
        // length.
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(date.years, date.monthOfYears, 1);
        // 28 to 31, depending on the year and month.
        int maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the latest date's own month, days stop at that date's day of the month.
        if (date.years == max.get(Calendar.YEAR) && date.monthOfYears == max.get(Calendar.MONTH)) {
            maxDay = max.get(Calendar.DAY_OF_MONTH);
        }
        // Pulls the day into 1..maxDay. For example, the 31st in February of a non-leap year
        // becomes the 28th.
        date.dayOfMonths = Math.max(1, Math.min(date.dayOfMonths, maxDay));
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(maxDay);
        dayPicker.setValue(date.dayOfMonths);
    }

    /**
     * The birthday picker: any date up to today.
     */
    public static Dialog showDatePicker(Activity activity, DateBean date, View.OnClickListener cancel,
                                        View.OnClickListener ok) {
        // An offset of 0 makes today the latest date, and this dialog can be cancelled.
        return showDatePickerDialog(activity, date, 0, cancel, ok, true, "选择生日");
    }

    public static Dialog showMenstruationDayDialog(Activity activity, MenstruationDay day,
                                                   View.OnClickListener cancel, View.OnClickListener ok) {
        // Position indexes MENSTRUATION_DAY_VALUES, so position 4 shows and stores "5天".
        return showValueDialog(activity, "月经天数", MENSTRUATION_DAY_VALUES, day, cancel, ok);
    }

    public static Dialog showMenstruationRangeDialog(Activity activity, MenstruationDay range,
                                                     View.OnClickListener cancel, View.OnClickListener ok) {
        // Position 13 is "28天" on this wheel.
        return showValueDialog(activity, "周期天数", MENSTRUATION_RANGE_VALUES, range, cancel, ok);
    }

    /**
     * Uses the same 1 to 15 day list as the period-length wheel, with its own title.
     */
    public static Dialog showFloatDayDialog(Activity activity, MenstruationDay floatDay,
                                            View.OnClickListener cancel, View.OnClickListener ok) {
        return showValueDialog(activity, "浮动天数", FLOAT_DAY_VALUES, floatDay, cancel, ok);
    }

    public static Dialog showMensesLawDialog(Activity activity, final UserStatus status,
                                             View.OnClickListener cancel, View.OnClickListener ok) {
        // An out-of-range position, such as -1, is pulled into 0..1. value is written to match, so
        // a bean confirmed without scrolling still holds consistent text.
        status.position = clamp(status.position, 0, MENSES_LAW_OPTIONS.length - 1);
        status.value = MENSES_LAW_OPTIONS[status.position];
        LinearLayout content = singleWheel(activity, MENSES_LAW_OPTIONS, status.position,
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The wheel runs from 0 and shows MENSES_LAW_OPTIONS, so newVal is already
                        // the array index.
                        status.position = newVal;
                        status.value = MENSES_LAW_OPTIONS[newVal];
                    }
                });
        return buildDialog(activity, "月经是否规律", content, "取消", cancel, "确定", ok);
    }

    private static Dialog showValueDialog(Activity activity, String title, final String[] values,
                                          final MenstruationDay bean, View.OnClickListener cancel,
                                          View.OnClickListener ok) {
        // Pulls a stale or negative position into the array. values must not be empty, or
        // values[0] throws.
        bean.position = clamp(bean.position, 0, values.length - 1);
        bean.value = values[bean.position];
        LinearLayout content = singleWheel(activity, values, bean.position,
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // value holds the shown text, such as "5天", not a bare number.
                        bean.position = newVal;
                        bean.value = values[newVal];
                    }
                });
        return buildDialog(activity, title, content, "取消", cancel, "确定", ok);
    }

    /**
     * Fetal movements counted in one session: 1 to 60. value holds the plain number, position is
     * value - 1.
     */
    public static Dialog createDialog(Activity activity, final MenstruationDay record,
                                      View.OnClickListener cancel, View.OnClickListener ok) {
        // The wheel shows "1次" to "60次", but value keeps only the digits: position 9 shows "10次"
        // and stores "10".
        final String[] shown = new String[MAX_FETAL_MOVES];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (i + 1) + "次";
        }
        record.position = clamp(record.position, 0, shown.length - 1);
        record.value = String.valueOf(record.position + 1);
        LinearLayout content = singleWheel(activity, shown, record.position,
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        record.position = newVal;
                        record.value = String.valueOf(newVal + 1);
                    }
                });
        // Here the left button reads "放弃" and calls cancel, and the right one reads "提交" and calls
        // ok.
        Dialog dialog = buildDialog(activity, "本次胎动次数", content, "放弃", cancel, "提交", ok);
        // Back and outside taps do not close this dialog, so it ends only through one of the two
        // buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Temperature wheels: whole degrees 35 to 41 and hundredths "00" to "99". A whole part outside
     * that range (e.g. "0" for no reading) opens at 36.
     */
    public static Dialog createTemperaturePickerDialog(Context context, final TwoNumberPickerBean bbt,
                                                       View.OnClickListener cancel, View.OnClickListener ok,
                                                       String title) {
        // A null, blank or non-numeric whole part gives 36. So does a parsed value outside 35..41,
        // such as "0".
        int whole = parseInt(bbt.position_l, DEFAULT_BBT);
        if (whole < MIN_BBT || whole > MAX_BBT) {
            whole = DEFAULT_BBT;
        }
        // A missing fraction counts as 0, and any value is held within 0..99. For example, "5"
        // becomes 5 and is stored back as "05".
        int fraction = clamp(parseInt(bbt.position_s, 0), 0, 99);
        // Writes both parts back in normalised form, so confirming without scrolling still leaves
        // valid strings.
        bbt.position_l = String.valueOf(whole);
        bbt.position_s = twoDigits(fraction);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        // Left to right: whole-degree wheel, a dot, the hundredths wheel, then the degree Celsius
        // sign, in the order they are added.
        NumberPicker wholePicker = createPicker(context, content);
        TextView dot = new TextView(context);
        dot.setText(".");
        dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        content.addView(dot);
        NumberPicker fractionPicker = createPicker(context, content);
        TextView unit = new TextView(context);
        unit.setText("\u2103");
        unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.addView(unit);

        wholePicker.setMinValue(MIN_BBT);
        wholePicker.setMaxValue(MAX_BBT);
        wholePicker.setValue(whole);
        // Labels with two digits, so the hundredths wheel shows "05", not "5". Its range 0..99 is
        // set before the 100 labels, which cover it exactly.
        String[] fractions = new String[100];
        for (int i = 0; i < fractions.length; i++) {
            fractions[i] = twoDigits(i);
        }
        fractionPicker.setMinValue(0);
        fractionPicker.setMaxValue(99);
        fractionPicker.setDisplayedValues(fractions);
        fractionPicker.setValue(fraction);

        wholePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The whole part is stored as plain digits and the hundredths as two digits, each
                // on its own as its wheel moves.
                bbt.position_l = String.valueOf(newVal);
            }
        });
        fractionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                bbt.position_s = twoDigits(newVal);
            }
        });
        // A non-empty title gets " 基础体温" appended. An empty one shows just "基础体温".
        return buildDialog(context, TextUtils.isEmpty(title) ? "基础体温" : title + " 基础体温", content,
                "取消", cancel, "确定", ok);
    }

    /**
     * Asks before an existing temperature is replaced.
     */
    public static Dialog createModifyConfirmDialog(Context context, String oldValue, String newValue,
                                                   View.OnClickListener cancel, View.OnClickListener ok) {
        // Both values are inserted as given, with no formatting.
        return buildMessageDialog(context, "修改体温", "确定将体温 " + oldValue + " 修改为 " + newValue + " 吗?",
                "取消", cancel, "确定", ok);
    }

    public static Dialog showConfirmDialog(Activity activity, String title, String message, String okText,
                                           String cancelText, View.OnClickListener ok,
                                           View.OnClickListener cancel) {
        // The argument order differs from buildMessageDialog. okText comes before cancelText here,
        // but cancel still goes on the left and ok on the right.
        return buildMessageDialog(activity, title, message, cancelText, cancel, okText, ok);
    }

    /**
     * A sheet at the bottom of the screen: pick from the gallery, take a photo, or cancel.
     */
    public static Dialog showAvatarChoice(Activity activity, View.OnClickListener gallery,
                                          View.OnClickListener camera, View.OnClickListener cancel) {
        // Three full-width buttons in a column. The cancel button is set apart by an extra 10dp
        // top margin.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 10);
        root.setPadding(pad, pad, pad, pad);
        root.addView(createSheetButton(activity, "从相册选择", gallery));
        root.addView(createSheetButton(activity, "拍照", camera));
        Button cancelButton = createSheetButton(activity, "取消", cancel);
        ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).topMargin = pad;
        root.addView(cancelButton);

        // Not built through buildDialog: no title and no paired buttons. The transparent window
        // lets the rounded white buttons float at the bottom, across the full width.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Shown before it is returned, like every dialog here. The buttons only call the given
        // listeners.
        dialog.show();
        return dialog;
    }

    /**
     * Each button is 48dp high and 1dp below the one above it. Each gets a fresh rounded drawable
     * from roundedBackground.
     */
    private static Button createSheetButton(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.parseColor("#333333"));
        button.setBackground(roundedBackground(context));
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
        params.topMargin = dp(context, 1);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Wraps a centred 15sp message in 16dp padding and passes it to buildDialog as the content.
     */
    static Dialog buildMessageDialog(Context context, String title, String message, String leftText,
                                     View.OnClickListener left, String rightText, View.OnClickListener right) {
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        messageView.setPadding(pad, pad, pad, pad);
        return buildDialog(context, title, messageView, leftText, left, rightText, right);
    }

    /**
     * Title on top, the content, then two buttons side by side. The dialog is shown before it is
     * returned.
     */
    static Dialog buildDialog(Context context, String title, View content, String leftText,
                              View.OnClickListener left, String rightText, View.OnClickListener right) {
        // The white rounded corners are drawn by the root. The window's own background is made
        // transparent below, so the corners show.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundedBackground(context));

        // A null or empty title leaves out the title row entirely.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setGravity(Gravity.CENTER);
            int pad = dp(context, 14);
            titleView.setPadding(pad, pad, pad, pad / 2);
            root.addView(titleView);
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Grey left button and pink right button. Each has width 0 and weight 1, so they split the
        // 48dp row in half.
        buttons.addView(createDialogButton(context, leftText, left, Color.parseColor("#999999")));
        buttons.addView(createDialogButton(context, rightText, right, Color.parseColor("#ff94a3")));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 48)));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 85% of the screen width. For example, 1080 px gives 918 px.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The dialog is already showing when callers receive it, so settings such as setCancelable
        // apply after the fact.
        dialog.show();
        return dialog;
    }

    private static Button createDialogButton(Context context, String text, View.OnClickListener listener,
                                             int textColor) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row evenly between the two buttons.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /** A centred layout holding one wheel over shown, standing at position, reporting to listener. */
    private static LinearLayout singleWheel(Context context, String[] shown, int position,
                                            NumberPicker.OnValueChangeListener listener) {
        // The orientation is left at its default, and the single wheel is centred.
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        NumberPicker picker = createPicker(context, content);
        picker.setMinValue(0);
        // Wheel values are array indexes from 0, and shown supplies their labels. The range is set
        // before setDisplayedValues and the value, so the label count matches. shown must not be
        // empty.
        picker.setMaxValue(shown.length - 1);
        picker.setDisplayedValues(shown);
        picker.setValue(position);
        picker.setOnValueChangedListener(listener);
        return content;
    }

    private static NumberPicker createPicker(Context context, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the wheel's inner text field from taking focus, so values are chosen by scrolling,
        // not typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The wheel stops at its first and last entries instead of looping round.
        picker.setWrapSelectorWheel(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(context, 6);
        params.rightMargin = dp(context, 6);
        parent.addView(picker, params);
        return picker;
    }

    private static GradientDrawable roundedBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        return background;
    }

    /**
     * Converts dp to pixels at the screen density, truncating. For example, 10dp at density 2.75
     * gives 27.5, then 27.
     */
    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * If min is greater than max, the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Catching Exception covers a null text (NullPointerException) as well as a non-number, and
     * both return fallback.
     */
    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Pads single digits with a zero: 5 becomes "05". 10 to 99 are unchanged.
     */
    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
