/*
 * Reads the full content of each URL in turn into a list kept in the same order; the first URL
 * that fails stops the whole download and the contents gathered so far are dropped.
 */
package cn.com.talvevo.cinas.authentication.crldown;

import cn.com.talvevo.cinas.commons.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP方式的CRL下载器 <code>WebCrlDownLoad.java</code><br>
 */
public class WebCrlDownLoad {
	private static final Log logger = LogFactory.getLog(WebCrlDownLoad.class);

	/**
	 * 按顺序下载每个URL上的文件
	 * 
	 * @param urls
	 *            CRL文件的URL
	 * @return 与urls同序的文件内容
	 * @throws IOException
	 *             任一URL下载失败
	 */
	public List<byte[]> download(List<URL> urls) throws IOException {
		// An empty URL list gives an empty result, and each stream is closed before the next URL
		// is opened.
		List<byte[]> result = new ArrayList<byte[]>(urls.size());
		for (URL url : urls) {
			logger.debug(new StringBuilder("download crl from [").append(url)
					.append("]").toString());
			InputStream in = url.openStream();
			try {
				result.add(IoUtils.read(in));
			} finally {
				IoUtils.close(in);
			}
		}
		return result;
	}
}
