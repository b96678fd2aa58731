/*
 * Doubly linked entry of an LruList: one value plus its prev and next neighbours.
 */
package com.torlaria.util;

final class ListNode {

   private final LruList list;
   public Object         value;
   public ListNode       prev, next;

   public ListNode(LruList list, Object value) {
      this.list = list;
      this.value = value;
      this.next = this.prev = null;
   }
}
