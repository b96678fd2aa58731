package com.torlaria.melrovia.gui;

import com.melrovia.EntityFactory;
import com.melrovia.MacHFSEntityFactory;
import com.melrovia.MountableEntityFactory;
import com.melrovia.PlatformContext;
import com.melrovia.PlatformEntityFactory;
import com.melrovia.SMMEntityFactory;
import com.melrovia.SelectEntityFactory;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Pairs an entity factory and platform context with the title, subtitle, hint and icon used to
 * show the entry.
 */
public class VolumeEntry
{
  private String title;
  private EntityFactory factory;
  private PlatformContext context;
  private String subtitle;
  private String hint;
  private javax.swing.Icon icon;

  /**
  *<b>Function</b>: 
  *<code><pre>
  *
  *
  *   <b>Definition:</b>
  *     public VolumeEntry(
           String title, 
           java.awt.Component comp, 
           EntityFactory factory,
           PlatformContext context,
           String label)
  *
  *   public VolumeEntry(
           String title,
           Component comp,
           EntityFactory factory,
           PlatformContext context,
           String label,
           Icon icon)
  *
  *   public VolumeEntry(
           String title,
           Component comp,
           EntityFactory factory,
           PlatformContext context,
           String label,
           String hint)
  *
  *
  *   public VolumeEntry(
           String title,
           Component component,
           EntityFactory factory,
           PlatformContext context,
           String subtitle,
           String hint,
           Icon icon)
  *
  *
  *   <b>Parameters:</b>
  *    title    The title of the object in the GUI pane
  *
  *   factory   A factory for creating filesystem control objects
  *
  *   context   A platform context passed to a platform entity factory
  *
  *       icon  The icon shown for this entry, or null
  *
  *  component  A component associated with this volume entry.
  *
  *       hint  A description of that component. Defaults to the title.
  *
  *   Label     A label that gives more information about this object.
  *</pre></code>
  *
  *<b>Description:</b> 
  *<p>
  *  Provides a structure for managing an entity factory object for a
  * selected type of volume, along with the data used to display it.
  * 
  *<b>Side Effects: </b>None
  */
  public VolumeEntry(String title, Component comp, 
         EntityFactory factory, 
         PlatformContext context, 
         String label, 
         Icon icon)
  {
    // The title is used as the hint when no hint is given.
    this (title, comp, factory, context, label, title, icon);
  } // VolumeEntry.init

  public VolumeEntry(
         String title, 
         java.awt.Component comp, 
         EntityFactory factory,
         PlatformContext context,
         String label)
  {
    // The cast chooses the Icon overload, since a bare null would match both this and the
    // String-hint overload.
    this (title, comp, factory, context, label, (Icon) null);
  }

  public VolumeEntry(
         String title,
         Component comp,
         EntityFactory factory,
         PlatformContext context,
         String subtitle,
         String hint)
  {
    this (title,comp,factory,context,subtitle,hint,null);
  }

  public VolumeEntry(
         String title,
         Component component,
         EntityFactory factory,
         PlatformContext context,
         String subtitle,
         String hint,
         Icon icon)
  {
  	super();
    this.title = title;
    this.factory = factory;
    this.context = context;
    this.component = component;
    this.subtitle = subtitle;
    this.icon = icon;
    this.hint = hint;
  } // VolumeEntry.init

  public Component getComponent()
  {
    return component;
  } // VolumeEntry.getComponent

  public PlatformContext getContext()
  {
    return context;
  } // VolumeEntry.getContext

  public EntityFactory getFactory()
  {
    return factory;
  }

  public Icon getIcon()
  {
    return icon;
  }

  public String getSubtitle()
  {
    return subtitle;
  } // VolumeEntry.getSubtitle


  /**
   * Returns null when no SMM factory is available; any error is reported and also gives null.
   */
  public MacHFSEntityFactory getMacHFSFactory()
  {
    try
    {
      EntityFactory controlFactory = getSMMFactory();
      if (controlFactory == null) return null;
      return ((SMMEntityFactory) controlFactory).getMac();
    }
    catch(Throwable t)
    {
      new ErrorReporter().reportError(null, t);
      return null;
    }
  } // VolumeEntry.getMacHFSFactory

  public MountableEntityFactory getMountableFactory()
  {
    try
    {
      EntityFactory controlFactory = getSMMFactory();
      if (controlFactory == null) return null;
      return ((SMMEntityFactory) controlFactory).getMount();
    }
    catch(Throwable t)
    {
      new ErrorReporter().reportError(null, t);
      return null;
    }
  } // VolumeEntry.getMountableFactory

  public String getTitle()
  {
    return title;
  } // VolumeEntry.getTitle

  /**
   * A platform factory is resolved against the context first. Any factory that is not an SMM
   * factory gives null.
   */
  public SMMEntityFactory getSMMFactory()
  {
    try
    {
      if (factory instanceof PlatformEntityFactory)
      {
        EntityFactory controlFactory =
            ((PlatformEntityFactory) factory).getFactory(context);
        return controlFactory instanceof SMMEntityFactory ?
           (SMMEntityFactory) controlFactory : null;
      }

      return factory instanceof SMMEntityFactory
           ? (SMMEntityFactory) factory : null;
    } //try
    catch(Throwable t)
    {
      new ErrorReporter().reportError(null, t);
      return null;
    }
  } // VolumeEntry.getSMMFactory

  public SelectEntityFactory getSelectFactory()
  {
    try
    {
      EntityFactory controlFactory = getSMMFactory();
      if (controlFactory == null) return null;
      return ((SMMEntityFactory) controlFactory).getSelector();
    }
    catch(Throwable t)
    {
      new ErrorReporter().reportError(null, t);
      return null;
    }
  } // VolumeEntry.getSelectFactory

  //
  // Code for getting access to the shared factory of the platform
  // FS manager.
  public SMMEntityFactory getPlatformSMMFactory()
  {
    try
    {
      if (factory instanceof PlatformEntityFactory)
      {
        EntityFactory controlFactory =
            ((PlatformEntityFactory) factory).getShared();
        if (controlFactory instanceof SMMEntityFactory)
        {
          return (SMMEntityFactory) controlFactory;
        }
      }

      return null;
    } // try
    catch(Throwable t)
    {
      new ErrorReporter().reportError(null, t);
      return null;
    }
  } // VolumeEntry.getPlatformSMMFactory

  public SelectEntityFactory getPlatformSelectFactory()
  {
    try
    {
      EntityFactory controlFactory = getPlatformSMMFactory();
      if (controlFactory == null) return null;
      return ((SMMEntityFactory) controlFactory).getSelector();
    }
    catch(Throwable t)
    {
      new ErrorReporter().reportError(null, t);
      return null;
    }
    
  } // VolumeEntry.getPlatformSelectFactory

  public String getHint()
  {
    return hint;
  } //VolumeEntry.getHint

  /**
   * A null argument is ignored, so the current component is kept.
   */
  public void setComponent(Component component)
  {
    if (component != null)
      this.component = component;
  }

  public void setFactory(EntityFactory factory)
  {
    this.factory = factory;
  }

  /**
   * Sets the factory and context together so they stay consistent with each other.
   */
  public void setFactoryAndContext(EntityFactory factory,PlatformContext context)
  {
    this.factory = factory;
    this.context = context;
  }
  
  //
  // Excluded from serialization.
  private transient Component component;

} //VolumeEntry
