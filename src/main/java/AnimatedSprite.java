/*
 * Draws and queries a frame-based animation held in a SpriteSheet, tracking the current frame, the
 * sub-frame index within it and a horizontal mirror flag on top of the position and visibility
 * inherited from Sprite. Callers load a sheet through one of the load overloads, pick a frame with
 * setFrame, then step sub-frames with advance or moveSubFrame each tick before painting. Rectangle
 * queries return flat short arrays of x, y, width, height groups, offset by the sprite position
 * and flipped when mirrored. Most methods treat a null atlas as nothing loaded and return null or
 * zero, or draw nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite {
   
    /**
     * Sheet supplying frame counts, rectangles and drawing; null until a load assigns it, and most
     * methods test it before use.
     */
    SpriteSheet atlas;
    /**
     * Indexes of the current frame and of the sub-frame within it; setFrame and setSubFrame ignore
     * values past the last index.
     */
    private short frame;
    private short subFrame;
    /**
     * Horizontal flip passed to the sheet when loading, drawing and computing rectangles, so it
     * must be set before calling load to reach the loader.
     */
    boolean mirrored;
    /** Set by callers while a burst (a level-up flash) is running. */
    public boolean playing;
    

	public final int getFrame() {
        return this.frame;
    }

    public final int getFrameCount() {
	    return (this.atlas != null) ? this.atlas.countFrames() : 0;
    }

	/**
	 * Rectangles of the given type for the current frame and sub-frame, placed at the sprite
	 * position and mirrored as needed; null with no sheet.
	 */
	public final short[] getRects(int type) {
		return (this.atlas == null) ? null : atlas.getRects(this.frame,
                                                            this.subFrame,
                                                            this.x,
                                                            this.y,
                                                            type,
                                                            this.mirrored);
	}
    
    /**
     * Collects x, y, width, height groups from the sheet's first offset table, keeping entries
     * whose sub-frame id equals sub, or every entry when sub is 0; returns null when nothing
     * matches.
     */
    public final short[] findRects(int id, int sub) {
        if (this.atlas == null)
            return null;

        SpriteSheet sheet = this.atlas;

        short x = this.x;
        short y = this.y;
        short[] boxes = null;
        int i,
            j;

        boolean match = false;

        // Only the first group is searched; id is not used.
        i = 0;

        
        if ((sheet.xOffsets != null)
             && (i < sheet.xOffsets.length)
             && (sheet.xOffsets[i] != null)) {

            for (j = 0; j < sheet.xOffsets[i].length; j++) {
                switch (sub) {
                    case 0:
                        match = true;
                    break;

                    default:
                        if (sub == sheet.subFrameIds[i][j]) {
                            match = true;
                        } else {
                            match = false;
                        }
                    break;
                }

                if (match) {
                    // The array grows by four slots per match, so the newest box always occupies
                    // the last four entries.
                    if (boxes == null) {
                        boxes = new short[4];
                    } else {
                        short[] ref = new short[boxes.length + 4];
                        System.arraycopy(boxes,
                                         0,
                                         ref,
                                         0,
                                         boxes.length);
        
                        boxes = ref;
                    }
                
                    // Mirroring reflects the box about the sprite's x: offset 5 and width 10 at x
                    // 100 give a left edge of 85 instead of 105.
                    if (this.mirrored) {
                        boxes[boxes.length - 4] =
                            (short) (-(sheet.xOffsets[i][j] + sheet.widths[i][j])
                                     + x);
                    } else {
                        boxes[boxes.length - 4] =
                            (short) (sheet.xOffsets[i][j] + x);
                    }
                    boxes[boxes.length - 3] =
                        (short) (sheet.yOffsets[i][j] + y);
                    boxes[boxes.length - 2] = sheet.widths[i][j];
                    boxes[boxes.length - 1] = sheet.heights[i][j];
                }
            }
        }
        

        return boxes;
    }

    /**
     * Same query as getRects but for any frame and sub-frame; paintBoxes uses it.
     */
    short[] queryRects(int frame, int subFrame, int type) {
        return (this.atlas == null) ? null : this.atlas.getRects(frame,
                                                                 subFrame,
                                                                 this.x,
                                                                 this.y,
                                                                 type,
                                                                 this.mirrored);
    }

    public final int getSubFrame() {
        return this.subFrame;
    }

    public final int getCurrentSubFrameCount() {
        return ((this.frame >= 0) && (this.atlas != null))
            ? this.atlas.countSubFrames(this.frame) : 0;
    }

    public final int getSubFrameCount(int index) {
	    return ((this.frame >= 0) && (this.atlas != null))
            ? this.atlas.countSubFrames(index) : 0;
    }

    /**
     * Unlike the other queries this reads the sheet without a null check, so a sheet must be
     * loaded first. When mirrored it returns a new array with x reflected: bounds {2, -30, 12, 30}
     * become {-14, -30, 12, 30}.
     */
    public final short[] getBounds() {
        if (!this.mirrored)
            return this.atlas.getBounds();

        short[] bounds = atlas.getBounds();
        return new short[] {
            (short) -(bounds[0] + bounds[2]),
			bounds[1],
			bounds[2],
			bounds[3]
        };
    }

	/**
	 * Steps one sub-frame forward; at the last one it wraps to 0 when loop is set and otherwise
	 * holds there. With 4 sub-frames the sequence is 2, 3, then 0 or 3 again.
	 */
	public final void advance(boolean loop) {
        if (this.subFrame < this.getSubFrameCount(this.frame) - 1) {
            this.subFrame++;
        } else {
            if (loop)
                this.subFrame = 0;
        }
    }

	public final void paint(Graphics g) {
        if (!this.visible)
            return;
        if (this.atlas == null)
            return;

        atlas.drawFrame(g,
                        this.frame,
                        this.subFrame,
                        this.x,
                        this.y,
                        this.mirrored);
    }
    
	/**
	 * Draws the current frame through the seven-argument drawFrame, always unmirrored with a
	 * trailing true, whatever the mirrored flag holds.
	 */
	public final void paintReflection(Graphics g, boolean ox, boolean oy) {
        if (!this.visible)
            return;
        if (this.atlas == null)
            return;

		atlas.drawFrame(g,
                        this.frame,
                        this.subFrame,
                        this.x,
                        this.y,
                        false,
                        true);
    }

    /**
     * Draws at the given point without moving the sprite; the coordinates are narrowed to short.
     */
    public final void paintAt(Graphics g, int x, int y) {
		if (!this.visible)
            return;
        if (this.atlas == null)
            return;

        atlas.drawFrame(g,
                        this.frame,
                        this.subFrame,
                        (short) x,
                        (short) y,
                        this.mirrored);
    }

    /**
     * draw, getArea and drawHitArea only forward to paint, getRects and paintBoxes.
     */
    public final void draw(Graphics g) {
        paint(g);
    }

    public final short[] getArea(int type) {
        return getRects(type);
    }

    public final void drawHitArea(Graphics g) {
        paintBoxes(g);
    }

    /**
     * Outlines the current frame's rectangles of types 1, 2 and 3 in red, blue and magenta; each
     * array holds x, y, width, height groups, hence the step of four.
     */
    public final void paintBoxes(Graphics g) {
        short[] rects = queryRects(this.frame, this.subFrame, 1);
        int i    = 0;

        g.setColor(0xff0000);

        while ((rects != null) && (i < rects.length)) {
            g.drawRect(rects[i],
                       rects[i + 1],
                       rects[i + 2],
                       rects[i + 3]);

            i += 4;
        }

        rects  = queryRects(this.frame, this.subFrame, 2);
        i      = 0;
        g.setColor(0xff);

        while ((rects != null) && (i < rects.length)) {
            g.drawRect(rects[i],
                       rects[i + 1],
                       rects[i + 2],
                       rects[i + 3]);
        
            i += 4;
        }

        rects  = queryRects(this.frame, this.subFrame, 3);
        i      = 0;
        g.setColor(0xff00ff);

        while ((rects != null) && (i < rects.length)) {
            g.drawRect(rects[i],
				       rects[i + 1],
				       rects[i + 2],
				       rects[i + 3]);
			
            i += 4;
        }
    }

    /**
     * Moves the sub-frame by mode in the direction of its sign, wrapping at both ends, and does
     * nothing once it equals target, so callers repeat it each tick until target is reached. With
     * 4 sub-frames, mode 1 from 3 goes to 0 and mode -1 from 0 goes to 3.
     */
    public final void moveSubFrame(int target, byte mode) {
        if (this.subFrame == target)
            return;

        if (mode > 0) {
            if (this.subFrame < getSubFrameCount(this.frame) - 1) {
                this.subFrame += mode;
            } else {
                this.subFrame = 0;
            }
        } else if (mode < 0) {
            if (this.subFrame > 0) {
                this.subFrame += mode;
            } else {
                this.subFrame = (short) (
                    this.getSubFrameCount(this.frame) - 1
                );
            }
        }
    }



	/**
	 * Each ImageLoader-based overload builds the sheet with the current mirrored flag and reports
	 * success as a non-null sheet.
	 */
	public final boolean load(String path, int mode) {
        this.atlas = ImageLoader.load(path,
                                      null,
                                      null,
                                      null,
                                      null,
                                      null,
                                      -1,
                                      this.mirrored,
                                      false,
                                      mode);

		return (atlas != null);
	}

    public final boolean load(String path, String picsDir) {
        this.atlas = ImageLoader.load(path,
                                      picsDir,
                                      null,
                                      null,
                                      null,
                                      null,
                                      -1,
                                      this.mirrored,
                                      false,
                                      0);
        
        return (this.atlas != null);
    }

    public final boolean load(String path, String picsDir, int mode) {
        this.atlas = ImageLoader.load(path,
                                      picsDir,
                                      null,
                                      null,
                                      null,
                                      null,
                                      -1,
                                      this.mirrored,
                                      false,
                                      mode);
        
        return (this.atlas != null);
    }
    
	public final boolean load(String path,
							  String picsDir,
							  String[] frames,
							  String[] subFrames,
							  int mode) {
		
	    return this.load(path,
                         picsDir,
                         frames,
                         subFrames,
                         null,
                         null,
                         mode);
	}
    

	/**
	 * Falls back to the three-argument load when neither sub-frame names nor frame lengths are
	 * given; otherwise it reads path into a new sheet and then loads the pictures into it.
	 */
	public final boolean load(String path,
            				  String picsDir,
            				  String[] frames,
            				  String[] subFrames,
            				  int[] frameWidths,
            				  int[] frameLengths,
            				  int mode) {

        if ((subFrames == null) && (frameLengths == null)) {
            return this.load(path, picsDir, mode);
		}

        // The new sheet is assigned before loading, so it stays in place even when false is
        // returned.
        this.atlas = new SpriteSheet();

        if (this.atlas.load(path)) {
            // The outcome of this second load is not used; true is returned once path has loaded.
            atlas.load(picsDir,
                       frames,
                       subFrames,
                       frameWidths,
                       frameLengths,
                       -1,
                       this.mirrored,
                       false,
                       mode);

            return true;
        }

        return false;
    }

	/**
	 * Negative values are ignored, and so is a frame past the last, but the sub-frame is still
	 * clamped afterwards: sub-frame 5 on a frame with 3 sub-frames becomes 2. A frame with no
	 * sub-frames leaves it unchanged.
	 */
	public final void setFrame(int f) {
		if (f < 0)
            return;
		
        if (f <= this.getFrameCount() - 1)
            this.frame = (short) f;

		if (this.subFrame > (this.getSubFrameCount(this.frame) - 1))
		{
			if ((this.getSubFrameCount(this.frame) - 1) >= 0)
                this.subFrame = (short) (this.getSubFrameCount(this.frame) - 1);
		}
        
	}

    /**
     * Values past the current frame's last sub-frame are ignored.
     */
    public final void setSubFrame(int subFrame) {
		if (subFrame <= this.getSubFrameCount(this.frame) - 1)
			this.subFrame = (short) subFrame;
	}

}
