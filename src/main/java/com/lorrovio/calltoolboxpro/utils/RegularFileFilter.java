/*
 * Accepts an entry only when File.isFile is true, which leaves out directories.
 */
package com.lorrovio.calltoolboxpro.utils;

import java.io.File;
import java.io.FileFilter;

class RegularFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return pathname.isFile();
    }
}
