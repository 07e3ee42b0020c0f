import javax.microedition.lcdui.Graphics;

public final class ProgressScene extends SceneObject
{
    private AnimationPlayer player;
    private short tickCount;
    public SceneObject owner;
    
    public ProgressScene(final SceneObject owner, final AnimationPlayer player) {
        super();
        this.owner = owner;
        this.player = player;
    }
    
    @Override
    public final short[] getSegments(final int n) {
        return null;
    }
    
    @Override
    public final short[] getPoints() {
        return null;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        final short n = (short)(this.owner.x + 6);
        final short n2 = (short)(this.owner.y - this.owner.height + 3);
        this.player.setPosition(n, n2);
        this.player.paint(graphics);
        if (Game.instance.tick % 3 == 0) {
            if (this.player.getFrame() < this.player.getFrameCount() - 1) {
                this.player.advance(false);
                return;
            }
            if (this.tickCount < 0) {
                ++this.tickCount;
                this.player.rewind(0);
            }
            else {
                for (short n3 = 0; Game.instance.world.effectLayer != null && Game.instance.world.effectLayer.objects != null && n3 < Game.instance.world.effectLayer.objects.length; ++n3) {
                    if (Game.instance.world.effectLayer.objects[n3] == this) {
                        ((ProgressScene)Game.instance.world.effectLayer.objects[n3]).finished = true;
                        Game.instance.world.controller.setState(2);
                    }
                }
            }
        }
    }
    
    @Override
    public final void paintOverlay(final Graphics graphics) {
    }
}
