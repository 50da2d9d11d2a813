// Stand-in of the AppProjector applet framework's host side: the root of the application classes.
package com.asperon.approject.application;

/**
 * The root of the application classes the framework hosts.
 */
public abstract class AbstractApplication {
}
