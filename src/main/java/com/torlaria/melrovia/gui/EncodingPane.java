/*
 * A panel that lists Mac character encodings for single selection and copies the chosen key to and
 * from a CDInfo. findEncoding resolves keys for both the default and the restore paths, matching
 * case-insensitively. For an unknown key starting with "Mac", it grows the shared static array by
 * one entry at the front and refreshes the list. Because the array is static, such an entry
 * remains for every later pane.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.CDInfo;
import com.melrovia.MacCharsetMap;
import com.torlaria.splash.TipPanel;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class EncodingPane extends JPanel {
  /**
   * Each entry pairs an encoding key with its display text. findEncoding may replace this array
   * with a longer one.
   */
  private static LabeledValue encodingItems[] = {
    new LabeledValue("MacArabic", "Arabic"),
    new LabeledValue("MacCentralEurope", "Central Europe"),
    new LabeledValue("MacCroatian", "Croatian"),
    new LabeledValue("MacCyrillic", "Cyrillic"),
    new LabeledValue("MacGreek", "Greek"),
    new LabeledValue("MacHebrew", "Hebrew"),
    new LabeledValue("MacIceland", "Iceland"),
    new LabeledValue("MacRoman", "Roman"),
    new LabeledValue("MacRomania", "Romania"),
    new LabeledValue("MacThai", "Thai"),
    new LabeledValue("MacTurkish", "Turkish"),
    new LabeledValue("MacUkraine", "Ukraine")
  };
  
  protected JList encodingList;

  public EncodingPane() {
    super(new BorderLayout());

    add(new JScrollPane(encodingList = new JList(encodingItems),
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
    encodingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Must run after encodingList is assigned, because selection and any array growth act on the
    // list.
    selectDefault();

    TipPanel tip = new TipPanel();
    tip.addTextCard(encodingList, Messages.getGuiBundle().getString("EncodingPane.cue"));
    add(tip, BorderLayout.SOUTH);
  }

  protected LabeledValue defaultEncoding() {
    return findEncoding(MacCharsetMap.getDefaultEncoding());
  }

  protected LabeledValue findEncoding(String key) {
    try {
      for (int i = 0; i < encodingItems.length; i++) {
        if (encodingItems[i].key.equalsIgnoreCase(key)) {
          return encodingItems[i];
        }
      }

      // Unknown Mac encodings are added to the front of the list
      if (key.startsWith("Mac")) {
        // For example, 12 entries become 13, with the old ones shifted to indexes 1 to 12.
        LabeledValue temp[] = new LabeledValue[encodingItems.length+1];

        System.arraycopy(encodingItems, 0, temp, 1, encodingItems.length);

        encodingItems = temp;
        // The display text drops the three-letter prefix, so "MacCeltic" shows as "Celtic", while
        // a bare "Mac" stays as is.
        encodingItems[0] = new LabeledValue(key, (key.length() > 3 ? key.substring(3) : key));

        encodingList.setListData(encodingItems);
        
        return encodingItems[0];
      }

      // Keys without the prefix resolve to null. A null key fails at startsWith, and that failure
      // is reported and also returns null.
      return null;
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(this, ex);
      return null;
    }
  }
  
  public void storeSelection(CDInfo cdInfo) {
    try {
      LabeledValue lv = (LabeledValue) encodingList.getSelectedValue();

      // With no selection the default is used; if that also resolves to null, cdInfo keeps its
      // encoding.
      if (lv == null) {
        lv = defaultEncoding();
      }
      if (lv != null) {
        cdInfo.setEncoding(lv.key);
      }
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(this, ex);
    }
  }

  public void selectDefault() {
    try {
      encodingList.setSelectedValue(defaultEncoding(), true);
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(this, ex);
    }
  }

  public void restoreSelection(CDInfo cdInfo) {
    try {
      encodingList.setSelectedValue(findEncoding(cdInfo.getEncoding()), true);
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(this, ex);
    }
  }
}
