/*
 * Lets the user pick a booking date and time in a bottom sheet with three number pickers: a day
 * offset from today (0 to 365), an hour and a minute. One Calendar holds the selection and starts
 * one hour after the sheet is created. Each picker change adds the picker's delta to that
 * Calendar. Hour and day changes then write the Calendar's normalised fields back to all three
 * pickers and the text, while minute changes refresh only the text. Confirm hands the Calendar
 * itself to the listener, and with no listener it just dismisses.
 */
package com.zalnevan;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Calendar;

import com.common.DateUtils;

public class SelectBookingTimeBottomSheetFragment extends BottomSheetDialogFragment {

    private Calendar calendar;
    /**
     * Index 0 is the "today" label and index i is the date i days ahead, so the date picker's
     * value is a day offset.
     */
    private String[] dateLabels = new String[366];

    private GeneralFunctions generalFunctions;

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker datePicker;
    private MaterialButton confirmButton;

    private TextView selectedDateTimeText;

    private DateTimeSelectedListener listener;
    private ImageView closeIcon;

    public SelectBookingTimeBottomSheetFragment() {
    }

    /**
     * A listener given through this constructor is lost if the system recreates the fragment with
     * the empty constructor, and confirming would then only close the sheet.
     */
    public SelectBookingTimeBottomSheetFragment(DateTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunctions = new GeneralFunctions(requireContext());

        populateDateLabels();

        calendar = Calendar.getInstance();
        // For add, Calendar.HOUR moves the time by one hour, the same as HOUR_OF_DAY would.
        calendar.add(Calendar.HOUR, 1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_pick_time_ride_later, container, false);

        selectedDateTimeText = view.findViewById(R.id.selected_date_time_text);
        selectedDateTimeText.setText(DateUtils.formatDate("EEEE, dd MMMM yyyy HH:mm", calendar.getTime()));

        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);

        minutePicker = view.findViewById(R.id.minute);
        minutePicker.setSelectedTypeface(boldTypeface);
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> onMinuteChanged(picker, oldVal, newVal));
        hourPicker = view.findViewById(R.id.hour);
        hourPicker.setSelectedTypeface(boldTypeface);
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onHourChanged(picker, oldVal, newVal));
        datePicker = view.findViewById(R.id.date);
        datePicker.setSelectedTypeface(boldTypeface);
        // The picker shows dateLabels[value] in place of its number.
        datePicker.setDisplayedValues(dateLabels);
        datePicker.setOnValueChangedListener((picker, oldVal, newVal) -> onDayChanged(picker, oldVal, newVal));
        confirmButton = view.findViewById(R.id.button);
        confirmButton.setOnClickListener(v -> onConfirmClicked(v));
        closeIcon = view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updatePickersAndText();

        return view;
    }

    /**
     * Adds the difference between the old and new values; for example, moving from 10 to 25 adds
     * 15 minutes. The pickers are not re-synced here.
     */
    private void onMinuteChanged(NumberPicker picker, int oldVal, int newVal) {
        calendar.add(Calendar.MINUTE, newVal - oldVal);
        selectedDateTimeText.setText(DateUtils.formatDate("EEEE, dd MMMM yyyy HH:mm", calendar.getTime()));
    }

    /**
     * The delta can roll into another day; for example, 23:30 plus 2 hours becomes 01:30 the next
     * day, and updatePickersAndText then moves the date picker to match.
     */
    private void onHourChanged(NumberPicker picker, int oldVal, int newVal) {
        calendar.add(Calendar.HOUR_OF_DAY, newVal - oldVal);
        updatePickersAndText();
    }

    /**
     * Shifts the date by the delta and keeps the hour and minute.
     */
    private void onDayChanged(NumberPicker picker, int oldVal, int newVal) {
        calendar.add(Calendar.DATE, newVal - oldVal);
        updatePickersAndText();
    }

    private void onConfirmClicked(View view) {
        if (listener == null) {
            dismiss();
            return;
        }
        // The listener receives the live Calendar, not a copy, and this method does not dismiss
        // the sheet in this case.
        listener.onDateTimeSelected(calendar);
    }

    private void updatePickersAndText() {
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        // The value is the number of local calendar days between the selection and now. For
        // example, at 23:00 today, a selection of 01:00 tomorrow gives 1.
        datePicker.setValue((int) (localDay(calendar) - localDay(Calendar.getInstance())));
        selectedDateTimeText.setText(DateUtils.formatDate("EEEE, dd MMMM yyyy HH:mm", calendar.getTime()));
    }

    private static long localDay(Calendar c) {
        // Adds the zone and daylight offsets to the epoch milliseconds to get local time, then
        // integer-divides by 86,400,000 ms per day. Any two moments on the same local date
        // therefore give the same number.
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    private void populateDateLabels() {
        Calendar calendar = Calendar.getInstance();
        dateLabels[0] = getString(R.string.today);

        // Each step adds one day to a Calendar that starts now, which fills the labels for days 1
        // through 365.
        for (int i = 1; i < 366; i++) {
            calendar.add(Calendar.DATE, 1);
            dateLabels[i] = DateUtils.formatDate("EEEE, dd MMMM", calendar.getTime());
        }
    }

    public interface DateTimeSelectedListener {
        void onDateTimeSelected(Calendar calendar);
    }
}
