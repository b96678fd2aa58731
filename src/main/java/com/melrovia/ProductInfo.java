package com.melrovia;

/**
 * The identity of this program: its name and version, as written into images and shown to the
 * user.
 */
public final class ProductInfo
{
  /**
   * The one instance; its fields are final and the constructor private, so the name and version
   * cannot change while the program runs.
   */
  public static final ProductInfo instance = new ProductInfo("CDEveryWhere", "1.0");

  private final String name;
  private final String version;

  private ProductInfo(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public String getName() { return name; }

  public String getVersion() { return version; }

  /**
   * The line that names the program in an image's header.
   */
  public String getDescription() { return name + " " + version + " CD image builder"; }

  /**
   * The line printed when a command-line run starts.
   */
  public String getBanner() { return name + " " + version; }
}
