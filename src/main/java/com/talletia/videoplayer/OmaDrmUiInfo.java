package com.talletia.videoplayer;

/**
 * What the player shows for a protected file. drmUiTheme: -1 no usable rights, 2 CD-locked,
 * 3 SD-locked (rights can be bought at drmRightsIssuer), 4 counts, 5 interval, 7 playable.
 */
public class OmaDrmUiInfo {
    public int drmUiTheme = -1;
    public String drmUiString;
    public String drmRightsIssuer;
    public boolean hasVerifyRO;

    @Override
    public String toString() {
        return "OmaDrmUiInfo theme=" + drmUiTheme + " string=" + drmUiString + " rightsIssuer="
                + drmRightsIssuer + " hasVerifyRO=" + hasVerifyRO;
    }
}
