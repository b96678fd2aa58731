/*
 * Shows a right-click popup over the tree, list and table of whichever target view is selected in
 * the pane, and carries out the menu's commands on the nodes involved. mousePressed is the entry
 * point: it stores one node in clickedNodes and the current selection in selectedNodes, enables or
 * disables entries from that, and shows the popup. The command methods later read those two
 * fields, so they act on the state left by the last right-click; dialog commands that need one
 * target use clickedNodes, and bulk commands use selectedNodes. After changing the view's filter,
 * mounts or decoder patterns they call setTargetName and restart the pane's state manager. Each
 * command catches any Throwable and hands it to ErrorReporter so it does not escape the Swing
 * event.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.MacHFSFileDecoder;
import com.melrovia.MountableEntityFactory;
import com.melrovia.PatternFileDecoder;
import com.melrovia.URLEntityFactory;
import com.torlaria.splash.TreeListView;
import com.torlaria.splash.MultiLineLabel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * A dynamic context menu that responds to the selection state of
 *    the target-file panes.
 **/
final class       FilesPaneContextMenu
    extends       MouseAdapter
{
    /**
     * Built once in the constructor and reused for every right-click; mousePressed only changes
     * which entries are enabled before showing it.
     */
    JPopupMenu    popupMenu;
    /**
     * Submenu for the MacBinary pair of actions; enabled only when the view's decoder settings are
     * on and use a PatternFileDecoder, and the same holds for the BinHex submenu.
     */
    JMenu         macBinaryMenu;
    JMenu         binHexMenu;

    /**
     * A one-slot array made in the constructor; slot 0 holds the node a single-target command
     * works on. It comes from the selection (the root if there is none) or from the node
     * right-clicked in the tree, and it is rewritten only on right-clicks, so left clicks leave it
     * alone.
     */
    FileTreeNode[]
                  clickedNodes;
    /**
     * Nodes the bulk commands act on. It is reset to null on every mouse press, so a command run
     * without a fresh right-click finds nothing and returns. It may contain null slots, which
     * every loop skips.
     */
    FileTreeNode[]
                  selectedNodes;
    /**
     * Component the popup was last shown on: the tree, list or table that received the press.
     */
    Component     popupInvoker;

    Action        mkdirAction;
    Action        removeAction;

    Action        excludeAction;
    Action        includeAction;
    Action        excludePatternAction;
    Action        includePatternAction;

    Action        macDecodeAction;
    Action        macAsIsAction;
    Action        binHexDecodeAction;
    Action        binHexAsIsAction;
    Action        addUrlAction;

    /**
     * The target files pane.
     **/
    private final FilesPane
                  pane;

    /**
     * Construct a dynamic context menu.
     **/
    public FilesPaneContextMenu(final FilesPane pane)
    {
        this.pane = pane;
        // Slot 0 starts null, so commands that need a clicked node return at once until the first
        // right-click fills it.
        this.clickedNodes = new FileTreeNode[1];
        this.clickedNodes[0] = null;
        try {
            // Each action gets this menu and a label from the pane's resource bundle; the
            // MacBinary and BinHex pairs share the decode and as-is labels and differ only in the
            // submenu that holds them.
            mkdirAction = new FinishAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.mkdir.name"));
            removeAction = new RemoveAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.remove.name"));
            addUrlAction = new AddUrlAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.addURL.name"));
            excludeAction = new ExcludeAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.exclude.name"));
            includeAction = new IncludeAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.include.name"));
            includePatternAction = new IncludePatternAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.includePattern.name"));
            excludePatternAction = new ExcludePatternAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.excludePattern.name"));
            macDecodeAction = new MacBinMethodAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.decode.name"));
            macAsIsAction = new RawMacBinAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.asis.name"));
            binHexDecodeAction = new HqxMethodAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.decode.name"));
            binHexAsIsAction = new RawHqxAction(this, FilesPane.getBundle().getString("FilesPane.TreeContext.asis.name"));

            popupMenu = new JPopupMenu();
            // The option is inverted: setting JPopupMenu.heavyweight to true turns lightweight
            // popups off.
            popupMenu.setLightWeightPopupEnabled(! Messages.getBooleanOption("JPopupMenu.heavyweight"));
            popupMenu.add(mkdirAction);
            popupMenu.add(addUrlAction);
            popupMenu.add(removeAction);
            popupMenu.addSeparator();
            popupMenu.add(excludeAction);
            popupMenu.add(excludePatternAction);
            popupMenu.add(includeAction);
            popupMenu.add(includePatternAction);
            popupMenu.addSeparator();
            // The submenu is assigned to its field inside the add call, so the field is set before
            // actions are added to it on the next line.
            popupMenu.add(macBinaryMenu = new JMenu(FilesPane.getBundle().getString("FilesPane.TreeContext.MacBinary")));
            macBinaryMenu.add(macDecodeAction);
            macBinaryMenu.add(macAsIsAction);
            popupMenu.add(binHexMenu = new JMenu(FilesPane.getBundle().getString("FilesPane.TreeContext.BinHex")));
            binHexMenu.add(binHexDecodeAction);
            binHexMenu.add(binHexAsIsAction);
        } catch (Throwable throwable) {
            // If any step above throws, the fields after it stay null and the error is reported
            // without a view.
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Prompts for a URL and mounts a URLEntityFactory for it at the clicked node's URI in the
     * current view's entity factory. The dialog repeats until the text parses as a URL or the user
     * cancels, and each retry is prefilled with the last text so it can be edited rather than
     * retyped.
     */
    protected void addUrl()
    {
        try {
            if ((clickedNodes == null) || (clickedNodes.length == 0) || (clickedNodes[0] == null))
                return;
            // The view comes from the pane's selected target item; if that item is null the call
            // throws and the outer catch reports it.
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            final String n = clickedNodes[0].getName();
            String result = "", format = FilesPane.getBundle().getString("FilesPane.TreeContext.addURL.DialogMsg");
            // node names keep '/' as a private-use separator character
            Object[] message  = new Object[]{n.replace('\ue001', '/')};

            while (true) {
                Object o = JOptionPane.showInputDialog(dlg,
                                MultiLineLabel.createLabel(MessageFormat.format(format, message)),
                                FilesPane.getBundle().getString("FilesPane.TreeContext.addURL.DialogTitle"),
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                null,
                                result);
                // Cancelling or closing the dialog yields null and ends the loop without mounting.
                if ((o == null) || (! (o instanceof String)))
                    return;
                result = (String)o;
                try {
                    // Parsing first means a malformed entry, for example abc with no protocol,
                    // reaches the catch below before anything is mounted; the loop then shows the
                    // error and asks again.
                    new URL(result);
                    dlg.getEntityFactory().mount(clickedNodes[0].getUri(), new URLEntityFactory(new URL(result)));
                    if (FilesPane.debug)
                        dlg.getEntityFactory().dump();
                    // setTargetName gets the clicked node's name only after the mount succeeded.
                    pane.setTargetName(n);
                    return;
                } catch (MalformedURLException ignored) {
                    // Only MalformedURLException is handled here; any other failure from mount
                    // leaves the loop through the outer catch.
                    JOptionPane.showMessageDialog(dlg, MultiLineLabel.createLabel(FilesPane.getBundle().getString("FilesPane.TreeContext.addURL.BadURL")), FilesPane.getBundle().getString("FilesPane.TreeContext.addURL.DialogTitle"), JOptionPane.ERROR_MESSAGE);
                }
            }
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Adds an exclude rule to the current view's filter for each selected node, then repaints the
     * target list and restarts the state manager once, after the loop.
     */
    protected void exclude()
    {
        try {
            if ((selectedNodes == null) || (selectedNodes.length == 0) || (selectedNodes[0] == null))
                return;
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            for (int i = 0; i < selectedNodes.length; i++) {
                if (selectedNodes[i] == null)
                    continue;
                String pl = selectedNodes[i].getName();
                if (FilesPane.debug)
                    System.out.println("Excluding " + pl);
                if (selectedNodes[i] instanceof DirectoryTreeNode) {
                    dlg.getFilter().addExclude(pl);
                    dlg.getFilter().addExclude(pl + "\ue001" + "*");
                } else
                    dlg.getFilter().addExclude(pl);
                // Called once per node, so with several nodes the last node's name is the final
                // value passed.
                pane.setTargetName(pl);
            }
            pane.targetList.repaint();
            pane.stateManager.restart();

        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Offers an editable pattern built from the clicked node and adds the edited text to the
     * view's filter as an exclude rule.
     */
    protected void excludePattern()
    {
        try {
            if ((clickedNodes == null) || (clickedNodes.length == 0) || (clickedNodes[0] == null))
                return;
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            String l = clickedNodes[0].getName().replace('\ue001', '/');
            if (l.endsWith("/"))
                l += "*";
            else l += "/*";

            Object result = JOptionPane.showInputDialog(dlg,
                MultiLineLabel.createLabel(FilesPane.getBundle().getString("FilesPane.TreeContext.excludePattern.DialogMsg")),
                FilesPane.getBundle().getString("FilesPane.TreeContext.excludePattern.DialogTitle"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                l);
            if ((result == null) || (! (result instanceof String)))
                return;

            String x = (String)result;
            dlg.getFilter().addExclude(x.replace('/', '\ue001'));
            pane.setTargetName(x.replace('/', '\ue001'));

            pane.targetList.repaint();
            pane.stateManager.restart();
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Same steps as exclude, with the same rules per node and the same single repaint and restart,
     * but through addInclude.
     */
    protected void include()
    {
        try {
            if ((selectedNodes == null) || (selectedNodes.length == 0) || (selectedNodes[0] == null))
                return;
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            for (int i = 0; i < selectedNodes.length; i++) {
                if (selectedNodes[i] == null)
                    continue;
                String pl = selectedNodes[i].getName();
                if (FilesPane.debug)
                    System.out.println("Including " + pl);
                // As in exclude, directories get both the bare name and the
                // separator-plus-wildcard rule.
                if (selectedNodes[i] instanceof DirectoryTreeNode) {
                    dlg.getFilter().addInclude(pl);
                    dlg.getFilter().addInclude(pl + "\ue001" + "*");
                } else
                    dlg.getFilter().addInclude(pl);
                pane.setTargetName(pl);
            }
            pane.targetList.repaint();
            pane.stateManager.restart();
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Same flow as excludePattern, ending in addInclude.
     */
    protected void includePattern()
    {
        try {
            if ((clickedNodes == null) || (clickedNodes.length == 0) || (clickedNodes[0] == null))
                return;
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            String l = clickedNodes[0].getName().replace('\ue001', '/');
            if (l.endsWith("/"))
                l += "*";
            else l += "/*";

            Object result = JOptionPane.showInputDialog(dlg,
                MultiLineLabel.createLabel(FilesPane.getBundle().getString("FilesPane.TreeContext.includePattern.DialogMsg")),
                FilesPane.getBundle().getString("FilesPane.TreeContext.includePattern.DialogTitle"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                l);
            if ((result == null) || (! (result instanceof String)))
                return;

            String x = (String)result;
            dlg.getFilter().addInclude(x.replace('/', '\ue001'));
            pane.setTargetName(x.replace('/', '\ue001'));

            pane.targetList.repaint();
            pane.stateManager.restart();
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    public void decodeWithPattern(final String type, final Integer method)
    {
        try {
            if ((selectedNodes == null) || (selectedNodes.length == 0) || (selectedNodes[0] == null))
                return;
            PatternFileDecoder mhfd;
            {
                // This decoder comes from the selected item's MacHFS factory, not from the view's
                // decoder settings that mousePressed checks, so it is tested here again; anything
                // but a PatternFileDecoder ends the call without a message.
                final MacHFSFileDecoder d = pane.targetList.getSelectedItem().getMacHFSFactory().getDecoder();
                if (! (d instanceof PatternFileDecoder))
                    return;
                else mhfd = (PatternFileDecoder)d;
            }

            for (int i = 0; i < selectedNodes.length; i++) {
                if (selectedNodes[i] == null)
                    continue;
                String pl = selectedNodes[i].getName();
                if (selectedNodes[i] instanceof DirectoryTreeNode) {
                    // A trailing separator already ends the path, so only *. and the type are
                    // added, which avoids a doubled '/'.
                    if (pl.endsWith("\ue001"))
                        mhfd.addPattern(pl.replace('\ue001', '/') + "*." + type, method);
                    else {
                        mhfd.addPattern(pl.replace('\ue001', '/') + "/*." + type, method);
                    }
                } else mhfd.addPattern(pl.replace('\ue001', '/'), method);
                // The factories keep what they decoded: it is made again with the new pattern, and
                // the folder holding the node is reloaded to show it.
                pane.platformFactory.evict(selectedNodes[i].getUri());
                // Passes the parent path: URI.resolve("..") on /x/y/z gives /x/, and on /x/y/ it
                // also gives /x/.
                pane.setTargetName(selectedNodes[i].getUri().resolve("..").getPath());
            }
            // Restarts once after all patterns are in; unlike the filter commands, this one does
            // not repaint the list.
            pane.stateManager.restart();
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Asks for a name, resolves it against the clicked node's URI and passes the result to the
     * entity factory's findDir.
     */
    protected void makeDirectory()
    {
        try {
            if ((clickedNodes == null) || (clickedNodes.length == 0) || (clickedNodes[0] == null))
                return;
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            final String n = clickedNodes[0].getName();
            Object result = JOptionPane.showInputDialog(dlg,
                MultiLineLabel.createLabel(MessageFormat.format(FilesPane.getBundle().getString("FilesPane.TreeContext.mkdir.DialogMsg"),
                                                               new Object[]{n.replace('\ue001', '/')})),
                FilesPane.getBundle().getString("FilesPane.TreeContext.mkdir.DialogTitle"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                "");
            if ((result == null) || (! (result instanceof String)))
                return;

            // URI.resolve follows RFC 3986: with clicked URI file:/a/b/ the name new gives
            // file:/a/b/new, but without the trailing slash (file:/a/b) it gives file:/a/new. Text
            // that is not valid URI syntax throws IllegalArgumentException, which the outer catch
            // reports.
            dlg.getEntityFactory().findDir(clickedNodes[0].getUri().resolve((String)result));
            if (FilesPane.debug)
                dlg.getEntityFactory().dump();
            // The clicked node's own name, not the new entry's, is passed to setTargetName.
            pane.setTargetName(n);
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Sets up the popup for a right-click on the view's tree, list or table and shows it at the
     * pointer. hasDirectories ends true when exists() reports true for at least one examined node,
     * and only then is Remove enabled.
     */
    public void mousePressed(final MouseEvent me)
    {
        try {
            // Cleared before the button test, so any press, even a left click, discards the
            // previous selection.
            selectedNodes = null;
            int x = 0, y = 0;
            if (! SwingUtilities.isRightMouseButton(me))
                return;
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            MountableEntityFactory mef = dlg.getEntityFactory();
            boolean hasDirectories = false;
            JComponent invoker;

            // With no tree selection the root is selected first, as a fallback for the selection
            // path that is read next from the model.
            TreePath tempPath = dlg.getTree().getSelectionPath();
            if (tempPath == null)
                dlg.getTree().setSelectionPath(new TreePath(dlg.getTree().getModel().getRoot()));
            tempPath = dlg.getModel().getSelectionPath();
            if (tempPath != null)
                clickedNodes[0] = (FileTreeNode)dlg.getModel().getSelectionPath().getLastPathComponent();
            else clickedNodes[0] = null;

            // In the tree the node under the pointer wins, then the existing selection, and with
            // neither no popup appears. This branch works on exactly one node, which also becomes
            // the clicked node, so single-target and bulk commands agree.
            if (me.getSource() == dlg.getTree()) {
                tempPath = dlg.getTree().getPathForLocation(me.getX(), me.getY());
                if (tempPath == null)
                    tempPath = dlg.getTree().getSelectionPath();
                if (tempPath == null)
                    return;
                dlg.getTree().setSelectionPath(tempPath);
                selectedNodes = new FileTreeNode[1];
                selectedNodes[0] = (FileTreeNode)tempPath.getLastPathComponent();
                clickedNodes[0] = selectedNodes[0];
                invoker = dlg.getTree();
                x = me.getX();
                y = me.getY();
                includeAction.setEnabled(true);
                excludeAction.setEnabled(true);
                // Remove depends on exists() for this node's URI in the view's entity factory.
                hasDirectories = mef.exists(selectedNodes[0].getUri());
            } else if (FilesPane.listViewEnabled && (me.getSource() == dlg.getListView())) {
                invoker = dlg.getListView();
                x = me.getX();
                y = me.getY();
                // A right-click on a list with nothing selected selects the row under the pointer;
                // on -1 nothing is selected.
                if (dlg.getListView().getSelectionModel().isSelectionEmpty()) {
                    int row = dlg.getListView().locationToIndex(me.getPoint());
                    if (row != -1)
                        dlg.getListView().setSelectedIndex(row);
                }
                // If this is a zero-length array, selectedNodes gets length 0 and every bulk
                // command returns at its length check.
                Object[] tempoArr = dlg.getListView().getSelectedValues();

                if (tempoArr == null) {
                    // Without a list selection array, the clicked node stands in as the single
                    // selected node; if there is none, include and exclude are disabled.
                    if (clickedNodes[0] != null) {
                        selectedNodes = new FileTreeNode[1];
                        selectedNodes[0] = clickedNodes[0];
                        includeAction.setEnabled(true);
                        excludeAction.setEnabled(true);
                    } else {
                        includeAction.setEnabled(false);
                        excludeAction.setEnabled(false);
                    }
                } else {
                    selectedNodes = new FileTreeNode[tempoArr.length];
                    for (int i = 0; i < tempoArr.length; i++) {
                        selectedNodes[i] = (FileTreeNode)tempoArr[i];
                        // Once one removable node has been found, no further exists() calls
                        // are made for the rest of the selection.
                        if (! hasDirectories) {
                            if (selectedNodes[i] != null) {
                                boolean isDir = mef.exists(selectedNodes[i].getUri());
                                if (isDir)
                                    hasDirectories = true;
                            }
                        }
                    }
                    includeAction.setEnabled(true);
                    excludeAction.setEnabled(true);
                }
            } else if (me.getSource() == dlg.getTable()) {
                // The table follows the list's pattern, reading each row's node from column 0, so
                // that column must hold FileTreeNode values or the cast throws; presses from any
                // other source return without a popup.
                invoker = dlg.getTable();
                x = me.getX();
                y = me.getY();
                if (dlg.getTable().getSelectionModel().isSelectionEmpty()) {
                    int row = dlg.getTable().rowAtPoint(me.getPoint());
                    if (row != -1)
                        dlg.getTable().setRowSelectionInterval(row, row);
                }
                // The rows are fetched only when the count is positive, so null below means no
                // selected row and the clicked node is used instead.
                int tempTable[] = null;
                if (dlg.getTable().getSelectedRowCount() > 0)
                    tempTable = dlg.getTable().getSelectedRows();

                if (tempTable != null) {
                    selectedNodes = new FileTreeNode[tempTable.length];
                    for (int i = 0; i < tempTable.length; i++) {
                        selectedNodes[i] = (FileTreeNode)dlg.getTable().getValueAt(tempTable[i], 0);
                        if (! hasDirectories) {
                            if (selectedNodes[i] != null) {
                                boolean isDir = mef.exists(selectedNodes[i].getUri());
                                if (isDir)
                                    hasDirectories = true;
                            }
                        }
                    }
                    includeAction.setEnabled(true);
                    excludeAction.setEnabled(true);
                } else if (clickedNodes[0] != null) {
                    selectedNodes = new FileTreeNode[1];
                    selectedNodes[0] = clickedNodes[0];
                    includeAction.setEnabled(true);
                    excludeAction.setEnabled(true);
                } else {
                    includeAction.setEnabled(false);
                    excludeAction.setEnabled(false);
                }
            } else return;

            // Both submenus are enabled only when the view's decoder settings are on and hold a
            // PatternFileDecoder; decodeWithPattern checks its own decoder again.
            boolean hasDecoders = dlg.getDecoderSettings().isEnabled() && (dlg.getDecoderSettings().getDecoder() instanceof PatternFileDecoder);
            if (hasDecoders) {
                macBinaryMenu.setEnabled(true);
                binHexMenu.setEnabled(true);
            } else {
                macBinaryMenu.setEnabled(false);
                binHexMenu.setEnabled(false);
            }
            // In the tree this reflects the single clicked node; in the list or table it is true
            // if any one node passed exists().
            removeAction.setEnabled(hasDirectories);
            // The event is marked consumed before the popup shows, so other listeners that test
            // isConsumed can skip it.
            me.consume();
            popupInvoker = invoker;
            popupMenu.show(popupInvoker, x, y);
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    /**
     * Registers this menu on the tree, the table and, when enabled, the list of a view.
     * FilesPane.listViewEnabled must have the same value when removeListeners runs, or
     * registration and removal on the list do not match.
     */
    public void addListeners(final TreeListView dh)
    {
        dh.getTree().addMouseListener(this);
        if (FilesPane.listViewEnabled)
            dh.getListView().addMouseListener(this);
        dh.getTable().addMouseListener(this);
    }

    /**
     * Unmounts each selected node's URI from the view's entity factory. Leaves are unmounted
     * directly; for a directory, the path from the model root is built first to test whether the
     * tree's current selection lies inside it.
     */
    protected void remove()
    {
        try {
            if ((selectedNodes == null) || (selectedNodes.length == 0) || (selectedNodes[0] == null))
                return;
            final TargetTreeListView dlg = (TargetTreeListView)pane.targetList.getSelectedItem().getComponent();
            if (dlg == null)
                return;
            TreePath selPath = null, item = dlg.getTree().getSelectionPath();
            MountableEntityFactory mef = dlg.getEntityFactory();
            for (int i = 0; i < selectedNodes.length; i++) {
                if (selectedNodes[i] == null)
                    continue;
                if (selectedNodes[i].isLeaf())
                    mef.unmount(selectedNodes[i].getUri());
                else {
                    TreePath nodePath = new TreePath(dlg.getModel().getPathToRoot(selectedNodes[i]));
                    // move the selection up when it lies inside the removed directory
                    if (nodePath.isDescendant(item))
                        selPath = nodePath.getParentPath();
                    mef.unmount(selectedNodes[i].getUri());
                }
                // Passes the parent path from resolve(".."), as decodeWithPattern does.
                pane.setTargetName(selectedNodes[i].getUri().resolve("..").getPath());
            }
            if (FilesPane.debug)
                mef.dump();
            pane.targetList.repaint();
            pane.stateManager.restart();
            // The selection moves to the removed directory's parent only after the restart, so it
            // no longer points into unmounted nodes.
            if (selPath != null)
                dlg.getTree().setSelectionPath(selPath);
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }

    public void noOp()
    {
    }

    /**
     * Undoes addListeners on the same three components, under the same list-view condition.
     */
    public void removeListeners(final TreeListView dh)
    {
        dh.getTree().removeMouseListener(this);
        if (FilesPane.listViewEnabled)
            dh.getListView().removeMouseListener(this);
        dh.getTable().removeMouseListener(this);
    }

    /**
     * Reapplies the current look and feel to the popup and the submenus inside it; failures are
     * reported rather than thrown.
     */
    public void updateUI()
    {
        try {
            SwingUtilities.updateComponentTreeUI(popupMenu);
        } catch (Throwable throwable) {
            new ErrorReporter().reportError((TargetTreeListView)null, throwable);
        }
    }
}
