package com.torlaria.license;

import java.util.EventListener;

/**
 * Listener notified of changes in a license.
 */
public interface LicenseListener extends EventListener {
    /**
     * Receives the license just built or shown; it may be null.
     */
    public void licenseChanged(License license);
}
