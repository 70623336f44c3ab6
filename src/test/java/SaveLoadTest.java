import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveLoadTest
{
    static byte[] settings() throws Exception
    {
        return (byte[])Handset.get("GameState", "savedSettings");
    }

    /** From the hub: entry 7, the in-career options (16384), cursor on row 0 (save). */
    static void options() throws Exception
    {
        while(Handset.intOf("TeamMenu", "selectedIndex") != 7)
            Handset.press(-2);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 16384, 5000L);
    }

    /** From the hub: entry 1 plays the calendar on (136) and comes back to the hub on a later day. */
    static void next() throws Exception
    {
        int day = Handset.intOf("GameState", "daySlot");
        while(Handset.intOf("TeamMenu", "selectedIndex") != 1)
            Handset.press(-1);
        Handset.press(-5);
        for(long end = System.currentTimeMillis() + 30000L; Handset.intOf("GameState", "daySlot") == day && System.currentTimeMillis() < end; )
            Thread.sleep(50L);
        Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
    }

    @BeforeClass
    public static void career() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
    }

    /**
     * A day saved from the options, the calendar played on two days unsaved, and the save loaded back: the saved day
     * returns, and with it the club's value by day, as it was saved.
     */
    @Test
    public void loadBringsBackTheSavedDay() throws Exception
    {
        options(); // row 4, the autosave tier: "never", kept with the left soft key
        for(int i = 0; i < 4; i++)
            Handset.press(-2);
        Handset.press(-4);
        Handset.press(-4);
        Handset.press(-202);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
        assertEquals(2, settings()[7]);
        next();
        int month = Handset.intOf("GameState", "currentMonth");
        int day = Handset.intOf("GameState", "daySlot");
        options(); // row 0, save: the dialog opens on "yes"
        Handset.press(-5);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
        short[] values = ((short[])Handset.get("GameState", "moneyHistory")).clone();
        next();
        next();
        options(); // row 1, load: the dialog opens on "no"
        Handset.press(-2);
        Handset.press(-5);
        Handset.press(-3);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
        // the saved day, which the calendar step that follows a load (136) has moved on by one
        assertEquals(month, Handset.intOf("GameState", "currentMonth"));
        assertEquals(day + 1, Handset.intOf("GameState", "daySlot"));
        int later = (month << 3) + day + 2;
        assertEquals(values[later], ((short[])Handset.get("GameState", "moneyHistory"))[later]);
    }

    /** Changed currency and tier discarded on leaving the options (dialog 312): the saved ones and the amounts come back. */
    @Test
    public void discardBringsBackTheSavedSettings() throws Exception
    {
        int money = Handset.intOf("GameState", "moneyBalance");
        byte tier = settings()[7];
        options();
        for(int i = 0; i < 3; i++)
            Handset.press(-2);
        Handset.press(-4); // currency
        Handset.press(-2);
        Handset.press(-4); // tier
        assertNotEquals(money, Handset.intOf("GameState", "moneyBalance"));
        Handset.press(-203);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
        assertEquals(tier, Handset.intOf("GameState", "autosaveMode"));
        assertEquals(settings()[6], Handset.intOf("GameState", "currencyIndex"));
        assertEquals(money, Handset.intOf("GameState", "moneyBalance"));
    }
}
