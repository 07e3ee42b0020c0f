/*
 * Plays a shred-out effect on a Sprite: its height is cut into one-pixel rows, and each row is
 * drawn through its own clip with the whole picture shifted left or right by a growing offset. The
 * constructor sizes the sprite from its animation bounds or image and picks a random side per row.
 * paint draws the active rows and randomly switches some off, while advance widens the offset and
 * hides the effect once it reaches half the width. Callers therefore alternate paint and advance
 * each tick.
 */
import javax.microedition.lcdui.Graphics;

public final class SliceRenderer {
		
    /**
     * Row count, row height in pixels, each row's side (0 shifts left, 1 shifts right) and whether
     * the row is still drawn.
     */
    private short rows;
    private byte rowHeight = 1;
    private byte[] sides;
    private boolean[] rowActive;
    /**
     * Horizontal shift applied to every row, grown by advance.
     */
    private short offset = 0;

    private Sprite sprite;
    
    boolean visible;
    
    
    /**
     * Leaves sprite null and visible false, so paint draws nothing.
     */
    public SliceRenderer() {
        super();
    }

    public SliceRenderer(Sprite sprite) {
        super();
        this.sprite  = sprite;
        short[] bounds = null;
        
        
        if (this.sprite != null) {
        
            if (this.sprite.animation != null)
                bounds = this.sprite.animation.getBounds();
            else if (this.sprite.image != null) {
                bounds = new short[] {
                    0,
                    0,
                    (short) this.sprite.image.getWidth(),
                    (short) this.sprite.image.getHeight()
                };
            }
            
            // Writes the measured size back into the sprite; the row count is derived from that
            // height.
            if (bounds != null)
            {
                this.sprite.width  = bounds[2];
                this.sprite.height = bounds[3];
            }
        
            // With a row height of 1, a sprite 30 pixels tall gives 30 rows.
            rows = (short) (this.sprite.height / this.rowHeight);
            sides = new byte[rows];
            rowActive = new boolean[rows];
            
            for (short i = 0; i < rows; i++) {
                this.sides[i] =
                    (byte) TextUtil.randomRange(0, 1);
                
                this.rowActive[i] = true;
            }
        
            this.visible = true;
        }
    }

    
    public final void paint(Graphics g) {
        short i;
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        int y;
    
        if (!this.visible)
            return;
    
        // The caller's clip is saved because each row narrows it, and it is restored after the
        // loop.
        clipX      = g.getClipX();
        clipY      = g.getClipY();
        clipWidth  = g.getClipWidth();
        clipHeight = g.getClipHeight();


        if (Config.showDebugBounds && (this.sprite != null)) {
            g.setColor(0xff);
            g.drawRect((this.sprite.x - (this.sprite.width / 2)),
                       (this.sprite.y - this.sprite.height),
                       this.sprite.width,
                       this.sprite.height);
        }

        for (i = 0; (this.sprite != null) && (this.rowActive != null)
             && (i < this.rows); i++) {
                
            if (this.rowActive[i]) {

                // The sprite is anchored bottom-centre, so rows run down from y minus height and
                // span x minus half the width.
                y = this.sprite.y - this.sprite.height + (i * this.rowHeight);

                if (Config.showDebugBounds) {
                    g.setColor(0xff0000);
                    g.drawRect((this.sprite.x - (this.sprite.width / 2)),
                               y,
                               this.sprite.width,
                               this.rowHeight);
                }

                g.setClip((this.sprite.x - (this.sprite.width / 2)),
                          y,
                          this.sprite.width,
                          this.rowHeight);


                if (this.sprite.animation != null) {

                    if (this.sides[i] == 0) {
                        this.sprite.animation.setPosition(this.sprite.x
                                                          - this.offset,
                                                          this.sprite.y);
                        
                        this.sprite.animation.paint(g);
                    } else if (this.sides[i] == 1) {
                        this.sprite.animation.setPosition(this.sprite.x
                                                          + this.offset,
                                                          this.sprite.y);
                        
                        this.sprite.animation.paint(g);
                    }
                } else {

                    if (this.sides[i] == 0) {
                        g.drawImage(this.sprite.image,
                                    this.sprite.x - this.offset,
                                    this.sprite.y,
                                    Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (this.sides[i] == 1) {
                        
                        g.drawImage(this.sprite.image,
                                    this.sprite.x + this.offset,
                                    this.sprite.y,
                                    Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
            }
                                
            // After drawing, an active row is switched off when randomRange(0, 100) returns below
            // 16, so rows vanish over successive paints; a row that is off never comes back.
            if (this.rowActive[i] && (TextUtil.randomRange(0, 100) < 16))
                this.rowActive[i] = false;
                
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Adds 2 to offset per call; with width 40 the half is 20, so the effect hides on the tenth
     * call.
     */
    public final void advance() {
        
        if (this.sprite != null) {
            this.offset += 2;
            short half   = (short) (this.sprite.width / 2);
            
            if (this.offset >= half)
                this.visible = false;
        }
    }

}
