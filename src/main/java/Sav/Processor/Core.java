package Sav.Processor;

import java.io.IOException;
import java.util.Observable;

/**
 * The graph of one .ass file, or of a temporary file when there is no path. node is its root,
 * read from address 0 of an existing file on demand. state counts the sets (see
 * Association.accession) and observation the Associations that share the core.
 */
public class Core extends Observable {
  String path;
  AssociationFile aFile;
  boolean modifiable;
  Node node;
  int observation;
  long state;

  Core() {
    aFile = new AssociationFile();
    modifiable = true;
    node = new Node(this);
  }

  Core(String path, boolean modifiable) throws IOException {
    this.path = path;
    this.modifiable = modifiable;
    aFile = new AssociationFile(path, modifiable);
    node = new Node(this);
    // The root of an existing file stands as the address of its block, as Node.close leaves it.
    if (aFile.file.exists()) {
      node.count = -1;
      node.block = new byte[4];
      node.size = PN.writeAddress(0, node.block, 0);
    }
  }

  /** Follows a set: observers whose lookup failed may try again. */
  void setUp() {
    state++;
  }

  /** Makes every observing Association drop the nodes it holds. */
  void reset() {
    setChanged();
    notifyObservers();
  }

  void store() throws IOException {
    node.store();
    reset();
  }

  void save() throws IOException {
    node.save();
    reset();
  }

  /** Drops the changes since the last save, with the blocks that they freed. */
  void restore() throws IOException {
    if (node.restore())
      aFile.close();
    reset();
  }

  void close() throws IOException {
    node.close();
    reset();
  }

  boolean delete() throws IOException {
    boolean deleted = node.delete();
    reset();
    return deleted;
  }
}
