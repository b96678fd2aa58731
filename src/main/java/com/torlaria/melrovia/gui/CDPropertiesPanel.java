/*
 * Builds the CD properties editor: a Files tab backed by a FilesPane, plus a General tab for
 * volume text, sort order and date mode, and a Platform tab for the ISO, Joliet, Rock Ridge and
 * Mac HFS switches and the autorun files. The constructor creates the shared controls first and
 * then builds the panes, because the pane builders place and configure controls that already
 * exist. Every text document and button change reaches stateChanged or the DocumentListener
 * methods, which raise the single dirty flag; setDirty notifies this panel's own change listeners
 * only when that flag actually flips. setCDInfo pushes a CDInfo into the controls and getCDInfo
 * reads them back into a fresh CDInfo. The ISO level, Rock Ridge and HFS option panes are created
 * lazily on first use and take part in both transfers only once they exist.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.CDInfo;
import com.melrovia.EntityFactory;
import com.melrovia.EntityURI;
import com.melrovia.MacHFSFileDecoder;
import com.melrovia.PatternFileDecoder;
import com.melrovia.PlatformContext;
import com.torlaria.splash.FormPanel;
import com.torlaria.splash.GuiUtils;
import com.torlaria.splash.ListLayout;
import com.torlaria.splash.MultiLineLabel;
import com.torlaria.splash.OkCancelDialog;
import com.torlaria.splash.TipPanel;
import com.torlaria.splash.TreeListView;
import com.torlaria.license.License;
import com.torlaria.license.LicenseListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Each listener interface is implemented the same way: any text edit or button change marks the
 * panel dirty, whatever its source.
 */
public class CDPropertiesPanel extends JPanel implements ChangeListener,
    LicenseListener, DocumentListener
{
    /**
     * These shared constraints lay out a two-column form: a label anchored left in column 0 with a
     * 5-pixel right gap, and a field that stretches horizontally and fills the rest of its row.
     */
    protected static final GridBagConstraints labelConstraints = new GridBagConstraints();
    protected static final GridBagConstraints fieldConstraints = new GridBagConstraints();
    protected static ResourceBundle bundle = Messages.getGuiBundle();
    /**
     * A failure while filling in the constraints is passed to ErrorReporter instead of failing
     * class initialisation.
     */
    static
    {
        try
        {
            labelConstraints.fill = GridBagConstraints.NONE;
            labelConstraints.anchor = GridBagConstraints.WEST;
            labelConstraints.gridx = 0;
            labelConstraints.insets = new Insets(0, 0, 2, 5);
            fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
            fieldConstraints.weightx = 1.0;
            fieldConstraints.anchor = GridBagConstraints.WEST;
            fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
            fieldConstraints.insets = new Insets(0, 2, 2, 0);
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Starts clean; it changes only through setDirty, which notifies listeners only on a real
     * change.
     */
    private boolean dirty = false;
    /**
     * Holds the CDInfo most recently passed to setCDInfo, or a default one if none was passed; the
     * lazily created HFS and Rock Ridge option panes take their starting values from it.
     */
    CDInfo cdInfo = new CDInfo();
    JTabbedPane tabbedPane;
    JButton hfsOptionsButton;
    JButton rripOptionsButton;
    JButton isoOptionsButton;
    JComponent generalPane;
    JComponent platformPane;
    JComponent unusedPane;
    JTextField volumeNameField;
    JTextField publisherField;
    JTextField preparerField;
    JTextField applicationField;
    JTextField copyrightFileField;
    JTextField abstractFileField;
    JTextField biblioFileField;
    JTextField jolietAutorunField;
    JTextField hfsAutorunField;
    //
    // Platform pane related properties
    //
    JCheckBox isoCheckBox;
    JCheckBox jolietCheckBox;
    JCheckBox rripCheckBox;
    JCheckBox hfsCheckBox;
    JCheckBox jolietAutorunCheckBox;
    JCheckBox hfsAutorunCheckBox;
    JRadioButton iso1Radio;
    JRadioButton iso2Radio;
    JRadioButton iso3Radio;
    //
    // General panel related properties
    //
    JRadioButton sortByNameRadio;
    JRadioButton sortByDateRadio;
    JRadioButton sortBySizeRadio;
    JRadioButton sortAscendingRadio;
    JRadioButton sortDescendingRadio;
    JRadioButton dateModifiedRadio;
    JRadioButton dateRecordedRadio;
    //
    // The files pane
    //
    FilesPane filesPane;
    //
    // Options dialog pieces ...
    //
    MacHFSOptionPane patternOptions = null;
    RockRidgeOptionPane rockRidgeOptions = null;
    JPanel isoLevelPanel = null;
    //
    // Change listeners are kept in an embedded listener list
    //
    EventListenerList listenerList = new EventListenerList();
    /**
     * Cached Class objects, filled on first use through classForName and then reused by every
     * later lookup.
     */
    static Class changeListenerClass;
    static Class frameClass;

    /**
     * Tabbed layout is the default form of the panel.
     */
    public CDPropertiesPanel()
    {
        // and essentially default to tabs
        this(true);
    }

    /**
     * With assumeTabs false the panel uses a CardLayout and builds no tabs, so the general and
     * platform panes stay null, and so do the controls that only those panes create: the sort and
     * date radios, the autorun fields and check boxes, and the options buttons.
     */
    public CDPropertiesPanel(boolean assumeTabs)
    {
        super(assumeTabs ? (LayoutManager)(new BorderLayout()) :
            (LayoutManager)(new CardLayout()));
        try
        {
            setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
            //
            // First create the general properties fields
            //
            if (MainRootPane.debugLogging)
            {
                System.err.println("Creating general information panel");
            }
            // The volume name is capped at 32 characters and starts with the localized default
            // name; the publisher, preparer and application fields below allow 64 characters, and
            // the three file-name fields allow 18.
            volumeNameField = new JTextField(new LengthLimitedDocument(32),
                bundle.getString("CDProps.DefaultVolumeName"), 16);
            GuiUtils.removeCopyAndEnterBindings(volumeNameField);
            Document d = volumeNameField.getDocument();
            // The listener is attached after the initial text is set, so the default volume name
            // does not mark the panel dirty.
            d.addDocumentListener(this);
            publisherField = new JTextField(new LengthLimitedDocument(64), "", 32);
            GuiUtils.removeCopyAndEnterBindings(publisherField);
            d = publisherField.getDocument();
            d.addDocumentListener(this);
            preparerField = new JTextField(new LengthLimitedDocument(64), "", 32);
            GuiUtils.removeCopyAndEnterBindings(preparerField);
            d = preparerField.getDocument();
            d.addDocumentListener(this);
            applicationField = new JTextField(new LengthLimitedDocument(64), "", 32);
            GuiUtils.removeCopyAndEnterBindings(applicationField);
            d = applicationField.getDocument();
            d.addDocumentListener(this);
            copyrightFileField = new JTextField(
                new LengthLimitedDocument(18), "", 18);
            GuiUtils.removeCopyAndEnterBindings(copyrightFileField);
            d = copyrightFileField.getDocument();
            d.addDocumentListener(this);
            abstractFileField = new JTextField(new LengthLimitedDocument(
                18), "", 18);
            GuiUtils.removeCopyAndEnterBindings(abstractFileField);
            d = abstractFileField.getDocument();
            d.addDocumentListener(this);
            biblioFileField = new JTextField(new LengthLimitedDocument(
                18), "", 18);
            GuiUtils.removeCopyAndEnterBindings(biblioFileField);
            d = biblioFileField.getDocument();
            d.addDocumentListener(this);
            //
            // Build the Platform options controls
            //
            isoCheckBox = new JCheckBox(bundle.getString("CDProps."
                + "PlatformTitle.ISO"));
            // The platform check boxes show separate icons for the selected and unselected states
            // instead of the look-and-feel's check mark.
            isoCheckBox.setIcon(IconRegistry.getIcon(
                "cdprop.platform.iso.unsel"));
            isoCheckBox.setSelectedIcon(IconRegistry.getIcon(
                "cdprop.platform.iso.sel"));
            iso1Radio = new JRadioButton(bundle.getString("CDProps."
                + "PlatformTitle.ISO1"));
            iso2Radio = new JRadioButton(bundle.getString("CDProps."
                + "PlatformTitle.ISO2"));
            iso3Radio = new JRadioButton(bundle.getString("CDProps."
                + "PlatformTitle.ISO3"));
            jolietCheckBox = new JCheckBox(bundle.getString("CDProps."
                + "PlatformTitle.Joliet"));
            jolietCheckBox.setIcon(IconRegistry.getIcon(
                "cdprop.platform.joliet.unsel"));
            jolietCheckBox.setSelectedIcon(IconRegistry.getIcon(
                "cdprop.platform.joliet.sel"));
            rripCheckBox = new JCheckBox(bundle.getString("CDProps."
                + "PlatformTitle.RockRidge"));
            rripCheckBox.setIcon(IconRegistry.getIcon(
                "cdprop.platform.rrip.unsel"));
            rripCheckBox.setSelectedIcon(IconRegistry.getIcon(
                "cdprop.platform.rrip.sel"));
            hfsCheckBox = new JCheckBox(bundle.getString("CDProps."
                + "PlatformTitle.MacHFS"));
            hfsCheckBox.setIcon(IconRegistry.getIcon(
                "cdprop.platform.hfs.unsel"));
            hfsCheckBox.setSelectedIcon(IconRegistry.getIcon(
                "cdprop.platform.hfs.sel"));
            ButtonGroup bg = new ButtonGroup();
            bg.add(iso1Radio);
            bg.add(iso2Radio);
            bg.add(iso3Radio);
            // ISO level 1 is selected before any listener is attached, so this default raises no
            // change event.
            iso1Radio.setSelected(true);
            isoCheckBox.addChangeListener(this);
            iso1Radio.addChangeListener(this);
            iso2Radio.addChangeListener(this);
            iso3Radio.addChangeListener(this);
            jolietCheckBox.addChangeListener(this);
            rripCheckBox.addChangeListener(this);
            hfsCheckBox.addChangeListener(this);
            if (MainRootPane.debugLogging)
            {
                System.err.println("Creating FilesPane");
            }
            filesPane = new FilesPane();
            filesPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8,
                4));
            // Edits inside the Files tab also reach stateChanged and mark the whole panel dirty.
            filesPane.addChangeListener(this);
            filesPane.watchDocument(volumeNameField.getDocument());
            // The ISO check box and all three level radios share one listener from the FilesPane,
            // so the file view follows both the ISO switch and the chosen level.
            ChangeListener sul = filesPane.createUnixListener();
            isoCheckBox.addChangeListener(sul);
            iso1Radio.addChangeListener(sul);
            iso2Radio.addChangeListener(sul);
            iso3Radio.addChangeListener(sul);
            // Each level radio carries its level number as a client property, so a listener that
            // receives the radio can read the level directly.
            iso1Radio.putClientProperty("cdew.iso.level", new Integer(1));
            iso2Radio.putClientProperty("cdew.iso.level", new Integer(2));
            iso3Radio.putClientProperty("cdew.iso.level", new Integer(3));
            jolietCheckBox.addChangeListener(filesPane.createJolietListener());
            rripCheckBox.addChangeListener(filesPane.createDefaultListener());
            hfsCheckBox.addChangeListener(filesPane.createMacHFSListener());
            if (assumeTabs)
            {
                if (MainRootPane.debugLogging)
                {
                    System.err.println("Creating tabs");
                }
                tabbedPane = new JTabbedPane();
                // Tab order matters: licenseChanged enables or disables the tab at index 2, which
                // is the Platform tab added third here.
                tabbedPane.addTab(bundle.getString("CDProps.sec.Files"),
                    IconRegistry.getIcon("cdprop.files"), filesPane);
                tabbedPane.addTab(bundle.getString("CDProps.sec.General"),
                    IconRegistry.getIcon("cdprop.general"), generalPane = createGeneralPane());
                tabbedPane.addTab(bundle.getString("CDProps.sec."
                    + "Platform"), IconRegistry.getIcon("cdprop.platform"),
                    platformPane = createPlatformPane());
                add(tabbedPane, BorderLayout.CENTER);
            }
            else
            {
                tabbedPane = null;
            }
            if (MainRootPane.debugLogging)
            {
                System.err.println("Setting document to clean");
            }
            // The dirty flag is cleared last because createPlatformPane selects the platform check
            // boxes after this panel is already listening, which has already raised the flag
            // during construction.
            setDirty(false);
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Listeners are stored under the ChangeListener class key; fireStateChanged looks up that same
     * key.
     */
    public void addChangeListener(ChangeListener l)
    {
        try
        {
            listenerList.add((changeListenerClass != null) ? changeListenerClass :
                (changeListenerClass = classForName("javax.swing.event.ChangeListener")),
                l);
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    protected String chooseHfsFile(String currentFile)
    {
        try
        {
            // Candidate names are collected from the root of a copy of the current file tree, so
            // browsing never changes the live factory.
            Vector docs = new Vector();
            EntityFactory factory = filesPane.createFactoryCopy();
            String[] dirs = factory.listDirectories(EntityURI.getRoot2(),
                new PlatformContext(8));
            if (dirs != null)
            {
                for (int i = 0; i < dirs.length; i++)
                {
                    // Only names of at most 11 characters are offered, which is the length the HFS
                    // autorun field accepts; for example, a 10-character name is listed and a
                    // 12-character one is dropped.
                    if (dirs[i].length() <= 11)
                    {
                        docs.addElement(dirs[i]);
                    }
                }
            }
            // With nothing to offer, an error message is shown and null is returned, which leaves
            // the field unchanged in browseHfsFile.
            if (docs.size() == 0)
            {
                JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(
                    bundle.getString("CDProps.autorun.hfs.nofiles")),
                    bundle.getString("CDProps.autorun.title.hfs"),
                    JOptionPane.ERROR_MESSAGE);
                return null;
            }
            JList fileList = new JList(docs);
            if (currentFile != null)
            {
                // The current value is preselected and scrolled into view when it is in the list.
                fileList.setSelectedValue(currentFile, true);
            }
            OkCancelDialog dlg = new OkCancelDialog(this,
                bundle.getString("CDProps.autorun.title.hfs"),
                new JScrollPane(fileList));
            if (dlg.showDialog())
            {
                // On OK this returns the selection, which may be null if the user selected
                // nothing.
                return (String)fileList.getSelectedValue();
            }
            else
            {
                return null;
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
            return null;
        }
    }

    protected String chooseJolietFile(String currentFile)
    {
        try
        {
            // The tree and list view browse a copy of the file tree, so the chooser cannot change
            // the live files.
            EntityTreeModel model = new EntityTreeModel(
                filesPane.createFactoryCopy(), new PlatformContext(4));
            TreeListView view = new TreeListView(model, 0);
            view.getListView().getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
            // default geometry stuff
            view.getTree().setVisibleRowCount(5);
            // These sizes give the chooser a compact starting geometry.
            view.getSplitPane().setDividerLocation(75);
            // entity paths use '\ue001' where the autorun path uses backslashes
            Object node = model.findNode("\ue001" +
                currentFile.replace('\\', '\ue001'));
            // The autorun text is turned into an entity path by prefixing a separator and
            // replacing each backslash: for example, setup\run.exe is looked up as separator,
            // setup, separator, run.exe.
            if (node != null)
            {
                TreePath path = new TreePath(model.getPathToRoot((TreeNode)node));
                if (path != null)
                {
                    // The tree selects the folder holding the file and the list selects the file
                    // itself, so the dialog opens on the current choice.
                    view.getTree().setSelectionPath(path.getParentPath());
                    view.getListView().setSelectedValue(node, true);
                }
            }
            OkCancelDialog dlg = new OkCancelDialog(this,
                bundle.getString("CDProps.autorun.title.joliet"), view);
            if (dlg.showDialog())
            {
                Object selected = view.getListView().getSelectedValue();
                // When nothing is selected in the list, the node selected in the tree is used
                // instead, so picking a folder still gives a result.
                if (selected == null)
                {
                    TreePath selPath = view.getTree().getSelectionPath();
                    if (selPath != null)
                    {
                        selected = selPath.getLastPathComponent();
                    }
                }
                if (selected != null)
                {
                    String retVal = ((FileTreeNode)selected).getUri().getDepURI().replace(
                        '\ue001', '\\');
                    // The entity path is mapped back to backslashes and its leading one is
                    // dropped, so the separator, setup, separator, run.exe path from above becomes
                    // setup\run.exe. A bare root path of length 1 returns null.
                    if (retVal.length() > 1)
                    {
                        // skip off leading backslash
                        return retVal.substring(1);
                    }
                }
            }
            return null;
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
            return null;
        }
    }

    /**
     * All three DocumentListener methods treat any text edit, attribute change included, as making
     * the panel dirty.
     */
    public void changedUpdate(DocumentEvent docEvent)
    {
        try
        {
            setDirty(true); // something changed
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * A missing class is rethrown as an Error, so callers need no checked-exception handling; this
     * is used only for the lazy caches of Swing class objects.
     */
    static Class classForName(String clsName)
    {
        try
        {
            return Class.forName(clsName);
        }
        catch (ClassNotFoundException nfe)
        {
            throw new NoClassDefFoundError(nfe.getMessage());
        }
    }

    //-------------------------------------------------------------------------
    // Autorun panel creation.
    //-------------------------------------------------------------------------

    protected Component createAutorunPanel(TipPanel tp)
    {
        // Builds one titled form each for Joliet and HFS autorun, made of an enable box, a file
        // field and a Browse button. Both forms are also registered with the given TipPanel so it
        // can show hints for them.
        try
        {
            //
            // Joliet autorun information
            //
            FormPanel jp = new FormPanel();
            // The enable box has two listeners: this panel, to mark it dirty, and a second
            // listener that is handed the Browse button.
            jolietAutorunCheckBox = new JCheckBox(bundle.getString("Enable"));
            jolietAutorunCheckBox.addChangeListener(this);
            jp.addFullRow(jolietAutorunCheckBox);
            JButton jolietBrowseButton = new JButton(bundle.getString("Btn.Browse"));
            // Unlike the HFS field, the Joliet field has no length limit, because it holds a
            // relative path with backslashes.
            jolietAutorunField = new JTextField("", 16);
            GuiUtils.removeCopyAndEnterBindings(jolietAutorunField);
            jolietAutorunField.getDocument().addDocumentListener(this);
            jolietAutorunCheckBox.addChangeListener(new ButtonStateListener(
                jolietBrowseButton, this));
            jp.addRow(new JLabel(bundle.getString("CDProps.autorun.file")),
                jolietAutorunField);
            jolietBrowseButton.addActionListener(new SaveActionListener(this));
            JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            p.add(jolietBrowseButton);
            jp.addFullRow(p);
            jp.setBorder(BorderFactory.createTitledBorder(bundle.getString(
                "CDProps.autorun.title.joliet")));
            jp.addFiller();
            //
            // HFS autorun information
            //
            FormPanel hp = new FormPanel();
            hfsAutorunCheckBox = new JCheckBox(bundle.getString("Enable"));
            hfsAutorunCheckBox.addChangeListener(this);
            hp.addFullRow(hfsAutorunCheckBox);
            JButton hfsBrowseButton = new JButton(bundle.getString("Btn.Browse"));
            // The HFS autorun name is limited to 11 characters, the same cutoff chooseHfsFile uses
            // to filter its list.
            Document field = new LengthLimitedDocument(11);
            hfsAutorunField = new JTextField(field, "", 11);
            GuiUtils.removeCopyAndEnterBindings(hfsAutorunField);
            hfsAutorunField.getDocument().addDocumentListener(this);
            hfsAutorunCheckBox.addChangeListener(new CheckBoxButtonListener(
                hfsBrowseButton, this));
            hp.addRow(new JLabel(bundle.getString("CDProps.autorun.file")),
                hfsAutorunField);
            hfsBrowseButton.addActionListener(new OptionsActionListener(this));
            p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            p.add(hfsBrowseButton);
            hp.addFullRow(p);
            hp.setBorder(BorderFactory.createTitledBorder(bundle.getString(
                "CDProps.autorun.title.hfs")));
            hp.addFiller();
            //
            // Add the two panels to the tp and then put them together in a VBox
            // which is returned.
            //
            tp.addTextCard(jp, bundle.getString("CDProps.autorun.cue.joliet"));
            // Each card is keyed by a whole form panel, so the cue shown depends on which of the
            // two forms the user is in.
            tp.addTextCard(hp, bundle.getString("CDProps.autorun.cue.hfs"));
            Box vb = Box.createVerticalBox();
            vb.add(jp);
            vb.add(hp);
            // Vertical glue keeps both forms at the top when the box is taller than they need.
            vb.add(Box.createVerticalGlue());
            return vb;
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
            return null;
        }
    }

    //-------------------------------------------------------------------------
    // Panel building
    //-------------------------------------------------------------------------

    protected JComponent createPlatformPane()
    {
        // Returns null after reporting any failure, so a caller in the constructor then adds a
        // null tab component.
        try
        {
            //
            // The checkboxes get their text on the right and all start
            // out selected.
            //
            isoCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
            // These setSelected(true) calls run after the constructor attached this panel and the
            // FilesPane listeners, so they enable every platform in the file view and raise the
            // dirty flag that the constructor clears at its end.
            isoCheckBox.setSelected(true);
            isoCheckBox.addChangeListener(new EnableGroupListener(this));
            jolietCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
            jolietCheckBox.setSelected(true);
            rripCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
            rripCheckBox.setSelected(true);
            hfsCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
            hfsCheckBox.setSelected(true);
            JPanel pp = new JPanel(new ListLayout());
            pp.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            //
            // Each platform checkbox is followed by its Options button,
            // except Joliet which has none.
            //
            Integer i = new Integer(30);
            if (MainRootPane.debugLogging)
            {
                System.out.println("Create ISO pane");
            }
            // The same constraint object is passed for each options button, so all three are
            // placed the same way in the ListLayout; Joliet gets no options button.
            pp.add(isoCheckBox);
            isoOptionsButton = new JButton(bundle.getString("Btn.Options"));
            isoOptionsButton.addActionListener(new FileActionListener(this));
            pp.add(isoOptionsButton, i);
            isoCheckBox.addChangeListener(new EnabledStateListener(this));
            pp.add(jolietCheckBox);
            if (MainRootPane.debugLogging)
            {
                System.out.println("Create RockRidge pane");
            }
            pp.add(rripCheckBox);
            rripOptionsButton = new JButton(bundle.getString("Btn.Options"));
            rripOptionsButton.addActionListener(new ResetActionListener(this));
            pp.add(rripOptionsButton, i);
            rripCheckBox.addChangeListener(new CheckBoxEnabledListener(this));
            if (MainRootPane.debugLogging)
            {
                System.out.println("Create MacHFS pane");
            }
            pp.add(hfsCheckBox);
            hfsOptionsButton = new JButton(bundle.getString("Btn.Options"));
            hfsOptionsButton.addActionListener(new RefreshActionListener(this));
            pp.add(hfsOptionsButton, i);
            hfsCheckBox.addChangeListener(new ToggleStateListener(this));
            if (MainRootPane.debugLogging)
            {
                System.out.println("Create CueCard");
            }
            // now we line up the tips
            TipPanel cuePane = new TipPanel();
            // Each check box and its options button share one hint text, so hovering either shows
            // the same cue.
            cuePane.addTextCard(isoCheckBox, bundle.getString(
                "CDProps.cue.ISO"));
            cuePane.addTextCard(isoOptionsButton, bundle.getString(
                "CDProps.cue.ISO"));
            cuePane.addTextCard(jolietCheckBox, bundle.getString(
                "CDProps.cue.Joliet"));
            cuePane.addTextCard(rripCheckBox, bundle.getString(
                "CDProps.cue.RockRidge"));
            cuePane.addTextCard(rripOptionsButton, bundle.getString(
                "CDProps.cue.RockRidge"));
            cuePane.addTextCard(hfsCheckBox, bundle.getString("CDProps."
                + "cue.HFS"));
            cuePane.addTextCard(hfsOptionsButton, bundle.getString(
                "CDProps.cue.HFS"));
            //
            // Now set up the GridBagLayout for the pane ...
            //
            GridBagConstraints c1 = new GridBagConstraints();
            // The grid has a full-width title in row 0; row 1 holds the platform list on the left
            // and the autorun panel on the right, which takes the extra width; row 2 holds the cue
            // pane, which takes all remaining space in both directions.
            GridBagConstraints c2 = new GridBagConstraints();
            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            c1.fill = GridBagConstraints.HORIZONTAL;
            c2.fill = GridBagConstraints.NONE;
            c3.fill = GridBagConstraints.HORIZONTAL;
            c4.fill = GridBagConstraints.BOTH;
            c1.anchor = GridBagConstraints.NORTH;
            c2.anchor = GridBagConstraints.NORTHWEST;
            c3.anchor = GridBagConstraints.NORTHEAST;
            c4.anchor = GridBagConstraints.NORTH;
            c1.gridx = 0;
            c1.gridy = 0;
            c1.gridwidth = GridBagConstraints.REMAINDER;
            c1.weightx = 1.0;
            c2.gridx = 0;
            c2.gridy = 1;
            c3.gridx = 1;
            c3.gridy = 1;
            c3.weightx = 1.0;
            c4.gridx = 0;
            c4.gridy = 2;
            c4.gridwidth = GridBagConstraints.REMAINDER;
            c4.weightx = 1.0;
            c4.weighty = 1.0;
            //
            // Build up the utility pane and add the platform options pane
            // pieces
            //
            JPanel pan = new JPanel(new GridBagLayout());
            pan.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            pan.add(MultiLineLabel.createLabel(Messages.getGuiBundle().
                getString("CDProps.PlatformTitle.text")), c1);
            pan.add(pp, c2);
            // createAutorunPanel must run before the cue pane is added, because it registers the
            // autorun forms as cards on that same cue pane.
            pan.add(createAutorunPanel(cuePane), c3);
            pan.add(cuePane, c4);
            return pan;
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
            return null;
        }
    }

    protected JComponent createGeneralPane()
    {
        try
        {
            //
            // First put together all the elements for the file naming and
            // CD IO related information ...
            //
            FormPanel p = new FormPanel();
            // The volume text fields were created and wired in the constructor; this only lays
            // them out with localized labels.
            p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            p.addLabeledRow(bundle.getString("CDProps.CDInfo.VolumeName"),
                volumeNameField);
            p.addLabeledRow(bundle.getString("CDProps.CDInfo.Publisher"),
                publisherField);
            p.addLabeledRow(bundle.getString("CDProps.CDInfo.Preparer"),
                preparerField);
            p.addLabeledRow(bundle.getString("CDProps.CDInfo.Application"),
                applicationField);
            p.addLabeledRow(bundle.getString("CDProps.CDInfo.CopyrightFile"),
                copyrightFileField);
            p.addLabeledRow(bundle.getString("CDProps.CDInfo.AbstractFile"),
                abstractFileField);
            p.addLabeledRow(bundle.getString("CDProps.CDInfo.BiblioFile"),
                biblioFileField);
            //
            // For the file information we need to set things up in a
            // different orientation ...
            //
            JPanel jp = new JPanel(new ListLayout());
            jp.setAlignmentY(JPanel.BOTTOM_ALIGNMENT);
            JPanel f = new JPanel(new ListLayout());
            // The sort radios are added in the order size, date, name, but none is selected here,
            // and neither is any direction or date radio; setCDInfo is what first selects them.
            f.add(sortBySizeRadio = new JRadioButton(bundle.getString("CDProps."
                + "sort.size")));
            f.add(sortByDateRadio = new JRadioButton(bundle.getString("CDProps."
                + "sort.date")));
            f.add(sortByNameRadio = new JRadioButton(bundle.getString("CDProps."
                + "sort.name")));
            ButtonGroup bgSort = new ButtonGroup();
            bgSort.add(sortByNameRadio);
            bgSort.add(sortByDateRadio);
            bgSort.add(sortBySizeRadio);
            // Sort, direction and date radios all report to this panel, so changing any of them
            // marks it dirty.
            sortByNameRadio.addChangeListener(this);
            sortByDateRadio.addChangeListener(this);
            sortBySizeRadio.addChangeListener(this);
            JPanel h = new JPanel(new ListLayout());
            h.add(sortAscendingRadio = new JRadioButton(bundle.getString(
                "CDProps.sort.ascend")));
            h.add(sortDescendingRadio = new JRadioButton(bundle.getString(
                "CDProps.sort.descend")));
            ButtonGroup bgOrder = new ButtonGroup();
            bgOrder.add(sortAscendingRadio);
            bgOrder.add(sortDescendingRadio);
            sortAscendingRadio.addChangeListener(this);
            sortDescendingRadio.addChangeListener(this);
            Box sortBox = Box.createHorizontalBox();
            sortBox.add(f);
            sortBox.add(h);
            jp.add(sortBox);
            jp.setBorder(BorderFactory.createTitledBorder(bundle.getString(
                "CDProps.sort.title")));
            //
            // Yet again we scoot on past to create the date related radio
            // buttons.
            //
            JPanel dp = new JPanel(new ListLayout());
            // Bottom alignment matches the sort panel, so the two titled boxes line up when placed
            // side by side.
            dp.setAlignmentY(JPanel.BOTTOM_ALIGNMENT);
            dp.setBorder(BorderFactory.createTitledBorder(bundle.getString(
                "CDProps.date.title")));
            dp.add(dateModifiedRadio = new JRadioButton(bundle.getString(
                "CDProps.date.filemod")));
            dp.add(dateRecordedRadio = new JRadioButton(bundle.getString(
                "CDProps.date.record")));
            dp.add(Box.createVerticalGlue());
            ButtonGroup dbg = new ButtonGroup();
            dbg.add(dateModifiedRadio);
            dbg.add(dateRecordedRadio);
            dateModifiedRadio.addChangeListener(this);
            dateRecordedRadio.addChangeListener(this);
            //
            // Sort and date panels side by side
            //
            Box hy = Box.createHorizontalBox();
            hy.add(jp);
            hy.add(Box.createHorizontalStrut(4));
            hy.add(dp);
            hy.add(Box.createHorizontalGlue());
            //
            // We build a tip card here with these pieces
            //
            TipPanel tp = new TipPanel();
            // Hints are keyed by the three blocks, so the text field area, the sort panel and the
            // date panel each show their own cue.
            tp.addTextCard(p, bundle.getString("CDProps.cue.general"));
            tp.addTextCard(jp, bundle.getString("CDProps.cue.sort"));
            tp.addTextCard(dp, bundle.getString("CDProps.cue.date"));
            //
            // Finally put together the proper VBox structure and set things
            // up.
            //
            Box b = Box.createVerticalBox();
            b.add(p);
            b.add(Box.createVerticalStrut(4));
            b.add(hy);
            b.add(Box.createVerticalStrut(4));
            b.add(tp);
            b.add(Box.createVerticalStrut(0));
            JPanel temp = new JPanel(new BorderLayout());
            temp.add(b, BorderLayout.CENTER);
            temp.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            return temp;
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
            return null;
        }
    }

    /**
     * Walks the listener array from the end in steps of two, because EventListenerList stores
     * class and listener pairs; listeners therefore run from newest to oldest. A single
     * ChangeEvent is created lazily and shared by all of them.
     */
    protected void fireStateChanged(Object source)
    {
        try
        {
            ChangeEvent evt = null;
            Object[] el = listenerList.getListenerList();
            for (int i = el.length - 2; i >= 0; i -= 2)
            {
                if (el[i] == ((changeListenerClass != null) ? changeListenerClass :
                    (changeListenerClass = classForName("javax.swing.event.ChangeListener"))))
                {
                    if (evt == null)
                    {
                        evt = new ChangeEvent(source);
                    }
                    ((ChangeListener)el[i + 1]).stateChanged(evt);
                }
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    //-------------------------------------------------------------------------
    // CDInfo related methods which get the data out of the panel.
    //-------------------------------------------------------------------------

    public CDInfo getCDInfo()
    {
        // Builds a new CDInfo from the controls instead of changing cdInfo. Option panes that were
        // never opened add nothing, so their settings keep CDInfo's own defaults.
        try
        {
            CDInfo newInfo = new CDInfo();
            newInfo.setVolumeName(volumeNameField.getText());
            newInfo.setPublisher(publisherField.getText());
            newInfo.setPreparer(preparerField.getText());
            newInfo.setApplication(applicationField.getText());
            newInfo.setCopyrightFile(copyrightFileField.getText());
            newInfo.setAbstractFile(abstractFileField.getText());
            newInfo.setBiblioFile(biblioFileField.getText());
            newInfo.setIsoEnabled(isoCheckBox.isSelected());
            // The level falls back to 1 when neither radio 2 nor radio 3 is selected.
            if (iso2Radio.isSelected())
            {
                newInfo.setIsoLevel(2);
            }
            else if (iso3Radio.isSelected())
            {
                newInfo.setIsoLevel(3);
            }
            else
            {
                newInfo.setIsoLevel(1);
            }
            newInfo.setJolietEnabled(jolietCheckBox.isSelected());
            newInfo.setRockRidgeEnabled(rripCheckBox.isSelected());
            newInfo.setMacHFSEnabled(hfsCheckBox.isSelected());
            if (rockRidgeOptions != null)
            {
                rockRidgeOptions.saveTo(newInfo);
            }
            if (patternOptions != null)
            {
                patternOptions.saveToInfo(newInfo);
            }
            // A disabled autorun is stored as null, and setCDInfo turns null back into an
            // unchecked box with an empty field.
            newInfo.setJolietAutorun(jolietAutorunCheckBox.isSelected() ?
                jolietAutorunField.getText() : null);
            newInfo.setHfsAutorun(hfsAutorunCheckBox.isSelected() ?
                hfsAutorunField.getText() : null);
            // sort order: 0/1 name, 4/5 date, 2/3 size (even ascending, odd descending)
            if (sortAscendingRadio.isSelected())
            {
                // The ascending branch and the descending branch each map the selected key to one
                // code, for example date with descending gives 5. If no sort-key radio is
                // selected, setSortOrder is not called at all.
                if (sortByNameRadio.isSelected())
                {
                    newInfo.setSortOrder(0);
                }
                else if (sortByDateRadio.isSelected())
                {
                    newInfo.setSortOrder(4);
                }
                else if (sortBySizeRadio.isSelected())
                {
                    newInfo.setSortOrder(2);
                }
            }
            else if (sortByNameRadio.isSelected())
            {
                newInfo.setSortOrder(1);
            }
            else if (sortByDateRadio.isSelected())
            {
                newInfo.setSortOrder(5);
            }
            else if (sortBySizeRadio.isSelected())
            {
                newInfo.setSortOrder(3);
            }
            // Date mode is 1 only when the recorded-date radio is selected; modified or no
            // selection gives 0.
            if (dateRecordedRadio.isSelected())
            {
                newInfo.setDateMode(1);
            }
            else
            {
                newInfo.setDateMode(0);
            }
            // The FilesPane writes its own state into the result last.
            filesPane.updateCDInfo(newInfo);
            return newInfo;
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
            return null;
        }
    }

    /**
     * Hands out a copy made by the FilesPane, so callers do not share the live file tree.
     */
    public EntityFactory getEntityFactory()
    {
        try
        {
            return filesPane.createFactoryCopy();
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
            return null;
        }
    }

    public void insertUpdate(DocumentEvent docEvent)
    {
        try
        {
            setDirty(true); // something changed
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Shows the HFS options button only when feature 7 is supported, then passes the new license
     * to the FilesPane. It then restores the FilesPane's four platform switches from the current
     * check boxes.
     */
    public void licenseChanged(License newLicense)
    {
        try
        {
            hfsOptionsButton.setVisible(IsoFeatureFlags.isSupported(7));
            filesPane.licenseChanged(newLicense);
            filesPane.setStdUnixEnabled(isoCheckBox.isSelected());
            filesPane.setPreviewEnabled(rripCheckBox.isSelected());
            filesPane.setJolietEnabled(jolietCheckBox.isSelected());
            filesPane.setMacHFSEnabled(hfsCheckBox.isSelected());
            if (tabbedPane != null)
            {
                // Index 2 is the Platform tab; with no tabs there is nothing to enable.
                tabbedPane.setEnabledAt(2, IsoFeatureFlags.isSupported(3));
            }
            repaint();
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    protected void showIsoLevelDialog()
    {
        try
        {
            // Built once: adding the three level radios here moves them into this panel, and
            // updateUI depends on that.
            if (isoLevelPanel == null)
            {
                isoLevelPanel = new JPanel(new BorderLayout());
                JPanel ctl = new JPanel(new ListLayout());
                ctl.add(iso1Radio);
                ctl.add(iso2Radio);
                ctl.add(iso3Radio);
                isoLevelPanel.add(ctl, BorderLayout.WEST);
                TipPanel tp = new TipPanel();
                tp.addTextCard(iso1Radio, bundle.getString("CDProps."
                    + "cue.ISO1"));
                tp.addTextCard(iso2Radio, bundle.getString("CDProps."
                    + "cue.ISO2"));
                tp.addTextCard(iso3Radio, bundle.getString("CDProps.cue."
                    + "ISO3"));
                isoLevelPanel.add(tp, BorderLayout.CENTER);
            }
            // The current level is saved so a cancel can restore it; setting back the radio that
            // was selected deselects the others through their ButtonGroup.
            boolean iso1 = iso1Radio.isSelected();
            boolean iso2 = iso2Radio.isSelected();
            boolean iso3 = iso3Radio.isSelected();
            OkCancelDialog dlg = new OkCancelDialog(this,
                bundle.getString("CDProps.PlatformTitle.ISO"),
                isoLevelPanel);
            if (!dlg.showDialog())
            {
                iso1Radio.setSelected(iso1);
                iso2Radio.setSelected(iso2);
                iso3Radio.setSelected(iso3);
            }
            else
            {
                setDirty(true);
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    protected void showPatternDialog()
    {
        try
        {
            // The pane is built on first use from cdInfo; after that it keeps its own state
            // between dialogs.
            if (patternOptions == null)
            {
                patternOptions = new MacHFSOptionPane();
                if (cdInfo != null)
                {
                    patternOptions.loadFromInfo(cdInfo);
                }
            }
            MacHFSFileDecoder decoder = filesPane.getMacHFSDecoder();
            // A pattern decoder already held by the FilesPane takes precedence over the values
            // from cdInfo.
            if (decoder instanceof PatternFileDecoder)
            {
                patternOptions.loadFromDecoder((PatternFileDecoder)decoder);
            }
            HfsOptionDialog dlg = new HfsOptionDialog((JFrame)
                SwingUtilities.getAncestorOfClass((frameClass != null) ?
                frameClass : (frameClass = classForName(
                "javax.swing.JFrame")), this),
                patternOptions);
            // The dialog is placed 10 pixels inside this panel's bounds on each side: bounds of
            // (0, 0, 600, 400) give (10, 10, 580, 380).
            Rectangle r = getBounds();
            r.x += 10;
            r.width -= 20;
            r.y += 10;
            r.height -= 20;
            dlg.setBounds(r);
            if (dlg.showDialog())
            {
                // Only OK installs a new decoder built from the pane; cancel leaves the FilesPane
                // decoder as it was.
                filesPane.setMacHFSDecoder(patternOptions.buildDecoder());
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    protected void showRockRidgeOptions()
    {
        try
        {
            if (rockRidgeOptions == null)
            {
                rockRidgeOptions = new RockRidgeOptionPane(cdInfo);
            }
            // The pane's current values are copied into a scratch CDInfo before the dialog opens,
            // so a cancel can undo edits made in the dialog.
            CDInfo tempInfo = new CDInfo();
            rockRidgeOptions.saveTo(tempInfo);
            OkCancelDialog dlg = new OkCancelDialog(this,
                bundle.getString("RockRidgeOptionPane.title"),
                rockRidgeOptions);
            if (!dlg.showDialog())
            {
                // restore the options saved before the dialog was shown
                rockRidgeOptions.loadFrom(tempInfo);
            }
            else
            {
                setDirty(true);
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void refreshFiles()
    {
        try
        {
            filesPane.reloadFilesystems();
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void removeChangeListener(ChangeListener l)
    {
        try
        {
            listenerList.remove((changeListenerClass != null) ? changeListenerClass :
                (changeListenerClass = classForName("javax.swing.event.ChangeListener")),
                l);
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void removeUpdate(DocumentEvent docEvent)
    {
        try
        {
            setDirty(true); // something changed
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * The chooser starts from the field's current text; a null result, from a cancel or an empty
     * list, leaves the field alone.
     */
    public void browseHfsFile()
    {
        try
        {
            String oldFile = hfsAutorunField.getText();
            String result = chooseHfsFile(oldFile);
            if (result == null)
            {
                return;
            }
            else if (oldFile == null || !oldFile.equals(result))
            {
                hfsAutorunField.setText(result);
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void browseJolietFile()
    {
        try
        {
            String oldFile = jolietAutorunField.getText();
            String result = chooseJolietFile(oldFile);
            if (result == null)
            {
                return;
            }
            else if (oldFile == null || !oldFile.equals(result))
            {
                jolietAutorunField.setText(result);
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void setCDInfo(CDInfo info)
    {
        try
        {
            // The object is kept for option panes created later, which load their values from it.
            cdInfo = info;
            // Each setter here fires the listeners attached in the constructor, so loading values
            // can leave the panel dirty; a clean state needs setDirty(false) afterwards.
            volumeNameField.setText(info.getVolumeName());
            publisherField.setText(info.getPublisher());
            preparerField.setText(info.getPreparer());
            applicationField.setText(info.getApplication());
            copyrightFileField.setText(info.getCopyrightFile());
            abstractFileField.setText(info.getAbstractFile());
            biblioFileField.setText(info.getBiblioFile());
            isoCheckBox.setSelected(info.isIsoEnabled());
            if (info.getIsoLevel() == 2)
            {
                iso2Radio.setSelected(true);
            }
            else if (info.getIsoLevel() == 3)
            {
                iso3Radio.setSelected(true);
            }
            else
            {
                iso1Radio.setSelected(true);
            }
            jolietCheckBox.setSelected(info.isJolietEnabled());
            rripCheckBox.setSelected(info.isRockRidgeEnabled());
            hfsCheckBox.setSelected(info.isMacHFSEnabled());
            // Only option panes that already exist are updated; one created later reads cdInfo
            // instead.
            if (rockRidgeOptions != null)
            {
                rockRidgeOptions.loadFrom(info);
            }
            if (patternOptions != null)
            {
                patternOptions.loadFromInfo(info);
            }
            String temp = info.getJolietAutorun();
            if (temp == null)
            {
                jolietAutorunCheckBox.setSelected(false);
                jolietAutorunField.setText("");
            }
            else
            {
                jolietAutorunCheckBox.setSelected(true);
                jolietAutorunField.setText(temp);
            }
            temp = info.getHfsAutorun();
            if (temp == null)
            {
                hfsAutorunCheckBox.setSelected(false);
                hfsAutorunField.setText("");
            }
            else
            {
                hfsAutorunCheckBox.setSelected(true);
                hfsAutorunField.setText(temp);
            }
            // sort order: 0/1 name, 4/5 date, 2/3 size (even ascending, odd descending)
            int sortValue = info.getSortOrder();
            // Codes outside 0 to 5 match no case and leave the sort radios as they were.
            switch (sortValue)
            {
            case 0:
                sortByNameRadio.setSelected(true);
                sortAscendingRadio.setSelected(true);
                break;
            case 1:
                sortByNameRadio.setSelected(true);
                sortDescendingRadio.setSelected(true);
                break;
            case 4:
                sortByDateRadio.setSelected(true);
                sortAscendingRadio.setSelected(true);
                break;
            case 5:
                sortByDateRadio.setSelected(true);
                sortDescendingRadio.setSelected(true);
                break;
            case 2:
                sortBySizeRadio.setSelected(true);
                sortAscendingRadio.setSelected(true);
                break;
            case 3:
                sortBySizeRadio.setSelected(true);
                sortDescendingRadio.setSelected(true);
                break;
            }
            sortValue = info.getDateMode();
            // Any date mode other than 1 selects the file-modified radio.
            switch (sortValue)
            {
            case 1:
                dateRecordedRadio.setSelected(true);
                break;
            default:
                dateModifiedRadio.setSelected(true);
            }
            filesPane.applyCDInfo(info);
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void setDirty(boolean f)
    {
        try
        {
            if (f == dirty)
            {
                return;
            }
            dirty = f;
            fireStateChanged(this);
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void setEntityFactory(EntityFactory factory)
    {
        try
        {
            // The new factory goes to the FilesPane first, because the decoder checks below read
            // from the FilesPane.
            filesPane.setEntityFactory(factory);
            MacHFSFileDecoder decoder = filesPane.getMacHFSDecoder();
            if (decoder instanceof PatternFileDecoder)
            {
                // With a pattern decoder and no pane yet, nothing more is needed, because
                // showPatternDialog loads the pane from the decoder when the pane is first
                // created.
                if (patternOptions == null)
                {
                    return;
                }
                patternOptions.loadFromDecoder((PatternFileDecoder)decoder);
            }
            else if (patternOptions != null)
            {
                patternOptions.resetDefaults();
                filesPane.setMacHFSDecoder(patternOptions.buildDecoder());
            }
            else
            {
                filesPane.setMacHFSDecoder(new PatternFileDecoder(true));
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    public void stateChanged(ChangeEvent evt)
    {
        try
        {
            setDirty(true); // something changed
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * JComponent's constructor calls updateUI before this class's fields are set, so every field
     * is null on that first call and each one is checked. Option panes not inside this component's
     * tree are refreshed by hand when the look and feel changes.
     */
    public void updateUI()
    {
        try
        {
            super.updateUI();
            if (patternOptions != null)
            {
                SwingUtilities.updateComponentTreeUI(patternOptions);
            }
            if (rockRidgeOptions != null)
            {
                SwingUtilities.updateComponentTreeUI(rockRidgeOptions);
            }
            if (isoLevelPanel != null)
            {
                // the ISO level radios live inside this panel
                SwingUtilities.updateComponentTreeUI(isoLevelPanel);
                // Once the ISO level panel exists the radios are its children and are already
                // refreshed, so the separate radio updates below are skipped.
                return;
            }
            // Until the ISO level dialog is first shown, the level radios belong to no container,
            // so each one needs its own refresh.
            if (iso1Radio != null)
            {
                SwingUtilities.updateComponentTreeUI(iso1Radio);
            }
            if (iso2Radio != null)
            {
                SwingUtilities.updateComponentTreeUI(iso2Radio);
            }
            if (iso3Radio != null)
            {
                SwingUtilities.updateComponentTreeUI(iso3Radio);
            }
        }
        catch (Throwable t)
        {
            new ErrorReporter().reportError(this, t);
        }
    }
}
