package com.torlaria.melrovia.gui;

import com.melrovia.LayoutWriter;
import com.torlaria.fs.URI;

/**
 *<b>Function</b>: Implements a subclass of LayoutWriter which takes its
 * settings from a MainRootPane.
 *<p>
 *   <code><pre>
 *
 *
 *   <b>Definition:</b>
 *     public SessionBridge(MainRootPane writer)
 *
 *
 *   <b>Parameters:</b>
 *
 *   writer    The window object which initiated a write request.
 *</pre></code>
 *
 *<b>Description:</b> 
 *<p>
 *   When initialized, this object copies the CD info and entity factory
 * from the given window into the writer session. When closed, it copies
 * them back to that window. Without a window, the LayoutWriter's own
 * initialize and close are used.
 *
 *<b>Side Effects: </b>
 *<p>
 *   Closing sets the CD info and entity factory of the MainRootPane
 * passed to the constructor.
 *</pre></code>
 */
public class SessionBridge extends LayoutWriter
{
  public SessionBridge (MainRootPane writer)
  {
    host = writer;
    // host is assigned before initialize() so the overriding initialize can read the root pane's
    // settings.
    initialize();
  } // SessionBridge.init

  public void initialize ()
  {
    //
    // Take settings from the root pane when there is one.
    if(host != null)
    {
      info = host.getCdInfo();
      factory = host.getEntityFactory();
      return;
    } // if(The associated volume's root has been found)
    // The LayoutWriter defaults are used only when there is no root pane.
    super.initialize ();
  } // SessionBridge.initialize

  public void close ()
  {
    //
    // Propagate modified properties to the root pane.
    if(host != null)
    {
      host.setEntityFactory(factory);
      host.setCdInfo(info);
      return;
    } // if(The associated volume's root has been found)
    // Without a root pane, the superclass close runs instead of copying the settings back.
    super.close ();
  } // SessionBridge.close

  /**
   * Mounts a local path into the shared volume at the given place.
   */
  public void mountShared (URI ppath, String localPath)
  {
    addLocalPath(PLATFORM_SHARED, ppath, localPath);
  } // SessionBridge.mountShared

  /**
   * The mounts go straight into the root pane's factory, which close hands back, so nothing is
   * left to apply here.
   */
  public void commit ()
  {
  } // SessionBridge.commit

  /**
   * A root pane object holding the CD parameter settings for an image.
   */
  private MainRootPane host;

}
