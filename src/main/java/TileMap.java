/*
 * The tile map of a scene (GameScene.mapLayer): its size, the ground and top layers drawn around
 * the camera, the cells that block walking, and the boxes of each tile layer (layer 2 is water,
 * where BattleUnit draws reflections).
 *
 * A map file (/map/<file>) is UTF-8 text in the style of the /bin tables:
 *   size=20,15          columns, rows
 *   tile=16,16          tile width, height in pixels
 *   pics=town.png       tile sheet in the pics folder; tile n (from 1) is the n-th cell of the
 *                       sheet, left to right, then top to bottom; 0 = no tile
 *   layer0:             ground, one line a row, tile numbers comma-separated
 *   1,1,2,2,...
 *   end
 *   layer1:             top layer, drawn over the scene's objects (may be left out)
 *   end
 *   layer2:             water, drawn with the ground (may be left out)
 *   end
 *   block:              1 = the cell blocks walking (may be left out)
 *   0,0,1,...
 *   end
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	private short cols;
	private short rows;
	private short tileWidth = 16;
	private short tileHeight = 16;
	private String picName;
	private Image tiles;
	/** [layer][row][col] tile numbers, 0 = none. */
	private short[][][] layers;
	private short[][] blockCells;
	/** getLayerBoxes' answer per layer, built on first use. */
	private short[][] layerBoxes;
	private short viewX;
	private short viewY;
	private short viewWidth;
	private short viewHeight;

	public final void loadMap(String path) {
		String text = TextUtil.readText(path);
		if (text == null) {
			return;
		}
		short[] size = TextUtil.getShorts(text, "size");
		short[] tile = TextUtil.getShorts(text, "tile");
		if (tile != null && tile.length >= 2) {
			tileWidth = tile[0];
			tileHeight = tile[1];
		}
		cols = size[0];
		rows = size[1];
		picName = TextUtil.getValue(text, "pics");
		layers = new short[3][][];
		for (int i = 0; i < layers.length; i++) {
			layers[i] = readGrid(text, "layer" + i + ":");
		}
		blockCells = readGrid(text, "block:");
		layerBoxes = new short[3][];
	}

	private static short[][] readGrid(String text, String begin) {
		String[][] lines = TextUtil.parseTable(text, begin, "end", null, ",");
		if (lines == null) {
			return null;
		}
		short[][] grid = new short[lines.length][];
		for (int r = 0; r < lines.length; r++) {
			grid[r] = new short[lines[r].length];
			for (int c = 0; c < lines[r].length; c++) {
				grid[r][c] = TextUtil.parseShort(lines[r][c].trim());
			}
		}
		return grid;
	}

	public final void loadTiles(String picsDir) {
		if (picName == null) {
			return;
		}
		if (!picsDir.endsWith("/")) {
			picsDir = picsDir + "/";
		}
		tiles = ImageLoader.load(picsDir + picName, 0);
	}

	public final void release() {
		tiles = null;
		layers = null;
		blockCells = null;
		layerBoxes = null;
	}

	public final short getWidth() {
		return (short) (cols * tileWidth);
	}

	public final short getHeight() {
		return (short) (rows * tileHeight);
	}

	public final void setView(int x, int y, int w, int h) {
		viewX = (short) x;
		viewY = (short) y;
		viewWidth = (short) w;
		viewHeight = (short) h;
	}

	public final void paintGround(Graphics g, int dx, int dy) {
		paintLayer(g, 0, dx, dy);
		paintLayer(g, 2, dx, dy);
	}

	public final void paintTop(Graphics g, int dx, int dy) {
		paintLayer(g, 1, dx, dy);
	}

	/** Draws the cells of one layer that the view shows, the view's corner at (dx, dy). */
	private void paintLayer(Graphics g, int layer, int dx, int dy) {
		if (tiles == null || layers == null || layers[layer] == null) {
			return;
		}
		short[][] grid = layers[layer];
		int perRow = tiles.getWidth() / tileWidth;
		int c0 = viewX / tileWidth;
		int r0 = viewY / tileHeight;
		int c1 = (viewX + viewWidth - 1) / tileWidth;
		int r1 = (viewY + viewHeight - 1) / tileHeight;
		for (int r = r0; r <= r1 && r < grid.length; r++) {
			for (int c = c0; c <= c1 && c < grid[r].length; c++) {
				int n = grid[r][c] - 1;
				if (n < 0) {
					continue;
				}
				g.drawRegion(tiles, (n % perRow) * tileWidth, (n / perRow) * tileHeight, tileWidth, tileHeight, 0,
						c * tileWidth - viewX + dx, r * tileHeight - viewY + dy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** Whether any rectangle (groups of four world shorts) touches a blocking cell. */
	public final boolean blocks(short[] rects) {
		if (rects == null || blockCells == null) {
			return false;
		}
		for (int i = 0; i + 3 < rects.length; i += 4) {
			int c0 = rects[i] / tileWidth;
			int r0 = rects[i + 1] / tileHeight;
			int c1 = (rects[i] + rects[i + 2] - 1) / tileWidth;
			int r1 = (rects[i + 1] + rects[i + 3] - 1) / tileHeight;
			for (int r = Math.max(r0, 0); r <= r1 && r < blockCells.length; r++) {
				for (int c = Math.max(c0, 0); c <= c1 && c < blockCells[r].length; c++) {
					if (blockCells[r][c] != 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The filled cells of a tile layer as world boxes {x, y, w, h, ...}, one box per run of a row. */
	public final short[] getLayerBoxes(int layer) {
		if (layers == null || layers[layer] == null) {
			return null;
		}
		if (layerBoxes[layer] != null) {
			return layerBoxes[layer];
		}
		short[] boxes = null;
		short[][] grid = layers[layer];
		for (int r = 0; r < grid.length; r++) {
			for (int c = 0; c < grid[r].length; c++) {
				if (grid[r][c] == 0) {
					continue;
				}
				int start = c;
				while (c + 1 < grid[r].length && grid[r][c + 1] != 0) {
					c++;
				}
				boxes = TextUtil.append(boxes, start * tileWidth);
				boxes = TextUtil.append(boxes, r * tileHeight);
				boxes = TextUtil.append(boxes, (c - start + 1) * tileWidth);
				boxes = TextUtil.append(boxes, tileHeight);
			}
		}
		layerBoxes[layer] = boxes;
		return boxes;
	}

	/** Outlines the blocking cells (red) and the water boxes (blue), in world coordinates. */
	public final void paintDebug(Graphics g) {
		g.setColor(0xff0000);
		for (int r = 0; blockCells != null && r < blockCells.length; r++) {
			for (int c = 0; c < blockCells[r].length; c++) {
				if (blockCells[r][c] != 0) {
					g.drawRect(c * tileWidth, r * tileHeight, tileWidth - 1, tileHeight - 1);
				}
			}
		}
		short[] water = getLayerBoxes(2);
		g.setColor(0xff);
		for (int i = 0; water != null && i < water.length; i += 4) {
			g.drawRect(water[i], water[i + 1], water[i + 2], water[i + 3]);
		}
	}
}
