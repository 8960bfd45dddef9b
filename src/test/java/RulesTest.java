/*
 * Checks lower-level rules against the running game, which is started once for the whole class:
 * locale fallback, keyed records in a record store, the geometry of a loaded track, name entry and
 * menu wrapping. All tests share that one game and its static settings, so a change one test makes
 * to GameSettings or BestTimes stays for the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on the running game.
 */
public class RulesTest
{
    @BeforeClass
    public static void start()
    {
        Phone.startToMenu();
    }

    @Test
    public void aLocaleWithoutATableFallsBackToEnglish()
    {
        // German has no table, so loading it falls back to English; an empty locale does the same.
        LocaleLoader.loadLocale("de");
        assertEquals("en", LocaleInfo.getLocale());
        assertEquals("Quick race", Strings.getString(1));
        LocaleLoader.loadLocale("");
        assertEquals("en", LocaleInfo.getLocale());
    }

    @Test
    public void recordsAreFoundAndOverwrittenByTheirKey() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("RulesTest", true);
        RecordStoreHelper.saveIntByKey(store, 13, 1);
        RecordStoreHelper.saveStringByKey(store, 14, "AB");
        // Saving key 13 again replaces its record instead of adding one, so two records remain.
        RecordStoreHelper.saveIntByKey(store, 13, 0);
        assertEquals(2, store.getNumRecords());
        int id = RecordStoreHelper.findRecordId(store, 13);
        // The overwritten record is 8 bytes long and now ends in 0, the value just saved.
        assertEquals(8, store.getRecord(id).length);
        assertEquals(0, store.getRecord(id)[7]);
        assertEquals(-1, RecordStoreHelper.findRecordId(store, 99));
        // An unknown key, a null store and, further down, a closed store all give -1.
        assertEquals(-1, RecordStoreHelper.findRecordId(null, 13));

        RecordStoreHelper.clearStore(store);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        assertEquals(-1, RecordStoreHelper.findRecordId(store, 13));
    }

    @Test
    public void checkpointLinesCrossTheRacingDirectionAndBordersFollowIt()
    {
        Track3D track = new Track3D();
        World world = new World();
        track.loadTrack(world, 1);
        assertEquals(12, track.getPointCount());
        assertEquals(4, track.powerupCount);
        float[] centre = new float[2], right = new float[2], left = new float[2], across = new float[2];
        track.getPoint(0, 0, centre);
        track.getPoint(1, 0, right);
        track.getPoint(2, 0, left);
        track.getPoint(3, 0, across);
        // Point type 3 is the vector from the right border point to the left one, and its length
        // is the track width.
        assertEquals(left[0] - right[0], across[0], 1e-5f);
        assertEquals(left[1] - right[1], across[1], 1e-5f);
        assertEquals(Track3D.TRACK_WIDTH, VectorMath.length2(across), 1e-5f);

        // Checkpoint 0 faces heading 180, down the y axis: a car past the line is beyond it that way.
        float[] ahead = { centre[0] - right[0], centre[1] - 0.1f - right[1] };
        float[] behind = { centre[0] - right[0], centre[1] + 0.1f - right[1] };
        assertTrue(VectorMath.isLeftOf(ahead, across));
        assertFalse(VectorMath.isLeftOf(behind, across));
        // Heading 180 drives along (0, -1); the borders into and out of checkpoint 0 run 15 degrees
        // either side of it (195 and 165), folded into 0-180.
        assertEquals(15.0f, track.getHeading(1, 0), 0.01f);
        assertEquals(165.0f, track.getHeading(2, 1), 0.01f);

        track.unload(world);
        // Unloading removes every node the track added to the world.
        assertEquals(0, world.getChildCount());
    }

    @Test
    public void nameEntryCyclesCharactersAndKeepsTheCursorInTheName()
    {
        // The result shows the name cut to 12 characters and upper-cased, with the dash shown as a
        // space.
        GameSettings.playerName = "ab-cdefghijklmn";
        NameEntry entry = new NameEntry(66, 53, Fonts.smallFont, null, null, "");
        // LEFT on the first character keeps the cursor there, so the two DOWN and three UP presses
        // act on it: a net step up turns A into B.
        key(entry, GameSettings.keyLeft);
        key(entry, GameSettings.keyDown);
        key(entry, GameSettings.keyDown);
        for (int i = 0; i < 3; i++)
        {
            key(entry, GameSettings.keyUp);
        }
        for (int i = 0; i < 15; i++)
        {
            // Fifteen RIGHT presses go past the end, yet the cursor stays on the twelfth
            // character, where DOWN turns K into J.
            key(entry, GameSettings.keyRight);
        }
        key(entry, GameSettings.keyDown);
        BestTimes.clearBestTimes();
        // Best times are cleared first, so the bestName checked below can only come from this
        // entry.
        entry.handleCommand(Navigation.cmdContinue, Phone.screen());
        assertEquals("BB CDEFGHIJJ", GameSettings.playerName);
        assertEquals("BB CDEFGHIJJ", BestTimes.bestName);
    }

    private static void key(NameEntry entry, int key)
    {
        // onFire reads the key from KeyState, so each key is set, handled and cleared in turn.
        KeyState.setKey(key);
        entry.onFire(Phone.screen());
        KeyState.clearKey(key);
    }

    @Test
    public void menusWrapRoundAndAReleasedMenuHasNoRows()
    {
        MainMenu menu = new MainMenu(Fonts.monoFont, null, null);
        // UP from the first of the seven rows wraps to the last (6), and DOWN from there wraps
        // back to 0.
        menu.moveUp();
        assertEquals(6, menu.getSelected());
        menu.moveDown();
        assertEquals(0, menu.getSelected());
        menu.release();
        // After release the menu has no rows left.
        assertEquals(0, menu.getItemCount());
    }
}
