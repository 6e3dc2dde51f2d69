/*
 * Shows the pickup, destination and service type from the intent as labelled lines, then a
 * clickable line with the chosen day, which starts as today. A click opens a DatePickerDialog
 * seeded with the chosen day and limited to the range from today to MAX_DAYS_AHEAD days later.
 * onLimitedDateChanged enforces the limits, using compare to order {year, month, day} triples.
 * selectedDay is written, and the line refreshed, only in the dialog's set callback.
 */
package com.torrovik.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.AppUtils;

import java.util.Calendar;

/**
 * Limousine booking by day. Shows the trip passed in by the ride screen (extras getPickUpAddress,
 * getDestAddress, getSelectedCabTypeId, getCurrentCabGeneralType) and lets the passenger choose
 * the travel day, from today up to 30 days ahead.
 */
public class SelectedDayLimoActivity extends BaseActivity {

    private static final int MAX_DAYS_AHEAD = 30;

    /**
     * Also carries the current time of day; only year, month and day are changed and shown.
     */
    private final Calendar selectedDay = Calendar.getInstance();
    private TextView dayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = createTitledContent(generalFunc.getLabel("Vé xe Limousine", "LBL_BOOK_LIMOUSINE"));

        addLine(content, generalFunc.getLabel("Điểm đón", "LBL_PICK_UP_LOCATION"), getIntent().getStringExtra("getPickUpAddress"));
        addLine(content, generalFunc.getLabel("Điểm đến", "LBL_DEST_LOCATION"), getIntent().getStringExtra("getDestAddress"));
        addLine(content, generalFunc.getLabel("Loại dịch vụ", "LBL_SERVICE_TYPE"), getIntent().getStringExtra("getCurrentCabGeneralType"));

        dayText = new TextView(this);
        dayText.setTextSize(18);
        int padding = AppUtils.dpToPx(this, 16);
        dayText.setPadding(0, padding, 0, padding);
        dayText.setOnClickListener(v -> showDayPicker());
        content.addView(dayText);
        // Fills the line before it is first drawn, so it shows today until the user picks another
        // day.
        showSelectedDay();

        setContentView(content);
    }

    private void addLine(LinearLayout parent, String label, String value) {
        TextView line = new TextView(this);
        line.setText(label + ": " + (value == null ? "" : value));
        parent.addView(line);
    }

    private void showSelectedDay() {
        dayText.setText(generalFunc.getLabel("Ngày đi", "LBL_SELECT_DATE") + ": "
                + AppUtils.formatDate("EEEE, dd/MM/yyyy", selectedDay.getTime()));
    }

    private void showDayPicker() {
        Calendar today = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        // Calendar.add rolls over month and year, so thirty days after the 20th of a 30-day month
        // lands on the 20th of the next month.
        last.add(Calendar.DATE, MAX_DAYS_AHEAD);
        // Months are zero-based as Calendar returns them, which is also what DatePicker and
        // DatePickerDialog take.
        int[] dateValues = {selectedDay.get(Calendar.YEAR), selectedDay.get(Calendar.MONTH), selectedDay.get(Calendar.DAY_OF_MONTH)};
        int[] minValues = {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)};
        int[] maxValues = {last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH)};
        DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            selectedDay.set(year, month, dayOfMonth);
            showSelectedDay();
        }, dateValues[0], dateValues[1], dateValues[2]);
        // init swaps in a DatePickerChangeListener that gets a clone of selectedDay rather than
        // the field itself, along with the shared dateValues array and both limits.
        dialog.getDatePicker().init(dateValues[0], dateValues[1], dateValues[2],
                new DatePickerChangeListener(dateValues, minValues, maxValues, (Calendar) selectedDay.clone(), dialog));
        dialog.show();
    }

    /**
     * Keeps a date picker inside minValues..maxValues (each {year, month, day}, month zero-based):
     * a date outside is moved back to the nearest limit; a date inside is stored in dateValues and
     * calendar and shown as the dialog's title.
     */
    public static void onLimitedDateChanged(int[] dateValues, int[] minValues, int[] maxValues, Calendar calendar,
                                            DatePickerDialog dialog, DatePicker datePicker, int year, int monthOfYear,
                                            int dayOfMonth) {
        int[] chosen = {year, monthOfYear, dayOfMonth};
        // Example: chosen {y, 0, 31} against minValues {y, 1, 5} first differs at the month, and 0
        // < 1, so compare returns -1 and the picker is moved back to the minimum.
        if (compare(chosen, minValues) < 0) {
            datePicker.updateDate(minValues[0], minValues[1], minValues[2]);
            return;
        }
        if (compare(chosen, maxValues) > 0) {
            datePicker.updateDate(maxValues[0], maxValues[1], maxValues[2]);
            return;
        }
        dateValues[0] = year;
        dateValues[1] = monthOfYear;
        dateValues[2] = dayOfMonth;
        calendar.set(year, monthOfYear, dayOfMonth);
        // The title shows the accepted day, with its weekday, while the user scrolls.
        dialog.setTitle(AppUtils.formatDate("EEEE, dd/MM/yyyy", calendar.getTime()));
    }

    private static int compare(int[] first, int[] second) {
        // Compares year, then month, then day; equal triples give 0, so both limits are themselves
        // allowed.
        for (int i = 0; i < 3; i++) {
            if (first[i] != second[i]) {
                return first[i] < second[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
