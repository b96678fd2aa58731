/*
 * Builds a tabbed options panel with tabs for file types, decoding and encoding, plus a fourth tab
 * holding two check boxes. Its settings go to two separate targets. The decoding tab, the file
 * types tab and the content-check box are written into a PatternFileDecoder and read back from
 * one. The encoding tab and the include-database box are stored in and restored from a CDInfo.
 * Every method catches any Throwable and passes it to ErrorReporter instead of throwing it.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.CDInfo;
import com.melrovia.PatternFileDecoder;
import com.torlaria.splash.FormPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Configuring information about the volume and the file catalogue
 **/

public class MacHFSOptionPane extends JPanel {
    private static ResourceBundle bundle = Messages.getGuiBundle();
    TypeDefSetPane fileTypesPanel;
    DecodingPane decodingPanel;
    EncodingPane encodingPanel;
    JTabbedPane tabs;
    JCheckBox checkContentBox, includeDatabaseBox;

    public MacHFSOptionPane() {
        super(new BorderLayout());
        try {
            this.tabs = new JTabbedPane();
            this.add(this.tabs, "Center");
            // Each tab's field is assigned inside the addTab call, so the tab order is file types,
            // decoding, encoding, then the check-box tab.
            this.tabs.addTab(MacHFSOptionPane.bundle.getString("MacHFSOptionPane.FileTypes"), this.fileTypesPanel = new TypeDefSetPane());
            this.tabs.addTab(MacHFSOptionPane.bundle.getString("MacHFSOptionPane.Decoding"), this.decodingPanel = new DecodingPane());
            this.tabs.addTab(MacHFSOptionPane.bundle.getString("MacHFSOptionPane.Encoding"), this.encodingPanel = new EncodingPane());
            this.decodingPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.fileTypesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.checkContentBox = new JCheckBox(MacHFSOptionPane.bundle.getString("MacHFSOptionPane.checkContent.name"));
            this.includeDatabaseBox = new JCheckBox(MacHFSOptionPane.bundle.getString("MacHFSOptionPane.includeDatabase.name"));
            final FormPanel formPanel = new FormPanel();
            formPanel.addFullRow(this.checkContentBox);
            formPanel.addFullRow(this.includeDatabaseBox);
            formPanel.addFiller();
            formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.tabs.addTab(MacHFSOptionPane.bundle.getString("MacHFSOptionPane.Misc"), formPanel);
        } catch (Throwable t) {
            // Reported with no parent component because the panel may be only partly built at this
            // point; any field left unassigned makes later calls fail into their own handlers.
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Build dialog's configuration
     *
     * @return New object
     */
    public PatternFileDecoder buildDecoder() {
        try {
            // Builds a fresh decoder on each call. Decoding methods are applied first, then file
            // types, then the content-check flag, all on the same object.
            final PatternFileDecoder result = new PatternFileDecoder();
            this.decodingPanel.applyDecodingMethods(result);
            this.fileTypesPanel.applyTo(result);
            result.getContentOptions().setCheckContent(this.checkContentBox.isSelected());
            return result;
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
            // Callers receive null when any step fails, so they must check before using the
            // result.
            return null;
        }
    }

    /**
     * Save to disk image options
     *
     * @param cdInfo Disk image parameters
     */
    public void saveToInfo(final CDInfo cdInfo) {
        try {
            this.encodingPanel.storeSelection(cdInfo);
            // The include-database flag is kept in CDInfo rather than in the decoder, so
            // buildDecoder never carries it.
            cdInfo.setIncludeDatabase(this.includeDatabaseBox.isSelected());
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Reset page contents to their initial state
     */
    public void resetDefaults() {
        try {
            this.encodingPanel.selectDefault();
            this.decodingPanel.resetModel();
            this.fileTypesPanel.resetMapper();
            // Defaults leave content checking off and database inclusion on.
            this.checkContentBox.setSelected(false);
            this.includeDatabaseBox.setSelected(true);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Start with a predefined set
     *
     * @param configuration Options
     **/
    public void loadFromDecoder(final PatternFileDecoder configuration) {
        try {
            this.decodingPanel.loadMatches(configuration);
            this.fileTypesPanel.loadFrom(configuration);
            // Only the decoder-backed settings are restored here; encoding and include-database
            // need a separate loadFromInfo call.
            this.checkContentBox.setSelected(configuration.getContentOptions().isCheckContent());
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Start with the options from previously saved CDInfo
     **/
    public void loadFromInfo(final CDInfo configuration) {
        try {
            this.encodingPanel.restoreSelection(configuration);
            this.includeDatabaseBox.setSelected(configuration.isIncludeDatabase());
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }
}
