/*
 * Integration tests for the pause menu during play: it freezes game time, reaches settings and
 * help and returns from each, and resumes with game time moving again. They check that pausing the
 * MIDlet leaves the game paused until the player chooses to continue, and that leaving for the
 * title menu keeps no score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pausing and resuming a game, with settings and help reached from it. */
public class PauseIT extends Phone {
    @Before
    public void playFirstSong() throws Exception {
        // Three FIREs open the song list, the preview and the song; waitFor covers the load on its
        // own thread before the ready screen.
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("GameState", Tools.ZhunBei);
        Phone.keys(Phone.FIRE);
        assertEquals(Tools.GT_Game, Phone.num("GameState"));
    }

    /**
     * gameTime moves only while the loop thread runs logic in play, so 0 here means the game is
     * stopped.
     */
    static long gameTimeOver(long millis) throws Exception {
        long before = (Long) Phone.get("gameTime");
        Thread.sleep(millis);
        return (Long) Phone.get("gameTime") - before;
    }

    @Test
    public void pauseMenuStopsTheGameReachesSettingsAndHelpAndContinues() throws Exception {
        Thread.sleep(300);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(Tools.PAUSE_Game, Phone.num("GameState"));
        assertEquals(0, gameTimeOver(600));

        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(Tools.sheZhi_Game, Phone.num("GameState"));
        // MicroEmulator's own VolumeControl keeps no level, so this one records what the game sets.
        int[] applied = {-1};
        Phone.set("Sound.VC", new VolumeControl() {
            public int setLevel(int level) {
                return applied[0] = level;
            }

            public int getLevel() {
                return applied[0];
            }

            public void setMute(boolean mute) {
            }

            public boolean isMuted() {
                return false;
            }
        });
        // The step to 80 must reach both Sound.setLevel and the control that was put in place.
        Phone.keys(Phone.RIGHT);
        assertEquals(80, Phone.num("Sound.setLevel"));
        assertEquals(80, applied[0]);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(Tools.PAUSE_Game, Phone.num("GameState"));

        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(Tools.HELP_Game, Phone.num("GameState"));
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(Tools.PAUSE_Game, Phone.num("GameState"));

        // From the help item (2), two UPs return to the continue item (0).
        Phone.keys(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(Tools.GT_Game, Phone.num("GameState"));
        // After 300 ms of sleep, more than 200 ms of game time must have passed, so the paused
        // span was not counted again.
        assertTrue(gameTimeOver(300) > 200);

        // Pausing the MIDlet during play leaves the game on the pause menu. Starting the MIDlet
        // again does not resume: game time stays still until the right soft key is pressed.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(Tools.PAUSE_Game, Phone.num("GameState"));
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(0, gameTimeOver(300));
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(Tools.GT_Game, Phone.num("GameState"));
    }

    @Test
    public void pauseMenuGoesBackToTheTitleMenuWithoutSavingTheScore() throws Exception {
        // Leaving through the pause menu never reaches logic's end of game, so the score of 999 is
        // not stored as song 1's best.
        Phone.set("score", 999);
        Phone.keys(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        Phone.waitFor("GameState", Tools.MENU_Game);
        assertFalse((Boolean) Phone.get("gameStarted"));
        assertEquals(0, ((int[]) Phone.get("paiHang"))[1]);
        // Outside play, pausing the MIDlet leaves the title menu as it is.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(Tools.MENU_Game, Phone.num("GameState"));
    }
}
