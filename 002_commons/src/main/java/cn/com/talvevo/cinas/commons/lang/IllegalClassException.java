/*
 * Final subclass of IllegalArgumentException, so it is unchecked and caught by handlers for that
 * type; the message is optional.
 */
package cn.com.talvevo.cinas.commons.lang;

/**
 * 尝试装载某个类失败引发的异常。
 * 比如装载某个实例的时候。
 */

public final class IllegalClassException extends IllegalArgumentException
{

	private static final long serialVersionUID = 535471045281726185L;

	public IllegalClassException()
	{
		super();
	}

	public IllegalClassException(String cause)
	{
		super(cause);
	}
}
