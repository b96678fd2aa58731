package com.torlaria.util;

/**
 * A segment given by a start position and a length.
 */

public final class Segment {

   /**
    * The starting position.
    */
   public long start;

   /**
    * The segment length.
    */
   public int length;

   /**
    * Only code in this package can create segments.
    */
   protected Segment() {
   }
}
