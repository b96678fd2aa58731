/*
 * Builds a three-column Swing form for Rock Ridge volume options and copies them to and from a
 * CDInfo. The columns are, from left to right, owner settings, permission and symlink settings,
 * and two quick-set buttons. loadFrom copies CDInfo values into the widgets, and saveTo reads the
 * widgets back into a CDInfo. Two preset methods overwrite the widget state; the package-level
 * static helpers exist so other classes can call them. Every public method catches any Throwable
 * and passes it to ErrorReporter rather than letting it propagate.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.CDInfo;
import com.torlaria.splash.FormPanel;
import com.torlaria.splash.GuiUtils;
import com.torlaria.splash.ListLayout;

import java.awt.Container;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel contains the options for Rock Ridge volumes.
 */
public class RockRidgeOptionPane extends JPanel {
    /**
     * The shared resource bundle
     */
    protected static ResourceBundle bundle = Messages.getGuiBundle();

    private JCheckBox preserveOwner;
    private JTextField userId;
    private JTextField groupId;

    private JCheckBox mergePermissions;

    private JCheckBox importDest;
    private JCheckBox linkDuplicates;

    /**
     * Create the RockRidgeOptionPane without initial options
     */
    public RockRidgeOptionPane() {
        // Passing null makes the main constructor skip loadFrom, so the widgets keep their
        // starting state: every box unchecked and "0" in both ID fields.
        this(null);
    }

    public RockRidgeOptionPane(CDInfo info) {
        // A one-row, three-column GridLayout gives each of the three add calls below an
        // equal-width cell, filled left to right.
        super(new GridLayout(1, 3));

	    try {
            /* Owner info */
            JPanel uidPanel = new JPanel(new ListLayout());
            uidPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getGuiBundle().getString("RockRidgeOptionPane.owner.title")));

            preserveOwner = new JCheckBox(Messages.getGuiBundle().getString("RockRidgeOptionPane.owner.preserve"));
            uidPanel.add(preserveOwner);

            Container uidContainer = new JPanel();
            uidContainer.add(new JLabel(Messages.getGuiBundle().getString("RockRidgeOptionPane.owner.userID")));
            // The assignment inside add both stores the field and places it. The field starts with
            // the text "0" and is four columns wide.
            uidContainer.add(userId = new JTextField(new NumericDocument(new Integer(0)), "0", 4));
            GuiUtils.removeCopyAndEnterBindings(userId);

            // Both ID rows are added with the same layout constraint value of 15.
            uidPanel.add(uidContainer, new Integer(15));

            Container gidContainer = new JPanel();
            gidContainer.add(new JLabel(Messages.getGuiBundle().getString("RockRidgeOptionPane.owner.groupID")));
            gidContainer.add(groupId = new JTextField(new NumericDocument(new Integer(0)), "0", 4));
            GuiUtils.removeCopyAndEnterBindings(groupId);

            uidPanel.add(gidContainer, new Integer(15));

            this.add(uidPanel);

            Container middlePanel = Box.createVerticalBox();
                middlePanel.add(Box.createVerticalStrut(0));
                FormPanel permissionsPanel = new FormPanel();
                    permissionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getGuiBundle().getString("RockRidgeOptionPane.perm.title")));

                    mergePermissions = new JCheckBox(Messages.getGuiBundle().getString("RockRidgeOptionPane.perm.merge"));
                    permissionsPanel.addFullRow(mergePermissions);

                middlePanel.add(permissionsPanel);

                FormPanel symlinkPanel = new FormPanel();
                    symlinkPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getGuiBundle().getString("RockRidgeOptionPane.symlink.title")));

                    importDest = new JCheckBox(Messages.getGuiBundle().getString("RockRidgeOptionPane.symlink.importdest"));
                    symlinkPanel.addFullRow(importDest);

                    linkDuplicates = new JCheckBox(Messages.getGuiBundle().getString("RockRidgeOptionPane.symlink.linkdups"));
                    symlinkPanel.addFullRow(linkDuplicates);

                middlePanel.add(symlinkPanel);

                middlePanel.add(Box.createVerticalStrut(0));

            this.add(middlePanel);

            /* Quick-sets */
            JPanel quickSets = new JPanel();
            quickSets.setLayout(new BoxLayout(quickSets, BoxLayout.Y_AXIS));
            quickSets.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getGuiBundle().getString("RockRidgeOptionPane.quickset.title")));

            JButton buttonQuickSet1 = new JButton(Messages.getGuiBundle().getString("RockRidgeOptionPane.quickset.archive"));
            // An X alignment of 0.5 centres each button in the Y_AXIS box.
            buttonQuickSet1.setAlignmentX(0.5f);
            buttonQuickSet1.addActionListener(new RefreshListener(this));
            // Glue before, between and after the buttons shares the spare vertical space equally
            // among those three gaps.
            quickSets.add(Box.createVerticalGlue());
            quickSets.add(buttonQuickSet1);
            quickSets.add(Box.createVerticalGlue());

            JButton buttonQuickSet2 = new JButton(Messages.getGuiBundle().getString("RockRidgeOptionPane.quickset.dist"));
            buttonQuickSet2.setAlignmentX(0.5f);
            buttonQuickSet2.addActionListener(new CloseListener(this));
            quickSets.add(buttonQuickSet2);
            quickSets.add(Box.createVerticalGlue());

            this.add(quickSets);

            /* Load the info */
            if (info != null)
                loadFrom(info);
        } catch (Throwable t) {
            // Any failure during construction is reported here instead of thrown, so the
            // constructor still returns. A missing bundle key, which makes getString throw
            // MissingResourceException, is one such failure.
            new ErrorReporter().reportError(null, t);
        }
    }

    /** Invoked for the "archive" preset */
    static void archiveQuickSet(RockRidgeOptionPane pane) {
        // A static, package-visible entry point that lets other classes apply the private archive
        // preset to a given pane.
        pane.applyArchiveDefaults();
    }

    /** Invoked for the "distribute" preset */
    static void distQuickSet(RockRidgeOptionPane pane) {
        // A static, package-visible entry point for the private distribute preset.
        pane.applyDistDefaults();
    }


    /**
     * Called to save the options to the CDInfo. If the fields
     * were left blank, reasonable defaults are inserted.
     *
     * @param info      The CDInfo object to save the options to
     */
    public void saveTo(CDInfo info) {
	    try {
            // Values are written one at a time. If parsing the user ID fails, preserveOwner has
            // already been written but the group ID and the later flags have not.
            info.setPreserveOwner(this.preserveOwner.isSelected());

            // The text is not trimmed, so " 5" makes Integer.parseInt throw. An empty field
            // becomes 0 below, and "501" becomes 501.
            String sUID = this.userId.getText();
            String sGID = this.groupId.getText();

            // Pick reasonable defaults
            if (sUID.length() == 0)
                sUID = "0";
            if (sGID.length() == 0)
                sGID = "0";

            info.setUserId(Integer.parseInt(sUID));
            info.setGroupId(Integer.parseInt(sGID));

            info.setMergePermissions(this.mergePermissions.isSelected());

            info.setImportSymlinkDest(this.importDest.isSelected());
            info.setLinkDuplicates(this.linkDuplicates.isSelected());
        } catch (Throwable t) {
            // NumberFormatException and the like
            new ErrorReporter().reportError(this, t);
        }
    }


    /**
     * The archive preset turns preserve-owner on and the other three boxes off. It leaves the user
     * and group ID text as it is.
     */
    private void applyArchiveDefaults() {
	    try {
            this.preserveOwner.setSelected(true);

            this.mergePermissions.setSelected(false);

            this.importDest.setSelected(false);
            this.linkDuplicates.setSelected(false);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * The distribute preset turns preserve-owner off, resets both IDs to "0" and turns on all
     * three of the other boxes.
     */
    private void applyDistDefaults() {
        try {
            this.preserveOwner.setSelected(false);
            this.userId.setText("0");
            this.groupId.setText("0");

            this.mergePermissions.setSelected(true);

            this.importDest.setSelected(true);
            this.linkDuplicates.setSelected(true);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Loads the RR options into the GUI.
     *
     * @param info      The CDInfo object to use
     */
    public void loadFrom(CDInfo info) {
        try {
            // Mirrors saveTo field by field, so saving and then loading restores the same widget
            // state. The IDs are shown as decimal text. A null info fails here and is reported.
            this.preserveOwner.setSelected(info.isPreserveOwner());

            this.userId.setText(String.valueOf(info.getUserId()));
            this.groupId.setText(String.valueOf(info.getGroupId()));

            this.mergePermissions.setSelected(info.isMergePermissions());

            this.importDest.setSelected(info.isImportSymlinkDest());
            this.linkDuplicates.setSelected(info.isLinkDuplicates());
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }
}
