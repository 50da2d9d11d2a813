// Stand-in of the AppProjector applet framework's host side: an application the framework's server hosts.
package com.asperon.approject.application;

/**
 * An application hosted by the framework's server and shown by its client applet.
 */
public abstract class AbstractAppProjectorApplication extends AbstractApplication
    implements MutableAppProjectorApplication {
}
