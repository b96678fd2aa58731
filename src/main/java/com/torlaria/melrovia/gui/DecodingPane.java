/*
 * A panel with a two-column table that pairs filename patterns with decoding methods, and converts
 * between a PatternFileDecoder's pattern list and the table. The constructor and resetModel fill
 * the table from a fresh PatternFileDecoder(true) through loadMatches, which turns each method
 * constant into one of three localized label strings. applyDecodingMethods goes the other way: it
 * turns each row's label back into a constant and adds the pattern to the caller's decoder. The
 * static label strings are shared by the combo box items and the table cells, and both directions
 * of the mapping depend on those exact instances.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.PatternFileDecoder;
import com.torlaria.splash.TipPanel;
import com.torlaria.util.PatternMatch;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DecodingPane extends JPanel {
  /**
   * Loaded once when the class initializes; a lookup failure is reported rather than thrown.
   */
  public static String rawLabel, macBinaryLabel, binHexLabel;
  
  static {
    try {
      rawLabel = Messages.getGuiBundle().getString("DecodingPane.type.Raw");
      macBinaryLabel = Messages.getGuiBundle().getString("DecodingPane.type.MacBinary");
      binHexLabel = Messages.getGuiBundle().getString("DecodingPane.type.BinHex");
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(null, ex);
    }
  }

  JTable table;

  DecodingTableModel model;

  JComboBox typeCombo;

  static Class loadedClass;
  
  public DecodingPane() {
    super(new BorderLayout());
    try {
      // The model must be assigned before loadMatches, which writes its rows into this field.
      table = new JTable(model = new DecodingTableModel());

      loadMatches(new PatternFileDecoder(true));

      typeCombo = new JComboBox();
      typeCombo.addItem(rawLabel);
      typeCombo.addItem(macBinaryLabel);
      typeCombo.addItem(binHexLabel);

      table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JTextField()));
      // With the combo editor in place, column 1 only receives the label instances that
      // applyDecodingMethods compares against.
      table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(typeCombo));

      add(new JScrollPane(table), BorderLayout.CENTER);

      TipPanel tip = new TipPanel();

      tip.addTextCard(table, Messages.getGuiBundle().getString("DecodingPane.msg"));

      add(tip, BorderLayout.SOUTH);
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(null, ex);
    }
  }

  static Class classForName(String clazz) {
    try {
      return Class.forName(clazz);
    } catch (java.lang.ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  public void applyDecodingMethods(PatternFileDecoder decoder) {
    try {
      for (int i = 0; i < model.getRowCount(); i++) {
        String pattern = (String) model.getValueAt(i, 0);

        // Rows whose pattern is null or empty are skipped, so blank rows never reach the decoder.
        if (pattern != null) {
          if (pattern.length() <= 0) {
            continue;
          }
          String value = (String) model.getValueAt(i, 1);

          // The combo box holds the label instances themselves, so identity comparison suffices
          if ((value == rawLabel)) {
            decoder.addPattern(pattern, PatternFileDecoder.METHOD_RAW);
          } else if ((value == macBinaryLabel)) {
            decoder.addPattern(pattern, PatternFileDecoder.METHOD_MACBIN2);
          } else if ((value == binHexLabel)) {
            decoder.addPattern(pattern, PatternFileDecoder.METHOD_HQX);
          }
        }
      }
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(this, ex);
    }
  }

  public void resetModel() {
    try {
      table.setModel(model = new DecodingTableModel());
      // setModel rebuilds the table's columns from the new model, which drops the editor set
      // earlier, so the combo editor is installed again here.
      table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(typeCombo));

      loadMatches(new PatternFileDecoder(true));
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(this, ex);
    }
  }
  
  public void loadMatches(PatternFileDecoder decoder) {
    try {
      Enumeration pats = decoder.getPatterns();

      // Clearing first stops rows from an earlier load from surviving. Rows are then written from
      // 0 upward, one per enumerated pattern.
      model.clear();

      for (int row = 0; pats.hasMoreElements(); row++) {
        PatternMatch pat = (PatternMatch) pats.nextElement();

        model.setValueAt(pat.getPattern(), row, 0);

        // The method is compared with equals. A method other than these three leaves column 1 of
        // that row unset.
        Integer method = decoder.getMethod(pat);

        if (method.equals(PatternFileDecoder.METHOD_MACBIN2)) {
          model.setValueAt(macBinaryLabel, row, 1);
        } else if (method.equals(PatternFileDecoder.METHOD_HQX)) {
          model.setValueAt(binHexLabel, row, 1);
        } else if (method.equals(PatternFileDecoder.METHOD_RAW)) {
          model.setValueAt(rawLabel, row, 1);
        }
      }
    } catch (java.lang.Throwable ex) {
      new ErrorReporter().reportError(this, ex);
    }
  }
}
