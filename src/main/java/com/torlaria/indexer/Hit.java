package com.torlaria.indexer;

import java.io.Serializable;

/**
 * An immutable class that describes a hit in a file.  The hit consists of the file name, the specified key and the count.
 */
public class Hit implements Serializable {

  static final long serialVersionUID = -7578619262085196168L;

  private String name;
  private String key;
  private int count;

  /**
   * The file name, key and count are fixed at construction; no setter changes them.
   */
  public Hit(String fileName, String key, int count) {
    name = fileName;
    this.key = key;
    this.count = count;
  }

  /** 
   * Equal for hits is a compare of just the key. 
   * @param other item to be checked.
   * @return boolean equality determination. 
   */
  public boolean equals(Object other) {
    // Two hits with the same key are equal even when their files or counts differ.
    if ((other instanceof Hit)) {
      return key.equals(((Hit) other).key);
    } else {
      return false;
    }
  }

  /**
   * Retrieves the name of the file.
   * @return name of the file.
   */
  public String getName() {
    return name;
  }

  /** 
   * Retrieves the how many times the word was seen. 
   * @return how many times the word was seen.
   */

  public int getCount() {
    return count;
  }

  /**
   * Retrieves the key or word.
   * @return The key or word.
   */

  public String getKey() {
    return key;
  }

  /** 
   * Hashcode based on the key. 
   * @return hashcode based on the key. 
   */
  public int hashCode() {
    // Hashes the key, as equals compares the key, so equal hits hash alike.
    return key.hashCode();
  }

}
