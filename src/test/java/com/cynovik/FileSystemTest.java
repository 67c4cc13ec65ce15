/*
 * Writes a two-number JSON list through FileSystem into a nested folder under the app's files
 * directory before each test, then checks that this file is reported as the last modified one and
 * that reading it back gives the numbers without leaving the file open.
 */
package com.cynovik;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The event queue is written to and read back from disk through FileSystem. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSystemTest {

    private String path;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileSystem.setContext(app);
        // setContext comes first so FileSystem has a context before the write.
        path = app.getFilesDir() + "/fnx/logs/1";
        FileSystem.tryWriteJson(path, Arrays.asList(1, 2));
    }

    @Test
    public void lastModifiedFileIsTheFileLastWritten() {
        assertEquals(new File(path), FileSystem.tryGetLastModifiedFile());
    }

    /** No open handle on the file is left behind: the process's open files are listed in /proc/self/fd. */
    @Test
    public void readingJsonLeavesTheFileClosed() throws Exception {
        // The numbers come back as Long, so the expected list uses 1L and 2L; Integer values would
        // not compare equal.
        assertEquals(Arrays.asList(1L, 2L), FileSystem.tryReadJSON(path, null));
        // toRealPath resolves links so the path can match the link targets read from
        // /proc/self/fd.
        Path file = Paths.get(path).toRealPath();
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            assertEquals(0, handles.filter(fd -> file.toString().equals(readLink(fd))).count());
        }
    }

    /**
     * A descriptor that is not a link, or is closed while listing, gives null, which never equals
     * the file's path.
     */
    private static String readLink(Path fd) {
        try {
            return Files.readSymbolicLink(fd).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
