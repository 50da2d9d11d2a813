// Stand-in of the AppProjector applet framework's host side: what the host gives an application.
package com.asperon.approject.application;

/**
 * The host's side of a running application: the applet's parameters and the browser it runs in.
 * The host implements it.
 */
public interface ApplicationContext {

  /**
   * Returns the value of the applet parameter with the given name, or null.
   */
  String getInitParameter(String p_name);

  /**
   * Shows the document at the URL in the browser frame with the given name.
   */
  void showDocument(String p_url, String p_target);
}
