package com.torlaria.indexer;

import com.torlaria.util.BinarySearch;
import com.torlaria.util.RandomizedQuickSort;
import com.torlaria.util.SortableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class stores words in the form of byte arrays.  Arrays are compared
 * byte by byte using signed byte values; a shorter array that is a prefix
 * of a longer one comes first.
 */
public class ByteArrayStore implements SortableList {

    /**
     * Width of the fixed word slot in wordlist: the longest word in bytes at build time.
     */
    protected int recordSize;
    protected int wordCount;
    protected TextFilter normalizer;

    /**
     * wordlist starts with two ints, recordSize and wordCount. Then come wordCount records of
     * recordSize + 12 bytes each: an int length, the word padded to recordSize, and a long offset
     * into wordinfo. With recordSize 10, record 2 starts at 8 + 22 * 2 = 52, and its offset sits
     * at 52 + 4 + 10 = 66.
     */
    protected RandomAccessFile wordListFile;
    /**
     * wordinfo holds, for each word, an int byte count followed by that many bytes of VectorTable
     * data.
     */
    protected RandomAccessFile wordInfoFile;

    protected Vector indexes;
    protected Vector words;

    /**
     * Creates a read-only word list from a directory location.
     *
     * @param aStorageLocation the directory holding the index and word data
     * @exception IOException if access to files fails
     */
    public ByteArrayStore(File aStorageLocation) throws IOException {

        File storeFile;
        File wordList;
        File wordInfo;

        if (!aStorageLocation.exists() || !aStorageLocation.isDirectory()) {
            throw new IOException("Invalid database location");
        }

        // open the constant-size words
        wordList = new File(aStorageLocation, "wordlist");
        wordListFile = new RandomAccessFile(wordList, "r");

        recordSize = wordListFile.readInt();
        wordCount = wordListFile.readInt();

        wordInfo = new File(aStorageLocation, "wordinfo");
        wordInfoFile = new RandomAccessFile(wordInfo, "r");

        // read indexes

        storeFile = new File(aStorageLocation, "indexinfo");

        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new FileInputStream(storeFile));

            // Read order must match the write order in buildIndex: key list, extras, then the
            // mapper, which becomes the normalizer.
            indexes = (Vector) ois.readObject();
            words = (Vector) ois.readObject();
            normalizer = (TextFilter) ois.readObject();

            ois.close();

        } catch (Exception e) {
            // Any failure, including a missing class or a bad cast, becomes an IOException
            // carrying only the cause's text.
            throw new IOException(e.toString());
        }

    }

    /**
     * Returns the element at the specified location.
     *
     * @param aLocation the location of the element
     * @return the element at that location
     * @exception ArrayIndexOutOfBoundsException if the specified location is out
     * of range
     */
    public Object getElement(int aLocation) throws ArrayIndexOutOfBoundsException {

        Object ans;
        byte[] ba;
        int loc;
        int len;

        if (aLocation < 0 || aLocation >= wordCount) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Start of the record: skip the 8-byte header, then whole records of recordSize + 12
        // bytes.
        loc = 8 + (recordSize + 12) * aLocation;

        try {
            // move to position loc, and read the
            // record size of the word located at
            // aLocation

            wordListFile.seek(loc);
            len = wordListFile.readInt();

            ba = new byte[len];
            // Only len bytes are read; slot bytes past len are padding.
            wordListFile.read(ba);

            return ba;

        } catch (IOException e) {
            // I/O errors are printed and turn into a null result, which the comparison methods
            // treat as not equal and not ordered.
            e.printStackTrace(System.err);
        }

        return null;
    }

    /**
     * Returns true if the elements at location1 and location2 hold the same bytes.
     */
    public boolean sameAt(int aLocation1, int aLocation2) throws ArrayIndexOutOfBoundsException {

        byte[] w1 = (byte[]) getElement(aLocation1);
        byte[] w2 = (byte[]) getElement(aLocation2);

        if ((w1 == null) || (w2 == null)) {
            return false;
        }

        if (w1.length != w2.length) {
            return false;
        }

        for (int i = 0; i < w1.length; i++) {
            if (w1[i] != w2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if the object at location matches the element
     */
    public boolean matchesAt(Object anObject, int aLocation) throws ArrayIndexOutOfBoundsException {

        byte[] w1 = (byte[]) anObject;
        byte[] w2 = (byte[]) getElement(aLocation);

        if ((w1 == null) || (w2 == null)) {
            return false;
        }

        if (w1.length != w2.length) {
            return false;
        }

        for (int i = 0; i < w1.length; i++) {
            if (w1[i] != w2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if the element at location1 is before the element
     * at location2.  The method returns false if they are the same
     * value.
     */
    public boolean isOrderedAt(int aLocation1, int aLocation2) throws ArrayIndexOutOfBoundsException {

        byte[] w1 = (byte[]) getElement(aLocation1);
        byte[] w2 = (byte[]) getElement(aLocation2);

        if ((w1 == null) || (w2 == null)) {
            return false;
        }

        // Bytes compare signed, so a byte of 0xC3 (-61) sorts before 'a' (97). When one word is a
        // prefix of the other, the shorter comes first; equal words return false.
        int overlap = Math.min(w1.length, w2.length);

        for (int i = 0; i < overlap; i++) {
            if (w1[i] == w2[i]) {
                continue;
            }

            return (w1[i] < w2[i]);
        }

        return (w1.length < w2.length);
    }

    /**
     * Returns true if the Object object comes before the object at location,
     * based on simple ordering of the list.
     */
    public boolean shouldShift(Object anObject, int aLocation) throws ArrayIndexOutOfBoundsException {

        byte[] w1 = (byte[]) anObject;
        byte[] w2 = (byte[]) getElement(aLocation);

        if ((w1 == null) || (w2 == null)) {
            return false;
        }

        // Same ordering as isOrderedAt, with the given array on the left.
        int overlap = Math.min(w1.length, w2.length);

        for (int i = 0; i < overlap; i++) {
            if (w1[i] == w2[i]) {
                continue;
            }

            return (w1[i] < w2[i]);
        }

        return (w1.length < w2.length);
    }

    /**
     * Returns the first list read from the index info
     */
    public Vector getIndexes() {

        return indexes;

    }

    /**
     * Returns the second list read from the index info
     */
    public Vector getWords() {

        return words;

    }

    /**
     * Returns the listed indexes for word.
     * If the word cannot be found, then null is returned.
     *
     * @param aWord the word to lookup
     * @return the Index where the word is found
     */
    public VectorTable lookup(String aWord) {

        VectorTable tbl;
        String normalWord;

        // filter word
        normalWord = normalizer.filter(aWord);

        // A null from the filter means no entry. getBytes uses the platform charset, which must
        // match the one used in buildIndex or lookups miss.
        if (normalWord == null) {
            return null;
        }

        // lookup word
        tbl = findEntry(normalWord.getBytes());

        return tbl;
    }

    /**
     * Looks up the entry of a normalized word given as a byte array
     */
    private VectorTable findEntry(byte[] valArray) {

        int index;
        VectorTable tbl;

        // A word longer than every stored word cannot be present, so the search is skipped.
        if (valArray.length > recordSize) {
            return null;
        }

        // The search needs wordlist sorted in the order isOrderedAt and shouldShift define. With
        // no words the range is 0 to -1.
        index = BinarySearch.binarySearch(valArray, this, 0, wordCount - 1);

        if (index == -1) {
            return null;
        }

        // there is a matching element

        try {
            // seek it

            int loc = 8 + (recordSize + 12) * index;
            // Skip the length int and the word slot to reach the long offset into wordinfo.
            loc += recordSize + 4;

            wordListFile.seek(loc);
            long dbLoc = wordListFile.readLong();

            wordInfoFile.seek(dbLoc);

            int byteCount = wordInfoFile.readInt();

            // An entry with no data is reported like a missing word.
            if (byteCount == 0) {
                return null;
            }

            byte[] ba = new byte[byteCount];

            wordInfoFile.read(ba);

            ByteArrayInputStream bais = new ByteArrayInputStream(ba);
            DataInputStream dis = new DataInputStream(bais);

            tbl = new VectorTable();

            tbl.readData(dis);

            return tbl;

        } catch (Exception e) {
            // Any read or parse error is printed and reported as not found.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Not allowed on a read-only structure
     */
    public void setElement(Object anObject, int aLocation) throws ArrayIndexOutOfBoundsException {
    }

    /**
     * Not allowed on a read-only structure
     */
    public void swap(int location1, int location2) throws ArrayIndexOutOfBoundsException {
    }

    /**
     * Builds an index and stores it in the specified directory
     */
    public static void buildIndex(
            TableStore ts,
            WordIndex anIndex,
            String dirStr,
            IndexerListener anIndexerListener) throws IOException {

        // open the database files

        File dir = new File(dirStr);

        File indexFile;
        // Missing directories, parents included, are created; an existing plain file is rejected.
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("Index database path is a file");
            }
        } else {
            boolean ok = dir.mkdirs();
            if (!ok) {
                throw new IOException("Cannot create directory");
            }
        }
        if (!dir.canWrite()) {
            throw new IOException("Cannot write to directory");
        }

        indexFile = new File(dir, "indexinfo");

        File wlFile = new File(dir, "wordlist");
        File wiFile = new File(dir, "wordinfo");

        // indexInfo

        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(indexFile));
        // Write order is the constructor's read order. This stream stays open until the end of the
        // build.
        oos.writeObject(ts.getKeyList());
        oos.writeObject(ts.getExtras());
        oos.writeObject(ts.getMapper());

        // build sorted list array of words

        int maxRecord = 0;
        byte[] ba;

        Vector wordVec = new Vector();

        // add all words to the word vector, with maxRecord
        for (Enumeration e = anIndex.getWords(); e.hasMoreElements();) {
            ba = ((String) e.nextElement()).getBytes();
            wordVec.addElement(ba);

            // The longest word in bytes fixes the slot width for every record.
            int l = ba.length;
            if (l > maxRecord) {
                maxRecord = l;
            }
        }

        // sort

        intDebug(anIndexerListener, wordVec.size());

        RandomizedQuickSort qs = new RandomizedQuickSort();
        // Sorts in place. findEntry's binary search needs this order to agree with isOrderedAt.
        qs.sort(new ByteArrayVectorAdapter(wordVec), 0, wordVec.size() - 1);

        // write to file

        DataOutputStream dos = new DataOutputStream(new FileOutputStream(wlFile));
        DataOutputStream wordInfoFile = new DataOutputStream(new FileOutputStream(wiFile));
        DataOutputStream dataos;

		// optimize writing - write to a byte array

        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        dataos = new DataOutputStream(baos);

        // open the constant-size words

        dos.writeInt(maxRecord);
        dos.writeInt(wordVec.size());

        // write word list
        // and word info

        VectorTable values;

        String word;
        long fileLocation = 0;
        // Reused for every word without clearing, so bytes past a word's length may hold leftovers
        // of a longer earlier word. Readers go by the length prefix.
        byte[] wArray = new byte[maxRecord];

        long displayTime = 0;

        for (int i = 0, n = wordVec.size() - 1; i <= n; i++) {
            ba = (byte[]) wordVec.elementAt(i);

            // every 2 seconds, and for the last word, report the current word

            word = new String(ba);

            if (anIndexerListener != null) {
                displayTime = handleIndexerListener(anIndexerListener, i, n, word, displayTime);
            }

            // write to dos
            arrayCopy(ba, wArray);
            // Record layout is length, padded word, offset: recordSize + 12 bytes in all.
            dos.writeInt(ba.length);
            dos.write(wArray);						// fixed length
            dos.writeLong(fileLocation);			// pointer

            values = anIndex.lookup(word);

            // write values to dataos

            baos.reset();
            // Serialize into memory first so the byte count can be written before the data.
            try {
                values.writeData(dataos);
                dataos.flush();

                wordInfoFile.writeInt(baos.size());
                baos.writeTo(wordInfoFile);

                // Next entry's offset is this one plus the 4-byte count and the data.
                fileLocation += 4 + baos.size();

            } catch (IOException e) {
                e.printStackTrace(System.err);
                throw e;
            }
        }

        oos.close();
        wordInfoFile.close();
        dos.close();

        if (com.melrovia.FsEntry.debug) {
            VectorTable.flag++;
        }
    }

    private static long handleIndexerListener(IndexerListener anIndexerListener, int i, int n, String word, long displayTime) {
        long currentTime = System.currentTimeMillis();
        // Reports the first word, then at most once per 2000 ms, and always the last word (i ==
        // n).
        if (currentTime > displayTime || i == n) {
            try {
                anIndexerListener.logMessage(i, word);
            } catch (java.rmi.RemoteException e) {
            }
            displayTime = System.currentTimeMillis() + 2000;
        }
        return displayTime;
    }

    private static void arrayCopy(byte[] src, byte[] dest) {

        // dest must hold at least src.length bytes; it is sized to the longest word.
        System.arraycopy(src, 0, dest, 0, src.length);

    }

    /**
     * Returns an enumeration of all elements in the list
     */
    public Enumeration elements() {

        return new ByteArrayEnumeration(this);
    }

    /**
     * Tells the listener how many words are about to be sorted; a null listener is ignored.
     */
    private static void intDebug(IndexerListener anIndexerListener, int size) {
        if (anIndexerListener != null) {
            try {
                anIndexerListener.sortingWords(size);
            } catch (java.rmi.RemoteException e) {
            }
        }
    }
}
