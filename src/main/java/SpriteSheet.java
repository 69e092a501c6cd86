import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Набор тайлов, читающий пары кадр/метрики из ассета .txt.
 */
public final class SpriteSheet {
    /**
     * Maps each frame name to an int array holding its source x, source y, width and height in
     * image; the constructor fills it and getFrame reads it.
     */
    public Hashtable frames = new Hashtable(200);

    public Image image;

    public SpriteSheet(String name) throws IOException {
        frames.clear();
        DataInputStream inputStream = new DataInputStream(Main.instance.getClass().getResourceAsStream(name + ".txt"));
        try {
            String line;
            // Each line holds a name and four integers separated by semicolons; a blank line makes
            // readLine return null, which ends parsing.
            while ((line = readLine(inputStream)) != null) {
                String[] parts = split(line, ';');
                int[] frame = new int[4];
                frame[0] = Integer.parseInt(parts[1]);
                frame[1] = Integer.parseInt(parts[2]);
                frame[2] = Integer.parseInt(parts[3]);
                frame[3] = Integer.parseInt(parts[4]);
                frames.put(parts[0], frame);
            }
        } catch (EOFException ignored) {
        }
        inputStream.close();
        System.gc();
        image = GameCanvas.loadImage(name);
        System.gc();
        image.getWidth();
        image.getHeight();
    }

    /**
     * Splits from the end: for "a;1;2" the count is 3, then parts[2]="2" and parts[1]="1", and the
     * remaining "a" goes to parts[0].
     */
    public static final String[] split(String text, char delim) {
        int count = 1;
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == delim)
                count++;
        String[] parts = new String[count];
        while (--count > 0) {
            parts[count] = text.substring(text.lastIndexOf(delim) + 1);
            text = text.substring(0, text.lastIndexOf(delim));
        }
        parts[0] = text;
        return parts;
    }

    public final void drawFrame(int x, int y, Sprite frame) {
        int clipX = GameData.graphics.getClipX();
        int clipY = GameData.graphics.getClipY();
        int clipW = GameData.graphics.getClipWidth();
        int clipH = GameData.graphics.getClipHeight();
        // Clipping to the frame's rectangle and drawing the whole sheet shifted by the frame's
        // source position shows only that frame; anchor 20 is TOP|LEFT.
        GameData.graphics.clipRect(x, y, frame.width, frame.height);
        GameData.graphics.drawImage(image, x - frame.offsetX, y - frame.offsetY, 20);
        GameData.graphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * An unknown name still yields a Sprite, with its fields as the Sprite constructor leaves
     * them.
     */
    public final Sprite getFrame(String name) {
        Sprite f = new Sprite(this);
        int[] buf;
        if ((buf = (int[]) frames.get(name)) != null) {
            f.offsetX = buf[0];
            f.offsetY = buf[1];
            f.width = buf[2];
            f.height = buf[3];
        }
        return f;
    }

    public static final String readLine(DataInputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        try {
            byte b;
            // Each byte becomes one character until a carriage return, and the byte after it is
            // skipped; end of stream or any read error just ends the line.
            while ((b = in.readByte()) != 13)
                sb.append((char) b);
            in.readByte();
        } catch (Exception ignored) {
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
