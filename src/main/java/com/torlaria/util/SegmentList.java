/*
 * Keeps segments sorted by start in a doubling array, merging an added segment into a neighbour it
 * touches, and splits requested lengths off them; clear only resets count.
 */
package com.torlaria.util;

public final class SegmentList {

   Segment[] segments = new Segment[20];

   public SegmentList() {
   }

   public void add(Segment seg) {
      if (count == segments.length) {
         Segment[] tmp = new Segment[segments.length * 2];
         System.arraycopy(segments, 0, tmp, 0, count);
         segments = tmp;
      }
      int low = 0;
      int high = count - 1;
      int mid = 0;
      // binary search, then step past every segment starting at or before seg
      while (low <= high) {
         mid = (low + high) / 2;
         if (seg.start == segments[mid].start)
            break;
         if (seg.start < segments[mid].start)
            high = mid - 1;
         else
            low = mid + 1;
      }
      // mid ends at the first segment starting after seg, e.g. starts 0 and 10 with a new start 4
      // give mid 1.
      for (; mid < count && seg.start >= segments[mid].start; mid++)
         ;
      if (mid == count) {
         segments[count++] = seg;
         return;
      }
      // Start 4 length 6 before start 10 length 8 becomes start 4 length 14.
      if (seg.start + seg.length == segments[mid].start) {
         segments[mid].start = seg.start;
         segments[mid].length += seg.length;
         return;
      }
      // Else seg itself is stored at mid, unless the previous segment ends exactly at seg's start
      // and just grows by seg's length.
      if (mid <= 0 || seg.start != segments[mid - 1].start + segments[mid - 1].length) {
         System.arraycopy(segments, mid, segments, mid + 1, count - mid);
         segments[mid] = seg;
         count++;
      } else {
         segments[mid - 1].length += seg.length;
      }
   }

   public void clear() {
      count = 0;
   }

   public Segment allocate(int len) {
      int best = -1;
      Segment bestSeg = null;
      for (int i = 0; i < count; i++) {
         Segment seg = segments[i];
         if (seg.length == len) {
            if (i != count - 1)
               System.arraycopy(segments, i + 1, segments, i, count - (i + 1));
            count--;
            return seg;
         }
         if (seg.length > len) {
            if (bestSeg == null || (seg.length < bestSeg.length)) {
               bestSeg = seg;
               best = i;
            }
            break;
         }
      }

      if (bestSeg != null) {
         // The segment start 10 length 8 with len 6 is returned as start 10 length 6, and a new
         // start 16 length 2 takes its slot.
         segments[best] = new Segment();
         segments[best].start = bestSeg.start + len;
         segments[best].length = bestSeg.length - len;
         bestSeg.length = len;
         return bestSeg;
      }
      return null;
   }

   int count = 0;
}
