/*
 * Tests CrlEntityDao: queries that split a cert's CRL entities into its GRL and its other rows,
 * lookups by CRL number, and deletes by id and by cert id, each on a fresh TestDb.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrlEntityDaoTest {

    private TestDb db;

    private CrlEntityDao dao;

    @Before
    public void setUp() throws Exception {
        db = new TestDb();
        dao = new CrlEntityDao();
        dao.setDataSource(db.dataSource);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
    }

    /**
     * Stores the id's ASCII bytes as the CRL file so that a file read back can be matched to its
     * row; every row gets the same start date.
     */
    private void insert(String id, String certId, boolean grl, int number) throws Exception {
        CrlEntity entity = new CrlEntity();
        entity.setId(id);
        entity.setCertId(certId);
        entity.setIsGrl(grl);
        entity.setCrlNumber(number);
        entity.setCrlFile(id.getBytes("US-ASCII"));
        entity.setStartDate(new Timestamp(1700000000000L));
        dao.insert(entity);
    }

    private static List<String> ids(List<CrlEntity> entities) {
        List<String> ids = new ArrayList<String>();
        for (CrlEntity entity : entities) {
            ids.add(entity.getId());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void grlAndOtherQueriesSplitTheRowsOfACert() throws Exception {
        // cert1 has one GRL and two other rows, one of them numbered -1; cert2 has a single
        // non-GRL row with the same number, 5, as g and p1.
        insert("g", "cert1", true, 5);
        insert("p1", "cert1", false, 5);
        insert("p2", "cert1", false, -1);
        insert("o", "cert2", false, 5);

        // Both cert queries return all three cert1 rows whatever their GRL flag.
        assertEquals(List.of("g", "p1", "p2"), ids(dao.queryAllCrlEntityByCertId("cert1")));
        assertEquals(List.of("g", "p1", "p2"), ids(dao.queryCrlEntityByCertId("cert1")));
        // queryCrlEntityByIdAndIsGRL gives only cert1's non-GRL rows.
        assertEquals(List.of("p1", "p2"), ids(dao.queryCrlEntityByIdAndIsGRL("cert1")));
        CrlEntity grl = dao.queryGrlCrlEntity("cert1");
        assertArrayEquals("g".getBytes("US-ASCII"), grl.getCrlFile());
        assertTrue(grl.getIsGrl());
        assertEquals(new Timestamp(1700000000000L), grl.getStartDate());
        // cert2 has no GRL, so the result is null rather than its other row.
        assertNull(dao.queryGrlCrlEntity("cert2"));
        // The GRL is never taken for an older partial CRL with the same number.
        assertEquals("p1", dao.queryCrlEntityByNumber("cert1", 5).getId());
        // No row of cert1 has number 7, so the result is null.
        assertNull(dao.queryCrlEntityByNumber("cert1", 7));

        // Deleting by id removes one row, and deleting by cert id removes all of cert2's rows
        // while cert1's remaining rows stay.
        dao.delete("p1");
        dao.deleteByCertId("cert2");
        assertEquals(List.of("g", "p2"), ids(dao.queryAllCrlEntityByCertId("cert1")));
        assertTrue(dao.queryAllCrlEntityByCertId("cert2").isEmpty());
    }
}
