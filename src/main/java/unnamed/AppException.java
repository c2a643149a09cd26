/*
 * Checked exception that carries only a message; toString defers unchanged to Throwable's.
 */
package unnamed;

public class AppException extends Exception
{
  public static final long serialVersionUID = 0L;

  public AppException(String paramString)
  {
    super(paramString);
  }

  public String toString()
  {
    return super.toString();
  }
}
