/*
 * Runs the same level-aligning copy of n into n0 as SetNode, and at every n0 node it marks as a
 * concept it also applies each live association's connections. Attendant gathers the conNode of
 * the associations up front and is attached to each NodeIterator; resume1 reads that list back
 * through ni.att, so the memory check after each connection can store those nodes along with n0.
 * The constructor performs start's two steps itself.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * Filling all nodes of the *n* structure
 * with the *n0* values of the same deeps. 
 */ 
class SetNodeConception extends NodeRecursion {
  PList lAss;
  Attendant att;
  boolean bResult;
  Core core;
  
  SetNodeConception( Node n0, Node n, int type, boolean absolute, PList lp ) throws IOException {
    super( n0, n, type, PN.CONCEPTION, absolute );
    core = n0.core;
    lAss = lp;
    att = new Attendant( lp );
    n0.setCorrelating( n );
    run( n0, n );
   }
  
  class Attendant extends NodeIteratorAttendant {
    PList ln = new PList();

    Attendant( PList lp ) {
      Association as = (Association) lp.getFirst();
      while( lp.hasCurrent() ) {
        // Null associations and ones without a conNode are left out; the list is fixed at
        // construction.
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
  
  void start() throws IOException {
    n0.setCorrelating( n );
    run( n0, n );
   }
  
  void run( Node n0, Node n ) throws IOException {
    if( n.deploy() == 0 ) bResult = false;
    else if( n0.deploy() == 0 ) new Cycle0( n0, n );
    else new Cycle( n0, n );
   }
  
  void run0( Node n0, Node n ) throws IOException {
    if( n.deploy() == 0 ) bResult = false;
    else new Cycle0( n0, n );
   }
  
  void run0( Node n0 ) throws IOException {
   }
  
  class Cycle extends NodeCycle {
    boolean b;
    
    Cycle( Node n0, Node n ) throws IOException {
      this.n0 = n0;
      this.n = n;
      start();
     }
    
    void start() throws IOException {
      if( n.count == 1 && n.first == n0.notation ) {
        n = n.getIndex( n0.notation );
        run( n0, n );
        return;
       } else {
        if( n0.nextType < n.nextType ) {
          n0.infix( n0.notation );                          // One more insertion
         } else if( n0.nextType > n.nextType ) {
          if( ( nn0 = n0.getIndex( n.notation ) ) == null ) {
            nn0 = new Node( core, n0.notation );
            n0.setIndex( n.notation, nn0 );
           }
          run( nn0, n );
          return;
         }
        if( n0.sign == PN.NUMBER ) {
          int k0 = n0.getDegree();
          int k = n.getDegree();
          if( k0 < k ) n0.infixFooting( k - k0 );
          else if( k0 > k ) {
            nn0 = n0.setFooting( k0 - k );
            run( nn0, n );
            return;
           }
         }
        ni = new NodeIterator( n, category );
        ni.node0 = n0;
        // Attaching att here is what lets resume1 cast ni.att back to Attendant.
        ni.setAttendant( att );
        while( ni.hasNext() ) {
          nn = ni.nextNode();
          if( !follow() ) break;
         }
       }
      resume();
     }
    
    boolean follow() throws IOException {
      b = bResult;
      bResult = false;
      if( ( nn0 = n0.getIndex( nn.sign ) ) == null ) {
        nn0 = new Node( core, n0.notation );
        n0.setIndex( nn.sign, nn0 );
        run( nn0, nn );
       } else run( nn0, nn );
      if( !bResult ) bResult = b;
      return true;
     }
    
    void resume() throws IOException {
      if( n.hasConcept( category ) && 
          !( absolute && n.hasSign( PN.UPPER_NOTATION ) ) ) 
        resume1( ni, n0 );
     }
    
   }
  
  class Cycle0 extends NodeCycle0 {
    Node n, nn;
    boolean b;
    
    Cycle0( Node n0, Node n ) throws IOException {
      this.n0 = n0;
      this.n = n;
      start();
     }
    
    void start() throws IOException {
      if( n.count == 1 && n.first == n0.notation ) {
        n = n.getIndex( n0.notation );
        run0( n0, n );
        return;
       }
      ni = new NodeIterator( n, category );
      ni.node0 = n0;
      ni.setAttendant( att );
      while( ni.hasNext() ) {
        nn = ni.nextNode();
        if( !follow() ) break;
       }
      resume();
     }
    
    boolean follow() throws IOException {
      b = bResult;
      bResult = false;
      // n0 deploys nothing on this path, so each child of n gets a fresh node in n0 with no
      // lookup.
      nn0 = new Node( core, n0.notation );
      n0.setIndex( nn.sign, nn0 );
      run0( nn0, nn );
      if( !bResult ) bResult = b;
      return true;
     }
    
    void resume() throws IOException {
      if( n.hasConcept( category ) && 
          !( absolute && n.hasSign( PN.UPPER_NOTATION ) ) ) 
        resume1( ni, n0 );
     }
    
   }
  
  /**
   * Sets the concept first, then for each association whose has() is true applies every sign of
   * the list-wide trace from lAss.getTypes(), the same trace for each association, passing that
   * association's trace, node, category and absolute flag. controlMemory runs after every
   * connection: two live associations and three types mean six checks.
   */
  void resume1( NodeIterator ni, Node n0 ) throws IOException {
    bResult |= n0.setConcept();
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
