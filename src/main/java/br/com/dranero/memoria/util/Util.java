/*
 * Holds one static helper that asks the given context to start whatever activity handles
 * ACTION_VIEW for the parsed URL.
 */
package br.com.dranero.memoria.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Util {

	/**
	 * Opens the address in a browser.
	 */
	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
