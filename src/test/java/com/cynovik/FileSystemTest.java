package com.cynovik;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J17's files: the event queue is written to and read back from disk through FileSystem. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSystemTest {

    private String path;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileSystem.setContext(app);
        path = app.getFilesDir() + "/fnx/logs/1";
        FileSystem.tryWriteJson(path, Arrays.asList(1, 2));
    }

    @Test
    public void lastModifiedFileIsTheFileLastWritten() {
        assertEquals(new File(path), FileSystem.tryGetLastModifiedFile());
    }
}
