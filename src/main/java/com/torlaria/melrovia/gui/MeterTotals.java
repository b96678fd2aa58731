package com.torlaria.melrovia.gui;

/**
 * Simple local struct containing running totals on the number of files and 
 * bytes covered under the EntityUri key that this MeterTotals instance is keyed
 * to in the result cache.
 */ 
final class MeterTotals
{
    private final MeterUpdater owner;
    
    /**
     * Count is a long here but the running file count is an int.
     */
    public MeterTotals(MeterUpdater pOwner, long pBytes, long pCount)
    {
        owner = pOwner;
        bytes = pBytes;
        count = pCount;
    }
    
    long bytes;
    long count;
}
