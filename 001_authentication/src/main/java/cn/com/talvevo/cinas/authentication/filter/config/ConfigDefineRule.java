package cn.com.talvevo.cinas.authentication.filter.config;

import java.util.List;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Title: 过滤器链对象命令设置规则类<br>
 * Description: 此规则根据xml元素设置类名所对应的命令<br>
 */
class ConfigDefineRule extends Rule {

	/**
	 * 构造方法
	 * 
	 * @param nameAttribute
	 *            命令名称属性名 不允许null
	 * @param classAttribute
	 *            实例类的名称属性名 不允许为null
	 */
	public ConfigDefineRule(String nameAttribute, String classAttribute) {
		// Leaves names null, and that null is handed to every register rule this rule creates.
		this.nameAttribute = nameAttribute;
		this.classAttribute = classAttribute;
	}

	/**
	 * 构造方法
	 * 
	 * @param nameAttribute
	 *            命令名称属性名 不允许null
	 * @param classAttribute
	 *            实例类的名称属性名 不允许为null
	 * @param names
	 *            认证名称链表
	 */
	public ConfigDefineRule(String nameAttribute, String classAttribute, List<String> names) {
		this.nameAttribute = nameAttribute;
		this.classAttribute = classAttribute;
		this.names = names;
	}

	/**
	 * 实例类的名称属性名
	 */
	private String classAttribute = null;

	/**
	 * 命令名称属性名
	 */
	private String nameAttribute = null;
	
	/** 配置文件中的节点认证名称链表  */
	private List<String> names;

	/**
	 * @see org.apache.commons.digester.Rule#begin(java.lang.String,
	 *      java.lang.String, org.xml.sax.Attributes)
	 */
	public void begin(String namespace, String name, Attributes attributes)
			throws Exception {
		// Get the name and class name of the command definition
		String nameValue = attributes.getValue(this.nameAttribute);
		// Each definition adds rules for elements named by its name attribute. Those rules only
		// apply to elements parsed after the definition, which are created as the given class, get
		// their properties from attributes, and are registered.
		String classValue = attributes.getValue(this.classAttribute);
		// Instantiate and push an object to represent this command
		digester.addObjectCreate("*/" + nameValue, classValue);
		digester.addSetProperties("*/" + nameValue);

		// Add rules to register the command with the parent catalog
		digester.addRule("*/" + nameValue,
						new ConfigRegisterRule(this.nameAttribute, names));
	}

	/**
	 * @return the names
	 */
	public List<String> getNames() {
		return names;
	}

	/**
	 * @param names the names to set
	 */
	public void setNames(List<String> names) {
		// Register rules already created keep the list they were given; only later definitions see
		// the new list.
		this.names = names;
	}
}
