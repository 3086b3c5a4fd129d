package Sav.Processor;

/** An int that a callee can change for its caller. */
class Int1 {
  int value;

  Int1(int value) {
    this.value = value;
  }
}
