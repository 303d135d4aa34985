/*
 * Exercises the bundle store's download, check, unpack and preload paths against zips served
 * locally. ResManager is a singleton, so setUp sets up the core SDK against the application with a
 * preload folder and registers a listener that puts each finished download's error code and path
 * on a queue; download() starts one download and waits up to 10 s for that result. The tests then
 * read what the store keeps per pathId: an md5 record equal to the md5 of the bundle's URL, the
 * version from module_config.json, and whether a bundle exists.
 */
package com.tencent.up.nb.core.resdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.up.nb.TestServer;
import com.tencent.up.nb.core.NBCoreInit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {
    private final TestServer server = new TestServer();
    /**
     * Capacity 4: add throws IllegalStateException if more results pile up unread.
     */
    private final BlockingQueue<Object[]> finished = new ArrayBlockingQueue<>(4);
    private final IResDealResultListener listener = new IResDealResultListener() {
        @Override
        public void onResDownloadFinish(String url, int errorCode, String path) {
            // The queue carries the result from the thread that reports it to the waiting test
            // thread.
            finished.add(new Object[]{errorCode, path});
        }

        @Override
        public void onResDownloadProgress(String url, long current, long total) {
        }
    };
    /**
     * The same instance in every test, which is why tearDown removes the listener.
     */
    private final ResManager res = ResManager.getInstance();

    public ResManagerTest() throws Exception {
    }

    private static byte[] bundle(String version) throws Exception {
        // Only the version and the page text differ, so each version has its own md5.
        return TestServer.zip("module_config.json", "{\"moduleId\":\"home\",\"version\":\"" + version + "\"}",
                "js/index.android.js", "page " + version);
    }

    private static String md5(byte[] bytes) {
        return Encrypt.md5(new ByteArrayInputStream(bytes));
    }

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears slot 0 and puts the application in slot 1, unlike NBBaseContainerTest, which puts
        // the activity in slot 0.
        AppContexts.delete(0);
        AppContexts.put(1, app);
        // The preload directory given here is where the preload test writes its zip, under the g1
        // subfolder.
        NBCoreInit.initSDK(app, Files.getNBPath(), "home", false, 1, Files.getInnerFilesDir("grobot/preload"),
                new ArrayList<>(), "", null);
        res.addListener(listener);
    }

    @After
    public void tearDown() {
        res.removeListener(listener);
        server.close();
    }

    private Object[] download(String url, String md5) throws InterruptedException {
        res.downloadJsBundle(url, md5, "g1", false);
        // Gives null if nothing finishes within 10 s, and the caller's [0] then throws
        // NullPointerException.
        return finished.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aCheckedBundleIsUnpackedUnderItsPathIdAndReplacesTheOldOne() throws Exception {
        byte[] v1 = bundle("1");
        byte[] v2 = bundle("2");
        String url1 = server.serve("/v1.zip", "application/zip", v1);
        String url2 = server.serve("/v2.zip", "application/zip", v2);

        Object[] result = download(url1, md5(v1));
        assertEquals(0, result[0]);
        // The reported path ends with a separator, since the entry name is appended directly.
        String page = new String(java.nio.file.Files.readAllBytes(new File(result[1] + "js/index.android.js").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("page 1", page);
        // The store keys the installed bundle by the md5 of its URL, not of its bytes: the record
        // under g1 is md5(url1), and the version sits under g1/ plus that md5.
        assertEquals(Encrypt.md5(url1), res.getLocalResMD5("jsbundle", "g1"));
        assertEquals("1", res.getLocalResVersion("jsbundle", "g1/" + Encrypt.md5(url1)));

        assertEquals(0, download(url2, md5(v2))[0]);
        // Installing v2 under the same pathId removes v1.
        assertFalse(res.checkResExists(url1, md5(v1), "g1"));
        assertTrue(res.checkResExists(url2, md5(v2), "g1"));
        assertEquals(Encrypt.md5(url2), res.getLocalResMD5("jsbundle", "g1"));
    }

    @Test
    public void aBadMd5OrAFailedDownloadInstallsNothing() throws Exception {
        byte[] v1 = bundle("1");
        String url = server.serve("/v1.zip", "application/zip", v1);

        // A download whose md5 does not match gives -2 and a 404 gives -1; neither leaves a bundle
        // or an md5 record behind.
        assertEquals(-2, download(url, md5(bundle("other")))[0]);
        assertEquals(-1, download(url.replace("/v1.zip", "/missing.zip"), md5(v1))[0]);
        assertFalse(res.checkResExists(url, md5(v1), "g1"));
        assertEquals("", res.getLocalResMD5("jsbundle", "g1"));
    }

    @Test
    public void aPreloadedZipIsUsedOnlyWhenItsMd5Matches() throws Exception {
        byte[] v1 = bundle("1");
        // This URL is never served; only its md5 is used, to name the preloaded file.
        String url = "http://127.0.0.1:9/never-fetched.zip";
        // The preloaded file is named md5(url) + ".zip" inside the pathId's folder of the preload
        // directory.
        File zip = new File(Files.getInnerFilesDir("grobot/preload/g1"), Encrypt.md5(url) + ".zip");
        java.nio.file.Files.write(zip.toPath(), v1);

        // With a wrong md5 the preloaded zip does not count as preloaded.
        assertFalse(res.isBundlePackagePreloaded(url, md5(bundle("other")), "g1"));
        assertTrue(res.usePreloadBundleIfPossible(url, md5(v1), "g1"));
        assertTrue(res.checkResExists(url, md5(v1), "g1"));
        // Once the preload is installed, checkAndDownloadRes reports that no download is needed.
        assertFalse(res.checkAndDownloadRes(url, md5(v1), "g1", true).requireDownload);
    }
}
