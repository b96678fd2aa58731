package com.melrovia;

import com.torlaria.util.PatternMatch;
import com.torlaria.util.SortableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.Vector;

/**
 * The type definitions that give HFS files their type and creator codes. A file is typed by the
 * first definition whose file-name patterns match its name; failing that, when content checking is
 * on, by the first whose magics match its content; failing both, by the default definition.
 * <p>
 * A types file holds one row per line, tokens separated by blanks, quotes around tokens with
 * blanks (octal escapes such as "\211" give any byte) and '#' starting a comment:
 * <pre>
 * type    "Name" TYPE CREATOR   starts a definition
 * default "Name" TYPE CREATOR   starts the definition for files matching no other
 * name    pattern...            file-name patterns of that definition ("*.txt")
 * magic   regex [required]      a regular expression the leading content must match
 * </pre>
 */
public class TypeMapper
    implements Serializable, Cloneable, SortableList {
    static final long serialVersionUID = -3311489012569417365L;

    Vector typeDefs = new Vector();

    TypeDef defaultTypeDef = null;

    ContentOptions contentOptions = new ContentOptions();

    public TypeMapper() {
    }

    /**
     * Finds the type definition for a file, or the default one (which may be null) if none
     * matches.
     */
    public TypeDef findType(StreamEntity entity) {
        // All name patterns are tried before any content is read, so a name match always wins over
        // a magic match.
        for (int i = 0; i < typeDefs.size(); i++) {
            TypeDef def = (TypeDef) typeDefs.elementAt(i);
            if (def.matchesText(entity.getName()))
                return def;
        }
        // Content is read only when content checking is on; otherwise a file matching no name
        // pattern gets the default definition.
        if (contentOptions.isCheckContent()) {
            for (int i = 0; i < typeDefs.size(); i++) {
                TypeDef def = (TypeDef) typeDefs.elementAt(i);
                InputStream in = null;
                try {
                    // matchesStream may close or consume the stream, so each definition gets its own
                    in = entity.openStream();
                    if (def.matchesStream(in))
                        return def;
                }
                catch (IOException ex) {
                    // A stream that fails to open or read ends the search with the default
                    // definition; later definitions are not tried.
                    return defaultTypeDef;
                }
                finally {
                    // A failed close is ignored, since the result has already been decided.
                    try {
                        if (in != null)
                            in.close();
                    }
                    catch (IOException ex) {
                    }
                }
            }
        }
        // May be null when no default row was loaded and none was set.
        return defaultTypeDef;
    }

    /**
     * Adds the definitions of a types file to this mapper.
     *
     * @exception IOException if reading fails or a row is not understood
     */
    public void load(Reader reader) throws IOException {
        TokenRowReader rows = new TokenRowReader(reader);
        TypeDef current = null;
        for (String[] row = rows.nextRow(); row != null; row = rows.nextRow()) {
            // A type or default row needs exactly name, type and creator; any other token count
            // falls through to the error below.
            if ((row[0].equals("type") || row[0].equals("default")) && row.length == 4) {
                current = new TypeDef(row[1], row[2], row[3]);
                // Type rows are appended in file order, the order findType tries them; a later
                // default row replaces an earlier one.
                if (row[0].equals("type"))
                    addTypeDef(current);
                else
                    defaultTypeDef = current;
            }
            else if (row[0].equals("name") && current != null && row.length > 1) {
                for (int i = 1; i < row.length; i++)
                    current.addPattern(new PatternMatch(row[i]));
            }
            else if (row[0].equals("magic") && current != null
                     && (row.length == 2 || (row.length == 3 && row[2].equals("required")))) {
                // A third token can only be "required" here, so its presence alone marks the magic
                // as required.
                current.addMagic(new Magic(row[1], row.length == 3));
                // setMagics recomputes whether a magic is required
                current.setMagics(current.getMagics());
            }
            else {
                // The line number is that of the row just read, not of the next one.
                throw new IOException("Invalid type definition at line "
                                      + rows.getPreviousLineNumber());
            }
        }
    }

    /**
     * Definitions are cloned one by one, and of the content options only the check-content flag is
     * carried over.
     */
    public Object clone() {
        TypeMapper copy = new TypeMapper();
        for (int i = 0; i < typeDefs.size(); i++)
            copy.typeDefs.addElement(((TypeDef) typeDefs.elementAt(i)).clone());
        if (defaultTypeDef != null)
            copy.defaultTypeDef = (TypeDef) defaultTypeDef.clone();
        copy.contentOptions.setCheckContent(contentOptions.isCheckContent());
        return copy;
    }

    public void addTypeDef(TypeDef def) {
        typeDefs.addElement(def);
    }

    public void removeTypeDef(TypeDef def) {
        typeDefs.removeElement(def);
    }

    public TypeDef getDefaultTypeDef() {
        return defaultTypeDef;
    }

    public void setDefaultTypeDef(TypeDef def) {
        defaultTypeDef = def;
    }

    /**
     * @exception IllegalArgumentException if the index is out of range
     */
    public Object get(int index) {
        // Out-of-range indexes give IllegalArgumentException here, while the SortableList methods
        // below let Vector throw ArrayIndexOutOfBoundsException.
        if (index < 0 || index >= typeDefs.size())
            throw new IllegalArgumentException("No type definition at " + index);
        return typeDefs.elementAt(index);
    }

    public int size() {
        return typeDefs.size();
    }

    // SortableList: definitions are sorted by name, ignoring case
    private static String nameOf(Object obj) {
        return ((TypeDef) obj).getName();
    }

    public Object getElement(int index) throws ArrayIndexOutOfBoundsException {
        return typeDefs.elementAt(index);
    }

    public boolean sameAt(int a, int b) throws ArrayIndexOutOfBoundsException {
        return matchesAt(typeDefs.elementAt(a), b);
    }

    public boolean matchesAt(Object obj, int index) throws ArrayIndexOutOfBoundsException {
        // Case is ignored, so "Text" and "text" count as the same name.
        return nameOf(obj).compareToIgnoreCase(nameOf(typeDefs.elementAt(index))) == 0;
    }

    public boolean isOrderedAt(int a, int b) throws ArrayIndexOutOfBoundsException {
        return shouldShift(typeDefs.elementAt(a), b);
    }

    public boolean shouldShift(Object obj, int index) throws ArrayIndexOutOfBoundsException {
        // True only when obj sorts strictly before the element; equal names do not shift, so their
        // order is kept.
        return nameOf(obj).compareToIgnoreCase(nameOf(typeDefs.elementAt(index))) < 0;
    }

    public void setElement(Object obj, int index) throws ArrayIndexOutOfBoundsException {
        typeDefs.setElementAt(obj, index);
    }

    public void swap(int a, int b) throws ArrayIndexOutOfBoundsException {
        Object temp = typeDefs.elementAt(a);
        typeDefs.setElementAt(typeDefs.elementAt(b), a);
        typeDefs.setElementAt(temp, b);
    }
}
