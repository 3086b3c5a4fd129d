/*
 * Base for recursive walks over Node graphs, either down from one node (run0, NodeCycle0) or down
 * two nodes in step (run, NodeCycle). Subclasses implement run and run0 to build cycle objects,
 * whose start iterates children and calls the init, follow and resume hooks; follow usually calls
 * run or run0 again. The outer fields category, sense and absolute are shared by every cycle of
 * one walk.
 */
package Sav.Processor;

import java.io.IOException;

abstract class NodeRecursion
{  Node n0,n;
   int category,sense;
   boolean absolute,absolute1;
   NodeRecursion(Node n0, int category, boolean absolute) {
      this.n0=n0;this.category=category;
      if(category>=57) this.absolute=absolute;
   }
   NodeRecursion(Node n0, Node n, int category, int sense, boolean absolute) {
      this.n0=n0;this.n=n;this.category=category; this.sense=sense;
      // With sense 57 the given flag is kept in absolute1 for resume's extra pass and absolute is
      // forced true; category 56 always clears it.
      if(sense==57) {this.absolute1=absolute;this.absolute=true;}
      else if(category==56) this.absolute=false;
      else this.absolute=absolute;
   }
   abstract class NodeCycle0 {
      Node n0,nn0;
      NodeIterator ni;
      void start() throws IOException {
         ni= new NodeIterator(n0,category);
         if(!init()) return;
         while(ni.hasNext()){
            nn0=ni.nextNode();
            if(!follow())break;
         }
         resume();}
      void resume() throws IOException {}
      boolean follow() throws IOException {
         if (nn0.deploy()!=0) run0(nn0);
         return(true);}
      boolean init() throws IOException {
         return(true);}
   }
   abstract class NodeCycle {
      Node n0,n,nn0,nn;
      NodeIterator ni;
      void start() throws IOException {
         // The node with the smaller nextType is replaced by its index entry under the other's
         // notation; a missing or undeployed entry ends the cycle.
         if(n0.nextType < n.nextType) {
            n=n.getIndex(n0.notation);
            if(n==null || n.deploy()==0) return;
         } else if(n0.nextType > n.nextType) {
            n0=n0.getIndex(n.notation);
            if(n0==null || n0.deploy()==0) return;
         }
         if(n0.sign==PN.NUMBER) {
            int degree0=n0.getDegree(),degree=n.getDegree();
            if(degree0<degree) {
               // Degrees are aligned by stepping down by their difference, e.g. degree0 2 and
               // degree 5 give n.getFooting(3).
               n=n.getFooting(degree-degree0);
               if(n==null) return;
            } else if(degree0>degree) {
               n0=n0.getFooting(degree0-degree);
               if(n0==null) return;
            }
         }
         ni= new NodeIterator(n0,n,category);
         if(!init()) return;
         // Iteration is driven from the smaller count, and each returned node is matched by sign
         // in the other node; nodes without a match are skipped.
         if(n0.count<n.count) {
            while(ni.hasNext()){
               nn0=ni.nextNode();
               nn=n.getIndex(nn0.sign);
               if(nn==null) continue;
               if(!follow())break;
            }
         }
         else {
            while(ni.hasNext()){
               nn=ni.nextNode();
               nn0=n0.getIndex(nn.sign);
               if(nn0!=null && !follow())break;
            }
         }
         resume();}
      void resume() throws IOException
      {  if(!n.hasConcept(category)) return;
         if(sense==57) {
            if(!n0.hasConnectNode(sense)) return;
            if(category>=sense) {
               if(n.hasConnectNode(sense)) return;
            }
            nn0=n0.getIndex(sense);
            // The single-node pass takes sense as its category and absolute1 as absolute.
            // Afterwards category is restored and absolute goes back to true, the value the
            // constructor gives it whenever sense is 57.
            int categ=category; category=sense;
            absolute=absolute1;
            run0(nn0);
            category=categ;
            absolute=true;
         }
      }
      boolean init() throws IOException {return(true);}
      boolean follow() throws IOException {
         if(nn0.deploy()!=0 && nn.deploy()!=0) run(nn0,nn);
         return(true);}
   }
   /**
    * The same node twice, or no second node, means a single-node walk; a pair is walked only if
    * n0.correlates(n).
    */
   void start() throws IOException
   {  if(this.n==null || this.n==this.n0) run0(this.n0);
      else {
         if(n0.correlates(n)) run(this.n0,this.n);
      }
   }
   abstract void run(Node n0, Node n) throws IOException;
   abstract void run0(Node n0) throws IOException;
}
