/*
 * Keeps one credential object per authentication-type flag in a small map, so a request carrying
 * several kinds of credential can give each filter the one stored under its own flag.
 */
package cn.com.talvevo.cinas.authentication.credential;

import cn.com.talvevo.cinas.authentication.AuthTypeConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Title: 认证凭证<br/>
 * Description: 每种认证方式标记（AuthTypeConstant的AT_*_FLAG）对应一个凭证，过滤器按自己的标记取出凭证。<br/>
 */
public class AuthCredential {

	/** 认证方式标记与凭证的对应 */
	private Map<Integer, Object> credentials = new HashMap<Integer, Object>(3);

	/**
	 * 放入一种认证方式的凭证，同一标记的旧凭证被替换
	 * 
	 * @param authTypeFlag
	 *            认证方式标记，只接受AuthTypeConstant中的单个标记
	 * @param credential
	 *            凭证，如CertCredential、PassCredential、TerminalCredential
	 */
	public void put(int authTypeFlag, Object credential) {
		// The flag passes through AuthTypeConstant.checkAuthTypeFlag before it becomes a key.
		AuthTypeConstant.checkAuthTypeFlag(authTypeFlag);
		credentials.put(Integer.valueOf(authTypeFlag), credential);
	}

	/**
	 * This can tell a stored null credential apart from an absent flag, which get cannot, since
	 * both make get return null.
	 */
	public boolean contains(int authTypeFlag) {
		return credentials.containsKey(Integer.valueOf(authTypeFlag));
	}

	public Object get(int authTypeFlag) {
		return credentials.get(Integer.valueOf(authTypeFlag));
	}

	public int size() {
		return credentials.size();
	}
}
