/*
 * Reads and writes CRL_ENTITY rows through the inherited query helpers and splits a certificate's
 * CRLs by the IS_GRL flag. One query returns all of them, one returns the rows with IS_GRL false,
 * one takes the first row with IS_GRL true, and one matches a CRL number among the false rows.
 * COLUMNS fixes both the insert column order and the parameter order in insert, with ID last.
 * Deletes work by row ID or by certificate.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 已下载 CRL 表 CRL_ENTITY 的读写。每个证书可有一条根 CRL（IS_GRL 为真）和多条其他 CRL。
 */
public class CrlEntityDao extends AbstractDao {

    /**
     * Fifteen names, and insert binds fifteen values in exactly this order, so any change here
     * must be mirrored there.
     */
    private static final String COLUMNS = "CERT_ID, IS_GRL, FILE_NAME, CRL_FILE, CRL_NUMBER, ISSUER, "
            + "AUTHORITY_KEY_IDENTIFIER, CRL_UNIQUE_IDENTIFIER, SIGN_ALGORITHM, START_DATE, "
            + "NEXT_UPDATE_DATE, CREATE_TIME, OPERATOR_DN, OPERATOR_SN, ID";

    private static final String SELECT = "SELECT " + COLUMNS + " FROM CRL_ENTITY";

    private static final RowMapper<CrlEntity> MAPPER = CrlEntityDao::toCrlEntity;

    /** 证书的全部 CRL */
    public List<CrlEntity> queryAllCrlEntityByCertId(String certId) throws CinasDatabaseException {
        return query(SELECT + " WHERE CERT_ID = ?", MAPPER, certId);
    }

    /** 证书的全部 CRL，同 queryAllCrlEntityByCertId */
    public List<CrlEntity> queryCrlEntityByCertId(String certId) throws CinasDatabaseException {
        // Delegates unchanged, so both method names return the same list.
        return queryAllCrlEntityByCertId(certId);
    }

    /** 证书的根 CRL 以外的 CRL */
    public List<CrlEntity> queryCrlEntityByIdAndIsGRL(String certId) throws CinasDatabaseException {
        // IS_GRL is bound as a Boolean parameter, leaving the column's boolean mapping to the
        // driver.
        return query(SELECT + " WHERE CERT_ID = ? AND IS_GRL = ?", MAPPER, certId, false);
    }

    /** 证书的根 CRL，没有时返回 null */
    public CrlEntity queryGrlCrlEntity(String certId) throws CinasDatabaseException {
        return queryFirst(SELECT + " WHERE CERT_ID = ? AND IS_GRL = ?", MAPPER, certId, true);
    }

    /**
     * 证书的 CRL 序列号为 crlNumber 的 CRL（根 CRL 除外，调用方只用它查找根 CRL 以外的旧记录），
     * 没有时返回 null
     */
    public CrlEntity queryCrlEntityByNumber(String certId, int crlNumber) throws CinasDatabaseException {
        // IS_GRL false is fixed in the filter, so a matching number on the IS_GRL true row is
        // never returned.
        return queryFirst(SELECT + " WHERE CERT_ID = ? AND IS_GRL = ? AND CRL_NUMBER = ?", MAPPER,
                certId, false, crlNumber);
    }

    public void insert(CrlEntity entity) throws CinasDatabaseException {
        update("INSERT INTO CRL_ENTITY (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                entity.getCertId(), entity.getIsGrl(), entity.getFileName(), entity.getCrlFile(),
                entity.getCrlNumber(), entity.getIssuer(), entity.getAuthorityKeyIdentifier(),
                entity.getCrlUniqueIdentifier(), entity.getSignAlgorithm(), entity.getStartDate(),
                entity.getNextUpdateDate(), entity.getCreateTime(), entity.getOperatorDn(),
                entity.getOperatorSn(), entity.getId());
    }

    public void delete(String id) throws CinasDatabaseException {
        update("DELETE FROM CRL_ENTITY WHERE ID = ?", id);
    }

    public void deleteByCertId(String certId) throws CinasDatabaseException {
        // Removes all of a certificate's CRLs, whatever their IS_GRL value.
        update("DELETE FROM CRL_ENTITY WHERE CERT_ID = ?", certId);
    }

    /**
     * getInt and getBoolean return defaults for NULL, so a NULL CRL_NUMBER reads the same as 0 and
     * a NULL IS_GRL the same as false.
     */
    private static CrlEntity toCrlEntity(ResultSet rs) throws SQLException {
        CrlEntity entity = new CrlEntity();
        entity.setId(rs.getString("ID"));
        entity.setCertId(rs.getString("CERT_ID"));
        entity.setIsGrl(rs.getBoolean("IS_GRL"));
        entity.setFileName(rs.getString("FILE_NAME"));
        entity.setCrlFile(rs.getBytes("CRL_FILE"));
        entity.setCrlNumber(rs.getInt("CRL_NUMBER"));
        entity.setIssuer(rs.getString("ISSUER"));
        entity.setAuthorityKeyIdentifier(rs.getString("AUTHORITY_KEY_IDENTIFIER"));
        entity.setCrlUniqueIdentifier(rs.getString("CRL_UNIQUE_IDENTIFIER"));
        entity.setSignAlgorithm(rs.getString("SIGN_ALGORITHM"));
        entity.setStartDate(rs.getTimestamp("START_DATE"));
        entity.setNextUpdateDate(rs.getTimestamp("NEXT_UPDATE_DATE"));
        entity.setCreateTime(rs.getTimestamp("CREATE_TIME"));
        entity.setOperatorDn(rs.getString("OPERATOR_DN"));
        entity.setOperatorSn(rs.getString("OPERATOR_SN"));
        return entity;
    }
}
