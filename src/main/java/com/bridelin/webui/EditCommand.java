package com.bridelin.webui;

import com.asperon.approject.application.TreeDataBuffer;

/**
 * <code>EditCommand</code> performs edit operations
 * on the current node of the navigation tree.
 */
public class EditCommand extends NavigationTreeCommand
{

   // STATICS

   /**
    * The name associated with this class
    */
   public static final String NAME = "editCommand";


   // METHODS

   /**
    * Constructor
    */
   public EditCommand( NavigationTree p_application, TreeDataBuffer p_treeDataBuffer )
   {
      super( NAME, p_application, p_treeDataBuffer );
   }

   /**
    * Called when this command is activated.
    */
   public void execute()
   {
      try
      {
         // Does nothing when no node is selected or the node is not editable.
         NavigationTreeNode l_node = getCurrentNavigationTreeNode();
         if ( l_node != null )
         {
            if ( l_node.isEditable() )
            {
               l_node.edit();
            }
         }
      }
      catch ( Exception e )
      {
         // Errors are reported through the navigation tree instead of escaping the command.
         getNavigationTree().programError( e );
      }
   }

   /**
    * Could be enabled or disabled depending on the node
    * selected in the tree
    */
   protected void updateEnabledState()
   {
      try
      {
         NavigationTreeNode l_node = getCurrentNavigationTreeNode();
         // Uses the same condition as execute, so the command is enabled exactly when it would
         // act.
         setEnabled( l_node != null && l_node.isEditable() );
      }
      catch ( Exception e )
      {
         getNavigationTree().programError( e );
      }
   }

}
