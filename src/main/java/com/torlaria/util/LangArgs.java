/*
 * Removes from a command line each -lang= argument that LanguageSettings.setLanguage accepts,
 * applying it along the way, and keeps the other arguments in their order.
 */
package com.torlaria.util;

import java.util.Vector;

/** A class for removing the valid -lang= arguments from a command line. */
public class LangArgs {
    public static String[] withoutLangArgs(String[] args) {
        if (!(args == null) && !(args.length == 0)) {
            Vector list = null;
            for (int i=0; i<args.length; ++i) {
                boolean isLangArg = args[i].startsWith("-lang=");
                if (isLangArg) {
                    try {
                        // The text after the six-character prefix is the language; if setting it
                        // throws, the argument stays in the result as an ordinary one.
                        LanguageSettings.setLanguage(args[i].substring(6));
                        isLangArg = true;
                    }
                    catch (Exception e) {
                        isLangArg = false;
                    }
                }
                if (isLangArg) {
                    // Copying starts at the first accepted argument, so without one the same array
                    // is returned.
                    if (list == null) {
                        list = new Vector();
                        for (int j=0; j<i; ++j) list.addElement(args[j]);
                    }
                }
                else if (list != null) {
                    list.addElement(args[i]);
                }
            }
            if (list != null) {
                String remainingArgs[] = new String[list.size()];
                list.copyInto(remainingArgs);
                return remainingArgs;
            }
        }
        return args;
    }
}
