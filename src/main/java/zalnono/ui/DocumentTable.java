/*
 * Lists the documents of one folder in a read-only table whose rows are filled by a background
 * thread. setView stores the folder, filter and sort order, raises the running counter and starts
 * a loader. Each loader remembers the counter value it began with; once a newer view raises the
 * counter, it stops and its queued updates are ignored. The loader reads Doc objects through the
 * database query methods and hands them in batches to the event thread, which appends them to the
 * model's data.
 */
package zalnono.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class DocumentTable extends JScrollPane
/**Panel with table of documents
 */
{
  public Table docTable;
  
  /** Creates a new panel.
   */
  public DocumentTable( zalnono.db.Base base )
  {
    this.base = base;
    getViewport().setView( docTable = new Table() );
    docTable.setModel( tableModel = new Model( base ) );
    docTable.addMouseListener( new MouseAdapter()
    { public void mousePressed(MouseEvent e)
      {
      }
    });
  }
  
  //--------------------------------- model section ---------------------------

  /** Nastaví nový pohled.
   */
  public void setView( zalnono.db.Base.Dir dir, String filter, String order )
  {
    tableModel.setView(dir, filter, order);
  }
  
  public void setBase( zalnono.db.Base base )
  {
    this.base = base;
    tableModel.base = base;
  }
  
  public zalnono.db.Base base;
  public Model tableModel;
  
  /**Model tabulky.*/
  public class Model extends DefaultTableModel
    implements Runnable
  {
    public Model( zalnono.db.Base base )
    {
      this.base = base;
      data = new Vector();
    }
    
    zalnono.db.Base base;
    zalnono.db.Base.Dir dir;
    String where;
    String order;
    Vector data;

    public void setView( zalnono.db.Base.Dir dir, String filter, String order )
    {
      this.where = filter;
      this.order = order;
      this.dir = dir;
      // The counter is raised first, so any loader still running stops at its next row and its
      // pending updates are dropped.
      running++;
      fireTableStructureChanged(); // this forces table repaint
      new Thread(this).start();
    }
    
    /**
     * Generation number of the current view. It is volatile so that loader threads see each
     * increment.
     */
    protected volatile int running;
    
    public void stop()
    {
      // Stops the current loader without starting a new one.
      running++;
    }
    
    public int getColumnCount()
    {
      return columns.length;
    }

    public String getColumnName(int col)
    { return columns[col];
    }
    
    public int getRowCount()
    { return data != null? data.size() : 0;
    }
    
    public zalnono.db.Base.Doc getDoc( int row )
    {
      return (zalnono.db.Base.Doc)data.get( row );
    }

    public Object getValueAt(int row, int col)
    {
      zalnono.db.Base.Doc d = (zalnono.db.Base.Doc)data.get( row );
      switch ( col )
      { case 0: return d.NAZEV;
        case 1: return d.OWNER;
        case 2: return d.DAT_AK;
        case 3: return d.USR_AK;
        case 4: return d.DAT_CLOSE;
      }
      return null;
    }

    public boolean isCellEditable(int row, int col)
    {
      return false;
    }
    
    /**
     * Being synchronized, a new loader waits until the previous run on this model returns, so two
     * loads never read at the same time.
     */
    public synchronized void run()
    {
      Object queryHandle = null;
      // Rows read by this loader. The table's own rows change only on the event thread.
      Vector rows = new Vector();
      int firstRow = 0;
      int lastRow = -1;
      int myRun = running;
      try
      {
        // The clear is queued before any batch, so on the event thread the old rows go first and
        // the row indexes used by insertRows start at 0.
        SwingUtilities.invokeLater( () ->
        { if ( myRun == running )
          { data.clear();
            fireTableDataChanged();
          }
        });
        queryHandle = base.queryDocs( dir, where, order );
        long lastEvent = System.currentTimeMillis();
        zalnono.db.Base.Doc doc;
        while ( myRun == running && (doc=base.nextDoc(queryHandle)) != null )
        {
          rows.add( doc );
          long now = System.currentTimeMillis();
          // A batch is sent at most once per second of loading. For example, if 1500 rows are read
          // in the first second, rows 0 to 1499 are sent at once and the remainder after the loop.
          if ( now - lastEvent >= 1000 )
          {
            lastEvent = now;
            firstRow = lastRow + 1;
            lastRow = rows.size()-1;
            insertRows( myRun, rows, firstRow, lastRow );
          }
        }
        // Sends the rows that arrived since the last batch. Nothing is sent when the last batch
        // already held every row or no rows were read.
        firstRow = lastRow + 1;
        lastRow = rows.size()-1;
        if ( lastRow >= firstRow )
          insertRows( myRun, rows, firstRow, lastRow );
        // This is also reached when a newer view stopped the loop early, so the query is released
        // in that case too.
        base.closeQueryDocs( queryHandle );
      }
      catch ( Exception ex )
      {
        // A failed load prints its error. The rows read before it stay in the table.
        ex.printStackTrace();
        // Only the rows after lastRow have not been sent yet.
        if ( rows.size() > lastRow + 1 )
          insertRows( myRun, rows, lastRow + 1, rows.size()-1 );
        base.closeQueryDocs( queryHandle );
      }
    }

    /** Adds rows first to last of a load to the table on the event thread, unless a newer view
     *  has started since.
     */
    void insertRows( int myRun, Vector rows, int first, int last )
    {
      // The range is copied because rows keeps growing on the loader thread while the event thread
      // reads the batch.
      Vector part = new Vector( rows.subList( first, last+1 ) );
      SwingUtilities.invokeLater( () ->
      { if ( myRun == running )
        { data.addAll( part );
          fireTableRowsInserted( first, last );
        }
      });
    }
  }
  
  public class Table extends JTable
  {
    public Table()
    {
      super();
      // Columns keep their own widths, and the table scrolls sideways instead of squeezing them.
      setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
      setRowHeight( 21 );
    }
    
    public void scrollTo( int row, int column )
    {
      // x is the sum of the widths of the columns left of column, and y is row times the row
      // height. Column 2 after widths 100 and 80 gives x 180; row 3 at height 21 gives y 63.
      int w = 0;      
      TableColumnModel m = getColumnModel();

      if ( m.getColumnCount() < 1 )
        return;
      // align horizontaly
      for ( int i=0; i<column; i++ )
        w += m.getColumn(i).getWidth();
      int cw = column >= 0 ? m.getColumn(column).getWidth() : 1;
      scrollRectToVisible(
        new java.awt.Rectangle( w, getRowHeight() * row, 
          cw, getRowHeight() ) );
      try
      {
        ListSelectionModel selMod = m.getSelectionModel();
        selMod.setAnchorSelectionIndex( column );
        selMod.setLeadSelectionIndex( column );
        getSelectionModel().setAnchorSelectionIndex( row );
        if ( row >= 0 )
          setRowSelectionInterval( row, row );
      }
      catch ( Exception e )
      {
      }
    }
    
    /** Vrátí index aktuálního řádku. */
    public int rowCurrent()
    { return getSelectionModel().getAnchorSelectionIndex();
    }
    
    /** Vrátí index aktuálního sloupce. */
    public int colCurrent()
    { return getColumnModel().getSelectionModel().getAnchorSelectionIndex();
    }
    
    public void setWidths( int[] cw )
    { TableColumnModel cm = getColumnModel();
      // Only as many widths are applied as there are both values and columns.
      int i, cnt = cw.length;
      if ( cm.getColumnCount() < cnt )
        cnt = cm.getColumnCount();
      for ( i=0; i<cnt; i++ )
        cm.getColumn(i).setPreferredWidth(cw[i]);
    }
  }

  // document grid columns
  private static String[] columns = { "Název", "Vlastník", "Datum změny", "Změnil", "Uzavřeno" };

}
