import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the handset starts. It shows the one GameState canvas and runs its frame loop
 * in a thread of its own.
 */
public class GloftRM10 extends MIDlet
{

    public static GloftRM10 instance;
    private static GameState canvas;

    public GloftRM10()
    {
        instance = this;
    }

    /**
     * The canvas and its thread are made on the first call only; a later call, after a pause,
     * shows the same canvas again.
     */
    public void startApp()
    {
        if(canvas == null)
        {
            canvas = new GameState();
            (new Thread(canvas)).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
