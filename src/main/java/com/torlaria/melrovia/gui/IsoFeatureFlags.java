/*
 * Answers whether a feature is available under a license by reading a fixed table of booleans,
 * with one row per license status and one column per feature id. The one-argument isSupported
 * fetches the current license from LicenseManager and delegates to the two-argument form, which
 * chooses the row.
 */
package com.torlaria.melrovia.gui;

import com.torlaria.license.License;

/**
 * Static feature definitions and helper methods that tie support for
 * various iso features to the license the user is currently running under.
 */
public class IsoFeatureFlags
{
    /**
     * Feature ids are column indexes. Every row has eleven entries, so valid ids are 0 to 10.
     */
    public static final int FEATURE_0 = 0;
    public static final int FEATURE_1 = 1;
    public static final int FEATURE_2 = 2;
    public static final int FEATURE_3 = 3;
    public static final int FEATURE_4 = 4;
    public static final int FEATURE_5 = 5;
    public static final int FEATURE_6 = 6;
    public static final int FEATURE_7 = 7;
    public static final int FEATURE_8 = 8;
    public static final int FEATURE_9 = 9;
    public static final int FEATURE_10 = 10;
    // Indexed by license id, then by feature id.
    private static final boolean[][] SUPPORT_TABLE;
    
    static
    {
        // Eight rows cover license statuses 0 to 7; any other status value would index past the
        // table.
        SUPPORT_TABLE      = new boolean[8][];
        
        SUPPORT_TABLE[0] = new boolean[]{ 
            true, true, true, 
            true, true, true, 
            true, true, true, 
            false, false };
        
        // A fresh boolean[11] is all false, so status 1, like statuses 4 and 6, supports no
        // feature.
        SUPPORT_TABLE[1] = new boolean[11];
        
        SUPPORT_TABLE[2] = new boolean[]{ 
            false, false, true, 
            false, false, false, 
            false, false, false, 
            false, false };
        
        SUPPORT_TABLE[3] = new boolean[]{ 
            false, false, true, 
            true, true, true, 
            false, false, false, 
            true, false };
        
        SUPPORT_TABLE[4] = new boolean[11];
        
        SUPPORT_TABLE[5] = new boolean[]{ 
            true, true, true, 
            true, true, true, 
            false, true, false, 
            true, false };
        
        SUPPORT_TABLE[6] = new boolean[11];
        
        SUPPORT_TABLE[7] = new boolean[]{ 
            false, false, true, 
            false, false, false, 
            false, false, false, 
            false, true };
    }
    
    public static boolean isSupported(int pFeatureId)
    {
        return isSupported(pFeatureId, LicenseManager.getInstance().getLicense());
    }
    
    public static boolean isSupported(int pFeatureId, License pLic)
    {
        // Row 0 is used for a null or invalid license; it allows features 0 to 8 but not 9 or 10.
        int licId = 0;
        
        if (pLic != null && pLic.isValid())
        {
            licId = pLic.getStatus();
        }
        
        // For example, a valid license with status 3 and feature 9 reads SUPPORT_TABLE[3][9],
        // which is true, while feature 4 under status 2 is false.
        return SUPPORT_TABLE[licId][pFeatureId];
    }
}
