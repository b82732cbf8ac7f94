/*
 * A Commons Chain ChainBase that is also an IFilter, so the factory can return it under that type.
 * Its postprocess never reports an exception as handled.
 */
package cn.com.talvevo.cinas.authentication.filter;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ChainBase;

/**
 * Title: 过滤器链<br/>
 */
public class FilterChain extends ChainBase implements IFilter {

	/**
	 * @see org.apache.commons.chain.Filter#postprocess(org.apache.commons.chain.Context,
	 *      java.lang.Exception)
	 */
	public boolean postprocess(Context context, Exception exception) {
		return false;
	}
}
