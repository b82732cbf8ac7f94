package cn.com.talvevo.cinas.commons.util;

/**
 * <pre>
 * ID生成器，根据系统实现自定义生成方法
 * 
 * </pre>
 * 
 */
public interface IdGenerator {

    /**
     * 生成一个新唯一标识
     * 
     * @return ID
     */
    public String generate();

}
