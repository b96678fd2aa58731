package com.melrovia;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TimeZone;

/**
 * Writes a CD image of a tree of entities: an ISO 9660 volume with Rock Ridge and Joliet, an
 * Apple HFS volume, or a hybrid of them, as the CDInfo settings ask. The volumes share the data
 * of their files. Listeners hear of every step, and decide what happens when writing fails.
 */
public class IsoImageWriter
{
  public static boolean verbose = false;

  /** Seconds from 1904-01-01, the HFS epoch, to 1970-01-01 */
  private static final long HFS_EPOCH_OFFSET = 2082844800L;

  /** Least time in milliseconds between two progress events of the writing streams */
  private static final long EPOCH = 250L;
  /**
   * Time of the last progress event, shared by all writers so that events stay at least EPOCH
   * apart.
   */
  private static long sharedTime = 0L;

  private static final String[] VOLUME_TYPES = { "ISO9660", "Joliet", "HFS" };

  CDInfo cdInfo;
  EntityFactory root;
  long startBlock;
  HfsAllocator allocator;
  long startTime;
  int sectorSize = 2048;
  WriteListener listener = null;
  /** The ISO, Joliet and HFS volumes, by index; null for those not written */
  DirectoryEntry[] volumes = new DirectoryEntry[3];

  public IsoImageWriter(CDInfo info, EntityFactory root)
  {
    this(info, root, 0L);
  }

  /**
   * @param startBlock the block at which the image begins, for a later session of a disc
   */
  public IsoImageWriter(CDInfo info, EntityFactory root, long startBlock)
  {
    this.cdInfo = info;
    this.root = root;
    this.startBlock = startBlock;
  }

  public CDInfo getCDInfo() { return cdInfo; }

  DirectoryEntry getVolume(int index) { return volumes[index]; }

  public void addListener(WriteListener l) { listener = ListenerChain.combine(listener, l); }

  /**
   * Sets the text written into the application use area of the primary volume descriptor.
   */
  public void setData(byte[] data) { cdInfo.setApplicationUseData(data); }

  /**
   * The last block allocated so far; the last block of the image once it is laid out.
   */
  public long getLastBlock() { return (allocator == null) ? startBlock - 1 : allocator.nextBlock - 1; }

  /**
   * Lays out the image and writes it to the stream, which is left open. An error while writing
   * goes to the listeners: MODE_SKIP fills the rest of that part with zeros, MODE_RETRY writes it
   * again, anything else ends the writing with the error.
   */
  public void writeImage(OutputStream out) throws IOException
  {
    startTime = System.currentTimeMillis();
    if (listener != null) listener.onBuildStart(this);
    boolean iso = cdInfo.isIsoEnabled();
    boolean hfs = cdInfo.isMacHFSEnabled();
    allocator = new HfsAllocator(this, sectorSize, startBlock, cdInfo.getSortOrder());
    allocator.setHfsPadding(hfs);
    // Cleared on every write, so volumes left over from a previous write cannot be written again.
    volumes = new DirectoryEntry[3];

    // system area: the HFS partition map, boot blocks, MDB and bitmap, padded to 16 blocks
    MasterDirectoryBlock mdb = null;
    // 16 blocks of 2048 bytes, 32768 bytes, before the first volume descriptor.
    long systemArea = 16L * sectorSize;
    if (hfs)
    {
      mdb = new MasterDirectoryBlock(this, allocator);
      systemArea -= mdb.getSectionOffset();
    }
    allocator.createSection(new ZeroPadding((int) systemArea), systemArea, true);

    if (iso)
    {
      WriteOptions isoOptions = createOptions(0, PlatformContext.FS_ISO | PlatformContext.FS_ROCKRIDGE, "ASCII", root);
      isoOptions.interchangeLevel = cdInfo.getIsoLevel();
      // The primary descriptor, then Joliet's supplementary one, then the terminator, which ISO
      // 9660 requires to end the set.
      allocator.createSection(new PrimaryVolumeDescriptor(this, isoOptions), sectorSize, true);
      if (cdInfo.isJolietEnabled())
      {
        EntityFactory joliet = root;
        if (cdInfo.getJolietAutorun() != null)
          joliet = new DemoEntityFactory("[autorun]\r\nopen=" + cdInfo.getJolietAutorun() + "\r\n", "AUTORUN.INF", root);
        WriteOptions jolietOptions = createOptions(1, PlatformContext.FS_JOLIET, "Unicode", joliet);
        jolietOptions.interchangeLevel = 3;
        allocator.createSection(new SupplementaryVolumeDescriptor(this, "Unicode", jolietOptions), sectorSize, true);
      }
      allocator.createSection(new TerminatorVolumeDescriptor(), sectorSize, true);

      // iso.gensysuse asks for the system use (Rock Ridge) records even when Rock Ridge is off
      isoOptions.tree = (cdInfo.isRockRidgeEnabled() || Boolean.getBoolean("iso.gensysuse"))
          ? new RockRidgeCatalog(this, isoOptions) : new DescriptorSource(this, isoOptions);
      buildTree(isoOptions);
      // Set only when createOptions ran for index 1, that is, when Joliet is enabled.
      if (volumes[1] != null)
      {
        WriteOptions jolietOptions = (WriteOptions) volumes[1];
        jolietOptions.tree = new DescriptorSource(this, jolietOptions);
        buildTree(jolietOptions);
      }
    }

    if (hfs)
    {
      MacCharsetMap map = new MacCharsetMap();
      map.recordLength = 2;
      map.owner = root;
      map.platform = new PlatformContext(PlatformContext.FS_MACHFS);
      map.encodingName = cdInfo.getEncoding();
      map.finished = cdInfo.isIncludeDatabase();
      map.tree = mdb;
      volumes[2] = map;
      // Starts at 1 for the root folder; addHfsEntries counts the others, and extentSize counts
      // files.
      map.extentCount = 1;
      // The HFS volume walks root itself, so it never gets the Joliet AUTORUN.INF.
      addHfsEntries(map, map.owner.getEntity(EntityURI.getRoot2(), map.platform));
      map.catalog = new ExtentsOverflowFile(this);
      map.fileSet = new HfsCatalog(this);
    }

    if (verbose) System.out.println("IsoImageWriter: allocating");
    // Every section must have been requested before this, and locateExtents needs the allocation
    // made here.
    allocator.allocate();
    // Only the ISO and Joliet volumes have a tree; index 2 holds the HFS map.
    for (int i = 0; i < 2; i++)
      if (volumes[i] != null) ((WriteOptions) volumes[i]).tree.locateExtents();
    if (listener != null) listener.onImageSize(this, allocator.getTotalBlocks() * sectorSize);

    boolean noFiles = Boolean.getBoolean("cdew.nofiles");
    long position = startBlock;
    // Taken once, after allocation, so every section's progress refers to the same last block.
    long lastBlock = getLastBlock();
    for (int i = 0; i < allocator.sections.size(); i++)
    {
      FileSection section = (FileSection) allocator.sections.elementAt(i);
      Visitor entity = allocator.getEntity(section);
      // cdew.nofiles writes the image structures only, up to the first file
      if (noFiles && entity instanceof FsEntry) break;
      // Gaps between sections are written as zeros so each section starts at its allocated block.
      if (section.getAllocation() > position)
        writeZeros(out, (section.getAllocation() - position) * sectorSize);
      writeSection(out, section, entity, lastBlock);
      // Rounds the section's bytes up to whole blocks, 5000 bytes taking 3 of 2048; max keeps
      // position from moving back.
      position = Math.max(position,
          section.getAllocation() + (section.getOffset() + sectorSize - 1) / sectorSize);
    }
    if (listener != null) listener.onDone(this);
  }

  /**
   * Writes one section through a progress stream that keeps it to its size, then pads it to whole
   * blocks. On a retry the bytes already written are not written again.
   */
  private void writeSection(OutputStream out, FileSection section, Visitor entity, long lastBlock)
    throws IOException
  {
    long written = 0;
    for (;;)
    {
      // On a retry the bytes already passed to out are dropped rather than written twice.
      OutputStream target = (written == 0) ? out : new SkipOutputStream(out, written);
      ProgressOutputStream pos = new ProgressOutputStream(this, target, section.getOffset(),
          section.getAllocation(), lastBlock, entity, sectorSize);
      try
      {
        entity.visit(new BinaryOutputWriter(pos, (int) section.getOffset()));
        pos.close();
        return;
      }
      catch (IOException e)
      {
        int mode = (listener == null) ? -1 : listener.onError(this, e, entity.toString());
        if (mode == WriteListener.MODE_SKIP)
        {
          pos.close();
          return;
        }
        if (mode != WriteListener.MODE_RETRY) throw e;
        // Keeps the furthest point reached, so a retry that failed sooner does not rewrite bytes
        // already passed on.
        written = Math.max(written, pos.count);
      }
    }
  }

  private WriteOptions createOptions(int index, int mask, String encoding, EntityFactory owner)
  {
    WriteOptions options = new WriteOptions();
    // recordLength holds the volume index, 0 ISO9660 or 1 Joliet, which volumeTypeName and
    // progress events use.
    options.recordLength = index;
    options.owner = owner;
    options.platform = new PlatformContext(mask);
    options.name = encoding;
    volumes[index] = options;
    return options;
  }

  private void buildTree(WriteOptions options)
  {
    if (verbose) System.out.println("IsoImageWriter: building " + options.tree);
    // Progress 0 of 1 before the tree is built, 1 of 1 after.
    notifyProgress(options.recordLength, 0L, 1L, 0L);
    options.tree.initialize();
    options.tree.createSection();
    notifyProgress(options.recordLength, 0L, 1L, 1L);
  }

  /**
   * Counts the folders and files of the HFS volume and gives each file and resource fork its
   * section.
   */
  private void addHfsEntries(MacCharsetMap map, BaseEntry dir)
  {
    FsEntry[] entries = map.owner.listEntries(dir.getUri(), map.platform);
    // A folder that cannot be listed adds nothing.
    if (entries == null) return;
    for (int i = 0; i < entries.length; i++)
    {
      if (entries[i] instanceof BaseEntry)
      {
        map.extentCount++;
        addHfsEntries(map, (BaseEntry) entries[i]);
      }
      else if (entries[i] instanceof StreamEntity)
      {
        StreamEntity file = (StreamEntity) entries[i];
        map.extentSize++;
        allocator.sectionForSize(file, file.getDataLength());
        if (file instanceof FileInfoEntity && ((FileInfoEntity) file).getKind() != null)
        {
          ResourceFork fork = ((FileInfoEntity) file).getKind();
          // A file's resource fork gets a section of its own, apart from its data.
          allocator.sectionForSize(fork, fork.getLength());
        }
      }
    }
  }

  /**
   * Makes the writer ready to write its image again, after it was cancelled or finished.
   */
  public void restart()
  {
    allocator = null;
    volumes = new DirectoryEntry[3];
  }

  void notifyEntity(FsEntry entry)
  {
    if (listener != null) listener.onFound(this, entry);
  }

  void notifyFile(long start, long lastBlock, Visitor entity)
  {
    if (listener != null) listener.onAllocate(this, start, lastBlock, entity);
  }

  void notifyProgress(int volume, long start, long length, long position)
  {
    if (listener != null) listener.onVolume(this, volume, start, length, position);
  }

  void notifyRange(long start, long end, long position, Visitor entity)
  {
    if (listener != null) listener.onWrite(this, start, end, position, entity);
  }

  /** Seconds since 1904-01-01 in local time, as HFS keeps its dates */
  static long toHfsDate(long javaMillis)
  {
    // Time 0 in a zone at UTC gives 2082844800, the 66 years and 17 leap days between the epochs.
    return (javaMillis + TimeZone.getDefault().getOffset(javaMillis)) / 1000L + HFS_EPOCH_OFFSET;
  }

  static long fromHfsDate(long hfsSeconds)
  {
    long local = (hfsSeconds - HFS_EPOCH_OFFSET) * 1000L;
    return local - TimeZone.getDefault().getOffset(local);
  }

  /**
   * The name in ISO 9660 d-characters, as a volume identifier: upper case, other characters
   * replaced with '_'.
   */
  public static String toIsoName(String name)
  {
    return toCharacters(name, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_");
  }

  /**
   * The text in ISO 9660 a-characters, for the identifiers of the volume descriptor below
   * level 3: upper case, other characters replaced with '_'.
   */
  static String toJolietName(String text)
  {
    return toCharacters(text, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_ !\"%&'()*+,-./:;<=>?");
  }

  private static String toCharacters(String text, String allowed)
  {
    // Upper case can change the length, as "straße" becomes "STRASSE", so the loop runs over the
    // buffer.
    StringBuffer buffer = new StringBuffer(text.toUpperCase());
    for (int i = 0; i < buffer.length(); i++)
      if (allowed.indexOf(buffer.charAt(i)) == -1) buffer.setCharAt(i, '_');
    return buffer.toString();
  }

  /** The name of a volume index: 0 ISO9660, 1 Joliet, 2 HFS */
  static String volumeTypeName(int type)
  {
    // Any other index is shown as its number.
    return (type >= 0 && type < VOLUME_TYPES.length) ? VOLUME_TYPES[type] : String.valueOf(type);
  }

  static void setSharedTime(long time) { sharedTime = time; }

  static long getSharedTime() { return sharedTime; }

  static long getEpoch() { return EPOCH; }

  static void writeZeros(OutputStream out, long count) throws IOException
  {
    new BinaryOutputWriter(out, 0).writeRepeatedBytes(0, count);
  }

  /**
   * Drops the bytes of a section already written before a retry.
   */
  private static class SkipOutputStream extends FilterOutputStream
  {
    private long skip;

    SkipOutputStream(OutputStream out, long skip)
    {
      super(out);
      this.skip = skip;
    }

    public void write(int b) throws IOException
    {
      if (skip > 0) skip--; else out.write(b);
    }

    public void write(byte[] data, int start, int size) throws IOException
    {
      // With 100 to skip, a write of 60 drops all 60; the next write of 60 drops 40 and passes on
      // 20.
      int dropped = (int) Math.min(skip, size);
      skip -= dropped;
      if (size > dropped) out.write(data, start + dropped, size - dropped);
    }
  }
}
