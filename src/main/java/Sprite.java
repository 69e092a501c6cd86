/*
 * Draws one frame of a sprite sheet by handing its rectangle to the sheet. The anchored draw first
 * moves the given point from the anchor to the frame's top-left corner.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Один кадр набора тайлов: прямоугольник offsetX, offsetY, width, height
 * в изображении SpriteSheet.
 */
public final class Sprite {
    public int offsetX;

    public int offsetY;

    public int width;

    public int height;

    private SpriteSheet sheet;

    public Sprite(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    public final void draw(int x, int y) {
        sheet.drawFrame(x, y, this);
    }

    /**
     * Example: anchor BOTTOM|LEFT (36) at (10, 50) on a 20 by 30 frame leaves x at 10 and lifts y
     * by the height, so the frame's top left is drawn at (10, 20).
     */
    public final void draw(int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width >> 1;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= height >> 1;
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= height;
        draw(x, y);
    }
}
