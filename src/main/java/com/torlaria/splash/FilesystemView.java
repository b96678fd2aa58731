/*
 * Shows a Filesystem, the local one by default, as a tree beside a table and copies files dropped
 * onto it. The drag callbacks turn the event's Object[] of FileTreeNode into FSFile objects, pick
 * a target node and start a CopyTransferThread at minimum priority. copyFilesWithPolicy walks the
 * sources, creating directories and recursing into them, and asks confirmReplace before
 * overwriting. It streams each file through copyFile and stops with false at the first error,
 * which goes through reportError.
 */
package com.torlaria.splash;

import com.torlaria.dnd.DropEvent;
import com.torlaria.fs.FSFile;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.util.StreamUtils;

import java.awt.BorderLayout;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

public class FilesystemView extends TreeListView {

	/**
	 * Answers from confirmReplace and policies for copyFilesWithPolicy: skip this file, replace
	 * it, or replace it and every later existing file in the same array.
	 */
	public static final int SKIP = 0;

	public static final int REPLACE = 1;

	public static final int REPLACE_ALL = 2;

	private Filesystem filesystem;

	public FilesystemView() throws RemoteException {
		this(LocalFilesystem.getInstance(), null);
	}

	public FilesystemView(Filesystem filesystem) throws RemoteException {
		this(filesystem, null);
	}

	public FilesystemView(Filesystem filesystem, String startPath) throws RemoteException {
		this(filesystem, startPath, false);
	}

	public FilesystemView(Filesystem filesystem, String startPath, boolean isMainView) throws RemoteException {
		this(new FileSystemTreeModel(filesystem), startPath, isMainView);
	}

	public FilesystemView(Filesystem filesystem, boolean isMainView) throws RemoteException {
		this(filesystem, null, isMainView);
	}

	/**
	 * Every other constructor ends here. Turning auto-resize off keeps the preferred widths set
	 * for columns 0 and 2 instead of stretching the columns to the table width.
	 */
	public FilesystemView(FileSystemTreeModel model, String startPath, boolean isMainView) throws RemoteException {
		super(model, 1, isMainView);
		this.filesystem=model.getFilesystem();
		JTable table = getTable();
		table.setShowGrid(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(0).setPreferredWidth(250);
		table.getColumnModel().getColumn(1).setCellRenderer(new SizeTableCellRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new DateTableCellRenderer());
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
		getSplitPane().setDividerLocation(100);
		getTree().setCellRenderer(new FilesystemTreeCellRenderer());
		// The start path is selected on a separate low-priority thread, so the constructor returns
		// without waiting for that selection.
		if (startPath != null) {
			Thread t= new PathSelectThread(startPath,this,"FSTreeListView:setPath");
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	public FilesystemView(boolean isMainView) throws RemoteException {
		this(LocalFilesystem.getInstance(), null, isMainView);
	}

	/**
	 * Opens the source first, so an unreadable source leaves the destination unopened. Each
	 * failure is reported, any stream already open is closed, and false is returned.
	 */
	protected boolean copyFile(FSFile f,FSFile dest) {
		System.err.println("copy "+f+" -> "+dest);
		OutputStream out=null;
		InputStream in=null;
		try {
			in=f.openInputStream();
		} catch (IOException ex) {
			reportError(f,dest,"Cannot open source file");
			return false;
		}
		try {
			out=dest.openOutputStream();
		} catch (IOException ex) {
			reportError(f,dest,"Cannot open destination file");
			try { in.close(); } catch (IOException e) { }
			return false;
		}
		try {
			StreamUtils.copy(in,out);
			in.close();
			out.close();
		} catch (IOException ex) {
			reportError(f,dest,"Error copying file");
			try { in.close(); } catch (IOException e) { }
			try { out.close(); } catch (IOException e) { }
			return false;
		}
		return true;
	}

	/**
	 * SKIP acts like REPLACE here: any policy other than REPLACE_ALL sends every existing
	 * destination file through confirmReplace.
	 */
	protected boolean copyFiles(FSFile[] src,FSFile dest) {
		return copyFilesWithPolicy(src,dest,SKIP);
	}

	/**
	 * Each source goes to the child of dest with the same name. Directories recurse through
	 * copyFiles, so each nested level starts again from SKIP. The first failure returns false at
	 * once, and entries already copied stay in place.
	 */
	protected boolean copyFilesWithPolicy(FSFile[] src,FSFile dest,int policy) {
		for (int i=0; i<src.length; i++) {
			FSFile s=src[i];
			FSFile d=new FSFile(dest,s.getName());
			boolean isDir=s.isDirectory();
			if (isDir) {
				if (d.exists()) {
					if (!d.isDirectory()) {
						reportError(s,d,"Destination not a directory");
						return false;
					}
				} else if (!d.mkdirs()) {
					reportError(s,d,"Cannot create destination directory");
					return false;
				}
				// copy the directory's contents recursively
				String[] names=s.list();
				if (names==null) {
					continue;
				}
				FSFile[] children=new FSFile[names.length];
				for (int j=0; j<names.length; j++) {
					children[j]=new FSFile(s,names[j]);
				}
				if (!copyFiles(children,d)) {
					return false;
				}
				continue;
			} else {
				// From here isDir means source and destination are the same file, which is skipped
				// rather than copied onto itself.
				isDir=s.equals(d);
			}
			if (isDir) {
				continue;
			}
			// Example: three existing files with policy SKIP. If confirmReplace answers
			// REPLACE_ALL for the first, the second and third are replaced without asking. REPLACE
			// covers only the current file.
			if (d.exists()) {
				if (policy!=REPLACE_ALL) {
					int res=confirmReplace(d,s);
					switch (res) {
					case SKIP:
						continue;
					case REPLACE_ALL:
						policy=REPLACE_ALL;
						break;
					default:
						break;
					}
				}
				if (!copyFile(s,d)) {
					return false;
				}
			} else if (!copyFile(s,d)) {
				return false;
			}
		}
		return true;
	}

	protected void reportError(FSFile src,FSFile dest,String error) {
		System.err.println(error+", "+src+" -> "+dest);
	}

	/**
	 * Accepts drops on every row of the list and of the table.
	 */
	public boolean acceptsDropAt(Point pt,int row) {
		return true;
	}

	public boolean acceptsDropOnRow(Point pt,int row) {
		return true;
	}

	/**
	 * Selecting the path is a side effect that dragEntered and dragExited rely on when they fall
	 * back to the tree's selected node.
	 */
	public boolean acceptsDropOnPath(Point pt,TreePath p) {
		if (p==null) {
			return false;
		}
		getTree().setSelectionPath(p);
		return true;
	}

	/**
	 * A null or leaf entry at row falls back to the node selected in the tree, so a drop onto a
	 * file copies into that node.
	 */
	public void dragEntered(DropEvent e,int row) {
		FSFile[] files=getDroppedFiles(e);
		if (files==null) {
			return;
		}
		FileTreeNode n=(FileTreeNode) getListView().getModel().getElementAt(row);
		if (n==null || n.isLeaf()) {
			n=(FileTreeNode) getTree().getSelectionPath().getLastPathComponent();
		}
		if (n==null) {
			return;
		}
		startCopyThread(n,files,n.getFSFile());
	}

	/**
	 * Same target rule as dragEntered, but the row is read from column 0 of the table instead of
	 * the list model.
	 */
	public void dragExited(DropEvent e,int row) {
		FSFile[] files=getDroppedFiles(e);
		if (files==null) {
			return;
		}
		FileTreeNode n=(FileTreeNode) getTable().getValueAt(row,0);
		if (n==null || n.isLeaf()) {
			n=(FileTreeNode) getTree().getSelectionPath().getLastPathComponent();
		}
		if (n==null) {
			return;
		}
		startCopyThread(n,files,n.getFSFile());
	}

	public void dragOver(DropEvent e,TreePath path) {
		FSFile files[]=getDroppedFiles(e);
		if (files==null) {
			return;
		}
		getTree().clearSelection();
		FileTreeNode n = (FileTreeNode) path.getLastPathComponent();
		startCopyThread(n,files,n.getFSFile());
	}

	public Filesystem getFilesystem() {
		return filesystem;
	}

	/**
	 * Returns null unless the data is an Object[]. Any element that is not a FileTreeNode makes
	 * the cast throw, and an empty array yields an empty result, not null.
	 */
	protected FSFile[] getDroppedFiles(DropEvent e) {
		Object o=e.getData();
		if (o==null) {
			return null;
		}
		if (!(o instanceof Object[])) {
			return null;
		}
		Object[] arr=(Object[]) o;
		FSFile[] files=new FSFile[arr.length];
		for (int i=0; i<arr.length; i++) {
			files[i]=((FileTreeNode)arr[i]).getFSFile();
		}
		return files;
	}

	/**
	 * Main is a test method. Creates a frame and shows this
	 * in it.
	 *
	 */
	public static void main(String[] args) {
		try {
			JFrame frame=new JFrame("Filesystem");
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			FilesystemView panel=new FilesystemView();
			frame.getContentPane().add(panel,BorderLayout.CENTER);
			frame.pack();
			frame.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String pathToString(TreePath path) {
		Object o=path.getLastPathComponent();
		if (o instanceof FileTreeNode) {
			return ((FileTreeNode)o).getUri().getPath();
		} else {
			return super.pathToString(path);
		}
	}

	/**
	 * Answers REPLACE to every prompt; an override that returns SKIP or REPLACE_ALL changes the
	 * flow of copyFilesWithPolicy.
	 */
	protected int confirmReplace(FSFile orig,FSFile dest) {
		System.err.println("replace?");
		return REPLACE;
	}

	protected Thread startCopyThread(FileTreeNode dest,FSFile files[],FSFile dfs) {
		Thread t= new CopyTransferThread(dfs,files,dest,this,"copy");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		return t;
	}

	/**
	 * Reinstalls the custom renderers after the look and feel
	 * has been updated.
	 *
	 */
	public void updateUI() {
		super.updateUI();
		// Only the renderers are reinstalled; the column widths set in the constructor are left
		// unchanged.
		if (tree!=null) {
			tree.setCellRenderer(new FilesystemTreeCellRenderer());
		}
		if (table!=null) {
			table.getColumnModel().getColumn(1).setCellRenderer(new SizeTableCellRenderer());
			table.getColumnModel().getColumn(2).setCellRenderer(new DateTableCellRenderer());
		}
	}

}
