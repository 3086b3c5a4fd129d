/*
 * Copies the shape of structure n into n0 level by level, creating any missing child of n0 under
 * the same sign and marking n0 nodes as concepts where the matching n node has a concept in the
 * walk's category. start links the two with setCorrelating and calls run, which picks Cycle when
 * both sides deploy content and Cycle0 when n0 deploys none, so new branches are built without
 * lookups. bResult ORs together the setConcept results of the walk.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * Filling all nodes of the *n* structure
 * with the *n0* values of the same deeps. 
 */ 
class SetNode extends NodeRecursion {
  boolean bResult;
  Core core;
  
  SetNode( Node n0, Node n, int type, boolean absolute ) throws IOException {
    super( n0, n, type, PN.CONCEPTION, absolute );
    core = n0.core;
    start();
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
  
  void run0( Node n0 ) throws IOException {
   }
  
  void run0( Node n0, Node n ) throws IOException {
    if( n.deploy() == 0 ) bResult = false;
    else new Cycle0( n0, n );
   }
  
  class Cycle extends NodeCycle {
    boolean b;
    
    Cycle( Node n0, Node n ) throws IOException {
      this.n0 = n0;
      this.n = n;
      start();
     }
    
    void start() throws IOException {
      // When n holds a single entry keyed by n0.notation, that level is skipped: the walk reruns
      // with its child against the same n0.
      if( n.count == 1 && n.first == n0.notation ) {
        n = n.getIndex( n0.notation );
        run( n0, n );
        return;
       } else {
        // Levels are aligned before iterating: a deeper nextType on n inserts a level into n0,
        // while a deeper n0 descends through its n.notation child, created if absent. NUMBER nodes
        // align their degree the same way.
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
        while( ni.hasNext() ) {
          nn = ni.nextNode();
          if( !follow() ) break;
         }
       }
      resume();
     }
    
    boolean follow() throws IOException {
      // Saves the running result, lets the child walk start from false, then restores the saved
      // value if the child set nothing, so bResult ends as old OR child. follow always returns
      // true, so every child is visited.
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
        bResult |= n0.setConcept();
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
      while( ni.hasNext() ) {
        nn = ni.nextNode();
        if( !follow() ) break;
       }
      resume();
     }
    
    boolean follow() throws IOException {
      b = bResult;
      bResult = false;
      nn0 = new Node( core, n0.notation );
      n0.setIndex( nn.sign, nn0 );
      run0( nn0, nn );
      if( !bResult ) bResult = b;
      return true;
     }
    
    void resume() throws IOException {
      if( n.hasConcept( category ) && 
          !( absolute && n.hasSign( PN.UPPER_NOTATION ) ) ) 
        bResult |= n0.setConcept();
     }
    
   }
  
 }
