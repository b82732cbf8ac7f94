/*
 * Checked exception that can carry a message, a cause or both; each constructor hands its
 * arguments unchanged to the matching Exception constructor.
 */
package cn.com.talvevo.cinas.commons.lang;

/**
 * 可携带原因异常的受检异常，是各模块异常的父类。
 */
public class LinkedException extends Exception
{

	private static final long serialVersionUID = -3420527262432519437L;

	public LinkedException()
	{
		super();
	}

	public LinkedException(String message)
	{
		super(message);
	}

	public LinkedException(Exception cause)
	{
		super(cause);
	}

	public LinkedException(String message, Exception cause)
	{
		super(message, cause);
	}
}
