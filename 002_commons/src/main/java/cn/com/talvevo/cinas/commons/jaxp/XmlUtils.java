/*
 * Static DOM helpers. They find the first element with a given tag under a parent, step through
 * child elements while skipping text and comment nodes, read an attribute's text, and check that
 * the runtime offers JAXP 1.3 and DOM Level 3. getFirstChild and getNextSibling together walk a
 * parent's child elements in order. The methods share no state except the logger.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对XML文档进行操作的工具方法<br>
 * 
 * 
 */
public final class XmlUtils
{
	private static final Logger log = Logger.getLogger(XmlUtils.class);
	/**
	 * Private constructor, because the class holds only static methods and is never instantiated.
	 */
	private XmlUtils(){}

	/**
	 * @param parent    节点父节点
	 * @param nodeName  子节点标签
	 * @return          第一个子节点对应的元素
	 * @throws JAXPException  当节点不存在时抛出此异常
	 */
	public static Element getElement(Element parent, String nodeName) throws JAXPException
	{
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so a nested match can be returned.
		NodeList nodeList = parent.getElementsByTagName(nodeName);
		if (null != nodeList)
		{
			int length = nodeList.getLength();
			for (int index = 0;index < length;index++)
			{
				Node node = nodeList.item(index);
				if (null != node && node.getNodeType() == Node.ELEMENT_NODE)
				{
					return (Element) node;
				}
			}
		}
		// Reached when nothing matches, so callers get an exception and never null.
		throw new JAXPException("Target node : <" + nodeName + "> not found");
	}

	/**
	 * @param parent 节点父节点
	 * @return       父节点的第一个子元素
	 */
	public static Element getFirstChild(Node parent)
	{

		Node node = parent.getFirstChild();
		// Skips text, comment and other non-element nodes; for children whitespace then <a/>, the
		// whitespace is passed and <a/> returned.
		while (null != node && node.getNodeType() != Node.ELEMENT_NODE)
		{
			node = node.getNextSibling();
		}
		if (null != node)
		{
			return (Element) node;
		}
		else
		{
			return null;
		}
	}

	/**
	 * @param peer 节点
	 * @return     peer节点之后的下一个同胞元素
	 */
	public static Element getNextSibling(Node peer)
	{
		Node node = peer.getNextSibling();
		while (null != node && node.getNodeType() != Node.ELEMENT_NODE)
		{
			node = node.getNextSibling();
		}
		if (null != node)
		{
			return (Element) node;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 检查环境是否满足Jaxp1.3和DOM3的要求<br>
	 * 
	 * @throws JAXPException 不满足要求时抛出异常，情况如下：
	 *                          <DL><DT />
	 *                          <DD>JAXP1.3不支持时抛出{@link JAXP13UnsupportableException}
	 *                          <DD>DOM3不支持时抛出{@link DOM3UnsupportableException}
	 */
	public static void verifyXmlSupport() throws JAXPException
	{
    try
		{
			Class.forName("javax.xml.validation.SchemaFactory");
			// Checked second, so a runtime lacking both reports the JAXP 1.3 error;
			// setIdAttributeNS is declared on Element only from DOM Level 3.
			Element.class.getDeclaredMethod("setIdAttributeNS", new Class[] { String.class, String.class, boolean.class });
		}
		catch (java.lang.NoSuchMethodException e)
		{
			throw new DOM3UnsupportableException();
		}
		catch (ClassNotFoundException e)
		{
			throw new JAXP13UnsupportableException();
		}
	}

	/**
	 * @param element 属性节点所在的元素节点
	 * @param attributeName  属性节点名称
	 * @return        属性节点的值
	 * @throws JAXPException 节点类型错误时抛出此异常
	 */
	public static String getAttributeValue(Node element, String attributeName) throws JAXPException
	{
		Node attribute = element.getAttributes().getNamedItem(attributeName);
		String value = null;
		// A missing attribute is not an error: it yields null and is logged only at debug level.
		if (null == attribute)
		{
			if (log.isDebugEnabled())
			{
				log.debug("attribute <" + attributeName + "> not found");
			}
		}
		else
		{
			if (attribute.getNodeType() != Node.ATTRIBUTE_NODE)
			{
				throw new JAXPException("Invalid argument , target Node is not a AttributeNode");
			}
			else
			{
				value = attribute.getTextContent();
				if (log.isDebugEnabled())
				{
					log.debug("value of attribute <" + attributeName + "> is [" + value + "]");
				}
			}
		}
		return value;
	}

}
