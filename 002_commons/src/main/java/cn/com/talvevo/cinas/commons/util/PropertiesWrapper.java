/*
 * Properties subclass that adds file and classpath loading, file storing, and typed getters and
 * setters for the Configurable contract. Values read from a file arrive as strings, while the
 * typed setters store boxed Boolean, Integer or Long objects. Each typed getter therefore accepts
 * either form: a String is parsed, and anything else is cast to the expected wrapper. File access
 * goes through IoUtils, which opens only existing regular files, and every opened stream is closed
 * in a finally block even when loading or storing fails.
 */
package cn.com.talvevo.cinas.commons.util;

import cn.com.talvevo.cinas.commons.config.Configurable;
import cn.com.talvevo.cinas.commons.lang.InvalidKeyException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * <code>java.util.Properties</code>的封装类，提供基本类型的支持。
 * 
 * @see java.util.Properties
 * 
 */
public final class PropertiesWrapper extends Properties implements Configurable {

    private static final long serialVersionUID = -8406061451657069895L;

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#load(java.lang.String)
     */
    public void load(String path) throws IOException {

        InputStream in = null;
        try {
            in = IoUtils.openInputStream(path);
            // Properties.load(InputStream) reads the stream as ISO 8859-1, so other characters
            // need unicode escapes in the file.
            this.load(in);
        } finally {
            IoUtils.close(in);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#load(java.io.File)
     */
    public void load(File file) throws IOException {
        InputStream in = null;
        try {
            in = IoUtils.openInputStream(file);
            this.load(in);
        } finally {
            IoUtils.close(in);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#loadFromResource(java.lang.String)
     */
    public void loadFromResource(String resource) throws IOException {

        InputStream in = null;
        try {
            in = PropertiesWrapper.class.getResourceAsStream(resource);
            // getResourceAsStream resolves a name without a leading slash relative to this class's
            // package and returns null when nothing is found; that null is turned into a
            // FileNotFoundException naming the resource.
            if (in == null) {
                throw new FileNotFoundException(resource);
            }
            this.load(in);
        } finally {
            IoUtils.close(in);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#store(java.lang.String,
     *      java.lang.String)
     */
    public void store(String path, String description) throws IOException {
        OutputStream out = null;

        try {
            out = IoUtils.openOutputStream(path);
            // Properties.store casts each key and value to String, so entries put by the boxed
            // typed setters or setObjectProperty must be strings by the time this runs, or a
            // ClassCastException is thrown; the target file must already exist.
            this.store(out, description);
        } finally {
            IoUtils.close(out);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#store(java.io.File,
     *      java.lang.String)
     */
    public void store(File file, String description) throws IOException {
        OutputStream out = null;

        try {
            out = IoUtils.openOutputStream(file);
            this.store(out, description);
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * 
     * 将指定的<code>key</code>关联值以<code>boolean</code>的格式获取。
     * <p>
     * 如果指定的<code>key</code>获取的值为NULL，则抛出<code>IllegalArgumentException</code>
     * 
     * @param key
     *            关键字，必须非空
     * @return 与<code>key</code>关联的<code>boolean</code>值
     */
    @SuppressWarnings("boxing")
    public boolean getBooleanProperty(String key) {

        // get reads only this table, never the defaults that getProperty would consult.
        Object value = this.get(key);
        if (value == null) {
            throw new IllegalArgumentException("input Key is NULL");
        }
        if (value instanceof String) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other string,
            // such as "yes" or "1", gives false.
            return Boolean.valueOf((String) value);
        } else {
            // A value of another type, e.g. an Integer, fails here with ClassCastException.
            return (Boolean) value;
        }
    }

    /**
     * * 将指定的<code>key</code>关联值以<code>int</code>的格式获取。
     * <p>
     * 如果指定的<code>key</code>获取的值为NULL，则抛出<code>IllegalArgumentException</code>
     * 
     * @param key
     *            关键字，必须非空
     * @return 与<code>key</code>关联的<code>int</code>值
     */
    public int getIntProperty(String key) {
        Object value = this.get(key);
        if (value == null) {
            throw new IllegalArgumentException();
        }
        if (value instanceof String) {
            // A string that is not a plain decimal int, such as "5x" or "3000000000", throws
            // NumberFormatException.
            return Integer.parseInt((String) value);
        } else {
            // A Long stored by setLongProperty is not an Integer and fails this cast.
            return ((Integer) value).intValue();
        }
    }

    /**
     * 将指定的<code>key</code>关联值以<code>long</code>的格式获取。
     * <p>
     * 如果指定的<code>key</code>获取的值为NULL，则抛出<code>InvalidKeyException</code>
     * 
     * @param key
     *            关键字，必须非空
     * @return 与<code>key</code>关联的<code>long</code>值
     */
    public long getLongProperty(String key) {
        Object value = this.get(key);
        if (value == null) {
            // Unlike the other getters, a missing value here raises the project's
            // InvalidKeyException.
            throw new InvalidKeyException();
        }
        if (value instanceof String) {
            return Long.parseLong((String) value);
        } else {
            return ((Long) value).longValue();
        }
    }

    /**
     * 将指定的<code>key</code>按照传入的<code>Object</code>格式获取。
     * 
     * @param key
     *            关键字，非空
     * @return 与<code>key</code>关联的<code>Object</code>值
     */
    public Object getObjectProperty(String key) {
        return this.get(key);
    }

    /**
     * 将指定的<code>key</code>按照<code>String</code>的格式获取。
     * 
     * @param key
     *            关键字，非空
     * @return 与<code>key</code>关联的<code>String</code>值
     */
    public String getStringProperty(String key) {
        // Throws ClassCastException if the key holds a boxed value from a typed setter.
        return (String) this.get(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#setBooleanProperty(java.lang.String,
     *      boolean)
     */
    public void setBooleanProperty(String key, boolean value) {
        if (value) {
            // Stores the shared Boolean constants rather than new instances.
            this.put(key, Boolean.TRUE);
        } else {
            this.put(key, Boolean.FALSE);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#setIntProperty(java.lang.String, int)
     */
    public void setIntProperty(String key, int value) {
        this.put(key, Integer.valueOf(value));
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#setLongProperty(java.lang.String, long)
     */
    public void setLongProperty(String key, long value) {
        this.put(key, Long.valueOf(value));
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#setObjectProperty(java.lang.String,
     *      java.lang.Object)
     */
    public void setObjectProperty(String key, Object value) {
        this.put(key, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.talvevo.cinas.commons.config.Configurable#setStringProperty(java.lang.String,
     *      java.lang.String)
     */
    public void setStringProperty(String key, String value) {
        this.put(key, value);
    }
}
