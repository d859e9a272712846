package zalnono.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**Základní implementace databázového API*/
public class Base extends zalnono.db.Base
{
  java.sql.Connection conn;
  /** The user running the program, stamped into USR_AK. */
  String user = System.getProperty( "user.name" );

  /** Connects to the JDBC URL and creates the tables of schema.sql that are missing. */
  public Base( String url )
    throws Exception
  {
    conn = java.sql.DriverManager.getConnection( url );
    update( "RUNSCRIPT FROM 'classpath:/zalnono/impl/schema.sql'" );
  }

  PreparedStatement prepare( String sql, Object... args )
    throws Exception
  {
    PreparedStatement s = conn.prepareStatement( sql, java.sql.Statement.RETURN_GENERATED_KEYS );
    for ( int i=0; i<args.length; i++ )
      s.setObject( i+1, args[i] );
    return s;
  }

  void update( String sql, Object... args )
    throws Exception
  {
    try ( PreparedStatement s = prepare( sql, args ) )
    { s.executeUpdate();
    }
  }

  /** Opens a query. Its result set is the handle that next reads and close releases. */
  ResultSet query( String sql, Object... args )
    throws Exception
  {
    return prepare( sql, args ).executeQuery();
  }

  static boolean next( Object queryHandle )
    throws Exception
  {
    return queryHandle instanceof ResultSet && ((ResultSet)queryHandle).next();
  }

  /** Reads the current row into r: each public field of Dir or Doc from the column of its name. */
  static <T> T read( ResultSet rs, T r )
    throws Exception
  {
    for ( java.lang.reflect.Field f : r.getClass().getFields() )
      f.set( r, f.getType() == int.class ? rs.getInt( f.getName() ) : rs.getString( f.getName() ) );
    return r;
  }

  static void close( Object queryHandle )
  {
    try
    { if ( queryHandle instanceof ResultSet )
        ((ResultSet)queryHandle).getStatement().close();
    }
    catch ( java.sql.SQLException ex )
    {
    }
  }

  /** First column of the first row as type, or null when there is no row. */
  <T> T queryValue( Class<T> type, String sql, Object... args )
    throws Exception
  {
    try ( PreparedStatement s = prepare( sql, args ); ResultSet rs = s.executeQuery() )
    { return rs.next() ? rs.getObject( 1, type ) : null;
    }
  }

  /**
   * Inserts the row when id is 0, else updates row id. columns and values go in the same order.
   * Returns the row's ID.
   */
  int store( String table, String columns, int id, Object... values )
    throws Exception
  {
    if ( id != 0 )
    { Object[] args = java.util.Arrays.copyOf( values, values.length + 1 );
      args[values.length] = id;
      update( "UPDATE " + table + " SET " + columns.replace( ",", "=?," ) + "=? WHERE ID=?", args );
      return id;
    }
    try ( PreparedStatement s = prepare( "INSERT INTO " + table + "(" + columns + ") VALUES(?"
      + ",?".repeat( values.length - 1 ) + ")", values ) )
    { s.executeUpdate();
      ResultSet keys = s.getGeneratedKeys();
      keys.next();
      return keys.getInt( 1 );
    }
  }

  String queryAccess( String kind, int id, boolean write )
    throws Exception
  {
    return queryValue( String.class, "SELECT ROLES FROM ACL WHERE KIND=? AND OBJ_ID=? AND IS_WRITE=?",
      kind, id, write );
  }

  void storeAccess( String kind, int id, boolean write, String acl )
    throws Exception
  {
    update( "MERGE INTO ACL KEY(KIND,OBJ_ID,IS_WRITE) VALUES(?,?,?,?)", kind, id, write, acl );
  }
  
  /**Seznam dokumentů*/
  public Object queryDocs( zalnono.db.Base.Dir dir,
    String filter, String order )
    throws Exception
  { 
    // The tree's top node has no dir and holds no documents: a null handle reads no rows.
    if ( dir == null )
      return null;
    // A root entry has no ID of its own: the documents under it carry its DIR_ID.
    return query( "SELECT DOC.* FROM DOC LEFT JOIN DOC_TEXT ON DOC_TEXT.DOC_ID=DOC.ID WHERE DOC.DIR_ID=?"
      + ( filter != null ? " AND (" + filter + ")" : "" ) + ( order != null ? " ORDER BY " + order : "" ),
      dir.ID != 0 ? dir.ID : dir.DIR_ID );
  }

  public zalnono.db.Base.Doc nextDoc( Object queryHandle )
    throws Exception
  {
    return next( queryHandle ) ? read( (ResultSet)queryHandle, new zalnono.db.Base.Doc() ) : null;
  }

  public void closeQueryDocs( Object queryHandle )
  {
    close( queryHandle );
  }
  
  /** Načtení celého dokumentu */
  public byte[] loadDocData( zalnono.db.Base.Doc doc )
    throws Exception
  {
    return queryValue( byte[].class, "SELECT DATA FROM DOC_DATA WHERE DOC_ID=?", doc.ID );
  }
  
  /** Uložení obsahu dokumentu */
  public void storeDocData( zalnono.db.Base.Doc doc, byte[] data )
    throws Exception
  {    
    // Only the latest content is kept; VER_CNT counts the stores.
    update( "MERGE INTO DOC_DATA KEY(DOC_ID) VALUES(?,?)", doc.ID, data );
    update( "UPDATE DOC SET VER_CNT=VER_CNT+1 WHERE ID=?", doc.ID );
    doc.VER_CNT++;
  }
  
    public int storeDoc( zalnono.db.Base.Doc doc )
      throws Exception
    {
      // VER_CNT is left to storeDocData.
      doc.DAT_AK = now();
      doc.USR_AK = user;
      return doc.ID = store( "DOC", "DIR_ID,TEMPL_ID,\"KEY\",NAZEV,DESCR,OWNER,DAT_AK,USR_AK,DAT_LOCK,DAT_CLOSE",
        doc.ID, doc.DIR_ID, doc.TEMPL_ID, doc.KEY, doc.NAZEV, doc.DESCR, doc.OWNER, doc.DAT_AK, doc.USR_AK,
        doc.DAT_LOCK, doc.DAT_CLOSE );
    }
    
     public void removeDoc( zalnono.db.Base.Doc doc )
     throws Exception
   {
     update( "DELETE FROM DOC_DATA WHERE DOC_ID=?", doc.ID );
     update( "DELETE FROM DOC_TEXT WHERE DOC_ID=?", doc.ID );
     update( "DELETE FROM ACL WHERE KIND='DOC' AND OBJ_ID=?", doc.ID );
     update( "DELETE FROM DOC WHERE ID=?", doc.ID );
   }
   
   public String queryDocAccess( zalnono.db.Base.Doc doc, boolean write )
     throws Exception
   {
     return queryAccess( "DOC", doc.ID, write );
   }
   
   public void storeDocAccess( zalnono.db.Base.Doc doc, boolean write, String acl )
     throws Exception
   {
     storeAccess( "DOC", doc.ID, write, acl );
   }
      
    /**
     * Fixed top-level directories. Each entry's position sets the DIR_ID that nextDir gives it.
     */
    String[] rootDirs = { "Dokumenty", "Přílohy", "Šablony dokumentů" };
    /**
     * Cursor for the root listing. It is shared by the whole instance, so only one root query can
     * be read at a time.
     */
    int rootDirIdx;
    
    public Object queryDirs( Dir dir )
    throws Exception
  {
    if ( dir==null )
    {
      // Starts at -1 because nextDir increments before reading, so the first call returns entry 0.
      rootDirIdx = -1;
      // The array itself is the query handle. nextDir recognises it by identity.
      return rootDirs;
    }
    else if (rootDirs[0].equals(dir.KEY))
    {
      return query( "SELECT * FROM DIR WHERE DIR_ID=?", dir.DIR_ID );
    }
    else if (rootDirs[2].equals(dir.KEY))
    {
      return query( "SELECT * FROM DIR WHERE DIR_ID=?", dir.DIR_ID );
    }
    return null;
  }
  

  public zalnono.db.Base.Dir nextDir( Object queryHandle )
     throws Exception
   {
     // Identity check for the root listing. A result set gives its rows; null gives none.
     if ( queryHandle == rootDirs )
     {
       rootDirIdx++;
       if ( rootDirIdx < rootDirs.length )
       {
         Dir r = new Dir();
         r.KEY = rootDirs[rootDirIdx];
         // DIR_ID is -(index+1): entries 0, 1 and 2 get -1, -2 and -3, so root entries never get
         // zero or a positive id. ID stays 0.
         r.DIR_ID = -rootDirIdx-1;
         r.NAZEV = rootDirs[rootDirIdx];
         return r;
       }
     }
     else if ( next( queryHandle ) )
       return read( (ResultSet)queryHandle, new Dir() );
     
     return null;
   }
   
   /**
    * Releases a result set of stored folders. The root handle is the shared array and needs nothing.
    */
   public void closeQueryDirs( Object queryHandle )
   {
     close( queryHandle );
   }
   
   public int storeDir( zalnono.db.Base.Dir dir )
     throws Exception
   {
     dir.DAT_AK = now();
     dir.USR_AK = user;
     return dir.ID = store( "DIR", "DIR_ID,\"KEY\",NAZEV,DESCR,OWNER,DAT_AK,USR_AK,DAT_LOCK,DAT_CLOSE",
       dir.ID, dir.DIR_ID, dir.KEY, dir.NAZEV, dir.DESCR, dir.OWNER, dir.DAT_AK, dir.USR_AK, dir.DAT_LOCK,
       dir.DAT_CLOSE );
   }
   
   public void removeDir( zalnono.db.Base.Dir dir )
     throws Exception
   {
     update( "DELETE FROM ACL WHERE KIND='DIR' AND OBJ_ID=?", dir.ID );
     update( "DELETE FROM DIR WHERE ID=?", dir.ID );
   }
   
   public String queryDirAccess( zalnono.db.Base.Dir dir, boolean write )
     throws Exception
   {
     return queryAccess( "DIR", dir.ID, write );
   }
   
   public void storeDirAccess( zalnono.db.Base.Dir dir, boolean write, String acl )
     throws Exception
   {
     storeAccess( "DIR", dir.ID, write, acl );
   }

  @Override
  public void storeDocFulltext( zalnono.db.Base.Doc doc, String wordList, String fullText ) throws Exception {
    update( "MERGE INTO DOC_TEXT KEY(DOC_ID) VALUES(?,?,?)", doc.ID, wordList, fullText );
  }
   
}
