/*
 * Shows a folder tree on the left of a split pane and, on the right, either a list or a detail
 * table of the selected folder's contents, all backed by one AsyncTreeModel. The tree is built at
 * construction, and the list and table panels are built lazily the first time they are requested.
 * Both right-hand views share one SelectionModel and one cell renderer. Tree selection changes
 * clear that shared selection, refresh the titles and are forwarded to the model. Model events
 * switch the busy cursor, and key and drag events come back through the listener methods here.
 */
package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Description:
 *      A split view with a folder tree on the left and a list or detail table
 *      of the selected folder's contents on the right.
 *
 */

public class TreeListView extends javax.swing.JPanel
	implements javax.swing.ScrollPaneConstants, javax.swing.event.TreeSelectionListener,
		java.awt.event.MouseMotionListener, java.awt.event.KeyListener,
		com.torlaria.splash.TreeEventListener {
	/**
	 * Static switches read only when a scroll pane is built or opacity changes, so changing them
	 * later affects views built or re-set afterwards. The viewport backing store is enabled only
	 * when this is true and the view is opaque.
	 */
	public static boolean backingStore			= false;
	/**
	 * When true, each scroll pane's viewport gets the "EnableWindowBlit" client property as it is
	 * built.
	 */
	public static boolean useWindowBlit			= true;
	public static final int LIST_VIEW			= 0;
	public static final int DETAIL_VIEW			= 1;
	private static Icon upIcon					= null;
	private static Icon detailIcon				= null;
	private static Icon listIcon				= null;
	/**
	 * Shared by every instance and built once at class load from the message bundle; its first
	 * argument receives the slash-joined folder path.
	 */
	private static MessageFormat titleFormat	= new MessageFormat(
		com.torlaria.splash.GuiMessages.getMessages().getString("TreeListView.ContentsTitle")
	);
	AsyncTreeModel model;
	JSplitPane splitPane;
	/**
	 * One selection model handed to both the list and the table, so the current selection carries
	 * over between the two views.
	 */
	com.torlaria.splash.SelectionModel selectionModel;
	com.torlaria.splash.TreeCellRendererAdapter cellRenderer;
	JTree tree								= null;
	JScrollPane treeScroll;
	JPanel treePanel;
	JLabel treeLabel						= null;
	JList list								= null;
	JScrollPane listScroll;
	JPanel listPanel;
	JLabel listLabel						= null;
	JTable table							= null;
	com.torlaria.splash.ColumnSorter tableModel;
	JScrollPane tableScroll;
	JPanel tablePanel;
	JLabel tableLabel						= null;
	JToolBar toolBar						= null;
	boolean toolBarVisible					= false;
	/**
	 * Scroll bar policies are kept in fields so that lazily built scroll panes pick up values set
	 * before they exist; the list policies are also used for the table.
	 */
	int treeHorizontalPolicy				= HORIZONTAL_SCROLLBAR_AS_NEEDED;
	int treeVerticalPolicy					= VERTICAL_SCROLLBAR_AS_NEEDED;
	int listHorizontalPolicy				= HORIZONTAL_SCROLLBAR_AS_NEEDED;
	int listVerticalPolicy					= VERTICAL_SCROLLBAR_AS_NEEDED;
	/**
	 * Set from the constructor argument, which is not range-checked, while setViewMode accepts
	 * only LIST_VIEW or DETAIL_VIEW.
	 */
	int viewMode							= LIST_VIEW;
	boolean dragEnabled						= false;
	boolean dropEnabled						= false;
	/**
	 * Fixed at construction; the title labels exist only when it is true.
	 */
	boolean showTitles						= false;
	/**
	 * Starts false, so the constructor's setFolderPaneVisible(false) returns at once without
	 * touching the scroll policy.
	 */
	boolean folderPaneVisible				= false;

	public TreeListView() {
		this(new com.torlaria.splash.AsyncTreeModel(new javax.swing.tree.DefaultMutableTreeNode()));
	}
	public TreeListView (com.torlaria.splash.AsyncTreeModel model) {
		this(model, LIST_VIEW);
	}
	public TreeListView (com.torlaria.splash.AsyncTreeModel model, int viewMode) {
		this(model, viewMode, false);
	}
	/**
	 * The order matters: the selection model and renderer must exist before any view is built, and
	 * the tree must be built before the right panel, because building that panel with titles reads
	 * the tree selection. Any viewMode other than LIST_VIEW puts the table panel on the right.
	 */
	public TreeListView (com.torlaria.splash.AsyncTreeModel model, int viewMode, boolean showTitles) {
		super();
		this.setLayout(new BorderLayout());
		this.setDoubleBuffered(true);
		this.addKeyListener(this);
		this.viewMode = viewMode;
		this.showTitles = showTitles;
		this.model = model;
		model.addCustomListener(this);

		this.selectionModel = new com.torlaria.splash.SelectionModel(this);
		this.cellRenderer = new com.torlaria.splash.TreeCellRendererAdapter(this);
		this.createTreeView();
		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		this.splitPane.setDoubleBuffered(true);
		this.splitPane.setLeftComponent(this.treePanel);
		this.splitPane.setRightComponent(viewMode == LIST_VIEW ? this.getListPanel() : this.getTablePanel());
		this.add(this.splitPane, BorderLayout.CENTER);
		// Pushes opacity down to every part built so far.
		this.setOpaque(true);
		this.setFolderPaneVisible(false);
	}
	/**
	 * Builds the list, its scroll pane, its panel and an optional title label, copying the current
	 * opacity and tooltip so a view created late matches the rest.
	 */
	protected void createListView() {
		this.list = new com.torlaria.splash.DragSelectList(this, this.model);
		this.list.setOpaque(this.isOpaque());
		this.list.setCellRenderer(this.cellRenderer);
		this.list.setSelectionModel(this.selectionModel);
		this.list.addKeyListener(this);
		this.list.setDoubleBuffered(true);
		this.listScroll = new JScrollPane(this.list, this.listVerticalPolicy, this.listHorizontalPolicy);
		if (useWindowBlit) {
			this.listScroll.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		}
		this.listScroll.setOpaque(this.isOpaque());
		this.listScroll.getViewport().setBackingStoreEnabled(backingStore && this.isOpaque());
		this.listPanel = new JPanel(new BorderLayout());
		this.listPanel.setOpaque(this.isOpaque());
		this.listPanel.setBackground(this.list.getBackground());
		this.listPanel.add(this.listScroll, BorderLayout.CENTER);
		if (this.showTitles) {
			// The label starts with an empty path, and updateTitle then fills it from the current
			// tree selection, if there is one.
			this.listPanel.add(this.listLabel = new com.torlaria.splash.ValidatingLabel(
				titleFormat.format(new Object[] { "" })
			), BorderLayout.NORTH);
			this.listLabel.setOpaque(true);
			this.updateTitle();
		}
		this.listPanel.setCursor(java.awt.Cursor.getDefaultCursor());
		this.setListToolTip(this.getToolTipText());
	}
	/**
	 * Builds the detail table in the same way as the list, with a TableModelAdapter over the
	 * shared model that also notifies the table of sorts.
	 */
	protected void createTableView() {
		this.tableModel = new com.torlaria.splash.TableModelAdapter(this, this.model);
		this.table = new com.torlaria.splash.ScrollWindow(this, this.tableModel);
		this.table.setOpaque(this.isOpaque());
		this.tableModel.addSortListener(this.table);
		this.table.setShowGrid(false);
		// Columns whose class is AsyncTreeModel are drawn with the shared renderer.
		this.table.setDefaultRenderer(AsyncTreeModel.class,this.cellRenderer);
		this.table.setSelectionModel(this.selectionModel);
		this.table.addKeyListener(this);
		this.table.setDoubleBuffered(true);
		// Uses the list policies, so the setListHorizontalPolicy and setListVerticalPolicy setters
		// govern both right-hand views.
		this.tableScroll = new JScrollPane(this.table, this.listVerticalPolicy, this.listHorizontalPolicy);
		if (useWindowBlit) {
			this.tableScroll.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		}
		this.tableScroll.setOpaque(this.isOpaque());
		this.tableScroll.getViewport().setBackingStoreEnabled(backingStore && this.isOpaque());
		this.tablePanel = new JPanel(new BorderLayout());
		this.tablePanel.setOpaque(this.isOpaque());
		this.tablePanel.setBackground(this.table.getBackground());
		this.tablePanel.add(this.tableScroll, BorderLayout.CENTER);
		if (this.showTitles) {
			this.tablePanel.add(this.tableLabel = new com.torlaria.splash.ValidatingLabel(
				titleFormat.format(new Object[] { "" })
			), BorderLayout.NORTH);
			this.tableLabel.setOpaque(true);
			this.updateTitle();
		}
		this.tablePanel.setCursor(java.awt.Cursor.getDefaultCursor());
		this.setTableToolTip(this.getToolTipText());
	}
	/**
	 * Builds the tree over a TreeNodeSource for this view and registers this object for its
	 * selection and key events.
	 */
	protected void createTreeView() {
		this.tree = new com.torlaria.splash.TreeView(this, new com.torlaria.splash.TreeNodeSource(this));
		this.tree.setOpaque(this.isOpaque());
		this.tree.addTreeSelectionListener(this);
		// Single selection means getTreeSelection returns at most one node, and goUp can rely on
		// getSelectionPath.
		this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.tree.putClientProperty("JTree.lineStyle", "Angled");
		this.tree.setScrollsOnExpand(true);
		this.tree.addKeyListener(this);
		this.tree.setDoubleBuffered(true);
		this.treeScroll = new JScrollPane(this.tree, this.treeVerticalPolicy, this.treeHorizontalPolicy);
		if (useWindowBlit) {
			this.treeScroll.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		}
		this.treeScroll.setOpaque(this.isOpaque());
		this.treeScroll.getViewport().setBackingStoreEnabled(backingStore && this.isOpaque());
		this.treePanel = new JPanel(new BorderLayout());
		this.treePanel.setOpaque(this.isOpaque());
		this.treePanel.setBackground(this.tree.getBackground());
		this.treePanel.add(this.treeScroll, BorderLayout.CENTER);
		if (this.showTitles) {
			this.treePanel.add(this.treeLabel = new com.torlaria.splash.ValidatingLabel(
				com.torlaria.splash.GuiMessages.getMessages().getString("TreeListView.FoldersTitle")
			), BorderLayout.NORTH);
			this.treeLabel.setOpaque(true);
		}
		this.treePanel.setCursor(java.awt.Cursor.getDefaultCursor());
	}
	/**
	 * Reports that no drop is accepted at this point, for the given action, whatever the drop
	 * settings.
	 */
	public boolean acceptsDropAt(java.awt.Point p, int action) {
		return false;
	}
	public boolean acceptsDropOnRow(java.awt.Point p, int action) {
		return false;
	}
	public boolean acceptsDropOnPath(java.awt.Point p, TreePath treePath) {
		return false;
	}
	public void dragEntered(com.torlaria.dnd.DropEvent e, int action) {
	}
	public void dragExited(com.torlaria.dnd.DropEvent e, int action) {
	}
	public void dragOver(com.torlaria.dnd.DropEvent e, TreePath treePath) {
	}
	/**
	 * Detaches the table adapter from the model, if a table was ever built.
	 */
	protected void finalize () throws Throwable {
		super.finalize();
		if (this.tableModel != null) {
			this.model.removeTableModelListener(this.tableModel);
		}
	}
	/**
	 * Returns the selection of the view now shown, or null for a view mode that is neither
	 * constant.
	 */
	public Object[] getSelectedObjects() {
		switch (this.getViewMode()) {
			case LIST_VIEW:
				return this.getListSelection();
			case DETAIL_VIEW:
				return this.getTableSelection();
			default:
				return null;
		}
	}
	public JList getListView() {
		if (this.list == null) {
			this.createListView();
		}
		return this.list;
	}
	protected JPanel getListPanel() {
		if (this.list == null) {
			this.createListView();
		}
		return this.listPanel;
	}
	/**
	 * Reads the list directly, so the list view must already have been built.
	 */
	public Object[] getListSelection() {
		return this.list.getSelectedValues();
	}
	public com.torlaria.splash.AsyncTreeModel getModel() {
		return this.model;
	}
	/**
	 * Falls back to the tree selection when the right-hand view has nothing selected. For example,
	 * with a folder chosen in the tree and no row chosen, the result is that one folder node.
	 */
	public Object[] getSelectedItems() {
		Object[] selection = this.getSelectedObjects();
		if ((selection == null) || (selection.length == 0)) {
			selection = this.getTreeSelection();
		}
		return selection;
	}
	public JSplitPane getSplitPane() {
		return this.splitPane;
	}
	/**
	 * Building the table here does not place it in the split pane; only setViewMode or the
	 * constructor does that.
	 */
	public JTable getTable() {
		if (this.table == null) {
			this.createTableView();
		}
		return this.table;
	}
	protected JPanel getTablePanel() {
		if (this.table == null) {
			this.createTableView();
		}
		return this.tablePanel;
	}
	/**
	 * Maps each selected view row to the value in column 0 of the table model; for example, rows
	 * {0, 2} give an array of the two first-column values.
	 */
	public Object[] getTableSelection() {
		Object[] selection = null;
		int[] selectedRows = this.table.getSelectedRows();
		if (selectedRows == null) {
			return null;
		}
		selection = new Object[selectedRows.length];
		for (int i=0; i<selectedRows.length; i++) {
			selection[i] = this.tableModel.getValueAt(selectedRows[i], 0);
		}
		return selection;
	}
	public boolean isToolBarVisible() {
		return this.toolBarVisible;
	}
	public JTree getTree() {
		return this.tree;
	}
	/**
	 * Converts each selected tree path to its last node, or returns null when nothing is selected.
	 */
	public Object[] getTreeSelection() {
		Object[] selection = null;
		TreePath[] selectedPaths = this.tree.getSelectionPaths();
		if (selectedPaths == null) {
			return null;
		}
		selection = new Object[selectedPaths.length];
		for (int i=0; i<selectedPaths.length; i++) {
			selection[i] = selectedPaths[i].getLastPathComponent();
		}
		return selection;
	}
	public int getViewMode() {
		return this.viewMode;
	}
	public boolean isFolderPaneVisible() {
		return this.folderPaneVisible;
	}
	public boolean isDragEnabled() {
		return this.dragEnabled; 
	}
	public boolean isDropEnabled() {
		return this.dropEnabled;
	}
	/**
	 * p is in this component's coordinates; the result is true only when the deepest component
	 * there is the list itself, and false if the list has not been built.
	 */
	public boolean isOverList(java.awt.Point p) {
		if (this.list == null) {
			return false;
		}
		return SwingUtilities.getDeepestComponentAt(this, p.x, p.y) == this.list;
	}
	public boolean isOverTable(java.awt.Point p) {
		if (this.table == null) {
			return false;
		}
		return SwingUtilities.getDeepestComponentAt(this, p.x, p.y) == this.table;
	}
	public boolean isOverTree(java.awt.Point p) {
		return SwingUtilities.getDeepestComponentAt(this, p.x, p.y) == this.tree;
	}
	public void keyPressed(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}
	/**
	 * Selects the next entry after the current one whose text starts with the typed character.
	 */
	public void keyTyped(KeyEvent e) {
		// Keys with no character, such as arrows, are ignored.
		char k = e.getKeyChar();
		if (k == KeyEvent.CHAR_UNDEFINED)
			return;
		// The match is case-insensitive because both the typed key and each entry's first
		// character are upper-cased.
		k = Character.toUpperCase(k);
		if (this.viewMode == LIST_VIEW) {
			ListModel model = this.getListView().getModel();
			ListSelectionModel selectionModel = this.list.getSelectionModel();
			boolean match = selectionModel.isSelectionEmpty();
			// The search starts just after the lead selection, so repeated presses cycle through
			// matching entries.
			int start = match ? 0 : (selectionModel.getLeadSelectionIndex() + 1);
			// Past the last entry the search wraps to 0, and an empty list ends it at once.
			if (start >= model.getSize()) {
				if (model.getSize() == 0)
					return;
				start = 0;
			}
			int i = start;
			// The do-while visits each index once, wrapping at the end and stopping on return to
			// start. For items alpha, Beta, bravo, cat with lead 1 and key b, index 2 is chosen;
			// pressing b again checks 3, then 0, and selects 1.
			do {
				Object textObj = model.getElementAt(i);
				if (textObj != null) {
					String text = textObj.toString();
					// Entries whose text is empty or null are skipped instead of compared.
					if (text.length() > 0 && Character.toUpperCase(text.charAt(0)) == k) {
						selectionModel.setSelectionInterval(i, i);
						this.list.ensureIndexIsVisible(i);
						break;
					}
				}
				i++;
				if (i >= model.getSize()) i = 0;
			} while (i != start);
		} else if (this.viewMode == DETAIL_VIEW) {
			// Detail mode runs the same wrapping search over the first column of the table model's
			// rows.
			TableModel model = this.getTable().getModel();
			ListSelectionModel selectionModel = this.table.getSelectionModel();
			boolean match = selectionModel.isSelectionEmpty();
			int start = match ? 0 : (selectionModel.getLeadSelectionIndex() + 1);
			if (start >= model.getRowCount()) {
				if (model.getRowCount() == 0)
					return;
				start = 0;
			}
			int i = start;
			do {
				Object textObj = model.getValueAt(i, 0);
				if (textObj != null) {
					String text = textObj.toString();
					if (text.length() > 0 && Character.toUpperCase(text.charAt(0)) == k) {
						selectionModel.setSelectionInterval(i, i);
						// Scrolls to the matched row's first cell, including its spacing.
						Rectangle rect = this.table.getCellRect(i, 0, true);
						this.table.scrollRectToVisible(rect);
						break;
					}
				}
				i++;
				if (i >= model.getRowCount()) i = 0;
			} while (i != start);
		}
	}
	/**
	 * Demo entry point: builds a small sample tree, shows it in detail mode with titles, a toolbar
	 * and a tooltip, and overlays it on a tiled icon background.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("TreeListView Test");
		JMenuBar jMenuBar = new JMenuBar();
		jMenuBar.add(new com.torlaria.splash.LookAndFeelMenu());
		frame.setJMenuBar(jMenuBar);
		javax.swing.tree.DefaultMutableTreeNode rootNode = new javax.swing.tree.DefaultMutableTreeNode("Source");
		javax.swing.tree.DefaultMutableTreeNode node1 = new javax.swing.tree.DefaultMutableTreeNode("Project A");
		javax.swing.tree.DefaultMutableTreeNode node2 = new javax.swing.tree.DefaultMutableTreeNode("Project C");
		javax.swing.tree.DefaultMutableTreeNode node3 = new javax.swing.tree.DefaultMutableTreeNode("Project B");
		rootNode.add(node1);
		rootNode.add(node3);
		rootNode.add(node2);
		rootNode.add(new javax.swing.tree.DefaultMutableTreeNode("readme", false));
		node1.add(new javax.swing.tree.DefaultMutableTreeNode("src1.java", false));
		node1.add(new javax.swing.tree.DefaultMutableTreeNode("src3.java", false));
		node1.add(new javax.swing.tree.DefaultMutableTreeNode("src2.java", false));
		node3.add(new javax.swing.tree.DefaultMutableTreeNode("src3.java", false));
		node3.add(new javax.swing.tree.DefaultMutableTreeNode("src2.java", false));
		node3.add(new javax.swing.tree.DefaultMutableTreeNode("src1.java", false));
		node2.add(new javax.swing.tree.DefaultMutableTreeNode("src2.java", false));
		node2.add(new javax.swing.tree.DefaultMutableTreeNode("src1.java", false));
		node2.add(new javax.swing.tree.DefaultMutableTreeNode("src3.java", false));
		TreeListView treeListView = new TreeListView(new com.torlaria.splash.AsyncTreeModel(rootNode), DETAIL_VIEW, true);
		treeListView.setToolBarVisible(true);
		treeListView.setToolTipText("This is the tooltip");
		// Making the view non-opaque lets the tiled background behind it show through.
		treeListView.setOpaque(false);

		frame.getContentPane().add(com.torlaria.splash.TiledIconPanel.overlay(
			treeListView, new ImageIcon(TreeListView.class.getResource("home.gif")), true
		));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.show();
	}
	/**
	 * For the tree, this runs only while dragging is enabled. A drag starts only when a drop
	 * target is found above the source component and there is a selection; only then is the event
	 * consumed.
	 */
	public void mouseDragged(java.awt.event.MouseEvent e) {
		if (e.getSource() == this.tree) {
			com.torlaria.dnd.DropTarget dropTarget =
				com.torlaria.dnd.DropRootPane.findDropTarget(this.tree);
			if (dropTarget != null) {
				Object[] dragSelection = this.getTreeSelection();
				if (dragSelection != null) {
					e.consume();
					dropTarget.startDrag(e, this.tree, dragSelection);
				}
			}
		} else if (this.list != null && e.getSource() == this.list) {
			// The row under the pointer is added to the selection first, so the dragged item is
			// included even if it was not selected before.
			int index = this.list.locationToIndex(e.getPoint());
			if (index != -1) {
				this.list.getSelectionModel().addSelectionInterval(index, index);
			}
			com.torlaria.dnd.DropTarget dropTarget =
				com.torlaria.dnd.DropRootPane.findDropTarget(this.list);
			if (dropTarget != null) {
				Object[] dragSelection = this.getListSelection();
				if (dragSelection != null) {
					e.consume();
					dropTarget.startDrag(e, this.list, dragSelection);
				}
			}
		} else if (this.table != null && e.getSource() == this.table) {
			int row = this.table.rowAtPoint(e.getPoint());
			if (row != -1) {
				this.table.getSelectionModel().addSelectionInterval(row, row);
			}
			com.torlaria.dnd.DropTarget dropTarget =
				com.torlaria.dnd.DropRootPane.findDropTarget(this.table);
			if (dropTarget != null) {
				Object[] dragSelection = this.getTableSelection();
				if (dragSelection != null) {
					e.consume();
					dropTarget.startDrag(e, this.table, dragSelection);
				}
			}
		}		
	}
	public void mouseMoved(java.awt.event.MouseEvent e) {
	}
	/**
	 * Joins the string form of each path element with slashes; for example, a path Source then
	 * Project A gives "Source/Project A". A separator is added only once the buffer is non-empty.
	 */
	protected String pathToString(TreePath path) {
		Object[] objectPath = path.getPath();
		if (objectPath == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<objectPath.length; i++) {
			if (sb.length() > 0)
				sb.append('/');
			sb.append(objectPath[i]);
		}
		return sb.toString();
	}
	/**
	 * Showing the folder pane forces the right-hand vertical scroll bar always on; hiding it
	 * restores as-needed.
	 */
	public void setFolderPaneVisible(boolean show) {
		if (this.folderPaneVisible == show)
			return;
		this.folderPaneVisible = show;
		if (this.folderPaneVisible) {
			this.setListVerticalPolicy(VERTICAL_SCROLLBAR_ALWAYS);
		} else {
			this.setListVerticalPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		}
	}
	/**
	 * Stores the policy for views not yet built and applies it to the list and table panes that
	 * already exist.
	 */
	public void setListHorizontalPolicy(int hPolicy) {
		this.listHorizontalPolicy = hPolicy;
		if (this.listScroll != null) {
			this.listScroll.setHorizontalScrollBarPolicy(hPolicy);
		}
		if (this.tableScroll != null) {
			this.tableScroll.setHorizontalScrollBarPolicy(hPolicy);
		}
	}
	public void setListVerticalPolicy(int vPolicy) {
		this.listVerticalPolicy = vPolicy;
		if (this.listScroll != null) {
			this.listScroll.setVerticalScrollBarPolicy(vPolicy);
		}
		if (this.tableScroll != null) {
			this.tableScroll.setVerticalScrollBarPolicy(vPolicy);
		}
	}
	/**
	 * Dragging from the tree is turned on by adding this object as the tree's mouse motion
	 * listener; the early return keeps it from being added twice.
	 */
	public void setDragEnabled(boolean dragEnabled) {
		if (dragEnabled == this.dragEnabled)
			return;
		if (dragEnabled) {
			this.dragEnabled = true;
			this.tree.addMouseMotionListener(this);
		} else {
			this.dragEnabled = false;
			this.tree.removeMouseMotionListener(this);
		}
	}
	/**
	 * Only records the flag; no other method here reads it.
	 */
	public void setDropEnabled(boolean dropEnabled) {
		this.dropEnabled = dropEnabled;
	}
	/**
	 * Sets the tooltip on the table and on each column renderer that is a component, so that cells
	 * drawn by renderers show the same text. Nothing happens before the table is built.
	 */
	protected void setTableToolTip(String text) {
		if (this.table != null) {
			this.table.setToolTipText(text);
		} else {
			return;
		}
		Enumeration e = this.table.getColumnModel().getColumns();
		while (e.hasMoreElements()) {
			TableColumn col = (TableColumn)e.nextElement();
			TableCellRenderer r = col.getCellRenderer();
			if (r instanceof javax.swing.JComponent) {
				((javax.swing.JComponent)r).setToolTipText(text);
			}
		}		
	}
	/**
	 * Swaps in a new model. It first resets the busy cursor with an event built from the new model
	 * and moves this listener from the old model to the new one. It then clears all selections and
	 * rebuilds the tree source, the list model and the table adapter.
	 */
	public void setModel(com.torlaria.splash.AsyncTreeModel model) {
		if (this.model != null) {
			this.fileListRefreshed(new TreePathEvent(model));
			this.model.removeCustomListener(this);
		}
		this.model = model;
		model.addCustomListener(this);

		// Exceptions raised while clearing the selections are swallowed, so the new models are
		// still installed.
		try {
			this.tree.clearSelection();
			if (this.list != null)
				this.list.clearSelection();
			if (this.table != null)
				this.table.clearSelection();
		} catch (Exception e) {
			// Failures while clearing the selections are ignored.
		}
		this.tree.setModel(new com.torlaria.splash.TreeNodeSource(this));
		if (this.list != null)
			this.list.setModel(model);
		if (this.table != null) {
			// A fresh adapter is made because the old one wraps the previous model; the sort
			// listener has to be registered again on it.
			this.tableModel = new com.torlaria.splash.TableModelAdapter(this, model);
			this.table.setModel(this.tableModel);
			this.tableModel.addSortListener(this.table);
		}
	}
	/**
	 * Passes the opacity down to every part that exists. The null checks cover parts not yet
	 * built, and the backing store follows the static switch ANDed with the new opacity.
	 */
	public void setOpaque(boolean b) {
		super.setOpaque(b);
		if (this.splitPane != null) {
			this.splitPane.setOpaque(b);
		}
		if (this.tree != null) {
			this.tree.setOpaque(b);
		}
		if (this.treeScroll != null) {
			this.treeScroll.setOpaque(b);
			this.treeScroll.getViewport().setBackingStoreEnabled(backingStore && b);
		}
		if (this.treePanel != null) {
			this.treePanel.setOpaque(b);
		}
		if (this.list != null) {
			this.list.setOpaque(b);
		}
		if (this.listScroll != null) {
			this.listScroll.setOpaque(b);
			this.listScroll.getViewport().setBackingStoreEnabled(backingStore && b);
		}
		if (this.listPanel != null) {
			this.listPanel.setOpaque(b);
		}
		if (this.table != null) {
			this.table.setOpaque(b);
		}
		if (this.tableScroll != null) {
			this.tableScroll.setOpaque(b);
			this.tableScroll.getViewport().setBackingStoreEnabled(backingStore && b);
		}
		if (this.tablePanel != null) {
			this.tablePanel.setOpaque(b);
		}
	}
	/**
	 * Opens a non-leaf child of the folder the model reports as selected, by appending it to that
	 * path, expanding the path and selecting it in the tree. Leaves, null and the case of no model
	 * selection are ignored.
	 */
	private void selectNode(Object selectedObject) {
		if (selectedObject == null)
			return;
		if (model.isLeaf(selectedObject) == false) {
			TreePath path = this.model.getSelectionPath();
			if (path != null) {
				TreePath treePath = path.pathByAddingChild(selectedObject);
				this.tree.expandPath(treePath);
				tree.setSelectionPath(treePath);
			}
		}
	}
	/**
	 * Static entry point that lets other classes in the package reach the private selectNode.
	 */
	static void selectNodeIn(TreeListView view, Object selectedObject) {
		view.selectNode(selectedObject);
	}
	/**
	 * Applies the text to the list and to its renderer when the renderer is a component; nothing
	 * happens before the list is built.
	 */
	protected void setListToolTip(String text) {
		if (this.list != null) {
			this.list.setToolTipText(text);
			ListCellRenderer r = this.list.getCellRenderer();
			if (r instanceof JComponent) {
				((JComponent)r).setToolTipText(text);
			}
		}
	}
	/**
	 * Spreads one tooltip over the split pane, tree, table and list. The split pane and tree must
	 * already exist, which holds once the constructor has finished.
	 */
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		this.splitPane.setToolTipText(text);
		this.setTreeToolTip(text);
		this.setTableToolTip(text);
		this.setListToolTip(text);
	}
	/**
	 * Builds the toolbar on first show, loading the three icons once into static fields shared by
	 * all instances. Later calls only add or remove it; hiding before it exists just records the
	 * flag.
	 */
	public void setToolBarVisible(boolean show) {
		if (show == this.toolBarVisible)
			return;
		if (this.toolBar == null) {
			if (show == false) {
				this.toolBarVisible = show;
				return;
			}
			if (upIcon == null)
				upIcon = new ImageIcon(TreeListView.class.getResource("folderup.gif"));
			if (listIcon == null)
				listIcon = new ImageIcon(TreeListView.class.getResource("listview.gif"));
			if (detailIcon == null)
				detailIcon = new ImageIcon(TreeListView.class.getResource("detailview.gif"));
			this.toolBar = new JToolBar();
			Action upAction = new UpAction(this, "Up", upIcon);
			Action viewAction = new ListViewAction(this, "List", listIcon);
			Action detailAction = new DetailViewAction(this, "Detail", detailIcon);
			this.toolBar.add(upAction);
			this.toolBar.add(viewAction);
			this.toolBar.add(detailAction);
			// Moves each button's text into its tooltip, judging by the helper's name, so the
			// buttons show icons only.
			com.torlaria.splash.GuiUtils.moveButtonTextToTooltips(this.toolBar);
			this.toolBar.addKeyListener(this);
			this.add(this.toolBar, BorderLayout.NORTH);
			this.toolBarVisible = show;
			return;
		} else {
			if (show) {
				this.add(this.toolBar, BorderLayout.NORTH);
			} else {
				this.remove(this.toolBar);
			}
		}
		this.toolBarVisible = show;
	}
	public void setTreeHorizontalPolicy(int hPolicy) {
		this.treeHorizontalPolicy = hPolicy;
		if (this.treeScroll != null) {
			this.treeScroll.setHorizontalScrollBarPolicy(hPolicy);
		}
	}
	/**
	 * Sets the tooltip on the tree, on its viewport for the empty area below the rows, and on a
	 * component renderer.
	 */
	protected void setTreeToolTip(String text) {
		this.tree.setToolTipText(text);
		this.treeScroll.getViewport().setToolTipText(text);
		TreeCellRenderer r = this.tree.getCellRenderer();
		if (r instanceof JComponent) {
			((JComponent)r).setToolTipText(text);
		}
	}
	public void setTreeVerticalPolicy(int vPolicy) {
		this.treeVerticalPolicy = vPolicy;
		if (this.treeScroll != null) {
			this.treeScroll.setVerticalScrollBarPolicy(vPolicy);
		}
	}
	/**
	 * Switches the right side of the split pane, building the requested panel if needed. Values
	 * other than the two constants are ignored and the mode is left as it was.
	 */
	public void setViewMode(int viewMode) {
		if (viewMode == this.viewMode)
			return;
		if (viewMode == LIST_VIEW) {
			this.viewMode = viewMode;
			this.splitPane.setRightComponent(this.getListPanel());
		} else if (viewMode == DETAIL_VIEW) {
			this.viewMode = viewMode;
			this.splitPane.setRightComponent(this.getTablePanel());
		}
	}
	/** Shows a wait cursor over the list and table panels. */
	public void fileListChanged(
		com.torlaria.splash.TreePathEvent e
	) {
		// Only panels already built get the cursor; fileListRefreshed puts back the default one.
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		if (this.listPanel != null) {
			this.listPanel.setCursor(cursor);
		}
		if (this.tablePanel != null) {
			this.tablePanel.setCursor(cursor);
		}
	}
	public void fileListRefreshed(
		com.torlaria.splash.TreePathEvent e
	) {
		Cursor cursor = java.awt.Cursor.getDefaultCursor();
		if (this.listPanel != null) {
			this.listPanel.setCursor(cursor);
		}
		if (this.tablePanel != null) {
			this.tablePanel.setCursor(cursor);
		}
	}
	public void nodeChanged(com.torlaria.splash.TreePathEvent e) {
	}
	public void nodeReloaded(com.torlaria.splash.TreePathEvent e) {
	}

	/**
	 * Selects the parent of the current folder. At the root getParentPath returns null, which
	 * clears the tree selection.
	 */
	public void goUp() {
		TreePath path = this.tree.getSelectionPath();
		if (path != null) {
			this.tree.setSelectionPath(path.getParentPath());
		}
	}
	protected void updateTitle() {
		this.updateTitles(this.getTree().getSelectionPath());
	}
	/**
	 * Formats the joined path into whichever title labels exist. For example, a path Source then
	 * Project B fills the message's argument with "Source/Project B". A null or empty path leaves
	 * the titles as they are, and formatting errors are ignored.
	 */
	protected void updateTitles(TreePath path) {
		if (path == null || path.getPathCount() == 0) {
			return;
		}
		try {
			String sURL = this.pathToString(path);
			Object[] messageArguments = { sURL };
			if (this.listLabel != null)
				this.listLabel.setText(titleFormat.format(messageArguments));
			if (this.tableLabel != null)
				this.tableLabel.setText(titleFormat.format(messageArguments));
		} catch (Exception e) {
		}
	}
	/**
	 * This runs during look-and-feel changes and also from the superclass constructor, before any
	 * field here is set, so every part is null-checked. Panel backgrounds are recopied from their
	 * views because the new look may change those colours.
	 */
	public void updateUI() {
		super.updateUI();
		if (this.viewMode == LIST_VIEW) {
			if (this.tablePanel != null) {
				SwingUtilities.updateComponentTreeUI(this.tablePanel);
			} else if (this.listPanel != null) {
				SwingUtilities.updateComponentTreeUI(this.listPanel);
			}
		}
		if (this.toolBar != null)
			SwingUtilities.updateComponentTreeUI(this.toolBar);
		if (this.treePanel != null) {
			if (this.tree != null)
				this.treePanel.setBackground(this.tree.getBackground());
		}
		if (this.listPanel != null) {
			if (this.list != null)
				this.listPanel.setBackground(this.list.getBackground());
		}
		// Returns early when the table panel or table has not been built.
		if (this.tablePanel == null)
			return;
		if (this.table == null)
			return;
		this.tablePanel.setBackground(this.table.getBackground());
	}
	/**
	 * A new folder means new contents, so the right-hand selection is cleared before the titles
	 * update and the event is forwarded to the model, which presumably loads that folder's
	 * contents.
	 */
	public void valueChanged(
		javax.swing.event.TreeSelectionEvent e
	) {
		try {
			if (this.list != null)
				this.list.clearSelection();
			if (this.table != null)
				this.table.clearSelection();
		} catch (Exception ne) {
		}
		if (this.showTitles) {
			this.updateTitles(e.getPath());
		}
		this.model.valueChanged(e);
	}
}
