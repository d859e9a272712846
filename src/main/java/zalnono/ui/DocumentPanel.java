package zalnono.ui;

/**
 * <b>Panel showing a document</b>
 *
 */
public interface DocumentPanel
{
  /**
   * doc may be null to clear the panel. DocPanel's constructor passes null for both arguments.
   */
  public void setDocument( zalnono.db.Base base, zalnono.db.Base.Doc doc );
}
