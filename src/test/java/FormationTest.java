import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormationTest
{
    static byte[] saved() throws Exception
    {
        return (byte[])Handset.get("GameState", "teamPlan");
    }

    /**
     * Formation: left shows the families, each move previews its record from /d (lines as the digits of its name),
     * right opens the variants and the left soft key stores the choice. Tactic: right and the left soft key store it.
     */
    @Test
    public void formationAndTacticAreStored() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        Handset.tap(-2); // hub entry 2: squad, then its second entry: formation
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 512, 5000L);
        Handset.tap(-2);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 514, 5000L);
        int family = Handset.intOf("GameState", "userFormation") / 3 + 1;
        Handset.tap(-3);
        Handset.tap(-2);
        assertEquals(family * 3, Handset.intOf("GameState", "userFormation"));
        byte[] records = (byte[])Handset.get("GameState", "formationData");
        assertEquals(records[67 * family * 3 + 1] - '0', Handset.intOf("GameState", "defenderCount"));
        assertEquals(records[67 * family * 3 + 2] - '0', Handset.intOf("GameState", "midfielderCount"));
        assertEquals(records[67 * family * 3 + 3] - '0', Handset.intOf("GameState", "forwardCount"));
        Handset.tap(-4);
        Handset.tap(-2);
        Handset.tap(-202);
        Handset.waitFor("TeamMenu", "screenMode", 512, 5000L);
        assertEquals(family * 3 + 1, Handset.intOf("GameState", "userFormation"));
        assertEquals(family * 3 + 1, saved()[401]);
        // tactic, the third entry
        int tactic = saved()[435];
        Handset.tap(-2);
        Handset.tap(-2);
        Handset.tap(-5);
        Handset.waitFor("TeamMenu", "screenMode", 515, 5000L);
        Handset.tap(-4);
        Handset.tap(-202);
        Handset.waitFor("TeamMenu", "screenMode", 512, 5000L);
        assertEquals((tactic + 1) % 3, saved()[435]);
    }
}
