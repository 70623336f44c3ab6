import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ScoutTest
{
    /** The scouted team is the round's opponent, and the names shown are those of the team whose ratings are shown. */
    static void assertScoutingTheOpponent() throws Exception
    {
        int opponent = ((short[])Handset.get("GameState", "participantTeams"))[Handset.intOf("GameState", "opponentSlot")];
        assertEquals(opponent, Handset.intOf("GameScreen", "viewedTeamId"));
        assertNotEquals(Handset.intOf("GameState", "userTeamId"), opponent);
        int player = ((Number)Handset.call("GameMenu", "getRosterPlayer", new Class<?>[] {int.class, int.class}, opponent, 0)).intValue();
        assertEquals(Handset.call("GameMenu", "readString", new Class<?>[] {int.class, int.class}, player, 1),
            ((String[][])Handset.get("GameState", "squadNames"))[1][0]);
    }

    /** Before the match (256 entry 5) and during it (pause menu entry 5), the opponent's squad is shown. */
    @Test
    public void theOpponentsSquadIsShown() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        // hub entry 1 plays the calendar on to the user's first match
        long end = System.currentTimeMillis() + 60000L;
        while(Handset.intOf("TeamMenu", "screenMode") != 256 && System.currentTimeMillis() < end)
        {
            if(Handset.intOf("TeamMenu", "screenMode") == 134)
                Handset.tap(-5);
            Thread.sleep(300L);
        }
        Handset.waitFor("TeamMenu", "screenMode", 256, 1000L);
        Handset.tap(-1); // entry 5, from the first upwards
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 259, 5000L);
        assertScoutingTheOpponent();
        Handset.tap(-203);
        Handset.waitFor("TeamMenu", "screenMode", 256, 5000L);
        // the match is played against that team, and its pause menu shows it again
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 8388619, 5000L);
        String[] codes = (String[])Handset.get("GameState", "teamCodes");
        assertEquals(codes[Handset.intOf("GameScreen", "viewedTeamId")], ((String[])Handset.get("GameState", "teamLabels"))[1]);
        Handset.tap(-202);
        Handset.waitFor("TeamMenu", "screenMode", 8388608, 5000L);
        Handset.tap(-1);
        Handset.tap(-1);
        Handset.tap(-1);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 8388618, 5000L);
        assertScoutingTheOpponent();
    }
}
