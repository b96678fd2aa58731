/*
 * Prints each image-writer event to standard output. When built with verbose true, most events
 * first print a heap-usage line, "used/total", at most once every four seconds. That throttle is
 * kept in nextMemoryReport, which every callback shares through reportMemory. onDone prints its
 * message before the memory report, and the other callbacks print after it. onError prints the
 * stack trace to standard error.
 */
package com.melrovia;

public class VerboseWriteListener
   extends WriteListenerAdapter
{
   protected Runtime runtime = Runtime.getRuntime();
   /**
    * Time in milliseconds that must be passed before the next memory line prints; starting at 0
    * lets the first verbose call print at once.
    */
   protected long nextMemoryReport = 0;
   protected boolean verbose;

   /**
    * Defaults to non-verbose, so reportMemory prints nothing.
    */
   public VerboseWriteListener()
   {
      this(false);
   }

   public VerboseWriteListener(boolean verbose)
   {
      this.verbose = verbose;
   }

   public void onAllocate(IsoImageWriter writer, long start, long end, Visitor f)
   {
      reportMemory();
      System.out.print("Alloc: ");
      System.out.print(start);
      System.out.print(' ');
      System.out.print(end);
      System.out.print(' ');
      System.out.println(f);

   }


   public void onVolume(IsoImageWriter writer, int type, long start, long length, long position)
   {
      reportMemory();
      System.out.print("Volume: ");
      System.out.print(IsoImageWriter.volumeTypeName(type));
      System.out.print(" [");
      System.out.print(start);
      System.out.print(',');
      System.out.print(length);
      System.out.print("] @ ");
      System.out.println(position);
   }


   public void onBuildStart(IsoImageWriter writer)
   {
      reportMemory();
      System.out.println("Building volume structure");
   }

   public void onDone(IsoImageWriter writer)
   {
      System.out.println("Done");
      reportMemory();
   }


   public void onFound(IsoImageWriter writer, FsEntry entry)
   {
      reportMemory();
      System.out.print("Found: ");
      System.out.println(entry);
   }


   public void onImageSize(IsoImageWriter writer, long blocks)
   {
      reportMemory();
      System.out.print("Size of image is ");
      System.out.println(blocks);
   }


   /**
    * Called for each file written into an ISO Image.
    * @param file the entity being written
    */
   public void onWrite(IsoImageWriter writer, long start,
      long end, long position, Visitor file)
   {
      reportMemory();
      System.out.print("Writing ");
      System.out.print(file);
      System.out.print(" @ [");
      System.out.print(start);
      System.out.print(',');
      System.out.print(end);
      System.out.print("], now at ");
      System.out.println(position);
   }


   /**
    * Returns -1, the same value WriteListenerAdapter returns, after writing the exception's stack
    * trace to standard error.
    */
   public int onError(IsoImageWriter writer, Exception e, String message)
   {
      reportMemory();
      e.printStackTrace(System.err);
      return -1;
   }


   protected void reportMemory()
   {
      if (verbose)
      {
         long now = System.currentTimeMillis();
         // The test is strict: a report at now = 10000 sets the limit to 14000, so calls up to and
         // including 14000 print nothing and the next one after that prints.
         if (now > nextMemoryReport)
         {
            long free = runtime.freeMemory();
            long total = runtime.totalMemory();
            System.out.print("Memory: ");
            // Used heap is total minus free, printed against the current total, which can grow
            // during the run.
            System.out.print(total - free);
            System.out.print('/');
            System.out.println(total);

            nextMemoryReport = now + 4000;
         }
      }
   }

}
