import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * The game started in this JVM on MicroEmulator's headless host, as a handset runs it: the host loads
 * GloftRM10 and the game's classes with its own class loader, so their static state is read here by name.
 */
final class Handset
{
    private static MIDlet midlet;
    private static Canvas canvas;

    static synchronized void start() throws Exception
    {
        if(midlet != null)
            return;
        System.setProperty("java.awt.headless", "true");
        // The application descriptor, as the handset reads it (MIDlet-Version for the about screen).
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "delegating", "--propertiesjad", "src/main/resources/GloftRM10.jad", "GloftRM10"});
        long end = System.currentTimeMillis() + 20000L;
        while((midlet = MIDletBridge.getCurrentMIDlet()) == null || (canvas = (Canvas)Display.getDisplay(midlet).getCurrent()) == null)
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("the MIDlet showed no canvas");
            Thread.sleep(50L);
        }
    }

    static Class<?> gameClass(String name) throws ClassNotFoundException
    {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Object get(String className, String field) throws Exception
    {
        Field f = gameClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static int intOf(String className, String field) throws Exception
    {
        return ((Number)get(className, field)).intValue();
    }

    /** Sets a static of the game, as its own code would (an int field takes an Integer, and so on). */
    static void set(String className, String field, Object value) throws Exception
    {
        Field f = gameClass(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object call(String className, String method, Class<?>[] types, Object... args) throws Exception
    {
        Method m = gameClass(className).getDeclaredMethod(method, types);
        m.setAccessible(true);
        // A method handle: repeated reflective calls would make the JDK generate an accessor class
        // in the host's class loader, which cannot reach the game's classes.
        try
        {
            return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
        }
        catch(Throwable t)
        {
            if(t instanceof Exception)
                throw (Exception)t;
            throw new RuntimeException(t);
        }
    }

    /** One press and release of a key, held for a few frames so that the game's paint sees it. */
    static void press(int keyCode) throws Exception
    {
        Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, keyCode);
        Thread.sleep(250L);
        released.invoke(canvas, keyCode);
        Thread.sleep(250L);
    }

    /**
     * A press and release between two frames, as a quick tap: the game's paint delays the release, so the key
     * counts as held for exactly one frame however slowly the frames come. Returns after three frames.
     */
    static void tap(int keyCode) throws Exception
    {
        Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        long frame = ((Long)get("GameState", "frameCount")).longValue();
        pressed.invoke(canvas, keyCode);
        released.invoke(canvas, keyCode);
        while(((Long)get("GameState", "frameCount")).longValue() < frame + 3)
            Thread.sleep(20L);
    }

    /** A key held down for the given number of frames, then released (a long press). Returns a frame later. */
    static void hold(int keyCode, int frames) throws Exception
    {
        Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        long frame = ((Long)get("GameState", "frameCount")).longValue();
        pressed.invoke(canvas, keyCode);
        while(((Long)get("GameState", "frameCount")).longValue() < frame + frames)
            Thread.sleep(20L);
        released.invoke(canvas, keyCode);
        while(((Long)get("GameState", "frameCount")).longValue() < frame + frames + 2)
            Thread.sleep(20L);
    }

    /** The picture on the handset's screen now: 176x206 pixels, row by row. */
    static int[] screen()
    {
        int[] pixels = new int[176 * 206];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 176, 0, 0, 176, 206);
        return pixels;
    }

    /**
     * Starts the game and goes as a player does to the title menu (screen mode 32): sound question answered with
     * fire, title screen, any key. In a game already started, it waits for the title menu.
     */
    static void titleMenu() throws Exception
    {
        start();
        if(((Integer)get("GameState", "screenState")).intValue() != 2)
        {
            // A slow loading frame (over 1.5 s) makes the game drop the keys held, so a key is sent again
            // until the screen moves on.
            waitFor("GameState", "screenState", 9, 30000L);
            while(((Integer)get("GameState", "screenState")).intValue() == 9)
                tap(-5);
            waitFor("GameState", "screenState", 8, 60000L);
            while(((Integer)get("GameState", "screenState")).intValue() == 8)
                tap(-5);
            waitFor("GameState", "screenState", 2, 10000L);
        }
        waitFor("TeamMenu", "screenMode", 32, 10000L);
    }

    /**
     * From the title menu of a game with no career: a new career with the name typed as "A D" and every other
     * choice left as offered (first league, first team, dialogs answered yes), on to the career hub (134),
     * its notice closed and its cursor on the first entry.
     */
    static void newCareer() throws Exception
    {
        tap(-5);
        waitFor("TeamMenu", "screenMode", 34, 20000L);
        while(!((Boolean)get("GameState", "numericKeypad")).booleanValue()) // a frame on 34 makes the digits letters
            Thread.sleep(20L);
        tap(50);
        tap(-2);
        tap(51);
        tap(-202);
        waitFor("TeamMenu", "screenMode", 35, 5000L);
        tap(-5);
        waitFor("TeamMenu", "screenMode", 36, 5000L);
        tap(-5); // the team dialog opens on "no": left, then fire
        tap(-3);
        tap(-5);
        waitFor("TeamMenu", "screenMode", 43, 5000L);
        tap(-5);
        waitFor("TeamMenu", "screenMode", 67, 10000L);
        tap(-5); // two pages of briefing, then the calendar runs to the hub
        tap(-5);
        waitFor("TeamMenu", "screenMode", 134, 30000L);
        tap(-5); // the hub opens under the season's notice (text 334): fire closes it
    }

    /**
     * From the hub with its cursor on the first entry: plays the calendar on (fire on the hub) until the hub
     * stands on a day with the user's match, then opens the pre-match menu (256).
     */
    static void nextMatchDay() throws Exception
    {
        long end = System.currentTimeMillis() + 60000L;
        while(((Integer)get("TeamMenu", "screenMode")).intValue() != 134 || !((Boolean)get("GameState", "showStageResult")).booleanValue())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("no match day reached");
            if(((Integer)get("TeamMenu", "screenMode")).intValue() == 134)
                tap(-5);
            Thread.sleep(100L);
        }
        tap(-5);
        waitFor("TeamMenu", "screenMode", 256, 5000L);
    }

    /** Waits until a static int of the game holds the value, or fails after the timeout. */
    static void waitFor(String className, String field, int value, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while(((Integer)get(className, field)).intValue() != value)
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError(className + "." + field + " is " + get(className, field) + ", not " + value);
            Thread.sleep(50L);
        }
    }
}
