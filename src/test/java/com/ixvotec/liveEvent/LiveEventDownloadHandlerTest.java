/*
 * Serves live-event zips from a MockWebServer and has the game request them through
 * NativeUtil.DownloadLEAsset, then waits for ShadowNativeUtil to record the success call or for
 * the shared LiveEventDownloadHandler to return to Idle. The zip helper builds archives in memory
 * from name and text pairs, so each test controls entry names, folder entries and size. Checks
 * cover the unzipped layout in the event's folder with __MACOSX and .DS_Store entries left out, a
 * file whose folder has no entry, a 404, a truncated archive kept on disk, and a read of a folder
 * through KaFileManager giving null.
 */
package com.ixvotec.liveEvent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.sharedlibs.KaFileManager;
import com.alvolor.sharedlibs.Requests;
import com.ixvotec.liveEvent.LiveEventDownloadHandler.LiveEventDownloadHandlerStatus;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game asks for a live event's zip; it is downloaded, unzipped into the event's folder, and the game is told. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class LiveEventDownloadHandlerTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Shut down after each test so no server or queued response carries over.
        server.shutdown();
    }

    /**
     * Arguments alternate name and text; an odd count would index past the end. A name ending in a
     * slash with empty text becomes a folder entry.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, so the bytes are taken only after
        // the try block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void eventZipIsUnzippedIntoItsFolderAndTheGameIsTold() throws Exception {
        // Besides the rules and a png under an img folder entry, the archive holds __MACOSX and
        // .DS_Store entries that must not appear in the event's folder.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip(
                "rules.json", "{\"boss\":1}", "img/", "", "img/pumpkin.png", "png", "__MACOSX/._rules.json", "x", ".DS_Store", "x"))));
        server.start();

        NativeUtil.DownloadLEAsset(server.url("/le/halloween.zip").toString(), "halloween");
        // Polls up to 1000 times 10 ms apart, about ten seconds at most, idling the main looper
        // each time so a callback posted there can run.
        for (int i = 0; i < 1000 && !ShadowNativeUtil.calls.contains("onDownloadLEAssetSuccess:halloween"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowNativeUtil.calls.contains("onDownloadLEAssetSuccess:halloween"));

        LiveEventDownloadHandler handler = LiveEventDownloadHandler.getSharedInstance();
        assertTrue(handler.hasFilesDownloaded("halloween"));
        File[] files = handler.getDownloadedFiles("halloween");
        // Sorting by path puts img before rules.json, which the indexes below rely on.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"img", "rules.json"}, Arrays.stream(files).map(File::getName).toArray());
        assertArrayEquals("{\"boss\":1}".getBytes("UTF-8"), Files.readAllBytes(files[1].toPath()));
        assertTrue(new File(files[0], "pumpkin.png").isFile());
    }

    @Test
    public void fileInAFolderWithoutAnEntryForTheFolderIsUnzipped() throws Exception {
        // Only the file entry is present, so the img folder has to be made for it when unzipping.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("img/egg.png", "png"))));
        server.start();

        NativeUtil.DownloadLEAsset(server.url("/le/easter.zip").toString(), "easter");
        // waitUntil returns once the condition holds or it gives up; the assertion after it tells
        // which.
        Requests.waitUntil(() -> ShadowNativeUtil.calls.contains("onDownloadLEAssetSuccess:easter"));
        assertTrue(ShadowNativeUtil.calls.contains("onDownloadLEAssetSuccess:easter"));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "easter/img/egg.png").isFile());
    }

    @Test
    public void failedDownloadLeavesTheHandlerIdle() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();

        NativeUtil.DownloadLEAsset(server.url("/le/gone.zip").toString(), "gone");
        LiveEventDownloadHandler handler = LiveEventDownloadHandler.getSharedInstance();
        // The handler is already Running when the call returns, so the download goes on in the
        // background.
        assertEquals(LiveEventDownloadHandlerStatus.Running, handler.getLiveEventDownloadHandlerStatus());
        Requests.waitUntil(() -> handler.getLiveEventDownloadHandlerStatus() == LiveEventDownloadHandlerStatus.Idle);
        assertEquals(LiveEventDownloadHandlerStatus.Idle, handler.getLiveEventDownloadHandlerStatus());
        assertFalse(ShadowNativeUtil.calls.contains("onDownloadLEAssetSuccess:gone"));
    }

    @Test
    public void archiveCutShortIsKeptWhenItFailsToUnzip() throws Exception {
        StringBuilder rules = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            rules.append(i).append(',');
        }
        byte[] zip = zip("rules.json", rules.toString());
        // Only the first half is served, so the central directory at the end of the zip is missing
        // and unzipping fails.
        byte[] cut = Arrays.copyOf(zip, zip.length / 2);
        server.enqueue(new MockResponse().setBody(new Buffer().write(cut)));
        server.start();

        NativeUtil.DownloadLEAsset(server.url("/le/spring.zip").toString(), "spring");
        LiveEventDownloadHandler handler = LiveEventDownloadHandler.getSharedInstance();
        Requests.waitUntil(() -> handler.getLiveEventDownloadHandlerStatus() == LiveEventDownloadHandlerStatus.Idle);
        assertFalse(ShadowNativeUtil.calls.contains("onDownloadLEAssetSuccess:spring"));
        // The served bytes are kept unchanged as liveEventTmp.zip in the event's folder.
        File archive = new File(RuntimeEnvironment.getApplication().getFilesDir(), "spring/liveEventTmp.zip");
        assertArrayEquals(cut, Files.readAllBytes(archive.toPath()));
    }

    @Test
    public void readThatFailsGivesNoContents() {
        // A folder where the file to read should be makes the read fail, and readFromInternal
        // answers null.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "summer/img");
        assertTrue(folder.mkdirs());
        assertNull(new KaFileManager().readFromInternal(RuntimeEnvironment.getApplication(), "summer", "img"));
    }
}
