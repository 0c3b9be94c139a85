package com.lorrovio.calltoolboxpro;

import android.net.Uri;

/**
 * All three URIs share the authority com.lorrovio.calltoolboxpro.provider; only the table path
 * differs.
 */
public class ProviderUris {
    public static final Uri blockerLogsUri = Uri.parse("content://com.lorrovio.calltoolboxpro.provider/blocker_logs");
    public static final Uri numbersUri = Uri.parse("content://com.lorrovio.calltoolboxpro.provider/numbers");
    public static final Uri recordingsUri = Uri.parse("content://com.lorrovio.calltoolboxpro.provider/recordings");
}
