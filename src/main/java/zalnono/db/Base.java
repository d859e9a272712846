package zalnono.db;

/**
 * <b> Class Base is abstract base for all DB access classes in zalnono </b>
 * 
 * It defines consistent database object model for documents and directories
 * with all their properties.
 * 
 *
 */
public abstract class Base
/**Abstract base for all database access implementations*/
{
  //definice tabulek dokument a adresare
  
  /** Directory structure definition.
   */
  public static class Dir
  {
    public int ID;
    public int DIR_ID;
    public String KEY;
    public String NAZEV;
    public String DESCR;
    public String OWNER;
    public String DAT_AK;
    public String USR_AK;
    public String DAT_LOCK;
    public String DAT_CLOSE;
  }
  
  /** Document definition.
   */
  public static class Doc
  {
    public int ID;
    public int DIR_ID;
    public int TEMPL_ID;
    public int VER_CNT;
    public String KEY;
    public String NAZEV;
    public String DESCR;
    public String OWNER;
    public String DAT_AK;
    public String USR_AK;
    public String DAT_LOCK;
    public String DAT_CLOSE;
  }
  
  /** Returns an SQL Where condition to get access rights.
   */
  public String getReadAccessCondition( String user, String groups )
  {
    // Each comma in groups starts a new quoted item, so "a,b" gives R.NAME IN ('PUBLIC','a','b').
    // Quotes are doubled before the split, so a quote in a group name cannot end the literal.
    // Spaces after commas are kept. A null groups value allows only the PUBLIC role. PUBLIC is
    // always allowed.
    if ( groups != null )
      groups = " OR R.NAME IN ('PUBLIC','" + sqlEscape( groups ).replace( ",","','" ) + "')";
    else
      groups = " OR R.NAME='PUBLIC'";
    // The result starts with a space and is an unparenthesised OR chain over aliases A and R. The
    // caller's query must define both aliases and wrap the result in parentheses before combining
    // it with AND.
    return " A.OWNER='" + sqlEscape( user ) + "'" + groups;
  }

  /** Current time in the one date format of the project's DAT_ fields.
   */
  public static String now()
  {
    return java.time.LocalDateTime.now().format(
      java.time.format.DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss" ) );
  }

  /** Doubles single quotes so the value can be placed inside an SQL string literal.
   */
  private static String sqlEscape( String s )
  {
    // Only single quotes change, so it's becomes it''s. A null passes through unchanged.
    return s != null ? s.replace( "'", "''" ) : null;
  }


  // Document part

  /** Opens a SELECT of documents.
   */
  public abstract Object queryDocs( Dir dir, String sql, String srt )
    throws Exception;
  /** Gets the next document from SELECT.
   */
  public abstract Doc nextDoc( Object queryHandle )
    throws Exception;
  /** Terminates a SELECT of documents.
   */
  public abstract void closeQueryDocs( Object queryHandle );
  /** Gets full document data.
   */
  public abstract byte[] loadDocData( Doc doc )
    throws Exception;
  /** Stores document data.
   */
  public abstract void storeDocData( Doc doc, byte[] data )
    throws Exception;
  /** Stores document fulltext content
   */
  public abstract void storeDocFulltext( Doc doc, String wordList, String fullText )
    throws Exception;
  
  /** Stores modified document properties.
   */
  public abstract int storeDoc( Doc doc )
    throws Exception;
  /** Removes the document
   */
  public abstract void removeDoc( Doc doc )
    throws Exception;
  
  /** Vrací definici ACL jednoho objektu (klíče nebo adresáře)
   */
  public abstract String queryDocAccess( Doc doc, boolean write )
    throws Exception;
  
  /** Uloží definici ACL jednoho objektu (klíče nebo adresáře)
   */
  public abstract void storeDocAccess( Doc doc, boolean write, String acl )
    throws Exception;

  /** Otevře SELECT adresářů
   */
  public abstract Object queryDirs( Dir dir )
    throws Exception;
  /** Gets the next directory from query.
   */
  public abstract Dir nextDir( Object queryHandle )
    throws Exception;
  /** Closes a query on directories.
   */
  public abstract void closeQueryDirs( Object queryHandle );
 
  /** Stores a directory.
   */
  public abstract int storeDir( Dir dir )
    throws Exception;

  /** Removes a folder.
   */
  public abstract void removeDir( Dir dir )
    throws Exception;

  /** Gets ACL of a directory.
   */
  public abstract String queryDirAccess( Dir dir, boolean write )
    throws Exception;
  
  /** Sets ACL of a directory.
   */
  public abstract void storeDirAccess( Dir dir, boolean write, String acl )
    throws Exception;
}
