/*
 * Forwards every date change from a DatePicker to SelectedDayLimoActivity.onLimitedDateChanged,
 * together with the three arrays, calendar and dialog given to its constructor. It holds no logic
 * of its own. Arrays are Java references, so a change made to them by the creator or by the
 * handler is seen by both.
 */
package com.torrovik.user;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DatePickerChangeListener implements DatePicker.OnDateChangedListener {
  private final int[] dateValues;
  private final int[] minValues;
  private final int[] maxValues;
  private final Calendar calendar;
  private final DatePickerDialog dialog;

  public DatePickerChangeListener(int[] dateValues, int[] minValues, int[] maxValues,
                                  Calendar calendar, DatePickerDialog dialog) {
    this.dateValues = dateValues;
    this.minValues = minValues;
    this.maxValues = maxValues;
    this.calendar = calendar;
    this.dialog = dialog;
  }

  @Override
  public final void onDateChanged(DatePicker datePicker, int year, int monthOfYear,
                                  int dayOfMonth) {
    // The picker and the new year, month and day go after the captured state, in the order the
    // static handler takes them.
    SelectedDayLimoActivity.onLimitedDateChanged(dateValues, minValues, maxValues, calendar, dialog, datePicker, year, monthOfYear, dayOfMonth);
  }
}
