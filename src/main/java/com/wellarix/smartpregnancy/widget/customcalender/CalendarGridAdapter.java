/*
 * Builds the 42 cells of one month for a GridView and draws each as a DayCell. The constructor
 * works out the shown year and month, the weekday of its 1st and its length, and fills dayTexts
 * once with "day.month" for every cell, spill-over days included. getView then maps a position
 * back to the day's note by its offset from the 1st and binds the cell. Tag colours are read from
 * CalendarInfoPrefs once, when the adapter is created.
 */
package com.wellarix.smartpregnancy.widget.customcalender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.wellarix.smartpregnancy.entity.calendarnotes.UserCalendarNotes;
import com.wellarix.smartpregnancy.entity.net.CalendarTagItem;
import com.wellarix.smartpregnancy.prefs.CalendarInfoPrefs;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The cells of one calendar month: six weeks of seven days starting on Sunday, 42 cells. The
 * month is the given day's month moved by monthShift months and yearShift years. Days of the
 * month show their number on a circle in the colour of their calendar tag (mStage), a dot when
 * something is recorded for the day, and a ring when the day is selected (mItemPressed). The few
 * days of the previous and next month that fill the first and last week are shown in grey.
 * <p>
 * Day positions: getFirstDayIndex() and getLastDayIndex() are the grid positions of the 1st and
 * the last day plus one row of seven; getDayText(position) is "day.month".
 */
public class CalendarGridAdapter extends BaseAdapter {

    private static final int CELLS = 42;
    private static final int ROW = 7;

    private final Context context;
    private final Resources resources;
    /**
     * Read as one entry per day of the shown month, day 1 at index 0; a shorter list just leaves
     * the later days without a note.
     */
    private final List<UserCalendarNotes> notes;
    private final List<CalendarTagItem> tags;
    private final String[] dayTexts = new String[CELLS];
    private final int year;
    private final int month;
    /**
     * Number of leading cells from the previous month: 0 when the 1st is a Sunday, 6 when it is a
     * Saturday.
     */
    private final int firstWeekday;
    private final int daysInMonth;
    /**
     * Grid position of the current date, or -1 when the shown month is not the current one.
     */
    private final int todayPosition;

    public CalendarGridAdapter(Context context, Resources resources, int monthShift, int yearShift,
                               Calendar today, List<UserCalendarNotes> notes) {
        this.context = context;
        this.resources = resources;
        this.notes = notes;
        this.tags = CalendarInfoPrefs.getCalendarTags(context);

        Calendar shown = (Calendar) today.clone();
        // Moving to the 1st before shifting makes the DAY_OF_WEEK read below the weekday of the
        // month's first day.
        shown.set(Calendar.DAY_OF_MONTH, 1);
        shown.add(Calendar.YEAR, yearShift);
        shown.add(Calendar.MONTH, monthShift);
        year = shown.get(Calendar.YEAR);
        month = shown.get(Calendar.MONTH);
        firstWeekday = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysInMonth = shown.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar previous = (Calendar) shown.clone();
        previous.add(Calendar.MONTH, -1);
        int previousDays = previous.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar next = (Calendar) shown.clone();
        next.add(Calendar.MONTH, 1);

        // Example: a 30-day month whose 1st is a Wednesday, after a 31-day month, has firstWeekday
        // 3, so cells 0 to 2 read 29, 30 and 31 of the previous month, cells 3 to 32 read 1 to 30,
        // and cells 33 to 41 read 1 to 9 of the next month.
        for (int i = 0; i < CELLS; i++) {
            if (i < firstWeekday) {
                dayTexts[i] = (previousDays - firstWeekday + i + 1) + "." + twoDigits(previous.get(Calendar.MONTH) + 1);
            } else if (i < firstWeekday + daysInMonth) {
                dayTexts[i] = (i - firstWeekday + 1) + "." + twoDigits(month + 1);
            } else {
                dayTexts[i] = (i - firstWeekday - daysInMonth + 1) + "." + twoDigits(next.get(Calendar.MONTH) + 1);
            }
        }

        // The current date comes from the system clock, not from the today argument, so it is
        // marked only when the shown month is the real current month.
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month) {
            todayPosition = firstWeekday + now.get(Calendar.DAY_OF_MONTH) - 1;
        } else {
            todayPosition = -1;
        }
    }

    public String getYear() {
        return String.valueOf(year);
    }

    /** The month, 1-based and two digits ("03"). */
    public String getMonth() {
        return twoDigits(month + 1);
    }

    public int getFirstDayIndex() {
        // With firstWeekday 3 this returns 10: the 1st's position 3 moved down one row.
        return firstWeekday + ROW;
    }

    public int getLastDayIndex() {
        // With firstWeekday 3 and 30 days this returns 39: the last day sits at position 32, plus
        // 7.
        return firstWeekday + daysInMonth + ROW - 1;
    }

    public String getDayText(int position) {
        return dayTexts[position];
    }

    @Override
    public int getCount() {
        return CELLS;
    }

    @Override
    public Object getItem(int position) {
        return dayTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayCell cell = convertView instanceof DayCell ? (DayCell) convertView : new DayCell(context, resources);
        // Six rows share the grid's height; before the grid is laid out its height is 0 and each
        // row falls back to 48 dp.
        int rowHeight = parent.getHeight() > 0 ? parent.getHeight() / (CELLS / ROW) : dp(48);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        boolean inMonth = position >= firstWeekday && position < firstWeekday + daysInMonth;
        UserCalendarNotes note = null;
        // The note index is the day of the month minus one; cells outside the month never get a
        // note, so they show no tag fill, dot or ring.
        if (inMonth && notes != null && position - firstWeekday < notes.size()) {
            note = notes.get(position - firstWeekday);
        }
        // Only the part before the dot is shown, e.g. "29" from "29.04".
        cell.bind(dayTexts[position].split("\\.")[0], inMonth, position == todayPosition, note,
                note == null ? 0 : tagColor(note.mStage));
        return cell;
    }

    /**
     * The colour of the tag with this id, or 0 when there is none (no tag, or stage -1).
     */
    private int tagColor(int stage) {
        if (stage < 0 || tags == null) {
            return 0;
        }
        for (CalendarTagItem tag : tags) {
            if (tag.id == stage) {
                // A tag colour string that parseColor rejects yields 0, the same as no tag, so the
                // cell gets no fill.
                try {
                    return Color.parseColor(tag.tag_color);
                } catch (Exception e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * One day of the grid, drawn directly.
     */
    private static class DayCell extends View {

        private static final int TEXT_COLOR = Color.parseColor("#333333");
        private static final int OTHER_MONTH_COLOR = Color.parseColor("#cccccc");
        private static final int SELECTED_COLOR = Color.parseColor("#ff94a3");

        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private String day = "";
        private boolean inMonth;
        private boolean today;
        private boolean recorded;
        private boolean pressed;
        private int color;

        DayCell(Context context, Resources resources) {
            super(context);
            density = resources.getDisplayMetrics().density;
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(15 * resources.getDisplayMetrics().scaledDensity);
        }

        void bind(String day, boolean inMonth, boolean today, UserCalendarNotes note, int color) {
            this.day = day;
            this.inMonth = inMonth;
            this.today = today;
            this.recorded = note != null && note.mIsRecorded;
            this.pressed = note != null && note.mItemPressed;
            this.color = color;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // 3 dp is kept clear on each side, so a 48 dp square cell gets a 21 dp circle radius.
            float radius = Math.min(getWidth(), getHeight()) / 2f - 3 * density;
            if (radius <= 0) {
                return;
            }
            // Colour 0 is the no-tag value from tagColor, so only tagged days of this month get a
            // filled circle.
            if (inMonth && color != 0) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(color);
                canvas.drawCircle(cx, cy, radius, circlePaint);
            }
            if (pressed) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(2 * density);
                circlePaint.setColor(SELECTED_COLOR);
                canvas.drawCircle(cx, cy, radius, circlePaint);
            }

            // Other-month days are grey, tagged days take white text over their fill, and the rest
            // are dark.
            if (!inMonth) {
                textPaint.setColor(OTHER_MONTH_COLOR);
            } else if (color != 0) {
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(TEXT_COLOR);
            }
            textPaint.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textPaint.setUnderlineText(today);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on cy.
            canvas.drawText(day, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);

            if (inMonth && recorded) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(color != 0 ? Color.WHITE : SELECTED_COLOR);
                // The recorded dot sits below the number at 0.6 of the radius, white on a tag fill
                // and pink otherwise so it stands out from what is behind it.
                canvas.drawCircle(cx, cy + radius * 0.6f, 2 * density, circlePaint);
            }
        }
    }
}
