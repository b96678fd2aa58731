/*
 * Public holder pairing display text with any value and a flag; the constructor copies the text,
 * so null text throws.
 */
package com.torlaria.splash;

public class NamedValue {
  public String text = new String();
  public Object value = new Object();
  public boolean flag = true;

  public NamedValue(String txt, Object val, boolean useItem) {
    text = new String(txt);
    value = val;
    flag = useItem;
  }
}
