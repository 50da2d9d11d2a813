// Stand-in of the AppProjector applet framework's host side: an application whose parts are added at run time.
package com.asperon.approject.application;

/**
 * Marks an application whose control blocks, buffers and commands are added at run time.
 */
public interface MutableAppProjectorApplication {
}
