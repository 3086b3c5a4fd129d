package Sav.Processor;

import java.io.IOException;

/** Stores what a walk builds beside the walked nodes when the heap fills (see NodeIterator). */
abstract class NodeIteratorAttendant {
  abstract void store() throws IOException;
}
