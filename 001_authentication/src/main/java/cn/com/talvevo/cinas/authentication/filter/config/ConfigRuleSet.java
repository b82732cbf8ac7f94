/*
 * Registers Digester rules that build commons-chain catalogs, chains and commands from an XML file
 * at any nesting depth. For the duration of a catalog element, a catalog from the global
 * CatalogFactory sits on the Digester stack. Chain and command elements create objects that
 * ConfigRegisterRule then handles with the name list. Define elements go to ConfigDefineRule.
 */
package cn.com.talvevo.cinas.authentication.filter.config;

import java.util.List;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.CatalogFactory;
import org.apache.commons.chain.impl.CatalogBase;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.apache.commons.digester.RuleSetBase;
import org.xml.sax.Attributes;

/**
 * Title: 过滤器链配置规则集<br>
 * Description: 解析commons-chain格式的配置文件（catalog、chain、command、define元素），
 * 链中只加入id在认证名称链表中的命令；没有名称的catalog注册为缺省catalog。<br>
 */
public class ConfigRuleSet extends RuleSetBase {

	/** 命令名称属性名 */
	private static final String NAME_ATTRIBUTE = "name";

	/** 实例类的名称属性名 */
	private static final String CLASS_ATTRIBUTE = "className";

	/** 配置文件中的节点认证名称链表 */
	private List<String> names;

	/**
	 * 构造方法
	 * 
	 * @param names
	 *            认证名称链表，只有id在其中的命令加入链
	 */
	public ConfigRuleSet(List<String> names) {
		this.names = names;
	}

	/**
	 * @see org.apache.commons.digester.RuleSetBase#addRuleInstances(org.apache.commons.digester.Digester)
	 */
	public void addRuleInstances(Digester digester) {
		// catalog元素：取得或建立catalog并压栈
		digester.addRule("*/catalog", new CatalogRule());
		// This rule is added after CatalogRule, so the element's other attributes are set as
		// properties on the catalog that rule has just pushed.
		digester.addSetProperties("*/catalog");

		// chain元素：建立链并注册到catalog或上级链
		digester.addObjectCreate("*/chain", ChainBase.class.getName(),
				CLASS_ATTRIBUTE);
		// A chain element without a className attribute becomes a ChainBase, and its attributes
		// are set on the new chain before the register rule runs.
		digester.addSetProperties("*/chain");
		digester.addRule("*/chain", new ConfigRegisterRule(NAME_ATTRIBUTE,
				names));

		// command元素：建立命令并注册到catalog或链
		digester.addObjectCreate("*/command", null, CLASS_ATTRIBUTE);
		// Commands get no default class, so their class comes only from the className attribute;
		// properties are applied before registration.
		digester.addSetProperties("*/command");
		digester.addRule("*/command", new ConfigRegisterRule(NAME_ATTRIBUTE,
				names));

		// define元素：为新的元素名定义命令类
		digester.addRule("*/define", new ConfigDefineRule(NAME_ATTRIBUTE,
				CLASS_ATTRIBUTE, names));
	}

	/**
	 * 取得名为name属性的catalog，没有name属性时取缺省catalog；不存在时新建并注册到CatalogFactory。
	 */
	private static class CatalogRule extends Rule {

		/**
		 * A second catalog element with the same name, or a second unnamed one, finds the catalog
		 * already registered and reuses it, so its chains and commands go into the same catalog.
		 */
		public void begin(String namespace, String name, Attributes attributes)
				throws Exception {
			String nameValue = attributes.getValue(NAME_ATTRIBUTE);
			CatalogFactory factory = CatalogFactory.getInstance();
			Catalog catalog = nameValue == null ? factory.getCatalog()
					: factory.getCatalog(nameValue);
			if (catalog == null) {
				catalog = new CatalogBase();
				if (nameValue == null) {
					factory.setCatalog(catalog);
				} else {
					factory.addCatalog(nameValue, catalog);
				}
			}
			digester.push(catalog);
		}

		/**
		 * Pops the catalog pushed in begin, which keeps the stack balanced for the elements that
		 * follow.
		 */
		public void end(String namespace, String name) throws Exception {
			digester.pop();
		}
	}
}
