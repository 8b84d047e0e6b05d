/*
 * Adobe Pass configuration extended with the two resource ids checked by NFLAdobePassAccount and a
 * list of MVPD ids for which the redzone is hidden. The list is parsed once in the constructor.
 */
package com.garlavo.android.nfl.library.account.adobepass;

import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.common.util.StringUtil;

public class NFLAdobePassConfigration extends AdobePassConfigration {

    private static final long serialVersionUID = 7268087340253067974L;

    private final String      mResourcesIdNetworkRedzone;

    private final String      mResourcesIdNetwork;

    private final String[]    mHideRedZoneMVPDs;

    public NFLAdobePassConfigration(final String requestorId, final String secret, final int env, final String resourceIdRedzone, final String resourceIdNetwork,
                                    final String hideRedZoneMVPDs) {
        super(requestorId, secret, env);
        mResourcesIdNetworkRedzone = resourceIdRedzone;
        mResourcesIdNetwork = resourceIdNetwork;
        mHideRedZoneMVPDs = parser(hideRedZoneMVPDs);
    }

    /**
     * Blank input gives null, which needHideRedzone treats as an empty list. Otherwise the string
     * is split on commas with no trimming; "a,b," gives ["a","b"], because split drops trailing
     * empty strings.
     */
    private String[] parser(final String format) {
        if (StringUtil.isAllBlankSpace(format)) {
            return null;
        }

        return format.split(",");
    }

    public String getResourcesIdNetworkRedzone() {
        return mResourcesIdNetworkRedzone;
    }

    public String getResourcesIdNetwork() {
        return mResourcesIdNetwork;
    }

    public String[] getHideRedZoneMVPDs() {
        return mHideRedZoneMVPDs;
    }
}
