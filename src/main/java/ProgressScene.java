/*
 * Plays an AnimatedSprite just above a BattleUnit as an entry in the world's effect layer,
 * stepping it every third frame. When its sub-frames run out, it either restarts, counting
 * tickCount up while it is below zero, or marks itself dead in the effect layer and resumes the
 * event script with 2. It reports no area or bounds and draws no hit area.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressScene extends Sprite
{
    private AnimatedSprite player;
    private short tickCount;
    public BattleUnit owner;
    
    public ProgressScene(final BattleUnit owner, final AnimatedSprite player) {
        super();
        this.owner = owner;
        this.player = player;
    }
    
    @Override
    public final short[] getArea(final int n) {
        return null;
    }
    
    @Override
    public final short[] getBounds() {
        return null;
    }
    
    @Override
    public final void draw(final Graphics graphics) {
        // Anchored 6 pixels right of the owner's x and 3 pixels below its top (y minus height).
        final short drawX = (short)(this.owner.x + 6);
        final short drawY = (short)(this.owner.y - this.owner.height + 3);
        this.player.setPosition(drawX, drawY);
        this.player.paint(graphics);
        if (Game.instance.frameCounter % 3 == 0) {
            if (this.player.getSubFrame() < this.player.getCurrentSubFrameCount() - 1) {
                this.player.advance(false);
                return;
            }
            if (this.tickCount < 0) {
                ++this.tickCount;
                this.player.setSubFrame(0);
            }
            else {
                // The world's event script must be set once this sprite is found in the layer.
                for (short i = 0; Game.instance.world.effectLayer != null && Game.instance.world.effectLayer.sprites != null && i < Game.instance.world.effectLayer.sprites.length; ++i) {
                    if (Game.instance.world.effectLayer.sprites[i] == this) {
                        Game.instance.world.effectLayer.sprites[i].dead = true;
                        Game.instance.world.eventScript.resume(2);
                    }
                }
            }
        }
    }
    
    @Override
    public final void drawHitArea(final Graphics graphics) {
    }
}
