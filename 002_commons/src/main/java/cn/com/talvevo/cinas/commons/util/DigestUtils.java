package cn.com.talvevo.cinas.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 消息摘要工具类
 * 
 * </pre>
 * 
 */
public final class DigestUtils {

    private static final Logger LOG = Logger.getLogger(DigestUtils.class);

    /**
     * 默认摘要算法
     */
    public static final String DEFAULT_ALGORITHM = "SHA-1";

    /**
     * 禁止实例化
     */
    private DigestUtils() {
        super();
    }

    /**
     * 获取指定内容的摘要
     * 
     * @param content
     *            文本原文
     * @return 摘要值
     * @throws NoSuchAlgorithmException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     * @throws NoSuchProviderException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     */
    public static byte[] getDigestedBytes(final byte[] content)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        // Null algorithm and provider select SHA-1 from the first installed provider that supports
        // it, giving a 20-byte digest.
        return getDigestedBytes(content, null, null);
    }

    /**
     * 获取指定内容的摘要
     * 
     * @param content
     *            文本原文
     * @param algorithm
     *            摘要算法
     * @return 摘要值
     * @throws NoSuchAlgorithmException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     * @throws NoSuchProviderException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     */
    public static byte[] getDigestedBytes(final byte[] content, final String algorithm)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        // A null provider lets the JDK pick the first installed provider that supports the
        // algorithm.
        return getDigestedBytes(content, algorithm, null);
    }

    /**
     * 获取指定内容的摘要
     * 
     * @param content
     *            文本原文
     * @param algorithm
     *            摘要算法
     * @param provider
     *            提供者
     * @return 摘要值
     * @throws NoSuchAlgorithmException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     * @throws NoSuchProviderException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     */
    public static byte[] getDigestedBytes(final byte[] content, final String algorithm,
            final String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {

        String digestAlgorithm = algorithm;
        MessageDigest digest = null;

        // Null, empty and blank algorithm names all fall back to DEFAULT_ALGORITHM. Any other name
        // is passed to the JDK unchanged, and an unknown one throws NoSuchAlgorithmException.
        if (StringUtils.isBlankOrNull(digestAlgorithm)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Algorithm is null , use default algorithm.");//$NON-NLS-1$
            }
            digestAlgorithm = DEFAULT_ALGORITHM;
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("use algorithm : " + digestAlgorithm);//$NON-NLS-1$
            }
        }

        // Blank provider names count as null, so all installed providers are searched. A named
        // provider must be installed, or getInstance throws NoSuchProviderException.
        if (StringUtils.isBlankOrNull(provider)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Provider is null , use default provider");//$NON-NLS-1$
            }
            digest = MessageDigest.getInstance(digestAlgorithm);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("use provider : " + provider);//$NON-NLS-1$
            }
            digest = MessageDigest.getInstance(digestAlgorithm, provider);
        }
        if (digest == null) {
            throw new IllegalStateException("MessageDigest instance is NULL!");//$NON-NLS-1$
        }
        // A new MessageDigest is created on every call, so calls share no digest state. An empty
        // array yields the digest of empty input, and a null array makes digest throw
        // NullPointerException.
        return digest.digest(content);
    }

    /**
     * 获取指定内容的摘要十六进制编码文本
     * 
     * @param content
     *            原文
     * @param algorithm
     *            摘要算法
     * @param provider
     *            提供者
     * @return 摘要十六进制编码文本
     * @throws NoSuchAlgorithmException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     * @throws NoSuchProviderException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     */
    public static String getHexEncodedDigest(final byte[] content, final String algorithm,
            final String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {

        byte[] digest = getDigestedBytes(content, algorithm, provider);
        // Uses the same defaulting rules as getDigestedBytes; only the output form differs.
        return HexCodec.encode(digest);
    }

    /**
     * 获取指定内容的摘要十六进制编码文本
     * 
     * @param content
     *            原文
     * @param algorithm
     *            摘要算法
     * @return 摘要十六进制编码文本
     * @throws NoSuchAlgorithmException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     * @throws NoSuchProviderException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     */
    public static String getHexEncodedDigest(final byte[] content, final String algorithm)
     throws NoSuchAlgorithmException,
                NoSuchProviderException {
        return HexCodec.encode(getDigestedBytes(content, algorithm));
    }

    /**
     * 获取指定内容的摘要十六进制编码文本
     * 
     * @param content
     *            原文
     * @return 摘要十六进制编码文本
     * @throws NoSuchAlgorithmException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     * @throws NoSuchProviderException
     *             在使用默认算法和提供者（JDK提供）时基本上不可能出现，除非没有加载JDK提供类。
     */
    public static String getHexEncodedDigest(final byte[] content) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        return HexCodec.encode(getDigestedBytes(content));
    }

}
