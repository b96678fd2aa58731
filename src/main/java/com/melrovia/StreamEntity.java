package com.melrovia;

import com.torlaria.fs.URI;

import java.io.IOException;
import java.io.InputStream;

/**
 * A complete stream item.
 */

public class StreamEntity extends FsEntry implements Visitor, Marker {
	/**
	 * Define the source.
	 */
	protected StreamSource data;
	
	public StreamEntity(URI path, StreamSource data) {
		super(path);
		
		this.data = data;
	}
	
	/**
	 * Compare to another stream source or stream entity.
	 */
	public boolean equals(Object obj) {
		// Equality and hashCode both delegate to the source, so two entities at different paths
		// over equal sources compare equal, as does a source (NamedEntry) that wraps this entity.
		if (obj instanceof StreamEntity) {
			StreamEntity te = (StreamEntity) obj;
			
			return data.equals(te.data) || te.data.equals(this);
		} else if (obj instanceof StreamSource) {
			StreamSource body = (StreamSource) obj;
			
			return data.equals(body);
		}
		
		return false;
	}

	/**
	 * Access date and creation date are taken from the source's access and creation times, not
	 * from its length.
	 */
	public long getAccessDate() {
		return data.getAccessTime();
	}
	
	public long getCreationDate() {
		return data.getCreationTime();
	}

	/**
	 * Open the underlying input stream.
	 * @return the input stream.
	 * @throws IOException
	 */
	public InputStream openStream() throws IOException {
		return data.openStream();
	}
	
	public long getTimestamp() {
		return data.getTimestamp();
	}
	
	public Attributes getAttributes() {
		return data.getFactory();
	}

	public long getDataLength() {
		return data.getLength();
	}

	/**
	 * An entity counts as hidden when its source reports that it is hidden.
	 */
	public boolean isHidden() {
		return data.isHidden();
	}

	/**
	 * Get the actual stream source.
	 */
	public StreamSource getData() {
		return data;
	}

	public int hashCode() {
		return data.hashCode();
	}
	
	public void visit(BinaryOutputWriter wr) throws IOException {
		data.visit(wr);
	}
}
