/*
 * Turns locale strings such as en_US into Locale objects, and makes a locale current by writing
 * the user.language and user.region properties and setting the default locale. The string forms of
 * applyLocale parse first, and the one-argument forms update and reinstall the system properties.
 */
package com.torlaria.util;

import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class LocaleUtils
{
	public static Locale parseLocale(String name)
	{
		// A comma, underscore or hyphen separates the parts, so en-us-x gives language en, country
		// US and variant x.
		StringTokenizer      st       = new StringTokenizer(name,",_-");
		
		if (st.countTokens() == 0)
			return Locale.getDefault();
		
		String               language = st.nextToken().toLowerCase(),
				             country  = null,
				             variant  = "";
		
		if (st.hasMoreElements())
		{
			country = st.nextToken().toUpperCase();
			
			if (st.hasMoreElements())
				variant = st.nextToken();
		}
			
		if (country == null)
		{
			// fall back to the "user.region" property, which may hold country_variant
			Properties   props  = System.getProperties();
			       int   x;
			country = props.getProperty("user.region", "");
			
			x = country.indexOf('_');

			// A value such as CH_x splits into country CH and variant x, replacing the empty
			// variant.
			if (x >= 0)
			{
				variant = country.substring(x+1);
				country = country.substring(0,x);
			}
		}
			    
		return new Locale(language,country,variant);
	}
	
	public static void applyLocale(String name)
	{
		applyLocale(parseLocale(name));
	}

	public static void applyLocale(String name,Properties props)
	{
		applyLocale(parseLocale(name),props);
	}

	public static void applyLocale(final Locale locale)
	{
		if (locale != null)
		{
			final Properties props = System.getProperties();

			applyLocale(locale, props);
			
			System.setProperties(props);
		}
	}
	
	public static void applyLocale(final Locale pLocale, final Properties pProps)
	{
		Locale	locale = pLocale;
		Properties props = pProps;
		
		if (locale == null)
			return;

		props.put("user.language",locale.getLanguage());
			
		String variant = locale.getVariant();
			
		if (variant != null)
		{
			variant = locale.getVariant();
				
			// A non-empty variant is joined to the country with an underscore, the same form
			// parseLocale splits apart.
			if (variant.length() > 0)
				props.put("user.region",locale.getCountry() + "_" + locale.getVariant());
			else
				props.put("user.region",locale.getCountry());
		}
		else 
			props.put("user.region",locale.getCountry());

		Locale.setDefault(locale);
	}
}
