import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TrainingTest
{
    /**
     * The keeper and the next player trained in their first skill in all three columns, committed with the left
     * soft key: each calendar step adds 9 points to their first counters, and the step that takes a counter past
     * 30 raises the skill by one.
     */
    @Test
    public void committedTrainingRaisesSkillsAsTheCalendarAdvances() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        Handset.press(-2); // hub entry 3: training
        Handset.press(-2);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 65536, 5000L);
        // right to a column, fire opens its editor (which keeps the type chosen last), fire chooses: type 1 is
        // goalkeeping for the keeper in the first row (stored as 5) and attack for the player below him
        int[] keys = {-4, -5, -4, -5, -4, -5, -5, -4, -5, -5, -2, -5, -5, -3, -5, -5, -3, -5, -5};
        for(int key : keys)
            Handset.press(key);
        Handset.press(-202);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
        byte[] block = (byte[])Handset.get("GameState", "teamPlan");
        assertArrayEquals(new byte[] {5, 5, 5, 1, 1, 1}, Arrays.copyOfRange(block, 7, 13));
        // from byte 97 a 16-byte record per squad slot: the player's id, then from +4 his four counters
        int userTeam = ((Short)Handset.get("GameState", "userTeamId")).intValue();
        int[] players = new int[2];
        for(int slot = 0; slot < 2; slot++)
        {
            players[slot] = ((Integer)Handset.call("GameMenu", "getRosterPlayer", new Class<?>[] {int.class, int.class}, userTeam, slot)).intValue();
            assertEquals(players[slot], ((block[97 + slot * 16] & 255) << 8) | (block[98 + slot * 16] & 255));
        }

        byte[] skills = (byte[])Handset.get("GameState", "playerRecord");
        Handset.press(-1); // hub entry 1: on through the calendar
        Handset.press(-1);
        int points;
        int[] before = new int[2];
        do
        {
            points = block[101];
            for(int slot = 0; slot < 2; slot++)
                before[slot] = skills[players[slot] * 10] & 127;
            Handset.press(-5);
            Handset.waitFor("TeamMenu", "screenMode", 134, 20000L);
        } while(block[101] > points);
        for(int slot = 0; slot < 2; slot++)
        {
            assertEquals(36 - 30, block[101 + slot * 16]);
            assertEquals(before[slot] + 1, skills[players[slot] * 10] & 127);
        }
    }
}
