/*
 * Edits one TypeDef: a name, type and creator in text fields above two tables, one for filename
 * patterns and one for content magics. setTypeDef cancels any table edit in progress and then
 * fills the fields and the two models. getTypeDef commits any table edit in progress and then
 * builds a new TypeDef from the fields and models. Both methods report failures through
 * ErrorReporter. getTypeDef returns null when it fails.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.TypeDef;
import com.torlaria.splash.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * This is a panel which allows editing of TypeDef and filename/
 * contents matching.
 */
public class TypeDefPane extends JPanel {
    JTextField nameField;
    JTextField typeField;
    JTextField creatorField;

    PatternTableModel filenameModel;
    MagicTableModel contentModel;
    JTable filenameTable;
    JTable contentTable;

    /**
     * Filled in outside this class; classForName exists to resolve them.
     */
    static Class stringClass;
    static Class booleanClass;

    /**
     * Create the TypeDefPane
     */
    public TypeDefPane() {
        super(new BorderLayout());

	    try {
            // Each row of the top form is a label in column 0, then a field with RELATIVE width,
            // then a spacer whose REMAINDER width ends the row.
            Container top = new JPanel(new GridBagLayout());
            GridBagConstraints gbcLabel = new GridBagConstraints();
            GridBagConstraints gbcField = new GridBagConstraints();
            GridBagConstraints gbcSpacer = new GridBagConstraints();

            gbcLabel.fill = GridBagConstraints.NONE;
            gbcLabel.anchor = GridBagConstraints.WEST;
            gbcLabel.gridx = 0;
            gbcLabel.insets = new Insets(0, 0, 2, 5);

            gbcField.fill = GridBagConstraints.HORIZONTAL;
            gbcField.anchor = GridBagConstraints.WEST;
            gbcField.gridwidth = GridBagConstraints.RELATIVE;
            gbcField.insets = new Insets(0, 2, 2, 0);

            gbcSpacer.fill = GridBagConstraints.HORIZONTAL;
            // Only the spacer has weightx, so it takes all extra width and the label and field
            // columns stay at their preferred widths.
            gbcSpacer.weightx = 1.0;
            gbcSpacer.anchor = GridBagConstraints.WEST;
            gbcSpacer.gridwidth = GridBagConstraints.REMAINDER;

            top.add(new JLabel(Messages.getGuiBundle().getString("TypeDefPane.Name")), gbcLabel);

            top.add(nameField = new JTextField(32), gbcField);
                GuiUtils.removeCopyAndEnterBindings(nameField);

            top.add(Box.createHorizontalGlue(), gbcSpacer);
            top.add(new JLabel(Messages.getGuiBundle().getString("TypeDefPane.Type")), gbcLabel);

                // The type and creator fields are each wrapped in a left-aligned FlowLayout panel.
                // The horizontal fill then stretches the wrapper and not the 4-column field.
                typeField = new JTextField(new LengthLimitedDocument(4), "", 4);
                GuiUtils.removeCopyAndEnterBindings(typeField);
                Container typeContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
                    typeContainer.add(typeField);

            top.add(typeContainer, gbcField);
            top.add(Box.createHorizontalGlue(), gbcSpacer);
            top.add(new JLabel(Messages.getGuiBundle().getString("TypeDefPane.Creator")), gbcLabel);

                creatorField = new JTextField(new LengthLimitedDocument(4), "", 4);
                GuiUtils.removeCopyAndEnterBindings(creatorField);
                Container creatorContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
                    creatorContainer.add(creatorField);

            top.add(creatorContainer, gbcField);
            top.add(Box.createHorizontalGlue(), gbcSpacer);

                // Zero rows and two columns lets the layout add rows as needed. The two boxes fill
                // one row side by side at equal width.
                Container tableContainer = new JPanel(new GridLayout(0, 2 ));
                    Container leftBorder = Box.createVerticalBox();
                        leftBorder.add(new JLabel(Messages.getGuiBundle().getString("TypeDefPane.FilenameMatching"), SwingConstants.LEFT));
                            filenameModel = new PatternTableModel(this);
                        leftBorder.add(new JScrollPane(filenameTable = new JTable(filenameModel)));
                    tableContainer.add(leftBorder);

                    Container rightBorder = Box.createVerticalBox();
                        rightBorder.add(new JLabel(Messages.getGuiBundle().getString("TypeDefPane.ContentMatching"), SwingConstants.LEFT));
                            contentModel = new MagicTableModel();
                        rightBorder.add(new JScrollPane(contentTable = new JTable(contentModel)));
                    tableContainer.add(rightBorder);

                Container pane = Box.createVerticalBox();
                    pane.add(top);
                    pane.add(tableContainer);

            this.add(pane, BorderLayout.CENTER);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers
     * need not declare it. The message is kept.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException clEx) {
            throw new NoClassDefFoundError(clEx.getMessage());
        }
    }

    /**
     * Returns a TypeDef object representing the text displayed
     * in the GUI
     *
     * @return A TypeDef object representing the GUI
     */
    public TypeDef getTypeDef() {
        try {
            // Commit any pending table edits
            filenameTable.editingStopped(new ChangeEvent(this));
            contentTable.editingStopped(new ChangeEvent(this));

            // Text is passed exactly as typed, with no trimming here.
            return new TypeDef(nameField.getText(), typeField.getText(),
                           creatorField.getText(), filenameModel.getPatterns(),
                           contentModel.getMagics());
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }

        // Reached only after a failure has been reported.
        return null;
    }

    /**
     * Loads the GUI with data from the given TypeDef
     *
     * @param def The TypeDef defining the data
     */
    public void setTypeDef(TypeDef def) {
        try {
            // A null argument is thrown and reported by the catch below, leaving every widget
            // unchanged.
            if (def == null)
                throw new IllegalArgumentException("Null TypeDef");

            // Discard pending table edits when changing item
            filenameTable.editingCanceled(new ChangeEvent(this));
            contentTable.editingCanceled(new ChangeEvent(this));

            nameField.setText(def.getName());
            // Type and creator are trimmed before display, so "ab  " is shown as "ab".
            typeField.setText(def.getType().trim());
            creatorField.setText(def.getCreator().trim());

            // The tables are replaced after the text fields. An exception in an earlier step
            // leaves them holding the previous item's rows.
            filenameModel.setPatterns(def.getPatterns());
            contentModel.setMagics(def.getMagics());
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }
}
