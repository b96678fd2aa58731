package com.torlaria.fs;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Represents a path to a file.
 *
 * The independent path of a URI uses sepChar as its path separator; the
 * dependent path is the same path delimited by '/'.
 *
 * A URI also carries the present working directory under which it was
 * created, so that relative paths can be resolved against it and paths can
 * be expressed relative to it.
 */
public class URI implements Serializable
{
  static final long serialVersionUID = -8856623693781254814L;
  /** Separator character */
  public final static char sepChar = 57344;
  /** Separator string */
  public final static String sepStr = "" + sepChar;
  
  /** Present working directory from which this URI was constructed */
  protected String pwd       = "";
  /** URI independent path */
  protected String indepURI  = null;
  /** Corresponding local dependent path */
  protected String depURI    = null;

  /** Set to true to turn on debugging messages */
  public static boolean DEBUG = false;

  /** Stays false. */
  public static boolean skipChecks = false;

  /**
   * Protected constructor just so clone() will work
   */
  protected URI() { }

  /**
   * Constructor.
   * <br>
   * @param pwd the present working directory (for resolving relative paths)
   * @param path a path to this URI, which can be either absolute or
   * relative to pwd; in native format (or use '/' for any platform).
   */
  public URI(String pwd, String path)
  {
    // The working directory is converted before setPath, because normalize resolves relative paths
    // against pwd.
    this.pwd = toIndepPath(pwd);
    setPath(toIndepPath(path));
  }

  /**
   * Gets the name of this object: everything after the last separator of the URI.
   * Example: given "/tool/C/libexec/cpp-precomp", this function returns "cpp-precomp".
   */
  public String getName()
  {
    // For root (a lone separator), the length check makes this return the separator itself rather
    // than an empty string.
    String s = indepURI;
    int i = s.lastIndexOf(sepChar);
    if (i >= 0 && s.length() > 1)
      return s.substring(i + 1);
    else
      return s;
  }

  /**
   * Returns a shallow copy (clone) of this URI object.
   */
  public Object clone()
  {
    // The copy is made through getClass().newInstance(), so subclasses need an accessible
    // no-argument constructor; any failure returns null.
    try
      {
      // Build a new copy of this URI...
      URI newclone = (URI)getClass().newInstance();
      // Copy the member fields to the clone
      newclone.pwd      = pwd;
      newclone.indepURI = indepURI;
      newclone.depURI   = depURI;

      return newclone;
      }
    catch (Exception e)
      { return null; }
  }

  /**
   * Expresses the path of workDir relative to the path of presWorkDir and
   * resolves the result against this URI.
   * @return the resolved URI, or null if it could not be built
   */
  public URI resolve( URI presWorkDir, URI workDir)
  {
    try
      {
      // The working directory is cloned and marked, so this call never changes the pwd of
      // presWorkDir.
      URI newclone = (URI)presWorkDir.clone();
      // Use the path of the clone as its working directory
      newclone.markPwd();
      // The path of workDir is made relative to the path of presWorkDir, then joined onto the path
      // of this URI.
      return resolve(this, newclone.relativeTo( workDir.indepURI));
      }
    catch (Exception e) { return null; }
  }
	
  /**
   * Resolves a string to this URI (get its descendant relative to this URI).
   * @param aURI src URI
   * @param relPath a path relative to the path in aURI
   * @return a new URI relative to the original path concatenated with relPath
   */
  public URI resolve( URI aURI, String relPath)
  {
    try
      {
      // The new URI has the class and pwd of this URI,
      // but its path is built from the path of aURI.
      URI newclone = (URI)this.getClass().newInstance();
      // Only the path comes from aURI; the pwd and the class come from this URI.
      newclone.pwd = this.pwd;
      newclone.setIndepURI( joinPath( aURI.indepURI, toIndepPath(relPath)));
      return newclone;
      }
    catch (Exception e) { return null; }
  }

  /**
   * Resolves a path relative to the path of this URI.
   *
   * @see resolve(URI,String)
   */
  public URI resolve( String relPath)
  {
    try
      {
      URI newclone = (URI)this.getClass().newInstance();
      newclone.pwd = pwd;
      newclone.setIndepURI( joinPath( indepURI, toIndepPath(relPath)));
      return newclone;
      }
    catch (Exception e) { return null; }
  }
  /**
   * Joins two paths with a separator and normalizes the result.
   * If b is an absolute path, it is returned as is.
   */
  protected String joinPath( String a, String b)
  {
    // An absolute b replaces a and skips normalize; a relative b is joined and normalized, which
    // removes doubled separators from the join.
    if ((b.length() > 0) && (b.charAt(0) == sepChar))  // Path b is actually a full path?
      return b;
    else
      return normalize( a + sepChar + b);
  }
  
  /**
   * Returns the parent path of the independent path, or an empty string if
   * there is none.
   */
  public String getParent()
  {
    String s = indepURI;
    int i = s.lastIndexOf(sepChar);
    // A separator at index 0 means the parent is root, unless the path is root itself, which has
    // no parent.
    if (i == 0)
      if (s.length() > 1)
        return new String(sepChar + "");
      else
        return "";
    else if (i > 0)
      if (s.length() > 1)
        return s.substring(0, i);
      else
        return "";
    
    else
      return "";
    
  }
  
  /**
   * Returns true if a is a string or a URI with the same independent path.
   */
  public boolean equals(Object a)
  {
    // A String is compared with the independent path, so it must use sepChar and not '/'.
    if (a instanceof String)
      return indepURI.equals(a);
    else if (a instanceof URI)
      return indepURI.equals(((URI)a).indepURI);
    else
      return false;
  }
  
  /**
   * Returns the dependent URI
   * @see getIndepPath
   */
  public String getDepURI()
  {
    return depURI;
  }

  /**
   * Returns the independent URI
   * @see getDepURI
   */
  public String getIndepPath()
  {
    return indepURI;
  }

  /**
   * Returns the present working directory.
   */
  public String getPwd()
  {
    return pwd;
  }
  
  /**
   * Returns a tokenizer for this URI
   */
  public StringTokenizer tokenize()
  {
    return new StringTokenizer(indepURI, sepStr);
  }
  
  /**
   * Gets the dependent path of this URI.
   * For any generic system, the dependent path is a unix-like '/' delimited path with no
   * filesystem-specific modifications.
   */
  public String getPath()
  {
    return getDepURI();
  }

  /**
   * Gets a URI representing root, keeping the present working directory of this URI.
   */
  public URI getRoot()
  {
    try
      {
      // Build a new URI based on this URI
      URI absURI = (URI)this.getClass().newInstance();
      absURI.pwd = this.pwd;
      absURI.setIndepURI(sepStr);
      return absURI;
      }
    catch (Exception e)
      { return null; }
  }

  /**
   * Hashes the same field that equals compares, so equal URIs hash alike.
   */
  public int hashCode()
  {
    return indepURI.hashCode();
  }

  /**
   * Returns true if the path contains any instances of the separator char.
   */
  protected boolean containsSep(String s)
  {
    return s.indexOf( sepChar) != -1;
  } 

  /**
   * Returns true if this URI represents root.
   */
  public boolean isRoot()
  {
    return indepURI.equals(sepStr);
  }
  
  /**
   * Copies the current independent path to the pwd.
   * This marks the current path as the 'home directory' for resolving
   * relative paths.
   * @see relativeTo
   */
  public void markPwd()
  {
    pwd = indepURI;
  }
  
  /**
   * Changes the last component of a path.
   * Do NOT use this method with URIs representing root.
   */
  public void setName(String raw)
  {
    // i is 0 when there is no separator, and then only depURI is recomputed.
    int i = indepURI.lastIndexOf(sepChar) + 1;
    if (i >= 1)
      indepURI = indepURI.substring(0, i) + raw;
    
    depURI = toNativePath(indepURI);
  }
	
  /**
   * Sets the independent URI from the normalized path
   * @see getIndepPath
   */
  protected void setPath(String path)
  {
    setIndepURI( normalize(path));
  }
  
  /**
   * Sets the independent URI based on this path and generates the dependent path.
   * This method is used for all implementations of setPath and must be called whenever
   * the independent path changes so the dependent path remains in sync.
   */
  protected void setIndepURI(final String path)
  {
    // The two paths are always assigned together here, so they stay in sync.
    indepURI = path;
    depURI = toNativePath( path);
    
    if (DEBUG)
      {
      System.err.println("URI set \"" + indepURI + "\" -> \"" + depURI + "\"");
      if (indepURI.length() == 0)
        System.err.println("Indep name is empty");
      if (depURI.length() == 0)
        System.err.println("Dep name is empty");
      }
  }
  
  /**
   * Squashes redundant '.' and '..' components from a path.
   * Relative paths are resolved against the present working directory.
   * @param path an absolute path, or one relative to the present working directory
   * @return a new path without redundant '.' and '..' components
   * @exception IllegalArgumentException if path==null
   */
  public String normalize(String path) throws IllegalArgumentException
  {
    if (path == null)
      throw new IllegalArgumentException("Invalid path");

    // k tracks where the last component starts in pinch, so that '..' can cut back to it.
    String s = path;
    int k = 0;  // start of the last path component in pinch

    StringBuffer pinch = new StringBuffer(64);
    // Relative paths start from the present working directory
    if (s.length() > 0 && s.charAt(0) != sepChar)
      {
      // Writing the separator as /, pwd "/a/b" and path "../c" start pinch as "/a/b" with k at 2,
      // the separator before "b".
      if (!pwd.equals(sepStr))
        pinch.append( pwd);
      // Find last instance of path separator
      k = pinch.length();
      while (k > 0 && pinch.charAt( --k) != sepChar);
      }
    
    char ac[] = s.toCharArray();
    // - Iterate through each path component in the full path
    int i = 0;
    while (i < ac.length)
      {
      // Runs of separators are skipped, so empty components never reach pinch.
      if (ac[i] == sepChar)
        {
        i++;
        continue;
        }
      // Find the end of the current component
      int j = i;
      while (j < ac.length && ac[j] != sepChar)
        j++;
      int n = j - i;
      if (n == 1 && ac[i] == '.')
        ; // i.e., '.': skip it
      else if (n == 2 && ac[i] == '.' && ac[i + 1] == '.')
        { // i.e., '..': strip back last path component
        // In the example, '..' truncates pinch to "/a" and moves k back to 0; then "c" gives
        // "/a/c". At root, '..' leaves pinch empty.
        pinch.setLength(k);
        while (k > 0 && pinch.charAt( --k) != sepChar);
        }
      else
        { // append this path spec and continue
        k = pinch.length();
        pinch.append(sepChar);
        pinch.append(ac, i, n);
        }
      i = j;
      }

    // An empty result, as for "" or for '..' above root, becomes root.
    if (pinch.length() == 0)
      return sepStr;
    else
      return pinch.toString();
  }


  /**
   * Converts an independent (indepURI) path to a more or less
   * native dependent path (depURI).
   * @see toIndepPath
   */
  public String toNativePath(String p)
  {
    if (p == null)
      return "";

    int i;
    // A string with no sepChar is treated as already native and returned unchanged.
    if(!containsSep(p))
      return p;
    else  // strip trailleurs
        if ( (i=p.length()) > 1 && p.charAt(i-1) == sepChar)
      p = p.substring(0, i - 1);

    return p.replace(sepChar, '/');
  }

  /**
   * Converts a 'native' (depURI) dependent path back to an
   * independent (indepURI) path.
   * @see toNativePath
   */
  public String toIndepPath(String p)
  {
    int i;
    if (p == null)
      return "";
    else if(containsSep(p))
      return p;
    else
      if ( (i=p.length()) > 1 && p.charAt(i-1) == '/')
        p = p.substring(0, i - 1);

    return p.replace('/', sepChar);
  }

  /**
   * Gets the path to this URI relative to the present working directory under which
   * it was created.
   *
   * @see getPwd
   */
  public String getRelative()
  {
    return relativeTo(indepURI);
  }
  
  /**
   * Translates the specified path so that it is relative to the present working directory
   * under which this URI was created.
   * <p>
   * @param path the path to translate
   * @return the path relative to the present working directory, or path itself if
   * it has no leading component in common with it.
   * @see getPwd
   */
  public String relativeTo( String path)
  {
    return relativePath( pwd, path);
  }

  /**
   * Returns fullPath expressed relative to workDir.
   * @param workDir the working directory
   * @param fullPath the path to express relative to workDir
   */
  public String relativePath( String workDir, String fullPath)
  {
    String p1 = fullPath;
    String pr = workDir;
    int i = 0;  // end of the last common path component
    int j = 0;  // number of common path components
    int k = 0;

    // Only fullPath is checked for null. Index 0 is skipped by the loop below, on the assumption
    // that both paths start with the separator.
    if (p1 == null)
      throw new IllegalArgumentException("Invalid path");

    k = Math.min(p1.length() - 1, pr.length() - 1);
    // Writing the separator as /, for workDir "/a/b" and fullPath "/a/c/d", the separator at m=2
    // is the only boundary, so i=1 and j=1.
    for (int m = 1; m <= k && p1.charAt(m) == pr.charAt(m); m++)
      {
      // A common component ends at a separator or at the end of either path
      boolean boundary = pr.charAt(m) == sepChar
        || (m == pr.length() - 1 && (p1.length() == pr.length() || p1.charAt(m + 1) == sepChar))
        || (m == p1.length() - 1 && (p1.length() == pr.length() || pr.charAt(m + 1) == sepChar));
      if (boundary)
        {
        // i marks the last character of the common prefix, before its separator.
        i = m - (pr.charAt(m) == sepChar ? 1 : 0);
        j++;
        }
      }

    // If no component is shared, fullPath is returned as it is.
    if (j == 0)
      return p1;

    StringBuffer s = new StringBuffer();
    // Adds one ".." for each separator in workDir after the common prefix, which is one "../" in
    // the example.
    if (i != pr.length() - 1)
      for (int ii = i; ii < pr.length(); ii++)
        if (pr.charAt(ii) == sepChar)
          s.append("..").append(sepChar);
    // The remainder after the prefix and its separator follows, which gives "../c/d".
    if (i < p1.length() - 2)
      s.append(p1.substring(i + 2));
    return s.toString();
  }

  /**
   * Returns the underlying independent URI string.
   */
  public String toString()
  {
    return indepURI;
  }
}
