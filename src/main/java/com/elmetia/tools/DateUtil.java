package com.elmetia.tools;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/** Formats dates as the device's settings ask. */
public class DateUtil {
	/** The date and time, e.g. "1/2/2027 3:04 PM". */
	public static String formatDate(Context context, Date date) {
		// The date, then the time, each following the device's locale and its 12 or 24 hour
		// setting.
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}
}
