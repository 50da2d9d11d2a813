// Host example for the navigation tree: it plays the AppProjector server and client applet around
// com.bridelin.webui.NavigationTree and prints what the tree shows. It is not part of the web UI.
// Run: mvn -q compile exec:java -Dexec.mainClass=navtreehost.NavigationTreeHost -Dexec.classpathScope=compile
package navtreehost;

import com.asperon.approject.application.AbstractTreeDataBuffer;
import com.asperon.approject.application.ApplicationContext;
import com.asperon.approject.application.LabelledIconValue;
import com.asperon.approject.application.TreeDataBuffer;
import com.bridelin.common.api.Hex;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.BookmarkCommand;
import com.bridelin.webui.DeleteCommand;
import com.bridelin.webui.EditCommand;
import com.bridelin.webui.NavigationTree;
import com.bridelin.webui.NavigationTreeAuthenticator;
import com.bridelin.webui.RefreshBookmarksCommand;
import com.bridelin.webui.RefreshSearchesCommand;
import com.bridelin.webui.WebuiUtil;

import java.util.Iterator;
import java.util.Properties;

public class NavigationTreeHost {

  private static final String PRINCIPAL_ID = "alice@LOCALDB";
  private static final String[] COMMANDS = {
    EditCommand.NAME, DeleteCommand.NAME, BookmarkCommand.NAME, RefreshBookmarksCommand.NAME, RefreshSearchesCommand.NAME
  };

  public static void main(String[] p_args) throws Exception {
    // The settings and the store, as WebuiServlet.init loads them; then the user's context, as the
    // page that embeds the applet has it.
    AdminUtil.loadParameters();
    UserBase l_user = PrincipalManager.findUser(PRINCIPAL_ID);
    Context l_ctx = ContextFactory.create(l_user, new Properties());
    VirtualServer l_vs = l_user.getHomeDirectoryVirtualServer();
    String l_home = l_user.getHomeDirectoryName();

    // What the user made in the web UI before: two folders and a saved search.
    createFolder(l_ctx, l_vs, l_home, "docs");
    createFolder(l_ctx, l_vs, l_home + "/docs", "2024");
    saveSearch(l_ctx, l_user, "Reports");

    // The page creates the authorization code and gives the applet its three parameters.
    String l_code = NavigationTreeAuthenticator.getInstance().createAuthorizationCode(l_ctx);
    NavigationTree l_app = start(PRINCIPAL_ID, l_vs.getName(), l_code);
    TreeDataBuffer l_tree = l_app.getTreeDataBuffer("navTree");
    printState("init", l_app, l_tree);
    Object l_root = l_tree.getRoot();
    printTree(l_tree, l_root, "", 1);

    System.out.println("== expand My Home and docs");
    Object l_homeNode = findChild(l_tree, l_root, "homeIcon");
    Object l_docs = findChild(l_tree, l_homeNode, "docs");
    Object l_2024 = findChild(l_tree, l_docs, "2024");
    printTree(l_tree, l_homeNode, "", 3);

    select("select docs", l_app, l_tree, l_docs);
    select("select My Home", l_app, l_tree, l_homeNode);
    select("select 2024", l_app, l_tree, l_2024);

    run("bookmarkCommand on 2024", l_app, l_tree, BookmarkCommand.NAME);
    Object l_bookmarks = findChild(l_tree, l_root, "bookmarksIcon");
    printTree(l_tree, l_bookmarks, "", 1);
    select("select the bookmark", l_app, l_tree, l_tree.getChild(l_bookmarks, 0));

    Object l_searches = findChild(l_tree, l_root, "searchesIcon");
    printTree(l_tree, l_searches, "", 1);
    select("select the saved search Reports", l_app, l_tree, findChild(l_tree, l_searches, "Reports"));
    run("editCommand on Reports", l_app, l_tree, EditCommand.NAME);

    // The folder page the right frame shows tells the tree its folder.
    System.out.println("== clientControl.newCurrentDirectory = " + l_home + "/docs");
    l_app.setControlBlockParameter("clientControl", "newCurrentDirectory", l_home + "/docs");
    printState(null, l_app, l_tree);

    // A new folder made in the right frame; the page then asks the tree to reread the home folder.
    createFolder(l_ctx, l_vs, l_home, "new");
    System.out.println("== clientControl.updatedDirectory = " + l_home + " (after a new folder)");
    l_app.setControlBlockParameter("clientControl", "updatedDirectory", l_home);
    System.out.println("updatedDirectory afterwards: " + l_app.getControlBlockParameter("clientControl", "updatedDirectory"));
    printState(null, l_app, l_tree);
    printTree(l_tree, l_homeNode, "", 1);

    select("select new", l_app, l_tree, findChild(l_tree, l_homeNode, "new"));
    run("deleteCommand on new", l_app, l_tree, DeleteCommand.NAME);
    printTree(l_tree, l_homeNode, "", 2);

    select("select the bookmark", l_app, l_tree, l_tree.getChild(l_bookmarks, 0));
    run("deleteCommand on the bookmark", l_app, l_tree, DeleteCommand.NAME);
    printTree(l_tree, l_bookmarks, "", 1);

    select("select the saved search Reports", l_app, l_tree, findChild(l_tree, l_searches, "Reports"));
    run("deleteCommand on Reports", l_app, l_tree, DeleteCommand.NAME);
    printTree(l_tree, l_searches, "", 1);

    // A bookmark and a search saved in the web UI; its pages then ask the tree to reread them.
    addBookmark(l_ctx, l_user, "./docs");
    run("refreshBookmarks (after a bookmark made in the web UI)", l_app, l_tree, RefreshBookmarksCommand.NAME);
    printTree(l_tree, l_bookmarks, "", 1);
    saveSearch(l_ctx, l_user, "Budget");
    run("refreshSearches (after a search saved in the web UI)", l_app, l_tree, RefreshSearchesCommand.NAME);
    printTree(l_tree, l_searches, "", 1);

    System.out.println("== dispose");
    l_app.dispose();

    // A page whose code was not the one stored: the tree refuses to open.
    NavigationTreeAuthenticator.getInstance().createAuthorizationCode(l_ctx);
    NavigationTree l_refused = start(PRINCIPAL_ID, l_vs.getName(), "0.5");
    printState("init with a wrong authorization code", l_refused, l_refused.getTreeDataBuffer("navTree"));
    System.out.println("tree root: " + l_refused.getTreeDataBuffer("navTree").getRoot());
    l_refused.dispose();
  }

  /**
   * Does what the framework's server does when the applet starts.
   */
  public static NavigationTree start(final String p_principalID, final String p_virtualServer, final String p_code) {
    NavigationTree l_app = new NavigationTree();
    ApplicationContext l_context = new ApplicationContext() {
      public String getInitParameter(String p_name) {
        if ("appletParameter0".equals(p_name)) {
          return p_principalID;
        }
        if ("appletParameter1".equals(p_name)) {
          return p_virtualServer;
        }
        return "appletParameter2".equals(p_name) ? p_code : null;
      }

      public void showDocument(String p_url, String p_target) {
        System.out.println("showDocument(" + p_url + ", " + p_target + ")");
      }
    };
    l_app.setApplicationContext(l_context);
    l_app.init(l_context);
    return l_app;
  }

  /**
   * Makes the node current, as a click in the applet's tree control does.
   */
  private static void select(String p_title, NavigationTree p_app, TreeDataBuffer p_tree, Object p_node) throws Exception {
    System.out.println("== " + p_title);
    p_tree.setCurrentNode(p_node);
    printState(null, p_app, p_tree);
  }

  /**
   * Runs the command by name, as a button of the applet or the page's script does.
   */
  private static void run(String p_title, NavigationTree p_app, TreeDataBuffer p_tree, String p_command) throws Exception {
    System.out.println("== " + p_title);
    System.out.println("ran: " + p_app.executeCommand(p_command));
    printState(null, p_app, p_tree);
  }

  private static void printState(String p_title, NavigationTree p_app, TreeDataBuffer p_tree) throws Exception {
    if (p_title != null) {
      System.out.println("== " + p_title);
    }
    Iterator l_notices = ((AbstractTreeDataBuffer) p_tree).takeChangeNotices().iterator();
    while (l_notices.hasNext()) {
      System.out.println("tree: " + l_notices.next());
    }
    Object l_current = p_tree.getCurrentNode();
    StringBuffer l_line = new StringBuffer("current: ")
        .append(l_current == null ? null : p_tree.getNodeValue(l_current))
        .append("; newCurrentDirectory: ")
        .append(p_app.getControlBlockParameter("clientControl", "newCurrentDirectory"))
        .append("; enabled:");
    for (int i = 0; i < COMMANDS.length; i++) {
      if (p_app.getCommand(COMMANDS[i]).isEnabled()) {
        l_line.append(' ').append(COMMANDS[i]);
      }
    }
    System.out.println(l_line);
    Iterator l_errors = p_app.getUserErrors().iterator();
    while (l_errors.hasNext()) {
      System.out.println("user error: " + l_errors.next());
    }
    System.out.println("program errors so far: " + p_app.getProgramErrors().size());
  }

  /**
   * Prints the node and, down to the given depth, its children, as the tree control shows them.
   */
  private static void printTree(TreeDataBuffer p_tree, Object p_node, String p_indent, int p_depth) {
    System.out.println(p_indent + p_tree.getNodeValue(p_node) + (p_tree.hasChildren(p_node) ? " +" : ""));
    if (p_depth > 0) {
      int l_count = p_tree.getChildCount(p_node);
      for (int i = 0; i < l_count; i++) {
        printTree(p_tree, p_tree.getChild(p_node, i), p_indent + "  ", p_depth - 1);
      }
    }
  }

  /**
   * Returns the child shown with the given label or icon.
   */
  public static Object findChild(TreeDataBuffer p_tree, Object p_parent, String p_labelOrIcon) {
    int l_count = p_tree.getChildCount(p_parent);
    for (int i = 0; i < l_count; i++) {
      Object l_child = p_tree.getChild(p_parent, i);
      LabelledIconValue l_value = (LabelledIconValue) p_tree.getNodeValue(l_child);
      if (p_labelOrIcon.equals(l_value.getLabel()) || p_labelOrIcon.equals(l_value.getIconName())) {
        return l_child;
      }
    }
    throw new IllegalStateException("The tree shows no " + p_labelOrIcon + " under " + p_parent);
  }

  /**
   * Makes a folder as the upload page's new folder does.
   */
  public static void createFolder(Context p_ctx, VirtualServer p_vs, String p_parent, String p_name) throws Exception {
    FileSystem.createDirectory(
        new CreateDirectoryData(p_vs, p_parent, p_name, p_ctx.getContextUser().getPrincipalID()), p_ctx);
    p_ctx.commitContext();
  }

  /**
   * Adds a bookmark token (a path, "." standing for the home folder) as the web UI's bookmark page
   * does: to the home folder's bookmark property, HTTP-safe and space separated.
   */
  public static void addBookmark(Context p_ctx, UserBase p_user, String p_token) throws Exception {
    Property l_prop = WebuiUtil.getHomeDirectoryProperty(p_ctx, p_user, "sharefroms", true);
    l_prop.setPropertyValue(l_prop.getValue() + " " + ServletUtil.string2HttpSafe(p_token), true);
    p_ctx.commitContext();
  }

  /**
   * Saves a search under the name as the search page does: a home folder property named after the
   * user and the hex name, holding the query (which the tree does not read).
   */
  public static void saveSearch(Context p_ctx, UserBase p_user, String p_name) throws Exception {
    String l_namespace = "http://www.bridelin.com/namespaces/StorageServer";
    String l_propName = "xy_search_" + p_user.getPrincipalID() + Hex.bytesToHex(p_name.getBytes("UTF-8"));
    PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(l_namespace, l_propName, p_ctx);
    if (l_def == null) {
      l_def = PropertyDefinitionManager.createPropertyDefinition(l_namespace, l_propName, 1, true, true, true, true, p_ctx);
    }
    p_user.getHomeDirectory(p_ctx).addProperty(l_def, "", true);
    p_ctx.commitContext();
  }
}
