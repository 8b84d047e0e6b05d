/*
 * Keeps HTTP client cookies in one SQLite table, shared through a single lazily created instance.
 * getInstance opens the file, recreating it if opening fails, and builds the table whenever the
 * stored schema version differs. The query methods add WHERE clauses to SQL_QUERY_PREFIX and turn
 * rows into BasicClientCookie objects through rawQuery. Inserts ask an optional CookieDispatcher
 * whether to keep each cookie and write it with REPLACE INTO, so a row with the same name and
 * domain is overwritten. After setup, all statements are serialized on LOCK, and if the database
 * never opened, each method quietly returns false, 0 or null.
 */
package com.garlavo.common.connection.cookie;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.garlavo.common.util.SQLiteUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class SQLiteCookieDatabase {

    private static final String TAG = "SQLiteCookieDatabase";

    public static final String DATABASE_NAME = "garlavo_library_cookie.db";

    public static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "CookieCache";

    private static final String COLUMN_NAME = "name";

    private static final String COLUMN_VALUE = "value";

    private static final String COLUMN_COMMENT = "comment";

    private static final String COLUMN_DOMAIN = "domain";

    private static final String COLUMN_PATH = "path";

    private static final String COLUMN_SECURE = "secure";

    private static final String COLUMN_PERSISTENT = "persistent";

    private static final String COLUMN_VERSION = "version";

    private static final String COLUMN_EXPIRATION = "expiration";

    /**
     * Must equal the nine placeholders in SQL_REPLACE_INTO and the nine slots filled by
     * fillInsertArguments.
     */
    private static final int INSERT_ARGUMENTS_COUNT = 9;

    /**
     * Column list shared by every SELECT; rows are read back by column name through ColumnIndexes,
     * so the order here is free.
     */
    private static final String SQL_QUERY_PREFIX;

    private static final String SQL_QUERY_EXACT;

    private static final String SQL_REPLACE_INTO;

    private static final String WHERE_CLAUSE_EXPIRED;

    private static final String WHERE_CLAUSE_EXCEPT_PERSISTENT;

    /**
     * Guards every statement after setup, because getInstance turns off the connection's own
     * locking.
     */
    private static final Object LOCK = new Object();

    /**
     * Assigned before the open attempt, so a failed open is never retried and the instance keeps a
     * null database for the rest of the process.
     */
    private static SQLiteCookieDatabase sInstance;

    static {
        // One builder is reused for each statement, with setLength(0) resetting it between them.
        StringBuilder builder = new StringBuilder(122);
        builder.append("SELECT ").append(COLUMN_NAME).append(',');
        builder.append(COLUMN_DOMAIN).append(',');
        builder.append(COLUMN_PATH).append(',').append(COLUMN_VALUE);
        builder.append(',').append(COLUMN_COMMENT).append(',');
        builder.append(COLUMN_SECURE).append(',');
        builder.append(COLUMN_VERSION).append(',');
        builder.append(COLUMN_EXPIRATION).append(" FROM ").append(TABLE_NAME);
        SQL_QUERY_PREFIX = builder.toString();
        builder.setLength(0);
        builder.append(" WHERE ").append(COLUMN_DOMAIN).append("=?;");
        SQL_QUERY_EXACT = SQL_QUERY_PREFIX + builder.toString();
        builder.setLength(0);
        builder.append("REPLACE INTO ").append(TABLE_NAME).append(" (");
        builder.append(COLUMN_NAME).append(',').append(COLUMN_DOMAIN).append(',');
        builder.append(COLUMN_PATH).append(',').append(COLUMN_VALUE).append(',');
        builder.append(COLUMN_COMMENT).append(',').append(COLUMN_SECURE).append(',');
        builder.append(COLUMN_PERSISTENT).append(',');
        builder.append(COLUMN_VERSION).append(',').append(COLUMN_EXPIRATION).append(") ");
        builder.append("VALUES (?,?,?,?,?,?,?,?,?);");
        SQL_REPLACE_INTO = builder.toString();
        builder.setLength(0);
        // Rows whose stored expiration is negative, such as the column default of -1, fall outside
        // this range and are never removed by deleteExpired.
        builder.append(COLUMN_EXPIRATION).append(" >= ").append('0').append(" AND ");
        builder.append(COLUMN_EXPIRATION).append(" <= ?;");
        WHERE_CLAUSE_EXPIRED = builder.toString();
        builder.setLength(0);
        builder.append(COLUMN_PERSISTENT).append(" == ");
        builder.append(SQLiteUtil.formatBoolean(false)).append(';');
        WHERE_CLAUSE_EXCEPT_PERSISTENT = builder.toString();
    }

    /**
     * Null when opening failed; every operation checks this before touching SQLite.
     */
    private SQLiteDatabase mDatabase;

    private SQLiteCookieDatabase() {
    }

    /**
     * Synchronized on the class, so concurrent first calls create and open only one instance.
     */
    public static synchronized SQLiteCookieDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SQLiteCookieDatabase();
            try {
                sInstance.mDatabase = open(context);
            } catch (SQLiteException e) {
                Log.e(TAG, "Failed to open cookie database.", e);
            }
            SQLiteDatabase database = sInstance.mDatabase;
            if (database != null) {
                // A freshly created file reports version 0, so this branch also builds the table
                // the first time.
                if (database.getVersion() != DATABASE_VERSION) {
                    database.beginTransaction();
                    try {
                        upgrade(database);
                        database.setTransactionSuccessful();
                    } finally {
                        endTransactionQuietly(database);
                    }
                }
                // Safe to turn off only because every later statement in this class runs inside
                // synchronized (LOCK).
                database.setLockingEnabled(false);
            }
        }
        return sInstance;
    }

    public ArrayList<Cookie> query() {
        return query(null);
    }

    public ArrayList<Cookie> query(String domain) {
        return query(domain, null);
    }

    public ArrayList<Cookie> query(String domain, String path) {
        StringBuilder builder = new StringBuilder(SQL_QUERY_PREFIX);
        ArrayList<String> args = new ArrayList<String>();
        domain = formatDomain(domain);
        boolean hasDomain = domain != null;
        path = formatPath(path);
        boolean hasPath = path != null;
        if (hasDomain || hasPath) {
            builder.append(" WHERE ");
            if (hasDomain) {
                builder.append('(');
                if (domain.charAt(0) == '.') { // Like mode.
                    builder.append(COLUMN_DOMAIN).append(" GLOB ?");
                    builder.append(" OR ");
                    args.add("*" + domain);
                }
                builder.append(COLUMN_DOMAIN).append(" IN (");
                // Walks right to left and stops before index 0, so the suffixes are added from
                // shortest to longest, and a leading dot adds no suffix that equals the whole
                // domain.
                for (int i = domain.length() - 1; i > 0; --i) {
                    if (domain.charAt(i) == '.') { // Exact match.
                        builder.append("?, ");
                        args.add(domain.substring(i));
                    }
                }
                builder.append("?))");
                args.add(domain);
            }
            if (hasDomain && hasPath) {
                builder.append(" AND ");
            }
            if (hasPath) {
                builder.append("? GLOB ").append(COLUMN_PATH).append(" || '*'");
                args.add(path);
            }
        }
        builder.append(';');
        return rawQuery(builder.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]));
    }

    /**
     * Matches only rows whose lowercased domain equals the trimmed, lowercased argument, with no
     * suffix or path matching.
     */
    public ArrayList<Cookie> queryExactly(String domain) {
        return rawQuery(SQL_QUERY_EXACT, new String[]{formatDomain(domain)});
    }

    /**
     * Returns false for a null or already expired cookie, when the dispatcher returns 0, when no
     * database is open, or when the statement fails.
     */
    public boolean insert(Cookie cookie, CookieDispatcher dispatcher) {
        if (cookie != null && !cookie.isExpired(new Date())) {
            int persistent = applyDispatcher(cookie, dispatcher);
            if (persistent != 0 && mDatabase != null) {
                Object[] args = new Object[INSERT_ARGUMENTS_COUNT];
                fillInsertArguments(args, cookie, persistent);
                synchronized (LOCK) {
                    try {
                        mDatabase.execSQL(SQL_REPLACE_INTO, args);
                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to insert cookie.", e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * The transaction starts only when the first cookie passes the expiry and dispatcher checks,
     * so a batch where nothing qualifies touches nothing and returns false. Any exception,
     * including one from a null element, skips setTransactionSuccessful, so every row from this
     * call is rolled back.
     */
    public boolean insert(Collection<Cookie> cookies, CookieDispatcher dispatcher) {
        boolean isSuccess = false;
        if (cookies != null && !cookies.isEmpty() && mDatabase != null) {
            // One array is reused for every row, because fillInsertArguments overwrites all nine
            // slots each time.
            Object[] args = new Object[INSERT_ARGUMENTS_COUNT];
            synchronized (LOCK) {
                boolean hasTransaction = false;
                Date date = new Date();
                try {
                    for (Cookie cookie : cookies) {
                        if (!cookie.isExpired(date)) {
                            int persistent = applyDispatcher(cookie, dispatcher);
                            if (persistent != 0) {
                                if (!hasTransaction) {
                                    mDatabase.beginTransaction();
                                    hasTransaction = true;
                                }
                                fillInsertArguments(args, cookie, persistent);
                                mDatabase.execSQL(SQL_REPLACE_INTO, args);
                            }
                        }
                    }
                    if (hasTransaction) {
                        mDatabase.setTransactionSuccessful();
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    isSuccess = false;
                    Log.e(TAG, "Failed to insert cookies.", e);
                } finally {
                    if (hasTransaction) {
                        endTransactionQuietly(mDatabase);
                    }
                }
            }
        }

        return isSuccess;
    }

    /**
     * A negative formatted date deletes nothing and returns 0; otherwise it returns the number of
     * rows removed.
     */
    public int deleteExpired(Date date) {
        int expiration = SQLiteUtil.formatDate(date);
        int result = 0;
        if (expiration >= 0 && mDatabase != null) {
            synchronized (LOCK) {
                try {
                    result = mDatabase.delete(TABLE_NAME, WHERE_CLAUSE_EXPIRED, new String[]{String.valueOf(expiration)});
                } catch (Exception e) {
                    Log.e(TAG, "Failed to delete expired cookies.", e);
                }
            }
        }
        return result;
    }

    public void clear(boolean includePersistent) {
        if (mDatabase != null) {
            // A null where clause makes delete remove every row; otherwise only rows whose
            // persistent flag holds the false value are removed.
            String whereClause = includePersistent ? null : WHERE_CLAUSE_EXCEPT_PERSISTENT;
            synchronized (LOCK) {
                try {
                    mDatabase.delete(TABLE_NAME, whereClause, null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to delete cookies.", e);
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when there are no rows, no database, or the query fails;
     * the cursor is closed on every path.
     */
    private ArrayList<Cookie> rawQuery(String sql, String[] selectionArgs) {
        ArrayList<Cookie> cookies = null;
        if (mDatabase != null) {
            synchronized (LOCK) {
                Cursor cursor = null;
                try {
                    cursor = mDatabase.rawQuery(sql, selectionArgs);
                    if (cursor.moveToFirst()) {
                        cookies = new ArrayList<Cookie>();
                        // Column positions are looked up once per cursor rather than once per row.
                        ColumnIndexes indexes = new ColumnIndexes(cursor);
                        do {
                            cookies.add(generateCookie(cursor, indexes));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to query cookie.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return cookies;
    }

    /**
     * If the first open throws, the file is deleted and opened once more; an exception from that
     * second try, or a failed delete, reaches getInstance, which logs it and leaves the database
     * null.
     */
    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase result = null;
        try {
            result = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            // Delete the database if opening failed, so that it can be recreated.
            if (context.deleteDatabase(DATABASE_NAME)) {
                result = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            } else {
                throw e;
            }
        }
        if (result == null) {
            throw new SQLiteException("Instance of database is null.");
        }
        return result;
    }

    /**
     * Version 0 is treated as a brand-new file, so only the CREATE runs; any other mismatch drops
     * the table and all stored cookies first.
     */
    private static void upgrade(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder(251);
        int oldVersion = database.getVersion();
        if (oldVersion != 0) {
            builder.append("Upgrading database from version ").append(oldVersion);
            builder.append(" to ").append(DATABASE_VERSION).append(", which will destroy ");
            builder.append("all old data.");
            Log.w(TAG, builder.toString());
            builder.setLength(0);
            builder.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";");
            database.execSQL(builder.toString());
            builder.setLength(0);
        }
        builder.append("CREATE TABLE ").append(TABLE_NAME).append("(");
        builder.append(COLUMN_NAME).append(" TEXT NOT NULL,");
        builder.append(COLUMN_DOMAIN).append(" TEXT,").append(COLUMN_PATH).append(" TEXT,");
        builder.append(COLUMN_VALUE).append(" TEXT,").append(COLUMN_COMMENT).append(" TEXT,");
        builder.append(COLUMN_SECURE).append(" TINYINT DEFAULT '");
        builder.append(SQLiteUtil.formatBoolean(false)).append("',");
        builder.append(COLUMN_PERSISTENT).append(" TINYINT DEFAULT '");
        builder.append(SQLiteUtil.formatBoolean(false)).append("',");
        builder.append(COLUMN_VERSION).append(" INTEGER DEFAULT '").append('0').append("',");
        builder.append(COLUMN_EXPIRATION).append(" INTEGER DEFAULT '").append('-').append("1', ");
        // Path is not part of the key, so two cookies with the same name and domain but different
        // paths replace each other.
        builder.append("UNIQUE (");
        builder.append(COLUMN_NAME).append(',').append(COLUMN_DOMAIN);
        builder.append(") ON CONFLICT REPLACE);");
        database.execSQL(builder.toString());
        database.setVersion(DATABASE_VERSION);
    }

    /**
     * The persistent column is written but not read back, so returned cookies carry no record of
     * it.
     */
    private static Cookie generateCookie(Cursor cursor, ColumnIndexes indexes) {
        BasicClientCookie cookie = new BasicClientCookie(cursor.getString(indexes.nameIndex), cursor.getString(indexes.valueIndex));
        cookie.setDomain(cursor.getString(indexes.domainIndex));
        cookie.setPath(cursor.getString(indexes.pathIndex));
        cookie.setComment(cursor.getString(indexes.commentIndex));
        cookie.setVersion(cursor.getInt(indexes.versionIndex));
        cookie.setSecure(SQLiteUtil.parseBoolean(cursor.getInt(indexes.secureIndex)));
        cookie.setExpiryDate(SQLiteUtil.parseDate(cursor.getInt(indexes.expirationIndex)));
        return cookie;
    }

    @SuppressWarnings("ConstantConditions")
    private static void fillInsertArguments(Object[] args, Cookie cookie, int persistent) {
        args[0] = cookie.getName();
        args[1] = formatDomain(cookie.getDomain());
        args[2] = cookie.getPath();
        args[3] = cookie.getValue();
        args[4] = cookie.getComment();
        args[5] = SQLiteUtil.formatBoolean(cookie.isSecure());
        args[6] = SQLiteUtil.formatBoolean(parsePersistent(persistent));
        args[7] = cookie.getVersion();
        args[8] = SQLiteUtil.formatDate(cookie.getExpiryDate());
    }

    private static void endTransactionQuietly(SQLiteDatabase database) {
        // Checking inTransaction avoids calling endTransaction when no transaction is open, and
        // failures are only logged so they do not hide the caller's result.
        if (database != null && database.inTransaction()) {
            try {
                database.endTransaction();
            } catch (Exception e) {
                Log.e(TAG, "Failed to end transaction during inserting.", e);
            }
        }
    }

    /**
     * With no dispatcher, every cookie gets 1: it is stored but not marked persistent. A result of
     * 0 means the cookie is skipped.
     */
    private static int applyDispatcher(Cookie cookie, CookieDispatcher dispatcher) {
        return dispatcher == null ? 1 : dispatcher.dispatch(cookie);
    }

    /**
     * Trims the path and adds a trailing slash, so "/docs" becomes "/docs/"; a blank path becomes
     * null and adds no condition.
     */
    private static String formatPath(String path) {
        if (path == null) {
            return null;
        } else {
            path = path.trim();
            int length = path.length();
            if (length == 0) {
                path = null;
            } else {
                if (path.charAt(length - 1) != '/') {
                    path += "/";
                }
            }
            return path;
        }
    }

    private static String formatDomain(String domain) {
        if (domain != null) {
            domain = domain.trim();
            if (domain.length() == 0) {
                domain = null;
            } else {
                // Locale.US keeps lowercasing the same on every device locale, so stored and
                // queried domains compare equal.
                domain = domain.toLowerCase(Locale.US);
            }
        }
        return domain;
    }

    // A dispatch result of 2 marks the cookie as persistent.
    private static boolean parsePersistent(int result) {
        return result == 2;
    }

    /**
     * Holds the cursor column positions for the fields a cookie is rebuilt from.
     */
    private static final class ColumnIndexes {

        private final int nameIndex;

        private final int domainIndex;

        private final int pathIndex;

        private final int valueIndex;

        private final int commentIndex;

        private final int secureIndex;

        private final int versionIndex;

        private final int expirationIndex;

        ColumnIndexes(Cursor c) {
            nameIndex = c.getColumnIndex(COLUMN_NAME);
            domainIndex = c.getColumnIndex(COLUMN_DOMAIN);
            pathIndex = c.getColumnIndex(COLUMN_PATH);
            valueIndex = c.getColumnIndex(COLUMN_VALUE);
            commentIndex = c.getColumnIndex(COLUMN_COMMENT);
            secureIndex = c.getColumnIndex(COLUMN_SECURE);
            versionIndex = c.getColumnIndex(COLUMN_VERSION);
            expirationIndex = c.getColumnIndex(COLUMN_EXPIRATION);
        }

    }

}
