/*
 * Contract for objects whose name can be read and replaced.
 */
package cn.com.talvevo.cinas.commons;

public interface Nameable {
    public String getName();

    public void setName(String name);
}
