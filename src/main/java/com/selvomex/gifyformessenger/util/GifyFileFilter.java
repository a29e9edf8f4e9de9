/*
 * Accepts file names ending in _1x.mp4 in any letter case, lowercased with the US locale.
 */
package com.selvomex.gifyformessenger.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

final class GifyFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.toLowerCase(Locale.US).endsWith("_1x.mp4");
    }
}
