/*
 * Integration tests for play: a whole song hit on time, with its best score surviving a restart;
 * how notes are filtered into fruits; MIDI parsing and the validity check; and the hit,
 * juice-bonus, clearing, monkey and success rules. Several tests lay out their own field with
 * field and caught, then press keys against a known game time instead of playing a real song. Each
 * of those tests puts GameState back to MENU_Game at the end so that logic stops working on that
 * field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/** Playing a song, and the rules of the game it rests on. */
public class PlayIT extends Phone {
    /** Chooses song 1 at the easiest difficulty from the title menu and waits for the ready screen. */
    static void chooseFirstSong() throws Exception {
        // The two LEFTs widen the gap between fruits before the preview opens, so the fruits are
        // far enough apart to be hit one by one.
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("GameState", Tools.ZhunBei);
    }

    @Test
    public void playingASongEndsInSuccessAndKeepsTheBestScoreAfterARestart() throws Exception {
        chooseFirstSong();
        long[] times = (long[]) Phone.get("guoziTime");
        byte[] lanes = (byte[]) Phone.get("guoziLane");
        int fruits = Phone.num("guoziNum");
        assertTrue(fruits > 20);
        Phone.keys(Phone.FIRE);
        assertEquals(Tools.GT_Game, Phone.num("GameState"));
        long start = (Long) Phone.get("startTime");
        for (int i = 0; i < fruits; i++) {
            // The test sleeps until each fruit is due, counted from startTime, then presses its
            // lane's key, '1' + lane.
            Thread.sleep(Math.max(0, start + times[i] - System.currentTimeMillis()));
            Phone.keys('1' + lanes[i]);
        }
        Phone.waitFor("GameState", Tools.GameEnd);
        assertTrue((Boolean) Phone.get("success"));
        assertEquals(fruits, Phone.num("hits"));
        assertEquals(0, Phone.num("houzi"));
        int score = Phone.num("score");
        // Each hit scores 10, and each tenth hit fills the tube for at least 100 more; for
        // example, 25 fruits give at least 250 + 200.
        assertTrue(score >= 10 * fruits + 100 * (fruits / 10));
        assertEquals(score, ((int[]) Phone.get("paiHang"))[1]);
        Phone.keys(Phone.FIRE);
        Phone.waitFor("GameState", Tools.MENU_Game);
        assertFalse((Boolean) Phone.get("gameStarted"));

        // boot starts a new MIDlet on the same in-memory record store, so the best score must come
        // back from storage.
        Phone.boot();
        assertEquals(score, ((int[]) Phone.get("paiHang"))[1]);
    }

    @Test
    public void fruitsKeepOnlyNotesAtLeastMinJiangeApart() throws Exception {
        chooseFirstSong();
        long[] notes = ((long[][]) Phone.get("ParseMIDI.track_rhythm"))[Phone.num("ParseMIDI.playTrack")];
        long[] times = (long[]) Phone.get("guoziTime");
        int kept = 0;
        for (long note : notes) {
            // The filter is redone here from the parsed notes and must produce exactly the kept
            // times in order.
            if (kept == 0 || note - times[kept - 1] >= Phone.num("MinJiange")) {
                assertEquals(note, times[kept++]);
            }
        }
        assertEquals(kept, Phone.num("guoziNum"));
        // At least one note is dropped, so the filter was actually applied to this song.
        assertTrue(kept < notes.length);
        Phone.keys(Phone.FIRE, Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        Phone.waitFor("GameState", Tools.MENU_Game);
    }

    /**
     * A format-1 file at 500 ms a beat of 480 ticks: a nameless tempo track, no kala track, and a
     * melody whose notes at 0, 480 and 960 ticks end by note-ons of velocity 0 and a note-off.
     */
    static final int[] MELODY = {
        'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0x01, 0xE0,
        'M', 'T', 'r', 'k', 0, 0, 0, 11, 0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0xFF, 0x2F, 0,
        'M', 'T', 'r', 'k', 0, 0, 0, 43, 0, 0xFF, 0x03, 6, 'M', 'e', 'l', 'o', 'd', 'y',
        0, 0x90, 60, 64, 0x81, 0x70, 0x90, 60, 0, 0x81, 0x70, 0x90, 62, 64, 0x81, 0x70, 0x90, 62, 0,
        0x81, 0x70, 0x90, 64, 64, 0x81, 0x70, 0x80, 64, 0, 0, 0xFF, 0x2F, 0};

    @Test
    public void aSongIsParsedWholeAndACutFileIsNotValid() throws Exception {
        byte[] file = new byte[MELODY.length];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) MELODY[i];
        }
        File dir = Files.createTempDirectory("songs").toFile();
        Files.write(new File(dir, "melody.mid").toPath(), file);
        ((MIDletClassLoader) Phone.type("ParseMIDI").getClassLoader()).addURL(dir.toURI().toURL());
        Phone.type("ParseMIDI").getMethod("parse", String.class).invoke(null, "/melody.mid");
        assertEquals(1, Phone.num("ParseMIDI.playTrack"));
        // Track 1 is chosen, and ticks 0, 480 and 960 at 500 ms a beat of 480 ticks come out as 0,
        // 500 and 1000 ms.
        assertArrayEquals(new long[] {0, 500, 1000}, (long[]) Phone.get("ParseMIDI.rhythm"));

        Method valid = Phone.type("ParseMIDI").getMethod("isValidMidi", byte[].class);
        assertTrue((Boolean) valid.invoke(null, (Object) file));
        // A file cut to its first 33 bytes must not pass the validity check.
        assertFalse((Boolean) valid.invoke(null, (Object) Arrays.copyOf(file, 33)));
    }

    /**
     * Puts a running game on the field with game time 10000 ms: fruits as {ms from now, lane,
     * kind}, and one far off so that the game does not end.
     */
    static void field(int[]... fruits) throws Exception {
        // GameState is moved off play first, so logic ignores the arrays while they are being
        // replaced.
        Phone.set("GameState", Tools.MENU_Game);
        int n = fruits.length + 1;
        long[] times = new long[n];
        byte[] lanes = new byte[n], kinds = new byte[n];
        // The extra fruit far in the future keeps logic from ending the game while a test is
        // running.
        times[fruits.length] = 1000000;
        for (int i = 0; i < fruits.length; i++) {
            times[i] = 10000 + fruits[i][0];
            lanes[i] = (byte) fruits[i][1];
            kinds[i] = (byte) fruits[i][2];
        }
        Phone.set("guoziTime", times);
        Phone.set("guoziLane", lanes);
        Phone.set("guoziKind", kinds);
        Phone.set("guoziState", new byte[n]);
        Phone.set("guoziNum", n);
        for (String counter : new String[] {"score", "juice", "hits", "houzi"}) {
            Phone.set(counter, 0);
        }
        Phone.set("beiShu", 1);
        Phone.set("caught", new int[3][4]);
        Phone.set("caughtN", new int[3]);
        // Setting startTime 10000 ms back makes game time about 10000, so each fruit's offset
        // counts from now.
        Phone.set("startTime", System.currentTimeMillis() - 10000);
        Phone.set("GameState", Tools.GT_Game);
    }

    static void caught(int[]... columns) throws Exception {
        int[][] caught = (int[][]) Phone.get("caught");
        int[] heights = (int[]) Phone.get("caughtN");
        for (int c = 0; c < 3; c++) {
            // The values are written into the game's current arrays, bottom fruit first, and each
            // column's height is set to the given length.
            System.arraycopy(columns[c], 0, caught[c], 0, columns[c].length);
            heights[c] = columns[c].length;
        }
    }

    static int[] column(int lane) throws Exception {
        int[] column = new int[((int[]) Phone.get("caughtN"))[lane]];
        System.arraycopy(((int[][]) Phone.get("caught"))[lane], 0, column, 0, column.length);
        return column;
    }

    @Test
    public void aKeyHitsOnlyItsLaneInsideTheWindow() throws Exception {
        // Lane 0 has fruits 100 ms and 600 ms away and lane 1 has one due now; '1' can reach only
        // the 100 ms fruit.
        field(new int[] {100, 0, 1}, new int[] {600, 0, 2}, new int[] {0, 1, 3});
        Phone.keys('1');
        assertEquals(10, Phone.num("score"));
        assertEquals(1, Phone.num("juice"));
        assertArrayEquals(new byte[] {1, 0, 0, 0}, (byte[]) Phone.get("guoziState"));
        assertArrayEquals(new int[] {1}, column(0));
        // A second '1' still finds the 600 ms fruit outside the window, and lane 2 has no fruit,
        // so the hit count stays at 1.
        Phone.keys('1', '3');
        assertEquals(1, Phone.num("hits"));
        Phone.set("GameState", Tools.MENU_Game);
    }

    @Test
    public void aFullTubeAddsItsBonusTimesTheMultiplier() throws Exception {
        field(new int[] {0, 2, 0});
        Phone.set("juice", 9);
        Phone.set("beiShu", 3);
        Phone.keys('3');
        assertEquals(10 + 300, Phone.num("score"));
        assertEquals(0, Phone.num("juice"));
        assertEquals(1, Phone.num("beiShu"));
        Phone.set("GameState", Tools.MENU_Game);
    }

    @Test
    public void threeOfAKindClearAcrossARowOrUpAColumn() throws Exception {
        // Hitting lane 2 adds kind 1 at height 0 beside two other kind-1 fruits, so that row
        // clears, the fruits above fall, and beiShu becomes 2.
        field(new int[] {0, 2, 1}, new int[] {150, 0, 2});
        caught(new int[] {1, 3}, new int[] {1, 0}, new int[] {});
        Phone.keys('3');
        assertArrayEquals(new int[] {3}, column(0));
        assertArrayEquals(new int[] {0}, column(1));
        assertEquals(0, ((int[]) Phone.get("caughtN"))[2]);
        assertEquals(2, Phone.num("beiShu"));
        caught(new int[] {3, 2, 2}, new int[] {}, new int[] {});
        // Moving startTime 150 ms back brings the lane 0 fruit into the window; adding its kind 2
        // gives a column of 3, 2, 2, 2, whose run of three clears.
        Phone.set("startTime", (Long) Phone.get("startTime") - 150);
        Phone.keys('1');
        assertArrayEquals(new int[] {3}, column(0));
        assertEquals(3, Phone.num("beiShu"));
        Phone.set("GameState", Tools.MENU_Game);
    }

    @Test
    public void theMonkeyTakesMissesAndSixtyPercentHitsSucceed() throws Exception {
        Phone.set("Menu.menuAction", 2);
        ((int[]) Phone.get("paiHang"))[2] = 50;
        // guoziNum is set to 4, which shuts out the far fruit so the game can end. The fourth
        // fruit, 300 ms late, goes to the monkey, and 3 of 4 hits succeed; the score of 30 is
        // below the best of 50, so the best stays 50.
        field(new int[] {-100, 0, 0}, new int[] {-100, 1, 0}, new int[] {-100, 2, 0}, new int[] {-300, 0, 0});
        Phone.set("guoziNum", 4);
        Phone.set("guoziState", new byte[] {1, 1, 1, 0, 0});
        Phone.set("hits", 3);
        Phone.set("score", 30);
        Phone.waitFor("GameState", Tools.GameEnd);
        assertEquals(1, Phone.num("houzi"));
        assertTrue((Boolean) Phone.get("success"));
        assertEquals(50, ((int[]) Phone.get("paiHang"))[2]);

        // Only 2 hits of 5 fail, yet the score of 60 beats 50 and is still saved as song 2's best.
        field(new int[] {-100, 0, 0}, new int[] {-100, 1, 0}, new int[] {-100, 2, 0}, new int[] {-100, 0, 0},
                new int[] {-100, 1, 0});
        Phone.set("guoziNum", 5);
        Phone.set("guoziState", new byte[] {1, 1, 2, 2, 2, 0});
        Phone.set("hits", 2);
        Phone.set("score", 60);
        Phone.waitFor("GameState", Tools.GameEnd);
        assertFalse((Boolean) Phone.get("success"));
        assertEquals(60, ((int[]) Phone.get("paiHang"))[2]);
        // After Rms.get_paiHangBang runs, the best score for song 2 must still read 60.
        Phone.call("Rms", "get_paiHangBang");
        assertEquals(60, ((int[]) Phone.get("paiHang"))[2]);
    }
}
