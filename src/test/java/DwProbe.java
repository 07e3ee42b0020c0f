import org.junit.Test;

/* DW scratch probe (deleted before the report). */
public class DwProbe extends Host {
	static void shot(String name) {
		try {
			int[] px = new int[240 * 320];
			screen.getRGB(px, 0, 240, 0, 0, 240, 320);
			java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
			b.setRGB(0, 0, 240, 320, px, 0, 240);
			javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/dw/shots/" + name + ".png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void state(String tag) {
		GameScene gs = Game.instance.dialog;
		System.out.println("## " + tag + " screen=" + Game.screenState + (gs == null ? "" : " mode=" + gs.mode + " sub=" + gs.subMode
				+ " scene=" + GameData.currentScene + " popup=" + (gs.popup != null && gs.popup.isShowing())
				+ " chapter=" + (gs.chapterScreen != null) + " script=" + (gs.questManager != null && gs.questManager.running)
				+ " dialog=" + gs.dialogOpen + " msg=" + Game.instance.messageVisible
				+ (GameData.party != null && GameData.party[0] != null ? " hero=" + GameData.party[0].x + "," + GameData.party[0].y + " dir=" + GameData.party[0].direction : "")));
	}

	static boolean waitFor(Condition c) throws Exception {
		return until(c, 15000);
	}

	static final Condition CARD = new Condition() {
		public boolean holds() {
			GameScene gs = Game.instance.dialog;
			return gs.mode == 4 && !gs.popup.isShowing();
		}
	};
	static final Condition MAP = new Condition() {
		public boolean holds() {
			GameScene gs = Game.instance.dialog;
			return gs.mode == 2 && !gs.popup.isShowing();
		}
	};

	@Test
	public void probe() throws Exception {
		start();
		GameData.resetState();
		Game.instance.dialog = null;
		Main.self.newGame();
		state("a " + waitFor(CARD));
		press(RIGHT_SOFT);
		state("b " + waitFor(MAP));
		shot("p1");
		for (int i = 0; i < 30; i++) { frames(10); Thread.sleep(100); state("k" + i); if (Game.instance.dialog.dialogOpen) { shot("d" + i); press(8);} if (Game.instance.dialog.mode == 4 && !Game.instance.dialog.popup.isShowing()) { shot("c"+i); press(RIGHT_SOFT);} }
		shot("p4");
		SpriteLayer l = Game.instance.dialog.sceneLayer;
		for (int i = 0; i < l.sprites.length; i++) { Sprite sp = l.sprites[i]; System.out.println("sprite " + sp + " kind=" + sp.kind + " at " + sp.x + "," + sp.y + " vis=" + sp.visible); }
	}
}
