/*
 * Plain create, read, update and delete for LDAP_CONFIG rows keyed by ID. Reads map through
 * toLdap, and insert and update share the array built by values, whose ID-last order fits both the
 * INSERT column list and the UPDATE's WHERE clause.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import cn.com.talvevo.cinas.commons.database.authentication.model.Ldap;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * LDAP 配置表 LDAP_CONFIG 的读写，主键为 ID。
 */
public class LdapDAO extends AbstractDao {

    private static final String SELECT = "SELECT ID, URL, BASE, USER_DN, PASSWORD, USER_NODE FROM LDAP_CONFIG";

    public List<Ldap> getAllLdap() throws CinasDatabaseException {
        // Ordered by ID, so repeated calls list the configs in the same order.
        return query(SELECT + " ORDER BY ID", LdapDAO::toLdap);
    }

    public Ldap selectByPrimaryKey(String id) throws CinasDatabaseException {
        return queryFirst(SELECT + " WHERE ID = ?", LdapDAO::toLdap, id);
    }

    public void insert(Ldap ldap) throws CinasDatabaseException {
        update("INSERT INTO LDAP_CONFIG (URL, BASE, USER_DN, PASSWORD, USER_NODE, ID) VALUES (?, ?, ?, ?, ?, ?)",
                values(ldap));
    }

    public void updateByPrimaryKey(Ldap ldap) throws CinasDatabaseException {
        update("UPDATE LDAP_CONFIG SET URL = ?, BASE = ?, USER_DN = ?, PASSWORD = ?, USER_NODE = ? WHERE ID = ?",
                values(ldap));
    }

    public void deleteByPrimaryKey(String id) throws CinasDatabaseException {
        update("DELETE FROM LDAP_CONFIG WHERE ID = ?", id);
    }

    /**
     * Six values: the first five fill the SET clause or the leading insert columns, and ID fills
     * the last placeholder in both statements.
     */
    private static Object[] values(Ldap ldap) {
        return new Object[] { ldap.getUrl(), ldap.getBase(), ldap.getUserDn(), ldap.getPassWord(),
                ldap.getUserNode(), ldap.getId() };
    }

    private static Ldap toLdap(ResultSet rs) throws SQLException {
        Ldap ldap = new Ldap();
        ldap.setId(rs.getString("ID"));
        ldap.setUrl(rs.getString("URL"));
        ldap.setBase(rs.getString("BASE"));
        ldap.setUserDn(rs.getString("USER_DN"));
        ldap.setPassWord(rs.getString("PASSWORD"));
        ldap.setUserNode(rs.getString("USER_NODE"));
        return ldap;
    }
}
