/*
 * Maps ROOT_CERT rows to Cert objects and writes them back, building every statement from the
 * shared COLUMNS list and running it through the inherited query, queryFirst and update helpers.
 * Lookups by ID, subject key identifier or subject each go through queryFirst, and the ExitSelf
 * variants add ID <> selfId so a record being edited is not matched against itself. Parent links
 * live only in SUPER_ID, which is written by the full-row update and by the single-column reset
 * that releases children of a given ID.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 根证书表 ROOT_CERT 的读写。读出的 Cert 不带 CRL、OCSP 配置。
 */
public class CertDao extends AbstractDao {

    /** 没有上级证书时 superId 的取值 */
    private static final String NON_DEGREATE = "NON_DEGREATE";

    /**
     * Column order here fixes the order of the insert parameters in insertCert, so adding a column
     * means adding a placeholder and a getter in the same position.
     */
    private static final String COLUMNS = "ID, NAME, SUBJECT, ISSUER, SUBJECT_KEY_IDENTIFIER, SUPER_ID, "
            + "CERT_ENTITY, START_DATE, END_DATE, CREATETIME, CHECKTPYE, VALIDITY, OPERATORDN, OPERATORSN";

    private static final String SELECT = "SELECT " + COLUMNS + " FROM ROOT_CERT";

    /**
     * One shared method reference, so every query in this class maps rows through toCert.
     */
    private static final RowMapper<Cert> MAPPER = CertDao::toCert;

    public Cert queryCertById(String certId) throws CinasDatabaseException {
        return queryFirst(SELECT + " WHERE ID = ?", MAPPER, certId);
    }

    public Cert selectCertBySubjectKeyIdentifier(String subjectKeyIdentifier)
            throws CinasDatabaseException {
        return queryFirst(SELECT + " WHERE SUBJECT_KEY_IDENTIFIER = ?", MAPPER, subjectKeyIdentifier);
    }

    /** 同 selectCertBySubjectKeyIdentifier，但不包括 ID 为 selfId 的证书 */
    public Cert selectCertBySubjectKeyIdentifierExitSelf(String subjectKeyIdentifier, String selfId)
            throws CinasDatabaseException {
        return queryFirst(SELECT + " WHERE SUBJECT_KEY_IDENTIFIER = ? AND ID <> ?", MAPPER,
                subjectKeyIdentifier, selfId);
    }

    public Cert selectCertByDN(String subject) throws CinasDatabaseException {
        return queryFirst(SELECT + " WHERE SUBJECT = ?", MAPPER, subject);
    }

    /** 同 selectCertByDN，但不包括 ID 为 selfId 的证书 */
    public Cert selectCertByDNExitSelf(String subject, String selfId) throws CinasDatabaseException {
        return queryFirst(SELECT + " WHERE SUBJECT = ? AND ID <> ?", MAPPER, subject, selfId);
    }

    public List<Cert> queryAllCert() throws CinasDatabaseException {
        // No WHERE or ORDER BY, so the list order is whatever the database returns.
        return query(SELECT, MAPPER);
    }

    /** 除 selfId 以外的全部证书，即 selfId 可选的上级证书 */
    public List<Cert> queryAllSuperCert(String selfId) throws CinasDatabaseException {
        // Only the row itself is excluded; certificates whose own SUPER_ID is selfId are still in
        // the list.
        return query(SELECT + " WHERE ID <> ?", MAPPER, selfId);
    }

    public void insertCert(Cert cert) throws CinasDatabaseException {
        // Fourteen placeholders match the fourteen names in COLUMNS one to one; the caller must
        // set the ID, because it is bound as the first value.
        update("INSERT INTO ROOT_CERT (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                cert.getId(), cert.getName(), cert.getSubject(), cert.getIssuer(),
                cert.getSubjectKeyIdentifier(), cert.getSuperId(), cert.getCertEntity(),
                cert.getStartDate(), cert.getEndDate(), cert.getCreatetime(), cert.getChecktpye(),
                cert.getValidity(), cert.getOperatordn(), cert.getOperatorsn());
    }

    /** 按 ID 更新证书的全部字段 */
    public void updateCert(Cert cert) throws CinasDatabaseException {
        // Every column but ID is overwritten, so a null field on cert writes NULL; ID is bound
        // last to fill the WHERE placeholder.
        update("UPDATE ROOT_CERT SET NAME = ?, SUBJECT = ?, ISSUER = ?, SUBJECT_KEY_IDENTIFIER = ?, "
                + "SUPER_ID = ?, CERT_ENTITY = ?, START_DATE = ?, END_DATE = ?, CREATETIME = ?, "
                + "CHECKTPYE = ?, VALIDITY = ?, OPERATORDN = ?, OPERATORSN = ? WHERE ID = ?",
                cert.getName(), cert.getSubject(), cert.getIssuer(), cert.getSubjectKeyIdentifier(),
                cert.getSuperId(), cert.getCertEntity(), cert.getStartDate(), cert.getEndDate(),
                cert.getCreatetime(), cert.getChecktpye(), cert.getValidity(), cert.getOperatordn(),
                cert.getOperatorsn(), cert.getId());
    }

    /**
     * 删除证书前调用：上级证书为 certId 的证书改为没有上级证书（NON_DEGREATE），
     * 使证书链不再指向将被删除的记录。
     */
    public void updateCert(String certId) throws CinasDatabaseException {
        // The overload is chosen by argument type: a String selects this reset and a Cert selects
        // the full update, while a bare null literal matches both and does not compile. A certId
        // with no children updates zero rows.
        update("UPDATE ROOT_CERT SET SUPER_ID = ? WHERE SUPER_ID = ?", NON_DEGREATE, certId);
    }

    public void deleteCert(String certId) throws CinasDatabaseException {
        // Touches only ROOT_CERT; CRL, OCSP and CRL_ENTITY rows for this ID are not removed here,
        // and CrlDao, OcspDao and CrlEntityDao each have their own delete-by-certificate method.
        update("DELETE FROM ROOT_CERT WHERE ID = ?", certId);
    }

    /**
     * Columns are read by name, so their order in COLUMNS does not matter here. getInt yields 0
     * for a NULL CHECKTPYE or VALIDITY, while getTimestamp and getBytes yield null; crlConfig and
     * ocspConfig stay unset.
     */
    private static Cert toCert(ResultSet rs) throws SQLException {
        Cert cert = new Cert();
        cert.setId(rs.getString("ID"));
        cert.setName(rs.getString("NAME"));
        cert.setSubject(rs.getString("SUBJECT"));
        cert.setIssuer(rs.getString("ISSUER"));
        cert.setSubjectKeyIdentifier(rs.getString("SUBJECT_KEY_IDENTIFIER"));
        cert.setSuperId(rs.getString("SUPER_ID"));
        cert.setCertEntity(rs.getBytes("CERT_ENTITY"));
        cert.setStartDate(rs.getTimestamp("START_DATE"));
        cert.setEndDate(rs.getTimestamp("END_DATE"));
        cert.setCreatetime(rs.getTimestamp("CREATETIME"));
        cert.setChecktpye(rs.getInt("CHECKTPYE"));
        cert.setValidity(rs.getInt("VALIDITY"));
        cert.setOperatordn(rs.getString("OPERATORDN"));
        cert.setOperatorsn(rs.getString("OPERATORSN"));
        return cert;
    }
}
