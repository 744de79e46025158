/*
 * Integration tests that drive the title menu with real key codes and read back Menu, Scene, Sound
 * and Help statics. They cover moving between title items, scrolling the song list past '@' header
 * entries, changing difficulty and opening the preview. They also cover volume and vibration
 * settings, help pages, the about screen, exiting the MIDlet, and how archive header numbers are
 * read. Every test starts from Phone.titleMenu's reset state, so each one asserts positions
 * counted from item 0 and list position 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title menu and what it opens (song list, preview, settings, help, about, exit), and the rules they rest on. */
public class MenuIT extends Phone {
    /**
     * The song-list position used by these tests, taken as the sum of Menu.liebiaoAciton and
     * Menu.liebiaoC; titleMenu resets them to 0 and 1.
     */
    static int cursor() throws Exception {
        return Phone.num("Menu.liebiaoAciton") + Phone.num("Menu.liebiaoC");
    }

    static boolean header(int index) throws Exception {
        // Entries of Menu.music that begin with '@' are headers, which the list and preview must
        // step over.
        return ((String[]) Phone.get("Menu.music"))[index].charAt(0) == '@';
    }

    @Test
    public void startShowsSceneFullScreenThenTitleMenu() throws Exception {
        Canvas scene = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        assertEquals("Scene", scene.getClass().getName());
        assertEquals(240, scene.getWidth());
        assertEquals(320, scene.getHeight());
        assertEquals(0, Phone.num("Menu.menuState"));
    }

    @Test
    public void archiveHeaderNumbersAreReadWholeFromAStreamGivingOneByteAtATime() throws Exception {
        Method readInt = Phone.type("ResourceHandle").getDeclaredMethod("readInt", DataInputStream.class);
        readInt.setAccessible(true);
        // The stream hands out at most one byte per read, so readInt only returns 10000 if it
        // keeps reading until all four bytes have arrived and takes the low byte first.
        InputStream slow = new ByteArrayInputStream(new byte[] {0x10, 0x27, 0, 0}) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertEquals(10000, readInt.invoke(null, new DataInputStream(slow)));
    }

    @Test
    public void titleMenuMovesOverItsItemsAndChooses() throws Exception {
        // From item 0, DOWN goes 2, 3, 4, 5 and wraps back to 0, so Menu.state is never 1 here.
        int[] expected = {2, 3, 4, 5, 0};
        for (int item : expected) {
            Phone.keys(Phone.DOWN);
            assertEquals(item, Phone.num("Menu.state"));
        }
        // UP wraps from 0 to 5, '8' acts like DOWN (5 to 0, 0 to 2) and '2' like UP (2 to 0),
        // which lands back on item 0.
        Phone.keys(Phone.UP, '8', '8', '2');
        assertEquals(0, Phone.num("Menu.state"));
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(3, Phone.num("Menu.menuState"));
        titleMenu();
        // '5' chooses like FIRE; the third selectable item opens help and the fourth opens about.
        Phone.keys('8', '8', '5');
        assertEquals(Tools.HELP_Game, Phone.num("GameState"));
        titleMenu();
        Phone.keys('8', '8', '8', Phone.FIRE);
        assertEquals(Tools.GameAbout, Phone.num("GameState"));
        titleMenu();
        Phone.keys(Phone.FIRE);
        assertEquals(2, Phone.num("Menu.menuState"));
    }

    @Test
    public void songListScrollsSetsDifficultyAndOpensThePreview() throws Exception {
        // Opening the song list puts the cursor on entry 1, the first one after the header at 0.
        Phone.keys(Phone.FIRE);
        assertEquals(1, cursor());
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // Six DOWNs from 1 reach 8, not 7, because one header is stepped over; the list has also
        // scrolled, so its first visible entry is 3.
        assertEquals(8, cursor());
        assertEquals(3, Phone.num("Menu.liebiaoAciton"));
        // LEFT widens the gap between fruits and RIGHT narrows it; the values run from 800 at the
        // widest to 50 at the narrowest, with 400 one step above the default of 200.
        Phone.keys(Phone.LEFT);
        assertEquals(400, Phone.num("MinJiange"));
        Phone.keys(Phone.LEFT, Phone.LEFT);
        assertEquals(800, Phone.num("MinJiange"));
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(50, Phone.num("MinJiange"));
        // Choosing entry 8 opens the preview (menu state 4) for song 8; two right soft keys lead
        // back to the title menu.
        Phone.keys(Phone.LEFT, Phone.FIRE);
        assertEquals(4, Phone.num("Menu.menuState"));
        assertEquals(8, Phone.num("Menu.menuAction"));
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(0, Phone.num("Menu.menuState"));
    }

    @Test
    public void songListSkipsHeadersAtBothEndsAndReachesTheLastSong() throws Exception {
        Phone.keys(Phone.FIRE, Phone.UP);
        assertEquals(1, cursor());
        // Each DOWN moves one entry, or two when the next entry is a header, until the last song
        // at 27.
        for (int last = 1; last < 27; last = cursor()) {
            Phone.keys(Phone.DOWN);
            assertEquals(last + 1 + (header(last + 1) ? 1 : 0), cursor());
        }
        // DOWN at the last song leaves the cursor there, with the list scrolled to 22.
        Phone.keys(Phone.DOWN);
        assertEquals(27, cursor());
        assertEquals(22, Phone.num("Menu.liebiaoAciton"));
        // Twenty-five UPs from 27 return to entry 1 without ever resting on a header.
        for (int i = 0; i < 25; i++) {
            Phone.keys(Phone.UP);
            assertFalse(header(cursor()));
        }
        assertEquals(1, cursor());
        Phone.keys(Phone.RIGHT_SOFT);
    }

    @Test
    public void previewShowsTheBestScoreAndBrowsesOverHeaders() throws Exception {
        Phone.set("Menu.menuState", (byte) 4);
        Phone.set("Menu.menuAction", 4);
        assertEquals(0, ((int[]) Phone.get("paiHang"))[4]);
        // From song 4, RIGHT goes to 6 because entry 5 is a header.
        Phone.keys(Phone.RIGHT);
        assertEquals(6, Phone.num("Menu.menuAction"));
        // '4' acts like LEFT; five steps back from 6 go 4, 3, 2, 1 and then stop at 1, since entry
        // 0 is a header.
        Phone.keys(Phone.LEFT, '4', Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(1, Phone.num("Menu.menuAction"));
        Phone.set("Menu.menuAction", 26);
        // RIGHT at the last song, 27, stays on 27.
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        assertEquals(27, Phone.num("Menu.menuAction"));
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.num("Menu.menuState"));
    }

    @Test
    public void settingsSetVolumeAndVibrationThenGoBack() throws Exception {
        Phone.keys(Phone.DOWN, Phone.FIRE);
        // Volume starts at 60 and moves in steps of 20 between 0 and 100, stopping at either end.
        assertEquals(60, Phone.num("Sound.setLevel"));
        Phone.keys(Phone.RIGHT);
        assertEquals(80, Phone.num("Sound.setLevel"));
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        assertEquals(100, Phone.num("Sound.setLevel"));
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(0, Phone.num("Sound.setLevel"));
        boolean vibration = (Boolean) Phone.get("zhenDong");
        // DOWN moves to the vibration row, where LEFT toggles vibration and leaves the volume
        // unchanged.
        Phone.keys(Phone.DOWN, Phone.LEFT);
        assertEquals(1, Phone.num("Menu.sheZhiState"));
        assertEquals(!vibration, Phone.get("zhenDong"));
        assertEquals(0, Phone.num("Sound.setLevel"));
        Phone.keys(Phone.UP, Phone.RIGHT);
        assertEquals(0, Phone.num("Menu.sheZhiState"));
        assertEquals(20, Phone.num("Sound.setLevel"));
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(Tools.MENU_Game, Phone.num("GameState"));
        assertEquals(0, Phone.num("Menu.menuState"));
    }

    @Test
    public void helpPagesStopAtItsLastPageAndGoBack() throws Exception {
        Phone.keys('8', '8', '5');
        assertEquals(Tools.HELP_Game, Phone.num("GameState"));
        int page = -1;
        // DOWN is pressed until the page number stops changing, which finds the last help page.
        while (page != Phone.num("Help.helpAction")) {
            page = Phone.num("Help.helpAction");
            Phone.keys(Phone.DOWN);
        }
        assertTrue(page > 1);
        Phone.keys(Phone.UP);
        assertEquals(page - 1, Phone.num("Help.helpAction"));
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(Tools.MENU_Game, Phone.num("GameState"));
        // Leaving help resets its page to 0 for the next visit.
        assertEquals(0, Phone.num("Help.helpAction"));
    }

    @Test
    public void aboutOpensAndGoesBack() throws Exception {
        Phone.keys('8', '8', '8', '5');
        assertEquals(Tools.GameAbout, Phone.num("GameState"));
        // DOWN on the about screen does not leave it; only the right soft key does.
        Phone.keys(Phone.DOWN, Phone.RIGHT_SOFT);
        assertEquals(Tools.MENU_Game, Phone.num("GameState"));
    }

    @Test
    public void titleItemFiveExitsTheMidlet() throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // UP from item 0 reaches item 5, whose FIRE stops the game loop and ends the MIDlet; boot
        // starts a fresh one for the tests that follow.
        Phone.keys(Phone.UP, Phone.FIRE);
        assertFalse((Boolean) Phone.field("GameRunning").get(null));
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
        Phone.boot();
    }
}
