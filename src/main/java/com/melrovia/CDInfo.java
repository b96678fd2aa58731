/*
 * Holds the settings a CD layout is written with, and the defaults a new layout starts from;
 * IsoImageWriter reads them when it lays out an image. isIsoEnabled and isMacHFSEnabled choose the
 * volumes, and Joliet is written only when ISO is. The setters store values as given, with no
 * checks, so callers must keep ranges such as sortOrder 0 to 5.
 */
package com.melrovia;

import com.torlaria.fs.HFSDInfo;

import java.io.Serializable;

/**
 * The settings of a CD layout: volume identifiers, the file systems written and their options.
 * It is saved with the layout, so its fields are its serialized form.
 */
public class CDInfo implements Serializable
{
  /**
   * A saved layout loads again while this stays fixed, but a field missing from the saved form
   * comes back as 0, false or null rather than its initializer, because deserialization runs no
   * initializers of this class.
   */
  static final long serialVersionUID = 2793472346592348371L;

  private String volumeName = "CDROM";
  private String publisher = "";
  private String preparer = "";
  private String application = "";
  private String copyrightFile = "";
  private String abstractFile = "";
  private String biblioFile = "";

  private boolean isoEnabled = true;
  /**
   * Copied into the ISO volume's interchangeLevel; the Joliet volume ignores it and always uses
   * level 3.
   */
  private int isoLevel = 1;
  private boolean jolietEnabled = true;
  /**
   * When false, the ISO tree still gets Rock Ridge records if the system property iso.gensysuse is
   * true.
   */
  private boolean rockRidgeEnabled = true;
  private boolean macHFSEnabled = true;

  /** null when no autorun file is written */
  private String jolietAutorun = null;
  private String hfsAutorun = null;

  /** 0/1 name, 2/3 size, 4/5 date; even ascending, odd descending */
  private int sortOrder = 0;
  /** 1 stamps every entry with the recording date, 0 keeps the modification dates */
  private int dateMode = 0;

  private boolean preserveOwner = false;
  private int userId = 0;
  private int groupId = 0;
  private boolean mergePermissions = false;
  private boolean importSymlinkDest = false;
  private boolean linkDuplicates = false;

  /**
   * The default is looked up when this object is built, not when an image is written; the HFS
   * volume takes it as its encoding.
   */
  private String encoding = MacCharsetMap.getDefaultEncoding();
  private boolean includeDatabase = true;
  private HFSDInfo hfsInfo = null;

  /** written into the primary volume descriptor's application use area */
  private byte[] applicationUseData = null;

  public CDInfo() {}

  public String getVolumeName() { return volumeName; }
  public void setVolumeName(String name) { volumeName = name; }

  public String getPublisher() { return publisher; }
  public void setPublisher(String publisher) { this.publisher = publisher; }

  public String getPreparer() { return preparer; }
  public void setPreparer(String preparer) { this.preparer = preparer; }

  public String getApplication() { return application; }
  public void setApplication(String application) { this.application = application; }

  public String getCopyrightFile() { return copyrightFile; }
  public void setCopyrightFile(String file) { copyrightFile = file; }

  public String getAbstractFile() { return abstractFile; }
  public void setAbstractFile(String file) { abstractFile = file; }

  public String getBiblioFile() { return biblioFile; }
  public void setBiblioFile(String file) { biblioFile = file; }

  public boolean isIsoEnabled() { return isoEnabled; }
  public void setIsoEnabled(boolean enabled) { isoEnabled = enabled; }

  public int getIsoLevel() { return isoLevel; }
  public void setIsoLevel(int level) { isoLevel = level; }

  public boolean isJolietEnabled() { return jolietEnabled; }
  public void setJolietEnabled(boolean enabled) { jolietEnabled = enabled; }

  public boolean isRockRidgeEnabled() { return rockRidgeEnabled; }
  public void setRockRidgeEnabled(boolean enabled) { rockRidgeEnabled = enabled; }

  public boolean isMacHFSEnabled() { return macHFSEnabled; }
  public void setMacHFSEnabled(boolean enabled) { macHFSEnabled = enabled; }

  public String getJolietAutorun() { return jolietAutorun; }
  /**
   * The name goes unchanged into the line open=<name> of a generated AUTORUN.INF, which replaces
   * any root file of that name on the Joliet volume.
   */
  public void setJolietAutorun(String file) { jolietAutorun = file; }

  public String getHfsAutorun() { return hfsAutorun; }
  public void setHfsAutorun(String file) { hfsAutorun = file; }

  public int getSortOrder() { return sortOrder; }
  /**
   * Passed to HfsAllocator when the image is laid out.
   */
  public void setSortOrder(int order) { sortOrder = order; }

  public int getDateMode() { return dateMode; }
  /**
   * Any value other than 1 keeps each entry's own timestamp in the ISO and Joliet records.
   */
  public void setDateMode(int mode) { dateMode = mode; }

  public boolean isPreserveOwner() { return preserveOwner; }
  public void setPreserveOwner(boolean preserve) { preserveOwner = preserve; }

  public int getUserId() { return userId; }
  public void setUserId(int uid) { userId = uid; }

  public int getGroupId() { return groupId; }
  public void setGroupId(int gid) { groupId = gid; }

  public boolean isMergePermissions() { return mergePermissions; }
  public void setMergePermissions(boolean merge) { mergePermissions = merge; }

  public boolean isImportSymlinkDest() { return importSymlinkDest; }
  public void setImportSymlinkDest(boolean importDest) { importSymlinkDest = importDest; }

  public boolean isLinkDuplicates() { return linkDuplicates; }
  public void setLinkDuplicates(boolean link) { linkDuplicates = link; }

  public String getEncoding() { return encoding; }
  public void setEncoding(String encoding) { this.encoding = encoding; }

  public boolean isIncludeDatabase() { return includeDatabase; }
  public void setIncludeDatabase(boolean include) { includeDatabase = include; }

  /**
   * The Finder window of the HFS root; a default one when none was set.
   */
  public HFSDInfo getHfsInfo() { return hfsInfo == null ? new HFSDInfo() : hfsInfo; }
  /**
   * Until this is called, getHfsInfo builds a new default on every call, so changes made to that
   * returned object are lost; set one here to keep them.
   */
  public void setHfsInfo(HFSDInfo info) { hfsInfo = info; }

  public byte[] getApplicationUseData() { return applicationUseData; }
  /**
   * IsoImageWriter.setData stores through here; the array itself is kept, so later changes to it
   * show in the written descriptor.
   */
  public void setApplicationUseData(byte[] data) { applicationUseData = data; }
}
