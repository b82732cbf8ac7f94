/*
 * Reads every AUTHEN_INFO row as an Autheninfo in ID order and changes rows either by type alone
 * or by type and value, each call in its own transaction through AbstractDao. updateAuthen sets
 * the value on all rows of a type, while updateIsvalid changes ISVALID only on the row whose value
 * also matches.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import cn.com.talvevo.cinas.commons.database.authentication.model.Autheninfo;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 认证配置表 AUTHEN_INFO 的读写。一个配置类型（SYSTYPE）可有多行，如 PASS_TYPE 的 LDAP、UMS
 * 两行，由 ISVALID 标明启用哪一行。
 */
public class AutheninfoDAO extends AbstractDao {

    /** 全部配置项，按表中顺序 */
    public List<Autheninfo> getAllAuthenInfo() throws CinasDatabaseException {
        // Ordering by ID keeps the row order the same from one load to the next.
        return query("SELECT SYSTYPE, SYSVALUE, ISVALID FROM AUTHEN_INFO ORDER BY ID", AutheninfoDAO::toAutheninfo);
    }

    /** 把类型为 sysType 的配置项的值改为 sysValue */
    public void updateAuthen(String sysType, String sysValue) throws CinasDatabaseException {
        // Every row of the type takes the value: for PASS_TYPE, with rows LDAP and UMS, both rows
        // would get the new value.
        update("UPDATE AUTHEN_INFO SET SYSVALUE = ? WHERE SYSTYPE = ?", sysValue, sysType);
    }

    /** 启用或停用类型为 sysType、值为 sysValue 的配置项 */
    public void updateIsvalid(String sysType, String sysValue, boolean isvalid) throws CinasDatabaseException {
        // When no row has this type and value, no row changes and no error is raised.
        update("UPDATE AUTHEN_INFO SET ISVALID = ? WHERE SYSTYPE = ? AND SYSVALUE = ?", isvalid, sysType, sysValue);
    }

    private static Autheninfo toAutheninfo(ResultSet rs) throws SQLException {
        Autheninfo info = new Autheninfo();
        info.setSysType(rs.getString("SYSTYPE"));
        info.setSysValue(rs.getString("SYSVALUE"));
        // getBoolean reads a SQL NULL as false.
        info.setIsvalid(rs.getBoolean("ISVALID"));
        return info;
    }
}
