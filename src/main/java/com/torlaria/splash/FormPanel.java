package com.torlaria.splash;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * <code>JPanel</code> aligns controls in this style:
 * <pre>
 *    <code>          JLabel: [                                       ] </code>
 *    <code>          JLabel: []O []O []O                             ] </code>
 *    <code>                  [ Component that spans                  ] </code>
 *    <code>                  [ both columns                          ] </code>
 * </pre>
 * It does this by feeding [<code>GridBagLayout</code>] a set of
 * pre-configured <code>GridBagConstraints</code>.
 *
 */
public class FormPanel extends JPanel
{
      /**
       * For things you see on the left side.
       */
    protected final static GridBagConstraints labelConstraints;

      /**
       * For things you see on the right side.
       */
    protected final static GridBagConstraints fieldConstraints;

      /**
       * Initialize constraints.
       */
    static
    {
      labelConstraints = new GridBagConstraints();
      labelConstraints.fill = GridBagConstraints.NONE;
      labelConstraints.anchor = GridBagConstraints.NORTHEAST;
      labelConstraints.gridx = 0;
      labelConstraints.insets = new Insets(0, 0, 2, 5);

      // REMAINDER ends each row after the field, so the next label starts a new line.
      fieldConstraints = new GridBagConstraints();
      fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      // Only the field column takes extra width; labels keep their preferred size.
      fieldConstraints.weightx = 1;
      fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
      fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
      fieldConstraints.insets = new Insets(0, 2, 2, 0);
    }

      /**
       * Creates an empty form laid out by a <code>GridBagLayout</code>.
       */
    public FormPanel()
    { super(new GridBagLayout()); }

      /**
       * Adds a component that takes up a full line.
       */
    public void addFullRow(Component component)
    { add(component, fieldConstraints); }

      /**
       * Add a label component and a component to show data.
       */
    public void addRow(Component label, Component component)
    {
      add(label, labelConstraints);
      add(component, fieldConstraints);
    }

      /**
       * Add a JLabel, and a component to show data.
       */
    public void addLabeledRow(String label, Component component)
    {
      // Label and field must be added in this order; each call makes one row.
      add(new JLabel(label), labelConstraints);
      add(component, fieldConstraints);
    }

      /**
       * Puts a horizontal <code>JSeparator</code> in the field column.
       */
    public void addSeparator()
    { add(new JSeparator(SwingConstants.HORIZONTAL), fieldConstraints); }

      /**
       * Add an empty entry that takes up all remaining space, so that
       * the rows stay pinned to the top-left.
       */
    public void addFiller()
    {
      // Takes all leftover width and height so earlier rows stay compact at the top-left.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.gridheight = GridBagConstraints.REMAINDER;
      add(new JLabel(""), gbc);
    }

}
