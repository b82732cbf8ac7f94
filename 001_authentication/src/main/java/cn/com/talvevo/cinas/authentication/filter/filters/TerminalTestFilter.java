/*
 * Runs the terminal step with the same flag value as TerminalFilter. It pulls the
 * TerminalCredential for that flag out of the context's credential, logs its characteristic when
 * debug logging is on, and adds a TerminalAuthen result set to true to the context's result set.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.TerminalCredential;
import cn.com.talvevo.cinas.authentication.filter.AbstractFilter;
import cn.com.talvevo.cinas.authentication.filter.FilterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TerminalTestFilter extends AbstractFilter {

	/** Loggging */
	private static final Log logger = LogFactory.getLog(CertTestFilter.class);
	
	private static final int AT_TERMINAL_FLAG = 0x04;

	public TerminalTestFilter() {
		super(AT_TERMINAL_FLAG);
	}

	@Override
	protected void authenticate(FilterContext ctx) {
		
		AuthCredential authCredential = ctx.getCredential();
		// A null entry for this flag makes getCharacteristic throw NullPointerException, and a
		// non-terminal entry fails the cast.
		TerminalCredential credential = (TerminalCredential) authCredential
				.get(AT_TERMINAL_FLAG);
		String characteristic = credential.getCharacteristic();
		if (logger.isDebugEnabled()) {
			logger.debug("Terminal Authentication：[" + characteristic + "].");
		}
		AuthResult result = new AuthResult("TerminalAuthen",
				true);
		ctx.getResultSet().add(result);
	}
}
