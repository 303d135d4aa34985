/*
 * Covers note sharing, file sharing and album saving of the launcher activity. The share and URI
 * calls produce content URIs under the app's file provider, whose prefix is PROVIDER. The "files/"
 * or "cache/" segment that follows names the directory the file lives in. Share results reach the
 * engine as JSON text with errorCode and sessionId. Album saving is checked against a content
 * provider registered under the media store authority, which records inserts and writes, and
 * against the content resolver's shadow for the choice of MIME type.
 */
package com.tencent.tmgp.wuxia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Note share, file share and album saving of the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndFilesTest {
    @Rule public EngineMessages engine = new EngineMessages();

    /**
     * The file provider's URI prefix; the path segment after it names the root, such as files/ or
     * cache/.
     */
    private static final String PROVIDER = "content://com.tencent.tmgp.wuxia.fileprovider/";

    /** The provider keeps its roots for the process; each test has new app directories. */
    @Before
    public void newProcess() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Writes the text as UTF-8 into the given directory and returns the file.
     */
    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void noteShareRegistersWithTheManifestKeyAndSharesExistingFiles() throws Exception {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("XhsShareSdk.AppKey", "manifest-key");
        // The key is put into the manifest metadata of the installed package, where registration
        // reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;

        // With an empty key and true, registration succeeds (errorCode 0) using the manifest
        // value; with false, as in the next test, it reports -1.
        ApolloWuxia.InitXhsShareSdk("", true);
        assertEquals(0, new JSONObject(engine.last("GamePortal.OnXhsShareSdkRegister")).getInt("errorCode"));

        File image = write(activity.getFilesDir(), "shot.png", "png");
        // The paths are joined by "\n"; the missing file is dropped, so only the existing image is
        // sent.
        String session = ApolloWuxia.ShareXhsNoteImage("title", "text", image.getPath() + "\n/missing.png");
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // A file in getFilesDir maps to the files/ root of the provider.
        assertEquals(List.of(Uri.parse(PROVIDER + "files/shot.png")), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("title", sent.getStringExtra(Intent.EXTRA_TITLE));

        File video = write(activity.getCacheDir(), "clip.mp4", "mp4");
        // The missing cover path does not stop the share; only the video is sent, from the cache/
        // root.
        String videoSession = ApolloWuxia.ShareXhsNoteVideo("title", "text", video.getPath(), "/missing.png");
        sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(List.of(Uri.parse(PROVIDER + "cache/clip.mp4")), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        List<String> results = engine.of("GamePortal.OnXhsShareSdkCallback");
        // Each share returns a session id, and its result carries the same id, in the order the
        // shares were made.
        assertEquals(session, new JSONObject(results.get(0)).getString("sessionId"));
        assertEquals(videoSession, new JSONObject(results.get(1)).getString("sessionId"));
        assertEquals(0, new JSONObject(results.get(1)).getInt("errorCode"));
    }

    @Test
    public void noteShareWithoutKeyReportsErrors() throws Exception {
        Robolectric.buildActivity(ApolloWuxia.class).setup();

        ApolloWuxia.InitXhsShareSdk("", false);
        // Null title, text and paths must still return a session id and report -1 rather than
        // throw.
        String session = ApolloWuxia.ShareXhsNoteImage(null, null, null);

        assertEquals(-1, new JSONObject(engine.last("GamePortal.OnXhsShareSdkRegister")).getInt("errorCode"));
        JSONObject result = new JSONObject(engine.last("GamePortal.OnXhsShareSdkCallback"));
        assertEquals(session, result.getString("sessionId"));
        assertEquals(-1, result.getInt("errorCode"));
    }

    @Test
    public void filesAreSharedThroughTheReplayProvider() throws Exception {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        File replay = write(activity.getCacheDir(), "replay.mp4", "frames");

        // A cache file maps to the cache/ root.
        String uri = activity.FileToContentUri(replay.getPath());
        assertEquals(PROVIDER + "cache/replay.mp4", uri);
        try (Cursor c = activity.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            c.moveToFirst();
            // The provider reports the file's size, 6 bytes for "frames".
            assertEquals(6, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // A path outside the provider's roots gives "" rather than an error.
        assertEquals("", activity.FileToContentUri("/etc/hosts"));

        // The send goes through a chooser, whose inner SEND intent carries the same URI.
        assertTrue(activity.SendFile(replay.getPath()));
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(uri), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    /** The media store as the device has it: inserts get a row number, files come as descriptors. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<ContentValues> inserts = new ArrayList<>();
        final List<ContentValues> updates = new ArrayList<>();
        File file;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The values are copied so later changes by the caller cannot alter what was recorded.
            inserts.add(new ContentValues(values));
            // Row numbers count inserts from 1, so the first insert returns the collection URI
            // with "/1" appended.
            return Uri.withAppendedPath(uri, String.valueOf(inserts.size()));
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updates.add(values);
            return 1;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each opened URI gets a file named after its last segment plus ".media", and the last
            // one is kept for the test to read.
            file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".media");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * The save is not expected to query or delete, so these return null or 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    @Test
    public void saveToAlbumCopiesIntoTheDcimAlbum() throws Exception {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        File source = write(activity.getCacheDir(), "a.tmp", "pixels");
        // Registering under MediaStore.AUTHORITY routes the save's resolver calls to this
        // provider.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri expected = Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1");

        // The first insert gets row 1, so the returned URI is the primary images collection with
        // "/1" appended.
        assertEquals(expected.toString(), activity.SaveToAlbum(source.getPath(), "shot", "png", "Wuxia"));

        ContentValues inserted = media.inserts.get(0);
        assertEquals("shot.png", inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The album folder is placed under DCIM as a relative path.
        assertEquals("DCIM/Wuxia", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("pixels", Files.readString(media.file.toPath()));
        // After the bytes are written, an update sets IS_PENDING to 0.
        assertEquals(Integer.valueOf(0), media.updates.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // A missing source file gives "".
        assertEquals("", activity.SaveToAlbum("/missing", "shot", "png", "Wuxia"));
    }

    @Test
    public void albumMimeTypeChoosesTheCollection() throws Exception {
        ApolloWuxia activity = Robolectric.buildActivity(ApolloWuxia.class).setup().get();
        File source = write(activity.getCacheDir(), "a.tmp", "data");
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri video = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // Each case is an extension, the expected MIME type and the expected collection: the case
        // of the extension does not matter, M4V counts as video/mp4, and gif is stored with no
        // MIME type in the images collection.
        Object[][] cases = {
                {"JPG", "image/jpeg", images}, {"heic", "image/heic", images}, {"mp4", "video/mp4", video},
                {"M4V", "video/mp4", video}, {"gif", null, images},
        };
        // The save is expected to go through the application context's resolver, so the test reads
        // that resolver's shadow.
        ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
        for (int i = 0; i < cases.length; i++) {
            // An output stream is registered at the URI the test expects the i-th insert to get,
            // the collection with row i + 1, so the copy has somewhere to write.
            shadowOf(contentResolver).registerOutputStream(Uri.parse(cases[i][2] + "/" + (i + 1)), new ByteArrayOutputStream());
            activity.SaveToAlbum(source.getPath(), "f", (String) cases[i][0], "Wuxia");
            ShadowContentResolver.InsertStatement insert = shadowOf(contentResolver).getInsertStatements().get(i);
            // The extension is the assertion message, and the MIME type and target URI of the i-th
            // insert are compared together.
            assertArrayEquals((String) cases[i][0], new Object[] {cases[i][1], cases[i][2]},
                    new Object[] {insert.getContentValues().getAsString("mime_type"), insert.getUri()});
        }
    }
}
