// Stand-in of the AppProjector applet framework's host side: a value that does not fit its parameter.
package com.asperon.util;

/**
 * Thrown when a value is refused by the definition it is checked against.
 */
public class ValidationException extends Exception {

  public ValidationException(String p_message) {
    super(p_message);
  }
}
