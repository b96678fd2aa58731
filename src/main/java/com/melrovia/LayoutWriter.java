package com.melrovia;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.URI;

import java.rmi.RemoteException;

/**
 * Layout interface for generating ISO9660/Joliet/HFS layouts.
 * This class facilitates the functionality needed to generate or modify an
 * image layout through methods for the addition, removal, and mounting
 * of files onto the virtual filesystem.
 *
 * @see IsoImageWriter
 */
public class LayoutWriter
{
		// Constants

		/**
		 * The shared platform context.
		 */
		protected static final PlatformContext sharedContext = new PlatformContext();
		/**
		 * The ISO platform context.
		 */
		protected static final PlatformContext isoContext = new PlatformContext( 3 );
		/**
		 * The Joliet platform context.
		 */
		protected static final PlatformContext jolietContext = new PlatformContext( 4 );
		/**
		 * The HFS platform context.
		 */
		protected static final PlatformContext hfsContext = new PlatformContext( 8 );
		
		/**
		 * The shared platform constant.
		 */
		public static final int PLATFORM_SHARED = 0;
		/**
		 * The ISO platform constant.
		 */
		public static final int PLATFORM_ISO = 1;
		/**
		 * The Joliet platform constant.
		 */
		public static final int PLATFORM_JOLIET = 2;
		/**
		 * The HFS platform constant.
		 */
		public static final int PLATFORM_HFS = 3;
		
		// Construction
		
		/**
		 * Creates a new, empty layout with no information or mounts.
		 */
		public LayoutWriter()
		{
				// initialize() runs here, so info and factory are never null on a new layout.
				super();
				initialize();
		}
		
		// Properties
		/**
		 * Store the CDInfo object.
		 */
		protected CDInfo info;
		
		/**
		 * The elements.
		 */
		protected EntityFactory factory;
		/**
		 * Cached PlatformEntityFactory class.
		 */
		static Class platformFactoryClass;
		
		/**
		 * A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so callers need
		 * no checked-exception handling.
		 */
		static Class loadClass( String n )
		{
	try{ return Class.forName( n ); }
	catch( ClassNotFoundException ex )
	{ throw new NoClassDefFoundError( ex.getMessage() ); }
		}
	
		// Operations
		/**
		 * Dumps the layout contents to System.out.
		 * This is mainly used for debugging, and can be used to "peek" inside
		 * the virtual filesystem's current state.
		 */
		public void dumpLayout()
		{
				// This reads info directly, so it fails if info was never set. The constructor and
				// setInfo() both keep it non-null.
				System.out.println( "== Layout Dump ==" );
				System.out.println( "-- Information --" );
				System.out.println( "Volume Name          :  " + info.getVolumeName() );
				System.out.println( "-- Shared Tree --" );
				getMountableFactory( sharedContext ).dump();
				System.out.println( "-- ISO9660/RockRidge Tree --" );
				getMountableFactory( isoContext ).dump();
				System.out.println( "-- Joliet Tree --" );
				getMountableFactory( jolietContext ).dump();
				System.out.println( "-- HFS Tree --" );
				getMountableFactory( hfsContext ).dump();
		}
		/**
		 * Adds an element to the layout for inclusion in the final image.
		 *
		 * @param nPlatform The platform to include the entity in
		 *	(e.g. only for Mac partition)
		 * @param uri The URI of the entity to add.
		 */
		public void addEntry( int nPlatform, URI uri )
		{
				// contextFor() throws IllegalArgumentException for any value outside the PLATFORM_
				// constants.
				addEntry( contextFor( nPlatform ), uri );
		}
		/**
		 * Adds an element to the layout in mask.
		 *
		 * @param ctx The PlatformContext to apply
		 * @param uri The URI of the entity to add.
		 */
		protected void addEntry( PlatformContext ctx, URI uri )
		{
				// Pass to selector factory
				getSelectFactory( ctx ).addInclude( uri.getPath() );
		}
	
		/**
		 * Return the internal EntityFactory for use in construction of entities
		 * (like mounts or entries) directly from the factory hierarchy.
		 * @return the initialized file entity factory
		 */
		public EntityFactory getFactory() { return factory; }
	
		/**
		 * Retrieve a writable root directory entity for use
		 * in generating a new image.
		 *
		 * @return a newly instantiated IsoImageWriter.
		 */
		public IsoImageWriter getRoot()
		{
				// The root always uses volume magic 0.
				return createEntry( 0 );
		}
		/**
		 * Retrieve a new writable root directory
		 * entity for use in generating a new image.
		 * @param nMagic The volume magic to give the root entity.
		 * @return A newly created, base IsoImageWriter entity.
		 */
		public IsoImageWriter createEntry( long nMagic )
		{
				// Create writer
				return new IsoImageWriter( getInfo(), getFactory(), nMagic );
		}
		/**
		 * Get CDInfo object stored in layout.  This object stores
		 * global information for the layout.
		 * @return The CDInfo object.
		 */
		public CDInfo getInfo() { return info; }
		
		/**
		 * Returns the MacHFSEntityFactory provider.
		 * @return The system HFS factory.
		 */
		protected MacHFSEntityFactory getHfsFactory( PlatformContext ctx )
		{
		// Get PlatformEntityFactory, if any.
		PlatformEntityFactory pef = null;
		// The class lookup is cached in a static field with no synchronization, so concurrent
		// first calls may each load it. Each gets the same Class object.
		if( factory instanceof FilterEntityFactory )
		pef = (PlatformEntityFactory)
				((FilterEntityFactory) factory).findFactory( platformFactoryClass != null ? platformFactoryClass : (platformFactoryClass = PlatformEntityFactory.class) );
		else pef = (PlatformEntityFactory) factory;
		
		// This cast needs the factory for ctx to be an SMMEntityFactory. initialize() puts one in
		// for the ISO, Joliet and HFS contexts and uses one as the base.
		return ((SMMEntityFactory) pef.getFactory( ctx )).getMac();
		}
		
		
		/**
		 * Returns the MountableEntityFactory provider.
		 * @return The system mount factory.
		 */
		protected MountableEntityFactory getMountableFactory( PlatformContext ctx )
		{
		// Get PlatformEntityFactory, if any.
		PlatformEntityFactory pef = null;
		// This uses the same lazy class lookup as getHfsFactory.
		if( factory instanceof FilterEntityFactory )
		pef = (PlatformEntityFactory)
				((FilterEntityFactory) factory).findFactory( platformFactoryClass != null ? platformFactoryClass : (platformFactoryClass = PlatformEntityFactory.class));
		else pef = (PlatformEntityFactory) factory;
		
		// This has the same SMMEntityFactory requirement as getHfsFactory. dumpLayout() calls it
		// for all four contexts.
		return ((SMMEntityFactory) pef.getFactory( ctx )).getMount();
		}
		/*
		 * Decode the PLATFORM_ definition to a PlatformContext
		 * @param plat the platform to decode
		 * @return the PlatformContext
		 */
		protected PlatformContext contextFor( int plat )
		{
				// The PLATFORM_ constants 0-3 map onto the four static contexts. The contexts hold
				// their own values (none, 3, 4, 8), which differ from the constants.
				switch( plat )
				{
				case PLATFORM_SHARED:
						return sharedContext;
				case PLATFORM_ISO:
						return isoContext;
				case PLATFORM_JOLIET:
						return jolietContext;
				case PLATFORM_HFS:
						return hfsContext;
				}
				
				// This is reached for any value other than 0-3.
				throw new IllegalArgumentException( "Invalid platform specification." );
		}
		
		/**
		 * Returns the SelectEntityFactory provider.
		 * @return The system selector factory.
		 */
		protected SelectEntityFactory getSelectFactory( PlatformContext ctx )
		{
				// Get PlatformEntityFactory, if any.
				PlatformEntityFactory pef = null;
				// This uses the same lazy class lookup as the other factory getters.
				if( factory instanceof FilterEntityFactory )
						pef = (PlatformEntityFactory)
								((FilterEntityFactory) factory).findFactory( platformFactoryClass != null ? platformFactoryClass : (platformFactoryClass = PlatformEntityFactory.class) );
				else pef = (PlatformEntityFactory) factory;
				
				// Entries added or removed through the selector only affect the context passed in.
				return ((SMMEntityFactory) pef.getFactory( ctx )).getSelector();
		}
		/**
		 * Removes an element from the layout.
		 *
		 * @param nPlatform The platform to exclude the entity from
		 *	(e.g. only for Mac partition)
		 * @param uri The URI of the entity to remove.
		 */
		public void removeEntry( int nPlatform, URI uri )
		{
				removeEntry( contextFor( nPlatform ), uri );
		}
		/**
		 * Removes an element from the layout.
		 *
		 * @param ctx The PlatformContext to apply
		 * @param uri The URI of the entity to remove.
		 */
		protected void removeEntry( PlatformContext ctx, URI uri )
		{
				// Pass to selector factory
				getSelectFactory( ctx ).addExclude( uri.getPath() );
		}
		
		/**
		 * Mounts an entity onto the virtual filesystem.
		 *
		 * @param nPlatform The platform to mount the entry into
		 *	(e.g. only for Mac partition)
		 * @param me The URI of the entity to mount.
		 */
		public void mountEntry( int nPlatform, URI me )
		{
				mountEntry( contextFor( nPlatform ), me );
		}
		/**
		 * Mounts an entity onto the virtual filesystem.
		 *
		 * @param ctx The PlatformContext to apply
		 * @param me The URI of the entity to mount.
		 */
		protected void mountEntry( PlatformContext ctx, URI me )
		{
				// Pass to mount factory
				getMountableFactory( ctx ).findDir( me );
		}
		/**
		 * Add an entity factory to the virtual filesystem at specified nPlatform.
		 *
		 * @param nPlatform The platform to add the entry factory in.
		 * @param ppath The parent directory path to add the factory as.
		 * @param fac The EntityFactory to add.
		 */
		public void addFactory( int nPlatform, URI ppath, EntityFactory fac )
		{
				addFactory( contextFor( nPlatform ), ppath, fac );
		}
		/**
		 * Mount a filesystem path to the specified directory.
		 *
		 * @param nPlatform The platform to mount the filesystem in.
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param f the filesystem to mount
		 * @param r the path on the filesystem to mount.
		 */
		public void addFilesystem( int nPlatform, URI ppath, Filesystem f, URI r )
		{
				addFilesystem( contextFor( nPlatform ), ppath, f, r );
		}
		/**
		 * Mount filesystem paths to the specified directory.
		 *
		 * @param nPlatform The platform to mount the filesystem in.
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param r the filesystem to mount
		 * @param rppath the paths on the filesystem to mount.
		 */
		public void addFilesystem( int nPlatform, URI ppath, Filesystem r, URI rppath[] )
		{
				addFilesystem( contextFor( nPlatform ), ppath, r, rppath );
		}
		/**
		 * Mount an entry from the local filesystem to the specified directory.
		 *
		 * @param nPlatform The platform to mount the filesystem in.
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the path on the local filesystem to mount.
		 */
		public void addLocalEntry( int nPlatform, URI ppath, URI rppath )
		{
				addLocalEntry( contextFor( nPlatform ), ppath, rppath );
		}
		/**
		 * Mount a path from the local filesystem to the specified directory.
		 *
		 * @param nPlatform The platform to mount the filesystem in.
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the path on the local filesystem to mount.
		 */
		public void addLocalPath( int nPlatform, URI ppath, String rppath )
		{
				addLocalPath( contextFor( nPlatform ), ppath, rppath );
		}
		/**
		 * Adds an array of entity factories to the virtual filesystem at specified nPlatform.
		 *
		 * @param nPlatform The platform to add the entry factory in.
		 * @param ppath The parent directory path to add the factory as.
		 * @param fac The EntityFactory array to add.
		 */
		public void addFactories( int nPlatform, URI ppath, EntityFactory[] fac )
		{
				addFactories( contextFor( nPlatform ), ppath, fac );
		}
		/**
		 * Mount entries from the local filesystem to the specified directory.
		 *
		 * @param nPlatform The platform to mount the filesystem in.
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the paths of the local filesystem to mount.
		 */
		public void addLocalEntries( int nPlatform, URI ppath, URI rppath[] )
		{
				addLocalEntries( contextFor( nPlatform ), ppath, rppath );
		}
		/**
		 * Mount paths from the local filesystem to the specified directory.
		 *
		 * @param nPlatform The platform to mount the filesystem in.
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the paths on the local filesystem to mount.
		 */
		public void addLocalPaths( int nPlatform, URI ppath, String rppath[] )
		{
				addLocalPaths( contextFor( nPlatform ), ppath, rppath );
		}
	
		/**
		 * Add an entity factory to the virtual filesystem in selected mask.
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the factory as.
		 * @param fac The EntityFactory to add.
		 */
		protected void addFactory( PlatformContext ctx, URI ppath, EntityFactory fac )
		{
				// Verify existence of mountable factory
				MountableEntityFactory mfh = getMountableFactory( ctx );
				// When no mountable factory exists for the context, the factory is silently not
				// added.
				if( mfh != null )
						mfh.mount( ppath, fac );
		}
		/*
		 * Mount a filesystem path to the specified directory.
		 *
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param r the filesystem to mount
		 * @param rppath the path on the filesystem to mount.
		 */
		protected void addFilesystem( PlatformContext ctx, URI ppath, Filesystem r, URI rppath )
		{
				// Wrap the source filesystem in a factory and mount it.
				try{ addFactory( ctx, ppath, r.isDirectory( rppath ) ? new FilesystemEntityFactory( r, rppath ) : new FilesystemEntityFactory( r, new URI[] { rppath } ) ); }
				catch( RemoteException ex ) { }
		}
		/*
		 * Mount filesystem paths to the specified directory.
		 *
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param r the filesystem to mount
		 * @param rppath the paths on the filesystem to mount.
		 */
		protected void addFilesystem( PlatformContext ctx, URI ppath, Filesystem r, URI rppath[] )
		{
				// Pass to each sequentially.
				for( int i = 0; i < rppath.length; i++ )
						addFilesystem( ctx, ppath, r, rppath[i] );
		}
		
		/**
		 * Mount an entry from the local filesystem to the specified directory.
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the path on the local filesystem to mount.
		 */
	protected void addLocalEntry( PlatformContext ctx, URI ppath, URI rppath )
	{
	// This delegates to the generic path with the shared local filesystem instance.
	addFilesystem( ctx, ppath, LocalFilesystem.getInstance(), rppath );
	}
	
		/**
		 * Mount a path from the local filesystem to the specified directory.
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the path on the local filesystem to mount.
		 */
	protected void addLocalPath( PlatformContext ctx, URI ppath, String rppath )
	{
	// RemoteException from parsing or mounting is swallowed, so a failed path is skipped without
	// notice.
	try
	{
			Filesystem f = LocalFilesystem.getInstance();
	// The string path is parsed by the same filesystem instance that is mounted, so the URI
	// matches that filesystem.
	addFilesystem( ctx, ppath, f, f.parsePath( rppath ) );
	}
	catch( RemoteException ex ) { }
	}
	
		/*
		 * Adds an array of entity factories to the virtual filesystem in selection mask.
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the factory as.
		 * @param fac The EntityFactory array to add.
		 */
		protected void addFactories( PlatformContext ctx, URI ppath, EntityFactory[] fac )
		{
				// Loop over factory array
				for( int i = 0; i < fac.length; i++ )
						addFactory( ctx, ppath, fac[i] );
		}
		
		/**
		 * Mount entries from the local filesystem to the specified directory.
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the paths on the local filesystem to mount.
		 */
	protected void addLocalEntries( PlatformContext ctx, URI ppath, URI rppath[] )
	{
	// This delegates to the array form, which mounts each path in order under the same parent.
	addFilesystem( ctx, ppath, LocalFilesystem.getInstance(), rppath );
	}
	
		/**
		 * Mount paths from the local filesystem to the specified directory.
		 * @param ctx the PlatformContext selection mask
		 * @param ppath The parent directory path to add the filesystem's entities as.
		 * @param rppath the paths on the local filesystem to mount.
		 */
	protected void addLocalPaths( PlatformContext ctx, URI ppath, String rppath[] )
	{
		// Loop over path array.
		for( int i = 0; i < rppath.length; i++ )
			addLocalPath( ctx, ppath, rppath[i] );
	}
	
		/*
		 * Resets the layout: a new CDInfo and a platform factory holding
		 * one SMMEntityFactory per platform context.
		 */
	public void initialize()
		{
		// Assign major properties
				info = new CDInfo();

				// Apply factory wrapper
				PlatformEntityFactory pef = new PlatformEntityFactory( new SMMEntityFactory() );
				// The factory field holds the platform wrapper, so the getters take the non-filter
				// branch and cast it directly.
				factory = pef;
				
				// Assign factories to contexts
				pef.putFactory( new SMMEntityFactory(), isoContext );
				// Each platform gets its own SMMEntityFactory, so mounts and selections in one
				// context do not appear in another.
				pef.putFactory( new SMMEntityFactory(), jolietContext );
				// Calling initialize() again replaces info and every factory, dropping all earlier
				// entries and mounts.
				pef.putFactory( new SMMEntityFactory(), hfsContext );
		}
		
		/**
		 * Set internal CDInfo object to object provided by parameter.
		 * @param nfo the new CDInfo to use.
		 */
		public void setInfo( CDInfo nfo )
		{
		// Verify non-null
		if( nfo == null )
		throw new NullPointerException();
		
		// Assign, which is all
		info = nfo;
		}
		
		// Does nothing.
		public void close(){}
	}
	// LayoutWriter
