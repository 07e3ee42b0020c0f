/*
 * The objects and buildings of a scene (GameScene.sceneLayer): the party, NPCs, roaming enemies
 * and chests as sprites, and the buildings of /building/<f>.dat as regions (animations placed in
 * the world) with entries that say which action and frame a region shows, and in which story
 * phase and after which events. It keeps the sprites in drawing order, paints in three passes
 * around the map's top layer and answers whether rectangles collide with what stands there.
 *
 * A building file is UTF-8 text in the style of the /bin tables:
 *   regions:                 one line a region, TAB-separated columns:
 *   fangzi01.av	120,160	1	0
 *   end                      .av file (in the sprite folder, pictures in its pics folder),
 *                            anchor x,y in the world, layer (0 under the objects, 1 sorted with
 *                            them by y, 2 over them and the map's top layer), 1 = loops its frames
 *   entries:                 one line an entry, TAB-separated columns:
 *   0	0	0	0	0
 *   end                      region, action, frame, phases ("0" = any), events that must be
 *                            done first ("0" = none)
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteLayer {
	/** Scene objects in drawing order; a slot may be null. */
	Sprite[] sprites;
	/** Objects out of the scene's collisions (the flying leader), drawn over everything; may hold nulls. */
	Sprite[] extraSprites;
	BattleUnit[] party;
	AnimatedSprite[] regions;
	/** Rows {region, action, frame}. */
	short[][] entries;
	/** The regions that loop their frames; GameScene advances them. */
	AnimatedSprite[] decorations;
	private byte[] regionLayers;
	private boolean[] regionLoops;
	private short[][] entryPhases;
	private int[][] entryEvents;
	/** Layer-1 entries ordered by the y of their region. */
	private short[] middleOrder;
	private int[] events;
	private int phase;
	private short viewX;
	private short viewY;

	public final void setEvents(int[] events) {
		this.events = events;
	}

	public final void setPhase(int phase) {
		this.phase = phase;
	}

	public final void load(String path, String avDir, String picsDir, String[] names, String[] replacements,
			int[] fromColors, int[] toColors, int unused, int mode) {
		loadRegions(path, avDir, picsDir, null, null, null, mode);
	}

	/**
	 * As load, but the pictures named in pics are drawn in other colours: in a region whose .av file
	 * has the base name of pics[k], colour fromRgb[k][i] becomes toRgb[k][i]. With toRgb null
	 * nothing is recoloured.
	 */
	public final void loadRecolored(String path, String avDir, String picsDir, String[] names, String[] replacements,
			String[] pics, int[][] fromRgb, int[][] toRgb, int unused, int mode) {
		loadRegions(path, avDir, picsDir, pics, fromRgb, toRgb, mode);
	}

	private void loadRegions(String path, String avDir, String picsDir, String[] pics, int[][] fromRgb, int[][] toRgb, int mode) {
		String text = TextUtil.readText(path);
		String[][] rows = TextUtil.parseTable(text, "regions:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			String file = rows[i][0];
			int[] from = null;
			int[] to = null;
			for (int k = 0; pics != null && toRgb != null && k < pics.length; k++) {
				if (baseName(pics[k]).equals(baseName(file)) && k < toRgb.length && toRgb[k] != null) {
					from = fromRgb[k];
					to = toRgb[k];
				}
			}
			AnimatedSprite region = new AnimatedSprite();
			region.load(avDir + file, picsDir, null, null, from, to, mode);
			short[] pos = TextUtil.splitShorts(rows[i][1], ",");
			region.setPosition(pos[0], pos[1]);
			regionLayers = TextUtil.append(regionLayers, TextUtil.parseByte(rows[i][2]));
			boolean loops = rows[i].length > 3 && TextUtil.parseByte(rows[i][3]) == 1;
			boolean[] grown = new boolean[i + 1];
			if (regionLoops != null) {
				System.arraycopy(regionLoops, 0, grown, 0, regionLoops.length);
			}
			grown[i] = loops;
			regionLoops = grown;
			AnimatedSprite[] more = new AnimatedSprite[i + 1];
			if (regions != null) {
				System.arraycopy(regions, 0, more, 0, regions.length);
			}
			more[i] = region;
			regions = more;
			if (loops) {
				AnimatedSprite[] moving = new AnimatedSprite[decorations == null ? 1 : decorations.length + 1];
				if (decorations != null) {
					System.arraycopy(decorations, 0, moving, 0, decorations.length);
				}
				moving[moving.length - 1] = region;
				decorations = moving;
			}
		}
		rows = TextUtil.parseTable(text, "entries:", "end", null, "\t");
		for (int j = 0; rows != null && j < rows.length; j++) {
			entries = TextUtil.append(entries, new short[]{TextUtil.parseShort(rows[j][0]), TextUtil.parseShort(rows[j][1]), TextUtil.parseShort(rows[j][2])});
			short[] phases = rows[j].length > 3 ? TextUtil.splitShorts(rows[j][3], ",") : null;
			if (phases != null && phases.length == 1 && phases[0] == 0) {
				phases = null;
			}
			int[] needed = rows[j].length > 4 ? TextUtil.splitInts(rows[j][4], ",") : null;
			if (needed != null && needed.length == 1 && needed[0] == 0) {
				needed = null;
			}
			short[][] p = new short[j + 1][];
			int[][] e = new int[j + 1][];
			if (entryPhases != null) {
				System.arraycopy(entryPhases, 0, p, 0, entryPhases.length);
				System.arraycopy(entryEvents, 0, e, 0, entryEvents.length);
			}
			p[j] = phases;
			e[j] = needed;
			entryPhases = p;
			entryEvents = e;
			if (regionLayers[entries[j][0]] == 1) {
				int at = 0;
				while (middleOrder != null && at < middleOrder.length && regions[entries[middleOrder[at]][0]].y <= regions[entries[j][0]].y) {
					at++;
				}
				short[] order = new short[middleOrder == null ? 1 : middleOrder.length + 1];
				for (int k = 0, m = 0; k < order.length; k++) {
					order[k] = (k == at) ? (short) j : middleOrder[m++];
				}
				middleOrder = order;
			}
		}
	}

	private static String baseName(String file) {
		int dot = file.lastIndexOf('.');
		return (dot < 0) ? file : file.substring(0, dot);
	}

	/** Whether entry j shows now: the story phase is one of its phases and its events are done. */
	public final boolean isEntryActive(int j) {
		if (entryPhases[j] != null && !TextUtil.contains(entryPhases[j], phase)) {
			return false;
		}
		for (int i = 0; entryEvents[j] != null && i < entryEvents[j].length; i++) {
			if (!TextUtil.contains(events, entryEvents[j][i])) {
				return false;
			}
		}
		return true;
	}

	public final void add(Sprite sprite) {
		Sprite[] old = sprites;
		sprites = new Sprite[old == null ? 1 : old.length + 1];
		if (old != null) {
			System.arraycopy(old, 0, sprites, 0, old.length);
		}
		sprites[sprites.length - 1] = sprite;
	}

	/** Empties the sprite's slot; compact() drops the empty slots. */
	public final void remove(Sprite sprite) {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == sprite) {
				sprites[i] = null;
			}
		}
	}

	public final void compact() {
		int n = 0;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] != null) {
				n++;
			}
		}
		if (sprites == null || n == sprites.length) {
			return;
		}
		Sprite[] kept = new Sprite[n];
		for (int i = 0, k = 0; i < sprites.length; i++) {
			if (sprites[i] != null) {
				kept[k++] = sprites[i];
			}
		}
		sprites = kept;
	}

	/** Orders the sprites by y (their feet); at the same y a party member is drawn in front. */
	public final void sortSprites() {
		for (int i = 1; sprites != null && i < sprites.length; i++) {
			Sprite s = sprites[i];
			if (s == null) {
				continue;
			}
			int j = i - 1;
			while (j >= 0 && (sprites[j] == null || isBehind(s, sprites[j]))) {
				j--;
			}
			if (j + 1 < i) {
				System.arraycopy(sprites, j + 1, sprites, j + 2, i - j - 1);
				sprites[j + 1] = s;
			}
		}
	}

	private boolean isBehind(Sprite a, Sprite b) {
		if (a.y != b.y) {
			return a.y < b.y;
		}
		return partyRank(a) < partyRank(b);
	}

	/** 0 for others, then 1 for the last member up to the party size for the leader. */
	private int partyRank(Sprite s) {
		for (int i = 0; party != null && i < party.length; i++) {
			if (party[i] == s) {
				return party.length - i;
			}
		}
		return 0;
	}

	public final void setView(int x, int y, int w, int h) {
		viewX = (short) x;
		viewY = (short) y;
	}

	/** Buildings under the objects, then the objects mixed by y with the layer-1 buildings. */
	public final void paintBack(Graphics g, int dx, int dy) {
		g.translate(dx - viewX, dy - viewY);
		for (int j = 0; entries != null && j < entries.length; j++) {
			if (regionLayers[entries[j][0]] == 0 && isEntryActive(j)) {
				paintEntry(g, j);
			}
		}
		sortSprites();
		int m = 0;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null) {
				continue;
			}
			while (middleOrder != null && m < middleOrder.length && regions[entries[middleOrder[m]][0]].y <= sprites[i].y) {
				if (isEntryActive(middleOrder[m])) {
					paintEntry(g, middleOrder[m]);
				}
				m++;
			}
			sprites[i].draw(g);
		}
		for (; middleOrder != null && m < middleOrder.length; m++) {
			if (isEntryActive(middleOrder[m])) {
				paintEntry(g, middleOrder[m]);
			}
		}
		g.translate(viewX - dx, viewY - dy);
	}

	/** Buildings over the objects and the map's top layer (roofs, tree tops). */
	public final void paintMiddle(Graphics g, int dx, int dy) {
		g.translate(dx - viewX, dy - viewY);
		for (int j = 0; entries != null && j < entries.length; j++) {
			if (regionLayers[entries[j][0]] == 2 && isEntryActive(j)) {
				paintEntry(g, j);
			}
		}
		g.translate(viewX - dx, viewY - dy);
	}

	/** The objects out of the scene (the flying leader), over everything. */
	public final void paintFront(Graphics g, int dx, int dy) {
		g.translate(dx - viewX, dy - viewY);
		for (int i = 0; extraSprites != null && i < extraSprites.length; i++) {
			if (extraSprites[i] != null) {
				extraSprites[i].draw(g);
			}
		}
		g.translate(viewX - dx, viewY - dy);
	}

	/** Sets the region to the entry's action and frame (a looping region keeps its own frame). */
	private AnimatedSprite showEntry(int j) {
		AnimatedSprite region = regions[entries[j][0]];
		region.setFrame(entries[j][1]);
		if (!regionLoops[entries[j][0]]) {
			region.setSubFrame(entries[j][2]);
		}
		return region;
	}

	private void paintEntry(Graphics g, int j) {
		showEntry(j).paint(g);
	}

	/**
	 * Whether any rectangle (groups of four world shorts) meets a rectangle of the given type of a
	 * shown building or of a visible object that is not in except.
	 */
	public final boolean collides(short[] rects, Sprite[] except, int type) {
		for (int j = 0; entries != null && j < entries.length; j++) {
			if (isEntryActive(j) && TextUtil.overlaps(rects, showEntry(j).getRects(type))) {
				return true;
			}
		}
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			Sprite s = sprites[i];
			if (s == null || !s.visible) {
				continue;
			}
			boolean skip = false;
			for (int k = 0; except != null && k < except.length; k++) {
				if (except[k] == s) {
					skip = true;
				}
			}
			if (!skip && TextUtil.overlaps(rects, s.getArea(type))) {
				return true;
			}
		}
		return false;
	}

	/** Hit rectangles of the shown buildings and the objects, in world coordinates. */
	public final void paintDebug(Graphics g) {
		g.setColor(0xff0000);
		for (int j = 0; entries != null && j < entries.length; j++) {
			short[] r;
			if (isEntryActive(j) && (r = showEntry(j).getRects(1)) != null) {
				for (int i = 0; i + 3 < r.length; i += 4) {
					g.drawRect(r[i], r[i + 1], r[i + 2], r[i + 3]);
				}
			}
		}
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] != null) {
				sprites[i].drawHitArea(g);
			}
		}
	}
}
