/*
 * Assigns each cookie an integer type by testing it against a linked list of name and domain
 * rules. New rules go to the head of the list, so dispatch tries the newest rule first and returns
 * the first match's type, or 1 when none matches.
 */
package com.garlavo.common.connection.cookie.impl;

import com.garlavo.common.connection.cookie.CookieDispatcher;

import org.apache.http.cookie.Cookie;

public class MappedCookieDispatcher implements CookieDispatcher {

    private static class Rule {
        final int type;
        final String name;
        final String domain;
        Rule next;

        Rule(String name, String domain, int type) {
            this.type = type;
            this.name = name;
            this.domain = formatDomain(domain);
        }

        /**
         * A rule without a name matches any cookie name. Domains must be equal after trimming,
         * ignoring case, and a null domain counts as empty on either side.
         */
        boolean match(String name, String domain) {
            return (this.name == null || this.name.equals(name))
                    && this.domain.equalsIgnoreCase(formatDomain(domain));
        }

        private static String formatDomain(String domain) {
            return domain != null ? domain.trim() : "";
        }
    }

    private Rule mHeader;

    @Override
    public int dispatch(Cookie cookie) {
        synchronized (this) {
            if (mHeader != null) {
                final String name = cookie.getName();
                final String domain = cookie.getDomain();
                for (Rule rule = mHeader; (rule != null); rule = rule.next) {
                    if (rule.match(name, domain)) {
                        return rule.type;
                    }
                }
            }
            return 1;
        }
    }

    public void add(String usage, int type) {
        add(null, usage, type);
    }

    public void add(String name, String usage, int type) {
        final Rule rule = new Rule(name, usage, type);
        synchronized (this) {
            rule.next = mHeader;
            mHeader = rule;
        }
    }

}
