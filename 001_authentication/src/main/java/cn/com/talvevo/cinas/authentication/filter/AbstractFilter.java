/*
 * Base class for authentication filters run in a Commons Chain. Each subclass fixes one
 * authentication type flag when it is built, and execute calls the subclass's authenticate only
 * when the context's credential contains that flag. Both execute and postprocess return false, so
 * the chain goes on to the next filter and no exception is reported as handled here. The getDesc
 * overloads look up error-code text through MessageCode.
 */
package cn.com.talvevo.cinas.authentication.filter;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthTypeConstant;
import cn.com.talvevo.cinas.authentication.MessageCode;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;

import org.apache.commons.chain.Context;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title: 认证接口抽象实现类<br/>
 */
public abstract class AbstractFilter implements IFilter{
	
	private static Log logger = LogFactory.getLog(AbstractFilter.class);
	
	/** 认证方式标记 */
	private int authTypeFlag;

	public AbstractFilter(int authTypeFlag) {
		// The flag is checked by AuthTypeConstant before it is stored, so each filter is tied to
		// one type from the start.
		AuthTypeConstant.checkAuthTypeFlag(authTypeFlag);
		this.authTypeFlag = authTypeFlag;
	}

	/**
	 * @see org.apache.commons.chain.Command#execute(org.apache.commons.chain.Context)
	 */
	public boolean execute(Context context) throws AuthException, Exception {
		// The chain must be run with a FilterContext; any other Context fails this cast with a
		// ClassCastException.
		FilterContext ctx = (FilterContext) context;
		AuthCredential credential = ctx.getCredential();
		// A credential that lacks this filter's type skips the filter without any logging or
		// error.
		if (credential.contains(authTypeFlag)) {
			// 认证方式识别
			String authType = AuthTypeConstant.AUTH_TYPE_RELATIONS.get(authTypeFlag);
			logger.debug(new StringBuilder("Begin authentication: [").append(authType).append("]").toString());
			authenticate(ctx);
			logger.debug(new StringBuilder("End authentication: [").append(authType).append("]").toString());
		}

		// Returning false tells the chain to keep going, so every filter in it gets the same
		// context and adds its own outcome.
		return false;
	}

	/**
	 * @see org.apache.commons.chain.Filter#postprocess(org.apache.commons.chain.Context,
	 *      java.lang.Exception)
	 */
	public boolean postprocess(Context context, Exception e) {
		// False means an exception passed in is not treated as handled by this filter.
		return false;
	}

	/**
	 * 认证定义
	 * @param ctx
	 * @throws AuthException
	 */
	protected abstract void authenticate(FilterContext ctx)
			throws AuthException;

	/**
	 * 根据错误码获取其描述
	 *
	 * @param errCode
	 * @return
	 */
	protected String getDesc(String errCode) {
		return MessageCode.getDesc(errCode);
	}

	/**
	 * 根据错误码获取其描述
	 *
	 * @param errCode
	 * @param arg
	 * @return
	 */
	protected String getDesc(String errCode, Object arg) {
		return MessageCode.getDesc(errCode, arg);
	}

	/**
	 * 根据错误码获取其描述
	 *
	 * @param errCode
	 * @param args
	 * @return
	 */
	protected String getDesc(String errCode, Object[] args) {
		return MessageCode.getDesc(errCode, args);
	}
}
