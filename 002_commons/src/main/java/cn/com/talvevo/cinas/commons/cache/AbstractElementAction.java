/*
 * Base for element actions that reports how many elements doAction affected through a protected
 * counter.
 */
package cn.com.talvevo.cinas.commons.cache;

public abstract class AbstractElementAction implements ElementAction {
    /**
     * Starts at zero, and nothing here changes it, so subclasses must update it.
     */
    protected long count = 0;

    public final long getCountsForAffectedElements() {
        return count;
    }

    public abstract void doAction(Element element);

}
