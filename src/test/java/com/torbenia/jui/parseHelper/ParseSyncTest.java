/*
 * Checks that ParseSync, built from a fetched ParseObject, survives Java serialization and still
 * answers typed reads. A string, an int, a boolean, a byte array and an included user pointer come
 * back; a ParseFile field does not. Absent keys give empty defaults.
 */
package com.torbenia.jui.parseHelper;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenia.jui.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParseSyncTest {

    @Test
    public void aSavedObjectSurvivesSerializing() throws Exception {
        User owner = Backend.signUp("Sync", 44, 1);
        ParseObject saved = new ParseObject("SyncSample");
        saved.put("name", "sample");
        saved.put("count", 7);
        saved.put("open", true);
        saved.put("raw", new byte[]{1, 2, 3});
        saved.put("owner", owner);
        saved.put("file", new ParseFile("a.txt", new byte[]{4}));
        saved.save();
        // include("owner") fetches the user's own fields with the query; the nickname and age
        // checks on the copy read them.
        ParseObject loaded = ParseQuery.getQuery("SyncSample").include("owner").get(saved.getObjectId());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new ParseSync(loaded));
        ParseSync copy = (ParseSync) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("sample", copy.getString("name"));
        assertEquals(7, copy.getInt("count"));
        assertTrue(copy.getBoolean("open"));
        assertArrayEquals(new byte[]{1, 2, 3}, copy.getBytes("raw"));
        assertEquals("Sync", copy.getParseUser("owner").getString(User.USER_NICKNAME));
        assertEquals(44, copy.getParseUser("owner").getInt(User.USER_AGE));
        // The ParseFile field is dropped in the copy, so has reports false.
        assertFalse(copy.has("file"));
        // Missing keys give the defaults.
        assertEquals("", copy.getString("none"));
        assertEquals(0, copy.getInt("none"));
        assertFalse(copy.getBoolean("none"));
        assertEquals(0, copy.getBytes("none").length);
        assertNull(copy.getParseUser("none"));
    }
}
