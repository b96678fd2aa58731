package com.torlaria.fs;

import ixmeza.mac.io.MacCatalogInfo;
import ixmeza.mac.io.MacEscaping;
import ixmeza.mac.io.MacFileForker;
import ixmeza.mac.io.MacFilePathname;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Local filesystem with HFS Finder metadata and resource fork access through the ixmeza library.
 */
public class MacOSFilesystem
      extends LocalFilesystem
      implements HFSFilesystem {

   /**
    * Bit masks over the flags word read from Finder info by HFSFInfo.
    */
   public static final int FINFO_ISALIAS              = 0x8000;
   public static final int FINFO_ISINVISIBLE          = 0x4000;
   public static final int FINFO_HASBUNDLE            = 0x2000;
   public static final int FINFO_NAMELOCKED           = 0x1000;
   public static final int FINFO_ISSTATIONERY         = 0x0800;
   public static final int FINFO_HASCUSTOMICON        = 0x0400;
   public static final int FINFO_HASBEENINITED        = 0x0100;
   public static final int FINFO_HASNOINITS           = 0x0080;
   public static final int FINFO_ISSHARED             = 0x0040;
   public static final int FINFO_REQUIRESSWITCHLAUNCH = 0x0020;
   public static final int FINFO_COLORRESERVED        = 0x0010;
   public static final int FINFO_COLOR                = 0x000E;
   public static final int FINFO_ISONDESK             = 0x0001;

   private MacOSURI           pwd                     = null;

   /**
    * Get file name.
    * @param parsedPath the parsed depURI to the file.
    * @return MacFilePathname
    */
   protected MacFilePathname getMacFilePathname(URI parsedPath) {
      // Newlines in the path are turned into carriage returns before the MacFilePathname is built.
      return new MacFilePathname(new File(
         parsedPath.getDepURI().replace('\n', '\r')));
   }

   /**
    * Adds bit 4 to the inherited value when the Finder invisible flag is set.
    */
   @Override
   public long getAttributes(URI parsedPath) {
      try {
         // readBytes can return null when no forker or catalog info is available; this method does
         // not check for that before building HFSFInfo.
         byte[] b = readBytes(parsedPath);
         int flags = (new HFSFInfo(b)).getFlags();
         long ret = super.getAttributes(parsedPath);
         if ((flags & FINFO_ISINVISIBLE) != 0)
            ret |= 4;
         return ret;
      } catch (IOException e) {
         // Any I/O failure while reading Finder info gives 0, dropping the superclass value as
         // well.
         return 0;
      }
   }

   /**
    * Returns the Finder creator code as a string.
    */
   public String getCreator(URI parsedPath) throws IOException {
      MacFileForker forker = MacFileForker.MakeOne(getMacFilePathname(parsedPath));
      if (forker == null)
         return null;
      MacCatalogInfo mci = forker.getCatalogInfo(false);
      if (mci == null)
         return null;
      // This reads the creator field.
      return MacEscaping.getOSTypeString(mci.getFileCreator());
   }

   /**
    * Describe this filesystem and the forker factory in use.
    */
   public String describe() {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      pw.println("MacOS filesystem using JDirect");
      pw.println("ixmeza factory: "+MacFileForker.GetFactoryName());
      // Closing flushes the PrintWriter so both lines reach the StringWriter.
      pw.close();
      return sw.toString();
   }

   /**
    * Returns the raw Finder info bytes.
    */
   public byte[] readBytes(URI parsedPath) throws IOException {
      MacFileForker forker = MacFileForker.MakeOne(getMacFilePathname(parsedPath));
      if (forker == null)
         return null;
      MacCatalogInfo mci = forker.getCatalogInfo(false);
      if (mci == null)
         return null;
      // Null when no forker or no catalog info could be made.
      return mci.getFinderInfo();
   }

   /**
    * Packs up to four characters into an OS type code; null gives "????".
    */
   protected int toOSType(String s) {
      if (s == null)
         return 0x3F3F3F3F;
      int osCode = 0;
      // Characters past the fourth are ignored; an empty string gives 0.
      switch (Math.min(s.length(), 4)) {
      case 4:
         // Each case falls through so a shorter string fills only the high bytes; for "AB" that is
         // 0x41420000.
         osCode |= (byte) s.charAt(3); // intentional lack of Break statements
      case 3:
         // The cast to byte keeps only the low eight bits of each char, and a char of 0x80 or more
         // turns negative and sign-extends over the higher bytes.
         osCode |= ((byte) s.charAt(2)) << 8;
      case 2:
         osCode |= ((byte) s.charAt(1)) << 16;
      case 1:
         osCode |= ((byte) s.charAt(0)) << 24;
         break;
      }
      return osCode;
   }

   /**
    * Opens the resource fork for reading.
    */
   public InputStream openInputStream(URI parsedPath) throws IOException {
      MacFileForker forker = MacFileForker.MakeOne(getMacFilePathname(parsedPath));
      if (forker == null)
         throw new IOException("Cannot create MacFileForker for "+parsedPath);
      // true selects the resource fork, not the data fork.
      return forker.makeForkInputStream(true);
   }

   /**
    * Returns the resource fork length.
    */
   public long getSize(URI parsedPath) throws IOException {
      MacFileForker forker = MacFileForker.MakeOne(getMacFilePathname(parsedPath));
      if (forker == null)
         return 0;
      MacCatalogInfo mci = forker.getCatalogInfo(false);
      if (mci == null)
         return 0;
      // Despite the name, this reports the resource fork's length, not the data fork's.
      return mci.getResourceForkLength();
   }

   /**
    * Returns the Finder file type as a string.
    */
   public String getType(URI parsedPath) throws IOException {
      MacFileForker forker = MacFileForker.MakeOne(getMacFilePathname(parsedPath));
      if (forker == null)
         return null;
      MacCatalogInfo mci = forker.getCatalogInfo(false);
      if (mci == null)
         return null;
      // This reads the file type field.
      return MacEscaping.getOSTypeString(mci.getFileType());
   }

   /**
    * Returns the current working directory.
    */
   public URI getCurrentDirectory() {
      if (pwd == null)
         pwd = new MacOSURI(new File("").getAbsolutePath(), ".");
      return pwd;
   }

   /**
    * Returns true if the path starts with '/'.
    */
   public boolean isAbsolute(String path) {
      if (path == null || path.length() == 0)
         return false;
      // Only '/' counts as absolute, whatever File.separator is.
      return path.charAt(0) == '/';
   }

   /**
    * Returns true for a path directly below the root.
    */
   public boolean isDevice(URI parsedPath) {
      String s = parsedPath.getDepURI();
      // True only for one level below the root, such as "/Vol"; "/" alone and deeper paths give
      // false.
      return s.length() > 1 && s.lastIndexOf("/") == 0;
   }

   /**
    * Refreshes the list cache and decodes the cached names.
    */
   protected void refreshListCache(URI parsedPath) {
      super.refreshListCache(parsedPath);
      // Names are decoded after the inherited refresh has sorted them into directories and files,
      // and the cached arrays are changed in place.
      decodeNames(parsedPath, listCacheDir);
      decodeNames(parsedPath, listCacheFile);
   }

   /**
    * Decodes each name in place.
    */
   protected void decodeNames(URI parsedPath, String[] names) {
      // A null array means that category was empty, so there is nothing to decode.
      if (names != null) {
         int i = 0;

         do {
            if (i >= names.length)
               break;
            names[i] = MacOSURI.decode(names[i]);
            i++;
         } while (true);
      }
   }

   /**
    * Sets the Finder creator code.
    */
   public void setCreator(URI parsedPath, String creator) throws IOException {
      MacFileForker forker = MacFileForker.MakeOne(getMacFilePathname(parsedPath));
      if (forker == null)
         return;
      MacCatalogInfo mci = forker.getCatalogInfo(false);
      if (mci == null)
         return;
      // The string is stored as the creator code.
      mci.setFileCreator(toOSType(creator));
   }

   /**
    * Sets the Finder file type.
    */
   public void setType(URI parsedPath, String type) throws IOException {
      MacFileForker forker = MacFileForker.MakeOne(getMacFilePathname(parsedPath));
      if (forker == null)
         return;
      MacCatalogInfo mci = forker.getCatalogInfo(false);
      if (mci == null)
         return;
      // The string is stored as the file type.
      mci.setFileType(toOSType(type));
   }

   /**
    * Convert path string to a {@link URI} relative to the current directory.
    * @param path the external file path
    * @return an instance of {@link URI}
    */
   public URI parsePath(String path) {
      // Every path, absolute or not, goes through resolve on the current directory.
      URI pt = getCurrentDirectory().resolve(path);
      return pt;
   }
}
