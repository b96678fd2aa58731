/*
 * Holds a planned offset that may change until allocate records the final position, which it does
 * only once; a second allocate or any later setOffset throws IllegalStateException.
 */
package com.melrovia;

/**
 * A section of the image that can be allocated only once.
 */
public class FileSection
{
   private boolean allocated;
   private long    offset;
   /**
    * Position recorded by allocate; it stays 0 until then and is kept separate from offset.
    */
   private long    allocation;
   /**
    * Set only through the constructors here and not read in this class.
    */
   boolean         fixed;

   public FileSection()
   {
      this.allocated = false;
      this.fixed = false;
   }

   public FileSection(long offset)
   {
      this(offset, false);
   }

   public FileSection(long offset, boolean fixed)
   {
      this.allocated = false;
      this.offset = offset;
      this.fixed = fixed;
   }

   public void allocate(long offset)
   {
      if (allocated)
         throw new IllegalStateException("FileSection already allocated");
      this.allocation = offset;
      allocated = true;
   }

   public long getAllocation()
   {
      return allocation;
   }

   public long getOffset()
   {
      return offset;
   }

   public void setOffset(long offset)
   {
      if (allocated)
         throw new IllegalStateException("FileSection already allocated");
      this.offset = offset;
   }
}
