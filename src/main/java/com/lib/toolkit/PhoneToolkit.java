/*
 * Checks mobile number format with a regular expression and opens the system dialer with a number
 * filled in.
 */
package com.lib.toolkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话号码相关操作
 */
public class PhoneToolkit
{
	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneNumberFormatRight(String number)
	{
		// Example: "13800000000" matches, while spaces, a leading +86 or 12 digits do not.
		return number != null && number.matches("^1\\d{10}$");
	}
	
	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void makeDialTo(Context context, String number)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// Starting an activity from a non-Activity context, such as the application context,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
