package com.torlaria.indexer;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A FilenameFilter that rejects files and accepts directories.
 */
public class DirectoryNameFilter implements FilenameFilter {

  /**
   * Plain files are rejected; only entries that are directories on disk pass.
   */
  public boolean accept(File dir, String name) {
    return new File(dir,name).isDirectory();
  }

}
