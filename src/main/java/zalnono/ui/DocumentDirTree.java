/*
 * Shows the folder tree of a database in a scrolling JTree. The constructor loads the whole tree
 * at once: populateChildren asks the database for the entries under a node and repeats this for
 * each new child, so every level is read before the tree is shown. The top node has no Dir and
 * stands for the list the database returns for null. Subclasses react to presses by overriding
 * click and may supply their own nodes through createDirNode.
 */
package zalnono.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * <b> Strom adresářů</b>
 *
 */
public class DocumentDirTree extends JScrollPane
{ public javax.swing.JTree dirTree;
  public zalnono.db.Base base;
  
  public DocumentDirTree( zalnono.db.Base base )
    throws Exception
  { 
    this.base = base;
    // createDirNode(null) calls the no-argument DirNode constructor, which stores the new node in
    // dirRoot. The code below relies on that field being set.
    DirNode root = createDirNode( null );

    getViewport().setView( dirTree = new javax.swing.JTree( root ) );
    dirTree.setCellRenderer( new TreeRenderer() );
    dirTree.addMouseListener( new MouseAdapter() 
    { public void mousePressed( MouseEvent e ) 
      {
        TreePath selPath = dirTree.getPathForLocation(e.getX(), e.getY());
        if (selPath == null) return;
        DirNode node = (DirNode)selPath.getLastPathComponent();
        boolean right = (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;
        if (node == null) return;
        click( node, e, e.getClickCount(), right );
     }
    });
    // Children are added to the nodes directly, so the model is told afterwards that the structure
    // under the top node changed.
    populateChildren( root );
    ((javax.swing.tree.DefaultTreeModel)dirTree.getModel()).nodeStructureChanged( dirRoot );

    expandRoot();
  }
  
  protected void click( DirNode node, MouseEvent e, int count, boolean rightButton )
  {
  }
  
  /** Default factory for more specific nodes. */
  protected DirNode createDirNode( zalnono.db.Base.Dir v )
  {
    return v != null ?
      new DirNode( v ) : new DirNode();
  }
  
  public void refresh( zalnono.db.Base.Dir dir )
    throws Exception
  { refresh( dirRoot, dir );
  }
  
  /**
   * Searches depth-first for the node whose dir is the same object as dir (identity, not ID). It
   * reloads that node's children and returns true. Only nodes that already have children are
   * searched.
   */
  public boolean refresh( DirNode parent, zalnono.db.Base.Dir dir )
    throws Exception
  {
    // When the loop breaks, i is the index of the matching child. When the loop runs out, i equals
    // cnt and nothing matched at this level.
    int i, cnt = parent.getChildCount();
    for ( i=0; i<cnt; i++ )
    { DirNode child = (DirNode)parent.getChildAt( i );
      if ( child.dir == dir )
        break;
      if ( child.getChildCount() > 0 && refresh( child, dir ) )
        return true;
    }
    // Reloads the whole subtree of the found node and tells the model, so the JTree redraws it.
    if ( i < cnt )
    { populateChildren( (DirNode)parent.getChildAt(i) );
      ((javax.swing.tree.DefaultTreeModel)dirTree.getModel()).nodeStructureChanged( (DirNode)parent.getChildAt(i) );
      return true;
    }
    return false;
  }
  
  /** Create all subnodes for the given parent. */
  public void populateChildren( DirNode parent )
    throws Exception
  {
    Object queryHandle = base.queryDirs( parent.dir );
    // The old children are dropped first, so a reload replaces them instead of adding duplicates.
    parent.removeAllChildren();
    zalnono.db.Base.Dir d;
    while ( (d=base.nextDir(queryHandle)) != null )
    {
      DirNode c = createDirNode(d);
      parent.add( c );
    }
    // The handle is closed before the recursion, so this method keeps only one directory query
    // open at a time.
    base.closeQueryDirs(queryHandle);
    int i, cnt = parent.getChildCount();
    for ( i=0; i<cnt; i++ )
    { DirNode c = (DirNode)parent.getChildAt( i );
      if ( c.dir != null )
        populateChildren( c );
    }
  }
  
  public void expandRoot()
  { dirTree.expandPath( new TreePath( dirRoot ) );
  }
    
  public class DirNode extends DefaultMutableTreeNode
  { public Icon icon;
    public zalnono.db.Base.Dir dir;
    
    protected DirNode()
    { super();
      // Only the top node is built with this constructor, so only it records itself as dirRoot.
      dirRoot = this;
      setAllowsChildren( true );
    }
    
    public DirNode( zalnono.db.Base.Dir p )
    { super();
      dir = p;
      setAllowsChildren( true );
    }

    public void render( Component component, TreeRenderer renderer, 
        boolean selected, boolean expanded, boolean leaf, int row, 
        boolean hasFocus )
    {
      if ( icon != null )
        renderer.setIcon( icon );
      renderer.setText( dir != null ? dir.NAZEV : "ZalnoNo" );
    }
  }
  
  protected DirNode dirRoot;

  public class TreeRenderer extends DefaultTreeCellRenderer
  {
    public Component getTreeCellRendererComponent(
        JTree tree, 
        Object value, boolean sel, boolean expanded, 
        boolean leaf, int row, boolean hasFocus)
    {
      DirNode item = (DirNode)value;
      // The default renderer first sets its colours, text and icon for the given state. The node
      // then replaces the text and, when it has one, the icon.
      item.render( super.getTreeCellRendererComponent(
          tree, value, sel, expanded, leaf, row, hasFocus ),
            this, sel, expanded, leaf, row, hasFocus );
      
      // The tooltip is the folder's description; the top node gets none.
      setToolTipText( item == null || item.dir == null ? 
        null : item.dir.DESCR );
      return this;
    }
  }
}
