/*
 * Builds the main window, with the folder tree on the left and, on the right, the document table
 * above the property panel. Clicking a folder reloads the table with that folder's documents. A
 * change of table selection passes the chosen Doc to the panel, or null when no row is selected.
 */
package zalnono.impl;

public class DocViewer extends javax.swing.JSplitPane
{
  zalnono.ui.DocumentDirTree dirTree;
  zalnono.ui.DocumentTable docTable;
  DocPanel docPanel;
  
  public DocViewer( zalnono.db.Base base )
    throws Exception
  { super( HORIZONTAL_SPLIT );
    // Any press, with any button and any click count, shows the node's folder with no filter or
    // order. The top node's dir is null.
    dirTree = new zalnono.ui.DocumentDirTree( base )
    { protected void click( DirNode node, java.awt.event.MouseEvent e, int count, boolean rightButton )
      { docTable.setView( node.dir, null, null );
      }
    };
    javax.swing.ToolTipManager.sharedInstance().registerComponent( dirTree.dirTree );
    setLeftComponent( dirTree );
    docTable = new zalnono.ui.DocumentTable( base );
    docPanel = new DocPanel();
    docTable.docTable.getSelectionModel().addListSelectionListener( e ->
    { int row = docTable.docTable.getSelectedRow();
      docPanel.setDocument( base, row >= 0 ? docTable.tableModel.getDoc( row ) : null );
    } );
    
    javax.swing.JPanel p = new javax.swing.JPanel();
    p.setLayout(new java.awt.BorderLayout());
    p.add( docTable, java.awt.BorderLayout.CENTER);
    p.add( docPanel, java.awt.BorderLayout.SOUTH);
    setRightComponent( p );
  }

  /** Opens the window over the H2 database whose JDBC URL is the first argument, by default the
   *  file zalnono.mv.db in the working directory.
   */
  public static void main( String[] args )
    throws Exception
  {
    javax.swing.JFrame f = new javax.swing.JFrame( "ZalnoNo" );
    f.setDefaultCloseOperation( javax.swing.JFrame.EXIT_ON_CLOSE );
    f.add( new DocViewer( new Base( args.length > 0 ? args[0] : "jdbc:h2:./zalnono" ) ) );
    f.setSize( 900, 600 );
    f.setVisible( true );
  }
}
