/*
 * Walks a structure and, at nodes that are concepts in the walk's category, attaches each live
 * association's connections through setConnectNode, without calling setConcept. The first
 * constructor walks n0 and n together through Cycle; the second works on n alone, whose Cycle0
 * treats that node as n0. In both, init attaches an Attendant to the iterator so resume1 can hand
 * the associations' conNodes to controlMemory.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * Setting the connections of the associations
 * on the concept nodes of the structure. 
 */ 
class SetNodeConnection extends NodeRecursion {
  PList lAss;
  Attendant att;
  boolean bResult;
  
  /**
   * n0 is the structure receiving connections. n only gates the walk.
   */
  SetNodeConnection( Node n0, Node n, int type, int sense, boolean absolute, PList lp ) throws IOException {
    super( n0, n, type, sense, absolute );
    lAss = lp;
    att = new Attendant( lp );
    start();
   }
  
  SetNodeConnection( Node n, int category, boolean absolute, PList lp ) throws IOException {
    super( n, category, absolute );
    lAss = lp;
    att = new Attendant( lp );
    start();
   }
  
  class Attendant extends NodeIteratorAttendant {
    PList ln = new PList();

    Attendant( PList lp ) {
      Association as = (Association) lp.getFirst();
      while( lp.hasCurrent() ) {
        if( as != null && as.conNode != null ) ln.add( as.conNode );
        as = (Association) lp.getNext();
       }
     }
    
    void store() throws IOException {
      Node n = (Node) ln.getFirst();
      while( ln.hasCurrent() ) {
        n.store();
        n = (Node) ln.getNext();
       }
     }
    
   }
  
  void run( Node n0, Node n ) throws IOException {
    // The paired walk starts only when both nodes deploy something.
    if( n0.deploy() != 0 && n.deploy() != 0 ) new Cycle( n0, n );
   }
  
  void run0( Node n ) throws IOException {
    if( n.deploy() != 0 ) new Cycle0( n );
   }
  
  class Cycle extends NodeCycle {
    
    Cycle( Node n0, Node n ) throws IOException {
      this.n0 = n0;
      this.n = n;
      start();
     }
    
    boolean init() throws IOException {
      ni.setAttendant( att );
      return true;
     }
    
    void resume() throws IOException {
      // n0 must already be a concept; under absolute mode, connections are skipped when n carries
      // UPPER_NOTATION or the sense is anything but CONCEPTION. super.resume() runs either way.
      if( n0.hasConcept() && n.hasConcept( category ) && 
          !( absolute && ( n.hasSign( PN.UPPER_NOTATION ) || sense != PN.CONCEPTION ) ) )
        resume1( ni, n0 );
      super.resume();
     }
    
   }
  
  class Cycle0 extends NodeCycle0 {
    
    Cycle0( Node n ) throws IOException {
      this.n0 = n;
      start();
     }
    
    boolean init() throws IOException {
      ni.setAttendant( att );
      return true;
     }

    void resume() throws IOException {
      if( n0.hasConcept( category ) && 
          !( absolute && n0.hasSign( PN.UPPER_NOTATION ) ) ) 
        resume1( ni, n0 );
     }
    
   }
  
  /**
   * Same loop as in SetNodeConception without the setConcept step, so connections land only on
   * nodes that are already concepts.
   */
  void resume1( NodeIterator ni, Node n0 ) throws IOException {
    Association as = (Association) lAss.getFirst();
    while( lAss.hasCurrent() ) {
      if( as.has() ) {
        Trace t = lAss.getTypes();
        while( t != null ) {
          bResult |= n0.setConnectNode( t.sign, as.seeTrace, as.seeNode, as.category, as.absolute );
          PN.controlMemory( ni.oMem, n0, ((Attendant) ni.att).ln );
          t = t.next;
         }
       }
      as = (Association) lAss.getNext();
     }
   } 
  
 }
