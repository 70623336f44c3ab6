import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest
{
    /** Title menu, down to "Options" (the hidden "Continue" is skipped), fire: screen 38 on its sound row. */
    static void openOptions() throws Exception
    {
        Handset.titleMenu();
        for(int i = 0; i < 5 && Handset.intOf("TeamMenu", "selectedIndex") != 3; i++)
            Handset.press(-2);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 38, 5000L);
        assertEquals(2, Handset.intOf("TeamMenu", "selectedIndex"));
    }

    /** Sound turns with each press of RIGHT; currency and autosave move on by one; the left soft key writes them to the settings store. */
    @Test
    public void leftSoftKeySavesTheSettings() throws Exception
    {
        openOptions();
        boolean sound = ((Boolean)Handset.get("GameState", "soundOn")).booleanValue();
        Handset.press(-4);
        assertEquals(!sound, Handset.get("GameState", "soundOn"));
        // The host takes a frame or more to open its first sound player; a press in that time would merge with this one.
        int frame = Handset.intOf("GameState", "frameCount");
        while(Handset.intOf("GameState", "frameCount") < frame + 3)
            Thread.sleep(20L);
        Handset.press(-4);
        assertEquals(sound, Handset.get("GameState", "soundOn"));
        int currency = Handset.intOf("GameState", "currencyIndex");
        int tier = Handset.intOf("GameState", "autosaveMode");
        Handset.press(-2);
        Handset.press(-4);
        Handset.press(-2);
        Handset.press(-4);
        Handset.press(-202);
        Handset.waitFor("TeamMenu", "screenMode", 32, 5000L);
        // The next start reads the settings back from their record store (loading step 7).
        byte[] settings = (byte[])Handset.get("GameState", "savedSettings");
        settings[6] = settings[7] = -1;
        Handset.call("GameState", "syncSettings", new Class<?>[] {boolean.class}, Boolean.FALSE);
        assertEquals((currency + 1) % 3, settings[6]);
        assertEquals((tier + 1) % 3, settings[7]);
        assertEquals((currency + 1) % 3, Handset.intOf("GameState", "currencyIndex"));
        assertEquals((tier + 1) % 3, Handset.intOf("GameState", "autosaveMode"));
    }

    /** The right soft key after a change asks first (312); "yes" leaves, and the title menu holds the saved settings again. */
    @Test
    public void discardingRestoresTheSavedSettings() throws Exception
    {
        openOptions();
        byte[] settings = (byte[])Handset.get("GameState", "savedSettings");
        int currency = settings[6];
        int tier = settings[7];
        Handset.press(-2);
        Handset.press(-4);
        Handset.press(-2);
        Handset.press(-4);
        assertTrue(((Boolean)Handset.get("TeamMenu", "rosterChanged")).booleanValue());
        Handset.press(-203);
        assertTrue(((Boolean)Handset.get("TeamMenu", "warningDialog")).booleanValue());
        Handset.press(-3);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 32, 5000L);
        assertFalse(((Boolean)Handset.get("TeamMenu", "warningDialog")).booleanValue());
        assertEquals(currency, Handset.intOf("GameState", "currencyIndex"));
        assertEquals(tier, Handset.intOf("GameState", "autosaveMode"));
        assertEquals(currency, settings[6]);
        assertEquals(tier, settings[7]);
    }
}
