import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TransferTest
{
    static int rosterId(int team, int slot) throws Exception
    {
        byte[] rosters = (byte[])Handset.get("GameState", "rosterData");
        return (short)((rosters[team * 38 + slot * 2] << 8) | (rosters[team * 38 + slot * 2 + 1] & 0xff));
    }

    static int value(int player) throws Exception
    {
        return ((Integer)Handset.call("GameMenu", "computeMarketValue", new Class<?>[] {int.class}, player)).intValue();
    }

    static int available() throws Exception
    {
        return Handset.intOf("GameState", "moneyBalance") + Handset.intOf("GameState", "moneyEarned") - Handset.intOf("GameState", "moneySpent");
    }

    /** The hub of a new career (the first team of the first league), its cursor on "Transfers", fire. */
    static void openTransfers() throws Exception
    {
        Handset.start();
        if(Handset.intOf("TeamMenu", "screenMode") != 134)
        {
            Handset.titleMenu();
            Handset.newCareer();
        }
        while(Handset.intOf("TeamMenu", "selectedIndex") != 4)
            Handset.press(-2);
        Handset.press(-5);
    }

    /** The roster slot of the player asked for in the target team. */
    static int targetSlot;

    /**
     * On to the offer, from the team at the given place of the first league, for its first player worth more than the
     * cheapest own player, who is chosen to be given; returns the slot of the own player.
     */
    static int openOffer(int place) throws Exception
    {
        openTransfers();
        Handset.waitFor("TeamMenu", "screenMode", 1048578, 5000L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048579, 5000L);
        for(int i = 0; i < place; i++)
            Handset.press(-4);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048580, 5000L);
        int slot = 0;
        for(int i = 1; i < 18; i++)
            if(value(rosterId(0, i)) < value(rosterId(0, slot)))
                slot = i;
        int team = Handset.intOf("GameScreen", "viewedTeamId");
        byte[] order = ((byte[][])Handset.get("GameState", "squadOrder"))[1];
        while(value(rosterId(team, order[Handset.intOf("GameState", "cursor")])) <= value(rosterId(0, slot)))
            Handset.press(-2);
        targetSlot = order[Handset.intOf("GameState", "cursor")];
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048583, 5000L);
        while(Handset.intOf("TeamMenu", "swapSlot") != slot)
            Handset.press(-4);
        return slot;
    }

    /** A swap that costs money: the two players change rosters and teams, and the difference is spent. */
    @Test
    public void swapExchangesThePlayersAndPaysTheDifference() throws Exception
    {
        int slot = openOffer(1);
        int team = Handset.intOf("GameScreen", "viewedTeamId");
        int bought = Handset.intOf("TeamMenu", "targetPlayerId");
        int sold = rosterId(0, slot);
        int difference = value(bought) - value(sold);
        int spent = Handset.intOf("GameState", "moneySpent");
        int before = available();
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048585, 5000L);
        assertEquals(bought, rosterId(0, slot));
        assertEquals(sold, rosterId(team, targetSlot));
        assertEquals(0, ((Integer)Handset.call("GameMenu", "getPlayerTeam", new Class<?>[] {int.class}, bought)).intValue());
        assertEquals(team, ((Integer)Handset.call("GameMenu", "getPlayerTeam", new Class<?>[] {int.class}, sold)).intValue());
        assertEquals(spent + difference, Handset.intOf("GameState", "moneySpent"));
        assertEquals(before - difference, available());
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
    }

    /**
     * The market opens in months 0 and 6 only (notice 246 otherwise); an offer that costs more than the budget cannot
     * be confirmed, one that costs all of it can.
     */
    @Test
    public void marketMonthsAndBudgetBlock() throws Exception
    {
        openTransfers();
        Handset.waitFor("TeamMenu", "screenMode", 1048578, 5000L);
        Handset.press(-203);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
        Handset.set("GameState", "currentMonth", 3);
        Handset.press(-5);
        assertTrue(((Boolean)Handset.get("TeamMenu", "noticeDialog")).booleanValue());
        Handset.press(-5);
        assertFalse(((Boolean)Handset.get("TeamMenu", "noticeDialog")).booleanValue());
        assertEquals(134, Handset.intOf("TeamMenu", "screenMode"));
        Handset.set("GameState", "currentMonth", 6);
        int slot = openOffer(2);
        Handset.set("GameState", "currentMonth", 0);
        int team = Handset.intOf("GameScreen", "viewedTeamId");
        int sold = rosterId(0, slot);
        int difference = value(Handset.intOf("TeamMenu", "targetPlayerId")) - value(sold);
        int spent = Handset.intOf("GameState", "moneySpent") + available() - difference;
        Handset.set("GameState", "moneySpent", spent + 1);
        Handset.press(-5);
        Handset.press(-202);
        assertEquals(1048583, Handset.intOf("TeamMenu", "screenMode"));
        assertEquals(sold, rosterId(0, slot));
        Handset.set("GameState", "moneySpent", spent);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048585, 5000L);
        assertEquals(sold, rosterId(team, targetSlot));
        assertEquals(0, available());
    }

    /**
     * Fire held on a lineup row offers that row's player for transfer (the shortcut), also while the lineup holds an
     * unsaved change of order; the swap then takes him.
     */
    @Test
    public void lineupShortcutOffersTheHighlightedPlayer() throws Exception
    {
        openTransfers();
        Handset.waitFor("TeamMenu", "screenMode", 1048578, 5000L);
        Handset.press(-203);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
        Handset.press(-1);
        Handset.press(-1);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 512, 5000L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 513, 5000L);
        Handset.press(-5); // rows 0 and 2 change places
        Handset.press(-2);
        Handset.press(-2);
        Handset.press(-5);
        int shown = rosterId(0, ((byte[][])Handset.get("GameState", "squadOrder"))[0][2]);
        Canvas canvas = (Canvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, -5); // held for more than 5 frames
        Thread.sleep(1500L);
        released.invoke(canvas, -5);
        Thread.sleep(250L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048578, 5000L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048579, 5000L);
        Handset.press(-4);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048580, 5000L);
        targetSlot = ((byte[][])Handset.get("GameState", "squadOrder"))[1][Handset.intOf("GameState", "cursor")];
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048583, 5000L);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 1048585, 5000L);
        assertEquals(shown, rosterId(Handset.intOf("GameScreen", "viewedTeamId"), targetSlot));
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 513, 5000L);
        Handset.press(-203); // the unsaved order is dropped: "yes" on the warning
        Handset.press(-3);
        Handset.press(-5);
        Handset.waitFor("TeamMenu", "screenMode", 512, 5000L);
        Handset.press(-203);
        Handset.waitFor("TeamMenu", "screenMode", 134, 5000L);
    }
}
