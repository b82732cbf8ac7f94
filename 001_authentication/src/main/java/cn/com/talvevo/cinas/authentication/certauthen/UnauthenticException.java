/*
 * Checked exception adding only a fixed serialVersionUID; each constructor hands its message and
 * cause directly to Exception.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

public class UnauthenticException extends Exception {
  
  private static final long serialVersionUID = 4595132570545463855L;

  public UnauthenticException() {
    super();
  }

  public UnauthenticException(String message) {
    super(message);
  }

  public UnauthenticException(Throwable cause) {
    super(cause);
  }

  /**
   * Keeps the original failure reachable through getCause.
   */
  public UnauthenticException(String message, Throwable cause) {
    super(message, cause);
  }
}
