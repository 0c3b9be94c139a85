/*
 * Accepts an entry only when File.isFile is true, which drops directories.
 */
package com.lorrovio.calltoolboxpro.utils;

import java.io.File;
import java.io.FileFilter;

class FileOnlyFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile();
    }
}
