package com.torlaria.indexer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.torlaria.util.Cache;

/* Maps a TextFilter into a vector table of links for
 * lookup of search results.
 */
public class TableStore extends Cache implements Serializable
{
  // Serial Version
  static final long serialVersionUID = 3740240275959986095L;

  /* Index of all link targets for integer lookup.
   */
  private Hashtable keyIndex = new Hashtable();

  /* Key list.
   */
  private Vector keyList = new Vector();

  /* Extra table data.
   */
  private Vector extras;

  /* Filter mapping paths to table names.
   */
  private TextFilter mapper;

  // Byte buffer for data serializing.
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream( 4096 );

  // Data output stream for serializing.
  private DataOutputStream bufferStream = new DataOutputStream( buffer );

  /* Constructor.
   */
  public TableStore( TextFilter filter, Vector extras )
  {
    // 500 is handed to the Cache constructor.
    super( 500 );
    // Every path goes through this filter before it is used as a cache key.
    mapper = filter;
    this.extras = extras;
  }

  /* Deserialize the byte array into a VectorTable.
   */
  protected Object deserialize( byte[] buffer )
  {
    // A truncated array makes readData throw. The empty catch then returns a table holding
    // whatever rows were read before the failure.
    ByteArrayInputStream buf = new ByteArrayInputStream( buffer );
    DataInputStream data = new DataInputStream( buf );

    // Make new vector table
    VectorTable table = new VectorTable();
    try
    {
      table.readData( data );
    }
    catch( IOException I )
    {}

    // Return it.
    return table;
  }

  /* Construct an ordinal for the specified target location
   * for indexing. If the target location already has an ordinal
   * in the index, return it. if not, create one, and return it.
   */
  public Integer internKey( Hit target )
  {
    // Lookup depends on Hit's equals and hashCode.
    Integer index = (Integer) keyIndex.get( target );
    if( index == null )
    {
      // The ordinal equals the list position before the append, so keyList.elementAt(index)
      // returns the target for that ordinal.
      index = new Integer( keyList.size() );
      keyIndex.put( target, index );
      keyList.addElement( target );
    }

    return index;
  }

  /* Extra data accessor methods.
   */

  /* Return the table keys.
   */
  public Vector getKeyList()
  {
    return keyList;
  }

  /* Return the table mapper text filter.
   */
  public TextFilter getMapper()
  {
    return mapper;
  }

  /* Return the table extras.
   */
  public Vector getExtras()
  {
    return extras;
  }

  /* Return the VectorTable at the prefix location for
   * the passed link location. Get from cache if present.
   * Returns null if the path is not in the table.
   */
  public VectorTable getTable( String path )
  {
    // Make filtered path.
    String pathName = mapper.filter( path );

    // Return null if the path matches no file.
    if( pathName == null )
    {
      // A path that the filter maps to null has no table, and callers must handle null.
      return null;
    }

    // Try to get cached version.
    VectorTable table = (VectorTable) get( pathName );

    // The table is never created here, so an unknown path name returns null as well.
    return table;
  }

  /* Return the VectorTable at the prefix location for
   * the passed link location. Create a new one if not
   * present and install it into the file table. Return
   * null if the path is not in the table.
   */
  public VectorTable getTableFor( String path, Hit target )
  {
    // Make link ordinal.
    Integer key = internKey( target );

    // Get the table for the key.
    VectorTable table = getOrCreateTable( path, key );

    // Return it.
    return table;
  }

  /* Return the VectorTable at the prefix location for
   * the passed link location. Create a new one if not
   * present and install it into the file table.
   *
   * Return null if the path is not in the table.
   */
  public VectorTable getOrCreateTable( String path, Integer key )
  {
    // Make filtered path.
    String pathName = mapper.filter( path );

    // Return null if the path matches no file.
    if( pathName == null )
    {
      // Callers such as getTableFor also get null when the filter rejects the path, even though
      // the key was already interned.
      return null;
    }

    // Try to get cached version.
    VectorTable table = (VectorTable) get( pathName );

    // If need to read new table, do so now.
    if( table == null )
    {
      // Make new table.
      table = new VectorTable();

      // Install it in the file table.
      put( pathName, table );
    }

    // Return the table.
    return table;
  }

  /* Returns a serialization of the VectorTable.
   */
  protected byte[] serialize( Object object )
  {
    VectorTable table = (VectorTable) object;

    // The buffer is shared and reset on each call, so calls to serialize must not overlap.
    buffer.reset();
    try
    {
      // An IOException is swallowed, and the bytes written up to that point are returned.
      table.writeData( bufferStream );
      bufferStream.flush();
    }
    catch( IOException IOE )
    {}

    // toByteArray returns a copy, so the next reset does not affect the returned array.
    return buffer.toByteArray();
  }

  /* Returns the table count for the given page.
   */
  public int tableCount( String path )
  {
    VectorTable table = null;

    // Make filtered path.
    String pathName = mapper.filter( path );

    // Return 0 if the path matches no file.
    if( pathName == null )
    {
      return 0;
    }

    // Read it from cache.
    table = (VectorTable) get( pathName );

    // A cache miss reads as zero, the same as a rejected path.
    if( table == null )
    {
      return 0;
    }
    else
    {
      return table.getTotal();
    }
  }

  /* Merges the contents of the argument table into
   * this table.
   */
  public synchronized void merge( TableStore gtable )
  {

    /* Iterate over the argument table's keys
     * the key is a pathName, so add it if
     * not already present.
     */
    for( Enumeration e = gtable.keys(); e.hasMoreElements(); )
    {
      /* Fetch the key.
       */
      String key = mapper.filter( (String) e.nextElement() );

      // Paths rejected by this store's filter are skipped.
      if( key == null )
      {
        continue;
      }

      // Fetch the prefix table for this path.
      VectorTable table = (VectorTable) get( key );

      /* If this path already has entries, then
       * take the union with the argument's table.
       */
      if( table != null )
      {
        // union returns a new table and leaves this one unchanged, so the result is put in its
        // place.
        put( key, table.union( gtable.getTable( key ) ) );
      }
      else
      {
        // New path just add its table.
        put( key, gtable.getTable( key ) );
      }
    }
  }

  /* Accessor methods.
   */

  /* Return the filter names.
   */
  public Enumeration getNames()
  {
    // These are the filtered path names used as cache keys.
    return keys();
  }
}
