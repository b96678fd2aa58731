/*
 * Builds the main Swing pane: a vertical split with the source filesystem views on top, one target
 * volume view for each of four platform contexts below, and a progress bar, label and busy
 * indicator at the bottom. The constructor adds the local filesystem as the first source and then
 * calls setEntityFactory. That call wraps the factory in a PlatformEntityFactory holding one
 * SMMEntityFactory for each context, and on its first run it builds the TargetPane. Every target
 * view reads from that shared platformFactory through a SorterEntityFactory, so later changes are
 * pushed by walking targetList's items: a new factory, a Mac/HFS decoder or CD info. Change
 * listeners are notified through fireStateChanged, and the MeterUpdater in stateManager is told to
 * clear caches, add entries or restart after such changes. Many methods catch every Throwable and
 * pass it to ErrorReporter, so failures are reported rather than thrown to callers.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.CDInfo;
import com.melrovia.EncodedText;
import com.melrovia.EntityFactory;
import com.melrovia.EntityURI;
import com.melrovia.FilterEntityFactory;
import com.melrovia.Iso9660NameTranslator;
import com.melrovia.IsoFileNameText;
import com.melrovia.MacHFSEntityFactory;
import com.melrovia.MacHFSFileDecoder;
import com.melrovia.MountableEntityFactory;
import com.melrovia.PlatformContext;
import com.melrovia.PlatformEntityFactory;
import com.melrovia.SMMEntityFactory;
import com.melrovia.SelectEntityFactory;
import com.melrovia.SorterEntityFactory;
import com.torlaria.dnd.DropRootPane;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.HFSDInfo;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.splash.AsyncTreeModel;
import com.torlaria.splash.BusyIndicator;
import com.torlaria.splash.FilesystemView;
import com.torlaria.splash.TreeListView;
import com.torlaria.splash.ValidatingLabel;
import com.torlaria.license.License;
import com.torlaria.license.LicenseListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

/**
 * The main files pane. The upper half of the split pane holds the source
 * filesystems, the lower half holds the target volumes, one for each
 * platform context. A space meter is shown at the bottom.
 */
public class FilesPane extends DropRootPane implements TableColumnModelListener, LicenseListener
{
    /**
     * Loaded once for all instances by the static block below. If loading fails it stays null, so
     * later getString calls throw and the surrounding catch blocks report the failure.
     */
    private static ResourceBundle bundle;

    static
    {
        // Catches Throwable so that a bundle failure is reported instead of failing class
        // initialization.
        try
        {
            bundle = Messages.getGuiBundle();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Package-level access for other gui classes; returns null if the static block could not load
     * the bundle.
     */
    static ResourceBundle getBundle()
    {
        return bundle;
    }

    /** Whether target rows show their ISO name beside the name where the two differ */
    static boolean showIsoLabels = true;

    /** Whether the context menu also listens on the list view of a target */
    static boolean listViewEnabled = true;

    /**
     * Stores the path later returned by getCurrentPath. The field starts as "/".
     */
    static void setEntryName(FilesPane pane, String name)
    {
        pane.currentPath = name;
    }

    static String getCurrentPath(FilesPane pane)
    {
        return pane.currentPath;
    }

    /**
     * The encoder accessors return the instances created at the start of the constructor. They
     * stay null only if construction failed before those lines.
     */
    static Iso9660NameTranslator getUtf8Encoder(FilesPane pane)
    {
        return pane.utf8Encoder;
    }

    static EncodedText getUnicodeEncoder(FilesPane pane)
    {
        return pane.unicodeEncoder;
    }

    static EncodedText getLocalEncoder(FilesPane pane)
    {
        return pane.localEncoder;
    }

    /**
     * The four contexts are static final, so every FilesPane shares the same context objects.
     * addTarget compares volume contexts against them with equals to pick the tree model.
     */
    static PlatformContext getSharedContext()
    {
        return sharedContext;
    }

    static PlatformContext getUnixContext()
    {
        return unixContext;
    }

    static PlatformContext getJolietContext()
    {
        return jolietContext;
    }

    static PlatformContext getMacContext()
    {
        return macContext;
    }

    /**
     * Preferred width of column 0. It is applied both in setupTreeListView and again in
     * columnAdded when a column lands at index 0.
     */
    private static final int columnWidth250 = 250;

    private String currentPath = "/";

    /**
     * Preferred width of column 2, used in the same two places as columnWidth250.
     */
    private static final int column2Width = 100;

    /**
     * Initial divider location set by setupTreeListView. addSourceToPane and addTarget then move
     * the divider to 100 once the view has been added to its pane.
     */
    private static final int defaultDividerLocation = 75;

    protected static boolean enabled2 = true;

    protected static boolean forced = false;

    /**
     * Shared by every configured table: nameRenderer goes to column 1 and sizeRenderer to column
     * 2. Both are replaced by fresh instances in updateUI.
     */
    private SizeCellRenderer nameRenderer;

    private DateCellRenderer sizeRenderer;

    private Iso9660NameTranslator utf8Encoder;

    private EncodedText unicodeEncoder;

    private EncodedText localEncoder;

    /**
     * Its top component is sourcePane; its bottom is targetList, installed by the first
     * setEntityFactory call.
     */
    JSplitPane splitPane;

    /**
     * Range 0 to 650, created in the constructor.
     */
    JProgressBar progressBar;

    JLabel progressLabel;

    BusyIndicator meterPanel;

    /**
     * Created with this pane during field initialization, before the constructor body runs. It
     * receives addEntry, clearCaches, restart, startThread and stopThread calls from this class.
     */
    MeterUpdater stateManager = new MeterUpdater(this);

    /** PlatformContext for objects shared by all platforms. */
    private static final PlatformContext sharedContext = new PlatformContext();

    /** PlatformContext for std-unix-specific objects. */
    private static final PlatformContext unixContext = new PlatformContext(3);

    /** PlatformContext for joliet-specific objects. */
    private static final PlatformContext jolietContext = new PlatformContext(4);

    /** PlatformContext for mac-hfs-specific objects. */
    private static final PlatformContext macContext = new PlatformContext(8);

    /**
     * Null until the constructor creates it. addFilesystem needs it, because addSourceToPane
     * checks it for duplicate source names.
     */
    @SuppressWarnings("hiding")
    SourcePane sourcePane = null;

    /**
     * Null until the first setEntityFactory call creates it. Several methods check for null before
     * iterating its items.
     */
    TargetPane targetList = null;

    /**
     * Must exist before setEntityFactory runs in the constructor, because addTarget registers its
     * listeners on each new target view.
     */
    FilesPaneContextMenu contextMenu = null;

    /**
     * The master factory shared by all target volumes. setEntityFactory replaces it, and
     * createFactoryCopy clones it.
     */
    PlatformEntityFactory platformFactory;

    /**
     * When true, the constructor and setupTreeListView print progress messages to System.err.
     */
    @SuppressWarnings("hiding")
    public static boolean debug = false;

    public FilesPane()
    {
        // Everything runs in one try, so a failure partway through leaves the later fields null
        // and is only reported. A missing bundle key, for example, throws
        // MissingResourceException.
        try
        {
            getContentPane().setLayout(new BorderLayout());
            if(debug)
            {
                System.err.println("FilesPane constructor");
            }

            // Encoders that won't be changed later on.
            utf8Encoder = new Iso9660NameTranslator("UTF8", 1, true);
            unicodeEncoder = new Iso9660NameTranslator("Unicode", 3, true);
            localEncoder = new IsoFileNameText();

            if(debug)
            {
                System.err.println("Creating meter panel");
            }

            JPanel southHolder = new JPanel(new GridBagLayout());

            southHolder.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

            // One GridBagConstraints object is reused for all three children. GridBagLayout copies
            // the constraints on each add, so changing them afterwards does not affect components
            // already added.
            GridBagConstraints southC = new GridBagConstraints();
            southC.weightx = 1.0;
            southC.fill = GridBagConstraints.HORIZONTAL;
            southC.insets = new Insets(2, 2, 2, 2);
            // The string is set to empty with painting turned on, so no text shows over the bar
            // until another string is set.
            progressBar = new JProgressBar(0, 650);
            progressBar.setString("");
            progressBar.setStringPainted(true);
            southHolder.add(progressBar, southC);
            // Reset before adding the label and the indicator, so they keep their preferred sizes
            // and only the progress bar takes the extra width.
            southC.weightx = 0.0;
            southC.fill = GridBagConstraints.NONE;
            progressLabel = new ValidatingLabel("0");
            southHolder.add(progressLabel, southC);
            progressLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1), BorderFactory.createEmptyBorder(2, 5, 2, 5)));
            meterPanel = new BusyIndicator();
            southHolder.add(meterPanel, southC);

            getContentPane().add(southHolder, BorderLayout.SOUTH);

            if(debug)
            {
                System.err.println("Creating renderers");
            }
            // The cell renderers will be used repeatedly by the fsTable's.
            nameRenderer = new SizeCellRenderer();
            sizeRenderer = new DateCellRenderer();

            if(debug)
            {
                System.err.println("Creating target context menu");
            }
            // Created before setEntityFactory is called below, because the targets built there
            // register listeners on this menu.
            this.contextMenu = new FilesPaneContextMenu(this);

            if(debug)
            {
                System.err.println("Creating split pane");
            }
            // The vertical split puts sources above targets. One-touch expansion lets the user
            // collapse either half.
            this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            splitPane.setOneTouchExpandable(true);

            // Jack up the SourcePane
            if(debug)
            {
                System.err.println("Creating source pane");
            }
            // Must exist before the addFilesystem call that follows, which looks up and adds
            // sources on it.
            this.sourcePane = new SourcePane();
            this.sourcePane.setCursor(Cursor.getDefaultCursor());
            splitPane.setTopComponent(sourcePane);
            if(debug)
            {
                System.err.println("Adding local filesystem to source pane");
            }
            // Add the local filesystem immediately to the sourcePane, so
            // that something's there for the user to look at.
            addFilesystem(LocalFilesystem.getInstance(), bundle.getString("FilesPane.LocalFiles.Name"), bundle.getString("FilesPane.LocalFiles.Title"), bundle.getString("FilesPane.LocalFiles.ToolTip"), IconRegistry.getIcon("src.local"));
            if(debug)
            {
                System.err.println("Setting empty factory");
            }
            // A MountableEntityFactory is not a PlatformEntityFactory, so setEntityFactory wraps
            // it. Because targetList is still null at this point, it also builds the four targets
            // and installs them as the split pane's bottom component.
            setEntityFactory(new MountableEntityFactory());
            getContentPane().add(splitPane, BorderLayout.CENTER);

            if(debug)
            {
                System.err.println("FilesPane done constructing");
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Adds an {@link javax.swing.event.ChangeListener} to the component
     * 
     * @param listener The ChangeListener to add
     */
    public void addChangeListener(ChangeListener listener)
    {
        try
        {
            // The ChangeListener Class object is looked up by name once and cached in the static
            // changeListenerClass. fireStateChanged and removeChangeListener use the same lazy
            // lookup, so listeners are added, matched and removed under the same Class key.
            listenerList.add(changeListenerClass != null ? changeListenerClass : (changeListenerClass = loadClass("javax.swing.event.ChangeListener")), listener);
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Adds a named filesystem to the source pane
     * 
     * @param filesystem The filesystem to add
     * @param paneTitle The title handed to the created view, may be null
     * @param shortName The heading of the pane
     * @param longName The title of the pane
     * @param toolTipText The tooltip of the pane
     * @param icon The icon to provide for this source
     */
    public void addNamedFilesystem(Filesystem filesystem, String paneTitle, String shortName, String longName, String toolTipText, Icon icon)
    {
        try
        {
            // The Source is built with a null component, so addSourceToPane creates a
            // FilesystemView for it.
            addSourceToPane(new Source(shortName, null, filesystem, longName, toolTipText, icon), paneTitle);
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Adds a filesystem to the source pane as its own pane
     * 
     * @param filesystem The filesystem to add
     * @param shortName The heading of the pane
     * @param longName The title of the pane
     * @param toolTipText The tooltip of the pane
     * @param icon The icon to provide for this source
     */
    public void addFilesystem(Filesystem filesystem, String shortName, String longName, String toolTipText, Icon icon)
    {
        // Delegates with a null pane title.
        addNamedFilesystem(filesystem, null, shortName, longName, toolTipText, icon);
    }

    private void addFactoryTarget(EntityFactory factory, PlatformContext context, String name, String name2, String name3, Icon icon)
    {
        // If createTarget reports a failure and returns null, the call on it inside addTarget
        // throws within addTarget's try and is reported there as well.
        addTarget(createTarget(factory, context, name, name2, name3, icon));
    }

    /**
     * Add a source object to the UI. If the source has an already
     * constructed component set on it, that will be reused. Otherwise a
     * TreeListView will be constructed for it
     * 
     * @param source The Source object to add
     */
    public void addSource(Source source)
    {
        // Passes a null pane title.
        addSourceToPane(source, null);
    }

    /**
     * Add a source object to the UI. If the source has an already
     * constructed component set on it, that will be reused. Otherwise a
     * TreeListView will be constructed for it
     * 
     * @param source The Source object to add
     * @param paneTitle The title handed to the created view, may be null
     */
    public void addSourceToPane(Source source, String paneTitle)
    {
        try
        {
            // Sources are matched by name only. A second source with an existing name is dropped
            // silently, even when it wraps a different filesystem.
            if(sourcePane.getSource(source.getName()) != null)
            {
                // Don't allow duplicate entries.
                return;
            }

            // A source that already carries a component keeps it. Only sources without a component
            // get a new FilesystemView.
            if((source.getComponent()) == null)
            {
                if(debug)
                {
                    System.err.println("Creating FSTreeListView");
                }

                // Create a filesystem view.
                TreeListView fv;
                try
                {
                    // The filesystem is wrapped in a FilesystemErrorModel. If this throws
                    // RemoteException, the method returns before sourcePane.addSource, so the
                    // source is not added at all.
                    fv = new FilesystemView(new FilesystemErrorModel(source.getFilesystem()), paneTitle, Messages.getBooleanOption("TreeListView.labels"));
                }
                catch(RemoteException e)
                {
                    // The filesystem view could not be constructed
                    return;
                }

                // setupTreeListView leaves the column renderers alone for a FilesystemView, so
                // source views keep their own rendering of columns 1 and 2.
                setupTreeListView(fv);
                // Source views allow dragging; target views, configured in addTarget, allow
                // dropping instead.
                fv.setDragEnabled(true);
                fv.setToolTipText(bundle.getString("FilesPane.Source.tooltip"));

                // Update the source to have components
                source.setComponent(fv);
            }

            if(debug)
            {
                System.err.println("Adding Source to SourcePane");
            }
            // The component is set before this call, so the pane receives a source that already
            // has its view.
            sourcePane.addSource(source);
            // Moves the inner divider to 100 after the view is added, replacing the 75 set by
            // setupTreeListView. Sources whose component is not a TreeListView keep their own
            // layout.
            if(source.getComponent() instanceof TreeListView)
            {
                ((TreeListView) source.getComponent()).getSplitPane().setDividerLocation(100);
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Adds sources
     * 
     * @param serializableSources The sources to add
     */
    public void addSources(Vector serializableSources)
    {
        try
        {
            // Elements that are not Sources are skipped. Each Source goes through addSource, so
            // duplicate names are dropped; a null vector throws and is reported.
            for(int i = 0; i < serializableSources.size(); i++)
            {
                if((serializableSources.elementAt(i)) instanceof Source)
                {
                    addSource((Source) serializableSources.elementAt(i));
                }
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    private void addTarget(VolumeEntry volume)
    {
        try
        {
            // A target whose title is already present in targetList is not added again.
            VolumeEntry existing = targetList.getItem(volume.getTitle());
            if(existing != null)
            {
                // There is a given target already, so don't add another
                return;
            }

            Component component = volume.getComponent();
            if(component == null)
            {
                EntityTreeModel model;
                // Picks the tree model by context: the Mac context gets MacEntityTreeModel, the
                // Unix context gets PosixEntityTreeModel, and the shared and Joliet contexts get a
                // plain EntityTreeModel. Every model reads the volume's factory through a
                // SorterEntityFactory.
                if(volume.getContext().equals(macContext))
                {
                    model = new MacEntityTreeModel(new SorterEntityFactory(volume.getFactory()), volume.getContext());
                }
                else if(volume.getContext().equals(unixContext))
                {
                    model = new PosixEntityTreeModel(new SorterEntityFactory(volume.getFactory()), volume.getContext());
                }
                else
                {
                    model = new EntityTreeModel(new SorterEntityFactory(volume.getFactory()), volume.getContext());
                }
                TreeListView tlv = new TargetTreeListView(model, this);
                // Each volume gets its own tree renderer bound to this pane and that volume.
                // updateUI recreates it.
                tlv.getTree().setCellRenderer(new FileTreeCellRenderer(this, volume));
                this.setupTreeListView(tlv);
                // Target views accept drops; source views are drag sources.
                tlv.setDropEnabled(true);
                tlv.setToolTipText(bundle.getString("FilesPane.Target.tooltip"));
                // The view is stored on the volume before targetList.addItem, so the pane receives
                // an entry that already has its component.
                volume.setComponent(tlv);
                // "tlv" gets the context menu listeners
                contextMenu.addListeners(tlv);
            }

            targetList.addItem(volume);
            // The component is read again because a newly built view was stored on the volume
            // above.
            component = volume.getComponent();
            if(component instanceof TreeListView)
            {
                // Set divider locations on added target
                ((TreeListView) volume.getComponent()).getSplitPane().setDividerLocation(100);
            }

        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
     * throws clause. Their Throwable catch blocks still report it.
     */
    @SuppressWarnings("unchecked")
    static Class loadClass(String paramString)
    {
        try
        {
            return Class.forName(paramString);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    public void columnAdded(TableColumnModelEvent paramTableColumnModelEvent)
    {
        try
        {
            // This listener is registered in setupTreeListView. A column arriving at index 0, 1 or
            // 2 gets its width or renderer reapplied; for example, a column added at index 2 gets
            // width 100 and sizeRenderer. Other indexes are ignored. Unlike setupTreeListView,
            // this method makes no FilesystemView check.
            TableColumnModel model = (TableColumnModel) paramTableColumnModelEvent.getSource();
            switch(paramTableColumnModelEvent.getToIndex())
            {
                case 0:
                    model.getColumn(0).setPreferredWidth(columnWidth250);
                    break;
                case 1:
                    (model.getColumn(1)).setCellRenderer(nameRenderer);
                    break;
                case 2:
                    (model.getColumn(2)).setPreferredWidth(column2Width);
                    (model.getColumn(2)).setCellRenderer(sizeRenderer);
                    break;
                default:
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * The other column model events are ignored.
     */
    public void columnMarginChanged(ChangeEvent paramChangeEvent)
    {
    }

    public void columnMoved(TableColumnModelEvent paramTableColumnModelEvent)
    {
    }

    public void columnRemoved(TableColumnModelEvent paramTableColumnModelEvent)
    {
    }

    public void columnSelectionChanged(ListSelectionEvent paramListSelectionEvent)
    {
    }

    private VolumeEntry createTarget(EntityFactory factory, PlatformContext context, String name, String header, String headerTip, Icon icon)
    {
        try
        {
            // The component is null, so addTarget builds the view when the entry is added.
            return new VolumeEntry(name, null, factory, context, header, headerTip, icon);
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
            return null;
        }
    }

    /**
     * Notifies the listeners, calls <code>refreshTree()</code> on every
     * target view and clears the meter caches.
     */
    void refreshTargetViews()
    {
        try
        {
            // Order: listeners are notified first, then each TargetTreeListView refreshes its
            // tree, and finally the meter caches are cleared. Targets with other component types
            // are skipped.
            fireStateChanged(this);

            if(targetList != null)
            {
                Enumeration volumes = targetList.getItems();
                while(volumes.hasMoreElements())
                {
                    VolumeEntry volume = (VolumeEntry) volumes.nextElement();
                    Component component = volume.getComponent();
                    if(component instanceof TargetTreeListView)
                    {
                        ((TargetTreeListView) volume.getComponent()).refreshTree();
                    }
                }
            }
            stateManager.clearCaches();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Passes the given name to the meter and to every target view.
     * 
     * @param newName The new name
     */
    void setTargetName(String newName)
    {
        try
        {
            fireStateChanged(this);
            // The meter entry is added even when targetList is null. Only the session-name loop
            // below depends on targets existing.
            stateManager.addEntry(newName);

            if(targetList == null)
            {
                return;
            }

            Enumeration volumes = targetList.getItems();
            while(volumes.hasMoreElements())
            {
                VolumeEntry vol = (VolumeEntry) volumes.nextElement();
                Component component = vol.getComponent();
                if(component instanceof TargetTreeListView)
                {
                    ((TargetTreeListView) vol.getComponent()).setSessionName(newName);
                }
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Lazily filled by the first add, remove or fire call. Class.forName returns the same Class
     * object for the same loader, so a repeated lookup yields the same key.
     */
    static Class changeListenerClass;

    /**
     * Notify listeners of an internal state change.
     * 
     * @param source The source of the fired change event
     */
    protected void fireStateChanged(Object source)
    {
        try
        {
            Object[] listeners = listenerList.getListenerList();
            ChangeEvent e = null;

            // getListenerList holds (class, listener) pairs. The loop walks them from the last
            // pair back; with two listeners the array length is 4, so i takes the values 2 and
            // then 0. A single ChangeEvent is created lazily and shared by all matching listeners.
            for(int i = listeners.length - 2; i >= 0; i -= 2)
            {
                if(listeners[i] == (changeListenerClass != null ? changeListenerClass : (changeListenerClass = loadClass("javax.swing.event.ChangeListener"))))
                {
                    if(e == null)
                    {
                        e = new ChangeEvent(source);
                    }
                    ((ChangeListener) listeners[i + 1]).stateChanged(e);
                }
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    public int getTargetDividerLocation()
    {
        // No catch here: if no target is selected or its component is not a TreeListView, the
        // exception reaches the caller.
        return ((TreeListView) targetList.getSelectedItem().getComponent()).getSplitPane().getDividerLocation();
    }

    public int getSplitDividerLocation()
    {
        return splitPane.getDividerLocation();
    }

    public long getStateTimestamp()
    {
        // Returns stateManager.totalBytes.
        return stateManager.totalBytes;
    }

    /**
     * Create a copy of the factory for writing to disk
     * 
     * @return The copy of the master factory
     */
    public EntityFactory createFactoryCopy()
    {
        try
        {
            @SuppressWarnings ("hiding")
            PlatformEntityFactory platformFactory = (PlatformEntityFactory) this.platformFactory.clone();
            Enumeration factories = platformFactory.getFactories();
            while(factories.hasMoreElements())
            {
                SMMEntityFactory factory = (SMMEntityFactory) factories.nextElement();
                factory.getSelector().setEnabled(true);
            }
            return platformFactory;
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
            return null;
        }
    }

    /**
     * Creates a ChangeListener for ISO standard Unix support
     * 
     * @return The generated ChangeListener for ISO standard Unix support
     */
    public ChangeListener createUnixListener()
    {
        // Each listener is bound to this pane and to the target display name, which is the same
        // key setItemEnabled uses.
        return new IsoOptionListener(this, bundle.getString("FilesPane.Target.StdUnix.Name"));
    }

    /**
     * Creates a ChangeListener for Joliet support
     * 
     * @return The generated ChangeListener for Joliet support
     */
    public ChangeListener createJolietListener()
    {
        return new IsoOptionListener(this, bundle.getString("FilesPane.Target.Joliet.Name"));
    }

    private MacHFSEntityFactory getTargetMacHFSFactory()
    {
        try
        {
            // Resolves the selected volume's per-context SMMEntityFactory through the
            // PlatformEntityFactory. If there is no selection or a cast fails, the error is
            // reported and null is returned.
            VolumeEntry volume = targetList.getSelectedItem();
            return ((SMMEntityFactory) (((PlatformEntityFactory) volume.getFactory()).getFactory(volume.getContext()))).getMac();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
            return null;
        }
    }

    /**
     * Returns the Mac/HFS decoder of the selected target.
     * 
     * @return The mac/hfs decoder or null if there are no targets
     */
    public MacHFSFileDecoder getMacHFSDecoder()
    {
        try
        {
            // Returns null when targetList does not exist yet. A missing selection throws; the
            // error is reported and null is returned.
            return targetList != null ? targetList.getSelectedItem().getMacHFSFactory().getDecoder() : null;
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
            return null;
        }
    }

    /**
     * Creates a ChangeListener for Mac/HFS support
     * 
     * @return A ChangeListener for Mac/HFS support
     */
    public ChangeListener createMacHFSListener()
    {
        return new IsoOptionListener(this, bundle.getString("FilesPane.Target.MacHFS.Name"));
    }

    private MountableEntityFactory getMountableFactory()
    {
        try
        {
            VolumeEntry volume = targetList.getSelectedItem();
            // Same lookup as getTargetMacHFSFactory, but returns the mount factory.
            return ((SMMEntityFactory) (((PlatformEntityFactory) volume.getFactory()).getFactory(volume.getContext()))).getMount();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
            return null;
        }
    }

    /**
     * Provides a Default ChangeListener
     * 
     * @return Default ChangeListener
     */
    public ChangeListener createDefaultListener()
    {
        // Returns a NoOpChangeListener.
        return new NoOpChangeListener();
    }

    private SelectEntityFactory getSelectFactory()
    {
        try
        {
            VolumeEntry volume = targetList.getSelectedItem();
            // Same lookup path as the other getters, returning the selector factory.
            return ((SMMEntityFactory) (((PlatformEntityFactory) volume.getFactory()).getFactory(volume.getContext()))).getSelector();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
            return null;
        }
    }

    /**
     * Gets the sources whose filesystem is serializable
     * 
     * @return Vector of serializable sources
     */
    public Vector getSerializableSources()
    {
        try
        {
            Enumeration sources = sourcePane.getSources();
            Vector serializableSources = new Vector();
            while(sources.hasMoreElements())
            {
                Source source = (Source) sources.nextElement();
                // A source with a null filesystem fails the instanceof test and is left out.
                // Sources keep their pane order, and the result can be passed back to addSources.
                if(source.getFilesystem() instanceof Serializable)
                {
                    serializableSources.addElement(source);
                }
            }
            return serializableSources;
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
            return null;
        }
    }

    public int getSourceDividerLocation()
    {
        // No catch: a missing selection or a component that is not a TreeListView throws to the
        // caller.
        return ((TreeListView) sourcePane.getSelectedSource().getComponent()).getSplitPane().getDividerLocation();
    }

    /*
     * Updates which platform targets are enabled when the license changes.
     */
    public void licenseChanged(License license)
    {
        try
        {
            // All three platform targets follow the same feature flag. The shared target is not
            // touched, and unlike setStdUnixEnabled and the similar setters, no per-target enable
            // flag is combined in here.
            targetList.setItemEnabled(bundle.getString("FilesPane.Target.StdUnix.Name"), IsoFeatureFlags.isSupported(4));
            targetList.setItemEnabled(bundle.getString("FilesPane.Target.Joliet.Name"), IsoFeatureFlags.isSupported(4));
            targetList.setItemEnabled(bundle.getString("FilesPane.Target.MacHFS.Name"), IsoFeatureFlags.isSupported(4));
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(this, t);
        }
    }

    public void undo()
    {
        try
        {
            // undo starts the stateManager thread, and redo below stops it.
            this.stateManager.startThread();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(this, t);
        }
    }

    public void redo()
    {
        try
        {
            this.stateManager.stopThread();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(this, t);
        }
    }

    public void updateCDInfo(CDInfo cdInfo)
    {
        try
        {
            if(targetList == null)
            {
                return;
            }

            Enumeration volumes = targetList.getItems();
            while(volumes.hasMoreElements())
            {
                VolumeEntry volume = (VolumeEntry) volumes.nextElement();
                // The loop body runs at most once: it breaks when a view has no HFS info, or
                // returns after copying. The first target with HFS info wins, and a clone is
                // stored so the view and cdInfo do not share one object. If no target has HFS
                // info, cdInfo is left unchanged.
                while(volume.getComponent() instanceof TargetTreeListView)
                {
                    TargetTreeListView tl = (TargetTreeListView) volume.getComponent();
                    if(tl.getHfsInfo() == null)
                    {
                        break;
                    }
                    cdInfo.setHfsInfo((HFSDInfo) tl.getHfsInfo().clone());
                    return;
                }
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(this, t);
        }

    }

    public void reloadFilesystems()
    {
        try
        {
            Enumeration sources = sourcePane.getSources();
            while(sources.hasMoreElements())
            {
                Source src = (Source) sources.nextElement();
                // Each source is refreshed on its own. A RemoteException skips only that source;
                // sources without a filesystem or a component are skipped too, and only
                // TreeListView models are reloaded.
                try
                {
                    Filesystem fs = src.getFilesystem();
                    if(fs == null)
                    {
                        continue;
                    }
                    fs.refresh();
                    Component mydl = src.getComponent();
                    if(mydl == null)
                    {
                        continue;
                    }
                    if(mydl instanceof TreeListView)
                    {
                        ((TreeListView) mydl).getModel().reload();
                    }
                }
                catch(RemoteException e)
                {
                    // Skip sources that cannot be refreshed
                }
            }

            // Evicts the factory's entry for EntityURI.getRoot2() before the target views refresh,
            // so the refresh that follows reads from the factory again.
            platformFactory.evict(EntityURI.getRoot2());
            refreshTargetViews();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }

    }

    /**
     * Removes a previously-installed {@link javax.swing.event.ChangeListener}
     * 
     * @param listener The ChangeListener to remove
     */
    public void removeChangeListener(ChangeListener listener)
    {
        try
        {
            // Uses the same cached Class key as addChangeListener, so removal matches the
            // registration.
            listenerList.remove(changeListenerClass != null ? changeListenerClass : (changeListenerClass = loadClass("javax.swing.event.ChangeListener")), listener);
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * The double overload of JSplitPane.setDividerLocation takes a proportion from 0.0 to 1.0 and
     * throws outside that range. The int overload below takes pixels.
     */
    public void setTargetDividerLocation(double divX)
    {
        ((TreeListView) targetList.getSelectedItem().getComponent()).getSplitPane().setDividerLocation(divX);
    }

    public void setTargetDividerLocationPx(int divX)
    {
        ((TreeListView) targetList.getSelectedItem().getComponent()).getSplitPane().setDividerLocation(divX);
    }

    /**
     * Proportion of the outer split between sources and targets, from 0.0 to 1.0;
     * setSplitDividerLocationPx takes pixels.
     */
    public void setSplitDividerLocation(double pcX)
    {
        splitPane.setDividerLocation(pcX);
    }

    public void setSplitDividerLocationPx(int nuX)
    {
        splitPane.setDividerLocation(nuX);
    }

    /**
     * Set the EntityFactory. A PlatformEntityFactory is used as it is,
     * any other factory is wrapped into a new PlatformEntityFactory.
     * 
     * @param factory set factory for panel
     */
    public void setEntityFactory(EntityFactory factory)
    {
        try
        {
            // A ready PlatformEntityFactory is used as is. The selectors of its shared factory and
            // its three platform factories are disabled, and a missing factory is only logged to
            // System.err.
            if(factory instanceof PlatformEntityFactory)
            {
                this.platformFactory = (PlatformEntityFactory) factory;
                // Each lookup is cast to SMMEntityFactory. A factory of another type throws
                // ClassCastException, which skips the target update and the cache clearing below.
                SMMEntityFactory factory2 = (SMMEntityFactory) this.platformFactory.getShared();

                if(factory2 != null)
                {
                    factory2.getSelector().setEnabled(false);
                }
                else
                {
                    System.err.println("Factory " + FilesPane.sharedContext + " doesn't exist");
                }

                factory2 = (SMMEntityFactory) platformFactory.getFactory(FilesPane.unixContext);
                if(factory2 != null)
                {
                    factory2.getSelector().setEnabled(false);
                }
                else
                {
                    System.err.println("Factory " + FilesPane.unixContext + " doesn't exist");
                }

                factory2 = (SMMEntityFactory) platformFactory.getFactory(FilesPane.jolietContext);
                if(factory2 != null)
                {
                    factory2.getSelector().setEnabled(false);
                }
                else
                {
                    System.err.println("Factory " + FilesPane.jolietContext + " doesn't exist");
                }

                factory2 = (SMMEntityFactory) platformFactory.getFactory(FilesPane.macContext);
                if(factory2 != null)
                {
                    factory2.getSelector().setEnabled(false);
                }
                else
                {
                    System.err.println("Factory " + FilesPane.macContext + " doesn't exist");
                }
            }
            else
            {
                // Initialize the factory.
                SMMEntityFactory smmEntityFactory;

                // Any other factory becomes the shared SMMEntityFactory, and each platform context
                // gets an SMMEntityFactory built with null, with every selector disabled. For
                // example, the constructor's MountableEntityFactory ends up as the shared layer
                // beside three such platform factories.
                smmEntityFactory = new SMMEntityFactory(factory);
                this.platformFactory = new PlatformEntityFactory(smmEntityFactory);
                smmEntityFactory.getSelector().setEnabled(false);

                smmEntityFactory = new SMMEntityFactory(null);
                platformFactory.putFactory(smmEntityFactory, FilesPane.unixContext);
                smmEntityFactory.getSelector().setEnabled(false);

                smmEntityFactory = new SMMEntityFactory(null);
                platformFactory.putFactory(smmEntityFactory, FilesPane.jolietContext);
                smmEntityFactory.getSelector().setEnabled(false);

                smmEntityFactory = new SMMEntityFactory(null);
                platformFactory.putFactory(smmEntityFactory, FilesPane.macContext);
                smmEntityFactory.getSelector().setEnabled(false);
            }

            // Update the existing target pane or create it.
            if(targetList != null)
            {
                // Existing targets keep their views and contexts: each volume is pointed at the
                // new master, and its tree model gets a new SorterEntityFactory around it.
                Enumeration volumes = targetList.getItems();
                while(volumes.hasMoreElements())
                {
                    VolumeEntry volume = (VolumeEntry) volumes.nextElement();
                    volume.setFactory(platformFactory);
                    // Runs at most once because of the break; targets without a TargetTreeListView
                    // only get the new factory.
                    while(volume.getComponent() instanceof TargetTreeListView)
                    {
                        TargetTreeListView tl = (TargetTreeListView) volume.getComponent();
                        EntityTreeModel model = (EntityTreeModel) tl.getModel();
                        model.setFactory(new SorterEntityFactory(platformFactory));
                        break;
                    }
                }
            }
            else
            {
                // On the first call, from the constructor, the targets are built in this order:
                // shared, Unix, Joliet, Mac.
                this.targetList = new TargetPane();
                this.addFactoryTarget(platformFactory, sharedContext, bundle.getString("FilesPane.Target.Shared.Name"), bundle.getString("FilesPane.Target.Shared.Title"),
                        bundle.getString("FilesPane.Target.Shared.ToolTip"), IconRegistry.getIcon("platform.shared"));
                this.addFactoryTarget(platformFactory, unixContext, bundle.getString("FilesPane.Target.StdUnix.Name"), bundle.getString("FilesPane.Target.StdUnix.Title"),
                        bundle.getString("FilesPane.Target.StdUnix.ToolTip"), IconRegistry.getIcon("platform.unix"));
                this.addFactoryTarget(platformFactory, jolietContext, bundle.getString("FilesPane.Target.Joliet.Name"), bundle.getString("FilesPane.Target.Joliet.Title"),
                        bundle.getString("FilesPane.Target.Joliet.ToolTip"), IconRegistry.getIcon("platform.win"));
                this.addFactoryTarget(platformFactory, macContext, bundle.getString("FilesPane.Target.MacHFS.Name"), bundle.getString("FilesPane.Target.MacHFS.Title"),
                        bundle.getString("FilesPane.Target.MacHFS.ToolTip"), IconRegistry.getIcon("platform.macos"));

                // The platform targets are enabled according to the feature flags.
                this.targetList.setItemEnabled(bundle.getString("FilesPane.Target.StdUnix.Name"), IsoFeatureFlags.isSupported(4));
                // The same flag value gates the Unix, Joliet and Mac targets.
                this.targetList.setItemEnabled(bundle.getString("FilesPane.Target.Joliet.Name"), IsoFeatureFlags.isSupported(4));
                this.targetList.setItemEnabled(bundle.getString("FilesPane.Target.MacHFS.Name"), IsoFeatureFlags.isSupported(4));
                this.targetList.setCursor(Cursor.getDefaultCursor());
                // The target pane fills the lower half of the outer split.
                splitPane.setBottomComponent(targetList);
            }
            // Runs on both paths, after the factory has been replaced.
            stateManager.clearCaches();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    /**
     * Enable or disable the standard unix conformance mode
     * 
     * @param enable Whether standard unix conformance mode should be
     * enabled
     */
    public void setStdUnixEnabled(boolean enable)
    {
        // The target is enabled only when both the feature flag and enable are true. There is no
        // try or null check here, so this must not run before the target pane exists.
        this.targetList.setItemEnabled(bundle.getString("FilesPane.Target.StdUnix.Name"), IsoFeatureFlags.isSupported(4) && enable);
    }

    /**
     * Applies the information from the given {@link com.melrovia.CDInfo}
     * 
     * @param info The CD information to apply to the target views
     */
    public void applyCDInfo(CDInfo info)
    {
        // Every target view receives the same HfsInfo object from info, uncloned, whereas
        // updateCDInfo stores a clone.
        try
        {
            if(targetList == null)
            {
                return;
            }

            Enumeration items = targetList.getItems();

            while(items.hasMoreElements())
            {
                VolumeEntry volume = (VolumeEntry) items.nextElement();
                while(volume.getComponent() instanceof TargetTreeListView)
                {
                    TargetTreeListView tlv = (TargetTreeListView) volume.getComponent();
                    tlv.setHfsInfo(info.getHfsInfo());
                    break;
                }
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(this, t);
        }
    }

    /**
     * Enables/disables support for the Joliet file-naming standard
     * 
     * @param enable Whether support for the Joliet file-naming standard
     * should be enabled
     */
    public void setJolietEnabled(boolean enable)
    {
        this.targetList.setItemEnabled(bundle.getString("FilesPane.Target.Joliet.Name"), IsoFeatureFlags.isSupported(4) && enable);
    }

    /**
     * Enables/disables support for the MacIntosh HFS file-naming standard
     * 
     * @param enable Whether support for the Mac HFS file-naming standard
     * should be enabled
     */
    public void setMacHFSEnabled(boolean enable)
    {
        try
        {
            // The target item is enabled as in setStdUnixEnabled. Then each volume's Mac/HFS
            // filter factory is brought in line with enable.
            this.targetList.setItemEnabled(bundle.getString("FilesPane.Target.MacHFS.Name"), IsoFeatureFlags.isSupported(4) && enable);

            if(targetList != null)
            {
                boolean doneChanged = false;
                Enumeration volumes = targetList.getItems();
                while(volumes.hasMoreElements())
                {
                    VolumeEntry volume = (VolumeEntry) volumes.nextElement();
                    FilterEntityFactory hfsFactory = volume.getMacHFSFactory();
                    // Only mismatched factories are changed. Calling setMacHFSEnabled(true) twice
                    // does nothing on the second call, so no refresh or meter restart happens.
                    if(hfsFactory.isEnabled() != enable)
                    {
                        hfsFactory.setEnabled(enable);
                        doneChanged = true;
                    }
                }
                if(doneChanged)
                {
                    this.refreshTargetViews();
                    this.stateManager.restart();
                }
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }

    }

    /**
     * Sets the mac/HFS decoder on every target
     * 
     * @param oMacDecoder The new mac/hfs decoder
     */
    public void setMacHFSDecoder(MacHFSFileDecoder oMacDecoder)
    {
        try
        {
            if(targetList == null)
            {
                return;
            }

            Enumeration volumes = targetList.getItems();
            while(volumes.hasMoreElements())
            {
                VolumeEntry volume = (VolumeEntry) volumes.nextElement();
                // The same decoder is set on the Mac/HFS factory of every volume, not only the Mac
                // target.
                volume.getMacHFSFactory().setDecoder(oMacDecoder);
            }
            // A fixed one-character name goes through setTargetName, which notifies listeners,
            // adds a meter entry and sets it as every target view's session name before the meter
            // restarts.
            setTargetName("\ue001");
            stateManager.restart();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }

    }

    /**
     * Does nothing.
     */
    public void setPreviewEnabled(boolean isPrev)
    {

    }

    /**
     * Proportion from 0.0 to 1.0 for the selected source's inner split; no catch.
     */
    public void setSourceDividerLocation(double divX)
    {
        ((TreeListView) sourcePane.getSelectedSource().getComponent()).getSplitPane().setDividerLocation(divX);
    }

    public void setSourceDividerLocationPx(int divX)
    {
        ((TreeListView) sourcePane.getSelectedSource().getComponent()).getSplitPane().setDividerLocation(divX);
    }

    /**
     * Watches the given document for changes
     * 
     * @param document The document to watch for changes
     */
    public void watchDocument(Document document)
    {
        // Each call adds another DocumentUpdateListener, so watching the same document twice
        // registers two listeners.
        document.addDocumentListener(new DocumentUpdateListener(this));
    }

    private void setupTreeListView(TreeListView view)
    {
        try
        {
            if(debug)
            {
                System.err.println("setupTreeListView start");
            }
            TableColumnModel columnModel = view.getTable().getColumnModel();
            // Registers this pane so that columnAdded reapplies widths and renderers later. The
            // view's table needs at least three columns; with fewer, getColumn throws, and the
            // view is reported and left partly configured.
            columnModel.addColumnModelListener(this);

            columnModel.getColumn(0).setPreferredWidth(columnWidth250);
            (columnModel.getColumn(2)).setPreferredWidth(column2Width);
            // FilesystemView source tables keep their own renderers for columns 1 and 2.
            if(!(view instanceof FilesystemView))
            {
                (columnModel.getColumn(1)).setCellRenderer(nameRenderer);
                (columnModel.getColumn(2)).setCellRenderer(sizeRenderer);
            }

            view.getTree().setVisibleRowCount(5);

            view.setViewMode(1);
            // Mode 0 is JTable.AUTO_RESIZE_OFF, so columns keep their preferred widths of 250 and
            // 100 instead of being squeezed to fit.
            view.getTable().setAutoResizeMode(0);
            view.getTable().setShowGrid(false);
            view.setPreferredSize(new Dimension(500, 160));
            view.getSplitPane().setDividerLocation(defaultDividerLocation);

            if(debug)
            {
                System.err.println("setupTreeListView end");
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }

    }

    /**
     * A callback which, when the actual UI is being updated, updates 
     * the cell renderers as well. 
     */
    public void updateUI()
    {
        try
        {
            super.updateUI();
            // contextMenu is null until the constructor creates it, so this check guards calls
            // made before then. Failures in the menu's own update are ignored.
            if(contextMenu != null)
            {
                try
                {
                    contextMenu.updateUI();
                }
                catch(Exception ignored)
                {
                    // do nothing
                }
            }
            // Fresh renderer instances replace the shared ones and are reassigned only to target
            // tables, together with a new tree renderer for each volume. Source views are not
            // updated here.
            nameRenderer = new SizeCellRenderer();
            sizeRenderer = new DateCellRenderer();

            if(targetList == null)
            {
                return;
            }

            Enumeration volumes = targetList.getItems();
            while(volumes.hasMoreElements())
            {
                VolumeEntry volume = (VolumeEntry) volumes.nextElement();
                while(volume.getComponent() instanceof TargetTreeListView)
                {
                    TargetTreeListView tlv = (TargetTreeListView) volume.getComponent();
                    tlv.getTree().setCellRenderer(new FileTreeCellRenderer(this, volume));
                    (tlv.getTable().getColumnModel().getColumn(1)).setCellRenderer(nameRenderer);
                    (tlv.getTable().getColumnModel().getColumn(2)).setCellRenderer(sizeRenderer);
                    break;
                }
            }
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(null, t);
        }
    }

    protected void resetSelection()
    {
        if(targetList == null)
        {
            return;
        }

        // Reused for every target: each model fires treeNodesChanged with its root as the path, an
        // empty index array and null children, which marks the root node itself as changed. Views
        // without a TargetTreeListView are skipped, and there is no catch.
        Object[] pathTemp = new Object[1];
        int[] indexTemp = new int[0];
        Enumeration volumes = targetList.getItems();
        while(volumes.hasMoreElements())
        {
            VolumeEntry volume = (VolumeEntry) volumes.nextElement();
            while(volume.getComponent() instanceof TargetTreeListView)
            {
                TargetTreeListView tlv = (TargetTreeListView) volume.getComponent();
                AsyncTreeModel model = tlv.getModel();
                pathTemp[0] = model.getRoot();
                model.fireTreeNodesChanged(this, pathTemp, indexTemp, null);
                break;
            }
        }
    }
}
