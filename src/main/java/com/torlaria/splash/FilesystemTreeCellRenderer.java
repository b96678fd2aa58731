package com.torlaria.splash;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.FilesystemTreeNode;
import com.torlaria.fs.HFSFilesystem;
import com.torlaria.fs.URI;
import com.torlaria.fs.WindowsFilesystem;

import java.awt.Component;
import java.awt.Font;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A TreeCellRenderer for filesystem nodes that marks desktop roots and devices,
 * and shows flagged nodes in italics.
 */
public class FilesystemTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final String desktopName = GuiMessages.getMessages().getString("Desktop.name");
	
	private Font originalFont;
	private Font italicFont;
	
	/**
	 * Renders a FileTreeNode or a FilesystemTreeNode.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The base renderer returns itself, configured for this row; the same instance is reused
		// for every node.
		JLabel renderer = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		// Only FileTreeNode and FilesystemTreeNode values carry a filesystem and URI.
		Filesystem filesystem = null;
		URI uri = null;
		FilesystemTreeNode node;
		if (value instanceof FileTreeNode)
		{
			FileTreeNode fileNode = (FileTreeNode) value; 
			filesystem = fileNode.getFilesystem();
			uri = fileNode.getUri();
		}
		else if (value instanceof FilesystemTreeNode)
		{
			node = (FilesystemTreeNode) value;
			filesystem = node.getFilesystem();
			uri = node.getUri();
		}
		// Other node types keep the default label, icon and font untouched.
		if (filesystem == null || uri == null) return renderer;
		
		// If the flag lookup fails remotely, flags stay 0 and the node is drawn in the plain font.
		long flags = 0;
		try { flags = filesystem.getAttributes(uri); }
		catch (RemoteException ex) {}
		
		// Display titles/icons for desktop roots and devices
		if (uri.isRoot())
		{
			// Roots of other filesystem types keep the default root icon and text.
			if (filesystem instanceof WindowsFilesystem)
			{
				renderer.setIcon(FilesystemIcons.getIcon("desktop.win"));
				renderer.setText(desktopName);
			}
			else if (filesystem instanceof HFSFilesystem)
			{
				renderer.setIcon(FilesystemIcons.getIcon("desktop.mac"));
				renderer.setText(desktopName);
			}
		}
		else
		{
			// A remote failure here leaves the default icon in place.
			try { if (filesystem.isDevice(uri)) renderer.setIcon(FilesystemIcons.getIcon("device")); }
			catch (RemoteException ex) {}
		}
			
		// The first font seen is cached once so the italic variant can be built from it and the
		// plain font restored later.
		if (originalFont == null)
		{
			originalFont = renderer.getFont();
			if (originalFont != null)
				italicFont = new Font(originalFont.getName(), Font.ITALIC, originalFont.getSize());
		}
		
		// Show nodes with flag bit 4 in italics.
		if ((flags & 4L) != 0)
		{
			// Because the renderer is shared, the font must be set on every call, or an italic row
			// would leak into the next one.
			renderer.setFont(italicFont);
			return renderer;
		}
		
		// Default case: nice and plain.
		renderer.setFont(originalFont);
		return renderer;
	}
}
