import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest
{
    /** From the records menu (8192): the item's page, then back with the right soft key. */
    static void open(int item, int page) throws Exception
    {
        while(Handset.intOf("TeamMenu", "selectedIndex") != item)
            Handset.press(-2);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", page, 5000L);
        Handset.press(-4); // the next page, where there is one
        Handset.press(-203);
        Handset.waitFor("TeamMenu", "screenMode", 8192, 5000L);
    }

    /**
     * Hub entry 6 for a team outside the continental cup (the fifth of the first league): finances, honours, the
     * manager profile read back from its record, and statistics each open and lead back, then back to the hub.
     */
    @Test
    public void recordsPagesOpenAndLeadBack() throws Exception
    {
        Handset.titleMenu();
        Handset.press(-5); // a new career as Handset.newCareer makes it, with the fifth team of the grid
        Handset.waitFor("TeamMenu", "screenMode", 34, 20000L);
        Thread.sleep(300L);
        Handset.press(50);
        Handset.press(-2);
        Handset.press(51);
        Handset.press(-202);
        Handset.waitFor("TeamMenu", "screenMode", 35, 5000L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 36, 5000L);
        for(int i = 0; i < 4; i++)
            Handset.press(-4);
        Handset.press(-5);
        Handset.press(-3);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 43, 5000L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 67, 10000L);
        Handset.press(-5);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 30000L);
        Handset.press(-5);
        assertEquals(4, ((Short)Handset.get("GameState", "userTeamId")).shortValue());
        assertEquals(false, Handset.get("GameState", "inContinentalCup"));

        while(Handset.intOf("TeamMenu", "selectedIndex") != 6)
            Handset.press(-2);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 8192, 5000L);
        open(0, 8193);
        open(1, 8194); // both pages draw although the continental row has no stage (-2)
        ((String[])Handset.get("TeamMenu", "profileFields"))[0] = "";
        open(2, 8195);
        assertEquals("A", ((String[])Handset.get("TeamMenu", "profileFields"))[0]);
        open(3, 8196);
        assertEquals("0%", ((String[])Handset.get("TeamMenu", "cellTexts"))[15]);
        Handset.press(-203);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
    }
}
