import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LineupTest
{
    static boolean flag(String className, String field) throws Exception
    {
        return ((Boolean)Handset.get(className, field)).booleanValue();
    }

    /** The roster id at a squad place of the user's team: 38 bytes a team, a big-endian short a place. */
    static int rosterId(int place) throws Exception
    {
        byte[] rosters = (byte[])Handset.get("GameState", "rosterData");
        int at = Handset.intOf("GameState", "userTeamId") * 38 + place * 2;
        return (short)((rosters[at] & 0xff) << 8 | rosters[at + 1] & 0xff);
    }

    /** Fire picks a player, a second fire swaps him with another, and the left soft key writes the new order into the roster. */
    @Test
    public void aSwapIsWrittenIntoTheRoster() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        Handset.tap(-2); // hub entry 2: squad, then its first entry: lineup
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 512, 5000L);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 513, 5000L);
        int keeper = rosterId(0), back = rosterId(1);
        String keeperName = ((String[][])Handset.get("GameState", "squadNames"))[0][0];
        Handset.tap(-5);
        Handset.tap(-2);
        Handset.tap(-5);
        byte[] order = ((byte[][])Handset.get("GameState", "squadOrder"))[0];
        assertEquals(1, order[0]);
        assertEquals(0, order[1]);
        // back with a change asks first (text 312); "no" is offered and keeps the screen
        Handset.tap(-203);
        assertTrue(flag("TeamMenu", "warningDialog"));
        Handset.tap(-5);
        assertEquals(513, Handset.intOf("TeamMenu", "screenMode"));
        Handset.tap(-202);
        Handset.waitFor("TeamMenu", "screenMode", 512, 5000L);
        assertEquals(back, rosterId(0));
        assertEquals(keeper, rosterId(1));
        assertEquals(keeperName, ((String[][])Handset.get("GameState", "squadNames"))[0][1]);
        assertEquals(0, ((byte[][])Handset.get("GameState", "squadOrder"))[0][0]);
        // holding fire offers the transfer market (open in the first month), whose back key returns here
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 513, 5000L);
        Handset.hold(-5, 10);
        assertTrue(flag("TeamMenu", "isFirstLaunch"));
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048578, 5000L);
        Handset.tap(-203);
        Handset.waitFor("TeamMenu", "screenMode", 513, 5000L);
        assertFalse(flag("TeamMenu", "isFirstLaunch"));
    }
}
