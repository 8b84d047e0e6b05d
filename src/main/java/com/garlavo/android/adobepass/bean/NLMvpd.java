/*
 * Describes one TV provider as the login page lists it and as the account matches the signed-in id
 * against it. CommonParser fills the fields by reflection, except logoServer, which the account
 * sets from the config in init; getLogoUrl joins the two.
 */
package com.garlavo.android.adobepass.bean;

import com.garlavo.android.adobepass.interfaces.NLMvpdSupporter;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

/**
 * A TV provider (MVPD) of the white list, filled from its attributes or child elements: id, name,
 * enable, show, androidLink and logoLightBg. The logo is a URL, or a file name on the MVPD image
 * server.
 */
public class NLMvpd implements CommonParser.IXMLObject, Serializable, NLMvpdSupporter {

    private static final long serialVersionUID = 3264016797470153270L;

    private String id;

    private String name;

    private boolean enable;

    private boolean show;

    private String androidLink;

    private String logoLightBg;

    /**
     * Skipped by the parser; the account sets it.
     */
    @AutoFill(ignore = true)
    private String logoServer;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Disabled providers are listed but can't be picked.
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * Hidden providers are left out of the list.
     */
    public boolean isShow() {
        return show;
    }

    public String getAndroidLink() {
        return androidLink;
    }

    public void setLogoServer(final String server) {
        logoServer = server;
    }

    @Override
    public String getLogoUrl(final NLMvpdLogoType type) {
        final String logo = logoLightBg;
        // Returned as is when there is no logo, the logo already has a scheme, or no server is
        // set.
        if (logo == null || logo.contains("://") || logoServer == null) {
            return logo;
        }
        // Exactly one slash joins them: server "s" or "s/" with logo "a.png" both give "s/a.png".
        return logoServer.endsWith("/") ? logoServer + logo : logoServer + "/" + logo;
    }
}
