package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.security.SecureRandom;

/**
 * A singleton responsible for authenticating the current NavigationTree user.
 * An authorization code is stored on the user's home directory as a
 * temporary property and is removed again when it is read back.
 *
 */
public class NavigationTreeAuthenticator {

  private static final String NAMESPACE = "http://www.bridelin.com.properties";
  private static final String AUTH_CODE_PROPERTY_NAME = "com.bridelin.webui.authcode";

  private static final SecureRandom s_random = new SecureRandom();

  private static final NavigationTreeAuthenticator s_instance = new
      NavigationTreeAuthenticator();

  private static final boolean DEBUG = false;

  //---------------------------------------------------------------------

  /**
   * Denies construction to all callers except this class
   */
  private NavigationTreeAuthenticator() {

  }


  /**
   * Returns the singleton instance of this class
   */
  public static final NavigationTreeAuthenticator getInstance() {
    return s_instance;
  }


  /**
   * Generates a token adds it as a property of the user's home directory
   */
  public synchronized String createAuthorizationCode(Context ctx) throws
      BridelinException {

    // The token is the decimal text of a random double, for example "0.7312...".
    String token = String.valueOf(s_random.nextDouble());
    UserBase user = ctx.getContextUser();
    FileSystemDirectory homeDir = user.getHomeDirectory(ctx);
    if (homeDir != null) {
      PropertyDefinition propDef = this.getAuthorizationCodeProperty(ctx);
      Property prop = homeDir.getProperty(propDef, true);
      // An existing code is overwritten, so only the most recent code stays valid.
      if (prop == null) {
        homeDir.addStringProperty(propDef, token, true);
      }
      else {
        prop.setPropertyValue(token, true);
      }
    }

    // The commit covers the property change, and also runs when there is no home directory.
    ctx.commitContext();

    return token;
  }


  /**
   * Returns the authorization code if present.  The code is removed from the
   * home directory's properties.
   */
  public synchronized String getAuthorizationCode(Context ctx) throws
      BridelinException {

    String token = null;

    PropertyDefinition propDef =
        this.getAuthorizationCodeProperty(ctx);

    UserBase user = ctx.getContextUser();
    FileSystemDirectory homeDir = user.getHomeDirectory(ctx);
    if (homeDir != null) {
      // The code is read once: it is deleted in the same commit that returns it, so a second call
      // returns null.
      Property prop = homeDir.getProperty(propDef, true);
      if (prop != null) {
        token = prop.getValue();
        homeDir.deleteProperty(prop, true);
      }
    }

    ctx.commitContext();
    return token;
  }


  //---------------------------------------------------------------------
  // Private utilities
  //---------------------------------------------------------------------

  /**
   * Returns the property used to store authorization codes
   */
  private PropertyDefinition getAuthorizationCodeProperty(Context ctx) throws
      BridelinException {

    PropertyDefinition pd =
        PropertyDefinitionManager.findPropertyDefinition(NAMESPACE,
        AUTH_CODE_PROPERTY_NAME, ctx);
    // The property definition is created on first use and reused after that.
    if (pd == null) {
      pd = PropertyDefinitionManager.createPropertyDefinition(NAMESPACE,
          AUTH_CODE_PROPERTY_NAME, 1, false, true,
          true, true, ctx);
    }

    return pd;
  }

}
