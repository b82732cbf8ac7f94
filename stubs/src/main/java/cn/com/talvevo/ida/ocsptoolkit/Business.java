/*
 * Stand-in for the outside OCSP client toolkit (cn.com.talvevo.ida.ocsptoolkit), which no registry
 * serves. Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46
 * (org.bouncycastle.ocsp) and the JDK.
 */
package cn.com.talvevo.ida.ocsptoolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把OCSP请求以HTTP POST(application/ocsp-request)发给OCSP服务器并取回响应
 */
public class Business {

	private final ConnConfig config;

	private final OcspRequest request;

	public Business(ConnConfig config, OcspRequest request) {
		this.config = config;
		this.request = request;
	}

	/**
	 * @return 服务器的响应
	 * @throws OcspToolkitException 请求尚未生成、连不上服务器、超时、HTTP状态不是200或响应无效
	 */
	public OcspResponse doBusiness() throws OcspToolkitException {
		if (request.encoded == null) {
			throw new OcspToolkitException("The OCSP request has not been generated.");
		}
		HttpURLConnection con = null;
		byte[] body;
		try {
			con = (HttpURLConnection) new URL(config.ocspServerUrl).openConnection();
			int timeout = config.ocspTimeout > 0 ? config.ocspTimeout * 1000 : 0;
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/ocsp-request");
			OutputStream out = con.getOutputStream();
			out.write(request.encoded);
			out.close();
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new OcspToolkitException("OCSP server [" + config.ocspServerUrl + "] answered HTTP " + code);
			}
			InputStream in = con.getInputStream();
			body = in.readAllBytes();
			in.close();
		} catch (IOException | ClassCastException e) {
			throw new OcspToolkitException("Ask OCSP server [" + config.ocspServerUrl + "] failed.", e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return new OcspResponse(body, request.trusted);
	}
}
