package com.melrovia;

import com.torlaria.util.RandomizedQuickSort;
import com.torlaria.util.SortableList;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Allocates blocks for Hierarchical File Systems, based upon Mac
 * Volume and Allocation parameters
 */
public class HfsAllocator implements SortableList
{
  /**
   * Global switch for diagnostic output from every allocator.
   */
  public static boolean verbose = false;
  public static final int ORDER_FIRST = 0;
  public static final int ORDER_SECOND = 1;
  public static final int ORDER_THIRD = 2;
  public static final int ORDER_FOURTH = 3;
  public static final int ORDER_FIFTH = 4;
  public static final int ORDER_SIXTH = 5;


  IsoImageWriter writer = null;
  boolean finished = false;
  long startOffset;
  int blockSize;
  int alignment;
  long nextBlock = 0;
  long totalBlocks = 0;
  int sectionFlags = 0;
  /**
   * Extents in insertion order until allocate() sorts them. The two tables that follow map each
   * entity to its extent and back.
   */
  Vector sections = new Vector();
  Hashtable entityToSection = new Hashtable();
  Hashtable sectionToEntity = new Hashtable();
       boolean hfsPadding = false;
         int hfsAllocationBytes;
         int allocationBlocks;
         int hfsHeaderBlocks;
         /**
          * Set to 16 by setAllocationSize; -1 means the HFS allocation size has not been computed
          * yet.
          */
         private int allocationOffset = -1;

  static Class cdClass;
  static Class ccClass;
  static Class cjClass;
  static Class cqClass;
  static Class pClass;
  static Class oClass;
  /**
   * The index of each class is its sort rank, so reordering this array changes the on-disk layout
   * order.
   */
  private static final Class[] HFS_ENTITY_CLASSES = new Class[] {
    // order is significant, offset becomes rank used for sorting
    cdClass != null ? cdClass : (cdClass = VolumeDescriptor.class),
    ccClass != null ? ccClass : (ccClass = DescriptorSource.class),
    cjClass != null ? cjClass : (cjClass = ExtentsOverflowFile.class),
    cqClass != null ? cqClass : (cqClass = HfsCatalog.class),
    pClass != null ? pClass : (pClass = FsEntry.class),
    oClass != null ? oClass : (oClass = Visitor.class),
  };
  // cache of the sort rank computed for each class
  private static final Hashtable typeRankCache = new Hashtable();

  /**
   * Create an HFS Allocator with a sort order of 0.
   *
   * @param image the image the allocator is for; will receive notification
   *    events if given
   * @param blockSize block size in bytes
   * @param startOffset the starting block
   */
  public HfsAllocator( IsoImageWriter image, int blockSize, long startOffset )
  {
    this( image, blockSize, startOffset, 0 );
  }


  /**
   * Create an HFS Allocator
   * @param image the image the allocator is for; will receive notification
   *    events if given
   * @param blockSize block size in bytes
   * @param startOffset the starting block
   * @param sortFlags sort order, as specified
   *    by the <tt>ORDER_<i>x</i></tt> values of this class.
   */
  public HfsAllocator( IsoImageWriter image, int blockSize,
                       long startOffset, int sortFlags )
  {
    // A block size below 1 would make the division in placeSection meaningless.
    if (blockSize < 1) throw new IllegalArgumentException("Blocksize must be > 0");
    this.writer = image;
    this.blockSize = blockSize;
    this.startOffset = startOffset;
    // Until an HFS allocation size is set, sections are aligned to a single block, so paddingFor
    // returns 0.
    this.alignment = this.blockSize;
    this.sectionFlags = sortFlags;
  }

  static int typeRank(Object obj) { return computeTypeRank(obj); }


/**
 * Lays out every section. Leading fixed sections keep their order and the rest are sorted. Blocks
 * are then assigned from startOffset, with Marker entities padded to the alignment. With HFS
 * padding, the volume is then padded and an alternate MDB is appended as the last section. After
 * this no new sections can be created.
 */
public void allocate()
{
  int i = 0;

  // skip the leading fixed size extents, then sort the remaining ones
  while (i < sections.size()
         && ( (FileSection) sections.elementAt(i)).fixed)
  {
    ++i;
  }

  if (i < sections.size())
  {
    if (verbose)
    {
      System.out.println("Sorting " + (sections.size() - i) + " extents");
    }

    // Sorts only indices i to size-1, so the fixed prefix keeps its insertion order.
    new RandomizedQuickSort().sort(new ReferenceComparator( this, sections ), i,
         sections.size()-1);
  }

  if (hfsPadding)
  {
    // A hfs.allocsize system property overrides the computed allocation size. It must parse as an
    // integer, or NumberFormatException is thrown.
    String allocSize = System.getProperty( "hfs.allocsize" );

    if ( allocSize == null )
    {
      this.computeHfsAllocationSize();
    }
    else
    {
      this.setAllocationSize( Integer.valueOf( allocSize ).intValue() );
    }
  }

  this.nextBlock = this.startOffset;

  // now take blocks in extent order...
  for (i = 0; i < sections.size(); ++i)
  {
    FileSection section = (FileSection) sections.elementAt(i);
    Visitor entity = (Visitor) sectionToEntity.get(section);

    // Only Marker entities are aligned to the allocation size; other sections are packed block
    // after block.
    if (entity instanceof Marker)
    {
      // pad if needed
      long padding = paddingFor(this.nextBlock);

      nextBlock += padding;
      totalBlocks += padding;
    }

    placeSection(section);
  }

  if (this.sections.size() > 0)
  {
    if (verbose)
    {
      System.out.println("Sorting allocated extents");
    }
    // Puts sections back into ascending allocation order, so the first element is the lowest block
    // and the last is the highest.
    new RandomizedQuickSort().sort(this, 0, this.sections.size()-1);
  }

  if (hfsPadding)
  {
    if (verbose)
    {
      System.out.println( "Adding padding and alt MDB for HFS" );
    }

    long padding = paddingFor( nextBlock );

    if ( padding > 0 )
    {
      long totalSize = padding * (long) this.blockSize;

      if (verbose)
      {
        System.out.println( "  padding " + totalSize + " bytes" );
      }

      // Padding size is passed as an int, so totalSize is assumed to fit in an int.
      FileSection paddingSection =
        this.createSection( new com.melrovia.ZeroPadding( ( int ) totalSize ),
                           totalSize, true);
      this.placeSection( paddingSection );
    }

    // Relies on the lowest allocated section being the master directory block. The alternate copy
    // is placed last, at 1024 bytes.
    Visitor mdb = (Visitor) sectionToEntity.get(sections.firstElement());

    if (mdb instanceof MasterDirectoryBlock)
    {
      FileSection altMdbSection =
          this.createSection( new com.melrovia.AlternateMasterDirectoryBlock(
                     (MasterDirectoryBlock) mdb ),
                     1024, true );
      this.placeSection( altMdbSection );
    }
    else
    {
      System.err.println( "Missing HFS Partition Map and Volume MDB" );
    }
  }

  if (verbose && hfsPadding)
  {
    if (!(sectionToEntity.get(sections.firstElement()) instanceof MasterDirectoryBlock))
    {
      System.err.println( "HFS MDB missing" );
      System.err.println( "  found " + sections.firstElement() );
    }

    if (!(sectionToEntity.get(sections.lastElement()) instanceof AlternateMasterDirectoryBlock))
    {
      System.err.println( "HFS Alt MDB missing" );
      System.err.println( "  found " + sections.lastElement() );
    }
  }

  finished = true;
}

  protected void placeSection(FileSection s)
  {
    // getOffset() is treated as the section's size in bytes. For example, 5000 bytes with
    // 2048-byte blocks takes ceil(2.44) = 3 blocks.
    long blocks = (long) Math.ceil(s.getOffset() / (double) blockSize);
    s.allocate( nextBlock );
    nextBlock += blocks;
    totalBlocks += blocks;

    // Last block is inclusive. A zero-size section reports last equal to its start.
    long last = s.getAllocation() +
        (blocks == 0 ? 0 : blocks - 1);

    if ( writer != null )
    {
      writer.notifyFile( s.getAllocation(), last,
                         ( Visitor ) sectionToEntity.get( s ) );
    }
  }


  /**
   * Return the volume size in bytes when sections are laid out with the
   * given allocation size.
   */
  private long blocksForAllocation(int allocBlockSize)
  {
    long bytes = 0L;
    // Volume bytes measured as if laid out with allocBlockSize. Markers are rounded up relative to
    // the start of the allocation area. For example, with allocationOffset 16 and blockSize 2048,
    // allocBytes is 32768, and a Marker reached at 40000 bytes with allocBlockSize 4096 moves to
    // 8192 + 32768 = 40960.
    long allocBytes = 16L * blockSize;

    for (int i = 0; i < sections.size(); i++)
    {
      FileSection section =
          ( FileSection ) sections.elementAt(i);
      Visitor entity = (Visitor) sectionToEntity.get(section);

      if ( entity instanceof Marker && bytes > allocBytes )
      {
        bytes = roundUp(bytes - allocBytes, allocBlockSize) + allocBytes;
      }
      bytes = roundUp(bytes + section.getOffset(), blockSize);
    }
    return bytes;
  }


  /**
   * Turns a missing class into an Error, which surfaces while the class array is built during
   * static initialisation.
   */
  static Class classForName( String name )
      {
        try
        {
          return Class.forName( name );
        }
        catch ( ClassNotFoundException cnfe )
        {
          throw new NoClassDefFoundError( cnfe.getMessage() );
        }
      }


  // methods for SortableList interface used to allocate sections
  public Object getElement(int index) throws ArrayIndexOutOfBoundsException
  {
    return sections.elementAt(index);
  }

  /**
   * Equality and ordering for the sort compare allocation block numbers only.
   */
  public boolean sameAt(int a, int b) throws ArrayIndexOutOfBoundsException
  {
    FileSection fsA = ( FileSection ) sections.elementAt(a);
    FileSection fsB = ( FileSection ) sections.elementAt(b);
    return fsA.getAllocation() == fsB.getAllocation();
  }

  public boolean matchesAt(Object argument, int index) throws ArrayIndexOutOfBoundsException
  {
  if ( !( argument instanceof FileSection ) )
   throw new IllegalArgumentException("Only FileSections allowed");

    FileSection fsA = ( FileSection ) argument;
    FileSection fsB = ( FileSection ) sections.elementAt(index);
    return fsA.getAllocation() == fsB.getAllocation();
  }

  public boolean isOrderedAt(int a, int b) throws ArrayIndexOutOfBoundsException
  {
    FileSection fsA = ( FileSection ) sections.elementAt(a);
    FileSection fsB = ( FileSection ) sections.elementAt(b);
    return fsA.getAllocation() < fsB.getAllocation();
  }

  public boolean shouldShift(Object argument, int index) throws ArrayIndexOutOfBoundsException
  {
  if ( !( argument instanceof FileSection ) )
   throw new IllegalArgumentException("Only FileSections allowed");

    FileSection fsA = ( FileSection ) argument;
    FileSection fsB = ( FileSection ) sections.elementAt(index);
    return fsA.getAllocation() < fsB.getAllocation();

  }

  /**
   * Converts a block number into an HFS allocation-block index counted from startOffset +
   * allocationOffset. For example, with startOffset 0, allocationOffset 16 and allocationBlocks 2,
   * block 20 gives 2, while block 21 throws.
   */
  public int blockIndex(long offset)
  {
    if (allocationBlocks ==0)
      throw new IllegalStateException("Image has not been allocated");

    long extent = offset - (startOffset + allocationOffset);
    if ( extent % allocationBlocks != 0 )
      throw new IllegalArgumentException( "Extent " +
            offset + " is not correctly aligned" );

    return ( int )( extent / allocationBlocks );
  }

  /**
   * Get the total number of blocks used by the allocator
   */
  public long getTotalBlocks() { return totalBlocks; }

  /**
   * Get the block size the allocator was constructed with
   */
  public int getBlockSize() { return blockSize; }

  /**
   * Return a file entity for a section.
   */
  public Visitor getEntity(FileSection section)
  {
    if (section == null) return null;
    return ( Visitor )sectionToEntity.get(section);
  }


  /**
   * Return the number of padding blocks needed so that a section starting
   * at the given block is aligned to the allocation size.
   */
  private long paddingFor(long offset)
   {
     // Worked example: blockSize 2048, allocationOffset 16, alignment 4096, offset 17. s = 2048,
     // rounded up to 4096, which is 2 blocks, so the target is block 18 and the result is 1.
     long s = (offset - allocationOffset) * blockSize;
     if ( ( s % alignment ) != 0 )
     {
       long length = HfsAllocator.roundUp(s, alignment);

       s = allocationOffset +
                  (long) Math.ceil((double) length / blockSize);

       return s - offset;
     }

      return 0L;
   }

   /**
    * Return the block number the HFS allocation size data begins at.
    * @exception IllegalStateException if called before the HFS
    * allocation size has been computed.
    */
   public long getAllocationOffset()
   {
     if ( allocationOffset == -1 )
        throw new IllegalStateException( "Allocation offset has not been set" );
      return allocationOffset;
   }

   public long getAllocationOffsetBytes() { return getAllocationOffset() * blockSize; }

   /**
    * Return the number of HFS allocation blocks used by the volume.
    */
   public int getHfsBlockCount()
   {
     // Excludes the 16 leading blocks and, when present, the trailing alternate MDB block from the
     // allocated size. What remains must be a whole multiple of the allocation size.
     long total = totalBlocks * (long) blockSize;
     long remain = 16 * blockSize;

     if ( sectionToEntity.get(sections.lastElement())
          instanceof AlternateMasterDirectoryBlock )
     {
       remain += (long) blockSize;
     }
     else
     {
       System.err.println( "Missing HFS Alt MDB, "+
          sectionToEntity.get(sections.lastElement()) +
          " found instead" );
     }

     long used = total - remain;

     if ( used % hfsAllocationBytes != 0 )
        throw new IllegalStateException( "HFS allocated volume size is not padded correctly" );

     return (int) ( used / hfsAllocationBytes );
   }

  private static int computeTypeRank(Object obj)
  {
    // go through classes in HFS sort order. If the object is an instance of that
    // class, return that index as the object's position
    // in the list.
    // if the object is null or an instance of no classes, return
    // MAX_VALUE.
    if (obj == null) return Integer.MAX_VALUE;

    Class clazz = obj.getClass();
    // The rank is cached per concrete class, so subclasses of a ranked class are resolved once and
    // reused. Classes matching no entry get MAX_VALUE and sort last.
    Integer rank = (Integer) typeRankCache.get( clazz );

    if (rank == null)
    {
      for ( int i = 0, ii = HFS_ENTITY_CLASSES.length; i < ii; ++i )
      {
        if ( HFS_ENTITY_CLASSES[i].isInstance( obj ) )
        {
          rank = new Integer( i );
          break;
        }
      }

      if (rank == null) rank = new Integer( Integer.MAX_VALUE );
      typeRankCache.put( clazz, rank );
    }

    return rank.intValue();
  }


  public FileSection sectionFor(Visitor obj)
  {
    if (obj == null) return null;
    FileSection section = (FileSection) entityToSection.get(obj);

    if (section == null)
    {
      // Once allocate() has run, no new sections can be added, but existing ones can still be
      // looked up.
      if ( finished ) throw new IllegalStateException(
         "Attempt to create section for " + obj +
         " after allocation" );

      section = new FileSection();
      entityToSection.put( obj, section );
      sections.addElement( section );
      sectionToEntity.put( section, obj );

      // The writer hears only about FsEntry entities, and only when the section is first created.
      if ((writer == null) || (!(obj instanceof FsEntry))) return section;

      writer.notifyEntity( (FsEntry) obj );
      return section;
    }

    // a labeled entity is replaced by an unlabeled one for the same section
    if (obj instanceof Labeled) return section;
    if (!(sectionToEntity.get(section) instanceof Labeled)) return section;

    if (verbose) System.out.println(
        "Allocator: Replaced " + sectionToEntity.get(section) + " with " + obj );

    entityToSection.put(obj, section);
    sectionToEntity.put(section, obj);
    return section;
  }

  /**
   * Get the extent for an entity, creating a non-fixed one of the given
   * size if there is none yet.
   */
  public FileSection sectionForSize( Visitor obj, long size )
  {
    return createSection( obj, size, false );
  }


  /**
   * Create an extent with a specified size.
   * @param obj identity of extent; multiple calls with the same obj will
   * return the same extent.
   * @param size size of the section
   * @param fixed whether the section is fixed; leading fixed sections
   * are not sorted by allocate()
   */

  public FileSection createSection( Visitor obj, long size,
      boolean fixed )
  {
    // An existing section is returned unchanged, and the size and fixed arguments are then
    // ignored.
    if (obj == null) return null;
    FileSection section = (FileSection) entityToSection.get(obj);

    if (section == null)
    {
      if ( finished ) throw new IllegalStateException(
           "Attempt to create section for " + obj +
           " after allocation" );

      section = new FileSection(size, fixed);
      entityToSection.put( obj, section );
      sections.addElement( section );
      sectionToEntity.put( section, obj );

      if (verbose) System.out.println( "Allocator: created file section for " +
                                  obj + ", " + obj.getClass() );

      if ((writer == null) || (!(obj instanceof FsEntry))) return section;

      writer.notifyEntity( (FsEntry) obj );
      return section;
    }

    // a labeled entity is replaced by an unlabeled one for the same section
    if (obj instanceof Labeled) return section;
    if (!(sectionToEntity.get(section) instanceof Labeled)) return section;

    if ( verbose ) System.out.println(
        "Allocator: Replaced " + sectionToEntity.get( section ) +
        " with " + obj + ", " + obj.getClass() );

    entityToSection.put(obj, section);
    sectionToEntity.put(section, obj);
    return section;
  }

  /**
   * Round up an integer so it is a multiple of a specified value.
   * @exception IllegalArgumentException if multiple is 0
   */
  public static int roundUpInt( int offset, int multiple )
  {
    if ( multiple == 0 )
      throw new IllegalArgumentException( "Chunk size must be > 0" );
    int a = offset % multiple;
    if ( a != 0 )
      offset += multiple - a;
    return offset;
  }

  /**
   * Example: roundUp(5000, 2048) = 6144, and a value already on a multiple is returned as is.
   */
  public static long roundUp( long offset, long multiple )
  {
    if ( multiple == 0 )
      throw new IllegalArgumentException( "Chunk size must be > 0" );
    long a = offset % multiple;
    if ( a != 0 )
      offset += multiple - a;
    return offset;
  }


  /**
   * Set the section at a position.
   * @param obj the object to set
   * @param index the position to set the object at
   */
  public void setElement(Object obj, int index) throws ArrayIndexOutOfBoundsException
  {
    sections.setElementAt(obj, index );
  }

/**
 * Tries allocation sizes of 1, 2, 3… blocks until the volume needs at most 65535 allocation
 * blocks. It fails if one step does not lower the count, because the volume will not fit.
 */
private void computeHfsAllocationSize()
{
  if (verbose) System.out.println("Calculating Mac HFS allocation size");

  int size = 0;
  long blocksNeeded = 0;

  // grow the allocation size by one block until the volume fits in 65535 allocation blocks
  for (;;)
  {
    size += blockSize;
    long bytes = blocksForAllocation(size);
    long last = blocksNeeded;
    blocksNeeded = (long) Math.ceil(bytes / (double) size);

    if (verbose)
    {
      System.out.println(
          "  " + bytes + " volume size with allocation size of " +
          size + " requires " + blocksNeeded + " blocks" );
    }

    if (blocksNeeded == last) throw new IllegalArgumentException( "Volume too large for HFS" );

    if ( blocksNeeded <= 65535L )
    {
      setAllocationSize(size);
      return;
    }
  }
}

   private void setAllocationSize( int allocSize )
   {
     hfsAllocationBytes = allocSize;
     // Integer division: an allocation size that is not a multiple of blockSize is truncated here.
     allocationBlocks = hfsAllocationBytes/blockSize;
     // Header blocks in 512-byte units minus 3. For example, blockSize 2048 gives 16*4 - 3 = 61.
     hfsHeaderBlocks = 16 * ( blockSize/512 ) - 3;
     // allocation blocks begin at block 16
     allocationOffset = 16;
     // sections are aligned to the allocation size
     alignment = allocSize;

     if (verbose)
     {
       System.out.println( "  allocation size = " + hfsAllocationBytes );
     }

   }

   /**
    * Set the allocator to do HFS-specific padding.
    * @param padding <tt>true</tt> to do hfs padding, <tt>false</tt>
    * to not do it
    */
   public void setHfsPadding(boolean padding)
   {
      hfsPadding = padding;
   }

    public void swap(int a, int b)
       throws ArrayIndexOutOfBoundsException
    {
      // Swapping an element with itself is skipped; otherwise the two positions exchange their
      // sections.
      if (a == b) return;
      Object temp = sections.elementAt(a);
      sections.setElementAt(sections.elementAt(b), a);
      sections.setElementAt(temp, b);
    }

}
