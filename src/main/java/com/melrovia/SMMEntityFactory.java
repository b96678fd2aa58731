package com.melrovia;

import com.torlaria.fs.URI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * An EntityFactory that provides the code to create a
 * SelectEntityFactory(MacHFSEntityFactory(MountableEntityFactory)).
 */
public class SMMEntityFactory extends EntityFactory implements Serializable {
    
    static final long serialVersionUID = 2064281099714872584L;

    private SelectEntityFactory selector;
    private MacHFSEntityFactory mac;
    private MountableEntityFactory mount;
    
    /**
     * Constructor with default EntityFactory source.
     */
    public SMMEntityFactory() {
        this(null);
    }
    
    /**
     * Constructor with given EntityFactory source.  If the given source is 
     * null, an empty MountableEntityFactory is used.
     */
    public SMMEntityFactory(EntityFactory source) {
        attachFactory(source);
    }

    public Object clone() throws CloneNotSupportedException {
        SMMEntityFactory smm = new SMMEntityFactory();

        // The chain is rebuilt on the clones so the copy does not point into the original's
        // factories.
        smm.mount = (MountableEntityFactory) mount.clone();
	smm.mac = (MacHFSEntityFactory) mac.clone();
        smm.mac.setSource(smm.mount);
        smm.selector = (SelectEntityFactory) selector.clone();
        smm.selector.setSource(smm.mac);
        
        return smm;
    }
    
    public BaseEntry getEntity(URI u, PlatformContext pc) {
        return selector.getEntity(u, pc);
    }

    public StreamEntity getDirectory(URI u, PlatformContext pc) {
        return selector.getDirectory(u, pc);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SMMEntityFactory))
            return false;

	SMMEntityFactory smm = (SMMEntityFactory) obj;

        return selector.equals(smm.selector) &&
               mac.equals(smm.mac) &&
               mount.equals(smm.mount);
    }
    
    /**
     * Used to set up the internal EntityFactorys.
     * If the given source is not an instance of SelectEntityFactory,
     * MacHFSEntityFactory, or MountableEntityFactory, then it will be 
     * mounted at the standard root position.
     * @param source The EntityFactory source.  If this parameter is null,
     *                an empty MountableEntityFactory will be used.
     */
    private EntityFactory attachFactory(EntityFactory source) {
	
	if (source instanceof SelectEntityFactory) {
	    selector = (SelectEntityFactory) source;
	    source   = selector.getSource();
	}
	
	if (source instanceof MacHFSEntityFactory) {
	    mac = (MacHFSEntityFactory) source;
	    
	    // A given selector is kept only if it already wraps this mac; otherwise a new one is made.
	    if (selector == null || !selector.getSource().equals(mac)) {
		selector = new SelectEntityFactory(mac);
	    }
	    source = mac.getSource();
	}
	
	if (source instanceof MountableEntityFactory) {
	    mount = (MountableEntityFactory) source;
	    
	    // An already consistent chain is kept; otherwise mac and selector are rebuilt on top of
	    // mount, dropping any selector passed in.
	    if (mac != null && mac.getSource().equals(mount)) {
		return selector;
	    }
	    mac = new MacHFSEntityFactory(mount);
	    selector = new SelectEntityFactory(mac);

	    return selector;
	}
	
	// Any other source, or null, is mounted at the root of a new MountableEntityFactory.
	mount = new MountableEntityFactory();

	if (source != null)
	    mount.mount(EntityURI.getRoot2(), source);

	mac = new MacHFSEntityFactory(mount);
	selector = new SelectEntityFactory(mac);
	
	return selector;	
    }

    public String[] listFiles(URI directory, PlatformContext pc) {
	return selector.listFiles(directory, pc);
    }
    
    public String[] listDirectories(URI directory, PlatformContext pc) {
	return selector.listDirectories(directory, pc);
    }
    
    
    public MacHFSEntityFactory getMac() {
        return mac;
    }
    
    public MountableEntityFactory getMount() {
        return mount;
    }
    
    public SelectEntityFactory getSelector() {
        return selector;
    }
    
    /**
     * Read this object from the stream, reattaching the relevant EntityFactories
     * to the relevant objects.
     */
    private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
	
	in.defaultReadObject();

	// The source links are set again after reading so the three factories form one chain.
	mac.setSource(mount);
	selector.setSource(mac);
    }

    public void evict(URI victim) {
        // Each layer is evicted so that no cache along the chain keeps the entry.
        selector.evict(victim);
	mac.evict(victim);
	mount.evict(victim);
    }
}
