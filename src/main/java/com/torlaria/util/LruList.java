/*
 * Orders values from most to least recently used in a doubly linked list of ListNode entries, with
 * a Hashtable from value to node so moveToFront finds an existing entry without scanning;
 * removeTail evicts the least recently used value.
 */
package com.torlaria.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A list for tracking the least recently used objects.
 */
public final class LruList extends Vector {

   private ListNode head = null;
   private ListNode tail = null;

   private Hashtable index;

   public LruList(int maxObjects) {
      index = new Hashtable(maxObjects/4);
   }

   public void reset() {
      for (ListNode node=head;node!=null;) {
         ListNode next = node.next;
         node.prev = null;
         node.next = null;
         node = next;
      }
      head = null;
      tail = null;
      index.clear();
   }

   public Object removeTail() {
      if (tail == null) return null;
      Object value = tail.value;
      index.remove(value);
      // With one node left it is both head and tail, so both become null.
      if(head == tail){
         head = tail = null;
      } else{
         tail = tail.prev;
         tail.next = null;
      }
      return value;
   }

   public void moveToFront(Object value) {
      if(head == null){
         head = new ListNode(this, value);
         tail = head;
         index.put(value, head);
         return;
      }
      ListNode node = (ListNode)index.get(value);
      // A known node is unlinked from its place before being relinked at the head; a node already
      // at the head stays where it is.
      if(node != null){
         if(node == head) return;
         if(node == tail){
            tail = tail.prev;
            tail.next = null;
         } else{
            node.prev.next = node.next;
            node.next.prev = node.prev;
         }
      } else{
         node = new ListNode(this, value);
         index.put(value, node);
      }
      node.prev = null;
      node.next = head;
      head.prev = node;
      head = node;
   }
}
