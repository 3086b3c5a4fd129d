/*
 * Computes a power count for a category query over a target or a target/compare pair, keeping it
 * in lResult rather than building a tree. start() first takes the target's stored power and
 * recounts only in certain cases. During a recount, each cycle's init adds one for every
 * qualifying node, and in the pair case a sense of 57 adds the stored power of the connect node.
 */
package Sav.Processor;

import java.io.IOException;

class GetNodePower extends NodeRecursion {

 long lResult;

 GetNodePower( Node target, int category, boolean absolute ) throws IOException { super( target, category, absolute ); start(); }

 GetNodePower( Node target, Node compare, int category, int sense, boolean absolute ) throws IOException { super( target, compare, category, sense, absolute ); start(); }

 void run( Node target, Node compare ) throws IOException {

  if ( target.deploy() != 0 && compare.deploy() != 0 )
   new Cycle( target, compare );
 }

 void run0( Node target ) throws IOException {

  if ( target.deploy() != 0 )
   new Cycle0( target );
 }

 /**
  * A stored power of zero ends early. Otherwise the stored value stands unless a recount is
  * needed: for a lone target with category below 57 or absolute set, or for a compare node that
  * correlates with the target. For example, a lone target with power 12, category 60 and absolute
  * false keeps 12.
  */
 void start() throws IOException {

  lResult = n0.restorePower();
  if ( lResult == 0 ) return;
  if ( n == null || n == n0 ) {
   if ( category < 57 || absolute ) {
    lResult = 0;
    run0( n0 );
   }
  }
  else if ( n0.correlates( n ) ) {
   lResult = 0;
   run( n0, n );
  }
 }

 class Cycle extends NodeCycle {

  Cycle( Node n0, Node n ) throws IOException { super(); this.n0 = n0; this.n = n; start(); }

  boolean init() throws IOException {
   if ( n0.hasConcept() && n.hasConcept( category ) &&
        ( ! absolute || ( ! n.hasSign( PN.UPPER_NOTATION ) && sense == PN.CONCEPTION ) ) ) {
    lResult ++;
    return true;
   }
   return true;
  }

  /**
   * For sense 57 the base resume is skipped. Instead the connect node's stored power is added,
   * provided n has the category, n0 has that connect node, and either category is below 57 or n
   * lacks one.
   */
  void resume() throws IOException {
   if ( sense != 57 ) super.resume();
   else if ( n.hasConcept( category ) && n0.hasConnectNode( sense ) && ( category < sense || ! n.hasConnectNode( sense ) ) )
    lResult += n0.getIndex( sense ).restorePower();
  }
 }

 class Cycle0 extends NodeCycle0 {

  Cycle0( Node n0 ) throws IOException { super(); this.n0 = n0; start(); }

  boolean init() throws IOException {
   if ( n0.hasConcept( category ) && ( ! absolute || ! n0.hasSign( PN.UPPER_NOTATION ) ) )
    lResult ++;
   return true;
  }
 }
}
