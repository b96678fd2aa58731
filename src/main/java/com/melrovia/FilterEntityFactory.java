package com.melrovia;

import com.torlaria.fs.URI;

import java.io.Serializable;

/**
 * A FilterEntityFactory is an entityFactory that filters the entities
 * produced by calling an underlying source EntityFactory.
 */

public class FilterEntityFactory extends EntityFactory
  implements Serializable {

  static final long serialVersionUID = 2379250732793439875L;

  /**
   * The underlying source entity factory for this object.
   */
  protected EntityFactory source;
  /**
   * When false, every request bypasses the filter hooks and goes straight to the source.
   */
  private boolean enabled = true;

  /**
   * Create a FilterEntityFactory with the given underlying source
   * EntityFactory.
   *
   * @param source the source EntityFactory
   */
  public FilterEntityFactory(EntityFactory source)
    throws IllegalArgumentException {
    // A null source is rejected here so every delegating method can call it without a check.
    if(source == null){
      throw new IllegalArgumentException("Source must be non-null");
    }
    this.source = source;
  }

  /**
   * Return an Entity represented the given URI using the source
   * EntityFactory. This Entity may be modified in a subclass.
   *
   * @param uri the URI of the Entity
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return an Entity described by the given URI
   */
  public final BaseEntry getEntity(URI uri, PlatformContext info) {
    // Final so that the enabled switch is always honoured; subclasses customise filterEntity
    // instead.
    if(enabled){
      return filterEntity(uri, info);
    } else {
      return source.getEntity(uri, info);
    }
  }

  /**
   * Return an Entity represented the given URI using the source
   * EntityFactory. This Entity may be modified in a subclass.
   *
   * @param uri the URI of the Entity
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return an Entity described by the given URI
   */
  public final StreamEntity getDirectory(URI uri, PlatformContext info) {
    // Final for the same reason; subclasses override filterDirectory.
    if(enabled){
      return filterDirectory(uri, info);
    } else {
      return source.getDirectory(uri, info);
    }
  }

  /**
   * Return an Entity represented the given URI using the source
   * EntityFactory. This Entity may be modified in a subclass.
   *
   * @param uri the URI of the Entity
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return an Entity described by the given URI
   */
  public BaseEntry filterEntity(URI uri, PlatformContext info){
    // Default hook passes through unchanged; subclasses override it to alter or drop the entity.
    return source.getEntity(uri, info);
  }
  /**
   * Return an Entity represented the given URI using the source
   * EntityFactory. This Entity may be modified in a subclass.
   *
   * @param uri the URI of the Entity
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return an Entity described by the given URI
   */
  public StreamEntity filterDirectory(URI uri, PlatformContext info){
    // Default hook delegates directly to the source.
    return source.getDirectory(uri, info);
  }

  /**
   * Implements an equality test against the given object, based on
   * the equality test of the source EntityFactory.
   *
   * @param obj a FilterEntityFactory
   * @return true if the two objects match
   */
  public boolean equals(Object obj){
    if(!(obj instanceof FilterEntityFactory)) return false;
    // Equality depends only on the source; the enabled flag and the concrete subclass are not
    // compared.
    return ((FilterEntityFactory) obj).source.equals(source);
  }

  /**
   * List the names of the files in the parent directory identified by
   * the given URI.
   *
   * @param uri the URI of the parent directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return the names of the files in the parent directory
   * described by the given URI
   */
  public final String[] listFiles(URI uri, PlatformContext info) {
    // Final; the enabled switch selects between filterFileList and the unfiltered source listing.
    if(enabled){
      return filterFileList(uri, info);
    } else {
      return source.listFiles(uri, info);
    }
  }

  /**
   * List the names of the directories in the parent directory identified by
   * the given URI.
   *
   * @param uri the URI of the parent directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return the names of the directories in the parent directory
   * described by the given URI
   */
  public final String[] listDirectories(URI uri, PlatformContext info) {
    // Final; the enabled switch selects between filterDirectoryList and the unfiltered source
    // listing.
    if(enabled){
      return filterDirectoryList(uri, info);
    } else {
      return source.listDirectories(uri, info);
    }
  }

  /**
   * List the names of the files in the parent directory identified by
   * the given URI.
   *
   * @param uri the URI of the parent directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return the names of the files in the parent directory
   * described by the given URI
   */
  public String[] filterFileList(URI uri, PlatformContext info) {
    // Default hook returns the source listing as is.
    return source.listFiles(uri, info);
  }

  /**
   * List the names of the directories in the parent directory identified by
   * the given URI.
   *
   * @param uri the URI of the parent directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return the names of the directories in the parent directory
   * described by the given URI
   */
  public String[] filterDirectoryList(URI uri, PlatformContext info) {
    // Default hook returns the source listing as is.
    return source.listDirectories(uri, info);
  }


  /**
   * Get the source EntityFactory for this FilterEntityFactory.
   *
   * @return the source EntityFactory
   */
  public EntityFactory getSource(){
    return source;
  }

  /**
   * Find an EntityFactory of the given type in this EntityFactory, traversing
   * the chain of FilterEntityFactory objects until it finds one matching the
   * given class, or reaches one that is not a FilterEntityFactory
   */
  public EntityFactory findFactory(Class type){
    // The search includes this factory itself before walking down the source chain.
    EntityFactory entityFactory = this;
    while(true){
      // Returns the first match nearest this factory; a deeper instance of the same type is not
      // reached.
      if(type.isInstance(entityFactory)){
        break;
      } else if(entityFactory instanceof FilterEntityFactory){
        entityFactory = (((FilterEntityFactory)entityFactory).getSource());
      } else {
        // The chain ended at a non-filter factory that does not match, so no factory of that type
        // is found.
        return null;
      }
    }
    return entityFactory;
  }

  public boolean isEnabled(){
    return enabled;
  }

  public void evict(URI uri){
    // Eviction is always forwarded, whether or not filtering is enabled, so caches below stay
    // consistent.
    source.evict(uri);
  }

  public void setEnabled(boolean enabled){
    this.enabled = enabled;
  }

  public void setSource(EntityFactory source)
   throws IllegalArgumentException {
    if(source == null){
      // Keeps the non-null source rule also enforced by the constructor.
      throw new IllegalArgumentException("Source must be non-null");
    }
    this.source = source;
  }

}
