/*
 * Builds the main window's root pane: a properties panel in the centre, a toolbar above, a license
 * status label below, and a menu bar whose items are Action objects that forward to methods here.
 * Layouts are saved as three serialized objects and read back through a class filter. Window size,
 * look and feel, divider positions and the last used directories go to a separate preferences
 * file. chooserGuard holds back chooser commands until the file choosers exist, and
 * appleEventGuard holds back the Mac OS handlers until construction ends. setBusy raises a
 * blocking glass pane during long work.
 */
package com.torlaria.melrovia.gui;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJQuitHandler;
import com.melrovia.CDInfo;
import com.melrovia.DemoEntityFactory;
import com.melrovia.EntityFactory;
import com.melrovia.IsoImageWriter;
import com.melrovia.MacTypeCodes;
import com.melrovia.MountableEntityFactory;
import com.torlaria.fs.AppleUnixFilesystem;
import com.torlaria.fs.FSFile;
import com.torlaria.fs.FTPFilesystem;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.JarFilesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.MultiFilesystem;
import com.torlaria.fs.NTFS_SFM_Filesystem;
import com.torlaria.fs.RemoteFileSystemView;
import com.torlaria.fs.TarFilesystem;
import com.torlaria.splash.FTPConnectDialog;
import com.torlaria.splash.FTPStatusPanel;
import com.torlaria.splash.FileChooserPlus;
import com.torlaria.splash.GuiUtils;
import com.torlaria.splash.ImageLoader;
import com.torlaria.splash.LookAndFeelMenu;
import com.torlaria.splash.MacFileFilter;
import com.torlaria.splash.MultiLineLabel;
import com.torlaria.splash.UrlAction;
import com.torlaria.splash.Wizard;
import com.torlaria.license.License;
import com.torlaria.license.LicenseListener;
import com.torlaria.net.FTP;
import com.torlaria.util.Gate;
import com.torlaria.util.Platform;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * Besides being the root pane, the class answers four kinds of callbacks: license changes through
 * licenseChanged, dirty-state changes from the properties panel through stateChanged, and the MRJ
 * quit, open-document and about events through handleQuit, handleOpenFile and handleAbout.
 */
public final class MainRootPane extends JRootPane implements LicenseListener, ChangeListener, MRJQuitHandler,
        MRJOpenDocumentHandler, MRJAboutHandler
{
    /**
     * Only gates diagnostic printing. It is a mutable static, so the constructor's trace lines
     * appear only if it is set before the pane is created.
     */
    public static boolean debugLogging = false;

    /**
     * The option flags below are read once, when the class is initialised, so changing an option
     * afterwards does not affect them. When this one is true the constructor builds the choosers
     * on a low-priority thread; when false they are built before the constructor returns.
     */
    public static boolean chooserInBackground = Messages.getBooleanOption("ChoosersInBackground");

    public static boolean fsViewEnabled = Messages.getBooleanOption("FSView");

    /**
     * When true, connectFtp also adds every new FTP filesystem to multiFilesystem under the URL's
     * host name.
     */
    public static boolean multiFsEnabled = Messages.getBooleanOption("MultiFS");

    /**
     * Decides only whether the wizard menu is shown; the wizard action itself is always created by
     * initActions.
     */
    public static boolean wizardEnabled = Messages.getBooleanOption("Wizard");

    // Preference tags of the older tagged format
    // If you add more, edit readPreferences to read them
    protected static final int TAG_WINSIZE = 0;

    protected static final int TAG_PLAF = 1;

    /**
     * In the older tagged format, TAG_DIVIDER, TAG_DIVIDER_SOURCE and TAG_DIVIDER_TARGET are each
     * followed by a raw int written with writeInt. Every other tag, known or not, is followed by
     * exactly one serialized object, and readPreferences depends on that when it skips unknown
     * tags.
     */
    protected static final int TAG_DIVIDER = 2;

    protected static final int TAG_DIVIDER_SOURCE = 3;

    protected static final int TAG_DIVIDER_TARGET = 4;

    protected static final int TAG_SOURCES = 5;

    protected static final int TAG_DIR_CDE = 6;

    protected static final int TAG_DIR_ISO = 7;

    /** Ends the list of tagged entries */
    protected static final int TAG_END = -1;

    /** Marks a file holding the whole preferences table */
    protected static final int TAG_TABLE = -2;

    /** Window size preferences key */
    public static final String KEY_WINSIZE = "winsize";

    /** Pluggable look and feel preferences key */
    public static final String KEY_PLAF = "plaf";

    /**
     * The three divider keys map to Integer pixel positions. When a key is absent,
     * applyPreferences falls back to proportional positions: 0.5 for the main split, and 0.25 for
     * the source and target splits.
     */
    public static final String KEY_DIVIDER = "divider";

    public static final String KEY_DIVIDER_SOURCE = "divider.source";

    public static final String KEY_DIVIDER_TARGET = "divider.target";

    /** Registered sources preferences key */
    public static final String KEY_SOURCES = "sources";

    /** CD directory preferences key */
    public static final String KEY_DIR_CDE = "dir.cde";

    /** Image directory preferences key */
    public static final String KEY_DIR_ISO = "dir.iso";

    /**
     * The classes a layout file may hold (what saveLayoutTo writes); reading one refuses any other. The number
     * format of the mounts brings the java.text classes, a Hashtable checks its table as Map$Entry[], and a
     * source icon holds its AccessibleImageIcon once an assistive technology has asked for it.
     */
    public static final ObjectInputFilter LAYOUT_FILTER = ObjectInputFilter.Config.createFilter(
            "com.torlaria.**;com.melrovia.**;java.lang.Enum;java.lang.Integer;java.lang.Long;java.lang.Number;"
            + "java.lang.Object;java.lang.String;java.math.RoundingMode;java.net.URL;java.text.DecimalFormat;"
            + "java.text.DecimalFormatSymbols;java.text.Format;java.text.NumberFormat;java.util.Hashtable;"
            + "java.util.Locale;java.util.Map$Entry;java.util.Vector;javax.swing.ImageIcon;"
            + "javax.swing.ImageIcon$AccessibleImageIcon;!*");

    // Fields
    private Gate chooserGuard = new Gate();

    /**
     * Opened as the constructor's last step. handleAbout, handleOpenFile and handleQuit await it
     * and return without acting when await returns false.
     */
    private Gate appleEventGuard = new Gate();


    // Dialogs
    private FileChooserPlus openChooser;

    private FileChooserPlus saveChooser;

    private FileChooserPlus createChooser;
    
    /**
     * Stays null unless the static setFileSystemView sets it. Once set, every chooser created
     * afterwards uses it. updateUI also sets it again on the three main choosers after refreshing
     * their look.
     */
    private RemoteFileSystemView fileSystemView = null;

    /**
     * Last directory used to open or save a layout. It is persisted under KEY_DIR_CDE and set to
     * null on restore if it no longer exists as a directory. promptAndCreateImage also seeds it
     * from isoDirectory when it is still null.
     */
    private File cdDirectory = null;

    /**
     * Last directory an image was written to. The create chooser prefers it over cdDirectory. It
     * is persisted under KEY_DIR_ISO and checked the same way on restore.
     */
    private File isoDirectory = null;

    private Action exitAction;

    private Action newAction;

    private Action openAction;

    private Action saveAction;

    private Action saveAsAction;

    private Action createImageAction;

    private Action helpContentsAction;

    private Action aboutAction;

    private Action licenseAction;

    private Action connectFtpAction;

    private Action openZipAction;

    private Action openTarAction;

    private Action openSfmAction;

    private Action refreshAction;

    private Action bugReportAction;

    private Action acrobatWizardAction;

    private CDPropertiesPanel propertiesPanel;

    private JLabel licenseLabel;

    /**
     * Assigned only through the static setFilesystem. connectFtp uses it when multiFsEnabled is
     * true, so it has to be set before any connection made under that flag.
     */
    private MultiFilesystem multiFilesystem;

    /**
     * Null means an untitled document. saveCurrent uses it to choose between saving in place and
     * prompting with Save As.
     */
    private File currentFile = null;

    /**
     * Checked when a connection is made, so toggling it affects only later FTP connections.
     */
    private boolean ftpListenerEnabled = true;

    // Container state
    private MouseListener glassPaneListener;

    private Cursor waitCursor = null;

    private Cursor defaultCursor = null;

    /**
     * One status panel, attached as progress listener to every FTP connection made while
     * ftpListenerEnabled is true.
     */
    private FTPStatusPanel ftpProgressListener = new FTPStatusPanel();

    //----------------------------------------------------------------------------------------
    private static final String EVAL_LICENSE_TEXT = "This CD was created using an evaluation license of CDEveryWhere. If you would\n"
                                                  + "like to register please contact Sample Vendor, LLC at\n"
                                                  + "http://www.vendor.example.\n";

    /**
     * createImage places this header before the agreement text read from the license manager. The
     * agreement follows directly after the header's trailing blank line.
     */
    private static final String PERSONAL_LICENSE_TEXT = 
        "This CD was created using a personal license of CDEveryWhere. There are\n"
      + "restrictions that apply to distribution of the image file and/or CD created\n"
      + "from the image file. The creator of the image agreed to be bound by these\n"
      + "restrictions by using the CDEveryWhere software. Attached is a copy of the\n"
      + "license agreement\n\n";

    // Class fields
    private static final FileFilter cdFileFilter;

    private static final FileFilter isoFileFilter;

    private static final FileFilter isoGzFileFilter;

    private static final FileFilter isoZipFileFilter;

    private static final FileFilter zipFileFilter;

    private static final FileFilter tarFileFilter;

    private static final FileView fileView;
    
    /**
     * Set in the static initialiser. If the ImageLoader constructor throws, the error is reported
     * and this stays null while class initialisation goes on.
     */
    protected static ImageLoader imageLoader;

    //----------------------------------------------------------------------------------------
    private class ConnectFtpAction extends AbstractAction
    {
        /**
         * Each action subclass here holds no state and forwards actionPerformed to one method of
         * the enclosing pane. Name, description and icon are attached afterwards by initActions.
         */
        public void actionPerformed(ActionEvent e)
        {
            connectFtp();
        }
    }

    private class OpenZipAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            openZipImage();
        }
    }

    private class SaveAsAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            saveDocumentAs();
        }
    }

    private class AcrobatWizardAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            showPanelDialog();
        }
    }

    private class CreateImageAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            createImage();
        }
    }

    private class OpenSfmAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            openSfmImage();
        }
    }

    private class RefreshAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            refreshView();
        }
    }

    private class BugReportAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            showBugReport();
        }
    }

    private class ExitAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            exitApplication();
        }
    }

    private class HelpContentsAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            showHelpContents();
        }
    }

    private class AboutAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            showStartupDialog();
        }
    }

    private class LicenseAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            refreshLicense();
        }
    }

    private class NewAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            newDocument();
        }
    }

    private class OpenAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            openDocument();
        }
    }

    private class OpenTarAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            openTarImage();
        }
    }

    private class SaveAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            saveCurrent();
        }
    }

    //----------------------------------------------------------------------------------------
    static {
        // The error is reported with no parent component. Because the block does not rethrow, the
        // file filters below are still built and class initialisation does not fail.
        try {
            imageLoader = new ImageLoader(MainRootPane.class, false);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(null, ex);
        }

        // The .cde and .iso filters carry Mac creator and type codes in addition to their
        // extension. The compressed-image, zip and tar filters are built with null codes.
        cdFileFilter = new MacFileFilter(Messages.getGuiBundle().getString("CDEveryWhere.FilterDesc.cde"), ".cde",
                MacTypeCodes.appCreator, MacTypeCodes.cdeType);

        isoFileFilter = new MacFileFilter(Messages.getGuiBundle().getString("CDEveryWhere.FilterDesc.iso"), ".iso",
                MacTypeCodes.appCreator, MacTypeCodes.isoType);

        isoGzFileFilter = new MacFileFilter(Messages.getGuiBundle().getString("CDEveryWhere.FilterDesc.iso.gz"),
                ".iso.gz", null, null);

        isoZipFileFilter = new MacFileFilter(Messages.getGuiBundle().getString("CDEveryWhere.FilterDesc.iso.zip"),
                ".iso.zip", null, null);

        zipFileFilter = new MacFileFilter(Messages.getGuiBundle().getString("CDEveryWhere.FilterDesc.zip"), ".zip",
                null, null);

        tarFileFilter = new MacFileFilter(Messages.getGuiBundle().getString("CDEveryWhere.FilterDesc.tar"), ".tar",
                null, null);

        // One FileView instance is shared by every chooser this class creates.
        fileView = new CdFileView();
    }

    // Constructor
    public MainRootPane()
    {
        // JRootPane's constructor calls updateUI before this class's field initialisers run. That
        // is why the updateUI override checks each chooser for null.
        super();
        try {
            if (debugLogging)
                System.err.println("Creating CDEveryWhere container");
            // The glass pane gets its wait cursor and blocking mouse listener once, here. setBusy
            // only toggles its visibility, so while busy the pane covers the window, shows the
            // wait cursor and takes the mouse events.
            glassPaneListener = new GlassPaneBlocker();
            Component gp = getGlassPane();
            gp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            gp.addMouseListener(glassPaneListener);
            if (debugLogging)
                System.err.println("Registering Apple Events");
            // The handlers are registered before the rest of the pane exists. Each one awaits
            // appleEventGuard, which is opened only at the end, so an early quit, open or about
            // event is not acted on against a half-built pane.
            MRJApplicationUtils.registerQuitHandler(this);
            MRJApplicationUtils.registerOpenDocumentHandler(this);
            MRJApplicationUtils.registerAboutHandler(this);
            setDoubleBuffered(true);
            if (debugLogging)
                System.err.println("Creating CDPropertiesPanel");
            getContentPane().setLayout(new BorderLayout());
            propertiesPanel = new CDPropertiesPanel();
            // Makes this pane hear the panel's change events, so stateChanged can keep
            // saveAction's enabled state in step with the panel's dirty flag.
            propertiesPanel.addChangeListener(this);
            if (debugLogging)
                System.err.println("Adding props to licensing agent listener list");
            // The panel is added as a license listener before this pane adds itself further down.
            // Both registrations go to the same license manager instance.
            LicenseManager.getInstance().addListener(propertiesPanel);
            getContentPane().add(propertiesPanel, BorderLayout.CENTER);
            if (debugLogging)
                System.err.println("Creating licensee display for status bar");
            // Starts with the unregistered text. updateLicenseLabel rewrites it whenever
            // licenseChanged runs.
            licenseLabel = new JLabel(Messages.getGuiBundle().getString("CDEveryWhere.License.unreg"));
            licenseLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                    .createEmptyBorder(0, 5, 5, 5), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
            getContentPane().add(licenseLabel, BorderLayout.SOUTH);
            if (debugLogging)
                System.err.println("Creating actions");
            // Must run before the menus and toolbar are built, because menu.add and toolBar.add
            // read the action fields it fills.
            initActions();
            if (debugLogging)
                System.err.println("Creating menu bar");
            JMenuBar menuBar = new JMenuBar();
            JMenu menu = new JMenu(Messages.getCommandBundle().getString("CDEveryWhere.Menu.File.name"));
            // A mnemonic is the first character of its resource string. An empty string throws
            // StringIndexOutOfBoundsException, which the outer catch reports, and the rest of the
            // constructor is then skipped.
            menu.setMnemonic(Messages.getCommandBundle().getString("CDEveryWhere.Menu.File.mnemonic").charAt(0));
            JMenuItem it;
            (it = menu.add(newAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.New.mnemonic").charAt(0));
            // The accelerator text is parsed by GuiUtils.parseKeyStroke. Save As, the Image,
            // Source and Wizard items, About and License get mnemonics only.
            it.setAccelerator(GuiUtils.parseKeyStroke(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.New.accelerator")));
            (it = menu.add(openAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Open.mnemonic").charAt(0));
            it.setAccelerator(GuiUtils.parseKeyStroke(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Open.accelerator")));
            (it = menu.add(saveAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Save.mnemonic").charAt(0));
            it.setAccelerator(GuiUtils.parseKeyStroke(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Save.accelerator")));
            (it = menu.add(saveAsAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.SaveAs.mnemonic").charAt(0));
            menu.addSeparator();
            (it = menu.add(refreshAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Refresh.mnemonic").charAt(0));
            it.setAccelerator(GuiUtils.parseKeyStroke(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Refresh.accelerator")));
            menu.addSeparator();
            (it = menu.add(exitAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Exit.mnemonic").charAt(0));
            it.setAccelerator(GuiUtils.parseKeyStroke(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Exit.accelerator")));
            menuBar.add(menu);
            // Image menu
            menu = new JMenu(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Image.name"));
            menu.setMnemonic(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Image.mnemonic").charAt(0));
            (menu.add(createImageAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.CreateImage.mnemonic").charAt(0));
            menuBar.add(menu);
            // Sources menu
            menu = new JMenu(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Source.name"));
            menu.setMnemonic(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Source.mnemonic").charAt(0));
            (menu.add(openZipAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenZIP.mnemonic").charAt(0));
            // TAR import is an option
            if (Messages.getBooleanOption("ImportTar")) (menu.add(openTarAction))
                    .setMnemonic(Messages.getCommandBundle().getString("CDEveryWhere.Action.OpenTAR.mnemonic")
                            .charAt(0));
            (menu.add(connectFtpAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.ConnectFTP.mnemonic").charAt(0));
            (menu.add(openSfmAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenSFM.mnemonic").charAt(0));
            // The TAR item appears only when the ImportTar option is set. openTarAction is still
            // created in initActions and switched by licenseChanged either way.
            menuBar.add(menu);

            // Wizard menu and the look and feel menu
            if (wizardEnabled) {
                menu = new JMenu(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Wizard.name"));
                menu.setMnemonic(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Wizard.mnemonic").charAt(
                        0));
                (menu.add(acrobatWizardAction)).setMnemonic(Messages.getCommandBundle().getString(
                        "CDEveryWhere.Action.AcrobatWizard.mnemonic").charAt(0));
                menuBar.add(menu);
            }
            // The look-and-feel menu is always added, whatever wizardEnabled says.
            menuBar.add(new LookAndFeelMenu());

            // Help menu
            menu = new JMenu(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Help.name"));
            menu.setMnemonic(Messages.getCommandBundle().getString("CDEveryWhere.Menu.Help.mnemonic").charAt(0));
            (it = menu.add(helpContentsAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.HelpContents.mnemonic").charAt(0));
            it.setAccelerator(GuiUtils.parseKeyStroke(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.HelpContents.accelerator")));
            menu.addSeparator();
            (menu.add(aboutAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.About.mnemonic").charAt(0));
            (menu.add(licenseAction)).setMnemonic(Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.License.mnemonic").charAt(0));
            menu.add(bugReportAction);
            menu.addSeparator();
            // The submenu's entries come from a comma-separated resource list; see
            // createInternetMenu.
            menu.add(createInternetMenu());
            menuBar.add(menu);
            if (debugLogging)
                System.err.println("Adding menu bar");
            setJMenuBar(menuBar);
            // JToolBar STUFF
            if (debugLogging)
                System.err.println("Creating toolbar");
            // The toolbar shows only a subset of the actions: Save As, TAR, SFM, the wizard and
            // the Help items are menu-only. Tooltips are set from each action's SHORT_DESCRIPTION
            // before the button text is moved.
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            (toolBar.add(newAction)).setToolTipText((String) newAction.getValue("ShortDescription"));
            (toolBar.add(openAction)).setToolTipText((String) openAction.getValue("ShortDescription"));
            (toolBar.add(saveAction)).setToolTipText((String) saveAction.getValue("ShortDescription"));
            toolBar.addSeparator();
            (toolBar.add(openZipAction)).setToolTipText((String) openZipAction.getValue("ShortDescription"));
            (toolBar.add(connectFtpAction)).setToolTipText((String) connectFtpAction.getValue("ShortDescription"));
            toolBar.addSeparator();
            (toolBar.add(refreshAction)).setToolTipText((String) refreshAction.getValue("ShortDescription"));
            toolBar.addSeparator();
            (toolBar.add(createImageAction)).setToolTipText((String) createImageAction
                    .getValue("ShortDescription"));
            toolBar.addSeparator();
            (toolBar.add(exitAction)).setToolTipText((String) exitAction.getValue("ShortDescription"));
            if (debugLogging)
                System.err.println("Removing text from toolbar buttons");
            GuiUtils.moveButtonTextToTooltips(toolBar);
            getContentPane().add(toolBar, BorderLayout.NORTH);
            if (debugLogging)
                System.err.println("Setting current file to null");
            // At this point the pane has no JFrame ancestor, so getParentFrame returns null. Only
            // the field is cleared here; no title is set yet.
            setCurrentFile(null);
            // Listen for changes in licensing
            if (debugLogging)
                System.err.println("Adding to license agent listener list");
            LicenseManager.getInstance().addListener(this);
            if (debugLogging)
                System.err.println("Updating state");
            // Called once by hand so that saveAction matches the panel's initial dirty state
            // before any real change event arrives.
            stateChanged(new ChangeEvent(this));
            if (chooserInBackground) {
                // Background mode: the task gets this pane and the value 1000 and runs on a
                // minimum-priority thread. Until the choosers exist, chooser commands wait on
                // chooserGuard.
                Thread t = new Thread(new ChooserInitTask(this, 1000));
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }
            else {
                // Inline mode: the task runs on the constructing thread, before the Apple-event
                // gate opens below.
                ChooserInitTask r = new ChooserInitTask(this);
                r.run();
            }
            // Opened last, after the choosers have been built (inline mode) or their task has been
            // started (background mode).
            appleEventGuard.open();
            if (debugLogging)
                System.err.println("Done creating CDEveryWhere container");
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(null, ex);
        }
    }

    /**
     * Does nothing when the pane is not inside a JFrame, because the about dialog needs a frame as
     * its owner.
     */
    protected void showStartupDialog()
    {
        try {
            JFrame jf = getParentFrame();
            if (jf != null) {
                new AboutDialog(jf).show();
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Ask whether unsaved changes should be saved.
     * 
     * @return false if the user cancelled or saving failed
     */
    protected boolean canClose()
    {
        // If the panel is not dirty, returns true without asking. Otherwise: No returns true and
        // the changes are dropped; Cancel or closing the dialog returns false; Yes returns
        // saveCurrent's result. So a Save As dialog that is cancelled, or a save that fails, stops
        // the close.
        try {
            if (propertiesPanel != null && propertiesPanel.isDirty()) {
                int answer = JOptionPane.showConfirmDialog(this, MultiLineLabel.createLabel(Messages.getGuiBundle()
                        .getString("CDEveryWhere.Dialog.Close.msg")), Messages.getGuiBundle().getString("AppName"),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                    return false;
                }
                if (answer == JOptionPane.YES_OPTION) {
                    return saveCurrent();
                }
            }
            return true;
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
            return false;
        }
    }

    private void connectFtp()
    {
        try {
            FTPConnectDialog ftpDialog = new FTPConnectDialog(this);
            // showDialog returning false means the user did not confirm the connection, and
            // nothing is added.
            if (ftpDialog.showDialog()) {
                setBusy(true);
                FTP ftp = ftpDialog.getFtp();
                if (ftpListenerEnabled) {
                    // Make sure we get updates
                    ftp.addProgressListener(ftpProgressListener);
                }
                String host = ftp.getUrl().getHost();
                String path = ftp.getUrl().toString();
                String actualPath = path, label = path;
                if (!ftp.isAnonymous()) {
                    // Not anonymous, get longer path and label
                    String user = ftp.getUser();
                    actualPath = path + "#" + user;
                    host = user + "@" + host;
                    label = "User " + user + " on " + path;
                }
                FTPFilesystem fs = new FTPFilesystem(ftp);
                // The server's working directory becomes the root shown for this source.
                propertiesPanel.filesPane.addNamedFilesystem(fs, ftp.getWorkingDirectory(), actualPath, host,
                        label, IconRegistry.getIcon("src.network"));
                if (multiFsEnabled)
                    multiFilesystem.addFilesystem(fs, ftp.getUrl().getHost());
                setBusy(false);
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Builds the image from the panel's entity factory. Depending on the license feature flags, it
     * first wraps that factory in a DemoEntityFactory that adds one text file, then hands a new
     * IsoImageWriter to promptAndCreateImage. Feature 8 is checked before feature 10, so when both
     * are set only the evaluation text is added.
     */
    public void createImage()
    {
        try {
            EntityFactory factory = propertiesPanel.getEntityFactory();
            if (IsoFeatureFlags.isSupported(8)) {
                factory = new DemoEntityFactory(EVAL_LICENSE_TEXT, "demoonly.txt", factory);
            }
            else if (IsoFeatureFlags.isSupported(10)) {
                // Personal license: add the agreement text to the image
                try {
                    Reader lr = LicenseManager.getInstance().createAgreementReader();
                    StringWriter writer = new StringWriter();
                    writer.write(PERSONAL_LICENSE_TEXT);
                    char[] cbuf = new char[4096];
                    int len = 0;
                    // Copies the agreement in chunks of up to 4096 characters until read returns
                    // -1, appending each chunk after the header.
                    while ((len = lr.read(cbuf)) != -1) {
                        writer.write(cbuf, 0, len);
                    }
                    lr.close();
                    writer.close();
                    factory = new DemoEntityFactory(writer.toString(), "readme.txt", factory);
                }
                catch (IOException ex) {
                    // If reading the agreement fails, the image still gets a readme.txt, holding
                    // the header alone.
                    factory = new DemoEntityFactory(PERSONAL_LICENSE_TEXT, "readme.txt", factory);
                }
            }
            // The source filesystems are reloaded before the writer captures the CD info and the
            // factory.
            propertiesPanel.filesPane.reloadFilesystems();
            IsoImageWriter writer = new IsoImageWriter(propertiesPanel.getCDInfo(), factory);
            promptAndCreateImage(this, writer, this);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Prompt for the target file and create the ISO image from the writer.
     * 
     * @param component
     *            the component to center the dialog on
     * @param writer
     *            the image writer
     * @param endTask
     *            the root pane whose remembered directories are used and updated; may be null
     */
    protected void promptAndCreateImage(Component component, IsoImageWriter writer, MainRootPane endTask)
    {
        // Needs the choosers, so it awaits chooserGuard and gives up when await returns false.
        // Directory choice: endTask's isoDirectory first, then its cdDirectory, otherwise the
        // chooser's current directory is kept. Example: isoDirectory null and cdDirectory /a, so
        // the dialog opens in /a; after approving in /b, isoDirectory becomes /b and cdDirectory
        // stays /a.
        try {
            if (!chooserGuard.await()) return;
            if ((endTask != null && endTask.isoDirectory != null)) {
                createChooser.setCurrentDirectory(endTask.isoDirectory);
            }
            else if (endTask != null && endTask.cdDirectory != null) {
                createChooser.setCurrentDirectory(endTask.cdDirectory);
            }
            createChooser.rescanCurrentDirectory();
            if (createChooser.showDialog(component, Messages.getGuiBundle().getString(
                    "CDEveryWhere.Chooser.Create.ApproveBtnText")) != JFileChooser.APPROVE_OPTION) return;
            if (endTask != null) {
                endTask.isoDirectory = createChooser.getCurrentDirectory();
                // Only when no layout directory is known yet does the image directory also become
                // the layout directory.
                if (endTask.cdDirectory == null) endTask.cdDirectory = endTask.isoDirectory;
                setBusy(true);
            }
            else {
                setBusy(true);
            }
            // The selected file goes to startImageTask with the demo flag false.
            startImageTask(component, writer, createChooser.getSelectedFile(), false);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * If constructing or starting the ImageWriter throws IOException, the busy overlay is lowered,
     * but only when the component is a MainRootPane. Any other Throwable is reported without a
     * parent component.
     */
    protected static void startImageTask(Component component, IsoImageWriter writer, File file, boolean demo)
    {
        try {
            ImageWriter worker = new ImageWriter(component, writer, file, demo);
            worker.start();
        }
        catch (IOException ex) {
            if (component != null && component instanceof MainRootPane) {
                ((MainRootPane) component).setBusy(false);
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(null, ex);
        }
    }

    /**
     * Gives every action its NAME and SHORT_DESCRIPTION from the command bundle, and an icon from
     * IconRegistry except help, about, license, bug report and wizard. Every action starts
     * enabled; licenseChanged may disable some of them later.
     */
    protected void initActions()
    {
        try {
            // File menu stuff
            exitAction = new ExitAction();
            exitAction.putValue(Action.NAME, Messages.getCommandBundle().getString("CDEveryWhere.Action.Exit.name"));
            exitAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Exit.shortDesc"));
            exitAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("action.exit"));
            exitAction.setEnabled(true);
            newAction = new NewAction();
            newAction.putValue(Action.NAME, Messages.getCommandBundle().getString("CDEveryWhere.Action.New.name"));
            newAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.New.shortDesc"));
            newAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("action.new"));
            newAction.setEnabled(true);
            openAction = new OpenAction();
            openAction.putValue(Action.NAME, Messages.getCommandBundle().getString("CDEveryWhere.Action.Open.name"));
            openAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Open.shortDesc"));
            openAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("action.open"));
            openAction.setEnabled(true);
            saveAction = new SaveAction();
            saveAction.putValue(Action.NAME, Messages.getCommandBundle().getString("CDEveryWhere.Action.Save.name"));
            saveAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Save.shortDesc"));
            saveAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("action.save"));
            saveAction.setEnabled(true);
            saveAsAction = new SaveAsAction();
            saveAsAction.putValue(Action.NAME, Messages.getCommandBundle()
                    .getString("CDEveryWhere.Action.SaveAs.name"));
            saveAsAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.SaveAs.shortDesc"));
            saveAsAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("action.saveas"));
            saveAsAction.setEnabled(true);
            // Image menu stuff
            createImageAction = new CreateImageAction();
            createImageAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.CreateImage.name"));
            createImageAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.CreateImage.shortDesc"));
            createImageAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("action.create"));
            createImageAction.setEnabled(true);
            // Help menu stuff
            helpContentsAction = new HelpContentsAction();
            helpContentsAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.HelpContents.name"));
            helpContentsAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.HelpContents.shortDesc"));
            helpContentsAction.setEnabled(true);

            aboutAction = new AboutAction();
            aboutAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.About.name"));
            aboutAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.About.shortDesc"));
            aboutAction.setEnabled(true);
            licenseAction = new LicenseAction();
            licenseAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.License.name"));
            licenseAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.License.shortDesc"));
            licenseAction.setEnabled(true);
            connectFtpAction = new ConnectFtpAction();
            connectFtpAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.ConnectFTP.name"));
            connectFtpAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.ConnectFTP.shortDesc"));
            connectFtpAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("src.network"));
            connectFtpAction.setEnabled(true);
            openZipAction = new OpenZipAction();
            openZipAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenZIP.name"));
            openZipAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenZIP.shortDesc"));
            openZipAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("src.zip"));
            openZipAction.setEnabled(true);
            openTarAction = new OpenTarAction();
            openTarAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenTAR.name"));
            openTarAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenTAR.shortDesc"));
            openTarAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("src.tar"));
            openTarAction.setEnabled(true);
            openSfmAction = new OpenSfmAction();
            openSfmAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenSFM.name"));
            openSfmAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.OpenSFM.shortDesc"));
            openSfmAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("src.sfm"));
            openSfmAction.setEnabled(true);
            refreshAction = new RefreshAction();
            refreshAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Refresh.name"));
            refreshAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.Refresh.shortDesc"));
            refreshAction.putValue(Action.SMALL_ICON, IconRegistry.getIcon("action.refresh"));
            refreshAction.setEnabled(true);
            bugReportAction = new BugReportAction();
            bugReportAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.BugReport.name"));
            bugReportAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.BugReport.shortDesc"));
            bugReportAction.setEnabled(true);
            acrobatWizardAction = new AcrobatWizardAction();
            acrobatWizardAction.putValue(Action.NAME, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.AcrobatWizard.name"));
            acrobatWizardAction.putValue(Action.SHORT_DESCRIPTION, Messages.getCommandBundle().getString(
                    "CDEveryWhere.Action.AcrobatWizard.shortDesc"));
            acrobatWizardAction.setEnabled(true);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Builds the open, save and create choosers. The open and save choosers filter on .cde. The
     * create chooser offers the three image formats and uses a custom dialog type with its own
     * approve text. fileSystemView is applied only if it was set before this runs.
     */
    protected void initChoosers()
    {
        try {
            // Create file choosers
            openChooser = new FileChooserPlus();
            if (chooserInBackground) {
                // In background mode each chooser is brought to the current look and feel right
                // after it is created.
                SwingUtilities.updateComponentTreeUI(openChooser);
            }
            openChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            openChooser.setDialogTitle(Messages.getGuiBundle().getString("CDEveryWhere.Chooser.Open.title"));
            openChooser.addChoosableFileFilter(cdFileFilter);
            openChooser.setFileView(fileView);
            if (fileSystemView != null) openChooser.setFileSystemView(fileSystemView);
            saveChooser = new FileChooserPlus();
            if (chooserInBackground) {
                SwingUtilities.updateComponentTreeUI(saveChooser);
            }
            saveChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            saveChooser.setDialogTitle(Messages.getGuiBundle().getString("CDEveryWhere.Chooser.Save.title"));
            saveChooser.setAllowOverwrite(true);
            saveChooser.addChoosableFileFilter(cdFileFilter);
            saveChooser.setFileView(fileView);
            if (fileSystemView != null) saveChooser.setFileSystemView(fileSystemView);
            createChooser = new FileChooserPlus();
            if (chooserInBackground) {
                SwingUtilities.updateComponentTreeUI(createChooser);
            }
            createChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            createChooser.setDialogTitle(Messages.getGuiBundle().getString("CDEveryWhere.Chooser.Create.title"));
            createChooser.setApproveButtonText(Messages.getGuiBundle().getString(
                    "CDEveryWhere.Chooser.Create.ApproveBtnText"));
            createChooser.setAllowOverwrite(true);
            // JFileChooser makes each filter it adds the selected one, so the plain .iso filter,
            // added last, is the create chooser's starting filter.
            createChooser.addChoosableFileFilter(isoZipFileFilter);
            createChooser.addChoosableFileFilter(isoGzFileFilter);
            createChooser.addChoosableFileFilter(isoFileFilter);
            createChooser.setFileView(fileView);
            if (fileSystemView != null) createChooser.setFileSystemView(fileSystemView);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
        // Placed after the try, so the gate opens whether or not building the choosers threw.
        chooserGuard.open();
    }

    /**
     * Example: key "faq" reads CDEveryWhere.Action.internet.faq.name and
     * CDEveryWhere.Action.internet.faq.url from the command bundle.
     */
    protected Action createInternetAction(String key)
    {
        return new UrlAction(Messages.getCommandBundle().getString("CDEveryWhere.Action.internet." + key + ".name"),
                Messages.getCommandBundle().getString("CDEveryWhere.Action.internet." + key + ".url"));
    }

    protected JMenu createInternetMenu()
    {
        JMenu menu = new JMenu(Messages.getCommandBundle().getString("CDEveryWhere.Menu.internet.name"));
        menu.setMnemonic(Messages.getCommandBundle().getString("CDEveryWhere.Menu.internet.mnemonic").charAt(0));
        // StringTokenizer skips empty tokens, so a list such as "a,,b" yields two entries, a and
        // b. An empty list yields an empty submenu.
        StringTokenizer st = new StringTokenizer(Messages.getCommandBundle().getString(
                "CDEveryWhere.Menu.internet.list"), ",");
        while (st.hasMoreElements()) {
            menu.add(createInternetAction(st.nextToken()));
        }
        return menu;
    }

    // Menu

    public void exitApplication()
    {
        // The process ends only when canClose agrees. Before that, preferences are written and the
        // frame is disposed. When the user cancels, the method returns and the application keeps
        // running.
        try {
            boolean sys = false;
            if (canClose()) {
                // Make sure preferences are saved
                savePreferences();
                Window jf;
                if ((jf = getParentFrame()) != null) {
                    jf.dispose();
                }
                sys = true;
            }
            if (!sys) return;
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
        System.exit(0);
    }

    // Public methods

    public CDInfo getCdInfo()
    {
        return propertiesPanel.getCDInfo();
    }

    public EntityFactory getEntityFactory()
    {
        return propertiesPanel.getEntityFactory();
    }

    /**
     * Returns null while the pane is not inside a JFrame. Callers such as showStartupDialog and
     * applyPreferences check for that.
     */
    protected JFrame getParentFrame()
    {
        return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
    }

    /**
     * Wraps this pane for the wizard settings pane built in showPanelDialog.
     */
    protected SessionBridge createDialogHelper()
    {
        return new SessionBridge(this);
    }

    /**
     * On Mac OS the file sits in the system Preferences folder. If that lookup throws, or on any
     * other platform, it is resolved as the config file .cdewrc_bin. Returns null only if that
     * resolution itself throws.
     */
    public static File getPreferencesFile()
    {
        try {
            if (Platform.isMac()) {
                try {
                    File fdr = new File(MRJFileUtils.findFolder(MRJFileUtils.kPreferencesFolderType),
                            "CDEveryWhere Preferences");
                    return fdr;
                }
                catch (Exception ex) {
                    // Fall back to the default location
                }
            }
            return FSFile.resolveConfigFile(".cdewrc_bin");
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(null, ex);
            return null;
        }
    }

    /**
     * Goes through aboutAction, so a disabled About action also blocks the Apple-event request.
     */
    public void handleAbout()
    {
        try {
            if (!appleEventGuard.await()) return;
            if (aboutAction != null && aboutAction.isEnabled()) {
                aboutAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "About"));
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Files whose creator is not the application's are ignored. A preferences-typed file is
     * applied as preferences. An ISO-typed file, or any other type, gets a format error naming its
     * path. Only a layout-typed file reaches loadLayout, after canClose approves. saveLayoutTo and
     * savePreferences set the type codes this check reads.
     */
    public void handleOpenFile(File file)
    {
        try {
            if (!appleEventGuard.await()) return;
            MRJOSType creatorType = MRJFileUtils.getFileCreator(file);
            if (!creatorType.equals(MacTypeCodes.appCreator)) return;
            MRJOSType type = MRJFileUtils.getFileType(file);
            if (type.equals(MacTypeCodes.prefType)) {
                // We have a preferences file
                restorePreferencesFrom(file);
                return;
            }
            else if (!type.equals(MacTypeCodes.cdeType)) {
                String msg;
                if (type.equals(MacTypeCodes.isoType)) {
                    msg = Messages.getGuiBundle().getString("CDEveryWhere.open.badFormat.iso");
                }
                else {
                    msg = Messages.getGuiBundle().getString("CDEveryWhere.open.badFormat.msg");
                }
                JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(MessageFormat.format(msg, new Object[] { file.getAbsolutePath()})), Messages.getGuiBundle().getString("CDEveryWhere.Chooser.Open.title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            else if (!canClose()) {
                return;
            }
            loadLayout(file);
        }
        catch (IOException ex) {}
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Goes through exitAction, so a quit request from the system runs the same unsaved-changes
     * prompt and preference save as File > Exit.
     */
    public void handleQuit()
    {
        try {
            if (!appleEventGuard.await()) return;
            if (exitAction != null && exitAction.isEnabled()) {
                exitAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Exit"));
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    public void showHelpContents()
    {
        try {
            // The busy overlay covers the window only for the duration of the showHelp call.
            setBusy(true);
            HelpWindow.showHelp();
            setBusy(false);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    protected void refreshLicense()
    {
        try {
            LicenseManager.getInstance().promptLicense();
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Features 5, 0 and 1 switch the open/save, ZIP/TAR and SFM commands respectively. Save also
     * needs the panel to be dirty, and stateChanged later resets it from the dirty flag alone. The
     * status label is refreshed on every call.
     */
    public void licenseChanged(License license)
    {
        try {
            openAction.setEnabled(IsoFeatureFlags.isSupported(5));
            saveAction.setEnabled(IsoFeatureFlags.isSupported(5)
                    && propertiesPanel.isDirty());
            saveAsAction.setEnabled(IsoFeatureFlags.isSupported(5));
            openZipAction.setEnabled(IsoFeatureFlags.isSupported(0));
            openTarAction.setEnabled(IsoFeatureFlags.isSupported(0));
            openSfmAction.setEnabled(IsoFeatureFlags.isSupported(1));
            updateLicenseLabel();
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Load the preferences from the default location.
     */
    public static Hashtable loadPreferences()
    {
        // May throw NullPointerException, because readPreferences calls prefs.exists() before its
        // try block and getPreferencesFile can return null.
        return readPreferences(getPreferencesFile());
    }

    /**
     * Read and return the saved application preferences from a serialized file.
     * 
     * @return a hashtable of retrieved entries
     */
    public static Hashtable readPreferences(File prefs)
    {
        // Starts by reading an int. The TAG_TABLE marker means one Hashtable follows; otherwise
        // tagged values are read up to TAG_END. Example: the stream 0, a Rectangle, 2, the int
        // 300, -1 yields {winsize=Rectangle, divider=300}. Any failure partway is caught, and the
        // entries read so far are returned. A missing file gives an empty table.
        Hashtable results = new Hashtable();
        try {
            // No or bad preferences
            if (!prefs.exists()) return results;
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefs));
            int tag = in.readInt();
            // Current format: the marker is followed by the whole table
            if (tag == TAG_TABLE) {
                results = (Hashtable) in.readObject();
                in.close();
                return results;
            }
            // Older format: tagged entries up to the end marker
            while (tag != TAG_END) {
                switch (tag) {
                case TAG_WINSIZE:
                    results.put(KEY_WINSIZE, in.readObject());
                    break;

                case TAG_PLAF:
                    results.put(KEY_PLAF, in.readObject());
                    break;

                case TAG_DIVIDER:
                    results.put(KEY_DIVIDER, new Integer(in.readInt()));
                    break;

                case TAG_DIVIDER_SOURCE:
                    results.put(KEY_DIVIDER_SOURCE, new Integer(in.readInt()));
                    break;

                case TAG_DIVIDER_TARGET:
                    results.put(KEY_DIVIDER_TARGET, new Integer(in.readInt()));
                    break;

                case TAG_SOURCES:
                    results.put(KEY_SOURCES, in.readObject());
                    break;

                case TAG_DIR_CDE:
                    // CDDirectory
                    results.put(KEY_DIR_CDE, in.readObject());
                    break;

                case TAG_DIR_ISO:
                    // ISODirectory
                    results.put(KEY_DIR_ISO, in.readObject());
                    break;

                // An unknown tag is assumed to carry one object, which is read and dropped so the
                // next tag can be found.
                default:
                    // Otherwise, read and skip it
                    in.readObject();
                }
                tag = in.readInt();
            }
            in.close();
        }
        catch (Throwable ex) {
            if (debugLogging) {
                System.err.println("File: " + prefs);
                ex.printStackTrace(System.err);
            }
        }
        return results;
    }

    public void rebuildEntries()
    {
        // Forwards to the files pane's refreshTargetViews.
        propertiesPanel.filesPane.refreshTargetViews();
    }

    public void refreshEntries()
    {
        // Forwards to the files pane's reloadFilesystems.
        propertiesPanel.filesPane.reloadFilesystems();
    }

    /**
     * When the license check passes, the new CD info is prefilled: the licensee name as publisher
     * and "name, organisation" as preparer. The document is left untitled and clean, so the next
     * close does not prompt.
     */
    public void newDocument()
    {
        try {
            if (!canClose()) return;
            setBusy(true);
            CDInfo cdInfo = new CDInfo();
            if (LicenseManager.getInstance().checkLicensed(false)) {
                License lic = LicenseManager.getInstance().getLicense();
                cdInfo.setPublisher(lic.getName());
                cdInfo.setPreparer(lic.getName() + ", " + lic.getOrganization());
            }
            propertiesPanel.setCDInfo(cdInfo);
            propertiesPanel.setEntityFactory(new MountableEntityFactory());
            setCurrentFile(null);
            propertiesPanel.setDirty(false);
            setBusy(false);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * canClose runs before the chooser is shown, so unsaved work is settled first. The chooser's
     * directory is remembered only when the user approves.
     */
    public void openDocument()
    {
        try {
            if (!canClose()) return;
            if (!chooserGuard.await()) return;
            if (cdDirectory != null) {
                openChooser.setCurrentDirectory(cdDirectory);
            }
            openChooser.rescanCurrentDirectory();
            if (openChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                cdDirectory = openChooser.getCurrentDirectory();
                loadLayout(openChooser.getSelectedFile());
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Reads the three objects saveLayoutTo writes, in the same order: CD info, entity factory,
     * source vector. The factory is installed before the CD info, and the sources are added last.
     */
    public void loadLayout(File file)
    {
        try {
            setBusy(true);
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                // With this filter, a stream naming a class outside the allowed list, such as
                // java.util.ArrayList, is rejected with InvalidClassException. That is an
                // IOException, so the user sees the OpenLayout.msg dialog with the path and the
                // exception text.
                in.setObjectInputFilter(LAYOUT_FILTER);
                CDInfo newInfo = (CDInfo) in.readObject();
                EntityFactory factory = (EntityFactory) in.readObject();
                Vector v = (Vector) in.readObject();
                in.close();
                propertiesPanel.setEntityFactory(factory);
                propertiesPanel.setCDInfo(newInfo);
                propertiesPanel.filesPane.addSources(v);
                setCurrentFile(file);
                propertiesPanel.setDirty(false);
            }
            catch (IOException ex) {
                if (debugLogging) {
                    ex.printStackTrace(System.err);
                }
                // I/O failures show the path and the exception text. Other exceptions, such as a
                // failed cast or an unknown class, show the compatibility message with the path
                // only. The finally block lowers the busy overlay in every case.
                Object msg = MultiLineLabel.createLabel(MessageFormat.format(Messages.getErrorBundle().getString(
                        "CDEveryWhere.OpenLayout.msg"), new Object[] { file.getPath(), ex.toString()}));
                JOptionPane.showMessageDialog(this, msg, Messages.getErrorBundle().getString(
                        "CDEveryWhere.OpenLayout.title"), JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex) {
                if (debugLogging) {
                    ex.printStackTrace(System.err);
                }
                Object msg = MultiLineLabel.createLabel((MessageFormat.format(Messages.getErrorBundle().getString(
                        "CDEveryWhere.OpenLayout.compatible"), new Object[] { file.getPath()})));
                JOptionPane.showMessageDialog(this, msg, Messages.getErrorBundle().getString(
                        "CDEveryWhere.OpenLayout.title"), JOptionPane.ERROR_MESSAGE);
                
            }
            finally {
                setBusy(false);
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Only a directory can be picked. It is wrapped as an NTFS_SFM_Filesystem over the local
     * filesystem at the parsed path and added with root "/": the full path serves as id and label,
     * the directory name as short name. Any Exception gives an error dialog, and busy is lowered
     * either way.
     */
    private void openSfmImage()
    {
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setFileView(fileView);
            if (fileSystemView != null) chooser.setFileSystemView(fileSystemView);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                setBusy(true);
                try {
                    Filesystem localFs = LocalFilesystem.getInstance();
                    NTFS_SFM_Filesystem fs = new NTFS_SFM_Filesystem(localFs, localFs.parsePath(file.getAbsolutePath()));
                    propertiesPanel.filesPane.addNamedFilesystem(fs, "/", file.getAbsolutePath(), file.getName(), file
                            .getAbsolutePath(), IconRegistry.getIcon("src.sfm"));
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(Messages.getGuiBundle().getString(
                            "CDEveryWhere.Dialog.OpenSFM.error.msg")), Messages.getGuiBundle().getString(
                            "AppName"), JOptionPane.ERROR_MESSAGE);
                }
                setBusy(false);
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Uses a fresh chooser on each call, so the layout directories are neither used nor changed.
     * The archive is added with root "/", its full path as id and label and its file name as short
     * name.
     */
    private void openTarImage()
    {
        try {
            JFileChooser tarChooser = new JFileChooser();
            tarChooser.addChoosableFileFilter(tarFileFilter);
            tarChooser.setFileView(fileView);
            if (fileSystemView != null) tarChooser.setFileSystemView(fileSystemView);
            if (tarChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = tarChooser.getSelectedFile();
                setBusy(true);
                try {
                    TarFilesystem fs = new TarFilesystem(file.getAbsolutePath());
                    propertiesPanel.filesPane.addNamedFilesystem(fs, "/", file.getAbsolutePath(), file.getName(), file
                            .getAbsolutePath(), IconRegistry.getIcon("src.tar"));
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(Messages.getGuiBundle().getString(
                            "CDEveryWhere.Dialog.OpenTAR.error.msg")), Messages.getGuiBundle().getString(
                            "AppName"), JOptionPane.ERROR_MESSAGE);
                }
                setBusy(false);
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * The JarFilesystem is passed through AppleUnixFilesystem.wrapIfHfs, and whatever that returns
     * is added as the source.
     */
    private void openZipImage()
    {
        try {
            JFileChooser zipChooser = new JFileChooser();
            zipChooser.addChoosableFileFilter(zipFileFilter);
            zipChooser.setFileView(fileView);
            if (fileSystemView != null) zipChooser.setFileSystemView(fileSystemView);
            if (zipChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = zipChooser.getSelectedFile();
                setBusy(true);
                try {
                    Filesystem fs = AppleUnixFilesystem.wrapIfHfs(new JarFilesystem(file.getAbsolutePath()));
                    propertiesPanel.filesPane.addNamedFilesystem(fs, "/", file.getAbsolutePath(), file.getName(), file
                            .getAbsolutePath(), IconRegistry.getIcon("src.zip"));
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(Messages.getGuiBundle().getString(
                            "CDEveryWhere.Dialog.OpenZIP.error.msg")), Messages.getGuiBundle().getString(
                            "AppName"), JOptionPane.ERROR_MESSAGE);
                }
                setBusy(false);
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * Restore the saved application preferences from a serialized file in the Preferences folder.
     * 
     * @return false if no preferences were found, true otherwise
     */
    public boolean restoreDefaultPreferences()
    {
        // Applies whatever loadPreferences returns. An empty table therefore gives false.
        return applyPreferences(loadPreferences());
    }

    /**
     * Restore the saved application preferences from a serialized file.
     * 
     * @return false if no preferences were found, true otherwise
     */
    public boolean restorePreferencesFrom(File prefs)
    {
        // Used when a preferences-typed file is opened from the system.
        return applyPreferences(readPreferences(prefs));
    }

    /**
     * Restore the saved application preferences from the prefs hashtable.
     * 
     * @return false if the table is null or empty, true otherwise
     * @see #KEY_WINSIZE
     * @see #KEY_PLAF
     */
    public boolean applyPreferences(Hashtable prefs)
    {
        // The logging loop runs before the null check, so a null table with debugLogging set
        // throws inside the try and is caught.
        try {
            if (debugLogging) {
                System.out.println("Reading preferences from");
                for (Enumeration e = prefs.keys(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    System.out.print("  ");
                    System.out.print(key);
                    System.out.print(" = ");
                    System.out.println(prefs.get(key));
                }
            }
            if (prefs == null) return false;
            if (prefs.size() == 0) return false;
            Rectangle size = (Rectangle) prefs.get(KEY_WINSIZE);
            String plaf = (String) prefs.get(KEY_PLAF);
            // Other properties to use
            int divider = prefs.containsKey(KEY_DIVIDER) ? ((Integer) prefs.get(KEY_DIVIDER)).intValue() : -1;
            // -1 stands for "not stored". A stored pixel position is applied as pixels, and a
            // missing one falls back to the proportional defaults used below.
            int sourceDivider = prefs.containsKey(KEY_DIVIDER_SOURCE) ? ((Integer) prefs.get(KEY_DIVIDER_SOURCE))
                    .intValue() : -1;
            int targetDivider = prefs.containsKey(KEY_DIVIDER_TARGET) ? ((Integer) prefs.get(KEY_DIVIDER_TARGET))
                    .intValue() : -1;
            if (prefs.containsKey(KEY_DIR_CDE)) {
                // Each stored directory is kept only if it still exists and is a directory.
                // Otherwise the field is cleared, and the choosers keep their own current
                // directory.
                cdDirectory = (File) prefs.get(KEY_DIR_CDE);
                // Make sure it is a directory and still exists, if not, remove it
                if (!cdDirectory.exists() || !cdDirectory.isDirectory()) {
                    cdDirectory = null;
                }
            }
            if (prefs.containsKey(KEY_DIR_ISO)) {
                isoDirectory = (File) prefs.get(KEY_DIR_ISO);
                // Make sure it is a directory and still exists, if not, remove it
                if (!isoDirectory.exists() || !isoDirectory.isDirectory()) {
                    isoDirectory = null;
                }
            }
            JFrame parent = getParentFrame();
            if (plaf != null) {
                // The look and feel is compared by class name. Only a different one is installed,
                // and then the whole frame's component tree is refreshed; that refresh also
                // triggers this class's updateUI.
                String currentLnfName = UIManager.getLookAndFeel().getClass().getName();
                if (!currentLnfName.equals(plaf)) {
                    UIManager.setLookAndFeel(plaf);
                    SwingUtilities.updateComponentTreeUI(parent);
                }
            }
            // The saved bounds are applied only when both a frame and a stored Rectangle exist.
            if (parent != null && size != null) {
                parent.setBounds(size);
                parent.validate();
            }
            if (divider != -1) {
                propertiesPanel.filesPane.setSplitDividerLocationPx(divider);
            }
            else {
                propertiesPanel.filesPane.setSplitDividerLocation(0.5d);
            }
            if (sourceDivider != -1) {
                propertiesPanel.filesPane.setSourceDividerLocationPx(sourceDivider);
            }
            else {
                propertiesPanel.filesPane.setSourceDividerLocation(0.25d);
            }
            if (targetDivider != -1) {
                propertiesPanel.filesPane.setTargetDividerLocationPx(targetDivider);
            }
            else {
                propertiesPanel.filesPane.setTargetDividerLocation(0.25d);
            }
        }
        catch (Throwable ex) {
            if (debugLogging) ex.printStackTrace();
        }
        // Returns true for any non-empty table, including when a step above threw partway through.
        return true;
    }

    /**
     * Uses the three choosers without awaiting chooserGuard, so it depends on initChoosers having
     * built them.
     */
    private void refreshView()
    {
        openChooser.rescanCurrentDirectory();
        saveChooser.rescanCurrentDirectory();
        createChooser.rescanCurrentDirectory();
        propertiesPanel.refreshFiles();
    }

    /**
     * With a current file it saves in place; without one it asks for a name through
     * saveDocumentAs. The boolean lets canClose abort a close when saving did not happen.
     */
    public boolean saveCurrent()
    {
        try {
            if (currentFile != null) {
                return saveLayoutTo(currentFile);
            }
            return saveDocumentAs();
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
            return false;
        }
    }

    public boolean saveLayoutTo(File file)
    {
        setBusy(true);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            // The Mac type code is set right after the file is created, so handleOpenFile can
            // later recognise the file as a layout.
            MRJFileUtils.setFileType(file, MacTypeCodes.cdeType);
            // This write order must match the read order in loadLayout. The classes written must
            // also pass LAYOUT_FILTER, or the file cannot be opened again.
            out.writeObject(propertiesPanel.getCDInfo());
            out.writeObject(propertiesPanel.getEntityFactory());
            out.writeObject(propertiesPanel.filesPane.getSerializableSources());
            out.close();
            propertiesPanel.setDirty(false);
            return true;
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(MessageFormat.format(Messages
                    .getErrorBundle().getString("CDEveryWhere.SaveLayout.msg"),
                    new Object[] { ex.toString()})), Messages.getErrorBundle().getString(
                    "CDEveryWhere.SaveLayout.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
            return false;
        }
        finally {
            setBusy(false);
        }
    }

    public boolean saveDocumentAs()
    {
        try {
            // Returns false when the chooser gate reports failure or the dialog is cancelled,
            // which canClose treats as an aborted close.
            if (!chooserGuard.await()) return false;
            if (cdDirectory != null) {
                saveChooser.setCurrentDirectory(cdDirectory);
            }
            if (currentFile != null) {
                saveChooser.setSelectedFile(currentFile);
            }
            saveChooser.rescanCurrentDirectory();
            if (saveChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                cdDirectory = saveChooser.getCurrentDirectory();
                // The current file and window title change before the write, so they name the new
                // file even if saveLayoutTo then fails.
                setCurrentFile(saveChooser.getSelectedFile());
                return saveLayoutTo(currentFile);
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
        return false;
    }

    /**
     * Save the window and layout preferences to the preferences file.
     */
    public void savePreferences()
    {
        // Always writes the current format: the TAG_TABLE marker followed by the whole table,
        // which readPreferences reads back in one step. The directory keys are written only when
        // known. The file gets the preferences type code so that handleOpenFile can route it to
        // restorePreferencesFrom.
        Hashtable prefs = new Hashtable();
        prefs.put(KEY_WINSIZE, getParentFrame().getBounds());
        prefs.put(KEY_PLAF, UIManager.getLookAndFeel().getClass().getName());
        prefs.put(KEY_DIVIDER, new Integer(propertiesPanel.filesPane.getSplitDividerLocation()));
        prefs.put(KEY_DIVIDER_SOURCE, new Integer(propertiesPanel.filesPane.getSourceDividerLocation()));
        prefs.put(KEY_DIVIDER_TARGET, new Integer(propertiesPanel.filesPane.getTargetDividerLocation()));
        if (cdDirectory != null) {
            prefs.put(KEY_DIR_CDE, cdDirectory);
        }
        if (isoDirectory != null) {
            prefs.put(KEY_DIR_ISO, isoDirectory);
        }
        File prefFile = getPreferencesFile();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(prefFile));
            MRJFileUtils.setFileType(prefFile, MacTypeCodes.prefType);
            out.writeInt(TAG_TABLE);
            out.writeObject(prefs);
            out.close();
        }
        catch (IOException ex) {
            if (debugLogging) {
                System.err.println("File: " + prefFile);
                ex.printStackTrace(System.err);
            }
            JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(Messages.getErrorBundle().getString(
                    "CDEveryWhere.SavePref")), Messages.getGuiBundle().getString("AppName"),
                    JOptionPane.WARNING_MESSAGE);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    private void showBugReport()
    {
        // Passes no exception, only this pane as the parent, to the reporter.
        new ErrorReporter().reportErrorAndExit(this, null, false);
    }

    /**
     * Only toggles the glass pane that the constructor prepared with its wait cursor and mouse
     * blocker. Calls are not counted, so a single false lowers the overlay after any number of
     * trues.
     */
    public void setBusy(boolean busy)
    {
        getGlassPane().setVisible(busy);
    }

    public void setCdInfo(CDInfo info)
    {
        propertiesPanel.setCDInfo(info);
    }


    /**
     * Set the file that this container references. If not null the name is used for the window title.
     * 
     * @param file
     *            the file to set
     */
    public void setCurrentFile(File file)
    {
        // Example: file disc.cde gives the title "disc.cde - " followed by the AppName resource;
        // null gives the untitled resource text in its place. Nothing is set while the pane has no
        // JFrame ancestor.
        try {
            currentFile = file;
            Frame frame = getParentFrame();
            if (frame != null) {
                File f = this.currentFile;
                frame.setTitle(((f == null ? (Messages.getGuiBundle().getString("CDEveryWhere.Doc.untitled"))
                        : currentFile.getName())
                        + " - " + Messages.getGuiBundle().getString("AppName")));
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    public void setEntityFactory(EntityFactory factory)
    {
        propertiesPanel.setEntityFactory(factory);
    }

    public void setFtpListenerEnabled(boolean enabled)
    {
        // Read only by connectFtp, so existing connections keep or lack the listener they were
        // given.
        this.ftpListenerEnabled = enabled;
    }

    /**
     * Show the license agent's message in a warning dialog.
     * 
     * @param parent
     *            a component to display the dialog
     */
    public static void showAppMessage(Component parent)
    {
        // The dialog text comes from the license manager's dialog message, split over lines by
        // MultiLineLabel.
        try {
            JOptionPane.showMessageDialog(parent, MultiLineLabel.createLabel(LicenseManager.getInstance()
                    .getDialogMessage()), Messages.getGuiBundle().getString("AppName"), JOptionPane.WARNING_MESSAGE);
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(null, ex);
        }
    }

    /**
     * The dialog is modal and titled with the wizard action's name, so show() returns only after
     * it is closed.
     */
    protected void showComponentDialog(Wizard panel)
    {
        JDialog dialog = new JDialog(getParentFrame(), (String) acrobatWizardAction.getValue(Action.NAME), true);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.pack();
        dialog.show();
    }

    /**
     * Runs on every change event from the properties panel, and once from the constructor. Save is
     * enabled from the dirty flag alone, without the feature check licenseChanged applies.
     */
    public void stateChanged(ChangeEvent e)
    {
        try {
            if (saveAction != null) {
                saveAction.setEnabled(propertiesPanel.isDirty());
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * An unlicensed state shows the unregistered text. Otherwise the name, followed by ",
     * organisation" when that is not empty, fills {0} of a message chosen by status: 3 picks the
     * .std key, 5 the .pro key, and any other value the .per key. Example: name N and organisation
     * O give "N, O".
     */
    private void updateLicenseLabel()
    {
        try {
            com.torlaria.license.LicenseManager agent = LicenseManager.getInstance();
            if (!agent.isLicensed()) {
                licenseLabel.setText(Messages.getGuiBundle().getString("CDEveryWhere.License.unreg"));
                return;
            }
            // Get the user name
            License license = LicenseManager.getInstance().getLicense();
            String user = license.getName();
            String org = license.getOrganization();
            if (org.length() > 0) {
                user = user + ", " + license.getOrganization();
            }
            String label = null;
            if (license.getStatus() == 3) {
                label = "CDEveryWhere.License.std";
            }
            else if (license.getStatus() == 5) {
                label = "CDEveryWhere.License.pro";
            }
            else {
                label = "CDEveryWhere.License.per";
            }
            Format format = new MessageFormat(Messages.getGuiBundle().getString(label));
            licenseLabel.setText(format.format(new String[] { user }));
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    /**
     * The file choosers are not inside this pane's component tree, so a look-and-feel change does
     * not reach them on its own. Each one is refreshed here, and fileSystemView is set on it
     * again. A failure on one chooser is ignored so the others are still updated.
     */
    public void updateUI()
    {
        try {
            super.updateUI();
            try {
                if (openChooser != null) {
                    SwingUtilities.updateComponentTreeUI(openChooser);
                    if (fileSystemView != null) openChooser.setFileSystemView(fileSystemView);
                }
            }
            catch (Exception ex) {
                // Ignore exceptions
            }
            try {
                if (saveChooser != null) {
                    SwingUtilities.updateComponentTreeUI(saveChooser);
                    if (fileSystemView != null) saveChooser.setFileSystemView(fileSystemView);
                }
            }
            catch (Exception ex) {
                // Ignore exceptions
            }
            try {
                if (createChooser != null) {
                    SwingUtilities.updateComponentTreeUI(createChooser);
                    if (fileSystemView != null) createChooser.setFileSystemView(fileSystemView);
                }
            }
            catch (Exception ex) {
                // Ignore exceptions
            }
        }
        catch (Throwable ex) {
        	new ErrorReporter().reportError(this, ex);
        }
    }

    protected void showPanelDialog()
    {
        // The settings pane receives a SessionBridge wrapping this pane and is shown modally by
        // showComponentDialog.
        showComponentDialog(new AcrobatSettingsPane(createDialogHelper()));
    }

    // The work of the top-level actions and of ChooserInitTask
    static void showAbout(MainRootPane pane) { pane.showStartupDialog(); }

    /**
     * The static helpers below let other classes in the package drive this pane and read or set
     * its private state without going through instance methods.
     */
    static void showHelp(MainRootPane pane) { pane.showHelpContents(); }

    /**
     * Calls remove on the files pane's context menu, acting on what is selected there.
     */
    static void removeSelected(MainRootPane pane) { pane.propertiesPanel.filesPane.contextMenu.remove(); }

    /**
     * Must be called before initChoosers for the main choosers to pick up the view at creation.
     * Later, updateUI applies it to them.
     */
    static void setFileSystemView(MainRootPane pane, RemoteFileSystemView view) { pane.fileSystemView = view; }

    static void setFilesystem(MainRootPane pane, MultiFilesystem fs) { pane.multiFilesystem = fs; }

    static MultiFilesystem getFilesystem(MainRootPane pane) { return pane.multiFilesystem; }

    /**
     * Returns the given pane unchanged.
     */
    static MainRootPane getStartupDialog(MainRootPane pane) { return pane; }
}
