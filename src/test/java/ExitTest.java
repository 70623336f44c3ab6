import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    /** Title menu, up to "Exit" (wrapping), fire, "yes" in the dialog (text 144): the frame loop ends and the MIDlet is destroyed. */
    @Test
    public void exitDialogEndsTheMidlet() throws Exception
    {
        Handset.titleMenu();
        Object game = MIDletBridge.getCurrentMIDlet();
        Handset.tap(-1);
        Handset.tap(-5);
        assertTrue(((Boolean)Handset.get("TeamMenu", "saveDialog")).booleanValue());
        Handset.tap(-3); // the dialog opens on "no"
        Handset.press(-5); // no frame follows to end a tap
        long end = System.currentTimeMillis() + 10000L;
        while(MIDletBridge.getCurrentMIDlet() == game && System.currentTimeMillis() < end)
            Thread.sleep(50L);
        assertTrue(MIDletBridge.getCurrentMIDlet() != game);
        assertFalse(((Boolean)Handset.get("GameState", "running")).booleanValue());
    }
}
