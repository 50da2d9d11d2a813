// Stand-in of the AppProjector applet framework's host side: an object known by its name.
package com.asperon.util;

/**
 * An object that the framework finds by its name.
 */
public interface NamedObject {

  /**
   * Returns the name of this object.
   */
  String getName();
}
