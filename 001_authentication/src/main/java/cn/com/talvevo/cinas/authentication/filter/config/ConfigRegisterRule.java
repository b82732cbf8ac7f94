package cn.com.talvevo.cinas.authentication.filter.config;

import java.util.List;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Chain;
import org.apache.commons.chain.Command;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Title: 命令注册规则<br>
 * Description: 此规则对于catalog和chain等注册不同的命令<br>
 */
class ConfigRegisterRule extends Rule {

	/** 命令id */
	private static final String ID = "id";

	/**
	 * 构造方法
	 * 
	 * @param nameAttribute
	 *            命令属性名称
	 */
	public ConfigRegisterRule(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

	/**
	 * 构造方法
	 * 
	 * @param nameAttribute
	 *            命令属性名称
	 * @param names
	 *            认证名称链表
	 */
	public ConfigRegisterRule(String nameAttribute, List<String> names) {
		this.nameAttribute = nameAttribute;
		this.names = names;
	}

	/**
	 * 命令属性名称
	 */
	private String nameAttribute = null;

	/** 配置文件中的节点认证名称链表 */
	private List<String> names;

	/**
	 * @see org.apache.commons.digester.Rule#begin(java.lang.String,
	 *      java.lang.String, org.xml.sax.Attributes)
	 */
	public void begin(String namespace, String name, Attributes attributes)
			throws Exception {
		// The top of the digester stack is the object created for this element, and the entry
		// below it is its parent.
		Object top = this.digester.peek(0);
		// Do nothing if the top of the stack is not a command
		if ((top == null) || !(top instanceof Command)) {
			return;
		}
		Command command = (Command) top;
		// Add this command to the containing Catalog or Chain
		Object next = this.digester.peek(1);
		// A command with no parent is left unregistered.
		if (next == null) {
			return;
		}
		// Register the command with the catalog under its name attribute
		if (next instanceof Catalog) {
			// In a catalog, a command without the name attribute is not registered.
			String nameValue = attributes.getValue(this.nameAttribute);
			if (nameValue != null) {
				((Catalog) next).addCommand(nameValue, command);
			}
		} else if (next instanceof Chain) {
			// Only the selected authentication methods are added to chain.
			String id = attributes.getValue(ID);
			// In a chain, commands are added in document order, which is their run order. An
			// element without an id is skipped unless names holds null.
			if (names.contains(id)) {
				((Chain) next).addCommand(command);
			}
		}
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
		this.names = names;
	}
}
