/*
 * Tests ParseFileUploader on a bare Activity: it must start a gallery pick, turn the pick's result
 * into the image's uri and a bitmap, and upload a ParseFile while reporting progress.
 * MediaStoreProvider answers the uploader's content query with the path held in picked. Registered
 * under the media authority, it offers a file path column. Under cloud it offers only an _id
 * column, and the test registers a stream for that uri instead.
 */
package com.torbenia.jui.parseHelper;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.torbenia.jui.Backend;
import com.torbenia.jui.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParseFileUploaderTest {
    /**
     * Static so the provider, which Robolectric creates itself, can read the file the test writes.
     */
    static File picked;

    /** The phone's media store, as far as the uploader asks it: the file of a picked image. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The single column is DATA only for the media authority and _id for any other, so
            // only media offers a file path; either way the one row holds picked's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"media".equals(uri.getAuthority()) ? MediaStore.Images.Media.DATA : "_id"});
            cursor.addRow(new Object[]{picked.getAbsolutePath()});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are ignored: insert gives null, and delete and update report 0 rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedImageComesBackAndUploads() throws Exception {
        Backend.signUp("Uploader", 30, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParseFileUploader uploader = new ParseFileUploader(activity);
        uploader.openFileSelectDialog();
        // The pick's request code is needed by getBitmap and getImageUri below.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 30 x 20 PNG in the cache dir; this is the file the provider's row points at.
        picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picked);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent result = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

        Bitmap bitmap = uploader.getBitmap(pick.requestCode, Activity.RESULT_OK, result);
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        assertEquals(result.getData(), uploader.getImageUri(pick.requestCode, Activity.RESULT_OK, result));
        // A request code other than the pick's, or a cancelled result, gives null.
        assertNull(uploader.getBitmap(pick.requestCode + 1, Activity.RESULT_OK, result));
        assertNull(uploader.getImageUri(pick.requestCode, Activity.RESULT_CANCELED, result));
        // A gallery without file paths hands out the image itself.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "cloud");
        Uri cloud = Uri.parse("content://cloud/7");
        shadowOf(activity.getContentResolver()).registerInputStream(cloud, new java.io.FileInputStream(picked));
        // The cloud uri has no DATA column, so its bytes come from the registered stream; a width
        // of 30 shows the same image was decoded.
        assertEquals(30, uploader.getBitmap(pick.requestCode, Activity.RESULT_OK, new Intent().setData(cloud)).getWidth());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final ParseFile file = new ParseFile("picked.png", png.toByteArray());
        final boolean[] saved = new boolean[1];
        final int[] progress = {0};
        // The save callback sets saved only when there is no error; progress keeps the last
        // percentage reported.
        uploader.uploadParseFile(file, new SaveCallback() {
            public void done(ParseException e) {
                saved[0] = e == null;
            }
        }, new ProgressCallback() {
            public void done(Integer percentDone) {
                progress[0] = percentDone;
            }
        });
        Wait.until("the upload", new Wait.Condition() {
            public boolean met() {
                return saved[0];
            }
        });
        assertTrue(file.getUrl().startsWith("http://127.0.0.1:1337/parse/files/"));
        // The last progress report is 100.
        assertEquals(100, progress[0]);
    }
}
