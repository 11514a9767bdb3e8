/*
 * TextView that parses its own text on each click to seed a DatePickerDialog, then writes the
 * picked date back into itself.
 */
package cn.com.tortalix.ecare.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date field: a click opens a date picker (at the shown date, else today) and the chosen date is shown as yyyy-MM-dd.
 */
public class DatePickText extends TextView {

	public DatePickText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Expects year, month and day parts; any other count leaves today's date.
				String[] p = getText().toString().trim().split("-");
				if (p.length == 3) {
					try {
						// Calendar months start at 0, so "2020-03-05" becomes set(2020, 2, 5).
						// Out-of-range numbers roll over under Calendar's lenient default, so
						// month 13 becomes January of the next year.
						c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
					} catch (NumberFormatException e) {
						// A non-numeric part falls back to today.
						c = Calendar.getInstance();
					}
				}
				new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The month is 0-based here too: (2020, 2, 5) is written as "2020-03-05".
						setText(String.format("%04d-%02d-%02d", year, month + 1, day));
						// Clears any error shown on the field once a date is picked.
						setError(null);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}
}
