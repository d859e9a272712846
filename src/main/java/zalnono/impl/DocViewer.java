package zalnono.impl;

public class DocViewer extends javax.swing.JSplitPane
{
  zalnono.ui.DocumentDirTree dirTree;
  zalnono.ui.DocumentTable docTable;
  DocPanel docPanel;
  
  /**
   * Tree on the left. On the right, the document table sits above the properties panel. Building
   * the tree queries base, so its exceptions propagate.
   */
  public DocViewer( zalnono.db.Base base )
    throws Exception
  { super( HORIZONTAL_SPLIT );
    dirTree = new zalnono.ui.DocumentDirTree( base );
    setLeftComponent( dirTree );
    docTable = new zalnono.ui.DocumentTable( base );
    docPanel = new DocPanel();
    
    javax.swing.JPanel p = new javax.swing.JPanel();
    p.setLayout(new java.awt.BorderLayout());
    p.add( docTable, java.awt.BorderLayout.CENTER);
    p.add( docPanel, java.awt.BorderLayout.SOUTH);
    setRightComponent( p );
  }
}
