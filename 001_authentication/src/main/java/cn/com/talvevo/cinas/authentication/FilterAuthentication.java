/*
 * Authenticates a credential by running it through a chain of IFilter commands and returning the
 * results that the chain leaves in a FilterContext. The chain comes from setFilterList or, if none
 * is set when authenticate first runs, from FilterChainFactory.getChain, and it is then kept for
 * later calls. Failures to load or run the chain surface as AuthException with codes 11007020 and
 * 11007019.
 */
package cn.com.talvevo.cinas.authentication;

import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.filter.ChainLoadException;
import cn.com.talvevo.cinas.authentication.filter.FilterChain;
import cn.com.talvevo.cinas.authentication.filter.FilterChainFactory;
import cn.com.talvevo.cinas.authentication.filter.FilterContext;
import cn.com.talvevo.cinas.authentication.filter.IFilter;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterAuthentication extends AbstractAuthentication {
    
    /** Log */
    private static final Log logger = LogFactory.getLog(FilterChainFactory.class);

    private List<IFilter> filterList;

    private IFilter filter;

    @Override
    public AuthResultSet authenticate(AuthCredential credential)
            throws AuthException {
        // The factory is consulted only while no chain is set.
        if (this.filter == null) {
            try {
                logger.debug("Get the command chain.");
                this.filter = FilterChainFactory.getChain();
                logger.debug("Get the command chain success.");
            } catch (ChainLoadException e) {
                logger.debug("Get the command chain failed.",e);
                throw new AuthException(MessageCode.MESSAGE_CODE_11007020,
                        MessageCode.getDesc(MessageCode.MESSAGE_CODE_11007020),
                        e);
            }
        }

        FilterContext context = new FilterContext(credential);

        try {
            logger.debug("Execute the command chain to authenticate the credential.");
            this.filter.execute(context);
        } catch (AuthException e) {
            throw e;
        } catch (Throwable t) {
            logger.debug("Execute the command chain to authenticate the credential success.",t);
            throw new AuthException(MessageCode.MESSAGE_CODE_11007019,
                    MessageCode.getDesc(MessageCode.MESSAGE_CODE_11007019),
                    new Exception(t));
        }
        // The result set holds whatever the filters added to the context; nothing here inspects
        // it, so success is judged afterwards through allFailed or get.
        return context.getResultSet();
    }

    public List<IFilter> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<IFilter> filterList) {
        this.filterList = filterList;
        // Filters go into the chain in list order, and the new chain replaces any earlier one,
        // including one loaded by the factory.
        FilterChain chain = new FilterChain();
        for (Iterator<IFilter> it = filterList.iterator(); it.hasNext();) {
            IFilter filter = it.next();
            chain.addCommand(filter);
        }
        this.filter = chain;
    }
}
