/*
 * MVP contract for the calendar notes screen. The presenter, bound to its view through
 * BasePresenter, receives results through its show methods: a selected date, yearly or server note
 * lists, a single note, a BBT sync result, tags, messages and errors. The view turns them into
 * toasts, calendar refreshes, note panels and note saves.
 */
package com.wellarix.smartpregnancy.calendarnotes.contract;

import com.wellarix.smartpregnancy.base.BasePresenter;
import com.wellarix.smartpregnancy.base.BaseView;
import com.wellarix.smartpregnancy.entity.calendarnotes.UserCalendarNotes;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.net.CalendarTagItem;
import com.wellarix.smartpregnancy.ovulation.BbtResult;

import java.util.Calendar;
import java.util.List;

public interface CalendarNotesContract {
    interface CalendarNotesView extends BaseView {
        void showToast(String toast);
        void refreshCalendar();
        /**
         * Looks up the note stored for a time string, the same key form CalendarNotesDao matches
         * against mTime.
         */
        CalendarNotesBean getNoteByTime(String string);
        void showNotesForDate(int position, int type, Calendar calendar);
        void onDateSelected(boolean isShowNotesLayout, Calendar calendar);
        /**
         * Takes the note's time key, a temperature, a type code and a flag for whether the save
         * should also reach the server.
         */
        void saveNote(String time, float temperature,int type,boolean isUpdateServer);
        String getNoteText();
    }


    interface CalendarNotesPresenter extends BasePresenter<CalendarNotesView> {
        void showDate(Calendar calendar);
        void showNotes(Integer year, List<UserCalendarNotes> userCalendarNotesList);
        void showServerNotes(List<UserCalendarNotes> list);
        void showNote(CalendarNotesBean calendarNotesBean);
        void showSyncResult(BbtResult result);
        void showError(String string);
        void showTags(List<CalendarTagItem> list);
        void showMessage(String string);
    }

}
