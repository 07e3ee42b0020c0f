/*
 * Runs the canvas and its frame loop. A background thread repaints at about 30 frames per second
 * while the game is not paused, and paint draws whichever screen screenState selects, then
 * overlays the prompt box and the queued timed messages. Key presses go to the same screen or to
 * the prompt box while holding the lock that paint holds, so screen handling and drawing do not
 * overlap. Hiding the canvas saves the current state and switches to a resume screen (7) that
 * waits for the fire key.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Game extends Canvas implements Runnable {
	public static Game instance;
	public short frameCounter;
	private boolean running;
	public boolean paused;
	private long frameStart;
	private long frameEnd;
	private long now;
	private long fps;
	private short frameDelay;
	private boolean threadAlive;
	private Thread gameThread;
	/**
	 * Selects the screen: 0 blank, 1 sound prompt, 2 splash sequence, 3 the titleMenu MenuScreen, 5
	 * the world GameScene, 6 a text screen where any key ends the app, and 7 the resume screen.
	 */
	public static byte screenState;
	/**
	 * State restored when the resume screen is left; hideNotify never stores 7 here.
	 */
	static byte savedState;
	FrameTimer logos;
	MenuScreen titleMenu;
	GameScene world;
	public int[] pressedKeys;
	short screenWidth;
	short screenHeight;
	static Random random;
	PromptBox messageBox;
	boolean messageVisible;
	private Image musicIcon;
	private short[] messageWidths;
	private String[] messageLines;
	public boolean messageShowing;
	private long messageStart;
	boolean keysBlocked;
	private boolean messageWaiting;
	private String[] wrappedLines;
	byte blinkPhase;
	byte frameSkip;
	/** True hides the soft-key bar of the menus; nothing sets it yet. */
	public boolean hudHidden;
	/** Extra inset of the menus' side ornaments and arrows. */
	public int sideInset;

	protected Game() {
		gameThread = null;
		frameSkip = 1;
		setFullScreenMode(true);
		instance = this;
		// Target frame length in ms; 33 ms gives roughly 30 frames per second.
		frameDelay = 33;
		running = false;
		paused = false;
		if (random == null) {
			random = new Random();
			random.setSeed(System.currentTimeMillis());
		}
		screenWidth = (short) super.getWidth();
		screenHeight = (short) super.getHeight();
	}

	public final int getWidth() {
		return screenWidth;
	}

	public final int getHeight() {
		return screenHeight;
	}

	public final void start() {
		running = true;
		if (gameThread == null && !threadAlive) {
			gameThread = new Thread(this);
			gameThread.start();
			threadAlive = true;
		}
	}

	public final void stop() {
		running = false;
	}

	/**
	 * Only the first hide in a row saves the state and stops the music, so repeated hides do not
	 * overwrite savedState.
	 */
	protected final void hideNotify() {
		if (!Main.paused) {
			Main.paused = true;
			if (screenState != 7) {
				savedState = screenState;
			}
			Main.self.stopMusic();
		}
		paused = true;
	}

	/**
	 * Switches to the resume screen only if hideNotify paused the app, and clears pressedKeys so
	 * no key stays marked as held from before.
	 */
	protected final void showNotify() {
		if (Main.paused) {
			Main.paused = false;
			screenState = 7;
		}
		paused = false;
		pressedKeys = null;
	}

	/**
	 * Keys are ignored while keysBlocked is set, except on the resume screen, which clears the
	 * flag. Each translated key is added to pressedKeys once, and an open prompt box takes the key
	 * before any screen does.
	 */
	protected final void keyPressed(int key) {
		if (screenState == 7) {
			keysBlocked = false;
		}
		if (!keysBlocked) {
			key = KeyCode.translate(key);
			if (!TextUtil.contains(pressedKeys, key)) {
				pressedKeys = TextUtil.append(pressedKeys, key);
			}
			if (Config.testMode && key == Canvas.KEY_STAR) {
				Config.showDebugInfo = !Config.showDebugInfo;
			}
			synchronized (this) {
				if (messageVisible && messageBox != null) {
					messageBox.handleKey(key);
					return;
				}
				if (screenState == 2) {
					if (logos != null && Config.testMode) {
						if (Config.soundSetEnabled) {
							Main.self.showSoundSet();
						} else {
							Main.self.showMenu();
						}
					}
				} else if (screenState == 3) {
					if (titleMenu != null) {
						titleMenu.handleKey(key);
					}
				} else if (screenState == 5) {
					if (world != null) {
						world.keyPressed(key);
					}
				} else if (screenState == 1) {
					// The left soft key or the fire key turns sound on and the right soft key turns it
					// off; both open the menu and clear the icon reference.
					if (key == Canvas.FIRE || key == KeyCode.leftSoft) {
						Config.musicOn = true;
						Main.self.showMenu();
						musicIcon = null;
					} else if (key == KeyCode.rightSoft) {
						Config.musicOn = false;
						Main.self.showMenu();
						musicIcon = null;
					}
				} else if (screenState == 6) {
					try {
						Main.self.destroyApp(true);
					} catch (MIDletStateChangeException midletstatechangeexception) {
						midletstatechangeexception.printStackTrace();
					}
				} else if (screenState == 7 && key == Canvas.FIRE) {
					Main.self.playMusic(Main.musicName, Main.musicLoops, Config.volume);
					screenState = savedState;
				}
			}
		}
	}

	/**
	 * Unlike keyPressed, this runs even while keysBlocked is set, so held keys are still released.
	 */
	protected final void keyReleased(int key) {
		key = KeyCode.translate(key);
		if (TextUtil.contains(pressedKeys, key)) {
			pressedKeys = TextUtil.removeValue(pressedKeys, key);
		}
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerDragged(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}

	/**
	 * Each pass times one synchronous repaint and sleeps for the rest of frameDelay, so a 10 ms
	 * paint is followed by a 23 ms sleep. While paused the loop polls every 2 s. Clearing running
	 * ends the loop after the current pass and clears threadAlive.
	 */
	public final void run() {
		while (running) {
			if (!paused) {
				frameStart = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				frameEnd = System.currentTimeMillis();
				if (frameEnd - frameStart < frameDelay) {
					try {
						Thread.sleep(frameDelay - (frameEnd - frameStart));
					} catch (InterruptedException interruptedexception) {
						interruptedexception.printStackTrace();
					}
				}
				now = System.currentTimeMillis();
				// fps is measured over the whole frame, sleep included, so a 33 ms frame gives
				// 1000/33 = 30; the check avoids dividing by zero.
				if (now > frameStart) {
					fps = 1000L / (now - frameStart);
				}
			} else {
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException interruptedexception) {
					interruptedexception.printStackTrace();
				}
			}
		}
		threadAlive = false;
	}

	/**
	 * Queues text with its full font width as the wrap width and sets keysBlocked to true, so keys
	 * are ignored until the queue empties.
	 */
	public final void showMessage(String text, boolean flag) {
		queueMessage(text, true, false, TextUtil.font.stringWidth(text));
	}

	/**
	 * Appends to the parallel text and width queues. The timer starts only when no message is
	 * showing, so a message queued behind others gets its 500 ms once it reaches the front.
	 */
	public final void queueMessage(String text, boolean blockKeys, boolean flag, int wrapWidth) {
		keysBlocked = blockKeys;
		messageLines = TextUtil.append(messageLines, text);
		messageWidths = TextUtil.append(messageWidths, wrapWidth);
		messageWaiting = false;
		if (!messageShowing) {
			messageShowing = true;
			messageStart = System.currentTimeMillis();
		}
	}

	/**
	 * Draws the screen for screenState, then (except on the resume screen) the prompt box and the
	 * front queued message, then the debug text, and finally advances the frame and blink
	 * counters.
	 */
	protected final void paint(Graphics gfx) {
		synchronized (this) {
			gfx.setFont(TextUtil.font);
			if (screenState == 2) {
				if (logos != null) {
					FrameTimer splash = logos;
					if (splash.colors != null) {
						gfx.setColor(splash.colors[splash.index]);
					} else {
						gfx.setColor(0xff9000);
					}
					gfx.setClip(0, 0, getWidth(), getHeight());
					gfx.fillRect(0, 0, getWidth(), getHeight());
					// Load the current splash entry on first display
					if (!splash.loaded[splash.index]) {
						if (splash.paths[splash.index].toLowerCase().endsWith(".av")) {
							splash.animation = new AnimatedSprite();
							splash.animation.load(splash.paths[splash.index], 1);
							splash.animation.setPosition(getWidth() / 2, getHeight() / 2);
						} else if (splash.paths[splash.index].toLowerCase().endsWith(".gf")
								|| splash.paths[splash.index].toLowerCase().endsWith(".png")) {
							splash.image = ImageLoader.load(splash.paths[splash.index], 1);
							splash.startTime = System.currentTimeMillis();
						}
						splash.loaded[splash.index] = true;
					}
					// An .av entry plays its first sequence, one sub-frame every third paint, and
					// moves on after the last sub-frame; an image entry is drawn centred, and
					// next() is called on every paint.
					if (!splash.paths[splash.index].toLowerCase().endsWith(".gf")
							&& !splash.paths[splash.index].toLowerCase().endsWith(".png")) {
						if (splash.paths[splash.index].toLowerCase().endsWith(".av") && splash.animation != null) {
							splash.animation.paint(gfx);
							if (splash.animation.getSubFrame() < splash.animation.getSubFrameCount(0) - 1) {
								if (frameCounter % 3 == 0) {
									splash.animation.advance(false);
								}
							} else {
								splash.next();
							}
						}
					} else {
						if (splash.image != null) {
							gfx.drawImage(splash.image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
						}
						splash.next();
					}
				}
			} else if (screenState == 3) {
				if (titleMenu != null) {
					titleMenu.paint(gfx);
				}
			} else if (screenState == 5) {
				if (world != null) {
					try {
						world.paint(gfx);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			} else if (screenState == 0) {
				gfx.setColor(0);
				gfx.fillRect(0, 0, getWidth(), getHeight());
			} else if (screenState == 1) {
				gfx.setColor(0);
				gfx.fillRect(0, 0, getWidth(), getHeight());
				musicIcon = TextRenderer.loadImage(musicIcon, "/sys/musicIcon.png");
				gfx.drawImage(musicIcon, getWidth() / 2, getHeight() / 2 - TextUtil.fontHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
				TextRenderer.drawOutlinedString(gfx, "\u662F\u5426\u5F00\u542F\u97F3\u4E50\uFF1F", getWidth() / 2, getHeight() / 2, 0xffff00, 0, Graphics.HCENTER | Graphics.BOTTOM);
				gfx.setColor(0xffff00);
				gfx.drawString("否", getWidth() - 1, getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
				gfx.drawString("是", 1, getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
			} else if (screenState == 6) {
				gfx.setColor(0);
				gfx.fillRect(0, 0, getWidth(), getHeight());
				gfx.setColor(0xff0000);
				gfx.drawString("\u652F\u6301\u6B63\u7248!", getWidth() / 2, getHeight() / 2 - TextUtil.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
				gfx.drawString("\u8BF7\u5728\u624B\u673A\u4E0A", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
				gfx.drawString("\u8FDB\u884C\u6E38\u620F", getWidth() / 2, getHeight() / 2 + TextUtil.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (screenState == 7) {
				gfx.setColor(0);
				gfx.fillRect(0, 0, getWidth(), getHeight());
				gfx.setColor(0xffffff);
				gfx.drawString("\u63095\u952E/\u786E\u5B9A\u952E\u7EE7\u7EED", getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			}
			if (screenState != 7) {
				if (messageVisible && messageBox != null) {
					messageBox.paint(gfx);
				}
				if (messageLines != null && messageShowing) {
					if (messageShowing) {
						if (messageLines != null && messageWidths != null && messageLines[0] != null) {
							// The front message is wrapped on its first paint and drawn from the
							// next paint on, on a panel padded by 9 px per side; a width of 100
							// with two 12 px lines gives a 118x42 panel, placed at (61,139) on a
							// 240x320 screen.
							if (wrappedLines == null) {
								if (messageWidths != null) {
									wrappedLines = TextUtil.wrapText(messageLines[0], "#", messageWidths[0]);
								}
							} else if (messageWidths != null) {
								int boxWidth = messageWidths[0] + 18;
								int boxHeight = wrappedLines.length * TextUtil.fontHeight + 18;
								int boxX = (screenWidth - boxWidth) / 2;
								int boxY = (screenHeight - boxHeight) / 2;
								GameView.paintPopupFrame(gfx, boxX, boxY, boxWidth, boxHeight);
								gfx.setColor(0x373737);
								for (int k = 0; k < wrappedLines.length; k++) {
									gfx.drawString(wrappedLines[k], getWidth() / 2, boxY + 9 + TextUtil.fontHeight * k, Graphics.HCENTER | Graphics.TOP);
								}
							}
						}
						// Move on to the next queued message after 500 ms
						if (!messageWaiting && System.currentTimeMillis() - messageStart > 500L) {
							// Dropping the front entry and its wrapped lines lets the next message
							// wrap on the next paint; an empty queue also clears keysBlocked, so
							// keys work again.
							messageLines = TextUtil.removeAt(messageLines, 0);
							messageWidths = TextUtil.removeAt(messageWidths, 0);
							wrappedLines = null;
							if (messageLines != null) {
								messageStart = System.currentTimeMillis();
							} else {
								keysBlocked = false;
								messageShowing = false;
							}
						}
					}
				}
			}
			gfx.setClip(0, 0, getWidth(), getHeight());
			if (Config.showDebugInfo) {
				gfx.setColor(0xff0000);
				gfx.drawString("\u5185\u5B58:" + (Runtime.getRuntime().freeMemory() >> 10) + "/"
						+ (Runtime.getRuntime().totalMemory() >> 10), 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
				gfx.drawString("FPS:" + fps, 2, getHeight() - TextUtil.fontHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
			}
			// frameCounter cycles through 0 to 126; code here and in TreasureBox tests it with %
			// 2, % 3 and % 4 to pace animations.
			frameCounter++;
			if (frameCounter >= 127) {
				frameCounter = 0;
			}
			// blinkPhase toggles between 0 and 3 every fourth frame.
			if (frameCounter % 4 == 0) {
				if (blinkPhase == 0) {
					blinkPhase = 3;
				} else {
					blinkPhase = 0;
				}
			}
			return;
		}
	}

	/**
	 * Opens the prompt box centred vertically, 4 text lines plus 10 px tall. A 240 px wide screen
	 * gives x 15 and width 210, while screens 128 px wide or narrower use 5 px margins. Empty text
	 * opens nothing.
	 */
	public final void showDialog(String text, byte mode, int action) {
		if ("".equals(text)) {
			return;
		}
		messageVisible = true;
		if (messageBox == null) {
			messageBox = new PromptBox();
		}
		int x, y, width, height;
		x = 15;
		width = getWidth() - 30;
		height = 4 * TextUtil.fontHeight + 10;
		y = (getHeight() - height) / 2;
		if (getWidth() <= 128) {
			x = 5;
			width = getWidth() - 10;
		}
		messageBox.setPosition(x, y);
		messageBox.setSize(width, height);
		messageBox.action = (byte) action;
		messageBox.show(text, mode);
	}
}
