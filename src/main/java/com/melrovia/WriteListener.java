package com.melrovia;

/**
 * Called at various periods during the <tt>IsoImageWriter</tt>'s
 * execution.
 */

public interface WriteListener
{
   /**
    * Possible return codes for onError. The adapters in this package return -1, which is none of
    * them.
    */
   public static final int MODE_DEFAULT = 0;
   public static final int MODE_SKIP = 1;
   public static final int MODE_RETRY = 2;

   /**
    * Called when a file's block is allocated.
    */
   void onAllocate(IsoImageWriter writer, long start, long end, Visitor entity);


   /**
    * Reports a volume's type, start, length and the current output position. Type names come from
    * IsoImageWriter.volumeTypeName.
    */
   void onVolume(IsoImageWriter writer, int type, long start, long length, long position);
   /**
    * Called when an image is about to be built.
    * @param writer the writer implementation building the volume
    */
   void onBuildStart(IsoImageWriter writer);
   /**
    * Called when an image is completed.
    * @param writer the writer implementation building the volume
    */
   void onDone(IsoImageWriter writer);
   /**
    * Called when a file or directory under a root directory is found,
    * before it is allocated in an image.
    * @param entry a file or directory found under the root
    */
   void onFound(IsoImageWriter writer, FsEntry entry);
   /**
    * Called when the size of the image is determined.
    * @param bytes the size of the image in bytes
    */
   void onImageSize(IsoImageWriter writer, long bytes);
   /**
    * Called for each file written into an ISO Image.
    * @param file the entity being written
    */
   void onWrite(IsoImageWriter writer, long start,
                long end, long position, Visitor file);

   /**
    * Called when writing fails. The returned int tells the writer how to proceed, with the MODE_
    * values as the defined choices.
    */
   int onError(IsoImageWriter writer, Exception e, String message);

}
