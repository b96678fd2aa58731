/*
 * Holds one resource bundle of GUI strings, loaded once when the class initializes.
 */
package com.torlaria.splash;

import java.util.ResourceBundle;

public class GuiMessages
{

public static ResourceBundle getMessages()
{
	return messages;
	}

protected static ResourceBundle messages = ResourceBundle.getBundle("com.torlaria.gui.locale.gui");
}
