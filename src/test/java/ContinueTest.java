import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class ContinueTest
{
    /** A new career, quit from the hub to the title menu, continue: the saved team and profile come back from their records. */
    @Test
    public void continueLoadsTheSavedCareer() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        Handset.tap(-203); // the quit dialog (text 145) opens on "no": left, then fire
        Handset.tap(-3);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 32, 5000L);
        Handset.waitFor("GameState", "screenState", 2, 30000L);
        // what the load must bring back
        Field team = Handset.gameClass("GameState").getDeclaredField("userTeamId");
        team.setAccessible(true);
        team.setShort(null, (short)5);
        ((String[])Handset.get("TeamMenu", "profileFields"))[0] = "";
        assertEquals(1, Handset.intOf("TeamMenu", "selectedIndex")); // the cursor opens on "Continue"
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
        assertEquals(0, Handset.intOf("GameState", "userTeamId"));
        assertEquals(0, Handset.intOf("GameState", "currentGroup"));
        assertEquals("A", ((String[])Handset.get("TeamMenu", "profileFields"))[0]);
    }
}
