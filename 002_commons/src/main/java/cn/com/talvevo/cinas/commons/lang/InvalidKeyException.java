/*
 * Unchecked IllegalArgumentException subclass with an optional reason, not final, and distinct
 * from the checked java.security.InvalidKeyException.
 */
package cn.com.talvevo.cinas.commons.lang;

/**
 * 当在使用密钥实例初始化安全对象期间发现了不合法的密钥，就会抛出此异常。
 */

public class InvalidKeyException extends IllegalArgumentException 
{
    private static final long serialVersionUID = 4392889976042158341L;

  public InvalidKeyException()
  {
  }
  
  public InvalidKeyException(String reason)
  {
    super(reason);
  }
}
