import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pictures cut from a sheet: the bitmap font, the arrows and markers, the dialog plates and the
 * title screen. A module is one rectangle of the sheet; a frame is a list of modules, each drawn
 * at an offset. One sheet is kept per palette (colour), all of the same geometry.
 *
 * File format (resources /f6, /fm, /fk, /splash.bsprite; big-endian, written by
 * resgen/sprites.py):
 * <pre>
 * u8  P                   palettes, one PNG sheet each
 * u8  M                   modules
 * M x { u16 top, u8 w, u8 h }      module i is the rectangle (0, top, w, h) of every sheet;
 *                                  these 4*M bytes are kept as they are in table
 * u8  F                   frames; 0 means frame i is module i at (0, 0)
 * F x { u8 n, n x { u8 module, s8 dx, s8 dy } }
 * u8  D, D bytes          data (for the font, data[0] is the cap height)
 * P x { s32 length, PNG bytes }
 * </pre>
 */
public class Sprite
{

    /**
     * The font: GameState.loadSprite fills entry 0 from /f6.
     */
    static Sprite frames[];
    int id;
    /**
     * 4 bytes per module: top (2), width, height. The width of glyph i is table[4 * i + 2].
     */
    byte table[];
    byte data[];
    /**
     * Images of the modules, [palette][module]. A palette set to null is no longer drawn.
     */
    Image menuText[][];
    private byte frameParts[][];
    private int palette;

    public Sprite()
    {
    }

    public void load(String path)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            int numPalettes = in.readUnsignedByte();
            int numModules = in.readUnsignedByte();
            table = new byte[numModules << 2];
            in.readFully(table);
            int numFrames = in.readUnsignedByte();
            if(numFrames > 0)
            {
                frameParts = new byte[numFrames][];
                for(int i = 0; i < numFrames; i++)
                {
                    frameParts[i] = new byte[in.readUnsignedByte() * 3];
                    in.readFully(frameParts[i]);
                }
            }
            data = new byte[in.readUnsignedByte()];
            in.readFully(data);
            menuText = new Image[numPalettes][numModules];
            for(int paletteIndex = 0; paletteIndex < numPalettes; paletteIndex++)
            {
                byte png[] = new byte[in.readInt()];
                in.readFully(png);
                Image sheet = Image.createImage(png, 0, png.length);
                for(int i = 0; i < numModules; i++)
                {
                    int top = (table[i << 2] & 0xff) << 8 | table[(i << 2) + 1] & 0xff;
                    menuText[paletteIndex][i] = Image.createImage(sheet, 0, top, table[(i << 2) + 2] & 0xff, table[(i << 2) + 3] & 0xff, 0);
                }
            }
            in.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Selects the palette that later draws use; one the sprite does not have is ignored.
     */
    public void setFrame(int paletteIndex)
    {
        if(paletteIndex < menuText.length)
            palette = paletteIndex;
    }

    /**
     * Draws the given frame with its origin at (x, y). The flags are not used (callers pass 0).
     */
    public void draw(Graphics g, int frame, int x, int y, int flags)
    {
        if(frameParts == null)
        {
            drawGlyph(g, frame, x, y, flags, 0, 0);
            return;
        }
        byte parts[] = frameParts[frame];
        for(int offset = 0; offset < parts.length; offset += 3)
            drawGlyph(g, parts[offset] & 0xff, x + parts[offset + 1], y + parts[offset + 2], flags, 0, 0);

    }

    /**
     * Draws the given module with its top-left corner at (x, y), inside the caller's clip. The last
     * three arguments are not used (callers pass 0).
     */
    public void drawGlyph(Graphics g, int module, int x, int y, int flags, int unusedA, int unusedB)
    {
        Image image;
        if(menuText[palette] != null && (image = menuText[palette][module]) != null)
            g.drawImage(image, x, y, 0);
    }
}
