/*
 * Builds a two-page wizard that collects one required path and two optional paths, then mounts
 * them through a SessionBridge when the user finishes. The first page holds the shared path, and
 * Next stays disabled until that field is non-empty. The second page holds the Windows and
 * Macintosh paths and is the only page where Finish is enabled. canFinish mounts the shared path
 * at the root URI from EntityURI.getRoot2 and mounts each non-empty optional path under a named
 * child of that root. It then commits and closes the bridge.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.EntityURI;
import com.torlaria.fs.URI;
import com.torlaria.splash.FileChooserField;
import com.torlaria.splash.ListLayout;
import com.torlaria.splash.Wizard;

import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AcrobatSettingsPane extends Wizard {

    static {
        // If either bundle fails to load, the error is reported and the field stays null, yet the
        // constructor reads page texts from texts.
        try {
            bundle = Messages.getGuiBundle();
            texts = Messages.getWizardBundle();
        }
        catch(Throwable e) {
            new ErrorReporter().reportError(null, e);
        }
    }
    private static ResourceBundle bundle, texts;
    FileChooserField sharedPath, windowsPath, macPath;
    SessionBridge settings; 

    public AcrobatSettingsPane(SessionBridge settings) {
        super();
        this.settings = settings;
        sharedPath = new FileChooserField();
        JPanel p = new JPanel(new ListLayout());
        p.add(sharedPath);
        // Pages are added in the order matching PAGE_SHARED (0) and PAGE_READER (1) below.
        addPageWithCaption(p, texts.getString("Acrobat.desc"));
        
        
        windowsPath = new FileChooserField();
        macPath = new FileChooserField();
        p = new JPanel(new ListLayout());
        p.add(new JLabel(texts.getString("Acrobat.reader.windows")));
        p.add(windowsPath);
        p.add(new JLabel(texts.getString("Acrobat.reader.hfs")));
        p.add(macPath);
        addPageWithCaption(p, texts.getString("Acrobat.reader.desc"));
        
        // Called only after both pages exist, so the wizard starts on the shared-path page.
        showFirstPage();
    }
    
    /**
     * Finish is offered only on the second page, where the first page's shared path has already
     * passed canGoNext.
     */
    public boolean isFinishEnabled(int page) {
        return page == PAGE_READER;
    }
    
    public boolean canHelp(int page) {
        return false;
    }
    
    public boolean canClose(int page) {
        return true;
    }
    
    public boolean canFinish(int page) {
        // The shared path is mounted at this root, and the optional paths go under its "Windows"
        // and "Macintosh" children.
        URI paths = EntityURI.getRoot2();
        settings.mountShared(paths, sharedPath.getPath2());
        // An empty field means no mount. For example, a blank Mac path with a filled Windows path
        // yields two mounts: the root and the "Windows" child.
        if(windowsPath.getPath2().length() > 0) {
            URI wind = paths.resolve("Windows");
            settings.mountShared(wind, windowsPath.getPath2());
        }
        if(macPath.getPath2().length() > 0) {
            URI mac = paths.resolve("Macintosh");
            settings.mountShared(mac, macPath.getPath2());
        }
        // Commit runs before close, so all mounts are saved before the bridge is released, and
        // canFinish always reports success.
        settings.commit();
        settings.close();
        return true;
    }
    
    public void helpRequested(int page) {
    }
    
    private static final int 
    PAGE_SHARED = 0,
    PAGE_READER = 1;
    
    public boolean canGoNext(int page) {
        switch (page) {
            case PAGE_SHARED:
                // Blocks leaving the first page until a shared path is given, because canFinish
                // mounts it unconditionally.
                return sharedPath.getPath2().length() > 0;
            case PAGE_READER:
                return true;
            default:
                return true;
        }
    }

    public boolean canGoBack(int page) {
        return true;
    }
}
