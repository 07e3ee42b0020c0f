/*
 * Runs a looping band of animated sprites that drift leftward across the scene. start sets the
 * running state and spawns a group; each paint then draws every sprite, steps its animation on
 * even game frames and moves it one pixel left. When every sprite has passed the exit line left of
 * the view, the group is dropped and a new one is spawned off the right edge. Scene 1 uses other
 * sheets, a larger maximum count and tighter spacing than the other scenes.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteGroup
{
		
    private AnimatedSprite[] sprites;
    
    /**
     * 0 means idle and paint draws nothing; 1 means running.
     */
    private byte state = 0;
    /**
     * spread bounds the random offset of the later sprites from the first; spacing bounds the
     * first sprite's extra distance past the right edge and sets the exit line.
     */
    private short spread;
    private short spacing;

    
	public final void paint(Graphics g) {
        if (this.state == 0)
            return;
        if (this.state != 1)
            return;

        boolean finished = true;
                
        if (this.sprites != null) {

            for (byte i = 0; i < this.sprites.length; i++) {
                this.sprites[i].paint(g);
                                
                if (Game.instance.frameCounter % 2 == 0)
                    this.sprites[i].advance(true);
                                
                this.sprites[i].x--;
                                
                // A sprite counts as gone once x is at or below -(spacing / 2), for example -40
                // when spacing is 80.
                if (this.sprites[i].x > -(this.spacing / 2))
                    finished = false;
            }
        }
                
        // Once every sprite has drifted off, spawn a new group.
        if (finished && (this.sprites != null)) {
            this.sprites = null;
            this.spawn();
        }
        
    }
    
    public final void start(byte mode) {
        if (this.state != 0) {
        
            // Restarting while running discards the current sprites before a fresh group is
            // spawned.
            if (this.state == 1) {
                this.sprites  = null;
                this.spread   = 0;
                this.spacing  = 0;
            }
        
        }
        
        this.state = 1;
    
        if (this.state != 0) {
        
            if (this.state == 1)
                this.spawn();
        }
    }

    private void spawn() {
        int maxCount = (GameData.currentScene == 1) ? 5 : 3;
        
        spread  = 100;
        spacing = 160;
    
        if (GameData.currentScene == 1) {
            spread  = 60;
            spacing = 80;
        }
                
        // count is taken modulo maxCount, so scene 1 gives 0 to 4 sprites and other scenes 0 to 2;
        // with 0 the next paint finds nothing left on screen and spawns again.
        int count = Math.abs(Game.random.nextInt()) % maxCount;
        sprites   = new AnimatedSprite[count];
        short x;
        short y;

        for (byte i = 0; i < count; i++) {
            sprites[i] = new AnimatedSprite();
            
            if (GameData.currentScene == 1) {
                            
                if (Math.abs(Game.random.nextInt()) % 2 == 0) {
                    sprites[i].load("/sys/bm17.av",
                                    "/sys/pics",
                                    1);
                } else {
                    sprites[i].load("/sys/bm18.av",
                                    "/sys/pics",
                                    1);
                }
            } else {
                sprites[i].load("/sys/yun01.av", "/sys/pics", 1);
            }
            

            // Positions use the world map size when a world with positive map height exists,
            // otherwise the screen size.
            if (Game.instance.world != null && Game.instance.world.mapHeight > 0) {
                x = Game.instance.world.mapWidth;
                y = Game.instance.world.mapHeight;
            } else {
                x = Game.instance.screenWidth;
                y = Game.instance.screenHeight;
            }
            
            // The first sprite starts past the right edge by up to spacing - 1 and at a random
            // height; the rest sit within spread - 1 of it in either direction, since nextInt() %
            // spread keeps the sign.
            if (i == 0) {
                x += Math.abs(Game.random.nextInt()) % spacing;
                y  = (short) (Math.abs(Game.random.nextInt()) % y);
            } else {
                x = (short) (sprites[0].x + (Game.random.nextInt() % spread));
                y = (short) (sprites[0].y + (Game.random.nextInt() % spread));
            }
            
            sprites[i].setPosition(x, y);
        }
    }
}
