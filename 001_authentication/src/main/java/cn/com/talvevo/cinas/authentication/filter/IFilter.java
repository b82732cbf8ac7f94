package cn.com.talvevo.cinas.authentication.filter;

import org.apache.commons.chain.Filter;

/**
 * Title: 认证接口<br/>
 */
public interface IFilter extends Filter{
}
