/*
 * Checked exception carrying a text message; toString defers to Exception's standard form.
 */
package unnamed;

public class MessageException extends Exception
{
  public static final long serialVersionUID = 0L;
  public MessageException(String message){
    super(message);
  }
  public String toString(){
    return super.toString();
  }
}
