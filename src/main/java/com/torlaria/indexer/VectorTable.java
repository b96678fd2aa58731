package com.torlaria.indexer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* Table of element vectors keyed by integer, supporting
 * set operations for merging index tables.
 */
public class VectorTable extends Hashtable implements Externalizable, SetOperations
{
  /* Constant array index for the table counter.
   */
  public static final int COUNT_INDEX = 0;

  /* Constant array index for the bit set if using
   * a signed grid table.
   */
  public static final int BIG_INDEX = 1;

  static int flag;

  static int controlFlag;

  /* The table counter.
   */
  private Counter counter = new Counter( 0 );

  /* Return the table element at the specified column.
   */
  public Object getElement( Integer key, int column )
  {
    // A key without a row yields null, the same result as a column past the row's end.
    if( !containsKey( key ) )
      return null;

    /* Get the vector of table elements
     * for the key.
     */
    Vector v = (Vector) get( key );

    /* If the column is not in range for the
     * vector, then the element does not exist.
     */
    if( column >= v.size() )
      return null;

    /* Return the element.
     */
    return v.elementAt( column );
  }

  /* Implement SetOperations.
   */

  /* Return the intersection of two vector tables.
   */
  public Object intersect( Object o )
  {
    /* New vector table is the intersection.
     */
    Hashtable newTable = new VectorTable();
    // The cast means the argument must be a VectorTable; any other Hashtable throws
    // ClassCastException before any key is read.
    Hashtable t = (VectorTable) o;

    /* Iterate over all keys in the first vector table.
     */
    Enumeration e = keys();
    // Only keys of this table are visited, so keys found only in the argument never reach the
    // intersection.
    while( e.hasMoreElements() )
    {
      /* Fetch the key.
       */
      Integer key = (Integer) e.nextElement();

      /* Check if the key is in the other vector
       * table and compute the sum of the vectors
       * for each key.
       */
      Vector v = sumVectors( (Vector) get( key ), (Vector) t.get( key ) );

      /* If the sum is empty, then skip the key.
       */
      if( v == null )
        continue;

      /* Add the key and attached vector to
       * the new table.
       */
      newTable.put( key, v );
    }

    /* Return the new table.
     */
    return newTable;
  }

  /* Return a vector containing the sum of the elements
   * in the two argument vectors.
   */
  private Vector sumVectors( Vector v, Vector t )
  {
    /* If either vector is null, then the sum
     * is null.
     */
    if( v == null || t == null )
      return null;

    /* New vector is the sum.
     */
    Vector newVector = new Vector();

    /* Get the length of the shorter vector.
     */
    int max = Math.min( v.size(), t.size() );

    /* Iterate through the vector elements
     * summing elements until we hit the maximum
     * length (as we cannot add if one element
     * is not present).
     */
    int nulls = 0;
    // Columns past the shorter row are dropped. Rows of sizes 2 and 1 give a one-element result.
    for( int i = 0; i < max; i++ )
    {
      /* Get the next elements.
       */
      Object o = v.elementAt( i );
      Object p = t.elementAt( i );

      /* Only add if not null and both elements
       * are the same type.
       */
      Object q = null;
      // A null, a class mismatch or an element without SetOperations all leave null in the column,
      // which keeps later columns at their indexes.
      if( o != null && p != null && o.getClass().equals( p.getClass() ) )
      {
        /* If the first object implements the set operations,
         * then take the intersection of both elements.
         */
        if( o instanceof SetOperations )
        {
          // The element result goes straight into the row, so a null from intersect counts as an
          // empty column.
          q = ((SetOperations) o).intersect( p );
        }
      }

      /* Add the possible sum to vector.
       */
      newVector.addElement( q );

      /* If the sum is null, keep
       * count of nulls added.
       */
      if( q == null )
        nulls++;
    }

    /* If all elements are null, then vector is
     * empty so return null. Else, return the sum.
     */
    if( nulls == newVector.size() )
      return null;
    else
      return newVector;
  }

  /* Set a grid table cell.
   */
  public synchronized void setElement( Integer key, int column, Object element )
  {
    /* Get the vector for the row.
     */
    Vector row = (Vector) get( key );

    /* If there is no row, then create one
     * to hold the grid data.
     */
    if( row == null )
    {
      // The initial capacity covers the padding loop below, so a new row grows no further while
      // being filled.
      row = new Vector( column + 1 );
      put( key, row );
    }
    else
    {
      /* Else, ensure sufficient capacity
       * in the row.
       */
      row.ensureCapacity( column + 1 );
    }

    /* Pad until have enough columns to add new
     * entry.
     */
    while( (int) row.size() <= column )
    {
      /* Add a null value to pad.
       */
      row.addElement( null );
    }

    /* Set the entry.
     */
    row.setElementAt( element, column );
  }

  /* Adds count to the table.
   */
  public void addCount( Integer key, int val )
  {
    /* If this table already contains a category for this key,
     * simply increment it.
     */
    if( containsKey( key ) )
    {
      ((Counter) getElement( key, COUNT_INDEX )).add( val );
      // The per-key counter and the table total both rise by val, so the total stays the sum of
      // the per-key counts added here.
      counter.add( val );
    }
    else
    {
      /* Set the counter.
       */
      setElement( key, COUNT_INDEX, new Counter( val ) );
      // setElement pads with nulls only for columns before COUNT_INDEX, and there are none because
      // it is zero, so the new row holds just the counter.
      counter.add( val );
    }
  }

  /* Read the table from a data input stream.
   */
  public void readData( DataInput in ) throws IOException
  {
    /* Read counter.
     */
    counter.value = in.readInt();

    /* Now read the rows.
     */
    int size = in.readInt();
    // The layout read here must match writeData: total, row count, then per row the key, element
    // count and elements.
    for( int i = 0; i < size; i++ )
    {
      /* Read key.
       */
      Integer key = new Integer( in.readInt() );

      /* Make a new row.
       */
      Vector row = new Vector();
      // The row goes into the table before it is filled, so an IOException midway leaves a partly
      // read row in place.
      put( key, row );

      /* Read number of elements in row.
       */
      int elements = in.readInt();

      /* Read elements.
       */
      for( int j = 0; j < elements; j++ )
      {
        /* Read the element.
         */
        switch( j )
        {
          /* Table count.
           */
          case COUNT_INDEX :
            // Column 0 is a bare int, matching writeData, which writes the Counter's value and not
            // the object.
            Counter c = new Counter( in.readInt() );
            row.addElement( c );
            break;

          /* Bit sets.
           */
          case BIG_INDEX :
            // Column 1 is a length-prefixed byte array of a BigInteger's two's-complement form.
            // Any column past 1 matches no case and reads no bytes, so such rows cannot
            // round-trip.
            byte[] data = new byte[in.readInt()];
            in.readFully( data );
            BigBitSet b = new BigBitSet( new BigInteger( data ) );
            row.addElement( b );
            break;
        }
      }
    }
  }

  /* Read the table from an object input stream.
   */
  public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
  {
    /* Read counter.
     */
    counter.value = in.readInt();

    /* Now read the rows.
     */
    int size = in.readInt();
    // Same layout as readData, except every column after 0 is a serialized object, so rows of any
    // width round-trip.
    for( int i = 0; i < size; i++ )
    {
      /* Read key.
       */
      Integer key = new Integer( in.readInt() );

      /* Make a new row.
       */
      Vector row = new Vector();
      put( key, row );

      /* Read number of elements in row.
       */
      int elements = in.readInt();

      /* Read elements.
       */
      for( int j = 0; j < elements; j++ )
      {
        /* Read the element.
         */
        switch( j )
        {
          /* Table count.
           */
          case COUNT_INDEX :
            Counter c = new Counter( in.readInt() );
            row.addElement( c );
            break;

          /* Bit sets.
           */
          default :
            row.addElement( in.readObject() );
            break;
        }
      }
    }
  }

  /* Return the table count.
   */
  public int getCount( Integer key )
  {
    int count = 0;

    /* If counter is not present, return zero count.
     */
    try
    {
      // A key with no row makes getElement return null, and the cast and call then throw, so the
      // catch turns a missing counter into zero.
      count = ((Counter) getElement( key, 0 )).getValue();
    }
    catch( NullPointerException NPE )
    {}

    return count;
  }

  /* Implement SetOperations.
   */

  /* Return the difference of two vector tables.
   */
  public Object difference( Object o )
  {
    /* New vector table is the difference.
     */
    Hashtable newTable = new VectorTable();
    // As in intersect, the argument must be a VectorTable.
    Hashtable t = (VectorTable) o;

    /* Iterate over all keys in the vector table.
     * There are three cases to be considered
     *  1. This key is not in the difference table,
     *     so add entire vector.
     *  2. This key is in both, but not equal.
     *  3. This key is in both, and they are equal,
     *     so add nothing (result is empty vector).
     */
    Enumeration e = keys();
    // Only keys of this table are visited. A key whose difference is all null is left out of the
    // result.
    while( e.hasMoreElements() )
    {
      /* Get the key.
       */
      Integer key = (Integer) e.nextElement();

      /* Subtract the two vectors.
       */
      Vector v = (Vector) differenceVectors( (Vector) get( key ), (Vector) t.get( key ) );

      /* If the difference is null, then skip the key.
       */
      if( v == null )
        continue;

      /* Add the difference to the table.
       */
      newTable.put( key, v );
    }

    /* Return the difference.
     */
    return newTable;
  }

  /* Return a vector containing the difference of the elements
   * in the first argument vector with respect to the second.
   */
  private Vector differenceVectors( Vector v, Vector t )
  {
    /* If greater vector is null, then resulting vector is null.
     */
    if( v == null )
      return null;

    /* If lesser vector is null, then return the
     * greater vector unaltered.
     */
    if( t == null )
      return v;

    /* New vector is the difference.
     */
    Vector newVector = new Vector();

    /* Get the length of the first vector.
     */
    int max = v.size();

    /* Count of null elements added.
     */
    int nulls = 0;

    /* Compute the second vector length.
     */
    int len = t.size();

    /* Iterate over it.
     */
    for( int i = 0; i < max; i++ )
    {
      /* If the second vector is exhausted, then
       * the difference is the first element.
       */
      if( i >= len )
      {
        // Columns past the end of the second row are copied unchanged. Rows of sizes 3 and 1 keep
        // columns 1 and 2 as they are.
        newVector.addElement( v.elementAt( i ) );
        continue;
      }

      /* Get the next elements.
       */
      Object o = v.elementAt( i );
      Object p = t.elementAt( i );

      /* If first object is null, then difference is null.
       * If first object is not null and second is,
       * then difference is first.
       */
      if( o == null )
      {
        /* Difference is null.
         */
        newVector.addElement( null );
        // Null columns are counted so that an all-null row can be dropped below.
        nulls++;
        continue;
      }
      else if( p == null )
      {
        /* Difference is first element.
         */
        newVector.addElement( o );
        // A null in the subtracted row leaves the element whole, and it does not count toward the
        // all-null test.
        continue;
      }

      /* Only add if not null and both elements
       * are the same type.
       */
      Object q = null;
      // A class mismatch or an element without SetOperations leaves a null column.
      if( o.getClass().equals( p.getClass() ) )
      {
        /* If the first object implements the set operations,
         * then take the difference of both elements.
         */
        if( o instanceof SetOperations )
        {
          q = ((SetOperations) o).difference( p );
        }
      }

      /* Add the possible difference to vector.
       */
      newVector.addElement( q );

      /* If the difference is null, keep
       * count of nulls added.
       */
      if( q == null )
        nulls++;
    }

    /* If all elements are null, then vector is
     * empty so return null. Else, return the difference.
     */
    if( nulls == newVector.size() )
      return null;
    else
      return newVector;
  }

  /* Accessor methods.
   */

  /* Return Table Count.
   */
  public int getTotal()
  {
    // This total is kept only by addCount and readData; setElement and the set operations never
    // change it.
    return counter.getValue();
  }

  /**
   * All set operations return a new table. The result's total is zero because the counter field is
   * not carried over.
   */
  @Override
  /* Return the merge of two vector tables.
   */
  public Object union( Object o )
  {
    /* New vector table is the union.
     */
    Hashtable newTable = new VectorTable();
    // As in intersect, the argument must be a VectorTable.
    Hashtable t = (VectorTable) o;

    /* Iterate over all keys in first vector table.
     */
    Enumeration e = keys();
    while( e.hasMoreElements() )
    {
      /* Fetch the key.
       */
      Integer key = (Integer) e.nextElement();

      /* Compute the maximal length vector
       * for each key.
       */
      Vector v = maxVectors( (Vector) get( key ), (Vector) t.get( key ) );

      /* Add the key and attached vector to
       * the new table.
       */
      newTable.put( key, v );
    }

    /* Now merge all keys in second table
     * that are not present in the first.
     */
    e = t.keys();
    // Keys already placed by the first pass are skipped, so this pass adds only keys found in the
    // argument alone.
    while( e.hasMoreElements() )
    {
      /* Fetch the key.
       */
      Integer key = (Integer) e.nextElement();

      /* If the key is contained in the new
       * table already, then hit from first
       * table moved to this slot.
       */
      if( !newTable.containsKey( key ) )
        newTable.put( key, t.get( key ) );
    }

    /* Return the new table.
     */
    return newTable;
  }

  /* Return a vector containing the max of the elements
   * in the two argument vectors.
   */
  private Vector maxVectors( Vector v, Vector t )
  {
    /* If the first vector is null, return the
     * second.
     */
    if( v == null )
      return t;
    // When either row is missing, the other row is returned and shared, not copied.
    if( t == null )
      return v;

    /* New vector is the union.
     */
    Vector unionSet = new Vector();

    /* Get the length of the longer vector.
     */
    int max = Math.max( v.size(), t.size() );

    /* Iterate through the vector elements
     * up to the longer length.
     */
    for( int i = 0; i < max; i++ )
    {
      /* If either vector length exceeded, then
       * the longer vector may be added.
       */
      int len = i;
      // Past the end of the shorter row, the longer row's elements are copied, so the result has
      // the longer length.
      if( len >= v.size() )
      {
        unionSet.addElement( t.elementAt( i ) );
        continue;
      }
      if( len >= t.size() )
      {
        unionSet.addElement( v.elementAt( i ) );
        continue;
      }

      /* Get the next elements.
       */
      Object o = v.elementAt( i );
      Object p = t.elementAt( i );

      /* If either element is null, union includes
       * all elements.
       */
      Object q = null;
      // A null element on one side yields the other element, which may itself be null.
      if( o == null )
      {
        unionSet.addElement( p );
        continue;
      }
      if( p == null )
      {
        unionSet.addElement( o );
        continue;
      }

      /* Only add if both elements are the same type.
       */
      if( o.getClass().equals( p.getClass() ) )
      {
        /* If the first object implements the set operations,
         * then take the union of both elements.
         */
        if( o instanceof SetOperations )
        {
          // An element of the same class that lacks SetOperations leaves q null, so the column
          // becomes empty.
          q = ((SetOperations) o).union( p );
        }
      }
      else
      {
        /* If types differ, then cannot add, so
         * set elment must be empty.
         */
        unionSet.addElement( null );
        // Unlike sumVectors, nulls are not counted here, so union always returns a row for a key.
        continue;
      }

      /* Add the possible sum to vector.
       */
      unionSet.addElement( q );
    }

    /* Return the union.
     */
    return unionSet;
  }

  /* Write the table to a data output stream.
   */
  public void writeData( DataOutput out ) throws IOException
  {
    /* Write counter.
     */
    out.writeInt( counter.getValue() );

    /* Write the number of rows.
     */
    out.writeInt( size() );

    /* Write the rows.
     */
    Enumeration e = keys();
    while( e.hasMoreElements() )
    {
      /* Write the key.
       */
      Integer key = (Integer) e.nextElement();
      // Auto-unboxing writes the key's int value.
      out.writeInt( key );

      /* Get the vector containing table data.
       */
      Vector v = (Vector) get( key );

      /* Write size of row.
       */
      out.writeInt( v.size() );

      /* Write the data.
       */
      for( int i = 0, n = v.size(); i < n; i++ )
      {
        /* Write the next data element.
         */
        switch( i )
        {
          /* Table count.
           */
          case COUNT_INDEX :
            // Column 0 must hold a Counter and column 1 a BigBitSet, or the cast throws. Columns
            // past 1 write nothing, yet they are counted in the row size.
            out.writeInt( ((Counter) v.elementAt( i )).value );
            break;

          /* Bit sets.
           */
          case BIG_INDEX :
            // The byte length comes first so that readData can size its buffer before readFully.
            byte[] data = ((BigBitSet) v.elementAt( i )).bits.toByteArray();
            out.writeInt( data.length );
            out.write( data );
        }
      }
    }
  }

  /* Write the table to an object output stream.
   */
  public void writeExternal( ObjectOutput out ) throws IOException
  {
    /* Write counter.
     */
    out.writeInt( counter.getValue() );

    /* Write the number of rows.
     */
    out.writeInt( size() );

    /* Write the rows.
     */
    Enumeration e = keys();
    while( e.hasMoreElements() )
    {
      /* Write the key.
       */
      Integer key = (Integer) e.nextElement();
      out.writeInt( key );

      /* Get the vector containing table data.
       */
      Vector v = (Vector) get( key );

      /* Write size of row.
       */
      out.writeInt( v.size() );

      /* Write the data.
       */
      for( int i = 0, n = v.size(); i < n; i++ )
      {
        /* Write the next data element.
         */
        switch( i )
        {
          /* Table count.
           */
          case COUNT_INDEX :
            // Column 0 goes as a bare int, and every later column goes through writeObject.
            out.writeInt( ((Counter) v.elementAt( i )).value );
            break;

          /* Bit sets.
           */
          default :
            // Each later element must be serializable, or writeObject throws.
            out.writeObject( v.elementAt( i ) );
        }
      }
    }
  }
}
