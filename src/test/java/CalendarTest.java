import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalendarTest
{
    /**
     * Continue on the hub runs the calendar (screen 136, GameFlow.processDayStep) day by day: July stops
     * every second day, later the autoplay runs on to the next match day. Each day trains the planned
     * skill (3 points a day, a level per 30) and ages a share of all players.
     */
    @Test
    public void continueAdvancesTheDaysTrainsAndAges() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        // the training plan as the training screen stores it: a squad slot whose player is 27 or older
        // (no drift of skill 0 with age) trains skill 1
        byte[] plan = (byte[])Handset.get("GameState", "teamPlan");
        byte[] sim = (byte[])Handset.get("GameState", "rosterData");
        int team = Handset.intOf("GameState", "userTeamId");
        int slot = 0, player;
        while(((Integer)Handset.call("GameMenu", "getPlayerAge", new Class<?>[] {int.class},
            player = ((sim[team * 38 + 2 * slot] & 255) << 8) | (sim[team * 38 + 2 * slot + 1] & 255))).intValue() < 27)
            slot++;
        plan[7 + 3 * slot] = 1;
        int counter = 97 + 16 * slot + 4;
        byte[] players = (byte[])Handset.get("GameState", "playerRecord");
        byte[] before = players.clone();

        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
        assertEquals(0, Handset.intOf("GameState", "currentMonth"));
        assertEquals(2, Handset.intOf("GameState", "daySlot"));
        assertEquals(6, plan[counter]);
        while(Handset.intOf("GameState", "currentMonth") == 0)
        {
            Handset.press(-5);
            Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
        }
        // August: the calendar ran on to the first match day
        assertTrue(((Boolean)Handset.get("GameState", "showStageResult")).booleanValue());
        int days = 8 * Handset.intOf("GameState", "currentMonth") + Handset.intOf("GameState", "daySlot");
        assertTrue(days > 8);
        assertEquals(3 * days % 30, plan[counter]);
        assertEquals((before[player * 10] & 127) + 3 * days / 30, players[player * 10] & 127);

        int aged = 0;
        for(int i = 0; i < players.length; i += 10)
            for(int skill = 0; skill < 4; skill++)
                if(i != player * 10 && players[i + skill] != before[i + skill])
                    aged++;
        assertTrue(aged > 0);
    }
}
