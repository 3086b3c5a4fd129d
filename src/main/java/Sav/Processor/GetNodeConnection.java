/*
 * Gathers into one result node the nodes reached through each association's connect types, walking
 * a target or a target/compare pair. A single Attendant made in the constructor is shared by every
 * cycle, so each store persists the same result node together with the associations' conNodes.
 * Collection happens only at nodes holding a concept of the list's commonType; in the pair case
 * the compare node must also hold concept 56.
 */
package Sav.Processor;

import java.io.IOException;

class GetNodeConnection extends NodeRecursion {

 PList lAss;

 Node nResult;
 Attendant att;

 GetNodeConnection( Node target, int category, PList lAss ) throws IOException {
  super( target, category, false );
  this.lAss = lAss;
  nResult = new Core().node;
  att = new Attendant( lAss, nResult );
  start();
 }

 GetNodeConnection( Node target, Node compare, int category, int sense, PList lAss ) throws IOException {
  super( target, compare, category, sense, false );
  this.lAss = lAss;
  nResult = new Core().node;
  att = new Attendant( lAss, nResult );
  start();
 }

 /**
  * Each association and each of its types that n connects through adds a node into nResult. With a
  * null association, the connect node is added with sense 57. Without a see-condition, it is added
  * with the association's category and absolute. With a see-condition, the node getNode finds
  * inside it is added, and a null match is skipped. All matching types add, not just the first.
  */
 void init1( NodeIterator ni, Node n ) throws IOException {
  Node conNode;

  Association ass = (Association) lAss.getFirst();
  while ( lAss.hasCurrent() ) {
   Trace type = lAss.getTypes();
   for ( Trace t = type; t != null; t = t.next )
    if ( ( conNode = n.getConnectNode( t.sign ) ) != null ) {
     if ( ass == null ) {
      nResult.setNode( conNode, 57, false );
     }
     else if ( ! ass.has() )
      nResult.setNode( conNode, ass.category, ass.absolute );
     else {
      conNode = conNode.getNode( ass.seeTrace, ass.seeNode, ass.category, PN.CONCEPTION, ass.sense, ass.absolute );
      if ( conNode != null )
       nResult.setNode( conNode, 57, false );
     }
     PN.controlMemory( ni.oMem, n, nResult, ((Attendant) ni.att).ln );
    }
   ass = (Association) lAss.getNext();
  }
 }

 class Attendant extends NodeIteratorAttendant {

  Node n;
  PList ln = new PList();

  Attendant( PList lAss, Node n ) {
   this.n = n;
   Association ass = (Association) lAss.getFirst();
   while ( lAss.hasCurrent() ) {
    if ( ass != null && ass.conNode != null ) ln.add( ass.conNode );
    ass = (Association) lAss.getNext();
   }
  }

  void store() throws IOException {
   n.store();
   Node nc = (Node) ln.getFirst();
   while ( ln.hasCurrent() ) {
    nc.store();
    nc = (Node) ln.getNext();
   }
  }
 }

 void run( Node target, Node compare ) throws IOException {

  if ( target.deploy() != 0 && compare.deploy() != 0 ) new Cycle( target, compare );
 }

 void run0( Node target ) throws IOException {

  if ( target.deploy() != 0 ) new Cycle0( target );
 }

 class Cycle extends NodeCycle {

  Cycle( Node n0, Node n ) throws IOException { super(); this.n0 = n0; this.n = n; start(); }

  boolean init() throws IOException {
   // Reusing the shared Attendant means every cycle stores the same nResult.
   ni.setAttendant( att );
   if ( n.hasConcept( 56 ) && n0.hasConcept( lAss.commonType ) ) init1( ni, n0 );
   return true;
  }
 }

 class Cycle0 extends NodeCycle0 {

  Cycle0( Node n0 ) throws IOException { super(); this.n0 = n0; start(); }

  boolean init() throws IOException {
   ni.setAttendant( att );
   if ( n0.hasConcept( lAss.commonType ) ) init1( ni, n0 );
   return true;
  }
 }
}
