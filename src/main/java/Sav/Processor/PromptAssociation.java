package Sav.Processor;

/**
 * An Association kept in memory only: store() keeps a deep copy of its graph and restore() brings
 * that copy back, dropping every change made since.
 */
public class PromptAssociation extends Association {
  Node kept;

  public PromptAssociation() {
  }

  public void store() {
    kept = (Node) core.node.clone(null);
  }

  public void restore() {
    if (kept == null)
      return;
    core.node = (Node) kept.clone(null);
    core.reset();
  }
}
