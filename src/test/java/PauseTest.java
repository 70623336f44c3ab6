import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest
{
    /** Another screen covers the game (a call) while an options change is unsaved: no frame runs; back in view, it goes on where it was. */
    @Test
    public void hiddenStopsTheFramesAndShowKeepsTheScreen() throws Exception
    {
        Handset.titleMenu();
        for(int i = 0; i < 5 && Handset.intOf("TeamMenu", "selectedIndex") != 3; i++)
            Handset.press(-2);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 38, 5000L);
        Handset.press(-2);
        Handset.press(-4);
        int currency = Handset.intOf("GameState", "currencyIndex");
        int[] picture = Handset.screen();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable game = display.getCurrent();
        display.setCurrent(new Form("Call"));
        Thread.sleep(300L);
        int frame = Handset.intOf("GameState", "frameCount");
        Thread.sleep(2000L);
        assertEquals(frame, Handset.intOf("GameState", "frameCount"));
        display.setCurrent(game);
        Thread.sleep(500L);
        assertTrue(Handset.intOf("GameState", "frameCount") > frame + 2);
        // The whole screen is drawn again over what the other screen left.
        assertArrayEquals(picture, Handset.screen());
        assertEquals(38, Handset.intOf("TeamMenu", "screenMode"));
        assertEquals(3, Handset.intOf("TeamMenu", "selectedIndex"));
        assertEquals(currency, Handset.intOf("GameState", "currencyIndex"));
        assertTrue(((Boolean)Handset.get("TeamMenu", "rosterChanged")).booleanValue());
        // The keys still work: the left soft key saves the change.
        Handset.press(-202);
        Handset.waitFor("TeamMenu", "screenMode", 32, 5000L);
        assertEquals(currency, ((byte[])Handset.get("GameState", "savedSettings"))[6]);
    }
}
