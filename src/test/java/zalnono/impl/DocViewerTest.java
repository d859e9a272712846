/*
 * Builds a DocViewer over a database holding one folder with two documents. It presses the mouse
 * on that folder's tree row, waits for the table to fill, then selects and clears a table row to
 * check that the document panel follows. The press is delivered only to the application's own
 * listeners on the event thread. A table-model listener checks that each model change happens on
 * that thread.
 */
package zalnono.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import zalnono.db.Base.Dir;
import zalnono.db.Base.Doc;

class DocViewerTest
{
  @Test
  void folderClickListsItsDocumentsAndRowSelectionFillsThePanel()
    throws Exception
  {
    Base base = new Base( "jdbc:h2:mem:viewer" );
    Dir folder = BaseTest.dir( base, -1, "Smlouvy" );
    BaseTest.doc( base, folder.ID, "První" );
    Doc second = BaseTest.doc( base, folder.ID, "Druhá" );
    // One stored version, so the panel shows VER_CNT as 1.
    base.storeDocData( second, new byte[] { 1 } );
    DocViewer viewer = new DocViewer( base );

    JTree tree = viewer.dirTree.dirTree;
    Object root = tree.getModel().getRoot();
    Object dokumenty = tree.getModel().getChild( root, 0 );
    // The path runs root, first top node, first folder (Smlouvy).
    TreePath path = new TreePath( new Object[] { root, dokumenty, tree.getModel().getChild( dokumenty, 0 ) } );
    // Expanding the parent makes the row viewable; otherwise getPathBounds would return null.
    tree.expandPath( path.getParentPath() );
    java.awt.Rectangle r = tree.getPathBounds( path );
    // A left-button press two pixels inside the folder row's bounds.
    MouseEvent press = new MouseEvent( tree, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
      r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1 );
    assertTrue( java.util.List.of( tree.getMouseListeners() ).contains( ToolTipManager.sharedInstance() ) );
    // The tooltip is the folder's DESCR as stored by BaseTest.dir.
    assertEquals( "Popis Smlouvy", tree.getToolTipText( press ) );
    java.util.List<String> offEventThread = new java.util.Vector<>();
    // Records the thread of any model change made off the event thread.
    viewer.docTable.tableModel.addTableModelListener( e ->
    { if ( !javax.swing.SwingUtilities.isEventDispatchThread() )
        offEventThread.add( Thread.currentThread().getName() );
    } );
    // The tree's own listener, without the look and feel's, which needs a display.
    javax.swing.SwingUtilities.invokeAndWait( () ->
    { for ( java.awt.event.MouseListener l : tree.getMouseListeners() )
        if ( l.getClass().getName().startsWith( "zalnono." ) )
          l.mousePressed( press );
    } );

    // Loading runs off the event thread, so this polls up to 100 times 50 ms, five seconds, for
    // both rows.
    for ( int i=0; i<100 && viewer.docTable.tableModel.getRowCount() < 2; i++ )
      Thread.sleep( 50 );
    assertEquals( 2, viewer.docTable.tableModel.getRowCount() );
    // Row 1 holds the second stored document, and column 0 shows its name.
    assertEquals( "Druhá", viewer.docTable.tableModel.getValueAt( 1, 0 ) );
    // The loader hands its rows to the event thread, which alone changes the table.
    assertEquals( java.util.List.of(), offEventThread );

    // Selecting a row fills the panel from that document and enables its editing controls.
    viewer.docTable.docTable.setRowSelectionInterval( 1, 1 );
    assertEquals( "Druhá", viewer.docPanel.NAZEV.getText() );
    assertEquals( "jan", viewer.docPanel.OWNER.getText() );
    assertEquals( "1", viewer.docPanel.VER_CNT.getText() );
    assertEquals( second.DAT_AK, viewer.docPanel.DAT_AK.getText() );
    assertTrue( viewer.docPanel.EDIT.isEnabled() && viewer.docPanel.NAZEV.isEnabled() );

    // Clearing the selection empties the fields and disables the controls.
    viewer.docTable.docTable.clearSelection();
    assertEquals( "", viewer.docPanel.NAZEV.getText() );
    assertFalse( viewer.docPanel.LOCK.isEnabled() || viewer.docPanel.OWNER.isEnabled() );
  }
}
