/*
 * Draws each file tree row. The root shows a CD icon and the current path, shortened to suit the
 * name encoder; other rows show their name, and may append the entry's ISO-form name when it
 * differs. Rows the volume's select factories exclude are disabled with a cached gray icon. Rows
 * the platform factory includes get the link color when not selected, and hidden entries use
 * italics. The constructor picks the encoder once, while each render call reads the current
 * factories from the provider.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.Iso9660NameTranslator;
import com.melrovia.IsoImageWriter;
import com.melrovia.PlatformContext;
import com.melrovia.SelectEntityFactory;
import com.torlaria.fs.URI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for the file tree
 * 
 * Renders the root node differently from others.
 * 
 * For other nodes the ISO label of the entry may be appended to the
 * displayed name when it differs from it.
 */
class FileTreeCellRenderer
  extends DefaultTreeCellRenderer
  {
  private final FilesPane owner;
  private VolumeEntry provider;
  private com.melrovia.EncodedText labeler;
  private Color foreground;
  private Color background;
  private Color selectedBackground;
  private Color linkColor;
  private Font originalFont;
  private Font italicFont;
  /**
   * Maps each original icon to its grayed copy, so each distinct icon is grayed only once.
   */
  private java.util.Hashtable disabledIcons = new Hashtable();

  public FileTreeCellRenderer(FilesPane owner, VolumeEntry _provider)
    {
    super();
    this.owner = owner;
    originalFont = null;
    italicFont = null;

    try
      {
      provider = _provider;
      foreground = getForeground();
      background = getBackground();
      linkColor = Color.blue;
      selectedBackground = background;
      PlatformContext context;
      context = provider.getContext();
      int mask;
      mask = context.getFilesystemMask();
      // A mask of -1 means no encoder, so no ISO name is appended and the root shows the plain
      // path. Otherwise flags 1, 4 and 8 are tested in that order, and the first one present picks
      // the encoder.
      if (mask == -1)
        labeler = null;
      else if (context.hasFilesystem(1))
        labeler = FilesPane.getUtf8Encoder(owner);
      else if (context.hasFilesystem(4))
        labeler = FilesPane.getUnicodeEncoder(owner);
      else if (context.hasFilesystem(8))
        labeler = FilesPane.getLocalEncoder(owner);
      else
        labeler = null;
      }
    catch (Throwable t)
      {
      // Construction still completes. Fields set before the failure keep their values, and labeler
      // stays null if it was not reached.
      new ErrorReporter().reportError(null, t);
      }
    }//end ctor

  /** construct the component appearance.
   *  For the root entry, there is the CD icon and the volume name.
   *  For other entries, there is the name of the file, greyed out
   *  when the entry is not included.
   */
  public Component getTreeCellRendererComponent
    (JTree _tree, Object _nodeObject, boolean _selected, boolean expanded,
    boolean _leaf, int row,
    boolean hasFocus)
    {
    try
      {
      JLabel jl = (JLabel)super.getTreeCellRendererComponent(_tree, _nodeObject,
      		_selected, expanded, _leaf,
        row,
        hasFocus);
      SelectEntityFactory fileFilter;
      SelectEntityFactory mntFilter;
      // One label is reused for every row, so an italic font left by an earlier row must be undone
      // here.
      if (originalFont != null)
        jl.setFont(originalFont); // reset it.
      if (_nodeObject instanceof FileTreeNode)
        {
        fileFilter = provider.getSelectFactory();
        mntFilter = provider.getPlatformSelectFactory();
        URI uri;
          {
          FileTreeNode node = (FileTreeNode)_nodeObject;
          uri = node.getUri();
          // Root rows return early and skip the inclusion, color and font logic below.
          if (uri.isRoot())
            {
            jl.setIcon(IconRegistry.getIcon("cd"));
            if (labeler instanceof Iso9660NameTranslator)
              {
              // At level 2 or below the path goes through toIsoName; at higher levels
              // truncateDispatch caps it at 32.
              if (((Iso9660NameTranslator)labeler).getLevel() <= 2)
                jl.setText(IsoImageWriter.toIsoName(FilesPane.getCurrentPath(owner)));
              else
                jl.setText(labeler.truncateDispatch(FilesPane.getCurrentPath(owner), 32, false));
              }
            else if (labeler instanceof com.melrovia.IsoFileNameText)
              jl.setText(FilesPane.getCurrentPath(owner).length() > 27 ? FilesPane.getCurrentPath(owner).substring(0, 27)
                     : FilesPane.getCurrentPath(owner));
            else
              jl.setText(FilesPane.getCurrentPath(owner));
            return jl;
            }
          if (FilesPane.showIsoLabels && labeler != null && !uri.isRoot())
            {
            String stringVal = null;
            boolean boolVal;
            stringVal = labeler.truncateName(node.entry.getName(), 0,
                                   node.isLeaf());
            if (stringVal != null)
              {
              // drop the ISO version suffix
              if (stringVal.endsWith(";1") && stringVal.length() > 2)
                stringVal = stringVal.substring(0, stringVal.length() - 2);
              // For example, ISO form "README.TXT;1" becomes "README.TXT"; if node.name differs
              // from that, " (README.TXT)" is appended to the row text.
              boolVal = stringVal.equals(node.name);
              if (!boolVal)
                jl.setText(jl.getText() + " (" + stringVal + ")");
              }
            }
          }
        // If the lookup fails, canAccess reports false, so the row is drawn disabled.
        boolean included = canAccess(fileFilter, mntFilter, uri);
        if (!included)
          {
          jl.setEnabled(false);
          Icon icon = jl.getIcon();
          if (icon instanceof ImageIcon)
            {
            Icon dIcon = (Icon) disabledIcons.get(icon);
            if (dIcon == null)
              {
              dIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
              disabledIcons.put(icon, dIcon);
              }
            jl.setDisabledIcon(dIcon);
            }
          else
            jl.setDisabledIcon(icon);
          }
        else
          {
          jl.setEnabled(true);
          // included is reused here to mean that the platform factory itself includes the entry.
          included = mntFilter != null && mntFilter.isIncluded(uri);
          if (included && !_selected)
            {
            // Selected rows keep the selection colors. The color lasts for this row only, because
            // the super call sets the foreground again on every call.
            setForeground(linkColor);
            }
          }
        // The fonts are captured from the first rendered label and reused; hidden entries are shown
        // in italics.
        if (originalFont == null)
          {
          originalFont = jl.getFont();
          if (originalFont != null)
            italicFont = new Font(originalFont.getName(), Font.ITALIC,
                                originalFont.getSize());
          }
        // The cast holds because only FileTreeNode objects reach this block.
        if (((FileTreeNode)_nodeObject).entry.isHidden())
          jl.setFont(italicFont);
        else
          jl.setFont(originalFont);
        }
      return jl;
      }
    catch (Throwable t)
      {
      new ErrorReporter().reportError(null, t);
      }
	// Reached only after a reported failure, so the tree gets null for this row.
	return null;
    }

  /**
   * The file filter decides when there is no platform factory, or when one of its patterns matches
   * the uri; otherwise the platform factory decides. A failure is reported and counts as excluded.
   */
  private boolean canAccess(SelectEntityFactory _ff, SelectEntityFactory ff,
  		URI uri)
    {
    try
    {
	    if (ff == null || _ff.hasPatternMatch(uri))
	      return _ff.isIncluded(uri);
	    else
	      return ff.isIncluded(uri);
    }
    catch(Throwable  t)
    {
    	new ErrorReporter().reportError(null, t);
    }
    return false;
    }

  }
