/*
 * Subclasses run their SQL through query, queryFirst and update, each of which takes a connection
 * from the data source, runs one Work in a single transaction and closes the connection. The
 * static overloads that take a Connection let one Work issue several statements that commit or
 * roll back together. setDataSource must be called before any of them.
 */
package cn.com.talvevo.cinas.commons.database.authentication.Dao;

import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * DAO 的公共部分：持有通过 setDataSource 注入的数据源，执行 SQL 时所有的值都作为
 * PreparedStatement 参数传入。每次调用在一个事务里完成，出错时回滚，SQLException
 * 包装为 CinasDatabaseException。
 */
public abstract class AbstractDao {

    /** 把结果集的当前行转成对象 */
    protected interface RowMapper<T> {
        /**
         * Called once per row after rs.next() has moved to it, so it reads only the current row.
         */
        T map(ResultSet rs) throws SQLException;
    }

    /** 在一个连接（一个事务）里完成的工作 */
    protected interface Work<T> {
        T run(Connection conn) throws SQLException;
    }

    protected DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    protected <T> T execute(Work<T> work) throws CinasDatabaseException {
        try (Connection conn = dataSource.getConnection()) {
            // Auto-commit off makes every statement of the Work part of one transaction, committed
            // only after the whole Work returns.
            conn.setAutoCommit(false);
            try {
                T result = work.run(conn);
                conn.commit();
                return result;
            } catch (SQLException e) {
                // Undoes the partial work, then rethrows so the outer catch wraps the original
                // error.
                conn.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new CinasDatabaseException("database access failed: " + e.getMessage(), e);
        }
    }

    protected <T> List<T> query(final String sql, final RowMapper<T> mapper, final Object... params)
            throws CinasDatabaseException {
        return execute(conn -> query(conn, sql, mapper, params));
    }

    /** 返回第一行，没有结果时返回 null */
    protected <T> T queryFirst(String sql, RowMapper<T> mapper, Object... params)
            throws CinasDatabaseException {
        List<T> list = query(sql, mapper, params);
        // An empty result gives null; only the first row is returned when there are several.
        return list.isEmpty() ? null : list.get(0);
    }

    protected int update(final String sql, final Object... params) throws CinasDatabaseException {
        return execute(conn -> update(conn, sql, params));
    }

    protected static <T> List<T> query(Connection conn, String sql, RowMapper<T> mapper,
            Object... params) throws SQLException {
        // Both the result set and the statement are closed when the rows are read or mapping
        // fails.
        try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            List<T> result = new ArrayList<T>();
            while (rs.next()) {
                result.add(mapper.map(rs));
            }
            return result;
        }
    }

    protected static int update(Connection conn, String sql, Object... params)
            throws SQLException {
        try (PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params)
            throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                // JDBC numbers placeholders from 1, so params[0] binds to the first question mark;
                // the count must match the number of placeholders.
                ps.setObject(i + 1, params[i]);
            }
            return ps;
        } catch (SQLException e) {
            // The statement is closed here because the caller never receives it when binding
            // fails.
            ps.close();
            throw e;
        }
    }
}
