package com.torlaria.indexer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/* File filter accepting only directories.
 */
final class DirectoryFilter extends FileFilter
{
  /* Accept if the file is a directory.
   */
  public boolean accept( File file )
  {
    // Only directories pass, so plain files are hidden in a chooser that uses this filter.
    return file.isDirectory();
  }

  /* Return the file filter description.
   */
  public String getDescription()
  {
    return "Directories";
  }
}
