/*
 * Tests CertDao on a fresh TestDb for each test: lookups by subject key identifier and by DN,
 * their ExitSelf variants that skip a given id, lookup of children by super id, storage of the
 * certificate bytes, detaching children before a delete, and field updates.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CertDaoTest {

    private TestDb db;

    private CertDao dao;

    @Before
    public void setUp() throws Exception {
        db = new TestDb();
        dao = new CertDao();
        dao.setDataSource(db.dataSource);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
    }

    /**
     * Names the cert after its id and ends its entity bytes with the id's first character, so each
     * stored blob differs and can be checked.
     */
    private Cert insert(String id, String subject, String keyId, String superId) throws Exception {
        Cert cert = new Cert();
        cert.setId(id);
        cert.setName("name-" + id);
        cert.setSubject(subject);
        cert.setSubjectKeyIdentifier(keyId);
        cert.setSuperId(superId);
        cert.setCertEntity(new byte[] { 0x30, 0x03, 0x02, 0x01, (byte) id.charAt(0) });
        dao.insertCert(cert);
        return cert;
    }

    /**
     * Sorts the ids so that assertions do not depend on the order rows come back in.
     */
    private static List<String> ids(List<Cert> certs) {
        List<String> ids = new ArrayList<String>();
        for (Cert cert : certs) {
            ids.add(cert.getId());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void exitSelfLookupsLeaveOutTheGivenId() throws Exception {
        // a is its own super, and b is a's child.
        insert("a", "CN=A", "KA", "a");
        insert("b", "CN=B", "KB", "a");

        assertEquals("a", dao.selectCertBySubjectKeyIdentifier("KA").getId());
        // The only cert with KA is a, so leaving a out gives null, while leaving b out still finds
        // a.
        assertNull(dao.selectCertBySubjectKeyIdentifierExitSelf("KA", "a"));
        assertEquals("a", dao.selectCertBySubjectKeyIdentifierExitSelf("KA", "b").getId());
        assertEquals("b", dao.selectCertByDN("CN=B").getId());
        assertNull(dao.selectCertByDNExitSelf("CN=B", "b"));
        assertEquals("b", dao.selectCertByDNExitSelf("CN=B", "a").getId());
        // Only b is listed, although a also names a as its super.
        assertEquals(List.of("b"), ids(dao.queryAllSuperCert("a")));
        assertEquals(List.of("a", "b"), ids(dao.queryAllCert()));
        assertArrayEquals(new byte[] { 0x30, 0x03, 0x02, 0x01, 'b' }, dao.queryCertById("b").getCertEntity());
    }

    @Test
    public void updateByIdDetachesTheChildrenBeforeDelete() throws Exception {
        insert("a", "CN=A", "KA", "a");
        insert("b", "CN=B", "KB", "a");
        insert("c", "CN=C", "KC", "b");

        // updateCert(String) sets the super id of a's direct children to NON_DEGREATE; the
        // grandchild c keeps b.
        dao.updateCert("a");
        dao.deleteCert("a");

        assertNull(dao.queryCertById("a"));
        assertEquals("NON_DEGREATE", dao.queryCertById("b").getSuperId());
        assertEquals("b", dao.queryCertById("c").getSuperId());
    }

    @Test
    public void updateWritesTheGivenFields() throws Exception {
        Cert cert = insert("a", "CN=A", "KA", "NON_DEGREATE");
        cert.setName("renamed");
        // Name and checktpye change on the object, and the read-back shows both written while the
        // unchanged subject keeps its value.
        cert.setChecktpye(3);
        dao.updateCert(cert);

        Cert read = dao.queryCertById("a");
        assertEquals("renamed", read.getName());
        assertEquals(3, read.getChecktpye());
        assertEquals("CN=A", read.getSubject());
    }
}
