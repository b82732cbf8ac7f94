/*
 * Checked exception defining no state beyond its serialVersionUID; every constructor simply
 * forwards to Exception.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

public class VerifySignException extends Exception {
  
  private static final long serialVersionUID = -5817646775808331150L;

  public VerifySignException() {
    super();
  }

  public VerifySignException(String message) {
    super(message);
  }

  public VerifySignException(Throwable cause) {
    super(cause);
  }

  /**
   * Preserves the cause for stack traces.
   */
  public VerifySignException(String message, Throwable cause) {
    super(message, cause);
  }
}
