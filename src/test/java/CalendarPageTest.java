import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalendarPageTest
{
    static String text(int id) throws Exception
    {
        return (String)Handset.call("GameState", "resourceString", new Class<?>[] {int.class}, id);
    }

    /**
     * Competitions, calendar (2051): the page opens on today's month and day; RIGHT crosses to the second
     * half and on to the next month, UP/DOWN move a row; August's first league match names both teams;
     * LEFT goes back a month; the right soft key returns to the competitions menu.
     */
    @Test
    public void monthPageShowsTheSeasonsFixtures() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        while(Handset.intOf("TeamMenu", "selectedIndex") != 5)
            Handset.tap(-2);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 2048, 5000L);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 2051, 5000L);
        assertEquals(Handset.intOf("GameState", "currentMonth"), Handset.intOf("TeamMenu", "calendarPage"));
        assertEquals(Handset.intOf("GameState", "daySlot"), Handset.intOf("GameState", "cursor"));
        assertEquals("", Handset.get("GameState", "statusText")); // early July: no match

        Handset.tap(-4);
        assertEquals(1, Handset.intOf("GameState", "cursor"));
        Handset.tap(-4);
        assertEquals(1, Handset.intOf("TeamMenu", "calendarPage"));
        assertEquals(0, Handset.intOf("GameState", "cursor"));
        Handset.tap(-2);
        Handset.tap(-2);
        Handset.tap(-4);
        assertEquals(5, Handset.intOf("GameState", "cursor"));
        Handset.tap(-1);
        assertEquals(3, Handset.intOf("GameState", "cursor"));
        Handset.tap(-2);
        String user = (String)Handset.call("GameMenu", "readString", new Class<?>[] {int.class, int.class},
            ((Short)Handset.get("GameState", "userTeamId")).intValue(), 0);
        String status = (String)Handset.get("GameState", "statusText");
        assertEquals(text(295), Handset.get("GameState", "detailText"));
        assertTrue(status, status.startsWith(user + " " + text(299) + " ") || status.endsWith(" " + text(299) + " " + user));

        Handset.tap(-3);
        Handset.tap(-3);
        assertEquals(0, Handset.intOf("TeamMenu", "calendarPage"));
        assertEquals(5, Handset.intOf("GameState", "cursor"));
        Handset.tap(-203);
        Handset.waitFor("TeamMenu", "screenMode", 2048, 5000L);
    }
}
