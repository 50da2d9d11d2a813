package com.bridelin.webui;

import com.asperon.approject.application.AbstractAppProjectorApplication;
import com.asperon.approject.application.AbstractApplication;
import com.asperon.approject.application.AbstractTreeDataBuffer;
import com.asperon.approject.application.ApplicationContext;
import com.asperon.approject.application.ControlBlock;
import com.asperon.approject.application.MutableAppProjectorApplication;
import com.asperon.approject.application.Parameter;
import com.asperon.approject.application.Screen;
import com.asperon.approject.application.SimpleControlBlock;
import com.asperon.approject.util.ApplicationBase;
import com.asperon.types.Type;
import com.asperon.util.ValidationException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.AuthenticationException;

import java.io.IOException;

/**
 * The navigation tree application manages the library contents on the left side
 * of the page
 *
 */
public class NavigationTree extends ApplicationBase {

  /**
   * The block is built in a field initializer, which runs after the static constants BLOCK_NAME
   * and BLOCK_PARAMS are set, so their textual order below does not matter.
   */
  private ControlBlock m_block = new SimpleControlBlock(BLOCK_NAME, BLOCK_PARAMS);
  private NavigationTreeDataBuffer m_tree;
  private NavigationTreeAdapter m_treeAdapter;

  private static final String BLOCK_NAME = "clientControl";

  private static final String CURRENT_DIRECTORY = "newCurrentDirectory";
  private static final String UPDATED_DIRECTORY = "updatedDirectory";

  /**
   * Both block parameters are strings; getStringParameter returns null for any value that is not a
   * String.
   */
  private static final Parameter[] BLOCK_PARAMS =
  {
    new Parameter(CURRENT_DIRECTORY, Type.STRING),
    new Parameter(UPDATED_DIRECTORY, Type.STRING)
  };

  /**
   * A URL carries at most one uniquifier that replaceUniquifier rewrites, and only the first
   * occurrence of this prefix is touched.
   */
  private static final String UNIQUIFIER_PREFIX = "&uniq=";
  private static final String ARG_SEPARATOR = "&";

  private static final boolean DEBUG = false;

  // -------------------------------------------------------------

  /**
   * Constructs the NavigationTree instance
   */
  public NavigationTree() {

    // The control block must be registered before listeners are added, so that parameter changes
    // on it reach CurrentDirectoryListener and UpdatedDirectoryListener.
    super("NavigationTree");

    this.addControlBlock(m_block);
    m_block.addParameterChangeListener(CURRENT_DIRECTORY, new CurrentDirectoryListener(this));
    m_block.addParameterChangeListener(UPDATED_DIRECTORY, new UpdatedDirectoryListener(this));

    // The adapter is attached to the tree buffer so that selecting a node calls that node's
    // madeCurrent, which in turn updates CURRENT_DIRECTORY.
    m_treeAdapter = new NavigationTreeAdapter(this);
    m_tree = new NavigationTreeDataBuffer("navTree");
    addTreeDataBuffer(m_tree);
    m_tree.addCurrentNodeListener(m_treeAdapter);

    addCommand(new EditCommand(this, m_tree));
    addCommand(new DeleteCommand(this, m_tree));

    addCommand(new BookmarkCommand(this, m_tree));
    addCommand(new RefreshBookmarksCommand(this));
    addCommand(new RefreshSearchesCommand(this));
  }

  /**
   * Initializes the NavigationTree instance
   */
  public void init(ApplicationContext context) {

    try {
      addAppearance("appearances/appearance1.xml");
      setCurrentAppearance(this.getAppearance("appearance1"));
      addScreen("screens/navScreen.xml");

      // An AuthenticationException from tree initialization is reported to the user and does not
      // abort init, so the screens below are still installed.
      try {
        m_tree.initialize(this);
      } catch (AuthenticationException e) {
        // Tell the user that the authorization code has expired.
        try {
          MessageBundle translator = MessageUtil.getMessageBundle(
              NavigationTreeDataBuffer.getUser().getLanguageCode());
          userError(translator.getString("AUTH_CODE_EXPIRED"));
        } catch (BridelinException xe) {
          programError(xe);
        }
      }

      // The same screen serves as both the first and the background screen.
      Screen s = this.getScreen("navScreen");
      this.setFirstScreen(s);
      this.setBackgroundScreen(s);
    } catch (IOException ioEx) {
      // Tell the user that the authorization code has expired.
      try {
        MessageBundle translator = MessageUtil.getMessageBundle(
            NavigationTreeDataBuffer.getUser().getLanguageCode());
        userError(translator.getString("AUTH_CODE_EXPIRED"));
      } catch (BridelinException xe) {
        // \todo Print to the appserver log.
      }
    } catch (Exception e) {
      programError(e);
    }
  }

  /**
   * Reports an error in the associated program or communicates with
   * the unexpected event handler.
   */
  public void programError(Exception e) {
    super.programError(e);
  }

  /**
   * Cleanup stuff
   */
  public void dispose() {
    // The buffer is disposed only when present, so calling dispose on an instance without a tree
    // has no effect.
    NavigationTreeDataBuffer buf = getNavigationTreeDataBuffer();
    if (buf != null) {
      buf.dispose();
    }
  }

  /**
   * Sets the parameter to indicate the current directory in the NavigationTree.
   * This value is set by the user when the current node in the NavigationTree
   * is changed.
   */
  void setCurrentDirectory(String path) {

    try {
      getControlBlock().setParameterValue(CURRENT_DIRECTORY, path);
    } catch (ValidationException ve) {
      programError(ve);
    }
  }

  /**
   * Returns the value of the parameter that indicates the current directory
   * in the NavigationTree
   */
  String getCurrentDirectory() {
    return this.getStringParameter(getControlBlock(), CURRENT_DIRECTORY);
  }

  /**
   * Shows the given URL in the right frame.
   */
  void showInRightFrame(String url) {

    // A null URL, or a buffer that has turned off right-frame reloads, leaves the right frame
    // unchanged.
    if ((url != null) &&
        getNavigationTreeDataBuffer().getReloadRightFrame()) {

      // The uniquifier is replaced with a fresh value so that each navigation gives a different
      // URL.
      url = replaceUniquifier(url);
      ApplicationContext context = getApplicationContext();
      if (context != null) {
        // Nothing is shown when there is no application context.
        context.showDocument(url, "WFS_Files");
      }
    }
  }

  /**
   * Returns the NavigationTreeDataBuffer, if any, associated with this
   * application instance.
   */
  NavigationTreeDataBuffer getNavigationTreeDataBuffer() {
    return m_tree;
  }

  /**
   * Repopulates tree data buffer with data for the new directory.
   */
  void currentDirectoryChanged() {

    try {
      String path = getCurrentDirectory();
      getNavigationTreeDataBuffer().setWorkingDirectory(path);
    } catch (Exception e) {
      programError(e);
    }
  }

  /**
   * Updates (i.e. resets, refreshes, reloads) the cached contents of
   * the specified directory.
   */
  void updateDirectory() {

    try {
      // UPDATED_DIRECTORY works as a one-shot request: after the directory is refreshed the
      // parameter is cleared, so setting the same path again fires a new update.
      String path = getUpdatedDirectory();
      if (path != null) {
        getNavigationTreeDataBuffer().updateDirectory(path);
        // If updateDirectory throws, this line is skipped and the parameter keeps its value.
        setUpdatedDirectory(null); // reset
      }
    } catch (Exception e) {
      programError(e);
    }
  }

  /**
   * Refretches list of bookmarks for the current user.
   */
  void refreshBookmarks() {

    try {
      getNavigationTreeDataBuffer().refreshBookmarks();
    } catch (Exception e) {
      programError(e);
    }
  }

  /**
   * Refretches list of saved searches for the current user.
   */
  void refreshSearches() {

    try {
      getNavigationTreeDataBuffer().refreshSearches();
    } catch (Exception e) {
      programError(e);
    }
  }


  //----------------------------------------------------------------

  private void setUpdatedDirectory(String path) throws ValidationException {
    getControlBlock().setParameterValue(UPDATED_DIRECTORY, path);
  }

  private String getUpdatedDirectory() {
    return this.getStringParameter(this.getControlBlock(), UPDATED_DIRECTORY);
  }


  private String getStringParameter(ControlBlock block, String paramName) {

    String retVal = null;
    if (block != null) {
      Object val = block.getParameterValue(paramName);
      if (val instanceof String) {
        retVal = (String) val;
      }
    }

    return retVal;
  }


  private ControlBlock getControlBlock() {
    return m_block;
  }

  private String replaceUniquifier(String uri) {

    if (uri != null) {
      int length = uri.length();

      int uniquifierStart = uri.indexOf(UNIQUIFIER_PREFIX);
      // The match must start before the last character of the URI.
      if (0 <= uniquifierStart && uniquifierStart < length - 1) {
        // Determine the location of the end of the uniquifier string.
        // This will either be the next argument separator or the
        // end of the URI.
        int uniquifierEnd = uri.indexOf(ARG_SEPARATOR, uniquifierStart + 1);
        if (uniquifierEnd < 0) {
          uniquifierEnd = length;
        }

        // Replace the uniquifier with a new one.
        uri = new StringBuffer()
            .append(uri.substring(0, uniquifierStart))
            .append(generateUniqueString())
            .append(uri.substring(uniquifierEnd))
            .toString();
      }
    }

    return uri;
  }

  private String generateUniqueString() {
    return new StringBuffer()
        .append(UNIQUIFIER_PREFIX)
        .append(WebuiUtil.getUniquifier())
        .toString();
  }


  private static final String RCSVersion = ClassVersionCache.addClass("$Header: /usr/cvs/wfs42/com/bridelin/webui/NavigationTree.java,v 42.6 2004/10/18 18:58:08 devuser Exp $");

}
