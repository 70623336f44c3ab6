import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The cases after the first run in the career that it leaves. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest
{
    /**
     * The super cup by instant result is settled and recorded at once; the first league match is watched live at
     * top speed through half-time and the summary, and its result gives the user's points before the round's results.
     */
    @Test
    public void matchesAreResolvedInstantlyAndLive() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        Handset.nextMatchDay();
        assertEquals(4, Handset.intOf("GameState", "stageType"));
        Handset.tap(-2);
        Handset.tap(-5); // instant result
        Handset.waitFor("TeamMenu", "screenMode", 134, 20000L);
        byte[] finals = (byte[])Handset.get("GameState", "trophyCounts");
        assertEquals(1, finals[6] + finals[7]); // the super cup counted once, won or lost
        short[] records = (short[])Handset.get("GameState", "resultCounts");
        assertEquals(1, records[6] + records[7] + records[8]);

        Handset.nextMatchDay();
        assertEquals(1, Handset.intOf("GameState", "stageType"));
        Handset.tap(-5); // play
        Handset.waitFor("TeamMenu", "screenMode", 8388619, 5000L);
        for(int i = 0; i < 3; i++)
            Handset.tap(-4);
        assertEquals(3, Handset.intOf("GameState", "speedLevel"));
        long end = System.currentTimeMillis() + 120000L;
        boolean halfTime = false;
        while(Handset.intOf("TeamMenu", "screenMode") != 137)
        {
            assertTrue("the match never ended", System.currentTimeMillis() < end);
            if(Handset.intOf("TeamMenu", "screenMode") == 8388608)
            {
                halfTime = true;
                Handset.tap(-5); // second half
            }
            else if(((Boolean)Handset.get("GameState", "noAutoPause")).booleanValue())
                Handset.tap(-5); // the summary closes
            Thread.sleep(100L);
        }
        assertTrue(halfTime);
        int[] score = (int[])Handset.get("GameState", "score");
        byte[] row = ((byte[][])Handset.get("GameState", "statTable"))[Handset.intOf("GameState", "userSlot")];
        assertEquals(score[0] > score[1] ? 3 : score[0] == score[1] ? 1 : 0, row[1]);
        assertTrue(((byte[])Handset.get("GameState", "competitionResults"))[0] >= 0); // the league place is known
        assertEquals(1, ((byte[])Handset.get("GameState", "stagePlayed"))[0]);
    }

    /**
     * A continental group matchday, both halves, each place of the group: the user is at home exactly when first
     * in the fixture, the side that the round plays at home.
     */
    @Test
    public void userHomeSideIsTheGroupFixturesFirstTeam() throws Exception
    {
        Handset.start();
        Handset.set("GameState", "participantCount", 4);
        Handset.set("GameState", "activeRound", 0);
        for(int leg = 0; leg < 2; leg++)
        {
            Handset.set("GameState", "secondLeg", leg == 1);
            for(int slot = 0; slot < 4; slot++)
            {
                Handset.set("GameState", "userSlot", slot);
                Handset.call("Match", "prepareSchedule", new Class<?>[0]);
                byte[] fixtures = (byte[])Handset.get("GameState", "roundFixtures");
                int match = Handset.intOf("GameState", "userMatch");
                assertEquals(fixtures[match << 2] == slot, Handset.get("GameState", "userAtHome"));
            }
        }
    }

    /** Instant results under the defensive tactic (choice 1), which lowers the winning margin: a win or loss never ends level. */
    @Test
    public void wonOrLostInstantResultsNeverEndLevel() throws Exception
    {
        Handset.start();
        ((byte[])Handset.get("GameState", "teamPlan"))[435] = 1;
        Handset.set("GameState", "forceFixedScore", false);
        int user = Handset.intOf("GameState", "userSlot");
        int log = (Handset.intOf("GameState", "currentMonth") << 5) + (Handset.intOf("GameState", "daySlot") << 2);
        Class<?>[] types = {int.class, int.class, boolean.class, boolean.class, boolean.class, boolean.class, int.class, boolean.class};
        for(int i = 0; i < 200; i++)
        {
            int outcome = ((Byte)Handset.call("Match", "resolveRound", types, user, user == 0 ? 1 : 0, true, true, true, true, 0, false)).intValue() & 15;
            byte[] results = (byte[])Handset.get("GameState", "calendarResults");
            assertEquals(outcome == 2, results[log + 2] == results[log + 3]);
        }
    }
}
