/*
 * Writes the alternate copy of the HFS master directory by delegating to the wrapped
 * MasterDirectoryBlock with its alternate flag set, then appends 512 zero bytes; all field values
 * come from that block.
 */
package com.melrovia;

import java.io.IOException;

/**
 * The Alternate MasterDirectoryBlock maintained by HFS.
 */
public class AlternateMasterDirectoryBlock implements Visitor
{
   private MasterDirectoryBlock master;

   /**
    * The Alternate MasterDirectoryBlock maintained by HFS.
    */
   public AlternateMasterDirectoryBlock(MasterDirectoryBlock master)
   {
      this.master = master;
   }

   public String toString()
   {
      return "Mac HFS Alternate Master Directory Block";
   }

   public void visit(BinaryOutputWriter binaryOutputWriter) throws IOException
   {
      master.writeAlternate(binaryOutputWriter);
      binaryOutputWriter.writeRepeatedBytes(0, 512);
   }
}
