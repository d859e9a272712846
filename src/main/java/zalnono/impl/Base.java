package zalnono.impl;

/**Základní implementace databázového API*/
public class Base extends zalnono.db.Base
{
  
  /**Seznam dokumentů*/
  public Object queryDocs( zalnono.db.Base.Dir dir,
    String filter, String order )
    throws Exception
  { 
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  public zalnono.db.Base.Doc nextDoc( Object queryHandle )
    throws Exception
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  public void closeQueryDocs( Object queryHandle )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }
  
  /** Načtení celého dokumentu */
  public byte[] loadDocData( zalnono.db.Base.Doc r )
    throws Exception
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }
  
  /** Uložení obsahu dokumentu */
  public void storeDocData( zalnono.db.Base.Doc r, byte[] b )
    throws Exception
  {    
    throw new UnsupportedOperationException( "Not supported yet." );
  }
  
    public int storeDoc( zalnono.db.Base.Doc r )
      throws Exception
    {
      throw new UnsupportedOperationException( "Not supported yet." );
    }
    
     public void removeDoc( zalnono.db.Base.Doc dir )
     throws Exception
   {
     throw new UnsupportedOperationException( "Not supported yet." );
   }
   
   public String queryDocAccess( zalnono.db.Base.Doc doc, boolean write )
     throws Exception
   {
     throw new UnsupportedOperationException( "Not supported yet." );
   }
   
   public void storeDocAccess( zalnono.db.Base.Doc doc, boolean write, String acl )
     throws Exception
   {
     throw new UnsupportedOperationException( "Not supported yet." );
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
    
    public Object queryDirs( Dir d )
    throws Exception
  {
    if ( d==null )
    {
      // Starts at -1 because nextDir increments before reading, so the first call returns entry 0.
      rootDirIdx = -1;
      // The array itself is the query handle. nextDir recognises it by identity.
      return rootDirs;
    }
    else if (d.KEY.equals(rootDirs[0]))
    {
    }
    else if (d.KEY.equals(rootDirs[2]))
    {
    }
    return null;
  }
  

  public zalnono.db.Base.Dir nextDir( Object queryHandle )
     throws Exception
   {
     // Identity check. Any other handle gets no rows, including the null returned for a non-null
     // directory.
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
     
     return null;
   }
   
   /**
    * Nothing to release. The root handle is the shared array.
    */
   public void closeQueryDirs( Object queryHandle )
   {
   }
   
   public int storeDir( zalnono.db.Base.Dir dir )
     throws Exception
   {
     throw new UnsupportedOperationException( "Not supported yet." );
   }
   
   public void removeDir( zalnono.db.Base.Dir dir )
     throws Exception
   {
     throw new UnsupportedOperationException( "Not supported yet." );
   }
   
   public String queryDirAccess( zalnono.db.Base.Dir dir, boolean write )
     throws Exception
   {
     throw new UnsupportedOperationException( "Not supported yet." );
   }
   
   public void storeDirAccess( zalnono.db.Base.Dir dir, boolean write, String acl )
     throws Exception
   {
     throw new UnsupportedOperationException( "Not supported yet." );
   }

  @Override
  public void storeDocFulltext( zalnono.db.Base.Doc doc, String text, String wordList ) throws Exception {
    throw new UnsupportedOperationException( "Not supported yet." );
  }
   
}
