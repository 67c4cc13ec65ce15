package com.cynovik;

import androidx.core.util.AtomicFile;

import java.io.File;

/**
 * androidx AtomicFile under the name SaveFileHelper uses: a write becomes visible only with
 * finishWrite, and failWrite keeps the previous file.
 */
public class AtomicFileHelper extends AtomicFile {

    public AtomicFileHelper(File baseName) {
        super(baseName);
    }
}
