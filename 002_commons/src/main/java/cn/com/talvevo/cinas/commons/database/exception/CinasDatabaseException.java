package cn.com.talvevo.cinas.commons.database.exception;

import cn.com.talvevo.cinas.commons.CinasException;

/**
 * 数据库访问异常：DAO 执行 SQL 失败时抛出，原始的 SQLException 作为 cause 保留。
 */
public class CinasDatabaseException extends CinasException {

    private static final long serialVersionUID = -2913735861294163207L;

    public CinasDatabaseException(String message, Exception cause) {
        super(message, cause);
    }
}
