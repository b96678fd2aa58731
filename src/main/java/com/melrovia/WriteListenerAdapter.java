/*
 * Implements every WriteListener callback as an empty method, so a subclass overrides only the
 * events it needs; onError is the only one that returns a value.
 */
package com.melrovia;

public class WriteListenerAdapter
   implements WriteListener
{

   public void onAllocate(IsoImageWriter writer, long start, long end,
                                                Visitor entity) {}
   public void onVolume(IsoImageWriter writer, int type, long start, long end, long position) {}
   public void onBuildStart(IsoImageWriter writer) {}
   public void onDone(IsoImageWriter writer) {}
   public void onFound(IsoImageWriter writer, FsEntry entry) {}
   public void onImageSize(IsoImageWriter writer, long blocks) {}
   /**
    * Called for each file written into an ISO Image.
    * @param file the entity being written
    */
   public void onWrite(IsoImageWriter writer, long start,
      long end, long position, Visitor file) {}


   /**
    * Returns -1 by default without looking at the exception or message.
    */
   public int onError(IsoImageWriter writer, Exception e, String message)
   {
      return -1;
   }

}
