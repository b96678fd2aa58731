/*
 * Loads the program's localized resource bundles once, in a static initializer, and hands them out
 * through static getters. The options bundle is optional: if it cannot be loaded, an empty bundle
 * is used instead. getOption and getBooleanOption turn any lookup failure into an empty string or
 * false.
 */
package com.torlaria.melrovia.gui;

import java.util.PropertyResourceBundle;

public final class Messages
{
  private static java.util.ResourceBundle guiBundle;
  private static java.util.ResourceBundle errorBundle;
  private static java.util.ResourceBundle commandBundle;
  private static java.util.ResourceBundle wizardBundle;
  private static java.util.ResourceBundle optionsBundle;
  
  public static java.util.ResourceBundle getGuiBundle()
  {
    return guiBundle;
  } // Messages.getGuiBundle

  public static java.util.ResourceBundle getErrorBundle()
  {
    return errorBundle;
  } // Messages.getErrorBundle

  public static java.util.ResourceBundle getCommandBundle()
  {
    return commandBundle;
  } // Messages.getCommandBundle

  public static java.util.ResourceBundle getWizardBundle()
  {
    return wizardBundle;
  } // Messages.getWizardBundle

  /**
   * Any failure while loading the four required bundles goes to ErrorReporter. Bundles not yet
   * assigned stay null, so their getters return null.
   */
  static
  {
    try
    {
      //
      // Locate the resource bundles.
      guiBundle = java.util.ResourceBundle.
         getBundle("com.torlaria.melrovia.gui.locale.gui");
      errorBundle = java.util.ResourceBundle.
         getBundle("com.torlaria.melrovia.gui.locale.error");
      commandBundle = java.util.ResourceBundle.
         getBundle("com.torlaria.melrovia.gui.locale.command");
      wizardBundle = java.util.ResourceBundle.
         getBundle("com.torlaria.melrovia.gui.locale.wizard");
      try
      {
        optionsBundle = java.util.ResourceBundle.
           getBundle("com.torlaria.melrovia.gui.locale.options");
      }
      catch(Exception e)
      {
        //
        // Dummy up an empty options bundle so option lookups
        // return an empty string
        optionsBundle = new PropertyResourceBundle
          (new java.io.ByteArrayInputStream(new byte[0]));
      } // catch(No options file found)
    }
    catch(Throwable t)
    {
      new ErrorReporter().reportError(null, t);
    }
  } // Messages.init

  public static String getOption(String key)
  {
    try
    {
      return optionsBundle.getString(key);
    }
    catch(Exception e)
    {     
    }
    return "";
  } // Messages.getOption

  public static boolean getBooleanOption(String key)
  {
    try
    {
      // Boolean.valueOf is true only for "true", in any letter case; a missing key gives "" and so
      // false.
      return Boolean.valueOf(getOption(key)).booleanValue();
    }
    catch(Exception e)
    {
    }
    return false;
  } // Messages.getBooleanOption

} //Messages
