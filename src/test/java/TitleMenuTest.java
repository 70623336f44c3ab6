import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest
{
    static int selected() throws Exception
    {
        return ((Integer)Handset.get("TeamMenu", "selectedIndex")).intValue();
    }

    /** Without a career the cursor passes over the hidden "Continue" both ways, and wraps from "New career" to "Exit". */
    @Test
    public void cursorSkipsTheHiddenContinue() throws Exception
    {
        Handset.titleMenu();
        assertEquals(0, selected());
        Handset.tap(-2);
        assertEquals(2, selected());
        Handset.tap(-1);
        assertEquals(0, selected());
        Handset.tap(-1);
        assertEquals(4, selected());
    }
}
