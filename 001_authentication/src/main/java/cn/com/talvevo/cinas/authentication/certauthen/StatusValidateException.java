/*
 * Checked exception raised when an OCSP check gives no good-or-revoked answer, carrying the
 * underlying toolkit or PKI error as its cause.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

public class StatusValidateException extends Exception {

  /**
   * Fixed so serialized instances stay compatible.
   */
  private static final long serialVersionUID = 1592527555943114992L;

  public StatusValidateException() {
    super();
  }

  public StatusValidateException(String message) {
    super(message);
  }

  public StatusValidateException(Throwable cause) {
    super(cause);
  }

  public StatusValidateException(String message, Throwable cause) {
    super(message, cause);
  }
}
