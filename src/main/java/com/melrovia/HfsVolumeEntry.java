/*
 * HFS entry that wraps another entry and loads its Finder info from the bytes the HFS filesystem
 * returns for infoUri.
 */
package com.melrovia;

import com.torlaria.fs.HFSFilesystem;
import com.torlaria.fs.URI;

import java.io.IOException;

public class HfsVolumeEntry extends HfsEntry{
    private final FilesystemEntityFactory factory;
    
    public HfsVolumeEntry( FilesystemEntityFactory fsf, BaseEntry request, URI infoUri ){
        super( request );
        // The cast requires an HFSFilesystem; an IOException is swallowed, so construction still
        // succeeds.
        this.factory = fsf;    try { super.finderInfo.readFrom( (( HFSFilesystem )fsf.fs ).readBytes( infoUri ));} catch ( IOException e ){}
    }
}
