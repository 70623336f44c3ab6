import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundResultsTest
{
    /**
     * After a league match the round's results scroll by, the user's match among them; fire shows the table, then
     * the top ten scorers, then the calendar goes on to the hub.
     */
    @Test
    public void resultsTableAndTopTenThenTheCalendar() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        for(int match = 0; match < 2; match++) // the super cup, then the first league round, by instant result
        {
            Handset.nextMatchDay();
            Handset.tap(-2);
            Handset.tap(-5);
        }
        Handset.waitFor("TeamMenu", "screenMode", 137, 10000L);
        assertEquals(0, Handset.intOf("GameState", "resultsPage"));
        byte[] results = (byte[])Handset.get("GameState", "roundFixtures");
        int user = Handset.intOf("GameState", "userSlot");
        boolean listed = false;
        for(int i = 0; i < 16 && results[i << 2] != -1; i++)
            listed |= (results[i << 2] & 0x3f) == user || (results[(i << 2) + 1] & 0x3f) == user;
        assertTrue(listed);
        int offset = Handset.intOf("GameState", "scrollOffset");
        Thread.sleep(500L);
        assertNotEquals(offset, Handset.intOf("GameState", "scrollOffset")); // the list scrolls

        Handset.tap(-5);
        assertEquals(1, Handset.intOf("GameState", "resultsPage"));
        Handset.tap(-5);
        assertEquals(2, Handset.intOf("GameState", "resultsPage"));
        assertTrue(Handset.intOf("GameState", "topScorerCount") > 0); // the top ten of the round's scorers
        assertTrue(((short[][])Handset.get("GameState", "topScorers"))[0][0] > 0);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 136, 5000L);
        Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
    }
}
