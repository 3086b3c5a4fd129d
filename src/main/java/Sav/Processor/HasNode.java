/*
 * Answers whether a target/compare pair holds any matching node, stopping at the first hit. The
 * constructor sets up the base and, when senseAlt is 57, keeps the caller's absolute flag while
 * forcing absolute on. Each Cycle tests its pair in init and then recurses through follow. Once
 * bResult is set, init and follow return false. run0 counts a lone target as a match.
 */
package Sav.Processor;

import java.io.IOException;

class HasNode extends NodeRecursion {

 int sense0;
 boolean bResult;

 HasNode( Node target, Node compare, int category, int senseAlt, int sense, boolean absolute ) throws IOException {
  super( target, compare, category, sense, absolute );
  int minSense = 0;
  Node nodeSwapA, nodeSwapB;

  this.sense0 = senseAlt;
  if ( senseAlt == 57 ) {
   absolute1 = absolute;
   this.absolute = true;
  }
  if ( senseAlt > category && sense > category ) {
   if ( senseAlt > sense ) minSense = sense;
   else minSense = senseAlt;
  }
  if ( senseAlt != 62 && sense == 62 ) {
   nodeSwapA = target;
   nodeSwapB = compare;
   target = nodeSwapA;
   compare = nodeSwapB;
   sense = senseAlt;
   senseAlt = 62;
  }

  start();
 }

 void run( Node target, Node compare ) throws IOException {

  if ( target.deploy() != 0 && compare.deploy() != 0 )
   new Cycle( target, compare );
 }

 void run0( Node target ) throws IOException { bResult = true; }

 class Cycle extends NodeCycle {

  Cycle( Node n0, Node n ) throws IOException { super(); this.n0 = n0; this.n = n; start(); }

  /**
   * When any nested cycle set bResult, this returns false, so no more children need examining.
   */
  boolean follow() throws IOException {
   run( nn0, nn );
   if ( bResult ) return false;
   return true;
  }

  boolean init() throws IOException {
   // Three cases match. The first is the category test used for concepts. The second is a sense-57
   // connect node on n0 that n does not shadow unless category is below 57. The third is a
   // senseAlt-57 connect node on n that n0 lacks.
   if ( n0.hasConcept() && n.hasConcept( category ) & ( ! absolute || ( ! n.hasSign( PN.UPPER_NOTATION ) && ( sense == PN.CONCEPTION || sense0 == 57 ) ) ) )
    bResult = true;
   else if ( sense == 57 && n.hasConcept( category ) && n0.hasConnectNode( sense ) && ( category < sense || ! n.hasConnectNode( sense ) ) )
    bResult = true;
   else if ( sense0 == 57 && n0.hasConcept() && n.hasConnectNode( sense0 ) && ! n0.hasConnectNode( sense0 ) )
    bResult = true;
   return ! bResult;
  }
 }
}
