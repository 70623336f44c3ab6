import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class AboutTest
{
    /** Title menu "About": text 97 with the version from the application descriptor, DOWN turns its page, the right soft key returns to the menu on "About". */
    @Test
    public void aboutShowsTheVersionAndGoesBack() throws Exception
    {
        Handset.titleMenu();
        for(int i = 0; i < 5 && Handset.intOf("TeamMenu", "selectedIndex") != 2; i++)
            Handset.press(-2);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 39, 5000L);
        Handset.press(-2);
        assertEquals(13, Handset.intOf("GameState", "scrollLine"));
        // The version line of the first page was drawn with the descriptor's MIDlet-Version.
        String version = MIDletBridge.getCurrentMIDlet().getAppProperty("MIDlet-Version");
        assertNotNull(version);
        assertEquals(version, Handset.get("GameState", "appVersion"));
        Handset.press(-203);
        Handset.waitFor("TeamMenu", "screenMode", 32, 5000L);
        assertEquals(2, Handset.intOf("TeamMenu", "selectedIndex"));
    }
}
