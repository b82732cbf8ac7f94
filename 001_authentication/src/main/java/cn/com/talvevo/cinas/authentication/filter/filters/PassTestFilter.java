/*
 * Handles the password step of the filter chain. It registers with the base filter under its flag,
 * then takes the credential stored for that flag from the context. It logs the credential's uid at
 * debug level and appends a result named PassAuthen, marked true, to the context's result set.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.PassCredential;
import cn.com.talvevo.cinas.authentication.filter.AbstractFilter;
import cn.com.talvevo.cinas.authentication.filter.FilterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PassTestFilter extends AbstractFilter {

	/** Loggging */
	private static final Log logger = LogFactory.getLog(CertTestFilter.class);
	
	private static final int AT_PASS_FLAG = 0x02;

	public PassTestFilter() {
		super(AT_PASS_FLAG);
	}

	@Override
	protected void authenticate(FilterContext ctx) {
		
		AuthCredential authCredential = ctx.getCredential();
		// The cast throws ClassCastException if the entry under this flag is not a PassCredential,
		// and a null entry makes getUid throw NullPointerException.
		PassCredential credential = (PassCredential) authCredential.get(AT_PASS_FLAG);
		String uid = credential.getUid();
		if (logger.isDebugEnabled()) {
			logger.debug("Pass Authentication：[" + uid + "].");
		}
		AuthResult result = new AuthResult("PassAuthen", true);
		ctx.getResultSet().add(result);
	}
}
