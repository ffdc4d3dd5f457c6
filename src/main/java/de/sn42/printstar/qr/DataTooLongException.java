package de.sn42.printstar.qr;

/**
 * Unchecked, so callers may let it propagate like any other bad-argument error.
 */
public class DataTooLongException extends IllegalArgumentException {
  /**
   * Creates a {@code DataTooLongException} with no detail message.
   */
  public DataTooLongException() {
    super();
  }

  /**
   * Constructs a {@code DataTooLongException} with the specified detail message.
   *
   * @param s the detail message
   */
  public DataTooLongException(String s) {
    super(s);
  }
}
