/*
 * Joins two WriteListeners into one. Each event goes to the first listener and then to the second,
 * and an exception from either is swallowed, so one failing listener cannot stop the other or
 * reach the writer. combine builds these pairs without wrapping nulls, so listeners nest as a
 * binary tree. without rebuilds such a tree with every identity match of a listener removed.
 */
package com.melrovia;

public class ListenerChain implements WriteListener
{
  private WriteListener first;
  private WriteListener second;

  /**
   * With both listeners null, every event does nothing and onError returns -1.
   */
  protected ListenerChain() { first = null; second = null; }

  public ListenerChain( WriteListener firstListener, WriteListener secondListener ) { first = firstListener; second = secondListener; }

  /**
   * Examples: combine(null, b) returns b itself, and combine(combine(a, b), c) nests as ((a, b),
   * c).
   */
  public static WriteListener combine( WriteListener firstListener, WriteListener secondListener ) {
    if ( firstListener == null ) return secondListener;
    if ( secondListener == null ) return firstListener;
    return new ListenerChain( firstListener, secondListener );}

  /**
   * Separate try blocks let the second listener still receive the event when the first throws.
   */
  public void onAllocate( IsoImageWriter writer, long start, long end, Visitor visitor ) {
    try { if ( first != null ) first.onAllocate( writer, start, end, visitor ); }catch ( Exception e ){}
    try { if ( second!= null ) second.onAllocate( writer, start, end, visitor);} catch ( Exception e ){} }

  public void onVolume( IsoImageWriter writer, int index, long start, long end, long total ) {
    try { if ( first !=  null ) first.onVolume( writer, index, start, end, total );} catch ( Exception e ){}
    try { if ( second != null ) second.onVolume( writer, index, start, end, total );} catch ( Exception e ){} }

  public void onBuildStart( IsoImageWriter writer ) { try { if ( first!= null)  first.onBuildStart( writer );} catch ( Exception e ){} try { if ( second != null ) second.onBuildStart( writer ); } catch ( Exception e ){} }

  public void onDone( IsoImageWriter writer ) { try { if ( first != null ) first.onDone( writer );} catch ( Exception e){} try { if ( second != null ) second.onDone( writer );} catch ( Exception e){}}

  public void onFound( IsoImageWriter writer, FsEntry entry ) {  try{ if ( first != null ) first.onFound( writer, entry );} catch ( Exception e){} try { if ( second != null ) second.onFound( writer, entry );} catch ( Exception e ){}}

  public void onImageSize( IsoImageWriter writer, long amount ) { try { if ( first != null ) first.onImageSize( writer, amount );} catch ( Exception e){} try { if ( second != null ) second.onImageSize( writer, amount );} catch ( Exception e){} }

  public void onWrite(IsoImageWriter writer, long start, long end, long total, Visitor visitor){
   try { if ( first != null ) first.onWrite( writer, start, end, total, visitor );} catch ( Exception e){}
   try { if ( second != null ) second.onWrite( writer, start, end, total, visitor );} catch ( Exception e){}
   }

  /**
   * The first listener's answer wins unless it is -1, which passes the decision to the second. If
   * the first listener throws, the second decides; if neither gives an answer, the result is -1.
   * Example: the first returns -1 and the second returns 2, so the result is 2.
   */
  public int onError( IsoImageWriter writer, Exception error, String message) { int result = -1; try{ if ( first != null ) { result = first.onError( writer, error, message ); if ( result != -1 ) return result;}}catch (Exception e){}try{ if ( second != null ) result = second.onError( writer, error, message ); }catch ( Exception e){} return result; }

  /**
   * Builds new chains instead of changing old ones. Example: removing b from (a, (b, c)) collapses
   * the inner chain to c and returns a new chain (a, c), leaving the original intact.
   */
  public static WriteListener without( WriteListener chain, WriteListener removed )
  {
    // An identity match drops the whole subtree, even when it is a chain.
    if ( chain == removed || chain == null ) return null;
    // always non-null
    if ( chain instanceof ListenerChain )
    {
      ListenerChain mainChain = (ListenerChain) chain;
      WriteListener firstChain = null;
      WriteListener secondChain = null;
      firstChain = mainChain.first;
      secondChain = mainChain.second;
      WriteListener wh = without( firstChain, removed );
      WriteListener head = without( secondChain, removed );
      // When one side empties, the other side is returned directly instead of being wrapped.
      if ( wh == null ) return head; if ( head == null ) return wh;

      return new ListenerChain( wh, head );
    } else if ( chain != null ) {
      // non-chained listener remains
      return chain; } else return null;
  }
}
