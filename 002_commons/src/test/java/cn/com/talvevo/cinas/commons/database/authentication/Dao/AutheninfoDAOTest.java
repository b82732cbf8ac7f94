/*
 * Tests AutheninfoDAO against a fresh TestDb for each test, which holds six default authentication
 * settings. Every row is compared as type=value:valid, in the order getAllAuthenInfo returns them.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import static org.junit.Assert.assertEquals;

import cn.com.talvevo.cinas.commons.database.authentication.model.Autheninfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AutheninfoDAOTest {

    private TestDb db;

    private AutheninfoDAO dao;

    @Before
    public void setUp() throws Exception {
        db = new TestDb();
        dao = new AutheninfoDAO();
        dao.setDataSource(db.dataSource);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
    }

    private List<String> rows() throws Exception {
        List<String> rows = new ArrayList<String>();
        for (Autheninfo info : dao.getAllAuthenInfo()) {
            rows.add(info.getSysType() + "=" + info.getSysValue() + ":" + info.isIsvalid());
        }
        return rows;
    }

    @Test
    public void schemaHoldsTheDefaultSettingsOnceWhateverTheConnections() throws Exception {
        // INIT runs the script again on every connection; that must not add rows or undo updates.
        dao.updateAuthen("CERT_AUTH_LENGTH", "3");
        // try-with-resources keeps the second connection open while the rows are read, then closes
        // it.
        try (Connection second = db.dataSource.getConnection()) {
            assertEquals(List.of("PASS_TYPE=LDAP:true", "PASS_TYPE=UMS:false", "IF_CKECK_DEVC=false:false",
                    "IF_CKECK_CERT_VALIDDAY=true:true", "CERT_AUTH_LENGTH=3:false",
                    "IF_CKECK_CAPTCHA=false:false"), rows());
        }
    }

    @Test
    public void updatesChangeOnlyTheNamedRows() throws Exception {
        // updateIsvalid matches on both type and value, so the two PASS_TYPE rows change
        // independently.
        dao.updateIsvalid("PASS_TYPE", "UMS", true);
        dao.updateIsvalid("PASS_TYPE", "LDAP", false);
        dao.updateAuthen("IF_CKECK_CAPTCHA", "true");
        // updateAuthen has just changed the value to true, so this call must name true to reach
        // the row.
        dao.updateIsvalid("IF_CKECK_CAPTCHA", "true", true);
        // CERT_AUTH_LENGTH is 0 here, not 3, because each test gets its own database.
        assertEquals(List.of("PASS_TYPE=LDAP:false", "PASS_TYPE=UMS:true", "IF_CKECK_DEVC=false:false",
                "IF_CKECK_CERT_VALIDDAY=true:true", "CERT_AUTH_LENGTH=0:false",
                "IF_CKECK_CAPTCHA=true:true"), rows());
    }
}
