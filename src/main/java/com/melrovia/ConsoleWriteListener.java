/*
 * Turns each image-writer event into one line of text on standard output, and its main builds an
 * image from a local directory. main turns the root path into a one-entry URI array and wraps it
 * in FilesystemEntityFactory and then MacHFSEntityFactory. It builds an IsoImageWriter, with a
 * start block if one is given, and registers this listener so every later event prints through it.
 * It then writes the image to the named output file and closes the stream.
 */
package com.melrovia;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.URI;

import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;

public class ConsoleWriteListener extends WriteListenerAdapter
{

public void onAllocate(IsoImageWriter writer, long start, long end, Visitor f)
{
   System.out.println("Alloc: " + String.valueOf(start) + " " + end + " " + f);
}

public void onBuildStart(IsoImageWriter writer)
{
   System.out.println("Building volume structure");
}

public void onDone(IsoImageWriter writer)
{
   System.out.println("Done");
}

public void onFound(IsoImageWriter writer, FsEntry entry)
{
   System.out.println("Found: " + entry.getFileName());
}

public void onImageSize(IsoImageWriter writer, long blocks)
{
   System.out.println("Size of image is " + blocks);
}

public void onWrite(IsoImageWriter writer, long start, long end, long position, Visitor file)
{
   System.out.println("Writing " + file.toString() + " @ [" + start + "," + end
                       + "], now at " + position);
}


public static void main(String[] args) throws RemoteException
{
   boolean DEBUG = EntityFactory.debug;
   if ((args.length < 2) && !DEBUG)
   {
      System.out.println("Usage: com.melrovia.ConsoleWriteListener <root> <image> [start_block]");
      System.exit(1);
   }
   // When EntityFactory.debug is set, the usage check above is skipped and the process exits here
   // with the argument count as its status, so nothing is written.
   if ( DEBUG ) System.exit(args.length);

   ConsoleWriteListener cli = new ConsoleWriteListener();
   CDInfo info = new CDInfo();
   Filesystem lfs = LocalFilesystem.getInstance();
   URI[] files = new URI[1];
   files[0] = lfs.parsePath(args[0]);

   MacHFSEntityFactory rootFactory =
      new MacHFSEntityFactory(new FilesystemEntityFactory(lfs, files));

   IsoImageWriter writer = null;
   // Only exactly three arguments select a start block, parsed with Long.valueOf, so a non-numeric
   // value throws NumberFormatException out of main; two or four or more arguments use the
   // constructor without one.
   if ( args.length == 3 )
   {
     writer = new IsoImageWriter( info, rootFactory, Long.valueOf(args[2]).longValue() );
   }
   else
   {
     writer = new IsoImageWriter( info, rootFactory );
   }

   writer.addListener(cli);

   FileOutputStream fos = null;
   try
   {
      fos = new FileOutputStream(args[1]);
      writer.writeImage(fos);
   }
   catch (Exception e)
   {
      // Failures from opening or writing are printed and swallowed; if opening failed, fos stays
      // null and main returns below without closing.
      e.printStackTrace();
   }

   if (fos == null) return;
   try
   {
      fos.close();
   }
   catch (IOException ioE)
   {
      // A failure while closing is ignored.
      ;
   }
}

}
