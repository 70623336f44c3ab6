import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CompetitionsTest
{
    /** Fire on the row, then waits for the screen it opens. */
    static void open(int row, int mode) throws Exception
    {
        while(Handset.intOf("TeamMenu", "selectedIndex") != row)
            Handset.tap(-2);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", mode, 5000L);
    }

    /** The right soft key, back to the given screen. */
    static void back(int mode) throws Exception
    {
        Handset.tap(-203);
        Handset.waitFor("TeamMenu", "screenMode", mode, 5000L);
    }

    /**
     * Hub entry 5 (2048): the league's table pages by 8 rows, its top scorers are empty before a goal, its
     * fixtures step a round with RIGHT; the continental groups turn with RIGHT; the national cup draws its
     * 16-team bracket; the right soft key leads back to the hub.
     */
    @Test
    public void tablesScorersFixturesAndBracket() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        open(5, 2048);

        open(1, 2055);
        assertEquals(1, Handset.intOf("TeamMenu", "viewedCompetition"));
        open(0, 4194304);
        short[] teams = (short[])Handset.get("GameState", "participantTeams");
        byte[] groups = (byte[])Handset.get("GameState", "groupTeams");
        for(int i = 0; i < 20; i++)
            assertEquals(groups[i] & 255, teams[i]);
        Handset.tap(-2);
        assertEquals(8, Handset.intOf("GameState", "scrollPos"));
        back(2055);
        open(1, 4194305);
        assertEquals(0, Handset.intOf("GameState", "topScorerCount"));
        back(2055);
        open(2, 4194306);
        assertEquals(1, Handset.intOf("GameState", "stageType"));
        assertEquals(0, Handset.intOf("GameState", "stageRound"));
        Handset.tap(-4);
        assertEquals(1, Handset.intOf("GameState", "stageRound"));
        back(2055);
        back(2048);

        open(2, 2055);
        assertEquals(3, Handset.intOf("TeamMenu", "viewedCompetition"));
        open(0, 4194304);
        assertEquals(0, Handset.intOf("GameState", "tablePage"));
        Handset.tap(-4);
        assertEquals(1, Handset.intOf("GameState", "tablePage"));
        back(2055);
        back(2048);

        open(3, 2055);
        assertEquals(2, Handset.intOf("TeamMenu", "viewedCompetition"));
        open(0, 4194304);
        byte[] bracket = ((byte[])Handset.get("GameState", "bracketSlots")).clone();
        Arrays.sort(bracket, 0, 16);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, Arrays.copyOf(bracket, 16));
        back(2055);
        back(2048);
        back(134);
    }
}
