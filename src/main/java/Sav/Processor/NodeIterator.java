package Sav.Processor;

import java.io.IOException;

/**
 * Walks the direct descendants of a node whose signs are not above category. Of two nodes the one
 * with fewer descendants is walked, as NodeRecursion.NodeCycle pairs them. Descendants may be
 * cleared during the walk. When the heap fills, the walked node, node0 and the attendant are
 * stored before the next descendant is given.
 */
class NodeIterator {
  Long1 oMem = PN.initMemory();
  NodeIteratorAttendant att;
  Node node0;
  Node node;
  int category;
  int index = -1;

  NodeIterator(Node node, int category) {
    this.node = node;
    this.category = category;
  }

  NodeIterator(Node n0, Node n, int category) {
    this(n0.count < n.count ? n0 : n, category);
    node0 = (node == n0) ? n : n0;
  }

  void setAttendant(NodeIteratorAttendant att) {
    this.att = att;
  }

  // Index of the next descendant after index, or -1
  int seek() throws IOException {
    if (node.deploy() <= 0)
      return -1;
    for (int i = index + 1; i <= (node.last & 0x1f) && (node.nextType | i) <= category; ++i)
      if (node.getIndex(node.nextType | i) != null)
        return i;
    return -1;
  }

  boolean hasNext() throws IOException {
    return seek() >= 0;
  }

  Node nextNode() throws IOException {
    if (att != null && PN.filledMemory(oMem))
      att.store();
    PN.controlMemory(oMem, node, node0);
    index = seek();
    if (index < 0)
      return null;
    return node.getIndex(node.nextType | index);
  }
}
