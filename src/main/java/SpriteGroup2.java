/*
 * Keeps an ordered list of sprites that grows and shrinks one element at a time, removes sprites
 * marked dead, and draws them all shifted by a scroll offset.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteGroup2 {
	public Sprite[] sprites;
	private short offsetX;
	private short offsetY;

	/**
	 * Copies into an array one element longer, so the newest sprite is last and is drawn last.
	 */
	public final void add(Sprite sprite) {
		Sprite[] old = sprites;
		if (old == null) {
			sprites = new Sprite[1];
		} else {
			sprites = new Sprite[old.length + 1];
			System.arraycopy(old, 0, sprites, 0, old.length);
		}
		sprites[sprites.length - 1] = sprite;
	}

	/**
	 * Walks from the end so that removals do not skip entries. The first occurrence of each dead
	 * sprite is shifted out and the array shrinks by one, becoming null when it is empty.
	 */
	public final void removeDead() {
		if (sprites == null) {
			return;
		}
		for (int j = sprites.length - 1; j >= 0; j--) {
			if (!sprites[j].dead) {
				continue;
			}
			Sprite sprite = sprites[j];
			if (sprites != null) {
				boolean hit = false;
				for (int k = 0; sprites != null
						&& k < sprites.length; k++) {
					Sprite sprite1 = sprites[k];
					if (!hit) {
						if (sprite1 == sprite) {
							hit = true;
							if (k < sprites.length - 1) {
								sprites[k] = sprites[k + 1];
							}
						}
					} else if (k < sprites.length - 1) {
						sprites[k] = sprites[k + 1];
					}
				}

				if (hit) {
					if (sprites.length <= 1) {
						sprites = null;
					} else {
						Sprite[] old = sprites;
						sprites = new Sprite[old.length - 1];
						System.arraycopy(old, 0, sprites, 0, old.length - 1);
					}
				}
			}
		}

	}

	public final void paintAll(Graphics gfx, int i, int j) {
		if (sprites == null) {
			return;
		}
		// Drawing stops at the first null slot, and the translate is undone afterwards so the
		// caller's origin is unchanged.
		gfx.translate(0 - offsetX, 0 - offsetY);
		for (int k = 0; sprites != null && k < sprites.length
				&& sprites[k] != null; k++) {
			Sprite sprite;
			(sprite = sprites[k]).draw(gfx);
		}

		gfx.translate(-(0 - offsetX), -(0 - offsetY));
	}

	/**
	 * The stored offset is subtracted from every sprite position in paintAll.
	 */
	public final void setOffset(int offx, int offy, int i, int j) {
		offsetX = (short) offx;
		offsetY = (short) offy;
	}
}
