package com.torlaria.util;

import java.util.Hashtable;
import java.util.Vector;

public class UniqueQueue extends Vector {

   private Hashtable indexMap = new Hashtable();
   private int       count    = 0;
   private int       polled   = 0;

   /**
    * Clears the elements, the index of slot positions and the count together so they stay in step.
    */
   public void reset() {
      removeAllElements();
      indexMap.clear();
      count = 0;
      polled = 0;
   }

   public int getCount() {
      return count;
   }

   /**
    * Null slots are skipped, so the first non-null element is returned; null means the queue ran
    * out.
    */
   public Object poll() {
      Object value = null;
      while (value == null) {
         if (size() > 0){
            value = firstElement();
            removeElementAt(0);
            polled++;
            if (value != null) {
               indexMap.remove(value);
               count--;
            }
         } else{
            break;
         }
      }
      return value;
   }

   /**
    * indexMap records the slot index each value was appended at, counted from the first slot ever
    * appended, so polled slots are taken off; the count rises only for values not yet mapped.
    */
   public void offer(Object value) {
      Integer i = (Integer)indexMap.get(value);
      if(i != null){
         // an element already queued is cleared from its slot and added again at the end
         setElementAt(null, i.intValue() - polled);
      } else{
         count++;
      }
      i = new Integer(size() + polled);
      addElement(value);
      indexMap.put(value, i);
   }
}
