package com.torlaria.melrovia.gui;

import com.melrovia.MacHFSFileDecoder;
import com.melrovia.PatternFileDecoder;
import com.melrovia.TypeDef;
import com.melrovia.TypeMapper;
import com.torlaria.splash.MultiLineLabel;
import com.torlaria.splash.OkCancelDialog;
import com.torlaria.util.RandomizedQuickSort;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This class displays a list of TypeDef objects,
 * and allows for addition of new TypeDefs, editing
 * of existing TypeDef, and setting of the default
 * TypeDef.
 */
public class TypeDefSetPane extends JPanel {
    /** Shared instance handed out by getSharedLock() **/
    private final static RandomizedQuickSort sharedLock = new RandomizedQuickSort();;

    /**
     * Package-visible for the listener and action classes that call back into this pane.
     */
    JList typeDefList;
    ItemListModel listModel;

    Action addAction;
    Action removeAction;
    Action editAction;
    Action editDefaultAction;
    Action setDefaultAction;

    TypeMapper mapper;

    TypeDefPane editorPane;

    /**
     * Create a TypeDefSetPane with the MacHFS TypeMapper
     */
    public TypeDefSetPane() {
        this(null);
    }

    /**
     * Create the panel.
     *
     * @param typeMapper    A type mapper to use, or null to load the MacHFS default mapper
     */
    public TypeDefSetPane(TypeMapper typeMapper) {
        // The editor is created before the try, so it exists even when the rest of the setup
        // fails.
        super();

        this.editorPane = new TypeDefPane();

	    try {
            // resetMapper runs before listModel exists, so its refresh is skipped here.
            if (typeMapper == null)
                resetMapper();
            else
                this.mapper = typeMapper;

            this.setLayout(new BorderLayout());

            final JList list = new JList(listModel = new ItemListModel(this));
            typeDefList = list;
            this.add(new JScrollPane(list), BorderLayout.CENTER);

            // Register the callbacks
            list.addMouseListener(new DoubleClickListener(this));

            // Set up the actions which manipulate the list
            createActions();

            // Set up the buttons for the list
            final JPanel buttons = new JPanel();

            JButton addButton = new JButton(Messages.getGuiBundle().getString("TypeDefSetPane.Add.ActionName"));
            addButton.addActionListener(addAction);
            buttons.add(addButton);

            final JButton delButton = new JButton(Messages.getGuiBundle().getString("TypeDefSetPane.Remove.ActionName"));
            delButton.addActionListener(removeAction);
            buttons.add(delButton);

            final JButton editButton = new JButton(Messages.getGuiBundle().getString("TypeDefSetPane.Edit.ActionName"));
            editButton.addActionListener(editAction);
            buttons.add(editButton);

            final JButton editDfltButton = new JButton(Messages.getGuiBundle().getString("TypeDefSetPane.EditDefault.ActionName"));
            editDfltButton.addActionListener(editDefaultAction);
            buttons.add(editDfltButton);

            final JButton setDflButton = new JButton(Messages.getGuiBundle().getString("TypeDefSetPane.SetDefault.ActionName"));
            setDflButton.addActionListener(setDefaultAction);
            buttons.add(setDflButton);

            this.add(buttons, BorderLayout.SOUTH);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * @return the shared instance
     */
    static RandomizedQuickSort getSharedLock() {
        return sharedLock;
    }

    /**
     * Launches a OK/Cancel window allowing the user to enter values for a new TypeDef
     */
    protected void addEntry() {
        try {
            editorPane.setTypeDef(new TypeDef(Messages.getGuiBundle().getString("TypeDefSetPane.Add.NewName"), null, null, null, null));

            OkCancelDialog dlg = new OkCancelDialog(this, Messages.getGuiBundle().getString("TypeDefSetPane.Add.DlgTitle"), editorPane, this.getBounds());

            if (!dlg.showDialog())
                return;

            TypeDef added = editorPane.getTypeDef();

            mapper.addTypeDef(added);
            listModel.refresh();
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Creates the actions which manipulate the list.
     */
    protected void createActions() {
        try {
            // Each Action class is given the pane and the label named by its bundle key; which
            // pane method each one runs depends on that class.
            addAction = new AddEntryAction(this, Messages.getGuiBundle().getString("TypeDefSetPane.Add.ActionName"));
            removeAction = new RemoveEntriesAction(this, Messages.getGuiBundle().getString("TypeDefSetPane.Remove.ActionName"));
            editAction = new EditEntryAction(this, Messages.getGuiBundle().getString("TypeDefSetPane.Edit.ActionName"));
            editDefaultAction = new EditDefaultAction(this, Messages.getGuiBundle().getString("TypeDefSetPane.EditDefault.ActionName"));
            setDefaultAction = new SetDefaultAction(this, Messages.getGuiBundle().getString("TypeDefSetPane.SetDefault.ActionName"));
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * The Edit Action causes a dialog to be shown, displaying
     * the selected values within a TypeDefPane. The value is
     * then updated with the new value, if any
     */
    protected void editEntry() {
        try {
            // Pull the selected item
            Object obj = typeDefList.getSelectedValue();
            // The instanceof check already rejects null.
            if (obj == null || !(obj instanceof TypeDef))
                return;

            editorPane.setTypeDef((TypeDef)obj);

            OkCancelDialog dlg = new OkCancelDialog(this, Messages.getGuiBundle().getString("TypeDefSetPane.Edit.DlgTitle"), editorPane, this.getBounds());

            if (!dlg.showDialog())
                return;

            TypeDef added = editorPane.getTypeDef();

            // The edited definition replaces the old one by removing and re-adding it, rather than
            // being changed in place.
            mapper.removeTypeDef((TypeDef)obj);
            mapper.addTypeDef(added);
            listModel.refresh();
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }


    /**
     * Shows a dialog with an OK/Cancel constraint to
     * allow the user to configure the default TypeDef.
     */
    protected void editDefault() {
        try {
            // The shared editor pane is reused, so setTypeDef also drops any state left from an
            // earlier dialog.
            TypeDef dflt = mapper.getDefaultTypeDef();
            editorPane.setTypeDef(dflt);

            OkCancelDialog dlg = new OkCancelDialog(this, Messages.getGuiBundle().getString("TypeDefSetPane.EditDefault.DlgTitle"), editorPane, this.getBounds());

            if (!dlg.showDialog())
                return;

            dflt = editorPane.getTypeDef();

            mapper.setDefaultTypeDef(dflt);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }


    /**
     * Gives the decoder a copy of the current mapper.
     *
     * @param decoder The decoder to configure
     */
    public void applyTo(PatternFileDecoder decoder) {
        try {
            if (decoder != null)
                decoder.setTypeMapper((TypeMapper)mapper.clone());
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Removes the selected TypeDefs (if any) from the mapper,
     * and refreshes the list
     */
    protected void removeSelected() {
        try {
            // Every selected item is removed; the list is refreshed only once, after the loop.
            Object[] s = typeDefList.getSelectedValues();
            if (s == null)
                return;

            for (int i = 0; i < s.length; ++i)
                    mapper.removeTypeDef((TypeDef)s[i]);

            listModel.refresh();
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Replaces the contents of the mapper with the ones specified
     * by MacHFSFileDecoder.
     */
    public void resetMapper() {
        try {
            // Replaces the mapper object as a whole, so a mapper passed to the constructor is
            // dropped.
            mapper = MacHFSFileDecoder.loadDefaultMapper();
            if (listModel != null)
                listModel.refresh();
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Clears the current mapper, and replaces its options
     * with those from the decoder.
     *
     * @param decoder The decoder to load from
     */
    public void loadFrom(PatternFileDecoder decoder) {
        try {
            if (decoder != null) {
                // The decoder's mapper is cloned so that edits here do not change the decoder
                // until applyTo is called.
                mapper = (TypeMapper)decoder.getTypeMapper().clone();
                if (listModel != null)
                    listModel.refresh();
            }
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Sets the default TypeDef in the mapper to
     * be the selected element.
     */
     protected void setSelectedAsDefault() {
	try {
            Object selval = typeDefList.getSelectedValue();
            if (selval == null || !(selval instanceof TypeDef))
                return;

            mapper.setDefaultTypeDef((TypeDef)selval);
            JOptionPane.showMessageDialog(TypeDefSetPane.this, MultiLineLabel.createLabel(new StringBuffer(Messages.getGuiBundle().getString("TypeDefSetPane.SetDefault.Msg")).append(((TypeDef)selval).getName()).toString()), Messages.getGuiBundle().getString("AppName"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * updateUI is called by Swing during super(), before editorPane is assigned, which is why it
     * is null-checked.
     */
    public void updateUI() {
	try {
            super.updateUI();

            // The editor pane is not part of this component tree, so it is updated separately
            if (editorPane != null)
                SwingUtilities.updateComponentTreeUI(editorPane);
	} catch(Throwable t) {
	    new ErrorReporter().reportError(null, t);
	}
    }

}
