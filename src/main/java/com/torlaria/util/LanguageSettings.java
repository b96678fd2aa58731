package com.torlaria.util;

import java.util.Arrays;
import java.util.Locale;

/** Sets the program's language from a locale name such as "de" or "en_US". */
public class LanguageSettings
{
	/**
	 * Applies the locale named by lang. Throws IllegalArgumentException when its language is
	 * not an ISO 639 language code.
	 */
	public static void setLanguage(String lang)
	{
		Locale locale = LocaleUtils.parseLocale(lang);
		// An empty name is refused first; otherwise the parsed language must be in
		// Locale.getISOLanguages, so "en_US" passes on its "en".
		if (lang.length() == 0 || !Arrays.asList(Locale.getISOLanguages()).contains(locale.getLanguage()))
			throw new IllegalArgumentException("Unknown language: " + lang);
		LocaleUtils.applyLocale(locale);
	}
}
