/*
 * Opens and closes JNDI directory contexts with logging. open builds an InitialDirContext from the
 * caller's environment and, when debug logging is on, logs the provider URL and how long the
 * connection took; close releases a context without throwing.
 */
package cn.com.talvevo.cinas.commons.ldap;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

public final class LdapUtils {

    private LdapUtils() {
    }

    private static final Logger logger = Logger.getLogger(LdapUtils.class);

    /**
     * 根据提供的环境属性打开LDAP连接
     *
     * @param env 环境变量
     * @return 如果连接成功，返回连接实例；如果连接失败，抛出NamingException
     * @throws NamingException
     */
    public static DirContext open(Hashtable env) throws NamingException {
        // time holds the start timestamp only when debug is on; the second debug check turns it
        // into elapsed milliseconds.
        long time = 0;
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("connect to [").append(env.get("java.naming.provider.url"))
                    .append("] ...").toString());
            time = System.currentTimeMillis();
        }
        DirContext context = new InitialDirContext(env);
        if (logger.isDebugEnabled()) {
            time = System.currentTimeMillis() - time;
            logger.debug(new StringBuffer().append("connection established , time cost : ").append(time).toString());
        }
        return context;
    }

    /**
     * 安静的关闭LDAP连接，不抛异常
     *
     * @param con LDAP连接实例
     */

    public static void close(DirContext con) {
        // A null context is ignored, and a NamingException from close is logged at error level
        // instead of being thrown, so close can run in finally blocks.
        if (con != null) {
            try {
                con.close();
            } catch (NamingException ne) {
                logger.error("", ne);
            }
        }
    }

}
