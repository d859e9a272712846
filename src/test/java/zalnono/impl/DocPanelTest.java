/*
 * Drives DocPanel's buttons and text fields against a fresh in-memory database per test. The
 * anonymous subclass replaces the edit dialog and error display: editText records the text it is
 * offered and returns answer, and showError records the message. Setup stores one document in the
 * -1 root and binds it to the panel. stored() opens a second Base on the same URL to read what
 * really reached the database.
 */
package zalnono.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalnono.db.Base.Doc;

class DocPanelTest
{
  static int databases;
  String url;
  Base base;
  Doc doc;
  /** What the edit dialog was shown, and what it answers: null is Cancel. */
  List<String> shown = new ArrayList<>();
  /**
   * Starts null, so the first EDIT click in a test acts as Cancel.
   */
  String answer;
  List<String> errors = new ArrayList<>();
  DocPanel panel = new DocPanel()
  {
    protected String editText( String text )
    {
      shown.add( text );
      return answer;
    }

    protected void showError( Exception ex )
    {
      errors.add( ex.getMessage() );
    }
  };

  @BeforeEach
  void open()
    throws Exception
  {
    url = "jdbc:h2:mem:panel" + ++databases;
    base = new Base( url );
    doc = BaseTest.doc( base, -1, "Dopis" );
    panel.setDocument( base, doc );
  }

  /** The document as a new start of the program reads it. */
  Doc stored()
    throws Exception
  {
    // The first Base stays open, so this second connection sees the same in-memory rows.
    Base again = new Base( url );
    return BaseTest.docs( again, BaseTest.root( again, 0 ), null, null ).get( 0 );
  }

  @Test
  void lockAndCloseStoreTheTimeAndShowIt()
    throws Exception
  {
    // LOCK sets DAT_LOCK on the document object, on the label and in the database, and leaves
    // DAT_CLOSE unset.
    panel.LOCK.doClick();
    assertNotNull( doc.DAT_LOCK );
    assertEquals( doc.DAT_LOCK, panel.DAT_LOCK.getText() );
    assertEquals( doc.DAT_LOCK, stored().DAT_LOCK );
    assertNull( stored().DAT_CLOSE );

    panel.CLOSE.doClick();
    assertNotNull( doc.DAT_CLOSE );
    assertEquals( doc.DAT_CLOSE, panel.DAT_CLOSE.getText() );
    assertEquals( doc.DAT_CLOSE, stored().DAT_CLOSE );
    // The DAT_AK label follows the timestamp of the latest store.
    assertEquals( doc.DAT_AK, panel.DAT_AK.getText() );
  }

  @Test
  void editStoresTheTextOnOkAndNothingOnCancel()
    throws Exception
  {
    panel.EDIT.doClick();
    assertNull( base.loadDocData( doc ) );
    answer = "Vážený pane,";
    panel.EDIT.doClick();
    panel.EDIT.doClick();
    // With no content the editor is offered ""; after OK the third click is offered the saved
    // text. Storing it again makes a second version, so VER_CNT reads 2.
    assertEquals( List.of( "", "", "Vážený pane," ), shown );
    assertEquals( "Vážený pane,", new String( base.loadDocData( doc ), StandardCharsets.UTF_8 ) );
    assertEquals( "2", panel.VER_CNT.getText() );
    assertEquals( 2, stored().VER_CNT );
  }

  @Test
  void enterInNameOrOwnerStoresIt()
    throws Exception
  {
    panel.NAZEV.setText( "Smlouva" );
    // postActionEvent stands in for pressing Enter in the field.
    panel.NAZEV.postActionEvent();
    panel.OWNER.setText( "eva" );
    panel.OWNER.postActionEvent();
    assertEquals( "Smlouva", stored().NAZEV );
    assertEquals( "eva", stored().OWNER );
  }

  @Test
  void aFailedStoreShowsItsMessage()
    throws Exception
  {
    // With the connection closed, every store fails.
    base.conn.close();
    panel.LOCK.doClick();
    panel.EDIT.doClick();
    // Each failed action reports once, so two clicks give two messages, and LOCK stays enabled.
    assertEquals( 2, errors.size() );
    assertTrue( panel.LOCK.isEnabled() );
  }
}
