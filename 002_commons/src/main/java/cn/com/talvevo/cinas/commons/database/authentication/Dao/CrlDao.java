/*
 * Keeps CRL_CONFIG rows and their CRL_URL children together. Every read goes through
 * queryWithUrls, which loads the config rows and then fetches each one's URL list. Every write
 * runs inside execute, so the parent statement and the URL statements share one Connection.
 * Inserts write the parent and then the URLs, updates overwrite the parent, delete all its URLs
 * and insert the current list, and deletes remove URLs before configs; values supplies the same
 * ten parameters, ID last, to both insert and update.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CRL 下载配置表 CRL_CONFIG 的读写。每条配置的发布点（表 CRL_URL）随配置一起读出、
 * 插入、替换和删除。
 */
public class CrlDao extends AbstractDao {

    private static final Log logger = LogFactory.getLog(CrlDao.class);

    private static final String SELECT = "SELECT ID, CERT_ID, DOWN_TYPE, USER_DN, PASSWORD, CRL_TIME, "
            + "CRL_TIME_AFTER, UPDATE_POLICY, UPDATE_TIME, UPDATE_TIME_TYPE FROM CRL_CONFIG";

    /**
     * Runs one query for the configs plus one URL query per config, so N configs cost N+1
     * statements.
     */
    public List<CRL> getAllCrl() throws CinasDatabaseException {
        return execute(conn -> queryWithUrls(conn, SELECT));
    }

    /**
     * 证书的 CRL 配置，没有时返回 null。调用方不能处理数据库异常，所以读取出错时只记录
     * 日志并同样返回 null。
     */
    public CRL queryCrlByCertId(final String certId) {
        try {
            // When one certificate has several configs, the first row the database returns is
            // used, since this query has no ORDER BY.
            List<CRL> list = execute(conn -> queryWithUrls(conn, SELECT + " WHERE CERT_ID = ?", certId));
            return list.isEmpty() ? null : list.get(0);
        } catch (CinasDatabaseException e) {
            logger.error("query crl config by cert id [" + certId + "] failed", e);
            return null;
        }
    }

    public void insertCRL(final CRL crl) throws CinasDatabaseException {
        execute(conn -> {
            // ID is listed last so the column order lines up with the array from values(crl).
            update(conn, "INSERT INTO CRL_CONFIG (CERT_ID, DOWN_TYPE, USER_DN, PASSWORD, CRL_TIME, "
                    + "CRL_TIME_AFTER, UPDATE_POLICY, UPDATE_TIME, UPDATE_TIME_TYPE, ID) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values(crl));
            insertUrls(conn, crl);
            return null;
        });
    }

    /** 按 ID 更新配置，并用 crl 的发布点列表替换原有的发布点 */
    public void updateCRL(final CRL crl) throws CinasDatabaseException {
        execute(conn -> {
            update(conn, "UPDATE CRL_CONFIG SET CERT_ID = ?, DOWN_TYPE = ?, USER_DN = ?, PASSWORD = ?, "
                    + "CRL_TIME = ?, CRL_TIME_AFTER = ?, UPDATE_POLICY = ?, UPDATE_TIME = ?, "
                    + "UPDATE_TIME_TYPE = ? WHERE ID = ?", values(crl));
            // Deleting all old URLs and reinserting replaces the list wholesale, so a null
            // crlUrlList leaves the config with no URLs.
            update(conn, "DELETE FROM CRL_URL WHERE CRL_ID = ?", crl.getId());
            insertUrls(conn, crl);
            return null;
        });
    }

    public void deleteCRLByCertId(final String certId) throws CinasDatabaseException {
        execute(conn -> {
            // The child rows go first because this subquery finds their CRL_ID values through the
            // CRL_CONFIG rows, which the next statement removes.
            update(conn, "DELETE FROM CRL_URL WHERE CRL_ID IN (SELECT ID FROM CRL_CONFIG WHERE CERT_ID = ?)",
                    certId);
            return update(conn, "DELETE FROM CRL_CONFIG WHERE CERT_ID = ?", certId);
        });
    }

    /** 插入、更新语句共用的参数，ID 在最后 */
    private static Object[] values(CRL crl) {
        return new Object[] { crl.getCertId(), crl.getDownType(), crl.getUserDn(), crl.getPassword(),
                crl.getCrlTime(), crl.getCrlTimeAfter(), crl.getUpdatePolicy(), crl.getUpdateTime(),
                crl.getUpdateTimeType(), crl.getId() };
    }

    private static void insertUrls(Connection conn, CRL crl) throws SQLException {
        // A null list inserts no URL rows, the same result as an empty list.
        if (crl.getCrlUrlList() == null) {
            return;
        }
        for (CrlUrl url : crl.getCrlUrlList()) {
            // CRL_ID comes from the parent config, not from url.getCrlId(), so every URL attaches
            // to the CRL being written; each URL must carry its own ID.
            update(conn, "INSERT INTO CRL_URL (ID, CRL_ID, URL, IS_GRL) VALUES (?, ?, ?, ?)",
                    url.getId(), crl.getId(), url.getUrl(), url.getIsGrl());
        }
    }

    /**
     * params are bound only to the config query. Each URL query binds that config's ID, and ORDER
     * BY ID keeps the URL list in a stable order.
     */
    private static List<CRL> queryWithUrls(Connection conn, String sql, Object... params)
            throws SQLException {
        List<CRL> list = query(conn, sql, CrlDao::toCrl, params);
        for (CRL crl : list) {
            crl.setCrlUrlList(query(conn, "SELECT ID, CRL_ID, URL, IS_GRL FROM CRL_URL WHERE CRL_ID = ? "
                    + "ORDER BY ID", CrlDao::toCrlUrl, crl.getId()));
        }
        return list;
    }

    private static CRL toCrl(ResultSet rs) throws SQLException {
        CRL crl = new CRL();
        crl.setId(rs.getString("ID"));
        crl.setCertId(rs.getString("CERT_ID"));
        crl.setDownType(rs.getString("DOWN_TYPE"));
        crl.setUserDn(rs.getString("USER_DN"));
        crl.setPassword(rs.getString("PASSWORD"));
        crl.setCrlTime(rs.getTimestamp("CRL_TIME"));
        // getInt turns a NULL in any of the three numeric columns into 0, while CRL_TIME becomes
        // null.
        crl.setCrlTimeAfter(rs.getInt("CRL_TIME_AFTER"));
        crl.setUpdatePolicy(rs.getInt("UPDATE_POLICY"));
        crl.setUpdateTime(rs.getInt("UPDATE_TIME"));
        crl.setUpdateTimeType(rs.getString("UPDATE_TIME_TYPE"));
        return crl;
    }

    private static CrlUrl toCrlUrl(ResultSet rs) throws SQLException {
        CrlUrl url = new CrlUrl();
        url.setId(rs.getString("ID"));
        url.setCrlId(rs.getString("CRL_ID"));
        url.setUrl(rs.getString("URL"));
        // getBoolean maps a NULL IS_GRL to false.
        url.setIsGrl(rs.getBoolean("IS_GRL"));
        return url;
    }
}
