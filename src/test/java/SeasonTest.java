import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SeasonTest
{
    static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception
    {
        long end = System.currentTimeMillis() + 30000L;
        while(!done.call().booleanValue())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError(what);
            Thread.sleep(50L);
        }
    }

    /**
     * Plays from the hub, matches by instant result, until the calendar reaches the month (0 = July) and
     * the hub stands on a day without a match.
     */
    static void playUntilMonth(int month) throws Exception
    {
        while(Handset.intOf("GameState", "currentMonth") < month || Handset.intOf("TeamMenu", "screenMode") != 134
            || ((Boolean)Handset.get("GameState", "showStageResult")).booleanValue())
        {
            int mode = Handset.intOf("TeamMenu", "screenMode");
            if(mode == 134 && Handset.intOf("TeamMenu", "selectedIndex") != 1)
                Handset.press(-1);
            else if(mode == 256 && Handset.intOf("TeamMenu", "selectedIndex") != 1)
                Handset.press(-2);
            else if(mode == 134 || mode == 256 || mode == 137 || mode == 8388619)
                Handset.press(-5);
            else
                Thread.sleep(100L);
        }
    }

    /**
     * The season's end: review (69), new season (66: three teams down by the final table, three up,
     * a new league, the calendar back to July), briefing (67) with the objectives, the hub; and the
     * end of career (71) when the manager reaches 70.
     */
    @Test
    public void reviewNewSeasonBriefingAndRetirement() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        playUntilMonth(2); // August: the super cup and the first league round
        // the calendar goes to the last day of May through its own statics (June has no fixtures)
        Handset.set("GameState", "gameYear", 2010);
        Handset.set("GameState", "currentMonth", 10);
        Handset.set("GameState", "daySlot", 7);
        while(Handset.intOf("TeamMenu", "screenMode") != 69) // June stops on the hub on its 4th and 7th days
        {
            Handset.press(-5);
            waitUntil("the calendar stops", () -> Handset.intOf("TeamMenu", "screenMode") != 136);
        }

        // the final table of the league, as the new season reads it
        Handset.call("Menu", "syncStageSlot", new Class<?>[] {boolean.class, int.class}, false, 1);
        byte[] order = (byte[])Handset.call("TeamMenu", "computeSortedOrder", new Class<?>[] {int.class, int.class},
            Handset.intOf("GameState", "participantCount"), 0);
        short[] ids = ((short[])Handset.get("GameState", "participantTeams")).clone();
        int team = Handset.intOf("GameState", "userTeamId");
        assertEquals(team, ids[order[Handset.intOf("GameState", "leagueObjective") - 1]]); // the review's league place
        int size = ((int[])Handset.get("GameState", "leagueSizes"))[0];
        byte[] before = ((byte[])Handset.get("GameState", "groupTeams")).clone();

        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 66, 5000L);
        waitUntil("the new season loads", () -> Handset.intOf("TeamMenu", "subScreen") > 11);
        byte[] after = (byte[])Handset.get("GameState", "groupTeams");
        int up = 0;
        for(int i = 0; i < before.length; i++)
        {
            int at = position(after, before[i]);
            boolean down = i < size && position(order, ids, before[i]) >= size - 3;
            assertEquals("team " + before[i], i < size && !down || i >= size && at < size, at < size);
            if(i >= size && at < size)
            {
                assertTrue(i < size + 7);
                up++;
            }
        }
        assertEquals(3, up);
        int group = Handset.intOf("GameState", "currentGroup");
        assertEquals(position(after, (byte)team) < size ? 0 : 1, group);
        // the new league: the teams of the user's division, a clean table; the calendar in July
        byte[] league = (byte[])Handset.get("GameState", "stageRecords");
        assertEquals(((int[])Handset.get("GameState", "leagueSizes"))[group], league[2]);
        for(int k = 0; k < league[2]; k++)
        {
            assertEquals(after[group * size + k] & 255, league[292 + k] & 255);
            assertEquals(0, league[4 + 8 * k + 1]);
        }
        assertEquals(2010, Handset.intOf("GameState", "gameYear"));
        assertEquals(0, Handset.intOf("GameState", "currentMonth"));
        assertEquals(0, Handset.intOf("GameState", "daySlot"));

        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 67, 5000L);
        String objectives = ((String)Handset.get("TeamMenu", "statusText")).replace("`", "");
        String league0 = (String)Handset.call("GameState", "resourceString", new Class<?>[] {int.class}, 277 + group + Handset.intOf("GameState", "leagueObjective"));
        assertTrue(objectives, objectives.contains(league0));
        Handset.press(-5);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
        Handset.press(-5); // the transfer market's notice

        // the manager's 70th year ends the career on June's fourth day
        Handset.set("GameState", "gameYear", Handset.intOf("TeamMenu", "birthYearOffset") + 1947 + 70);
        Handset.set("GameState", "currentMonth", 11);
        Handset.set("GameState", "daySlot", 3);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 71, 30000L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 32, 5000L);
    }

    static int position(byte[] teams, byte team)
    {
        for(int i = 0; i < teams.length; i++)
            if(teams[i] == team)
                return i;
        return -1;
    }

    /** The place of a team in the final table. */
    static int position(byte[] order, short[] ids, byte team)
    {
        for(int i = 0; i < order.length; i++)
            if(ids[order[i]] == (team & 255))
                return i;
        return -1;
    }
}
