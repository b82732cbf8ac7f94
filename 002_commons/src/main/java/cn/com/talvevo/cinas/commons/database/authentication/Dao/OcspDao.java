/*
 * Reads and writes OCSP_CONFIG rows. The lookup by certificate ID goes through queryFirst and
 * turns a CinasDatabaseException into a logged null, so a failed read looks the same to callers as
 * a missing row. Insert and update share values, which puts ID last to match both statements, and
 * delete works by certificate.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import cn.com.talvevo.cinas.commons.database.authentication.model.Ocsp;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OCSP 配置表 OCSP_CONFIG 的读写。
 */
public class OcspDao extends AbstractDao {

    private static final Log logger = LogFactory.getLog(OcspDao.class);

    /**
     * 证书的 OCSP 配置，没有时返回 null。调用方不能处理数据库异常，所以读取出错时只记录
     * 日志并同样返回 null。
     */
    public Ocsp queryOcspByCertId(String certId) {
        try {
            // Looks up by CERT_ID while updateOcsp matches on ID, so the ID read here is what a
            // later update needs.
            return queryFirst("SELECT ID, CERT_ID, OCSP_TYPE, URL, URL_BAK, TIME_OUT FROM OCSP_CONFIG "
                    + "WHERE CERT_ID = ?", OcspDao::toOcsp, certId);
        } catch (CinasDatabaseException e) {
            logger.error("query ocsp config by cert id [" + certId + "] failed", e);
            return null;
        }
    }

    public void insertOcsp(Ocsp ocsp) throws CinasDatabaseException {
        update("INSERT INTO OCSP_CONFIG (CERT_ID, OCSP_TYPE, URL, URL_BAK, TIME_OUT, ID) "
                + "VALUES (?, ?, ?, ?, ?, ?)", values(ocsp));
    }

    /** 按 ID 更新 */
    public void updateOcsp(Ocsp ocsp) throws CinasDatabaseException {
        // CERT_ID is rewritten too, so an update can move a config to another certificate.
        update("UPDATE OCSP_CONFIG SET CERT_ID = ?, OCSP_TYPE = ?, URL = ?, URL_BAK = ?, TIME_OUT = ? "
                + "WHERE ID = ?", values(ocsp));
    }

    public void deleteOcspByCertId(String certId) throws CinasDatabaseException {
        // Removes all rows for the certificate, whatever their ID.
        update("DELETE FROM OCSP_CONFIG WHERE CERT_ID = ?", certId);
    }

    private static Object[] values(Ocsp ocsp) {
        return new Object[] { ocsp.getCertId(), ocsp.getOcspType(), ocsp.getUrl(), ocsp.getUrlBak(),
                ocsp.getTimeOut(), ocsp.getId() };
    }

    /**
     * getInt reads a NULL OCSP_TYPE or TIME_OUT as 0.
     */
    private static Ocsp toOcsp(ResultSet rs) throws SQLException {
        Ocsp ocsp = new Ocsp();
        ocsp.setId(rs.getString("ID"));
        ocsp.setCertId(rs.getString("CERT_ID"));
        ocsp.setOcspType(rs.getInt("OCSP_TYPE"));
        ocsp.setUrl(rs.getString("URL"));
        ocsp.setUrlBak(rs.getString("URL_BAK"));
        ocsp.setTimeOut(rs.getInt("TIME_OUT"));
        return ocsp;
    }
}
