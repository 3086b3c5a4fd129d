/*
 * Pairs one or two associations at a common node position, so that queries and edits run either on
 * one node or between two nodes. The constructors read each association's current trace and node;
 * with two, the nodes must correlate and are moved along the difference between their traces, and
 * a zero dependence drops the second node. Most operations that take a sense fall back to their
 * one-node form when otherNode is null, and the one-node forms give false, 0 or an empty
 * association when node is null. Successful edits report through noteSet or noteClear on firstAss,
 * and get and getBy wrap their results with createAss.
 */
package Sav.Processor;

import java.io.IOException;

class Domain {
  Association firstAss;
  Association secondAss;
  /**
   * Path shared by the aligned positions; when it and the node fields are null, the domain is
   * empty and finds nothing.
   */
  Trace trace;
  Node node;
  Node otherNode;
  /**
   * Result of node.depends(otherNode): zero clears otherNode, and a positive value makes clear
   * wrap otherNode in a new node first.
   */
  int dependence;

  /**
   * An association with no current position leaves node null, so every operation on this domain
   * finds nothing.
   */
  Domain(Association ass) throws IOException {
    firstAss = ass;
    if (!ass.has()) return;
    trace = ass.seeTrace;
    node = ass.seeNode;
  }

  Domain(Association a, Association b) throws IOException {
    firstAss = a;
    secondAss = b;
    if (!a.has() || !b.has()) return;
    // Align both positions to a common trace before comparing the nodes.
    Trace trace = a.seeTrace;
    Node node = a.seeNode;
    Trace otherTrace = b.seeTrace;
    Node otherNode = b.seeNode;
    // The same node needs no alignment and no dependence, so otherNode stays null and the one-node
    // forms apply.
    if (node == otherNode) {
      this.trace = trace;
      this.node = node;
      return;
    }
    if (!node.correlates(otherNode))
    return;
    Trace excess = new Trace();
    Trace lack = new Trace();
    // When equals returns false, the domain stays empty. Otherwise the excess or lack it filled
    // decides the move: otherNode goes along excess and a's trace is kept, or node goes along lack
    // and b's trace is taken; with neither, the trace is empty.
    if (!trace.equals(otherTrace, excess, lack))
    return;
    if (excess.next != null) {
      this.trace = trace;
      this.node = node;
      this.otherNode = otherNode.getTrace(excess);
    }
    else
    if (lack.next != null) {
      this.trace = otherTrace;
      this.node = node.getTrace(lack);
      this.otherNode = otherNode;
    }
    else {
      this.trace = new Trace();
      this.node = node;
      this.otherNode = otherNode;
    }
    // A step that reaches no node empties all three fields.
    if (this.node == null || this.otherNode == null) {
      this.node = null;
      this.otherNode = null;
      this.trace = null;
      return;
    }
    dependence = this.node.depends(this.otherNode);
    if (dependence == 0) this.otherNode = null;
  }

  /**
   * Only when absolutizeClassNode succeeds does way true note a clear, and way false a set, on
   * firstAss.
   */
  boolean absolutizeClass(boolean way) throws IOException {
    if (node == null) return false;
    if (!node.absolutizeClassNode(way)) return false;
    if (way) firstAss.noteClear();
    else firstAss.noteSet();
    return true;
  }

  boolean absolutizeClass(boolean way, int category, int sense)
  throws IOException {
    if (otherNode == null)
    return absolutizeClass(way);
    if (!node.absolutizeClassNode(way, otherNode, category, sense))
    return false;
    if (way) firstAss.noteClear();
    else firstAss.noteSet();
    return true;
  }

  boolean clear(int category, int sense, boolean absolute)
  throws IOException {
    if (otherNode == null)
    return clear(category, absolute);
    Node setNode = null;
    // With a positive dependence, otherNode in this domain is replaced by a fresh core node set
    // from it under category, and that node is passed to clearNode.
    if (dependence > 0) {
      setNode = new Core().node;
      setNode.setNode(otherNode, category, absolute);
      otherNode = setNode;
    }
    if (!node.clearNode(otherNode, category, sense, absolute))
    return false;
    // A node left with count 0 at the end of a nonempty trace has that path removed from
    // firstAss's conNode.
    if (node.count == 0 && trace.next != null)
    firstAss.conNode.clearTrace(trace);
    firstAss.noteClear();
    return true;
  }

  boolean clear(int category, boolean absolute)
  throws IOException {
    if (node == null) return false;
    if (!node.clearNode(category, absolute)) return false;
    if (node.count == 0 && trace.next != null)
    firstAss.conNode.clearTrace(trace);
    firstAss.noteClear();
    return true;
  }

  boolean clearConnection(int category, int sense, boolean absolute,
                          PList proList) throws IOException {
    if (otherNode == null)
    return clearConnection(category, absolute, proList);
    if (!node.clearNodeConnection(otherNode, category, sense, absolute, proList))
    return false;
    firstAss.noteClear();
    return true;
  }

  boolean clearConnection(int category, boolean absolute, PList proList)
  throws IOException {
    if (node == null) return false;
    if (!node.clearNodeConnection(category, absolute, proList)) return false;
    firstAss.noteClear();
    return true;
  }

  /**
   * Turns a found node into an association. An empty trace makes pNode its core's node. Otherwise
   * a new node chain is built along trace in pNode's core and the last node's ancestor receives
   * pNode through propagate. The change is then marked and every ancestor of pNode recomputes its
   * power. The node field is overwritten by the new chain.
   */
  Association createAss(Node pNode) throws IOException {
    if (pNode == null) return new Association();
    Association ass = new Association(pNode.core);
    if (trace.next == null) {
      pNode.core.node = pNode;
      return ass;
    }
    node = new Node(pNode.core);
    node.core.node = node;
    Node lastNode = node.setTrace(trace);
    lastNode.ancestor.propagate(lastNode.sign, pNode);
    lastNode.setChange();
    for (Node seeNode = pNode.ancestor; seeNode != null;
         seeNode = seeNode.ancestor)
    seeNode.definePower();
    return ass;
  }

  /**
   * Gives one association per list entry, in order and with the same types; a null node gives an
   * empty association.
   */
  PList createList(PList seeList) {
    PList proList = new PList();
    Node pNode = (Node) seeList.getFirst();
    while (seeList.hasCurrent()) {
      if (pNode == null)
      proList.add(seeList.getTypes(), new Association());
      else
      proList.add(seeList.getTypes(), new Association(pNode.core));
      pNode = (Node) seeList.getNext();
    }
    return proList;
  }

  /**
   * The same shape as createList but with every association empty, for use when this domain has no
   * node.
   */
  PList createList0(PList seeList) {
    PList proList = new PList();
    seeList.getFirst();
    while (seeList.hasCurrent()) {
      proList.add(seeList.getTypes(), new Association());
      seeList.getNext();
    }
    return proList;
  }

  Association get(int category, int sense0, int sense,
                  boolean absolute) throws IOException {
    if (node == null) return new Association();
    // In the one-node form, sense0 and sense take no part.
    if (otherNode == null)
    return createAss(node.getNode(category, absolute));
    return createAss(node.getNode(otherNode, category, sense0, sense,
                                   absolute));
  }

  Association getBy(int category, int sense, boolean absolute,
                              PList proList) throws IOException {
    if (otherNode == null)
    return getBy(category, absolute, proList);
    return createAss(node.getNodeBy(otherNode, category, sense, absolute,
                                     proList));
  }

  Association getBy(int category, boolean absolute,
                              PList proList) throws IOException {
    if (node == null) return new Association();
    return createAss(node.getNodeBy(category, absolute, proList));
  }

  Association getConnection(int category, int sense, PList proList)
  throws IOException {
    if (otherNode == null)
    return getConnection(category, proList);
    // Unlike get, a connection result is wrapped directly on the found node's core, without
    // rebuilding the trace path.
    Node pNode = node.getNodeConnection(otherNode, category, sense, proList);
    if (pNode == null) return new Association();
    return new Association(pNode.core);
  }

  Association getConnection(int category, PList proList) throws IOException {
    if (node == null) return new Association();
    Node pNode = node.getNodeConnection(category, proList);
    if (pNode == null) return new Association();
    return new Association(pNode.core);
  }

  PList getConnectionList(int category, int sense, PList proList)
  throws IOException {
    if (otherNode == null)
    return getConnectionList(category, proList);
    return createList(node.getNodeConnectionList(otherNode, category, sense,
                                                  proList));
  }

  PList getConnectionList(int category, PList proList) throws IOException {
    if (node == null) return createList0(proList);
    return createList(node.getNodeConnectionList(category, proList));
  }

  long getPower(int category, int sense, boolean absolute) throws IOException {
    if (otherNode == null)
    return getPower(category, absolute);
    return node.getNodePower(otherNode, category, sense, absolute);
  }

  /**
   * With no node the power is 0.
   */
  long getPower(int category, boolean absolute) throws IOException {
    if (node == null) return 0;
    return node.getNodePower(category, absolute);
  }

  boolean has(int category, int sense0, int sense, boolean absolute)
  throws IOException {
    if (node == null) return false;
    // With one node, has reports true for any category and senses.
    if (otherNode == null) return true;
    return node.hasNode(otherNode, category, sense0, sense, absolute);
  }

  boolean hasConnection(int category, int sense, PList proList)
  throws IOException {
    if (otherNode == null)
    return hasConnection(category, proList);
    return node.hasNodeConnection(otherNode, category, sense, proList);
  }

  boolean hasConnection(int category, PList proList) throws IOException {
    if (node == null) return false;
    return node.hasNodeConnection(category, proList);
  }

  boolean setConnection(int category, int sense, boolean absolute, PList proList)
  throws IOException {
    if (otherNode == null)
    return setConnection(category, absolute, proList);
    if (!node.setNodeConnection(otherNode, category, sense, absolute, proList))
    return false;
    firstAss.noteSet();
    return true;
  }

  boolean setConnection(int category, boolean absolute, PList proList)
  throws IOException {
    if (node == null) return false;
    if (!node.setNodeConnection(category, absolute, proList)) return false;
    firstAss.noteSet();
    return true;
  }
}
