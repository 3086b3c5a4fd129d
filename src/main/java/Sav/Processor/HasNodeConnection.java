/*
 * Tests whether some node reached from a start node, or from two nodes walked in step, meets every
 * association in a list, and leaves the answer in bResult. start from NodeRecursion picks run or
 * run0, whose Cycle and Cycle0 objects iterate children inside their constructors and call back
 * into run or run0. At each qualifying node init1 drops the associations met there. An empty
 * remainder sets bResult, and follow and resume then stop every enclosing loop.
 */
package Sav.Processor;

import java.io.IOException;

class HasNodeConnection extends NodeRecursion
{  PList lAss;
   boolean bResult;
   Attendant att;
   /**
    * This constructor builds the search without running it, so the caller must call start() before
    * reading bResult.
    */
   HasNodeConnection(Node node, int category, PList lAss) {
      super(node,category,false);
      this.lAss=lAss;
      att= new Attendant(lAss);
   }
   HasNodeConnection(Node n0, Node n, int category, int sense, PList lAss) throws IOException {
      super(n0,n,category,sense,false);
      this.lAss=lAss;
      att= new Attendant(lAss);
      // start() comes last because the cycles it creates read lAss and att.
      start();
   }
   class Cycle
      extends NodeCycle
   {  PList lAss;
      Cycle(Node n0, Node n, PList lAss) throws IOException {
         this.n0=n0; this.n=n; this.lAss=lAss;
         start();
      }
      void resume() throws IOException {
         if(!bResult) super.resume();
      }
      boolean follow() throws IOException {
         run(nn0,nn);
         return(!bResult);}
      boolean init() throws IOException {
         ni.setAttendant(att);
         // Nodes that fail these concept tests are still traversed; they are just not tested.
         if(n.hasConcept(56) && n0.hasConcept(lAss.commonType)) {
            lAss=init1(ni,n0,lAss);
            if(lAss.isEmpty()) bResult=true;
         }
         return(!bResult);}
   }
   class Cycle0
      extends NodeCycle0
   {  PList lAss;
      Cycle0(Node n0, PList lAss) throws IOException {
         this.n0=n0; this.lAss=lAss;
         start();
      }
      boolean follow() throws IOException {
         run0(nn0);
         return(!bResult);}
      boolean init() throws IOException {
         ni.setAttendant(att);
         if(n0.hasConcept(lAss.commonType)) {
            lAss=init1(ni,n0,lAss);
            if(lAss.isEmpty()) bResult=true;
         }
         return(!bResult);}
   }
   class Attendant
      extends NodeIteratorAttendant
   {  PList ln= new PList();
      Attendant(PList lAss) {
         Object o=lAss.getFirst();
         for (;lAss.hasCurrent();o=lAss.getNext())
         {  Association ass=(Association)o;
            if(ass!=null && ass.conNode!=null) ln.add(ass.conNode);
         }
      }
      void store() throws IOException {
         Node nc=(Node)ln.getFirst();
         for (;ln.hasCurrent();nc=(Node)ln.getNext()) nc.store();
      }
   }
   // Keeps the associations for which none of their types leads to a matching connected node
   PList init1(NodeIterator ni, Node n0, PList lAss) throws IOException {
      PList lAs=new PList();
      // commonType ends below every type sign of every kept association and never above 61: kept
      // signs 70 and then 40 leave it at 61, then at 39.
      lAs.commonType=61;
      Object o=lAss.getFirst();
      for (;lAss.hasCurrent() ;o=lAss.getNext())
      {  Association as=(Association)o;
         Trace t=lAss.getTypes();
         for (;t!=null;t=t.next)
         {  Node n=n0.getConnectNode(t.sign);
            if(n!=null) {
               // A null association, or one whose has() is false, counts as met as soon as the
               // type has a connected node.
               if(as==null || !as.has() ||
                  n.hasNode(as.seeTrace,as.seeNode,as.category,PN.CONCEPTION,
                     as.sense,as.absolute)) break;
            }
         }
         if(t==null) {
            lAs.add(lAss.getTypes(),as);
            for (t=lAss.getTypes();t!=null;t=t.next){
               if(lAs.commonType>=t.sign) lAs.commonType=t.sign-1;
            }
         }
         PN.controlMemory(ni.oMem,n0,((Attendant)ni.att).ln);
      }
      return lAs;
   }
   void run(Node n0, Node n) throws IOException {
      // Each new Cycle gets this object's lAss, so a list filtered by an enclosing cycle's init1
      // does not carry into deeper cycles.
      if (n0.deploy()!=0 && n.deploy()!=0)
         new Cycle(n0,n,lAss);
   }
   void run0(Node n0) throws IOException {
      if (n0.deploy()!=0)
         new Cycle0(n0,lAss);
   }
}
