/*
 * Extracts category content from one node or a node pair, as GetNode does, but filtered by a list
 * of associations. At each node, init1 reduces the list to the associations the node does not yet
 * satisfy. A sub-tree is marked as a concept only when that reduced list is empty. The list in
 * force is kept in the lAss field and swapped per child in follow before run or run0 builds the
 * nested cycle. Each finished result is published through nResult by resume1.
 */
package Sav.Processor;

import java.io.IOException;

class GetNodeBy extends NodeRecursion {

 /**
  * Holds the association list in force; follow overwrites it per child, and the next nested cycle
  * is built from it.
  */
 PList lAss;

 Core core = new Core();
 Node nResult;

 GetNodeBy( Node target, int category, boolean absolute, PList lAss ) throws IOException { super( target, category, absolute ); this.lAss = lAss; start(); }

 GetNodeBy( Node target, Node compare, int category, int sense, boolean absolute, PList lAss ) throws IOException { super( target, compare, category, sense, absolute ); this.lAss = lAss; start(); }

 /**
  * Returns a new list holding the associations that n does not satisfy, or the input itself when
  * it is empty. An association is satisfied when some type's connect node exists and, if the
  * association has a see-condition, that node holds the matching node.
  */
 PList init1( NodeIterator ni, Node n, PList lAss ) throws IOException {

  if ( lAss.isEmpty() ) return lAss;

  PList lAss1 = new PList();
  Node conNode;
  Association ass = (Association) lAss.getFirst();
  // Starts at 61; kept types can only lower it.
  lAss1.commonType = 61;
  while ( lAss.hasCurrent() ) {
   Trace type = lAss.getTypes();
   Trace t;
   for ( t = type; t != null; t = t.next )
    if ( ( conNode = n.getConnectNode( t.sign ) ) != null && ( ass == null || ! ass.has() || conNode.hasNode( ass.seeTrace, ass.seeNode, ass.category, PN.CONCEPTION, ass.sense, ass.absolute ) ) )
     break;
   // keep only associations the node does not satisfy yet
   if ( t == null ) {
    lAss1.add( type, ass );
    // commonType falls to one below the smallest kept sign. For example, kept signs 60 then 58
    // give 61 to 59, then 59 to 57.
    for ( Trace t0 = type; t0 != null; t0 = t0.next )
     if ( lAss1.commonType >= t0.sign )
      lAss1.commonType = t0.sign - 1;
   }
   PN.controlMemory( ni.oMem, n, ((Attendant) ni.att).ln );
   ass = (Association) lAss.getNext();
  }
  return lAss1;
 }

 /**
  * Publishes nr unless it is empty. A single entry whose notation equals first collapses to its
  * descendant, which is detached and given sign 62. Otherwise power is recomputed and the node is
  * marked changed.
  */
 void resume1( Node nr ) throws IOException {
  if ( nr.count == 0 ) return;
  if ( nr.count == 1 && nr.notation == nr.first ) {
   nr = nr.descendant;
   nr.ancestor = null;
   nr.sign = 62;
  }
  else {
   nr.definePower();
   nr.changed = true;
  }
  nResult = nr;
 }

 class Attendant extends NodeIteratorAttendant {

  Node n;
  PList ln = new PList();

  /**
   * Gathers each association's conNode so that store() persists them along with the result node.
   */
  Attendant( Node n, PList lAss ) {
   this.n = n;
   Association ass = (Association) lAss.getFirst();
   while ( lAss.hasCurrent() ) {
    if ( ass != null && ass.conNode != null ) ln.add( ass.conNode );
    ass = (Association) lAss.getNext();
   }
  }

  void store() throws IOException {
   n.store();
   n.changed = true;
   n.size = 0;
   Node nc = (Node) ln.getFirst();
   while ( ln.hasCurrent() ) {
    nc.store();
    nc = (Node) ln.getNext();
   }
  }
 }

 void run( Node target, Node compare ) throws IOException {

  if ( target.deploy() != 0 && compare.deploy() != 0 )
   new Cycle( target, compare, lAss );
 }

 void run0( Node target ) throws IOException {

  if ( target.deploy() != 0 )
   new Cycle0( target, lAss );
 }

 class Cycle0 extends NodeCycle0 {

  Node n1;
  PList lAss1, lAss2;

  Cycle0( Node n0, PList lAss ) throws IOException { super(); this.n0 = n0; lAss1 = lAss; start(); }

  boolean follow() throws IOException {
   // Children with sign 57 get the reduced list computed in init; all other children get the full
   // list.
   if ( nn0.sign == 57 ) lAss = lAss2;
   else lAss = lAss1;
   run0( nn0 );
   if ( nResult != null ) {
    n1.setIndex( nn0.sign, nResult );
    nResult = null;
   }
   return true;
  }

  boolean init() throws IOException {
   n1 = new Node( core, n0.notation );
   n1.changed = true;
   ni.setAttendant( new Attendant( n1, lAss ) );
   // The reduced list is only built when n0 holds a concept of commonType; otherwise the whole
   // list stays.
   if ( n0.hasConcept( lAss1.commonType ) )
    lAss2 = init1( ni, n0, lAss1 );
   else lAss2 = lAss1;
   // n1 becomes a concept only when n0 has the category, the absolute test passes, and no
   // association is left unsatisfied.
   if ( n0.hasConcept( category ) && ( ! absolute || ! n0.hasSign( PN.UPPER_NOTATION ) ) )
    if ( lAss2.isEmpty() )
     n1.setConcept();
   return true;
  }

  void resume() throws IOException {
   resume1( n1 );
  }
 }

 class Cycle extends NodeCycle {

  Node n1;
  PList lAss1, lAss2;

  Cycle( Node n0, Node n, PList lAss ) throws IOException { super(); this.n0 = n0; this.n = n; lAss1 = lAss; start(); }

  boolean follow() throws IOException {
   if ( nn0.sign == 57 ) lAss = lAss2;
   else lAss = lAss1;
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
   ni.setAttendant( new Attendant( n1, lAss ) );
   // The pair case reduces the list only when the compare node also holds concept 56.
   if ( n.hasConcept( 56 ) && n0.hasConcept( lAss1.commonType ) )
    lAss2 = init1( ni, n0, lAss1 );
   else lAss2 = lAss1;
   if ( n0.hasConcept() && n.hasConcept( category ) && ( ! absolute || ( ! n.hasSign( PN.UPPER_NOTATION ) && sense == PN.CONCEPTION ) ) )
    if ( lAss2.isEmpty() )
     n1.setConcept();
   return true;
  }

  void resume() throws IOException {
   // The base resume runs with the reduced list. Any result it leaves in nResult is attached under
   // index 57 before resume1 finalizes n1.
   lAss = lAss2;
   super.resume();
   if ( nResult != null ) {
    n1.setIndex( 57, nResult );
    nResult = null;
   }
   resume1( n1 );
  }
 }
}
