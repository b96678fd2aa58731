package com.torlaria.splash;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * Text field plus a Browse button that opens a chooser configured by the fields below.
 */
public class FileChooserField extends JPanel {


        /**
         * The file system allows us to abstract away differences between OS's.
         */
    protected FileSystemView fileSystemView = null;

        /**
         * Let's us control some of the <code>JFileChooser</code>'s appearance.
         */
    protected FileView fileView = null;

        /**
         * Sets a filter on the <code>JFileChooser</code>.
         */
    protected FileFilter fileFilter = null;

        /**
         * Displays the currently selected file.
         */
    protected JTextField pathField;
        /**
         * Brings up the file chooser when the user presses this.
         */
    protected JButton browseButton;
        /**
         * Whether we want <code>JFileChooser.FILES_ONLY</code>,
         * <code>JFileChooser.DIRECTORIES_ONLY</code>,
         * or <code>JFileChooser.FILES_AND_DIRECTORIES</code>
         * @see #setSelectionMode
         */
    protected int selectionMode = JFileChooser.FILES_AND_DIRECTORIES;


      /**
       * Construct an empty one.
       */
    public FileChooserField()
    { this((String)null); }

      /**
       * Pass in an initial path.
       */
    public FileChooserField(File initialFile)
    { this(initialFile.getPath()); }

      /**
       * Build a path field that has a button that brings up a
       * <code>JFileChooser</code> configured by the members of this class.
       */
    public FileChooserField(String initialPath)
    {
      super();
      pathField = new JTextField(20);
      if(initialPath != null)
      { pathField.setText(initialPath); }
      browseButton = new JButton(
          GuiMessages.getMessages().getString("Button.Browse"));
      // The button's action is forwarded to this panel.
      browseButton.addActionListener(new ActionForwarder(this));
      add(pathField);
      add(browseButton);
    }

      /**
       * Bring up a file chooser.
       */
    public void browse()
    {
      // A new chooser is built on each browse, so setter changes apply to the next open.
      JFileChooser fc = new JFileChooser();
      fc.setMultiSelectionEnabled(false);
      if(fileSystemView != null) fc.setFileSystemView(fileSystemView);
      if(fileView != null) fc.setFileView(fileView);
      // The filter is added as a choice, not set as the only one.
      if(fileFilter != null) fc.addChoosableFileFilter(fileFilter);
      fc.setFileSelectionMode(selectionMode);

      String path = pathField.getText();
      File file = null;
      // An empty field leaves the chooser at its default location.
      if(path.length() > 0)
      { file = new File(path); }
      if(file != null)
      { fc.setSelectedFile(file); }
      // A null button text leaves the chooser's own approve label; on cancel the field is
      // untouched.
      if(fc.showDialog(this, null) == JFileChooser.APPROVE_OPTION)
      { pathField.setText(fc.getSelectedFile().getPath()); }
    }

      /**
       * Get the currently entered path; empty if there is none.
       * @return Trimmed value of the text field.
       */
    public String getPath2()
    {
      // Surrounding spaces are trimmed; the field itself keeps them.
      String rv = pathField.getText().trim();
      return rv;
    }

      /**
       * Setting a file filter will cause the <code>fileFilter</code> member
       * to be made the <code>JFileChooser</code>'s choosable file filter.
       * @param fileFilter Controls which files will be selectable when the
       * user presses the <code>browseButton</code>.
       */
    public void setFileFilter(FileFilter fileFilter)
    { this.fileFilter = fileFilter; }

      /**
       * Set it, and if not <code>null</code>, assign it to the file
       * chooser that appears when the user presses
       * <code>browseButton</code>.
       * @param fsv Adapts host-system file system to the <code>fileView</code>
       */
    public void setFileSystemView(FileSystemView fsv)
    { this.fileSystemView = fsv; }

      /**
       * Set it, and if not <code>null</code>, assign it to the file
       * chooser that appears when the user presses
       * <code>browseButton</code>.
       * @param fv Controls how files appear in the chooser.
       */
    public void setFileView(FileView fv)
    { this.fileView = fv; }

      /**
       * Assign a value to <code>selectionMode</code>.
       * @param mode Valid values: <code>JFileChooser.FILES_ONLY</code>,
       * <code>JFileChooser.DIRECTORIES_ONLY</code>,
       * or <code>JFileChooser.FILES_AND_DIRECTORIES</code>
       */
    public void setSelectionMode(int mode)
    { selectionMode = mode; }

}
