/*
 * Static helpers for byte streams and files: reading a stream fully into an array, opening file
 * streams after checking the target, closing streams quietly, deep-copying objects through Java
 * serialization, and creating directory trees. Both openInputStream overloads and both
 * openOutputStream overloads pass through checkFile, so they open only an existing regular file. A
 * null File is rejected with IllegalArgumentException. A missing file, a directory, or an
 * unreadable or unwritable file raises an IOException with no message, and the reason goes only to
 * the log. The close overloads suit finally blocks, since they accept null and never throw.
 */
package cn.com.talvevo.cinas.commons.util;

import cn.com.talvevo.cinas.commons.lang.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public final class IoUtils {

    // 日志
    private static final Logger log = Logger.getLogger(IoUtils.class);

    /**
     * Buffer size handed to ByteBuffer.read when the caller of read gives none.
     */
    private static final int DEFAULT_SIZE = 512;

    /**
     * 禁止实例化
     */
    private IoUtils() {
        super();
    }

    /**
     * 从指定的输入流中读取全部字节
     * 
     * @param in
     *            指定的<code>InputStream</code>
     * @return 指定文件的字节数组
     * @throws IOException
     *             读取发生错误
     */
    public static byte[] read(final InputStream in) throws IOException {
        return read(in, DEFAULT_SIZE);
    }

    /**
     * 从指定的输入流中读取全部字节
     * 
     * @param in
     *            指定的<code>InputStream</code>
     * @param size
     *            缓存大小
     * @return 指定文件的字节数组
     * @throws IOException
     *             读取发生错误
     */
    public static byte[] read(final InputStream in, int size) throws IOException {
        // Hands the whole read to ByteBuffer, then copies the gathered bytes out as a new array.
        return ByteBuffer.read(in, size).toByteArray();
    }

    /**
     * 打开指定文件的输入流
     * 
     * @param path
     *            文件物理路径
     * @return 文件的输入流
     * @throws IOException
     *             文件系统错误
     */
    public static InputStream openInputStream(final String path) throws IOException {
        return openInputStream(new File(path));
    }

    /**
     * 打开指定文件的输入流
     * 
     * @param file
     *            文件对象
     * @return 文件的输入流
     * @throws IOException
     *             文件系统错误
     */
    public static InputStream openInputStream(File file) throws IOException {
        checkFile(file);
        if (!file.canRead()) {
        	log.error("target file can not read");
            throw new IOException();
        }
        return new FileInputStream(file);
    }

    /**
     * 打开指定文件的输出流
     * 
     * @param path
     *            文件物理路径
     * @return 文件的输出流
     * @throws IOException
     *             文件系统错误
     */
    public static OutputStream openOutputStream(String path) throws IOException {
        return openOutputStream(new File(path));
    }

    /**
     * 打开文件输出流
     * 
     * @param file
     *            文件对象
     * @return 文件的输出流
     * @throws IOException
     *             文件系统错误
     */
    public static OutputStream openOutputStream(File file) throws IOException {

        // Because checkFile demands an existing file, this never creates a new file;
        // FileOutputStream then truncates the existing content rather than appending to it.
        checkFile(file);
        if (!file.canWrite()) {
        	log.error("target file can not be wrote");
            throw new IOException();
        }
        return new FileOutputStream(file);
    }

    /**
     * 检查当前文件的合法性
     * 
     * @param file
     * @throws IOException 不合法
     */
    private static void checkFile(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File Object is Null");
        }
        if (!file.exists()) {
        	log.error("File not exists");
            throw new IOException();
        }
        // Rejects anything that is not a regular file, directories included.
        if (!file.isFile() || file.isDirectory()) {
        	log.error("Input parameter is not a file , may be a directory");
            throw new IOException();
        }
    }

    /**
     * 复制对象，并生成新对象，可用于克隆对象
     * 
     * @param source
     *            原对象
     * @return 克隆出来的新对象
     * @throws IOException
     *             IO异常
     * @throws ClassNotFoundException JDK API
     */
    public static Object copy(final Object source) throws IOException, ClassNotFoundException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            // Serializes the whole object graph into memory and reads it straight back, giving a
            // deep copy; every reachable object must be Serializable, otherwise writeObject throws
            // NotSerializableException, which is an IOException.
            oos = new ObjectOutputStream(bos);
            oos.writeObject(source);
            // Flushing pushes buffered block data into bos before its bytes are taken for the
            // reading side.
            oos.flush();
            ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));

            return ois.readObject();
        } finally {
            // Either stream may still be null if construction failed, which close tolerates.
            close(oos);
            close(ois);
        }
    }

    /**
     * 关闭输入流
     * 
     * @param in
     *            输入流
     */
    public static void close(final InputStream in) {
        if (in != null) {
            try {
                // Any IOException from close is logged and swallowed, so cleanup code can call
                // this without its own try block.
                in.close();
            } catch (IOException e) {
                log.error("", e);
            }
        }
    }

    /**
     * 关闭输出流
     * 
     * @param out
     *            输出流
     */
    public static void close(final OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                log.error("", e);
            }
        }
    }

    /**
     * 新建目录，如果该目录在当前没有文件系统中存在，则新建.如新成功则离开，如新建失败则报异常.
     * 如果该目录已经存在，则离开.
     * 
     * @param dir
     *            目录地址
     * @throws IOException
     *             创建目录时出错,抛出异常IOException
     */
    public static void createDIR(final String dir) throws IOException {
        if (StringUtils.isBlankOrNull(dir)) {
        	log.error("directory is blank or null !");
            throw new IllegalArgumentException("directory is blank or null !");
        }
        File directory = new File(dir);
        // Returns as soon as the path exists, whether it names a directory or a file.
        if (directory.exists()) {
        	log.debug("directory exist");
            return;
        }
		// mkdirs also creates any missing parent directories, e.g. a/b/c when only a exists; a
		// false result means creation failed.
		if (!directory.mkdirs()) {
			log.debug("create directory failed!");
			throw new IOException("create directory failed!");
		}
    }
}
