package com.torlaria.indexer;

/**
 * A TextFilter which removes case-sensitive information from words.
 */
public class LowerCaseNormalizer implements TextFilter {

    /** Convert all words to lower case */
    public String filter(String aWord) {

        // Lower-cases with the default locale, so results depend on machine settings.
        return aWord.toLowerCase();

    }
}
