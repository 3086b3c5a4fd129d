/*
 * Works like the single-result connection search, but keeps one result node per association in
 * lResult, positioned parallel to lAss. createNullList builds the empty slots at construction.
 * init1 fills a slot lazily the first time one of that association's types matches. Each cycle
 * makes a fresh Attendant, which copies the association conNodes and the non-null slots so that
 * store() persists them.
 */
package Sav.Processor;

import java.io.IOException;

class GetNodeConnectionList extends NodeRecursion {

  PList lAss;

  PList lResult;
  Attendant att;

  GetNodeConnectionList( Node target, int category, PList lAss ) throws IOException {
    super( target, category, false );
    this.lAss = lAss;
    lResult = createNullList( lAss );
    att = new Attendant( lAss, lResult );
    start();
  }

  GetNodeConnectionList( Node target, Node compare, int category, int sense, PList lAss ) throws IOException {
    super( target, compare, category, sense, false );
    this.lAss = lAss;
    lResult = createNullList( lAss );
    att = new Attendant( lAss, lResult );
    start();
  }

  // one empty slot per association, keeping its types
  PList createNullList( PList lAss ) {
    PList l = new PList();
    lAss.getFirst();
    while ( lAss.hasCurrent() ) {
      l.add( lAss.getTypes(), null );
      lAss.getNext();
    }
    return l;
  }

  void init1( NodeIterator ni, Node n ) throws IOException {
    Node nc, conNode;

    // lResult is reset, then advanced once per association, so its cursor walks in step with lAss.
    lResult.init();
    Association ass = (Association) lAss.getFirst();
    while ( lAss.hasCurrent() ) {
      nc = (Node) lResult.getNext();
      Trace type = lAss.getTypes();
      for ( Trace t = type; t != null; t = t.next )
        if ( ( conNode = n.getConnectNode( t.sign ) ) != null ) {
          // A see-condition replaces the connect node with the matching inner node; a failed match
          // skips only this type.
          if ( ass != null && ass.has() ) {
            conNode = conNode.getNode( ass.seeTrace, ass.seeNode, ass.category, PN.CONCEPTION, ass.sense, ass.absolute );
            if ( conNode == null )
              continue;
          }
          // An empty slot gets a new node, written into the current position with update; later
          // types for the same association merge into that node.
          if ( nc == null ) {
            nc = new Core().node;
            lResult.update( nc );
          }
          if ( ass == null )
            nc.setNode( conNode, 57, false );
          else if ( ! ass.has() )
            nc.setNode( conNode, ass.category, ass.absolute );
          else
            nc.setNode( conNode, 57, false );
          PN.controlMemory( ni.oMem, n, ((Attendant) ni.att).ln, lResult );
        }
      ass = (Association) lAss.getNext();
    }
  }

  class Attendant extends NodeIteratorAttendant {

    PList ln = new PList();
    PList ln1 = new PList();

    /**
     * Copies the slots at construction, so a slot filled after this Attendant is built is not in
     * its ln1.
     */
    Attendant( PList lAss, PList lResult ) {
      Association ass = (Association) lAss.getFirst();
      while ( lAss.hasCurrent() ) {
        if ( ass != null && ass.conNode != null ) ln.add( ass.conNode );
        ass = (Association) lAss.getNext();
      }
      Node n = (Node) lResult.getFirst();
      while ( lResult.hasCurrent() ) {
        if ( n != null ) ln1.add( n );
        n = (Node) lResult.getNext();
      }
    }

    void store() throws IOException {
      Node nc = (Node) ln.getFirst();
      while ( ln.hasCurrent() ) {
        nc.store();
        nc = (Node) ln.getNext();
      }
      nc = (Node) ln1.getFirst();
      while ( ln1.hasCurrent() ) {
        if ( nc != null )
          nc.store();
        nc = (Node) ln1.getNext();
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
      // A new Attendant per cycle picks up slots that earlier cycles have already filled.
      ni.setAttendant( new Attendant( lAss, lResult ) );
      if ( n.hasConcept( 56 ) && n0.hasConcept( lAss.commonType ) ) init1( ni, n0 );
      return true;
    }
  }

  class Cycle0 extends NodeCycle0 {

    Cycle0( Node n0 ) throws IOException { super(); this.n0 = n0; start(); }

    boolean init() throws IOException {
      ni.setAttendant( new Attendant( lAss, lResult ) );
      if ( n0.hasConcept( lAss.commonType ) ) init1( ni, n0 );
      return true;
    }
  }
}
