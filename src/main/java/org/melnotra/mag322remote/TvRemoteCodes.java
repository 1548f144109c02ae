/*
 * Looks up a vendor's code array by resource name at run time and hands out its first five entries
 * by position.
 */
package org.melnotra.mag322remote;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

// A TV vendor's Pronto codes, from the string array named after the vendor: power, input, mute, vol+, vol-
public class TvRemoteCodes
{
    private final String[] codes;

    public TvRemoteCodes(Context context, String vendor)
    {
        Resources res = context.getResources();
        // Lowercasing with Locale.ROOT lets vendor "LG" find array "lg" whatever the device locale
        // is.
        int id = res.getIdentifier(vendor.toLowerCase(Locale.ROOT), "array", context.getPackageName());
        // An unknown vendor gives id 0 and five nulls, so every getter returns null instead of
        // throwing.
        codes = id == 0 ? new String[5] : res.getStringArray(id);
    }

    public String getPowerCode() { return codes[0]; }

    public String getInputCode() { return codes[1]; }

    public String getMuteCode() { return codes[2]; }

    public String getVolumeUpCode() { return codes[3]; }

    public String getVolumeDownCode() { return codes[4]; }
}
