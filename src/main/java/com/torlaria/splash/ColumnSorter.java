package com.torlaria.splash;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import com.torlaria.util.RandomizedQuickSort;
import com.torlaria.util.SortableList;

/**
 * Table model that sorts the rows of a wrapped model on its sort columns.
 */
public class ColumnSorter extends DelegatingTableModel implements SortableList {

    private static final Collator collator = Collator.getInstance();

    public static boolean debug = false;

    /**
     * Set the collator's strength to its most precise value to make sure
     * ignorable character impact is valid.
     */
    static {
        collator.setStrength(Collator.IDENTICAL);
    }

    /**
     * Collator keys
     */
    CollationKey[][] keyCache = null;

    /**
     * The row index. All sorting effects this.
     */
    Integer[] rowIndex;

    /**
     * Columns to sort on.
     */
    int[] sortColumns = new int[5];

    /**
     * Determines if this is sorting in ascending order.
     */
    boolean ascending = true;

    private final RandomizedQuickSort quickSorter = new RandomizedQuickSort();

    /**
     * Loaded lazily by name on the first compare and cached; see loadClass.
     */
    static Class numberClass;

    static Class dateClass;

    static Class booleanClass;

    /**
     * Without a model, rowIndex is empty and the counts give 0. setModel must come before any
     * value access.
     */
    public ColumnSorter() {
        ascending = true;
        initSortColumns();
        this.rowIndex = new Integer[0];
    }

    public ColumnSorter(TableModel model) {
        ascending = true;
        initSortColumns();
        setModel(model);
    }

    /**
     * Attaches a sort column listener to the table.
     * 
     * @param table
     */
    public void addSortListener(JTable table) {
        // Rows only: column selection is turned off before header clicks start sorting.
        table.setColumnSelectionAllowed(false);
        ColumnHeaderClickListener listener = new ColumnHeaderClickListener(
                this, table);
        table.getTableHeader().addMouseListener(listener);
    }

    /**
     * Queries the row count of the wrapped model.
     */
    public void syncRows() {
        model.getRowCount();
    }

    /**
     * ClassLoader proxy.
     * 
     * @param name
     * @return Class for package name, name
     * @exception NoClassDefFoundError
     */
    static Class loadClass(String name) {
        Class ans;
        try {
            // A missing class becomes an error, not a checked exception, so callers need no try.
            ans = Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return ans;
    }

    /**
     * Compares two rows on the sort columns, reversed for descending order.
     * 
     * @param modelRow1
     *            first row.
     * @param modelRow2
     *            seconde row.
     * @return value>0, model value for the first argument is greater than that
     *         of the second.<br>
     *         value==0, model value is the same.<br>
     *         value<0, model value is less than that of the second.
     */
    public int compareRows(int modelRow1, int modelRow2) {
        // sortColumns lists the sort levels in order and ends at the first -1. Later levels break
        // ties of earlier ones. Descending flips each result, so null cells then come last.
        for (int level = 0, n = sortColumns.length; level < n; ++level) {
            int column = sortColumns[level];
            if (column == -1) {
                break;
            }
            int result = compareCells(modelRow1, modelRow2, column);
            if (result != 0) {
                return ascending ? result : -result;
            }
        }
        return 0;
    }

    public int compareValues(Class columnType, Object val1, Object val2,
            int modelRow1, int modelRow2, int columnIndex) {
        // Only direct subclasses of Number, such as Integer or Double, take this branch. The
        // column class is tested, not the class of the value.
        if (columnType.getSuperclass() == (numberClass != null ? numberClass
                : (numberClass = loadClass("java.lang.Number")))) {
            double s1 = ((Number) val1).doubleValue();
            double s2 = ((Number) val2).doubleValue();
            if (s1 < s2) {
                return -1;
            } else if (s1 > s2) {
                return 1;
            }
            return 0;
        }
        // Dates compare by their millisecond time.
        if (columnType == (dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")))) {
            long n1 = ((Date) val1).getTime();
            long n2 = ((Date) val2).getTime();
            if (n1 < n2) {
                return -1;
            } else if (n1 > n2) {
                return 1;
            }
            return 0;

        }
        if (columnType == (booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean")))) {
            boolean b1 = ((Boolean) val1).booleanValue();
            boolean b2 = ((Boolean) val2).booleanValue();
            // false sorts before true.
            if (b1 == b2) {
                return 0;
            } else if (b1) {
                return 1;
            }
            return -1;
        }
        // Compare as string; get data from collation key cache
        CollationKey key1 = keyCache[columnIndex][modelRow1];
        // Keys are cached per column and model row and computed on first use.
        // keyCache[columnIndex] must already cover the row, which resizeKeyCache ensures for the
        // sort columns.
        if (key1 == null) {
            key1 = keyCache[columnIndex][modelRow1] = collator
                    .getCollationKey(val1.toString());
        }
        CollationKey key2 = keyCache[columnIndex][modelRow2];
        if (key2 == null) {
            key2 = keyCache[columnIndex][modelRow2] = collator
                    .getCollationKey(val2.toString());
        }
        // The key result is reduced to -1, 0 or 1.
        int n = key1.compareTo(key2);
        if (n < 0) {
            return -1;
        } else if (n > 0) {
            return 1;
        }
        return 0;
    }
    
    
    /**
     * Compares two cells, normalized for empty values.
     * <br>
     * Call overload of this
     * when the type is known before hand.
     * 
     * @param modelRow1
     * @param modelRow2
     * @param columnIndex
     * @return the comparison of the two cells, null values first.
     */
    public int compareCells(int modelRow1, int modelRow2, int columnIndex) {
        // The column class comes from the wrapped model and picks the comparison branch.
        Class type = model.getColumnClass(columnIndex);
        TableModel data = model;

        Object por1 = data.getValueAt(modelRow1, columnIndex);
        Object rov2 = data.getValueAt(modelRow2, columnIndex);

        // Nulls come before any value. Two nulls are equal and never reach compareValues.
        if ((por1 == null) && (rov2 == null)) {
            return 0;
        } else if (por1 == null) {
            return -1;
        } else if (rov2 == null) {
            return 1;
        }
        return compareValues(type,por1, rov2, modelRow1, modelRow2, columnIndex);
    }
    
    /**
     * Element at index
     */
    public Object getElement(int index) throws ArrayIndexOutOfBoundsException {
        // Returns the model row index as an Integer, not a row value.
        return rowIndex[index];
    }

    /**
     * Compares two rows.
     * 
     * @param index1
     *            numeric row.
     * @param index2
     *            numeric row.
     * @return true if and only if the two rows compare equal.
     */
    public boolean sameAt(int index1, int index2)
            throws ArrayIndexOutOfBoundsException {
        return compareRows(rowIndex[index1].intValue(), rowIndex[index2]
                .intValue()) == 0;
    }

    /**
     * Matches rows at the argument index
     * 
     * @return true and only if the items in obj, is a row and it's values match
     *         those contained at index
     */
    public boolean matchesAt(Object obj, int index)
            throws ArrayIndexOutOfBoundsException {
        // obj is an Integer model row, as held in rowIndex.
        return compareRows(((Integer) obj).intValue(),
                rowIndex[index].intValue()) == 0;
    }

    /**
     * Compares two rows.
     * 
     * @return true if and only if the index of the first is lower than the
     *         next.
     */
    public boolean isOrderedAt(int index1, int index2)
            throws ArrayIndexOutOfBoundsException {
        return compareRows(rowIndex[index1].intValue(), rowIndex[index2]
                .intValue()) < 0;
    }

    /**
     * Determines if obj should be shifted up on the list, i.e. its data is less
     * than element.
     * 
     * @return true if and only if the value of obj is less than the element at
     *         index.
     */
    public boolean shouldShift(Object obj, int index)
            throws ArrayIndexOutOfBoundsException {
        return compareRows(((Integer) obj).intValue(),
                rowIndex[index].intValue()) < 0;
    }

    /**
     * Simply returns ascending.
     */
    public boolean isAscending() {
        return ascending;

    }

    /**
     * View to data mappings
     */
    public Object getValueAt(int aRow, int aColumn) {
        // View row i shows model row rowIndex[i]. Rows past rowIndex give null, as rowIndex can
        // lag a model change until tableChanged rebuilds it.
        syncRows();
        if (aRow >= rowIndex.length) {
            return null;
        }
        return model.getValueAt(rowIndex[aRow].intValue(), aColumn);
    }

    /**
     * Makes sure the key cache holds a cleared array for the column,
     * reallocating the cache when it is too small.
     * 
     * @param column
     */
    private void resizeKeyCache(int column) {
        if ((keyCache == null) || (keyCache.length <= column)) {
            keyCache = new CollationKey[column + 1][];
        }
        // The array is sized by the row count, since keys are indexed by model row.
        if ((keyCache[column] == null)
                || (keyCache[column].length < getRowCount())) {
            keyCache[column] = new CollationKey[getRowCount()];
        }
        CollationKey[] tmp = keyCache[column];
        // Clearing every key forces the keys to be rebuilt from current values during this sort.
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = null;
        }
    }

    /**
     * Sorts on first column.
     */
    private void initSortColumns() {
        // Default is to sort on column 0 only; -1 marks an unused level.
        sortColumns[0] = 0;
        for (int i = 1; i < sortColumns.length; i++) {
            sortColumns[i] = -1;
        }
    }

    /**
     * resets rowIndex to identity(even if previously changed)
     */
    public void reallocateRows() {
        // Identity order: view row i is model row i until sort reorders it.
        int rowCount = model.getRowCount();
        rowIndex = new Integer[rowCount];
        for (int row = 0; row < rowCount; row++) {
            rowIndex[row] = new Integer(row);
        }
    }

    /**
     * Sets an element at location index.
     */
    public void setElement(Object obj, int index)
            throws ArrayIndexOutOfBoundsException {
        rowIndex[index] = (Integer) obj;
    }

    public void setModel(TableModel model) {
        super.setModel(model);

        // Rebuild, then sort, so a new model shows sorted at once.
        reallocateRows();
        sort(this);
    }

    public void setValueAt(Object aValue, int aRow, int aColumn) {
        syncRows();
        if (aRow >= rowIndex.length) {
            return;
        }
        model.setValueAt(aValue, rowIndex[aRow].intValue(), aColumn);
    }

    /**
     * Sorts the row index on the sort columns, clearing the key cache of each
     * sort column first.
     */
    public void sort(Object obj) {
        if (debug) {
            System.err.println("TableSorter.sort called");
        }

        syncRows();

        if (debug) {
            System.err.println("Initializing collator key arrays");
        }
        // Only the active levels, up to the first -1, get a cleared key cache.
        for (int i = 0; i < sortColumns.length; i++) {
            int column = sortColumns[i];
            if (column == -1) {
                break;
            }
            resizeKeyCache(column);
        }
        if (debug) {
            System.err.print("Sorting " + (rowIndex.length - 1)
                    + " items...");
        }
        // Bounds are inclusive, 0 to the last index. An empty model passes 0 and -1.
        quickSorter.sort(this, 0, rowIndex.length - 1);
        if (debug) {
            System.err.println("done");
        }
    }

    /**
     * Sort by column
     * 
     * @param column
     */
    public void sortByColumn(int column) {
        // Always ascending.
        setSortColumn(column, true);
    }

    /**
     * Sort by column, with the descendingness boolean.
     * 
     * @param column
     * @param ascending
     */
    public void setSortColumn(int column, boolean ascending) {
        this.ascending = ascending;
        // Only the first level changes; later levels keep their columns.
        sortColumns[0] = column;
        sort(this);
        // A full change event from this model, so the table rereads every row. super is called so
        // this class's own tableChanged does not rebuild and re-sort again.
        super.tableChanged(new TableModelEvent(this));
    }

    /**
     * swaps two indices
     */
    public void swap(int index1, int index2)
            throws ArrayIndexOutOfBoundsException {
        Integer tmp = rowIndex[index1];
        rowIndex[index1] = rowIndex[index2];
        rowIndex[index2] = tmp;
    }

    /**
     * Notifies any listeners about the update. Also added the logic to sort
     * upon an update. By calling the super class it potentially allows higher
     * classes (like JTable) to do its own special things to this event.
     * 
     * @see javax.swing.event.TableModelEvent
     * @see javax.swing.event.TableModelListener
     */
    public void tableChanged(TableModelEvent event) {
        // The identity order is rebuilt before sorting, so row count changes in the wrapped model
        // are picked up. Listeners are told only afterwards, so they read sorted rows.
        reallocateRows();
        sort(this);
        super.tableChanged(event);
    }
}
