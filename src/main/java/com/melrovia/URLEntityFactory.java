package com.melrovia;

import com.torlaria.fs.URI;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;

/**
 * URL entity factory.
 */

public class URLEntityFactory extends EntityFactory implements Serializable {
	/**
     * Define the serial version unique identifier.
     */
    static final long serialVersionUID = 8887587242738124442L;
    
    /**
	 * Define the URL to read.
	 */
	protected URL url;
	
	/**
	 * Define the core URL entity.
	 */
	protected transient UrlEntry unit = null;
	
	/**
	 * Define the root name (pseudo-name).
	 */
	protected URI filename;
	
	/**
	 * Define the list of names to provide.
	 */
	protected String[] names;
	
	/**
	 * Define the URL entity factory object with our URL instance.
	 */
	public URLEntityFactory(URL url) {
		this.url = url;
		
		names = new String[1];
		names[0] = url.getFile();
		
		if (names[0].startsWith("/"))
			if (names[0].length() > 1)
				names[0] = names[0].substring(1);
		
		// The index check skips a trailing slash, so "dir/" keeps its full text rather than
		// becoming empty.
		int i = names[0].lastIndexOf('/');
		if ((i != -1) && (i < names[0].length() - 1))
			names[0] = names[0].substring(i + 1);
		
		if (names[0].equals("/") || (names[0].length() == 0))
			names[0] = url.getHost();
		
		// The stored name has a private-use prefix character before it, and getDirectory only
		// answers for exactly this URI.
		filename = new EntityURI("\ue001" + names[0]);
	}
	
	public BaseEntry getEntity(URI name, PlatformContext context) {
		if (name.isRoot()) {
			return new TimestampedEntry(name);
		}
		
		return null;
	}
	
	public StreamEntity getDirectory(URI dir, PlatformContext context) {
		if (!dir.equals(filename))
			return null;
		
		// The entry is built lazily and cached until evict clears it. It is transient, so after
		// deserialization it is rebuilt on demand.
		if (unit == null)
			try {
				unit = new UrlEntry(this, url);
			} catch (IOException e) {
				return null;
			}
		
		return new StreamEntity(dir, unit);
	}
	
	public String[] listFiles(URI dir, PlatformContext context) {
		// No files here
		return null;
	}
	
	public String[] listDirectories(URI dir, PlatformContext context) {
		return names;
	}
	
	public void evict(URI name) {
		unit = null;
	}
}
