package com.torlaria.util;

import java.io.File;
import java.util.Properties;

public class DescriptiveProperties extends Properties {
    
    private final static String descPrefix = "desc.";
    
    private final static DateVariables defaultVariables = new DateVariables();
    
    public DescriptiveProperties() {
        // Date and random variables act as defaults, so expand can resolve names such as year with
        // no entries set.
        super(defaultVariables);
    }

    public DescriptiveProperties(DescriptiveProperties defaults) {
        super(defaults);
    }

    public File getFile(String prop) {
        // Slashes become the platform separator before expansion, so values substituted in are not
        // converted.
        return(new File(expand(prop.replace('/', File.separatorChar))));
    }

    /**
     * Treats the object as an index to a description of a property.
     * 
     * @param index
     * @return the description of the property name
     */
    public synchronized String getDescription(Object index) {
        // Descriptions live under "desc." plus the name, in the same table as the values.
        return( getProperty(descPrefix + index, ""));
    }
    
    /**
     * Determine if the given key is a description of a real property.
     * 
     * @param key
     * @return true if it is a description of something real.
     */
    public boolean isDescription(String key) {
        return( key.startsWith(descPrefix));
    }
        
    public static void main(String args[]) {
        DescriptiveProperties props = new DescriptiveProperties();

        for(int i = 0; i < args.length; i++) {
            int index;
            if((index = args[i].indexOf("=")) != -1) {
                String key = args[i].substring(0, index);
                String val = args[i].substring(index + 1);
                props.put(key, val);
            } else {
                String val = props.expand(args[i]);
                System.out.println(args[i] + " -> " + val);
            }
        }

        System.out.println();
        props.list(System.out);
    }

    /**
     * Prints every property name with its value, defaults included. Values are read through
     * getProperty, since the date variables of the defaults are not Strings.
     */
    public void list(java.io.PrintStream out) {
        out.println("-- listing properties --");
        for (java.util.Enumeration e = propertyNames(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            out.println(key + "=" + getProperty(key));
        }
    }

    public synchronized Object remove(Object key) {
        Object obj = super.remove(key);
        // The description of the key is removed along with it.
        super.remove(descPrefix + key);
        return(obj);
    }

    public String expand(String arg) {
        if(arg == null) {
            return(null);
        }

        String sym;
        int    index;

        // nothing to expand.
        if((index = arg.indexOf("$")) == -1) {
            return(arg);
        }

        StringBuffer buf   = new StringBuffer();
        int          start = 0;

        // A "$" in the last position is never expanded and is copied out as literal text.
        while(index != (arg.length() - 1)) {
            if(index != start) {
                buf.append(arg.substring(start, index));
            }

            start = index + 1;
            sym   = null;

            // $(name) expands a multi-character symbol, $x a single character one
            if(arg.charAt(start) == '(') {
                if((start = arg.indexOf(')', start + 1)) == -1) {
                    // An unclosed "$(" looks up the name "(" and resumes just after it.
                    sym   = "(";
                    start = index + 2;
                } else {
                    sym   = arg.substring(index + 2, start);
                    start = start + 1;
                }
            } else {
                sym   = arg.substring(index + 1, index + 2);
                start = index + 2;
            }

            // Names are lowercased before lookup, so variables must be stored in lowercase; a name
            // with no value expands to nothing.
            String exp = getProperty(sym.toLowerCase());

            if(exp != null) {
                buf.append(exp);
            }

            if((start >= arg.length()) || (index = arg.indexOf("$", start)) == -1) {
                break;
            }
        }

        if(start < arg.length()) {
            buf.append(arg.substring(start));
        }

        return(buf.toString());
    }
    
    /**
     * Sets the description for a property using the name defined.
     * 
     * @param name
     * @param desc
     */
    public synchronized void setDescription(Object name, String desc) {
        put(descPrefix + name, desc);
    }    
}
