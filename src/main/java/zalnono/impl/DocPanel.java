/*
 * Shows the properties of one document in fixed pixel positions and lets the user change it. Enter
 * in the name or owner field, the lock and close buttons, and the edit dialog each change the Doc
 * and write it through the database object given to setDocument. Every change goes through act,
 * which reports a failure in a dialog and then refills all fields from the same Doc, so the panel
 * shows the Doc held in memory. With no document set, the buttons and the editable fields are
 * disabled.
 */
package zalnono.impl;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zalnono.ui.DocumentPanel;

/**
 * <b>Panel with properties of a document</b>
 *
 */
public class DocPanel extends JPanel implements DocumentPanel
{

  /**
   * Both are set only by setDocument; the listeners use whatever they hold at the time of the
   * click.
   */
  zalnono.db.Base base;
  zalnono.db.Base.Doc doc;
  JTextField NAZEV;
  javax.swing.JTextField OWNER;
  javax.swing.JTextField VER_CNT;
  javax.swing.JTextField DAT_AK;
  javax.swing.JTextField DAT_LOCK;
  javax.swing.JTextField DAT_CLOSE;
  javax.swing.JButton EDIT;
  javax.swing.JButton LOCK;
  javax.swing.JButton CLOSE;
  /**
   * The field rows sit 23 pixels apart below the button row: Y1 is 25, Y2 is 48 and Y3 is 71.
   */
  final static int Y1 = 2 + 23;
  final static int Y2 = Y1 + 23;
  final static int Y3 = Y2 + 23;
  final static int Y4 = Y3 + 23;

  /**Vytvoří panel a rozmístí jeho prvky
   */
  public DocPanel()
  {
    // With no layout manager, every component is given its size and location by hand.
    setLayout( null );

    add( EDIT = new javax.swing.JButton( "Editovat..." ) );
    EDIT.setSize( 140, 21 );

    add( LOCK = new javax.swing.JButton( "Uzamknout" ) );
    LOCK.setSize( 140, 21 );
    LOCK.setToolTipText( "Uzamknout dokument. Existující verze zůstanou odemčené." );
    add( CLOSE = new javax.swing.JButton( "Uzavřít" ) );
    CLOSE.setToolTipText( "Uzavřít dokument. Uzamknou se všechny existující verze." );
    CLOSE.setSize( 140, 21 );

    EDIT.setLocation( 2, 2 );
    LOCK.setLocation( 2 + 140, 2 );
    CLOSE.setLocation( 2 + 140 + 140, 2 );

    add( NAZEV = new JTextField() );
    NAZEV.setSize( 285, 21 );
    add( OWNER = new javax.swing.JTextField() );
    OWNER.setSize( 105, 21 );
    add( VER_CNT = new javax.swing.JTextField() );
    VER_CNT.setSize( 70, 21 );
    add( DAT_AK = new javax.swing.JTextField() );
    DAT_AK.setSize( 105, 21 );
    add( DAT_LOCK = new javax.swing.JTextField() );
    DAT_LOCK.setSize( 105, 21 );
    add( DAT_CLOSE = new javax.swing.JTextField() );
    DAT_CLOSE.setSize( 105, 21 );
    setComp( "Název", NAZEV, 98 + 2, Y1 );
    setComp( "Počet verzí", VER_CNT, 465, Y1 );
    setComp( "Vlastník", OWNER, 98 + 2, Y2 );
    setComp( "Aktualizace", DAT_AK, 98 + 2, Y3 );
    setComp( "Uzamčeno", DAT_LOCK, 278 + 2, Y3 );
    setComp( "Uzavřeno", DAT_CLOSE, 465, Y3 );

    // These fields only show values, which setDocument fills in.
    VER_CNT.setEnabled( false );
    DAT_AK.setEnabled( false );
    DAT_LOCK.setEnabled( false );
    DAT_CLOSE.setEnabled( false );

    // Lock and close write the current time into the Doc and store it; in impl.Base, storeDoc also
    // stamps DAT_AK and USR_AK.
    LOCK.addActionListener( e -> act( () -> { doc.DAT_LOCK = zalnono.db.Base.now(); base.storeDoc( doc ); } ) );
    CLOSE.addActionListener( e -> act( () -> { doc.DAT_CLOSE = zalnono.db.Base.now(); base.storeDoc( doc ); } ) );
    // The content is edited as UTF-8 text, and a document with no stored data starts empty. Cancel
    // makes editText return null, so nothing is stored; in impl.Base each store raises VER_CNT by
    // one.
    EDIT.addActionListener( e -> act( () ->
    { byte[] data = base.loadDocData( doc );
      String text = editText( data != null ? new String( data, java.nio.charset.StandardCharsets.UTF_8 ) : "" );
      if ( text != null )
        base.storeDocData( doc, text.getBytes( java.nio.charset.StandardCharsets.UTF_8 ) );
    } ) );
    // Name and owner are stored when Enter is pressed in their field, not when focus leaves it.
    NAZEV.addActionListener( e -> act( () -> { doc.NAZEV = NAZEV.getText(); base.storeDoc( doc ); } ) );
    OWNER.addActionListener( e -> act( () -> { doc.OWNER = OWNER.getText(); base.storeDoc( doc ); } ) );

    setDocument( null, null );
  }

  /**
   * Works like Runnable but may throw, so the listener lambdas can call database methods that
   * declare Exception.
   */
  interface Job
  {
    void run() throws Exception;
  }

  /** Runs a change of the document, then shows its values here and in the rest of the window.
   *  A failure is shown as a message.
   */
  void act( Job job )
  {
    try
    {
      job.run();
    }
    catch ( Exception ex )
    {
      showError( ex );
    }
    setDocument( base, doc );
    // The table shows the same Doc: repainting the window shows the change there too.
    if ( getTopLevelAncestor() != null )
      getTopLevelAncestor().repaint();
  }

  /** Modal dialog over text. Returns the edited text on OK, null on Cancel.
   */
  protected String editText( String text )
  {
    javax.swing.JTextArea area = new javax.swing.JTextArea( text, 20, 60 );
    return JOptionPane.showConfirmDialog( this, new javax.swing.JScrollPane( area ), doc.NAZEV,
      JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION ? area.getText() : null;
  }

  protected void showError( Exception ex )
  {
    JOptionPane.showMessageDialog( this, ex.getMessage(), "Chyba", JOptionPane.ERROR_MESSAGE );
  }

  public Dimension getPreferredSize()
  {
    // Only the height is fixed. At 124 it leaves room below the last row, which ends at 92.
    Dimension d = super.getPreferredSize();
    if ( d != null )
      d.height = 124;
    return d;
  }

  void setState()
  {
    boolean valid = doc != null;

    EDIT.setEnabled( valid );
    LOCK.setEnabled( valid );
    CLOSE.setEnabled( valid );

    NAZEV.setEnabled( valid );
    OWNER.setEnabled( valid );
  }

  void setComp( String label, Component c, int x, int y )
  {
    // The right-aligned label is 210 wide and ends 2 pixels left of the component. For NAZEV at x
    // 100 it spans -112 to 98, so its text stays visible at the right end.
    JLabel L = new JLabel( label );
    L.setHorizontalAlignment( JLabel.RIGHT );
    add( L );
    L.setSize( 210, 21 );
    L.setLocation( x - 212, y );
    c.setLocation( x, y );
  }
  /**Nastaví aktuální dokument.
   */
  @Override
  public void setDocument( zalnono.db.Base base, zalnono.db.Base.Doc doc )
  {
    this.base = base;
    this.doc = doc;
    boolean valid = doc != null;
    NAZEV.setText( valid ? doc.NAZEV : "" );
    OWNER.setText( valid ? doc.OWNER : "" );
    VER_CNT.setText( valid ? String.valueOf( doc.VER_CNT ) : "" );
    DAT_AK.setText( valid ? doc.DAT_AK : "" );
    DAT_LOCK.setText( valid ? doc.DAT_LOCK : "" );
    DAT_CLOSE.setText( valid ? doc.DAT_CLOSE : "" );
    setState();
  }
}
