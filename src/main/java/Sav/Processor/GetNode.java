/*
 * Builds a new node tree from a target node, keeping the parts that hold a given category, or from
 * a target/compare pair along a sense. The constructors set up the NodeRecursion base and call
 * start(). run0 handles a lone target by filling one node. run handles a pair by creating a Cycle.
 * In each Cycle, init makes the result node n1 with its storing Attendant, follow recurses into
 * child pairs, and resume finishes n1. Results pass upward through the shared nResult field, which
 * each parent reads and clears.
 */
package Sav.Processor;

import java.io.IOException;

class GetNode extends NodeRecursion {

 int sense0;

 Core core = new Core();
 Node nResult;

 GetNode( Node target, int category, boolean absolute ) throws IOException {
  super( target, category, absolute );
  start();
 }

 GetNode( Node target, Node compare, int category, int senseAlt, int sense, boolean absolute ) throws IOException {
  super( target, compare, category, sense, absolute );
  this.sense0 = senseAlt;

  int
   minSense = 0,
   senseCopy;
  Node nodeSwapA, nodeSwapB;

  // When senseAlt is 57, the caller's absolute flag is kept in absolute1 for the connect-node
  // copies made in resume, while the recursion itself runs with absolute forced to true.
  if ( senseAlt == 57 ) {
   absolute1 = absolute;
   this.absolute = true;
  }

  if ( senseAlt > category && sense > category ) {
   if ( senseAlt > sense ) minSense = sense;
   else minSense = senseAlt;
  }

  if ( senseAlt == 57 && sense == 62 ) {
   nodeSwapA = compare;
   nodeSwapB = target;
   compare = nodeSwapA;
   senseCopy = senseAlt;
   senseAlt = sense;
   sense = senseCopy;
  }

  start();
 }

 void run( Node target, Node compare ) throws IOException {

  if ( target.deploy() != 0 && compare.deploy() != 0 )
   new Cycle( target, compare );
 }

 void run0( Node target ) throws IOException {
  // Takes the node held by this instance's Core and fills it with the target's content for the
  // category.
  nResult = core.node;
  nResult.setNode( target, category, absolute );
 }

 class Attendant extends NodeIteratorAttendant {

  Node n;

  Attendant( Node n ) { this.n = n; }

  /**
   * Persists the result node, then marks it changed and sets its size to zero.
   */
  void store() throws IOException {
   n.store();
   n.changed = true;
   n.size = 0;
  }
 }

 class Cycle extends NodeCycle {

  Node n1;

  Cycle( Node n0, Node n ) throws IOException { super(); this.n0 = n0; this.n = n; start(); }

  boolean follow() throws IOException {
   // A non-null nResult left by the nested Cycle belongs to this child, so it is attached under
   // the child's sign and cleared; the next child then starts from null.
   run( nn0, nn );
   if ( nResult != null ) {
    n1.setIndex( nn0.sign, nResult );
    nResult = null;
   }
   return true;
  }

  boolean init() throws IOException {
   n1 = new Node( core, n0.notation );
   n1.changed = true;
   ni.setAttendant( new Attendant( n1 ) );
   return true;
  }

  void resume() throws IOException {
   // n1 becomes a concept when n0 has any concept and n has the category, and either absolute is
   // off or n lacks UPPER_NOTATION while sense is CONCEPTION or senseAlt was 57.
   if ( n0.hasConcept() && n.hasConcept( category ) & ( ! absolute || ( ! n.hasSign( PN.UPPER_NOTATION ) && ( sense == PN.CONCEPTION || sense0 == 57 ) ) ) )
    n1.setConcept();
   // For sense 57, n0's connect node of that sense is copied under n1 only when n has none of its
   // own; the copy uses absolute1.
   if ( sense == 57 && n.hasConcept( category ) && n0.hasConnectNode( sense ) && ! n.hasConnectNode( sense ) ) {
    nn0 = n0.getIndex( sense );
    if ( nn0 != null ) {
     Node node = new Node();
     n1.setIndex( sense, node );
     node.setNode( nn0, sense, absolute1 );
    }
   }
   // The mirror case for senseAlt 57 copies n's connect node under n1 when n0 has no connect node
   // of that sense.
   if ( sense0 == 57 && n0.hasConcept() && n.hasConnectNode( sense0 ) && ! n0.hasConnectNode( sense0 ) ) {
    nn = n.getIndex( sense0 );
    if ( nn != null ) {
     Node node = new Node();
     n1.setIndex( sense0, node );
     node.setNode( nn, sense0, absolute1 );
    }
   }
   PN.controlMemory( ni.oMem, n0, n, n1 );
   // An empty n1 leaves nResult null, so the parent's follow attaches nothing for this pair.
   if ( n1.count == 0 ) return;
   // a single-entry result collapses to its descendant
   if ( n1.count == 1 && n1.notation == n1.first ) {
    n1 = n1.descendant;
    n1.ancestor = null;
   }
   else
    n1.definePower();
   nResult = n1;
  }
 }
}
