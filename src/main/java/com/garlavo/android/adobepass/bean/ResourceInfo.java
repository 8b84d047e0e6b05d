package com.garlavo.android.adobepass.bean;

import java.io.Serializable;

/**
 * The protected resource a media token is asked for; sent along when the token is validated.
 */
public class ResourceInfo implements Serializable {

    private static final long serialVersionUID = -2969380932167254641L;

    private final String mResourceId;

    public ResourceInfo(final String resourceId) {
        mResourceId = resourceId;
    }

    public String getResourceId() {
        return mResourceId;
    }
}
