/*
 * Unchecked exception carrying an optional message, so callers need neither declare nor catch it.
 */
package cn.com.talvevo.cinas.commons.lang;

public class CloneObjectFailureException extends RuntimeException
{
	private static final long serialVersionUID = 4782545009663984911L;

	public CloneObjectFailureException()
	{
	}

	public CloneObjectFailureException(String message)
	{
		super(message);
	}
}
