/*
 * Callback applied to elements, with a long tally of those affected.
 */
package cn.com.talvevo.cinas.commons.cache;

public interface ElementAction {
	public abstract void doAction(Element element);
	
	public abstract long getCountsForAffectedElements();
}
