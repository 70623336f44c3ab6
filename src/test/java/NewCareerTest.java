import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewCareerTest
{
    /** Profile, league, team, confirm and briefing lead to the hub with the chosen team and a saved profile. */
    @Test
    public void newCareerReachesTheHubWithTheChosenTeam() throws Exception
    {
        Handset.titleMenu();
        Handset.newCareer();
        assertEquals(0, ((Integer)Handset.get("GameState", "currentGroup")).intValue());
        // the first team of the first league, with its budget: the team's stored value times 10
        assertEquals(0, ((Short)Handset.get("GameState", "userTeamId")).shortValue());
        int value = ((Short)Handset.call("GameState", "readLastShort", new Class<?>[] {int.class}, 0)).intValue();
        assertEquals(value * 10, ((Integer)Handset.get("GameState", "moneyBalance")).intValue());
        // the profile is read back from its record
        String[] fields = (String[])Handset.get("TeamMenu", "profileFields");
        fields[0] = fields[1] = "";
        Handset.call("TeamMenu", "saveOrLoadProfile", new Class<?>[] {boolean.class, boolean.class}, false, false);
        assertEquals("A", fields[0]);
        assertEquals("D", fields[1]);
        // the hub answers: its cursor opens on the first entry and down moves it
        assertEquals(1, ((Integer)Handset.get("TeamMenu", "selectedIndex")).intValue());
        Handset.tap(-2);
        assertEquals(2, ((Integer)Handset.get("TeamMenu", "selectedIndex")).intValue());
    }
}
