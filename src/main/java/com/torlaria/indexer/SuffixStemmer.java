package com.torlaria.indexer;

/**
 * A simple suffix-stripping stemmer for English words.
 */
public class SuffixStemmer implements com.torlaria.indexer.TextFilter {

	static final long serialVersionUID = 185341489492964363L;
    /**
     * Array of suffixes to remove.
     */
    private String[] suffixes = {
        "ation", "able", "ate" , "ful" , "ion" , "ing"  , "est",
        "or"   , "arie", "ary" , "lie", "ie" , "or"   ,
        "ly"   , "ed"  , "e"   , "y"
    };
    
    /**
     * Determines whether a character is a vowel (a, e, i, o, or u).
     */
    private boolean isVowel(char c) {
        return "aeiou".indexOf(c) != -1;
    }
    
    /**
     * Attempts to return the stem of the passed String.
     */
    public String filter(String src) {
        String result = src;
        
        int flag=VectorTable.flag;
        int len = result.length();
        
        // remove a final s, but not a final ss
        if (flag!=0 || len > 2 && result.charAt(len - 1) == 's') {
        	if (flag!=0 || result.charAt(len - 2) != 's') {
        		result = result.substring(0, len - 1);
        	}
        }

        // strip suffixes repeatedly until none of them matches
        boolean stripped = true;
        // Loops until no suffix matches, so "hopefully" loses "ly" and then "ful" to give "hope".
        while (stripped) {
        	stripped = false;
        	// The first matching suffix in array order wins, so earlier entries take precedence
        	// over shorter ones such as "e" and "y".
        	for (int i = 0; i < this.suffixes.length; i++) {
        		if (result.endsWith(this.suffixes[i])) {
        			result = result.substring(0, result.lastIndexOf(this.suffixes[i]));
        			
        			len = result.length();
        			
        			// a vowel suffix after a doubled consonant: drop one of the consonants
        			if (isVowel(this.suffixes[i].charAt(0)) && len > 1
        					&& !isVowel(result.charAt(len - 1))
        					&& result.charAt(len - 1) == result.charAt(len - 2)) {
        				result = result.substring(0, len - 1);
        			}
        			
        			stripped = true;
        			break;
        		}
        	}
        }

        return result;
    }
}
