import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
    /** Logo and loading, the sound question answered with fire, the title screen, any key: the title menu. */
    @Test
    public void startReachesTheTitleMenu() throws Exception
    {
        Handset.titleMenu();
        assertNotNull(Handset.call("GameState", "resourceString", new Class<?>[] {int.class}, 90));
        assertEquals(72, ((Integer)Handset.get("GameState", "loadedTeams")).intValue());
        assertNotNull(((String[])Handset.get("GameState", "teamCodes"))[0]);
    }
}
