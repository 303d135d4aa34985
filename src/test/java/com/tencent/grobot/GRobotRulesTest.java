/*
 * Checks the SDK's entry rules against the local server, recording game natives and host activity
 * from the base class. Each test drives a public entry point such as GRobot.showNativeView or
 * OtherBusiness.open. It then reads what reached the game from the recorded native calls, or looks
 * for tagged views in an activity's decor view. Where work runs on worker threads, it waits
 * through await, which also runs the main looper.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.view.ViewGroup;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.resdownload.ResManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class GRobotRulesTest extends GRobotTestBase {

    @Test
    public void badUserDataGivesTheGameCode1001AndTheGCloudEntryTakesTheXYForm() throws Exception {
        // Three bad inputs in turn: text that is not JSON, an entry with no openid, and the entry
        // taking a first argument of 1 with an empty gameId; each must give exactly one 1001
        // callback, with the messages checked below.
        GRobot.showNativeView("not json");
        GRobot.showNativeView("{\"gameId\":\"g1\"}");
        GRobot.showNativeView(1, "{\"gameId\":\"\",\"itopOpenId\":\"i1\"}");
        assertEquals(3, game.size());
        assertTrue(game.get(0), game.get(0).startsWith("globalCallback 1001 SessionsException: "));
        assertEquals("globalCallback 1001 EMPTY gameID or openID", game.get(1));
        assertEquals("globalCallback 1001 EMPTY gameID or itopOpenID", game.get(2));

        // With first argument 1 but the XY field names (openid rather than itopOpenId), the
        // current session must be an XYSession; skip(3) leaves out the three failures already
        // checked, so no further 1001 callback may follow.
        GRobot.showNativeView(1, "{\"gameId\":\"g9\",\"openid\":\"o9\"}");
        assertTrue(Sessions.get("current_session") instanceof XYSession);
        assertFalse(game.toString(), game.stream().skip(3).anyMatch(call -> call.startsWith("globalCallback 1001")));
        GRobot.closeGCloudView();
    }

    @Test
    public void gcloudFormKeepsItsFieldsAcrossTheParcelToThePageActivity() throws Exception {
        // The asserts show how the fields map: pathId joins gameId, pageId and oriented with
        // underscores ("g1", "p2", "L" give "g1_p2_L"), moduleName is the gameId and openid reads
        // itopOpenId.
        GCloudSession session = GCloudSession.parse("{\"gameId\":\"g1\",\"pageId\":\"p2\",\"oriented\":\"L\",\"itopOpenId\":\"i1\","
                + "\"voiceType\":\"v1\",\"debug\":1,\"tbsDisable\":1,\"isLandscape\":true,\"newActivity\":1,\"params\":\"x=1\"}");
        assertEquals("g1_p2_L", session.pathId());
        assertEquals("g1", session.moduleName());
        assertEquals("i1", session.openid());
        assertTrue(session.tbsDisable() && session.isLandscape() && session.isNewActivity() && session.checkValuePassed());

        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start; without it, reading would
        // begin past the written data.
        parcel.setDataPosition(0);
        GCloudSession back = GCloudSession.CREATOR.createFromParcel(parcel);
        // Equal toString output compares every printed field at once; the asserts after it check
        // fields read back through their own accessors.
        assertEquals(session.toString(), back.toString());
        assertEquals("i1", back.itopOpenId());
        assertEquals("v1", back.voiceType());
        assertTrue(back.tbsDisable());
    }

    @Test
    public void packagesCompareByUrlFileAndVersionButNotFileMd5() {
        // Equal despite fileMD5 "" against "f00d", but unequal when versionNo or urlMD5 differ.
        PackageInfo local = info("u1", "", "3");
        assertEquals(local, info("u1", "f00d", "3"));
        assertNotEquals(local, info("u1", "", "4"));
        assertNotEquals(local, info("u2", "", "3"));
    }

    /**
     * fileName always gets the same value as urlMD5, so these tests cannot tell which of the two
     * equality uses.
     */
    private static PackageInfo info(String urlMD5, String fileMD5, String version) {
        PackageInfo info = new PackageInfo();
        info.urlMD5 = urlMD5;
        info.fileName = urlMD5;
        info.fileMD5 = fileMD5;
        info.versionNo = version;
        return info;
    }

    @Test
    public void onlyHostsOnTheWhitelistOpen() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        routes.put("/v3/xiaoyue/sdk/setting/whitelist_v2", (Encrypt.md5("127.0.0.1_nbValidHost") + "\n").getBytes());
        byte[] pack = bundle(1);
        routes.put("/a.zip", pack);
        String md5 = Encrypt.md5(new ByteArrayInputStream(pack));
        String port = base.substring(base.lastIndexOf(':') + 1);

        // The first open asks for a path with no route (a 404); waiting for security.txt and the
        // 1104 callback puts the whitelist in place before the listed host is tried.
        OtherBusiness.open(other("w", base + "/none.zip", md5));
        await("whitelist fetched", () -> new File(host.getFilesDir(), "grobot/settings/security.txt").isFile()
                && game.contains("nbOpenCallback 1104 fetch url parse respone"));

        OtherBusiness.open(other("a", base + "/a.zip", md5));
        await("listed host opens", () -> game.contains("nbOpenCallback 0 "));
        assertTrue(((ViewGroup) host.getWindow().getDecorView()).findViewWithTag("TAG_OTHER_FG") != null);

        // A second activity becomes GRobot's current one, so any page opened from here on would
        // land in its decor view.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        GRobot.setActivity(other);
        String unlisted = "http://localhost:" + port + "/a.zip";
        OtherBusiness.open(other("b", unlisted, md5));
        // The bundle from the unlisted host is downloaded and verified, yet no page may appear;
        // the sleep and the extra idle in await give the open path time to finish first.
        await("bundle there", () -> ResManager.getInstance().checkResExists(unlisted, md5, "b"));
        Thread.sleep(200);
        await("settled", () -> true);
        assertNull(((ViewGroup) other.getWindow().getDecorView()).findViewWithTag("TAG_OTHER_FG"));
        // Still one success in all: the page opened from the listed host.
        assertEquals(1, count("nbOpenCallback 0 "));
    }

    @Test
    public void anOverlayPageClosesThroughItsClosePage() throws Exception {
        byte[] pack = bundle(1);
        routes.put("/a.zip", pack);
        OtherBusiness.open(other("a", base + "/a.zip", Encrypt.md5(new ByteArrayInputStream(pack))));
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        await("overlay page open", () -> decor.findViewWithTag("TAG_OTHER_FG") != null);

        NBBaseContainer page = (NBBaseContainer) decor.findViewWithTag("TAG_OTHER_FG");
        // Calls closePage directly through the page engine's module manager, with "m", the
        // moduleName other() puts in every request.
        page.mHippyEngine.getEngineContext().getModuleManager().callNativeMethod("JsCommonModule", "closePage", "m");
        await("overlay page gone", () -> decor.findViewWithTag("TAG_OTHER_FG") == null);
        assertEquals(1, count("nbCloseCallback 0 "));
    }

    @Test
    public void anOtherPackageOpensThoughAnotherDownloadOnTheManagerFailsFirst() throws Exception {
        byte[] pack = bundle(1);
        routes.put("/a.zip", pack);
        // The server holds the a.zip response until this latch counts down, so that download is
        // still running while another download on the shared manager fails.
        CountDownLatch download = new CountDownLatch(1);
        held.put("/a.zip", download);

        OtherBusiness.open(other("a", base + "/a.zip", Encrypt.md5(new ByteArrayInputStream(pack))));
        ResManager.getInstance().addListener(downloads);
        // A second download on the same singleton ResManager, for a path with no route; the
        // listener added just before records when it finishes.
        ResManager.getInstance().downloadJsBundle(base + "/none.zip", "", "b", false);
        await("other download failed", () -> finished.contains(base + "/none.zip"));
        download.countDown();
        await("package opens", () -> game.contains("nbOpenCallback 0 "));
        // The other download's failure must not reach this open as a 1104 callback.
        assertFalse(game.toString(), game.contains("nbOpenCallback 1104 fetch url parse respone"));
    }

    @Test
    public void otherDataThatIsNotJsonIsRejected() {
        OtherBusiness.open("not json");
        // Data that is not JSON gives exactly one 1102 callback and nothing else.
        assertEquals("[nbOpenCallback 1102 moduleId/moduleName is empty]", game.toString());
    }

    /**
     * Builds the OtherBusiness request with a fixed moduleName "m" and type 0; the values are
     * inserted without JSON escaping.
     */
    private static String other(String moduleId, String url, String md5) {
        return "{\"moduleName\":\"m\",\"moduleId\":\"" + moduleId + "\",\"type\":0,\"url\":\"" + url + "\",\"md5\":\"" + md5 + "\"}";
    }

    @Test
    public void aWebOpenModeWithoutAFallbackPageKeepsThePageContainer() throws Exception {
        // Open mode "1" with an empty fallback page url.
        openModeConfig("1", "");

        GRobot.showNativeView("{\"gameId\":\"g1\",\"openid\":\"o1\"}");
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        await("page container over the game", () -> decor.findViewWithTag("TAG_XY_FG") != null);
        // With no fallback url, no fallback web view is added; the XY page container shows
        // instead.
        assertNull(decor.findViewWithTag("TAG_FALLBACK_WEBVIEW"));
        GRobot.closeNativeView();
        await("page closed", () -> decor.findViewWithTag("TAG_XY_FG") == null);
    }
}
