/*
 * Tests CrlDao, which stores each CRL together with its list of download URLs. URLs come back tied
 * to their CRL's id, and an update replaces the whole URL list. Deleting by cert id removes the
 * URLs too, and a failed insert leaves nothing behind. Database errors show up either as null or
 * as a CinasDatabaseException wrapping the SQLException.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrlDaoTest {

    private TestDb db;

    private CrlDao dao;

    @Before
    public void setUp() throws Exception {
        db = new TestDb();
        dao = new CrlDao();
        dao.setDataSource(db.dataSource);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
    }

    private static CrlUrl url(String id, String url, boolean grl) {
        CrlUrl crlUrl = new CrlUrl();
        crlUrl.setId(id);
        crlUrl.setUrl(url);
        crlUrl.setIsGrl(grl);
        return crlUrl;
    }

    /**
     * Builds a CRL with fixed update settings and copies the URLs into an ArrayList, so the CRL
     * gets a modifiable list rather than the fixed one List.of returns.
     */
    private static CRL crl(String id, String certId, CrlUrl... urls) {
        CRL crl = new CRL();
        crl.setId(id);
        crl.setCertId(certId);
        crl.setDownType("HTTP");
        crl.setUpdatePolicy(1);
        crl.setUpdateTime(2);
        crl.setUpdateTimeType("h");
        crl.setCrlUrlList(new ArrayList<CrlUrl>(List.of(urls)));
        return crl;
    }

    private static List<String> urls(CRL crl) {
        List<String> urls = new ArrayList<String>();
        for (CrlUrl url : crl.getCrlUrlList()) {
            urls.add(url.getId() + ":" + url.getCrlId() + ":" + url.getUrl() + ":" + url.getIsGrl());
        }
        return urls;
    }

    @Test
    public void urlsComeBackWithTheirCrlAndAreReplacedOnUpdate() throws Exception {
        // The helper never sets crlId, so the c1 and c2 in the results show the DAO fills each
        // URL's crlId from its CRL.
        dao.insertCRL(crl("c1", "cert1", url("u1", "http://127.0.0.1/root.crl", true),
                url("u2", "http://127.0.0.1/part.crl", false)));
        dao.insertCRL(crl("c2", "cert2", url("u3", "ldap://127.0.0.1/cn=x", false)));

        CRL read = dao.queryCrlByCertId("cert1");
        assertEquals("h", read.getUpdateTimeType());
        assertEquals(List.of("u1:c1:http://127.0.0.1/root.crl:true", "u2:c1:http://127.0.0.1/part.crl:false"),
                urls(read));

        Timestamp next = new Timestamp(1700000000000L);
        // Any fixed instant works; equality after the round trip shows that updateCRL writes
        // crlTime.
        read.setCrlTime(next);
        // The new list leaves out u1 and u2, so the update must delete the old URLs as well as add
        // u4.
        read.setCrlUrlList(List.of(url("u4", "http://127.0.0.1/new.crl", true)));
        dao.updateCRL(read);

        read = dao.queryCrlByCertId("cert1");
        assertEquals(next, read.getCrlTime());
        assertEquals(List.of("u4:c1:http://127.0.0.1/new.crl:true"), urls(read));
        // CRL c2 and its URL are untouched by c1's update.
        assertEquals(2, dao.getAllCrl().size());
        assertEquals(List.of("u3:c2:ldap://127.0.0.1/cn=x:false"), urls(dao.queryCrlByCertId("cert2")));

        dao.deleteCRLByCertId("cert1");
        assertNull(dao.queryCrlByCertId("cert1"));
        // The URLs went with their CRL: an id of a deleted URL can be used again.
        dao.insertCRL(crl("c3", "cert1", url("u4", "http://127.0.0.1/again.crl", true)));
    }

    @Test
    public void aFailedInsertLeavesNoRowsBehind() throws Exception {
        try {
            // Both URLs have the id u1, so the insert fails, and the CRL row must not survive the
            // failure either.
            dao.insertCRL(crl("c1", "cert1", url("u1", "a", true), url("u1", "b", false)));
            fail("duplicate URL id accepted");
        } catch (CinasDatabaseException e) {
            assertNull(dao.queryCrlByCertId("cert1"));
        }
    }

    @Test
    public void queryByCertIdGivesNullWhenTheDatabaseFails() throws Exception {
        // An unnamed H2 in-memory database with no tables, so every query fails.
        JdbcDataSource noSchema = new JdbcDataSource();
        noSchema.setURL("jdbc:h2:mem:");
        dao.setDataSource(noSchema);
        // queryCrlByCertId swallows the failure and returns null, while getAllCrl throws with the
        // SQLException as cause.
        assertNull(dao.queryCrlByCertId("cert1"));
        try {
            dao.getAllCrl();
            fail("missing table not reported");
        } catch (CinasDatabaseException e) {
            assertTrue(e.getCause() instanceof SQLException);
        }
    }
}
