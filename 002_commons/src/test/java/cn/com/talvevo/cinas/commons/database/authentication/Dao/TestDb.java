package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

import org.h2.jdbcx.JdbcDataSource;

/**
 * A fresh in-memory H2 database opened with the shipped schema; it lives until close().
 */
final class TestDb {

    final JdbcDataSource dataSource = new JdbcDataSource();

    private final Connection keeper;

    TestDb() throws SQLException {
        dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID()
                + ";INIT=RUNSCRIPT FROM 'classpath:authentication-schema.sql'");
        keeper = dataSource.getConnection();
    }

    void close() throws SQLException {
        keeper.close();
    }
}
