/*
 * Base for drawable objects: it stores position, size and flags, and each subclass supplies
 * drawing, bounds, a hit area and a debug outline of that area.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {
	public short x;
	public short y;
	public short width;
	public short height;
	public boolean visible = true;
	public byte kind;
	public short zOrder;
	public boolean dead;
	boolean onSword;
	public byte drawMode;
	public Image image;
	public AnimatedSprite animation;
	public boolean active = true;

	public final void setPosition(int i, int j) {
		x = (short) i;
		y = (short) j;
	}

	public abstract void draw(Graphics gfx);

	public abstract short[] getBounds();

	public abstract short[] getArea(int i);

	public abstract void drawHitArea(Graphics gfx);
}
