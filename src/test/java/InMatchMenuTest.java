import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InMatchMenuTest
{
    /**
     * The left soft key pauses the match; the lineup takes at most three substitutions, which the match plays on
     * with after resume; quitting asks first, then goes back to the title menu.
     */
    @Test
    public void substitutionsResumeAndQuit() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        Handset.nextMatchDay();
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 8388619, 5000L);
        Handset.tap(-202);
        Handset.waitFor("TeamMenu", "screenMode", 8388608, 5000L);
        Handset.tap(-2);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 8388615, 5000L);
        // starters 0 to 3 for substitutes 11 to 14: the fourth is refused
        for(int k = 0; k < 4; k++)
        {
            while(Handset.intOf("GameState", "cursor") != k)
                Handset.tap(-2);
            Handset.tap(-5);
            while(Handset.intOf("GameState", "cursor") != 11 + k)
                Handset.tap(-2);
            Handset.tap(-5);
        }
        byte[] order = {11, 12, 13, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1, 2, 14, 15, 16, 17};
        assertArrayEquals(order, ((byte[][])Handset.get("GameState", "squadOrder"))[0]);
        assertArrayEquals(order, ((byte[][])Handset.get("GameState", "lineups"))[0]); // the side that plays on
        assertEquals(3, Handset.intOf("TeamMenu", "slotCount"));

        Handset.tap(-202);
        Handset.waitFor("TeamMenu", "screenMode", 8388608, 5000L);
        Handset.tap(-5); // resume
        Handset.waitFor("TeamMenu", "screenMode", 8388619, 5000L);
        int clock = Handset.intOf("GameState", "elapsedMin") * 60 + Handset.intOf("GameState", "elapsedSec");
        Thread.sleep(1000L);
        assertTrue(Handset.intOf("GameState", "elapsedMin") * 60 + Handset.intOf("GameState", "elapsedSec") > clock); // the clock runs again

        Handset.tap(-202);
        Handset.waitFor("TeamMenu", "screenMode", 8388608, 5000L);
        Handset.tap(-1); // up from the first entry: quit
        Handset.tap(-5);
        assertTrue(((Boolean)Handset.get("TeamMenu", "saveDialog")).booleanValue());
        Handset.tap(-3);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 32, 5000L);
        Handset.waitFor("GameState", "screenState", 2, 30000L);
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1}, (int[])Handset.get("TeamMenu", "selectedSlots"));
    }
}
