/*
 * Holds two resource bundles, one for user-interface text and one for error text, loaded once when
 * the class initializes. If either bundle is missing, that initialization fails.
 */
package com.melrovia;

import java.util.ResourceBundle;

public final class Messages {

	private static ResourceBundle UI_BUNDLE = ResourceBundle.getBundle("com.torlaria.melrovia.locale.ui");

	private static ResourceBundle ERROR_BUNDLE = ResourceBundle.getBundle("com.torlaria.melrovia.locale.error");

	public static ResourceBundle getErrorBundle() {
		return ERROR_BUNDLE;
	}

	public static ResourceBundle getUiBundle() {
		return UI_BUNDLE;
	}
	


}
