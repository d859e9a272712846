/*
 * Lays out a 150 by 200 DocumentTable, records cell rectangles, then checks that scrollTo brings
 * the last column's right edge, or the third column's left edge, to the visible area's edge.
 */
package zalnono.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DocumentTableTest
{
  @Test
  void scrollToBringsTheGivenColumnIntoView()
  {
    DocumentTable table = new DocumentTable( null );
    table.setSize( 150, 200 );
    table.doLayout();
    table.getViewport().doLayout();
    java.awt.Rectangle last = table.docTable.getCellRect( 0, 4, true );
    java.awt.Rectangle third = table.docTable.getCellRect( 0, 2, true );

    table.docTable.scrollTo( 0, 4 );
    assertEquals( last.getMaxX(), table.docTable.getVisibleRect().getMaxX() );
    table.docTable.scrollTo( 0, 2 );
    assertEquals( third.x, table.docTable.getVisibleRect().x );
  }
}
