/*
 * Checked exception with the same four constructors as Exception, each delegating unchanged to the
 * matching superclass constructor.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

public class ValidityExpireException extends Exception {
  
  private static final long serialVersionUID = 5261611371862380113L;

  public ValidityExpireException() {
    super();
  }

  public ValidityExpireException(String message) {
    super(message);
  }

  public ValidityExpireException(Throwable cause) {
    super(cause);
  }

  /**
   * Message and cause are both stored as given.
   */
  public ValidityExpireException(String message, Throwable cause) {
    super(message, cause);
  }
}
