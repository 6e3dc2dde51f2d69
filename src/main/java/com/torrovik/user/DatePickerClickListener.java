/*
 * Forwards each click on the view it is attached to to MainActivity.onDatePickerClick, passing the
 * activity, calendar, the three arrays and the TextView captured at construction. The clicked view
 * itself goes last.
 */
package com.torrovik.user;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
  private final MainActivity activity;
  private final Calendar calendar;
  private final int[] dateValues;
  private final int[] minValues;
  private final int[] maxValues;
  private final TextView textView;

  public DatePickerClickListener(MainActivity activity, Calendar calendar,
                                 int[] dateValues, int[] minValues, int[] maxValues,
                                 TextView textView) {
    this.activity = activity;
    this.calendar = calendar;
    this.dateValues = dateValues;
    this.minValues = minValues;
    this.maxValues = maxValues;
    this.textView = textView;
  }

  @Override
  public final void onClick(View view) {
    // All state comes from the fields, so one instance stays tied to the arrays and TextView it
    // was built with.
    MainActivity.onDatePickerClick(activity, calendar, dateValues, minValues, maxValues, textView, view);
  }
}
