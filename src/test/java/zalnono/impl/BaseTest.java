/*
 * Tests Base against a separate in-memory H2 database for each test, and checks the folder tree
 * that DocumentDirTree builds from it. The static helpers store folders and documents, or walk the
 * query, next and close calls of the listing API into names, and DocPanelTest and DocViewerTest
 * reuse them. The tests cover tree placement, filtering and ordering, insert against update,
 * content versions, full-text search, read and write ACLs, and removal.
 */
package zalnono.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalnono.db.Base.Dir;
import zalnono.db.Base.Doc;

class BaseTest
{
  /**
   * Static because JUnit makes a new instance for each test, and only a shared counter keeps each
   * database name distinct.
   */
  static int databases;
  String url;
  Base base;

  @BeforeEach
  void open()
    throws Exception
  {
    // The pre-increment names the first database zalnono1, and a distinct in-memory name means no
    // rows leak between tests.
    url = "jdbc:h2:mem:zalnono" + ++databases;
    base = new Base( url );
  }

  static Dir dir( Base base, int parent, String name )
    throws Exception
  {
    Dir d = new Dir();
    // DIR_ID is the parent: the tree test shows -1 placing a folder under the first top node and
    // -3 under the third.
    d.DIR_ID = parent;
    d.KEY = name;
    d.NAZEV = name;
    // The description is checked back from the tree node here and shown as the folder tooltip in
    // DocViewerTest.
    d.DESCR = "Popis " + name;
    // The same object is returned so callers can read the ID that the store filled in and use it
    // as a document's DIR_ID.
    base.storeDir( d );
    return d;
  }

  static Doc doc( Base base, int dirId, String name )
    throws Exception
  {
    Doc d = new Doc();
    d.DIR_ID = dirId;
    d.NAZEV = name;
    // DocViewerTest expects this owner in the panel.
    d.OWNER = "jan";
    base.storeDoc( d );
    return d;
  }

  /** Root entry i of the listing, as the tree gets it. */
  static Dir root( Base base, int i )
    throws Exception
  {
    Object q = base.queryDirs( null );
    Dir d = null;
    // The loop calls nextDir i+1 times, so i=0 yields the first top entry, which holds the
    // documents with DIR_ID -1.
    for ( int n=0; n<=i; n++ )
      d = base.nextDir( q );
    // The handle is closed even though the listing was read only partly.
    base.closeQueryDirs( q );
    return d;
  }

  static List<Doc> docs( Base base, Dir dir, String filter, String order )
    throws Exception
  {
    List<Doc> list = new ArrayList<>();
    Object q = base.queryDocs( dir, filter, order );
    // The loop reads until nextDoc returns null, so the list keeps the order that the query
    // produced.
    for ( Doc d; (d = base.nextDoc( q )) != null; )
      list.add( d );
    base.closeQueryDocs( q );
    return list;
  }

  static List<String> names( List<Doc> docs )
  {
    List<String> names = new ArrayList<>();
    docs.forEach( d -> names.add( d.NAZEV ) );
    return names;
  }

  static String childNames( TreeNode node )
  {
    String s = "";
    for ( int i=0; i<node.getChildCount(); i++ )
      s += "[" + ((zalnono.ui.DocumentDirTree.DirNode)node.getChildAt( i )).dir.NAZEV + "]";
    return s;
  }

  @Test
  void storedFoldersShowUnderDokumentyAndSablonyInTheTree()
    throws Exception
  {
    dir( base, -1, "Smlouvy" );
    dir( base, -2, "Nikde" );
    dir( base, -3, "Vzory" );
    // Storing the same object again with a null KEY gives one row, not two, and a folder without a
    // key still shows.
    Dir noKey = dir( base, -1, "Bez klíče" );
    noKey.KEY = null;
    base.storeDir( noKey );

    // A second start over the same database keeps the tables and their rows.
    TreeNode root = (TreeNode)new zalnono.ui.DocumentDirTree( new Base( url ) ).dirTree.getModel().getRoot();
    // The three top nodes come in this order whatever folders exist.
    assertEquals( "[Dokumenty][Přílohy][Šablony dokumentů]", childNames( root ) );
    assertEquals( "[Smlouvy][Bez klíče]", childNames( root.getChildAt( 0 ) ) );
    // The folder stored under -2 does not appear, so the second top node stays empty.
    assertEquals( "", childNames( root.getChildAt( 1 ) ) );
    assertEquals( "[Vzory]", childNames( root.getChildAt( 2 ) ) );
    // The node's dir is read back from the database, so DIR_ID and DESCR must survive the round
    // trip.
    Dir smlouvy = ((zalnono.ui.DocumentDirTree.DirNode)root.getChildAt( 0 ).getChildAt( 0 )).dir;
    assertEquals( -1, smlouvy.DIR_ID );
    assertEquals( "Popis Smlouvy", smlouvy.DESCR );
  }

  @Test
  void documentsOfAFolderAreFilteredAndOrdered()
    throws Exception
  {
    Dir folder = dir( base, -1, "Smlouvy" );
    doc( base, folder.ID, "B" );
    doc( base, folder.ID, "A" );
    // One document sits directly in the -1 root and one in another folder, so the listing must
    // select by exact DIR_ID.
    doc( base, -1, "V kořeni" );
    doc( base, dir( base, -1, "Jiná" ).ID, "Jinde" );

    // Without an order the rows keep insertion order (B before A), and "NAZEV" sorts them; the
    // filter is an SQL condition on the rows.
    assertEquals( List.of( "B", "A" ), names( docs( base, folder, null, null ) ) );
    assertEquals( List.of( "A", "B" ), names( docs( base, folder, null, "NAZEV" ) ) );
    assertEquals( List.of( "B" ), names( docs( base, folder, "NAZEV='B'", null ) ) );
    // The first top entry lists only documents stored directly under -1, not those in its folders.
    assertEquals( List.of( "V kořeni" ), names( docs( base, root( base, 0 ), null, null ) ) );
    // The tree's top node has no dir, and a failed load closes a null handle.
    assertEquals( List.of(), docs( base, null, null, null ) );
    base.closeQueryDocs( null );
  }

  @Test
  void storeInsertsNewRowsAndUpdatesStoredOnes()
    throws Exception
  {
    Dir folder = dir( base, -1, "Smlouvy" );
    Doc d = new Doc();
    d.DIR_ID = folder.ID;
    d.NAZEV = "Nová";
    // A new document (ID unset) is inserted, and its generated ID is both returned and written
    // into d.ID.
    int id = base.storeDoc( d );
    assertTrue( id > 0 );
    assertEquals( id, d.ID );
    // The store stamps USR_AK with the JVM user and DAT_AK as a yyyy-MM-dd HH:mm:ss text.
    assertEquals( System.getProperty( "user.name" ), d.USR_AK );
    assertTrue( d.DAT_AK.matches( "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d" ), d.DAT_AK );

    d.NAZEV = "Přejmenovaná";
    d.DAT_LOCK = "2026-01-02 03:04:05";
    // With ID set the same row is updated and the same ID comes back; DAT_LOCK is stored as the
    // given text.
    assertEquals( id, base.storeDoc( d ) );
    List<Doc> stored = docs( base, folder, null, null );
    assertEquals( List.of( "Přejmenovaná" ), names( stored ) );
    assertEquals( "2026-01-02 03:04:05", stored.get( 0 ).DAT_LOCK );
    // The DAT_AK on the object is the one stored by the update.
    assertEquals( d.DAT_AK, stored.get( 0 ).DAT_AK );
  }

  @Test
  void eachStoreOfContentIsANewVersion()
    throws Exception
  {
    Doc d = doc( base, -1, "Dopis" );
    // A document with no stored content loads as null, not as an empty array.
    assertNull( base.loadDocData( d ) );
    base.storeDocData( d, "první".getBytes( StandardCharsets.UTF_8 ) );
    base.storeDocData( d, "druhá".getBytes( StandardCharsets.UTF_8 ) );
    // Two stores give two versions; loading returns the latest, and VER_CNT is 2 on the object and
    // in the listing.
    assertEquals( "druhá", new String( base.loadDocData( d ), StandardCharsets.UTF_8 ) );
    assertEquals( 2, d.VER_CNT );
    assertEquals( 2, docs( base, root( base, 0 ), null, null ).get( 0 ).VER_CNT );
    // Storing the properties keeps the count.
    base.storeDoc( d );
    assertEquals( 2, docs( base, root( base, 0 ), null, null ).get( 0 ).VER_CNT );
  }

  @Test
  void fullTextColumnsCanBeSearchedThroughTheFilter()
    throws Exception
  {
    Doc d = doc( base, -1, "Zpráva" );
    // The second document has no full-text row and must not match.
    doc( base, -1, "Jiná" );
    base.storeDocFulltext( d, "alfa beta", "Alfa a beta." );
    Dir dokumenty = root( base, 0 );
    // WORD_LIST and FULL_TEXT can be named in the document filter as if they were listing columns.
    assertEquals( List.of( "Zpráva" ), names( docs( base, dokumenty, "WORD_LIST='alfa beta'", null ) ) );
    assertEquals( List.of( "Zpráva" ), names( docs( base, dokumenty, "FULL_TEXT='Alfa a beta.'", null ) ) );
  }

  @Test
  void readAndWriteAclsAreKeptApartPerDocumentAndFolder()
    throws Exception
  {
    Doc d = doc( base, -1, "Dopis" );
    Dir f = dir( base, -1, "Smlouvy" );
    // The first document and the first folder get the same ID, so the ACLs must be kept apart by
    // kind as well as by ID.
    assertEquals( d.ID, f.ID );
    // No stored ACL reads as null.
    assertNull( base.queryDocAccess( d, false ) );
    base.storeDocAccess( d, false, "a,b" );
    base.storeDocAccess( d, true, "c" );
    base.storeDirAccess( f, true, "d" );
    assertEquals( "a,b", base.queryDocAccess( d, false ) );
    assertEquals( "c", base.queryDocAccess( d, true ) );
    // The folder has only a write ACL, so its read ACL stays null.
    assertNull( base.queryDirAccess( f, false ) );
    assertEquals( "d", base.queryDirAccess( f, true ) );
    // A second store for the same document and kind replaces the value.
    base.storeDocAccess( d, true, "e" );
    assertEquals( "e", base.queryDocAccess( d, true ) );
  }

  @Test
  void removeTakesContentFullTextAndAclsAlong()
    throws Exception
  {
    Doc d = doc( base, -1, "Dopis" );
    Dir f = dir( base, -1, "Smlouvy" );
    base.storeDocData( d, new byte[] { 1 } );
    base.storeDocFulltext( d, "slovo", "Slovo." );
    base.storeDocAccess( d, false, "a" );
    base.storeDirAccess( f, false, "b" );
    base.removeDoc( d );
    base.removeDir( f );

    assertEquals( List.of(), docs( base, root( base, 0 ), null, null ) );
    assertNull( base.loadDocData( d ) );
    assertNull( base.queryDocAccess( d, false ) );
    assertNull( base.queryDirAccess( f, false ) );
    // All full-text rows are gone after the removal.
    assertEquals( 0, base.queryValue( Integer.class, "SELECT COUNT(*) FROM DOC_TEXT" ) );
    // The first top entry has no child folders left.
    assertNull( base.nextDir( base.queryDirs( root( base, 0 ) ) ) );
  }
}
