/*
 * Builds the authentication filter chain by parsing chain-config.xml with a ConfigParser and a
 * ConfigRuleSet given three authentication ids. It then reads the command named AuthenChain from
 * the default catalog. The config file is parsed again on every call to getChain, and any
 * Throwable from parsing, lookup or the cast is wrapped in a ChainLoadException.
 */
package cn.com.talvevo.cinas.authentication.filter;

import cn.com.talvevo.cinas.authentication.filter.config.ConfigRuleSet;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.config.ConfigParser;
import org.apache.commons.chain.impl.CatalogFactoryBase;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title: 过滤器链工厂<br>
 * Description: 获取过滤器链，它含有所有配置文件chain-config.xml中所定义的认证方式<br>
 */
public class FilterChainFactory {

	/** 认证过滤器链工厂记录器 */
	private static final Log logger = LogFactory
			.getLog(FilterChainFactory.class);

	/** 配置文件路径 */
	private static final String CHAIN_CONFIG = "chain-config.xml";

	/** 加载过滤器器链键名 */
	private static final String CHAIN_NAME = "AuthenChain";

	/**
	 * 获取过保器链
	 * 
	 * @return IFilter
	 * @throws ChainLoadException
	 */
	public static IFilter getChain() throws ChainLoadException {

		// These ids go to ConfigRuleSet as the names list. In ConfigRegisterRule only commands
		// whose id is in this list are added to a Chain, so a new method needs its id here.
		List<String> names = new ArrayList<String>(3);
		names.add("CertAuthen"); // 证书认证
		names.add("CommPassAuthen"); // 普通口令认证
		names.add("TerminalAuthen"); // 终端设备认证

		ConfigParser parser = new ConfigParser();
		parser.setRuleSet(new ConfigRuleSet(names));
		// 获取配置文件路径
		URL chainConfigUrl = getUrl();

		// 加载配置
		try {
			logger.debug("Load the config file of the chain.");
			parser.parse(chainConfigUrl);
			logger.debug("Load the config file of the chain success.");
			// The parse registers its commands in the default catalog, so the catalog is read only
			// after parse returns.
			Catalog catalog = CatalogFactoryBase.getInstance().getCatalog();
			// A command under this name that is not an IFilter fails the cast, and the catch block
			// turns that into a ChainLoadException.
			return (IFilter)catalog.getCommand(CHAIN_NAME);
		} catch (Throwable t) {
			logger.debug("Load the config file of the chain failed.", t);
			// The cause is kept, so the parser or lookup error stays visible to the caller.
			throw new ChainLoadException(
					"Load the config file of the chain failed.", t);
		}
	}

	/**
	 * 获取配置文件路径
	 * 
	 * @return URL
	 */
	private static URL getUrl() {

		// The file is looked up first at the classpath root, and then relative to this class's
		// package.
		URL url = FilterChainFactory.class
				.getResource("/" + CHAIN_CONFIG);

		if (url == null) {
			url = FilterChainFactory.class.getResource(CHAIN_CONFIG);
		}

		// The result may be null if neither lookup finds the file.
		return url;
	}
}
