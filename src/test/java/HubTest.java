import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HubTest
{
    static boolean flag(String field) throws Exception
    {
        return ((Boolean)Handset.get("TeamMenu", field)).booleanValue();
    }

    /** Moves the hub's cursor (1-based) to the entry with up and down. */
    static void cursorTo(int entry) throws Exception
    {
        while(Handset.intOf("TeamMenu", "selectedIndex") != entry)
            Handset.press(entry < Handset.intOf("TeamMenu", "selectedIndex") ? -1 : -2);
    }

    /**
     * The hub's eight entries and wrapping cursor; transfers open in July (and January) and answer with
     * notice 246 in another month; the quit dialog (text 145) answered "no" keeps the hub.
     */
    @Test
    public void entriesCursorTransferMonthsAndQuitDialog() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        assertEquals(8, ((int[])Handset.get("TeamMenu", "mainMenuIds")).length);
        Handset.press(-1);
        assertEquals(8, Handset.intOf("TeamMenu", "selectedIndex"));
        Handset.press(-2);
        assertEquals(1, Handset.intOf("TeamMenu", "selectedIndex"));

        // July: the transfer market opens; back returns to the hub on the same entry
        cursorTo(4);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048578, 5000L);
        Handset.press(-203);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
        assertEquals(4, Handset.intOf("TeamMenu", "selectedIndex"));

        // continue (autoplay) through July's days into August
        cursorTo(1);
        while(Handset.intOf("GameState", "currentMonth") == 0)
        {
            Handset.press(-5);
            Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
        }
        if(flag("infoDialog"))
            Handset.press(-5);
        cursorTo(4);
        Handset.press(-5);
        assertTrue(flag("noticeDialog"));
        assertEquals(134, Handset.intOf("TeamMenu", "screenMode"));
        Handset.press(-5);
        assertFalse(flag("noticeDialog"));

        // quit: the dialog opens on "no"
        cursorTo(8);
        Handset.press(-5);
        assertTrue(flag("saveDialog"));
        Handset.press(-5);
        assertFalse(flag("saveDialog"));
        assertEquals(134, Handset.intOf("TeamMenu", "screenMode"));
        assertEquals(2, Handset.intOf("GameState", "screenState"));
    }
}
