package com.torlaria.melrovia.gui;

import com.melrovia.EntityURI;
import com.melrovia.FileInfoEntity;
import com.melrovia.Labeled;
import com.melrovia.PlatformContext;
import com.melrovia.ResourceFork;
import com.melrovia.SMMEntityFactory;
import com.melrovia.StreamEntity;
import com.torlaria.fs.URI;
import com.torlaria.fs.UriKeyedMap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Background thread that calculates sizes and file counts of the user's
 * compilation.  While it runs, a timer refreshes the meter every two seconds.
 */ 
final class MeterUpdater
    implements Runnable, ActionListener
{    
    private final FilesPane owner;
    
    // Cleared at the start and end of every pass.
    private Hashtable visited;
    
    // Cached totals for the first platform context.
    private UriKeyedMap cacheOne;

    // Cached totals for the second platform context.
    private UriKeyedMap cacheTwo;
 
    // Cached totals for the third platform context.
    private UriKeyedMap cacheThree;

    // Cached totals for the fourth platform context.
    private UriKeyedMap cacheFour;
 
    private static final boolean DEBUG = false;    
        
    // The timer that fires the display update event.
    private Timer timer;
    
    // The currently running update thread.
    Thread thread;
    
    // Running byte total of the current pass.
    long totalBytes;
    
    // Running file count of the current pass.
    int totalFiles;
    
    // Non-cacheable copy of the shared context.
    PlatformContext contextOne;
    
    // Non-cacheable copy of the Unix context.
    PlatformContext contextTwo;
    
    // Non-cacheable copy of the Joliet context.
    PlatformContext contextThree;

    // Non-cacheable copy of the Mac context.
    PlatformContext contextFour;
    
    /**
     * Create a new MeterUpdater pointing back to the associated Files panel.
     * 
     * @param pOwner Panel that contains the meter that this thread updates.
     */ 
    public MeterUpdater(FilesPane pOwner)
    {
        owner     = pOwner;
        cacheOne   = new UriKeyedMap();
        cacheTwo  = new UriKeyedMap();
        cacheThree = new UriKeyedMap();
        cacheFour = new UriKeyedMap();
        visited   = new Hashtable();
        // No thread runs until startThread is called.
        thread    = null;

        try
        {
            // Fires every 2000 ms while a pass runs, pushing running totals to the meter.
            timer     = new Timer(2000, this);
            
            // Work on copies with directory caching disabled.
            contextOne = (PlatformContext) FilesPane.getSharedContext().clone();
            // Measuring on clones keeps the cacheable flag of the shared contexts unchanged.
            contextOne.setBoolean("cacheable", false);

            contextTwo = (PlatformContext) FilesPane.getUnixContext().clone();
            contextTwo.setBoolean("cacheable", false);

            contextThree = (PlatformContext) FilesPane.getJolietContext().clone();
            contextThree.setBoolean("cacheable", false);

            contextFour = (PlatformContext) FilesPane.getMacContext().clone();
            contextFour.setBoolean("cacheable", false);
        }
        catch (Throwable pThrow)
        {
            // If cloning fails, later contexts stay null and measureEntity returns an empty total
            // for them.
            new ErrorReporter().reportError(null, pThrow);
        }
    }
    
    static FilesPane ownerOf(MeterUpdater pUpdater)
    {
        return pUpdater.owner;
    }
    
    /**
     * Called by the timer to refresh the progress bar and the file count.
     * 
     * @param pEvent Unused.
     */ 
    public void actionPerformed(ActionEvent pEvent)
    {
        try
        {
            // Update the actual progress meter.
            new MeterDisplayUpdater(this, totalBytes, totalFiles).run();
        }
        catch (Throwable pThrow)
        {
            new ErrorReporter().reportError(null, pThrow);
        }
    }
    
    /**
     * Clear all of this MeterUpdater's internal caches, then call restart() to 
     * force the background thread to recalculate everything.
     */ 
    public void clearCaches()
    {
        try
        {
            cacheOne.clear();
            cacheTwo.clear();
            cacheThree.clear();
            cacheFour.clear();
            // Restarting makes the cleared caches refill from a fresh pass.
            restart();
        }
        catch (Throwable pThrow)
        {
            new ErrorReporter().reportError(null, pThrow);
        }
    }
    
    /**
     * Purge the cached totals about a particular entry.
     * 
     * @param pIdent EntityURI identifying the particular entry to purge.
     */ 
    public void addEntry(String pIdent)
    {
        try
        {
            // removeUri drops the cached totals for this URI, the entries beneath it and its
            // parent entries up to the root.
            EntityURI keyUri = new EntityURI(pIdent);
            
            cacheOne.removeUri(keyUri);
            cacheTwo.removeUri(keyUri);
            cacheThree.removeUri(keyUri);
            cacheFour.removeUri(keyUri);
        }
        catch (Throwable pThrow)
        {
            new ErrorReporter().reportError(null, pThrow);
        }
    }
    
    /**
     * Run through the entire list of files from the root for each platform 
     * and calculate the payload size and file count.
     */ 
    public void run()
    {
        try
        {
            SMMEntityFactory  unixFactory;
            SMMEntityFactory  macFactory;
            SMMEntityFactory  jolietFactory;
            SMMEntityFactory  isoFactory;
            // Order must match contexts and factories: index 0 shared/ISO, 1 Unix, 2 Joliet, 3
            // Mac.
            Hashtable         caches[] = { cacheOne, cacheTwo, cacheThree, cacheFour };
            PlatformContext   contexts[] = { contextOne, contextTwo, contextThree, contextFour };
            URI               rootUri;
            SMMEntityFactory  factories[];           
            
            rootUri = EntityURI.getRoot2();

            // --- Retrieve a factory for each platform context
            factories  = new SMMEntityFactory[4];
            
            isoFactory = (SMMEntityFactory) 
                owner.platformFactory.getFactory(FilesPane.getSharedContext());
            
            unixFactory = (SMMEntityFactory) 
                owner.platformFactory.getFactory(FilesPane.getUnixContext());
            
            jolietFactory = (SMMEntityFactory) 
                owner.platformFactory.getFactory(FilesPane.getJolietContext());
            
            macFactory = (SMMEntityFactory) 
                owner.platformFactory.getFactory(FilesPane.getMacContext());
            
            factories[0] = isoFactory;
            factories[1] = unixFactory;
            factories[2] = jolietFactory;
            factories[3] = macFactory;

            synchronized(this)
            {
                // A thread replaced by stopThread or restart quits here without touching the
                // counters.
                if (Thread.currentThread() != thread)
                {
                    // ThreadDeath is caught by the Throwable handler below, so a stale thread
                    // still reaches the error reporter.
                    throw new ThreadDeath();
                }

                // Reset all counters and enable the progress bar
                totalBytes = 0;
                totalFiles = 0;
                owner.meterPanel.start();
                timer.start();
            }
            
            visited.clear();
                        
            // --- Evaluate the actual listings...
            for(int i = 0; i < factories.length; i++)
            {                
                // Sums all four platforms into one running total, so shared files count once per
                // platform.
                measureEntity(rootUri, factories[i], contexts[i], caches[i], true);
                // Evicting the root after each pass makes the next run fetch a fresh listing.
                factories[i].evict(rootUri);
            }

            visited.clear();
            
            // Disable the progress bar
            timer.stop();
            owner.meterPanel.stop();
            // Final totals go to the event thread; the timer may already have shown an
            // intermediate value.
            SwingUtilities.invokeLater(
                new MeterDisplayUpdater(this, totalBytes, totalFiles));
        }
        catch (Throwable pThrow)
        {
            new ErrorReporter().reportError(null, pThrow);
        }
    }
    
    private MeterTotals measureEntity(URI pEntityUri, SMMEntityFactory pFactory, 
        PlatformContext pContext, Hashtable pCache, boolean pCacheable)
    {
        String dirList[], fileList[];
        URI      result;
        
        // Every check compares against the current thread field, so a null or newer value ends
        // this walk.
        if (Thread.currentThread() != thread) throw new ThreadDeath();
        // Count starts at 1, so every measured entry counts itself; e.g. a file with no children
        // gives 0 bytes, 1 entry.
        MeterTotals totalHere = new MeterTotals(this, 0, 1);

        // Nothing to measure when any argument is missing.
        if (pEntityUri == null || pFactory == null ||
            pContext   == null || pCache   == null)
        {
            return totalHere;
        }
            
        // --- Check the cache for a pre-calculated result...
        if (pCacheable && pCache.containsKey(pEntityUri))
        {            
            totalHere = (MeterTotals) pCache.get(pEntityUri);
            // A cache hit still adds to the pass totals, because totals are reset on each run.
            totalBytes += totalHere.bytes;
            totalFiles += totalHere.count;
        }
        else
        {
            totalFiles++;
            // The total for this directory will be the total for all of its children
            // plus the directories own size.
            
            // Get a listing from the current disk type..
            dirList   = pFactory.listDirectories(pEntityUri, pContext);
            
            if (dirList != null)
            {
              for(int i = 0; i < dirList.length; i++)
              {
                  // Make sure we can be interrupted without disturbing the rest
                  // of the system...
                  if (Thread.currentThread() != thread) throw new ThreadDeath();
                
                  // Despite listDirectories, entries here are counted and sized as single items,
                  // not recursed into.
                  result = pEntityUri.resolve(dirList[i]);

                  StreamEntity entity = pFactory.getDirectory(result, pContext);
                    
                  if (entity == null)
                  {
                      continue;
                  }
                  
                  // --- Only count the entries that are selected.
                  if (!(pFactory.getSelector().isIncluded(result)))
                  {
                      continue;
                  }
                  
                  // Global totals and the local total rise together so the cache holds the same
                  // figure the meter showed.
                  totalFiles++;
                  totalHere.count++;
                  
                  // Labeled entries add no size...
                  if (Thread.currentThread() != thread) throw new ThreadDeath();
                  // Labeled entries count as entries but add no bytes.
                  if (entity instanceof Labeled)
                  {
                      continue;
                  }
                  
                  // Otherwise assume it has a size...                    
                  totalBytes += entity.getDataLength();
                  totalHere.bytes += entity.getDataLength();
                
                  // File info entries may also have a non-zero sized "kind"...
                  if (!(entity instanceof FileInfoEntity))
                  {
                      continue;
                  }
                  
                  ResourceFork kind;
                  // The kind resource adds its length on top of the data length.
                  kind = ((FileInfoEntity)entity).getKind();
                  if (kind != null)
                  {
                      totalBytes += kind.getLength();
                      totalHere.bytes += kind.getLength();
                  }
              }
            }
            
            // --- Get a file listing in this directory (if any)...
            dirList   = null;
            fileList  = pFactory.listFiles(pEntityUri, pContext);

            // --- Add up the total of all the available files...
            if (fileList != null)
            {                            
                for(int i = 0; i < fileList.length; i++)
                {
                    // Make sure we can be interrupted without disturbing the rest
                    // of the system...
                    if (Thread.currentThread() != thread) throw new ThreadDeath();
                    result = pEntityUri.resolve(fileList[i]);
                    
                    // --- Only count the entries that are selected.
                    if (!(pFactory.getSelector().isIncluded(result)))
                    {
                        continue;
                    }
                    
                    // Recursion adds to the global totals inside the call, so only the local total
                    // is summed here.
                    MeterTotals subTotal = 
                        measureEntity(result, pFactory, pContext, pCache, pCacheable);
                    
                    totalHere.bytes += subTotal.bytes;
                    totalHere.count += subTotal.count;                    
                }
            }
        
            if (Thread.currentThread() != thread) throw new ThreadDeath();            
            // --- Store the combined total in the cache...
            pCache.put(pEntityUri, totalHere);
        }
        return totalHere;
    }
    
    /**
     * Start a new update thread.
     */ 
    public synchronized void startThread()
    {
        // Create a new thread and store it in 'thread'
        thread = new Thread(this, "Meter Updater");
        
        // Make sure other threads can move in between this thread
        thread.setPriority(Thread.MIN_PRIORITY);
        
        // Start the thread running
        thread.start();
    }

    /**
     * Stop the timer, end the progress display and drop the reference to a
     * running thread so that it stops at its next check.
     */ 
    public synchronized void stopThread()
    {
        // Force any timer that might trigger a repaint of the
        // progress bar and label to stop.
        timer.stop();
        
        owner.meterPanel.stop();
        
        // Disconnect the currently running thread (if there is one) 
        if (thread != null && thread.isAlive()) 
        {
            Thread oldThread = thread;
            // No interrupt or join: the old thread stops at its next identity check.
            thread = null;
        }        
    }
    
    /**
     * Restart this thread.
     */ 
    public void restart()
    {
        try
        {
            stopThread();
            startThread();
        }
        catch (Throwable pThrow)
        {
            new ErrorReporter().reportError(null, pThrow);
        }        
    } 
}
