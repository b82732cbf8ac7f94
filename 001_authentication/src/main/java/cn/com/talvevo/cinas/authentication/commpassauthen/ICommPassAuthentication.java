package cn.com.talvevo.cinas.authentication.commpassauthen;

import java.util.Map;

/**
 * 普通口令认证接口：调用者把认证参数放入{@link #getParamMap()}，再调用{@link #authentication()}
 */
public interface ICommPassAuthentication {

	/**
	 * @return 认证参数表，调用者向其中放入认证所需的参数
	 */
	public Map getParamMap();

	/**
	 * 用参数表中的用户名和口令进行认证
	 * @return 认证通过时返回true
	 * @throws MismatchException 用户不存在或口令不匹配
	 * @throws ConnectionException 无法连接认证服务器
	 */
	public boolean authentication() throws MismatchException,
			ConnectionException;
}
