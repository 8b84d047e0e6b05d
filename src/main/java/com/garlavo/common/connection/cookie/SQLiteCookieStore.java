/*
 * Puts the shared SQLiteCookieDatabase behind HttpClient's CookieStore interface. The current
 * dispatcher goes with every insert and decides whether each cookie is stored and whether it is
 * persistent.
 */
package com.garlavo.common.connection.cookie;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class SQLiteCookieStore implements CookieStore {

    private static final List<Cookie> EMPTY_COOKIES = Collections.unmodifiableList(new ArrayList<Cookie>());

    private final SQLiteCookieDatabase mCookieDatabase;

    /**
     * Volatile so a dispatcher set on one thread is seen by inserts running on others.
     */
    private volatile CookieDispatcher mCookieDispatcher;

    public SQLiteCookieStore(Context context) {
        mCookieDatabase = SQLiteCookieDatabase.getInstance(context);
    }

    @Override
    public void addCookie(Cookie cookie) {
        mCookieDatabase.insert(cookie, mCookieDispatcher);
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = mCookieDatabase.query();
        // The database returns null when there are no rows, so callers always get a list, which
        // here cannot be modified.
        return cookies == null ? EMPTY_COOKIES : cookies;
    }

    @Override
    public boolean clearExpired(Date date) {
        // Reports true only when at least one row was actually deleted.
        return mCookieDatabase.deleteExpired(date) > 0;
    }

    @Override
    public void clear() {
        // The interface's clear removes persistent cookies too.
        clear(true);
    }

    public void setCookieDispatcher(CookieDispatcher cookieDispatcher) {
        mCookieDispatcher = cookieDispatcher;
    }

    public void addCookies(Collection<Cookie> cookies) {
        mCookieDatabase.insert(cookies, mCookieDispatcher);
    }

    public void clear(boolean includePersistent) {
        mCookieDatabase.clear(includePersistent);
    }

    public List<Cookie> getCookiesByDomain(String domain) {
        // Unlike getCookies, this can return null when nothing matches or the query fails.
        return mCookieDatabase.queryExactly(domain);
    }

}
