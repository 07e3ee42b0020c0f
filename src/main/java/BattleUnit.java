/*
 * Models one map or battle character, drawn either from a static image (drawMode 0) or from an
 * animated sprite (drawMode 1), and runs its walking, collision tests, scripted moves, wandering,
 * chasing and party trail, along with its combat attribute totals. Each frame the caller runs one
 * of updateScriptedMove, updateWander, updateChase or updatePlayOnce, and the first three step the
 * unit through move(). move() shifts the unit's hit rectangles one step ahead and tests them with
 * collidesWith against the map edges, moveArea, blocking map-layer boxes and scene objects before
 * it changes x and y. When the unit is party[0], every step also shifts trail so that
 * GameData.updateFollowers can replay the path for the other members. The attribute getters add
 * base stats, skill, equipment and weapon bonuses, percentages or flat values from active artifacts
 * whose ownerId matches id, and shop level bonuses; the Current variants also fold in the
 * temporary bonus fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleUnit extends Sprite {
    /**
     * Chooses how move() reacts when the next step is blocked: 1 slides three pixels sideways, 2
     * stops and drops the blocked direction from freeDirections, and 3 turns at once to a random
     * remaining direction. Mode 3 units with kind 1 are also left out as obstacles in
     * collidesWith's check for a leader on the sword, and walk frames advance differently per mode.
     */
    public byte moveMode;
    /**
     * Foot strip for image units in (x, y, w, h) form relative to the anchor: a full-width band 8
     * pixels high that ends at y. An image 32 pixels wide gives {-16, -8, 32, 8}. getArea and
     * drawHitArea read it in groups of four.
     */
    private short[] imageBounds;
    /**
     * Facing used by move(): 0 steps y up by speed, 1 steps y down, 2 steps x down and 3 steps x
     * up. initTrail and getFrontRect treat 4 to 7 like 0 to 3, but move(), moveForward and
     * resetTrail act only on 0 to 3.
     */
    public byte direction;
    public byte savedDirection = -1;
    /**
     * Pixels per step in move() and in the trail spacing; moveTo and moveForward overwrite it and
     * do not restore it.
     */
    public byte speed = 5;
    public String name;
    /** Role id: 1 to 3 for the heroes, the NPC code on maps, enemyarea row + 1 for map enemies. */
    public short id;
    /** Fights in battles (set by GameData.loadRole). */
    public boolean inTeam;
    public boolean isLeader;
    /** Paths and script read from the role's team.txt block: world-map body, battle animation, attack script. */
    public String smallBody;
    public String battleAni;
    public String attackScript;
    static byte statCount = 31;
    /**
     * Indexed stat block; the attribute getters read indices 4, 6 to 16, 19 to 26, 29 and 30, so
     * the array must hold at least 31 entries before any getter is called.
     */
    public int[] stats;
    static byte levelUpStatCount = 13;
    public int[] extraStats;

    /**
     * Attribute labels kept in step with ATTR_TEXT_IDS by index: both hold 13 entries, and the
     * last row of ATTR_TEXT_IDS has three ids where every other row has two.
     */
    static final String[] ATTR_NAMES = {
        "精血", "真元", "攻击", "防御", "速度", "身法", "致命", "御法",
        "仙骨", "云体", "会心", "修为", "技能点"
    };
    static final short[][] ATTR_TEXT_IDS = {{25, 26}, {27, 28}, {1, 2}, {3, 4}, {29, 30}, {13, 14}, {15, 16},
            {5, 6}, {7, 8}, {9, 10}, {11, 12}, {34, 35}, {36, 37, 38}};

    /**
     * Temporary modifiers: getMaxHpCurrent, getAttackCurrent, getDefenseCurrent and getDodgeCurrent
     * add the short values, while the turn counters are not read anywhere in this class.
     */
    public byte maxHpBonusTurns;
    public short maxHpBonus;
    public byte attackBonusTurns;
    public short attackBonus;
    public byte defenseBonusTurns;
    public short defenseBonus;
    public byte dodgeBonusTurns;
    public short dodgeBonus;
    public byte statusTurns;
    public short statusValue;
    public short statusExtra;
    /** 1 normal (set when the role is created); frozen is cleared when the role joins (GameData). */
    public byte status;
    public boolean frozen;
    /**
     * Battle choices: targets holds slots (party 0.., enemies 10 + i), selectedSkill an index in
     * skills, selectedItem an index in the battle item list, actionState 0 attack, 1 skill, 2 item,
     * 3 flee; group is the side or enemy type id, and combat the enemy's record.
     */
    public byte[] targets;
    public short selectedSkill;
    public short selectedItem;
    public byte actionState;
    public short group;
    public EnemyData combat;
    public byte[] attrPoints;
    public short exp;
    public short expNext;
    public byte level;
    boolean selected;
    boolean defeated = false;
    String title;
    String description;
    String greeting;
    /**
     * When set, it takes the place of animation in draw, drawHitArea and getArea, and it is
     * placed at altX/altY instead of x/y.
     */
    AnimatedSprite altAnimation;
    static byte TYPE_NONE = 0;
    static byte TYPE_PRIMARY = 1;
    static byte TYPE_SECONDARY = 2;
    public short altX;
    public short altY;
    int spawnX;
    int spawnY;
    /**
     * Drawing-only offsets; draw adds them to the position, but getArea and move() ignore
     * them, so collisions stay at x/y.
     */
    short offsetX;
    short offsetY;
    public boolean enabled;
    public Meridian[] inventory;
    /**
     * Summed by every attribute getter through its bonus methods; null slots are skipped, and a
     * null array adds nothing.
     */
    public Meridian[] meridians;
    /**
     * Weapon bonuses are added after the artifact percentage in the attack getters, so they are never
     * scaled by it.
     */
    public EquipData[] equips;
    boolean talked;
    /**
     * When true, move() ignores obstacles and stops only at the map border; takeOff sets it
     * while swordFlyLevel is 1, and land clears it.
     */
    boolean passThrough;
    boolean waiting;
    boolean holdPose;
    byte[] loopInfo = {1, 0};
    boolean wanders;
    /** The action of an NPC plays by itself on the map. */
    boolean autoPlay;
    /**
     * Optional (x, y, w, h) world rectangle that confines the unit: collidesWith treats leaving
     * it as a collision, updateChase clamps pursuit to it and only pursues while the leader is
     * inside it, and drawHitArea outlines it in blue.
     */
    public short[] moveArea;
    /**
     * True between startWander and stopWander; while set, collidesWith checks the scene through
     * scene.collides with this unit passed in the array.
     */
    private boolean wandering;
    boolean playingOnce;
    boolean paused;
    /**
     * Leader path history as rows of {x, y, direction}, with row 0 the newest. It holds (party
     * size - 1) * trailSpacing + 1 rows, so each follower can read a row trailSpacing steps
     * further back.
     */
    short[][] trail;
    /**
     * Anchor-relative (x, y, w, h) bounds set by updateBounds; width and height are copied from
     * it, and collidesWith uses it for a quick overlap test before it fetches hit rectangles.
     */
    private short[] baseBounds;
    public AnimatedSprite overheadIcon;
    Skill[] skills;
    /**
     * Half-alpha copy of image, built on the first reflected draw and then reused; it is never
     * rebuilt if image changes.
     */
    private Image dimImage;
    private short targetX;
    private short targetY;
    /**
     * Facing applied on arrival by updateScriptedMove; a value outside 0 to 3 keeps whatever
     * facing the walk left.
     */
    private byte targetDirection;
    boolean scriptedMoving;
    /**
     * When false, a scripted move keeps the current facing while it walks; arrival sets it back to
     * true, so it affects only one moveTo.
     */
    boolean turnWhileMoving = true;
    boolean horizontalFirst = true;
    /**
     * -1 means no countdown is running; move() then starts one of 100 to 149 ticks for party[0]
     * before checking the encounter areas.
     */
    private int encounterCountdown = -1;
    public int repeatCount;
    private long wanderStart;
    /**
     * Wander timing in milliseconds: 3000 walking, then 500 standing; wanderStart and pauseStart
     * use 0 to mean not started.
     */
    private long wanderDuration = 3000L;
    private long pauseDuration = 500L;
    private long pauseStart;
    /**
     * Directions a wandering unit may choose next; blocked moves remove entries, and after each
     * random pick the list is filled again with all four.
     */
    private byte[] freeDirections = {0, 1, 2, 3};
    /**
     * Chase state read by updateChase: 0 idle, 1 pursuing, 2 caught, 3 held, 4 done.
     */
    public byte chaseState;
    public static byte CHASE_IDLE = 0;
    private static byte CHASE_PURSUE = 1;
    private static byte CHASE_CAUGHT = 2;
    public static byte CHASE_HOLD = 3;
    private static byte CHASE_DONE = 4;
    private short[] chaseTarget;
    public short[] enemyPool;
    public short[] extraEnemies;

    /**
     * Image-based unit: drawMode 0 sends drawing, bounds and hit tests down the image path. For a
     * 32x48 image the foot strip becomes {-16, -8, 32, 8} and the base bounds {-16, -48, 32, 48}.
     */
    public BattleUnit(Image image) {
        drawMode = 0;
        this.image = image;
        imageBounds = new short[]{(short) (-this.image.getWidth() / 2), -8, (short) this.image.getWidth(), 8};
        updateBounds();
    }

    /**
     * Animated unit: drawMode 1 sends drawing, movement and hit tests through the animation, and
     * updateBounds copies its bounds into baseBounds, width and height.
     */
    public BattleUnit(AnimatedSprite animation) {
        drawMode = 1;
        this.animation = animation;
        updateBounds();
    }

    /**
     * Rebuilds baseBounds from the current image or animation; width and height are set from it,
     * so callers must run this again after swapping either.
     */
    public final void updateBounds() {
        if (drawMode == 0) {
            // The image is anchored at bottom centre, so the box spans from half the width left of
            // x, and from the full height above y down to y.
            baseBounds = new short[]{
                (short) (-image.getWidth() / 2),
                (short) (-image.getHeight()),
                (short) image.getWidth(),
                (short) image.getHeight()
            };
        } else if (drawMode != 1) {
            // A drawMode other than 0 or 1 leaves baseBounds, width and height untouched.
            return;
        } else if (animation != null) {
            baseBounds = animation.getBounds();
        }
        width = baseBounds[2];
        height = baseBounds[3];
    }

    /**
     * Draws the unit at its anchor plus offset. Where its mirrored bounds fall in one of layer 2's
     * boxes, a vertically flipped copy is painted first, clipped to that box, and then the normal
     * sprite is drawn on top.
     */
    public final void draw(Graphics g) {
        if (!visible) {
            return;
        }

        if (drawMode == 0) {
            if (image != null) {
                short[] hitBoxes;
                // Reflections are drawn only when Config.mode is 0, showReflections is set and the
                // leader is not on the sword; otherwise only the plain image is drawn.
                if (Config.mode == 0 && Config.showReflections && !GameData.party[0].onSword) {
                    hitBoxes = Game.instance.world.mapLayer.getLayerBoxes(2);
                    // The reflected box keeps the width and height but starts at -(top + height)
                    // below the anchor; for bounds {-16, -48, 32, 48} it starts at 0, covering the
                    // 48 pixels under the feet.
                    if (hitBoxes != null) {
                        // Bounds mirrored below the feet
                        short[] adjusted = new short[]{
                            baseBounds[0],
                            (short) -(baseBounds[1] + baseBounds[3]),
                            baseBounds[2],
                            baseBounds[3]
                        };

                        // Boxes come as groups of four shorts; the bound length - 3 skips a
                        // trailing group that is incomplete.
                        for (int i = 0; i < hitBoxes.length - 3; i += 4) {
                            if (TextUtil.overlaps(
                                hitBoxes[i], hitBoxes[i + 1], hitBoxes[i + 2], hitBoxes[i + 3],
                                x + offsetX + adjusted[0],
                                y + offsetY + adjusted[1],
                                adjusted[2], adjusted[3]
                            )) {
                                // Set clip to the layer area
                                int clipX = g.getClipX();
                                int clipY = g.getClipY();
                                int clipW = g.getClipWidth();
                                int clipH = g.getClipHeight();

                                // Clipping to the box keeps the flipped copy from spilling outside
                                // that box; the saved clip is put back after each box, so later
                                // drawing is unaffected.
                                g.setClip(hitBoxes[i], hitBoxes[i + 1], hitBoxes[i + 2], hitBoxes[i + 3]);

                                if (Config.dimReflections) {
                                    // Half-transparent copy, built only once
                                    if (dimImage == null) {
                                        // getRGB fills one ARGB int per pixel, using the image
                                        // width as scan length, so a 32x48 image needs 1536
                                        // entries.
                                        int pixelCount = image.getWidth() * image.getHeight();
                                        int[] rgb = new int[pixelCount];
                                        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

                                        // Halve the alpha of every pixel
                                        for (int i2 = 0; i2 < rgb.length; i2++) {
                                            // Alpha is split off the top byte and the colour is
                                            // kept in the low 24 bits, so halving the alpha leaves
                                            // the colour unchanged.
                                            int alpha = (rgb[i2] >> 24) & 0xFF;
                                            int rgbValue = rgb[i2] & 0x00FFFFFF;
                                            // Multiplication and division bind before the shift,
                                            // so alpha 255 becomes 127 and alpha 128 becomes 64;
                                            // adding is enough because the two parts use separate
                                            // bits.
                                            rgb[i2] = (alpha * 50 / 100 << 24) + rgbValue;
                                        }
                                        // The last argument asks createRGBImage to keep the
                                        // per-pixel alpha, which the halved values depend on.
                                        dimImage = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
                                    }
                                    // Transform 1 is MIDP's Sprite.TRANS_MIRROR_ROT180, a vertical
                                    // flip; anchored TOP|HCENTER at the feet, the flipped image
                                    // hangs below them.
                                    g.drawRegion(dimImage, 0, 0, dimImage.getWidth(), dimImage.getHeight(),
                                        1, x + offsetX, y + offsetY,
                                        Graphics.TOP | Graphics.HCENTER);
                                } else {
                                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                                        1, x + offsetX, y + offsetY,
                                        Graphics.TOP | Graphics.HCENTER);
                                }

                                // Restore clip
                                g.setClip(clipX, clipY, clipW, clipH);
                            }
                        }
                    }
                }

                // BOTTOM|HCENTER puts the feet on y, matching the anchor used by baseBounds and
                // imageBounds.
                g.drawImage(image, x + offsetX, y + offsetY,
                    Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else if (drawMode == 1) {
            // The alternate animation is drawn alone, with no reflection.
            if (altAnimation != null) {
                altAnimation.x = (short) (altX + offsetX);
                altAnimation.y = (short) (altY + offsetY);
                altAnimation.paint(g);
            } else if (animation != null) {
                animation.x = (short) (x + offsetX);
                animation.y = (short) (y + offsetY);

                // Mirrored copy inside the areas of map layer 2
                if (Config.mode == 0 && Config.showReflections && !GameData.party[0].onSword) {
                    short[] hitBoxes = Game.instance.world.mapLayer.getLayerBoxes(2);
                    if (hitBoxes != null) {
                        // Same mirrored box as the image path, taken relative to the animation
                        // position that was just set, which already includes the offset.
                        short[] boundsAdjusted = new short[]{
                            baseBounds[0],
                            (short) -(baseBounds[1] + baseBounds[3]),
                            baseBounds[2],
                            baseBounds[3]
                        };
                        for (int i = 0; i < hitBoxes.length - 3; i += 4) {
                            if (TextUtil.overlaps(
                                hitBoxes[i], hitBoxes[i + 1], hitBoxes[i + 2], hitBoxes[i + 3],
                                animation.x + boundsAdjusted[0],
                                animation.y + boundsAdjusted[1],
                                boundsAdjusted[2], boundsAdjusted[3]
                            )) {
                                // Set clip to the layer area
                                int clipX = g.getClipX();
                                int clipY = g.getClipY();
                                int clipW = g.getClipWidth();
                                int clipH = g.getClipHeight();

                                g.setClip(hitBoxes[i], hitBoxes[i + 1], hitBoxes[i + 2], hitBoxes[i + 3]);

                                if (Config.dimReflections) {
                                    // dimPics is called only while dimmedPics is null, so the
                                    // dimmed copies are built once, not every frame.
                                    if (animation.atlas.dimmedPics == null) {
                                        animation.atlas.dimPics(60, 1);
                                    }
                                    animation.atlas.drawDimmed = 1; // Dim the animation
                                }
                                animation.paintReflection(g, false, true);
                                // drawDimmed is set back to 0 straight after the reflected paint, so
                                // the normal paint below is not dimmed.
                                animation.atlas.drawDimmed = 0; // Reset

                                // Restore clip
                                g.setClip(clipX, clipY, clipW, clipH);
                            }
                        }
                    }
                }

                // The normal animation is always painted after any reflections, so it sits above
                // them.
                animation.paint(g);
            }
        }

        if (overheadIcon != null) {
            // y - height places the icon at the top of the sprite, since y is the foot line; with
            // moveInterval 3 its frame moves on every third frame.
            overheadIcon.setPosition(x, y - height);
            overheadIcon.paint(g);

            // Advance animation once per movement interval
            if (Game.instance.frameCounter % GameData.moveInterval == 0) {
                overheadIcon.advance(true);
            }
        }
    }

    /**
     * Debug outline in red: the alternate or main animation's own debug rectangles, or every
     * imageBounds group for image units. The blue moveArea rectangle is drawn only for animated
     * units without an alternate animation.
     */
    public final void drawHitArea(Graphics g) {
        g.setColor(0xFF0000);
        if (drawMode == 1) {
            if (altAnimation != null) {
                altAnimation.paintBoxes(g);
                return;
            }
            if (animation != null) {
                animation.setPosition(x, y);
                animation.paintBoxes(g);

                // Draw the movement area if set
                if (moveArea != null) {
                    g.setColor(0x0000FF);
                    g.drawRect(moveArea[0], moveArea[1], moveArea[2], moveArea[3]);
                    return;
                }
            }
        } else if (drawMode == 0) {
            for (int i = 0; imageBounds != null && i < imageBounds.length; i += 4) {
                g.drawRect(x + imageBounds[i], y + imageBounds[i + 1],
                        imageBounds[i + 2], imageBounds[i + 3]);
            }
        }
    }

    /**
     * The argument is ignored; animated units always advance with true, and image units do
     * nothing.
     */
    public final void advanceFrame(boolean loop) {
        if (drawMode == 1 && animation != null) {
            animation.advance(true);
        }
    }

    public final void setSubFrame(int frameIndex) {
        if (drawMode == 1 && animation != null) {
            animation.setSubFrame(frameIndex);
        }
    }

    /**
     * Returns hit rectangles in world coordinates as groups of four shorts. Image units offset
     * imageBounds by x/y, so x=100, y=200 with a 32-pixel image gives {84, 192, 32, 8}. Animated
     * units place the animation at the anchor first, because findRects works from its x/y, and the
     * offset is left out. Units with no image or animation, an unknown drawMode, or an exception
     * in the lookup return null.
     */
    public final short[] getArea(int subFrameIndex) {
        try {
            if (drawMode == 0) {
                if (image != null) {
                    return new short[]{
                        (short) (x + imageBounds[0]), (short) (y + imageBounds[1]),
                        imageBounds[2], imageBounds[3]
                    };
                }
                return null;
            } else if (drawMode != 1) {
                return null;
            } else if (altAnimation != null) {
                altAnimation.x = altX;
                altAnimation.y = altY;
                // The alternate animation is queried at altX/altY, not x/y, so its collisions
                // follow where it is drawn.
                return altAnimation.findRects(0, subFrameIndex);
            } else if (animation == null) {
                return null;
            } else {
                animation.x = x;
                animation.y = y;
                return animation.findRects(0, subFrameIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only animated units change facing; for image units direction stays as it was. The facing
     * value is also used as the animation frame index.
     */
    public final void setDirection(int direction) {
        if (drawMode == 1) {
            this.direction = (byte) direction;
            if (animation != null) {
                animation.setFrame(direction);
            }
        }
    }

    /**
     * Moves one step per call toward the target set by moveTo: the first axis is walked until it
     * is within speed of the target, then the second. When both axes are within speed the move
     * ends, so the final spot can be off by up to speed; with speed 5, x=100 and targetX=103 it
     * counts as arrived. Arrival resets the walk frame, applies targetDirection, and sets stage 2
     * on the event runner.
     */
    public final void updateScriptedMove() {
        if (scriptedMoving) {
            // Horizontal axis first
            if (horizontalFirst) {
                if (x - speed > targetX) {
                    if (turnWhileMoving) setDirection(2);
                    move();
                } else if (x + speed < targetX) {
                    if (turnWhileMoving) setDirection(3);
                    move();
                } else if (y - speed > targetY) {
                    if (turnWhileMoving) setDirection(1);
                    move();
                } else if (y + speed < targetY) {
                    if (turnWhileMoving) setDirection(0);
                    move();
                } else {
                    setSubFrame(0);
                    scriptedMoving = false;
                    if (targetDirection >= 0 && targetDirection <= 3) {
                        setDirection(targetDirection);
                    }
                    turnWhileMoving = true;
                    Game.instance.world.eventScript.resume(2);
                }
            }
            // Vertical axis first
            else {
                if (y - speed > targetY) {
                    if (turnWhileMoving) setDirection(1);
                    move();
                } else if (y + speed < targetY) {
                    if (turnWhileMoving) setDirection(0);
                    move();
                } else if (x - speed > targetX) {
                    if (turnWhileMoving) setDirection(2);
                    move();
                } else if (x + speed < targetX) {
                    if (turnWhileMoving) setDirection(3);
                    move();
                } else {
                    setSubFrame(0);
                    scriptedMoving = false;
                    if (targetDirection >= 0 && targetDirection <= 3) {
                        setDirection(targetDirection);
                    }
                    turnWhileMoving = true;
                    Game.instance.world.eventScript.resume(2);
                }
            }
        }
    }

    /**
     * Takes one step of speed pixels in direction for an animated unit, after testing the hit
     * rectangles moved forward; the blocked response depends on moveMode. It also advances the
     * walk frame, records the leader's trail, and runs the leader's encounter countdown that can
     * start a random encounter.
     */
    public final void move() {
        if (drawMode != 1 || animation == null) {
            return;
        }
        animation.x = x;
        animation.y = y;
        boolean moved = true;
        // Hit rectangles at the current spot; the branches below resize these same entries in
        // place to form the rectangles that are tested.
        short[] hitBounds = animation.findRects(0, 0);

        if (!passThrough) {
            boolean collides;
            // Scripted moves skip obstacle tests entirely, so a moveTo walk goes through scene
            // objects and blocking boxes.
            if (!scriptedMoving) {
                // A unit already overlapping something tests only the strip it would enter, so it
                // can still walk out. Facing right at {10, 20, 16, 8} with speed 5, the strip is
                // {26, 20, 5, 8}.
                if (collidesWith(hitBounds)) {
                    // Already overlapping: test only the strip one step ahead
                    if (hitBounds != null) {
                        for (int i = 0; i < hitBounds.length; i += 4) {
                            if (direction == 1) {
                                hitBounds[i + 1] -= speed;
                                hitBounds[i + 3] = speed;
                            } else if (direction == 0) {
                                hitBounds[i + 1] = (short) (hitBounds[i + 1] + hitBounds[i + 3]);
                                hitBounds[i + 3] = speed;
                            } else if (direction == 2) {
                                hitBounds[i] -= speed;
                                hitBounds[i + 2] = speed;
                            } else if (direction == 3) {
                                hitBounds[i] += hitBounds[i + 2];
                                hitBounds[i + 2] = speed;
                            }
                        }
                    }
                    collides = collidesWith(hitBounds);
                } else {
                    // Expand collision rect by one step
                    if (hitBounds != null) {
                        // A unit that is clear tests its rectangle stretched by one step; facing
                        // up with speed 5, {10, 20, 16, 8} becomes {10, 15, 16, 13}.
                        for (int i = 0; i < hitBounds.length; i += 4) {
                            if (direction == 1) {
                                hitBounds[i + 1] -= speed;
                                hitBounds[i + 3] += speed;
                            } else if (direction == 0) {
                                hitBounds[i + 3] += speed;
                            } else if (direction == 2) {
                                hitBounds[i] -= speed;
                                hitBounds[i + 2] += speed;
                            } else if (direction == 3) {
                                hitBounds[i + 2] += speed;
                            }
                        }
                    }
                    collides = collidesWith(hitBounds);
                }
            } else {
                collides = false;
            }

            if (collides) {
                if (moveMode == 1) {
                    // Try to slide sideways past the obstacle
                    short[] slide;
                    // The nudge tests use only the first rectangle: vertical walkers try three
                    // pixels right, then left, and horizontal walkers try down, then up, taking
                    // the first that is clear.
                    if (hitBounds != null) {
                        if (direction != 2 && direction != 3) {
                            if (direction == 1 || direction == 0) {
                                short[] right = {(short) (hitBounds[0] + 3), hitBounds[1], hitBounds[2], hitBounds[3]};
                                short[] left = {(short) (hitBounds[0] - 3), hitBounds[1], hitBounds[2], hitBounds[3]};
                                if (!collidesWith(right)) {
                                    slide = new short[]{1, 0};
                                } else if (!collidesWith(left)) {
                                    slide = new short[]{-1, 0};
                                } else {
                                    slide = null;
                                }
                            } else {
                                slide = null;
                            }
                        } else {
                            short[] down = {hitBounds[0], (short) (hitBounds[1] + 3), hitBounds[2], hitBounds[3]};
                            short[] up = {hitBounds[0], (short) (hitBounds[1] - 3), hitBounds[2], hitBounds[3]};
                            if (!collidesWith(down)) {
                                slide = new short[]{0, 1};
                            } else if (!collidesWith(up)) {
                                slide = new short[]{0, -1};
                            } else {
                                slide = null;
                            }
                        }
                    } else {
                        slide = null;
                    }
                    if (slide != null) {
                        // The slide is applied while the next anchor stays inside the map: y above
                        // the first rectangle's height and below mapHeight, x at least half the
                        // width from either side. It is also applied whenever the event runner is
                        // active, because || binds looser than the && chain.
                        if (y + speed * slide[1] > hitBounds[3] && y + speed * slide[1] < Game.instance.world.mapHeight
                                && x + speed * slide[0] > width / 2 && x + speed * slide[0] < Game.instance.world.mapWidth - width / 2
                                || Game.instance.world.eventScript.running) {
                            x += speed * slide[0];
                            y += speed * slide[1];
                            // Only the leader records trail, and only when the displacement is not
                            // zero, so speed 0 adds no entry.
                            if ((speed * slide[0] != 0 || speed * slide[1] != 0) && this == GameData.party[0]) {
                                shiftPathHistory();
                            }
                            if (Game.instance.frameCounter % GameData.moveInterval == 0) {
                                advanceFrame(true);
                            }
                            // Returning here skips the normal step and the encounter countdown for this
                            // call.
                            return;
                        }
                    } else {
                        // With no clear side the unit stands; a scripted move that reaches this
                        // point ends with stage 6 on the event runner instead of the arrival stage
                        // 2.
                        moved = false;
                        settleAnimation();
                        if (scriptedMoving) {
                            scriptedMoving = false;
                            Game.instance.world.eventScript.resume(6);
                            settleAnimation();
                            return;
                        }
                    }
                } else if (moveMode == 2) {
                    moved = false;
                    settleAnimation();
                    if (freeDirections != null) {
                        freeDirections = TextUtil.removeValue(freeDirections, direction);
                    }
                } else if (moveMode == 3) {
                    moved = false;
                    if (freeDirections != null) {
                        freeDirections = TextUtil.removeValue(freeDirections, direction);
                    }
                    int pick = Math.abs(Game.random.nextInt()) % freeDirections.length;
                    setDirection(freeDirections[pick]);
                    freeDirections = new byte[]{0, 1, 2, 3};
                }
            } else {
                moved = true;
            }
        } else {
            // Only the map border blocks: test the strip one step ahead
            if (hitBounds != null) {
                // With passThrough only the strip one step ahead is tested, and only against the
                // map edges, using the same strip sizes as the overlapping case above.
                for (int i = 0; i < hitBounds.length; i += 4) {
                    if (direction == 1) {
                        hitBounds[i + 1] -= speed;
                        hitBounds[i + 3] = speed;
                    } else if (direction == 0) {
                        hitBounds[i + 1] = (short) (hitBounds[i + 1] + hitBounds[i + 3]);
                        hitBounds[i + 3] = speed;
                    } else if (direction == 2) {
                        hitBounds[i] -= speed;
                        hitBounds[i + 2] = speed;
                    } else if (direction == 3) {
                        hitBounds[i] += hitBounds[i + 2];
                        hitBounds[i + 2] = speed;
                    }
                }
            }
            boolean outside = false;
            if (hitBounds != null) {
                for (int i = 0; i < hitBounds.length; i += 4) {
                    if (hitBounds[i] < 0 || hitBounds[i] + hitBounds[i + 2] > Game.instance.world.mapWidth
                            || hitBounds[i + 1] < 0
                            || hitBounds[i + 1] + hitBounds[i + 3] > Game.instance.world.mapHeight) {
                        outside = true;
                        break;
                    }
                }
            }
            // A scripted move is allowed past the map edge; any other move is stopped there.
            if (outside && !scriptedMoving) {
                moved = false;
            } else {
                moved = true;
            }
        }

        // The step is applied before the leader's trail shift, so trail row 0 always holds the new
        // position.
        if (moved) {
            // Move entity by one step
            if (direction == 1) y -= speed;        // up
            else if (direction == 0) y += speed;    // down
            else if (direction == 2) x -= speed;    // left
            else if (direction == 3) x += speed;    // right
            if (this == GameData.party[0]) {
                shiftPathHistory();
            }
        }

        // Walk animation
        if (moveMode != 1 && moveMode != 2) {
            // Mode 3 advances its walk frame every moveInterval frames even when blocked; modes 1
            // and 2 advance only after a real step, and other modes never advance here.
            if (moveMode == 3 && Game.instance.frameCounter % GameData.moveInterval == 0) {
                advanceFrame(true);
            }
        } else if (moved && Game.instance.frameCounter % GameData.moveInterval == 0) {
            advanceFrame(true);
        }

        // Leader's encounter countdown, then check the encounter areas
        if (this == GameData.party[0] && !Config.noAutoMove && Game.instance.world.idle
                && !Config.disableRandomMove && !GameScene.flying
                && !Game.instance.world.eventScript.running && !Game.instance.messageVisible) {

            // Each new countdown is picked from 100 to 149, and the first call only sets it.
            if (encounterCountdown == -1) {
                encounterCountdown = Math.abs(Game.random.nextInt()) % 50 + 100;
                return;
            }
            if (encounterCountdown > 0) {
                // These models count down three steps per call
                if (!Config.deviceModel.equals("N7610") &&
                    !Config.deviceModel.equals("X800") &&
                    !Config.deviceModel.equals("D608") &&
                    !Config.deviceModel.equals("E398") &&
                    !Config.deviceModel.equals("L6") &&
                    !Config.deviceModel.equals("L7") &&
                    !Config.deviceModel.equals("K1") &&
                    !Config.deviceModel.equals("N6230i") &&
                    !Config.deviceModel.equals("N5500")) {
                    // Most devices count down one per step, so 120 lasts 120 steps; the listed
                    // device models take three per step and reach zero in 40.
                    encounterCountdown--;
                    return;
                }
                encounterCountdown -= 3;
                return;
            }
            // At zero the countdown goes back to -1 and only then is the area check made, so the
            // next countdown starts on the following step.
            encounterCountdown = -1;
            // In dialog mode 2 the first encounterAreas entry that overlaps the leader's hit
            // rectangles is stored in encounterIndex and its event is triggered; later entries are
            // not checked.
            if (Game.instance.world.mode == 2 && !Game.instance.world.eventScript.running && !scriptedMoving) {
                boolean found = false;
                for (byte index = 0;
                     Game.instance.world.encounterAreas != null &&
                     index < Game.instance.world.encounterAreas.length;
                     index++) {
                    if (Game.instance.world.encounterAreas[index] != null
                            && TextUtil.overlaps(Game.instance.world.encounterAreas[index], GameData.party[0].getArea(1))) {
                        Game.instance.world.encounterIndex = index;
                        found = true;
                        break;
                    }
                }
                if (found) Game.instance.world.startEncounter();
                return;
            }
        }
    }

    /**
     * Clears the temporary battle modifiers and their turn counters before the unit joins the
     * party or a fight.
     */
    public final void prepare() {
        maxHpBonusTurns = attackBonusTurns = defenseBonusTurns = dodgeBonusTurns = statusTurns = 0;
        maxHpBonus = attackBonus = defenseBonus = dodgeBonus = 0;
        statusValue = statusExtra = 0;
    }

    /**
     * Only records the target, final facing and speed and sets scriptedMoving; updateScriptedMove
     * performs the walk on later calls, and the new speed stays after arrival.
     */
    public final void moveTo(int x, int y, int dir, byte speed) {
        targetX = (short) x;
        targetY = (short) y;
        targetDirection = (byte) dir;
        scriptedMoving = true;
        this.speed = speed;
    }

    /**
     * Targets a point distance pixels ahead along the current facing: facing left at x=100 with
     * distance 40 targets x=60. Facings 4 to 7 set no target and start no move.
     */
    public final void moveForward(int distance, byte speed) {
        if (this.direction == 1) {
            moveTo(x, y - distance, this.direction, speed);
        } else if (this.direction == 0) {
            moveTo(x, y + distance, this.direction, speed);
        } else if (this.direction == 2) {
            moveTo(x - distance, y, this.direction, speed);
        } else if (this.direction == 3) {
            moveTo(x + distance, y, this.direction, speed);
        }
    }

    /**
     * Attribute group one: stats[19] plus stats[23], plus skill, equipment and weapon bonuses. The
     * derived getters read these stats entries directly and do not call this total.
     */
    public final int getGroupOneTotal() {
        int total = stats[19] + stats[23];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getGroupOneTotal();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType1();
            }
        }
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                // buffs add nothing to this attribute
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getGroupOneTotal();
        }
        return total;
    }

    /**
     * Attribute group two: stats[20] plus stats[24] with the same sources; getDefenseValue weights
     * the raw pair by 3 and getMaxHpValue by 10.
     */
    public final int getGroupTwoTotal() {
        int total = stats[20] + stats[24];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getGroupTwoTotal();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType2();
            }
        }
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                // buffs add nothing to this attribute
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getGroupTwoTotal();
        }
        return total;
    }

    /**
     * Attribute group three: stats[21] plus stats[25] with the same sources; the raw pair feeds
     * speed at full value and dodge at half.
     */
    public final int getGroupThreeTotal() {
        int total = stats[21] + stats[25];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getGroupThreeTotal();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType3();
            }
        }
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                // buffs add nothing to this attribute
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getGroupThreeTotal();
        }
        return total;
    }

    /**
     * Attribute group four: stats[22] plus stats[26] with the same sources; the raw pair feeds
     * max MP times 8 and crit at half.
     */
    public final int getGroupFourTotal() {
        int total = stats[22] + stats[26];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getGroupFourTotal();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType4();
            }
        }
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                // buffs add nothing to this attribute
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getGroupFourTotal();
        }
        return total;
    }

    /**
     * Base attack before artifact and shop bonuses: the group-one pair doubled, plus stats[7] and
     * stats[11], then skill and equipment bonuses; a pair of 10 and 5 gives 30 before the rest.
     */
    private int getAttackValue() {
        int total = (stats[19] + stats[23]) * 2;
        total += stats[7];
        total += stats[11];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getAttack();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType7();
            }
        }
        return total;
    }

    /**
     * Attack for display: the attack percentages of active artifacts owned by this unit are summed and
     * applied to the base with integer division, then weapon and shop bonuses are added flat. A
     * base of 200 with 10% and 5% gives 200 + 15 * 200 / 100 = 230.
     */
    public final int getAttackTotal() {
        int total = getAttackValue();
        int equipAtt = 0;
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                equipAtt += GameData.artifacts[i].attackPercent;
            }
        }
        total += equipAtt * total / 100;
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getAttack();
        }
        // Shop bonuses add column 2 of every flyLimits row below swordFlyLevel; swordFlyLevel 2 adds
        // rows 0 and 1, and a level past the table adds all rows.
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][2];
            }
        }
        return total;
    }

    /**
     * Battle attack: attackBonus is added before the percentage, so it is scaled too; a base of
     * 200, a bonus of 20 and 10% give 220 + 22 = 242.
     */
    public final int getAttackCurrent() {
        int total = getAttackValue() + attackBonus;
        int equipAtt = 0;
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                equipAtt += GameData.artifacts[i].attackPercent;
            }
        }
        total += equipAtt * total / 100;
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getAttack();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][2];
            }
        }
        return total;
    }

    /**
     * Base defense: the group-two pair times 3, plus stats[8] and stats[12], then skill and
     * equipment bonuses.
     */
    private int getDefenseValue() {
        int total = (stats[20] + stats[24]) * 3;
        total += stats[8];
        total += stats[12];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getDefense();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType8();
            }
        }
        return total;
    }

    /**
     * Active owned artifacts add defenseBonus as a flat amount here, not a percentage; the shop adds
     * column 3 of each unlocked row.
     */
    public final int getDefenseTotal() {
        int total = getDefenseValue();
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].defenseBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getDefense();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][3];
            }
        }
        return total;
    }

    /**
     * Same as getDefenseTotal, with the temporary defenseBonus added to the base.
     */
    public final int getDefenseCurrent() {
        int total = getDefenseValue() + defenseBonus;
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].defenseBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getDefense();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][3];
            }
        }
        return total;
    }

    /**
     * Base max HP: the group-two pair times 10, plus stats[4] and stats[13], then skill and
     * equipment bonuses, so one point in that pair outweighs the flat entries.
     */
    private int getMaxHpValue() {
        int total = (stats[20] + stats[24]) * 10;
        total += stats[4];
        total += stats[13];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getMaxHp();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType5();
            }
        }
        return total;
    }

    /**
     * Active owned artifacts add their own maxHpBonus flat, and the shop adds column 0 of each
     * unlocked row.
     */
    public final int getMaxHp() {
        int total = getMaxHpValue();
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].maxHpBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getMaxHp();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][0];
            }
        }
        return total;
    }

    /**
     * Same as getMaxHp, with this unit's temporary maxHpBonus field added to the base.
     */
    public final int getMaxHpCurrent() {
        int total = getMaxHpValue() + maxHpBonus;
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].maxHpBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getMaxHp();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][0];
            }
        }
        return total;
    }

    /**
     * Base max MP: the group-four pair times 8, plus stats[6] and stats[14], then skill and
     * equipment bonuses.
     */
    private int getMaxMpValue() {
        int total = (stats[22] + stats[26]) * 8;
        total += stats[6];
        total += stats[14];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getMaxMp();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType6();
            }
        }
        return total;
    }

    /**
     * Active owned artifacts add maxMpBonus flat, and the shop adds column 1 of each unlocked row.
     */
    public final int getMaxMp() {
        int total = getMaxMpValue();
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].maxMpBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getMaxMp();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][1];
            }
        }
        return total;
    }

    /**
     * Computes the same sum as getMaxMp; no temporary bonus field is added.
     */
    public final int getMaxMpCurrent() {
        int total = getMaxMpValue();
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].maxMpBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getMaxMp();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][1];
            }
        }
        return total;
    }

    /**
     * Base speed: the group-three pair at full value, plus stats[9] and stats[15], then skill
     * and equipment bonuses.
     */
    private int getSpeedValue() {
        int total = stats[21] + stats[25];
        total += stats[9];
        total += stats[15];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getSpeed();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType11();
            }
        }
        return total;
    }

    /**
     * Active owned artifacts add speedBonus, then weapon bonuses; speed takes no shop level
     * bonus.
     */
    public final int getSpeedTotal() {
        int total = getSpeedValue();
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].speedBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getSpeed();
        }
        return total;
    }

    /**
     * Computes the same sum as getSpeedTotal.
     */
    public final int getSpeedCurrent() {
        int total = getSpeedValue();
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].speedBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getSpeed();
        }
        return total;
    }

    /**
     * Base dodge: half of the group-three pair with integer division, so 7 gives 3, plus stats[10]
     * and stats[16], then skill and equipment bonuses.
     */
    private int getDodgeValue() {
        int total = (stats[21] + stats[25]) / 2;
        total += stats[10];
        total += stats[16];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getDodge();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType9();
            }
        }
        return total;
    }

    /**
     * Active owned artifacts add dodgeBonus, and the shop adds column 4 of each unlocked row.
     */
    public final int getDodgeTotal() {
        int total = getDodgeValue();
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].dodgeBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getDodge();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][4];
            }
        }
        return total;
    }

    /**
     * Same as getDodgeTotal, with the temporary dodgeBonus added to the base.
     */
    public final int getDodgeCurrent() {
        int total = getDodgeValue() + dodgeBonus;
        for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
            if (GameData.artifacts[i] != null && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == id) {
                total += GameData.artifacts[i].dodgeBonus;
            }
        }
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getDodge();
        }
        if (ShopScreen.swordFlyLevel > 0) {
            for (int i = 0; i < ShopScreen.flyLimits.length; i++) {
                if (ShopScreen.swordFlyLevel >= i + 1) total += ShopScreen.flyLimits[i][4];
            }
        }
        return total;
    }

    /**
     * Base crit: half of the group-four pair, plus stats[29] and stats[30], then skill and
     * equipment bonuses.
     */
    private int getCritValue() {
        int total = (stats[22] + stats[26]) / 2;
        total += stats[29];
        total += stats[30];
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i] != null) total += skills[i].getCrit();
        }
        if (meridians != null) {
            for (int i = 0; i < meridians.length; i++) {
                if (meridians[i] != null) total += meridians[i].getBonusType10();
            }
        }
        return total;
    }

    /**
     * Adds the artifact bonus for id and the weapon bonuses; crit takes no artifact or shop
     * bonus.
     */
    public final int getCritTotal() {
        int total = getCritValue() + Artifact.totalCritBonus(id);
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getCrit();
        }
        return total;
    }

    /**
     * Computes the same sum as getCritTotal.
     */
    public final int getCritCurrent() {
        int total = getCritValue() + Artifact.totalCritBonus(id);
        for (int i = 0; equips != null && i < equips.length; i++) {
            if (equips[i] != null) total += equips[i].getCrit();
        }
        return total;
    }

    /**
     * Reports whether any rectangle, given as groups of four world shorts, is blocked. Checks run
     * from cheapest to dearest: map edges, then moveArea, then the map layer, then the scene, and
     * the first hit returns true. A null array is never blocked. Scene checks run only for
     * wandering units or moveMode 1; other units collide only with edges, moveArea and the map
     * layer.
     */
    public final boolean collidesWith(short[] rects) {
        if (rects == null) return false;
        for (int i = 0; i < rects.length; i += 4) {
            // Any rectangle reaching past the map, including one starting at a negative
            // coordinate, blocks the move.
            if (rects[i] < 0 || rects[i] + rects[i + 2] > Game.instance.world.mapWidth ||
                rects[i + 1] < 0 || rects[i + 1] + rects[i + 3] > Game.instance.world.mapHeight) {
                return true;
            }
            // The whole rectangle must stay inside moveArea; touching its far edge exactly is
            // still allowed.
            if (moveArea != null && (
                rects[i] < moveArea[0] || rects[i] + rects[i + 2] > moveArea[0] + moveArea[2] ||
                rects[i + 1] < moveArea[1] || rects[i + 1] + rects[i + 3] > moveArea[1] + moveArea[3])) {
                return true;
            }
        }
        if (Game.instance.world.mapLayer.blocks(rects)) return true;
        if (Game.instance.world.sceneLayer != null) {
            SpriteLayer scene = Game.instance.world.sceneLayer;
            if (wandering) {
                if (scene.collides(rects, new Sprite[] { this }, 1)) {
                    return true;
                }
            } else if (moveMode == 1) {
                // While the leader is on the sword, scene entries and objects are checked here one by
                // one so that party members and mode-3 units can be left out.
                if (GameData.party[0].onSword) {
                    BattleUnit[] heroesExcept = GameData.party;
                    byte[] cats = new byte[] { 3 };

                    // Check scene entries
                    for (int j = 0; scene.entries != null && j < scene.entries.length; j++) {
                        short[] sceneRects;
                        // Only entries that isEntryActive reports and whose region returns
                        // rectangles take part; each of those is tested against every moving
                        // rectangle.
                        if (scene.entries[j] != null && scene.isEntryActive(j)
                                && (sceneRects = scene.regions[scene.entries[j][0]]
                                        .queryRects(scene.entries[j][1], scene.entries[j][2], 1)) != null) {
                            for (int k = 0; k < rects.length; k += 4) {
                                for (int l = 0; l < sceneRects.length; l += 4) {
                                    if (TextUtil.overlaps(rects[k], rects[k + 1], rects[k + 2], rects[k + 3], sceneRects[l], sceneRects[l + 1], sceneRects[l + 2], sceneRects[l + 3])) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                    // Check scene objects other than party members
                    for (int j = 0; scene.sprites != null && j < scene.sprites.length; j++) {
                        Sprite obj = scene.sprites[j];
                        // Invisible or null objects are skipped, as are objects of kind 1
                        // whose moveMode is in cats; the cast runs only after kind is
                        // confirmed to be 1.
                        if ((obj == null || obj.kind != 1 ||
                                !TextUtil.contains(cats, ((BattleUnit) obj).moveMode))
                             && obj != null
                             && obj.visible) {
                            boolean notPartyMember = true;
                            for (int k = 0; heroesExcept != null && k < heroesExcept.length; k++) {
                                if (heroesExcept[k] == obj) {
                                    notPartyMember = false;
                                    break;
                                }
                            }
                            short[] objBounds;
                            short[] objHitBoxes;
                            // A quick test of the first moving rectangle against the object's base
                            // bounds comes before fetching its hit rectangles, so most distant
                            // objects cost a single overlap test.
                            if (notPartyMember && (objBounds = obj.getBounds()) != null
                                    && TextUtil.overlaps(rects[0], rects[1], rects[2], rects[3],
                                            objBounds[0] + obj.x, objBounds[1] + obj.y, objBounds[2], objBounds[3])
                                    && (objHitBoxes = obj.getArea(1)) != null) {
                                for (int k = 0; k < rects.length; k += 4) {
                                    for (int l = 0; l < objHitBoxes.length; l += 4) {
                                        if (TextUtil.overlaps(rects[k], rects[k + 1], rects[k + 2], rects[k + 3], objHitBoxes[l], objHitBoxes[l + 1], objHitBoxes[l + 2], objHitBoxes[l + 3])) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (scene.collides(rects, GameData.party, 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes off at (x, y, direction) with GameScene.flying set. When ShopScreen.swordFlyLevel is 1 the unit
     * rides the sword, locks following and walks through obstacles. A unit on the sword is then moved from
     * the scene's objects into extraSprites, which grows by one slot each time.
     */
    public final void takeOff(int x, int y, int direction) {
        GameScene.flying = true;
        if (ShopScreen.swordFlyLevel == 1) {
            onSword = true;
            GameScene.swordFlying = true;
            passThrough = true;
        } else {
            passThrough = false;
        }
        waiting = false;
        GameScene.repositionHero(x, y, direction);
        if (onSword && Game.instance.world.sceneLayer != null) {
            SpriteLayer scene = Game.instance.world.sceneLayer;
            scene.remove(this);
            // Append to the hidden objects of the scene
            if (scene.extraSprites == null) {
                scene.extraSprites = new Sprite[1];
            } else {
                // The array is copied into one a slot longer, with the unit stored in the last
                // slot.
                Sprite[] grown = new Sprite[scene.extraSprites.length + 1];
                System.arraycopy(scene.extraSprites, 0, grown, 0, scene.extraSprites.length);
                scene.extraSprites = grown;
            }
            scene.extraSprites[scene.extraSprites.length - 1] = this;
        }
    }

    /**
     * Lands at (x, y, direction) after takeOff, but only for units that GameData.findRoleIndex finds; any
     * other unit returns with nothing changed. A unit on the sword steps off, unlocks following, and
     * its extraSprites slot is set to null rather than removed before it goes back into the
     * scene, so code walking extraSprites must skip nulls.
     */
    public final void land(int x, int y, int direction) {
        if (GameData.findRoleIndex(id) < 0) {
            return;
        }
        GameScene.flying = false;
        passThrough = false;
        waiting = false;
        GameScene.repositionHero(x, y, direction);
        if (onSword) {
            onSword = false;
            GameScene.swordFlying = false;
            if (Game.instance.world.sceneLayer != null) {
                SpriteLayer scene = Game.instance.world.sceneLayer;
                int found = -1;
                for (int i = 0; scene.extraSprites != null && i < scene.extraSprites.length; i++) {
                    if (scene.extraSprites[i] == this) {
                        found = i;
                        break;
                    }
                }
                if (found >= 0) {
                    scene.extraSprites[found] = null;
                }
                scene.add(this);
            }
        }
    }

    /**
     * Builds a straight trail behind the leader. calcTrailSpacing runs first because the row count
     * uses GameData.trailSpacing. With three members and spacing 4 there are 9 rows; facing right
     * at (100, 200) with speed 5 they read (100, 200), (95, 200), (90, 200) and so on.
     */
    public final void initTrail() {
        trail = null;
        GameData.calcTrailSpacing(speed);
        trail = new short[(GameData.party.length - 1) * GameData.trailSpacing + 1][3];
        trail[0][0] = x;
        trail[0][1] = y;
        trail[0][2] = direction;
        // Lay the trail out behind the leader
        for (byte b = 1; b < trail.length; b++) {
            trail[b][0] = trail[b - 1][0];
            trail[b][1] = trail[b - 1][1];
            trail[b][2] = trail[b - 1][2];
            // Each older row sits one step opposite the facing: up (1 or 5) adds to y, down (0 or
            // 4) subtracts from y, left (2 or 6) adds to x, right (3 or 7) subtracts from x.
            if (direction != 1 && direction != 5) {
                if (direction != 0 && direction != 4) {
                    if (direction != 2 && direction != 6) {
                        if (direction == 3 || direction == 7) {
                            trail[b][0] = (short) (trail[b - 1][0] - speed);
                        }
                    } else {
                        trail[b][0] = (short) (trail[b - 1][0] + speed);
                    }
                } else {
                    trail[b][1] = (short) (trail[b - 1][1] - speed);
                }
            } else {
                trail[b][1] = (short) (trail[b - 1][1] + speed);
            }
        }
    }

    /**
     * Rebuilds the trail at the current row count, so trail must already exist. Row 0 keeps the
     * old head, and each older row takes the current x or y on the axis it does not step along and
     * steps one speed back along the facing axis. Facing right with speed 5, old head x 100 and
     * current y 210 gives (95, 210), (90, 210) and so on; facings 4 to 7 put every older row at
     * the current x and y.
     */
    public final void resetTrail() {
        GameData.calcTrailSpacing(speed);
        short[][] fresh = new short[(GameData.party.length - 1) * GameData.trailSpacing + 1][3];
        fresh[0][0] = trail[0][0];
        fresh[0][1] = trail[0][1];
        fresh[0][2] = trail[0][2];
        for (byte b = 1; b < fresh.length; b++) {
            fresh[b][0] = x;
            fresh[b][1] = y;
            fresh[b][2] = direction;
            if (direction == 1) {
                fresh[b][1] = (short) (fresh[b - 1][1] + speed);
            } else if (direction == 0) {
                fresh[b][1] = (short) (fresh[b - 1][1] - speed);
            } else if (direction == 2) {
                fresh[b][0] = (short) (fresh[b - 1][0] + speed);
            } else if (direction == 3) {
                fresh[b][0] = (short) (fresh[b - 1][0] - speed);
            }
        }
        trail = null;
        trail = fresh;
    }

    /**
     * Drops the oldest row, shifts the rest back one and writes the current position into row 0,
     * then lets GameData.updateFollowers reposition the party; nothing happens before initTrail
     * has run.
     */
    private void shiftPathHistory() {
        if (trail != null) {
            for (int i = trail.length - 1; i > 0; i--) {
                trail[i][0] = trail[i - 1][0];
                trail[i][1] = trail[i - 1][1];
                trail[i][2] = trail[i - 1][2];
            }
            trail[0][0] = x;
            trail[0][1] = y;
            trail[0][2] = direction;
            GameData.updateFollowers();
        }
    }

    /**
     * Returns a rectangle of the same size one full body-length ahead of the first hit rectangle,
     * for facing 0 to 7. Facing down with {90, 190, 20, 10} it gives {90, 200, 20, 10}. It returns
     * null when there are no hit rectangles or the facing is outside that range.
     */
    public final short[] getFrontRect() {
        short[] front = null;
        short[] rects;
        if ((rects = getArea(1)) != null) {
            if (direction != 1 && direction != 5) {
                if (direction != 0 && direction != 4) {
                    if (direction != 2 && direction != 6) {
                        if (direction == 3 || direction == 7) {
                            front = new short[]{(short) (rects[0] + rects[2]), rects[1], rects[2], rects[3]};
                        }
                    } else {
                        front = new short[]{(short) (rects[0] - rects[2]), rects[1], rects[2], rects[3]};
                    }
                } else {
                    front = new short[]{rects[0], (short) (rects[1] + rects[3]), rects[2], rects[3]};
                }
            } else {
                front = new short[]{rects[0], (short) (rects[1] - rects[3]), rects[2], rects[3]};
            }
        }
        return front;
    }

    /**
     * Plays the current action through to its last frame, then replays it while repeatCount is
     * above 1. With repeatCount 3 it plays three times, and 0 or 1 play once; the end clears
     * playingOnce and sets stage 2 on the event runner.
     */
    public final void updatePlayOnce() {
        if (drawMode == 1) {
            if (animation.getSubFrame() < animation.getSubFrameCount(animation.getFrame()) - 1) {
                animation.advance(false);
                return;
            }
            if (repeatCount <= 1) {
                playingOnce = false;
                Game.instance.world.eventScript.resume(2);
                return;
            }
            repeatCount--;
            animation.setSubFrame(0);
        }
    }

    /**
     * Starts wandering once; later calls do nothing until stopWander. Mode 2 turns to a random
     * facing through setDirection, mode 3 sets only direction, and other modes keep their facing.
     */
    public final void startWander() {
        if (wanders && !wandering) {
            wandering = true;
            byte dir = (byte) (Math.abs(Game.random.nextInt()) % 4);
            if (moveMode == 2) {
                setDirection(dir);
                return;
            }
            if (moveMode == 3) {
                direction = dir;
            }
        }
    }

    /**
     * Clears the flag and settles the animation; the wander timers keep their values.
     */
    public final void stopWander() {
        wandering = false;
        settleAnimation();
    }

    /**
     * Cycles through walking for wanderDuration, standing settled for pauseDuration, then a random
     * new facing from freeDirections. With the defaults the unit walks for 3 seconds and stands
     * for half a second. A unit that is not wandering, and is neither scripted nor holding its
     * pose, settles its animation each call.
     */
    public final void updateWander() {
        if (wanders && wandering && !paused) {
            if (wanderStart == 0L) {
                wanderStart = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - wanderStart <= wanderDuration) {
                move();
                return;
            }
            // Pause, then pick a new direction
            settleAnimation();
            if (pauseStart == 0L) {
                pauseStart = System.currentTimeMillis();
            }
            // Resetting pauseStart to 0 and restarting wanderStart begins the next walk right
            // away, so the next pause starts its own clock.
            if (System.currentTimeMillis() - pauseStart > pauseDuration) {
                pauseStart = 0L;
                wanderStart = System.currentTimeMillis();
                int pick = Math.abs(Game.random.nextInt()) % freeDirections.length;
                setDirection(freeDirections[pick]);
                freeDirections = new byte[]{0, 1, 2, 3};
            }
        } else if (!scriptedMoving && !holdPose) {
            settleAnimation();
        }
    }

    /**
     * Puts the animation at rest. Play modes 1 and 2 with more than one frame advance every call,
     * and play mode 8 jumps to frame 4 plus action mod 4, so action 6 gives frame 6 and action 1
     * gives frame 5, then advances every moveInterval frames. Other play modes are left unchanged.
     */
    private void settleAnimation() {
        if (drawMode == 1 && animation != null) {
            if (animation.getFrameCount() != 1 && animation.getFrameCount() != 2) {
                if (animation.getFrameCount() == 8) {
                    animation.setFrame(4 + animation.getFrame() % 4);
                    if (Game.instance.frameCounter % GameData.moveInterval == 0) {
                        animation.advance(true);
                    }
                }
            } else if (animation.getSubFrameCount(animation.getFrame()) > 1) {
                animation.advance(true);
            }
        }
    }

    /**
     * Returns the array itself in anchor-relative form; callers add the unit's x and y, as
     * collidesWith does.
     */
    public final short[] getBounds() {
        return baseBounds;
    }

    /**
     * Chase logic while idle or pursuing: contact with the leader starts an encounter, a leader
     * inside moveArea is pursued, and otherwise the unit wanders. Any dialog, message, auto-move
     * or event activity resets the state to idle for the call.
     */
    public final void updateChase() {
        // Caught (2) and held (3) units do nothing here; done (4) returns to idle at the bottom.
        if (chaseState == 0 || chaseState == CHASE_PURSUE) {
            short[] leaderRects = GameData.party[0].getArea(1);
            short[] ownRects = getArea(1);
            if (Game.instance.world.idle && !Config.disableRandomMove && !GameScene.flying
                    && !Game.instance.world.eventScript.running && !Game.instance.messageVisible) {
                // Touching the leader starts the encounter
                if (TextUtil.overlaps(leaderRects, ownRects)
                        || Math.abs(GameData.party[0].x - x) <= ownRects[2] / 2 + 10
                        && Math.abs(GameData.party[0].y - y) <= ownRects[3] / 2 + 10) {
                    // Contact means overlapping hit rectangles, or being within half the own width
                    // plus 10 on x and half the height plus 10 on y, so a 20x30 rectangle triggers
                    // within 20 and 25 pixels. Only the first unit to make contact while
                    // engagedEnemy is empty is caught and triggers the event.
                    if (Game.instance.world.engagedEnemy == null) {
                        chaseState = CHASE_CAUGHT;
                        Game.instance.world.engagedEnemy = this;
                        Game.instance.world.startEncounter();
                    }
                    return;
                }
                if (moveArea != null) {
                    // Without a moveArea this check is skipped and the state stays as it was.
                    if (TextUtil.overlaps(moveArea[0], moveArea[1], moveArea[2], moveArea[3],
                            leaderRects[0], leaderRects[1], leaderRects[2], leaderRects[3])) {
                        if (chaseState == 0) {
                            chaseState = CHASE_PURSUE;
                            chaseTarget = new short[]{GameData.party[0].x, GameData.party[0].y};
                            int dy = chaseTarget[1] - y;
                            int dx = chaseTarget[0] - x;
                            // Face the leader along the longer axis
                            if (Math.abs(dy) > Math.abs(dx)) {
                                // Facing follows the longer axis to the leader; when both
                                // distances are equal it faces horizontally.
                                if (dy < 0) {
                                    direction = 1;
                                } else {
                                    direction = 0;
                                }
                            } else if (dx < 0) {
                                direction = 2;
                            } else {
                                direction = 3;
                            }
                        } else if (chaseState == CHASE_PURSUE) {
                            // While pursuing, the target follows the leader's current position
                            // every call.
                            chaseTarget = new short[]{GameData.party[0].x, GameData.party[0].y};
                        }
                    } else {
                        // A leader outside moveArea ends the pursuit.
                        chaseState = 0;
                        chaseTarget = null;
                    }
                }
            } else {
                chaseState = 0;
                chaseTarget = null;
            }
            if (chaseState == 0) {
                // Idle wandering here changes facing straight away every wanderDuration, with no
                // pause, then steps through move().
                if (wanders && wandering) {
                    if (wanderStart == 0L) {
                        wanderStart = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - wanderStart > wanderDuration) {
                        wanderStart = System.currentTimeMillis();
                        int pick = Math.abs(Game.random.nextInt()) % freeDirections.length;
                        direction = freeDirections[pick];
                        freeDirections = new byte[]{0, 1, 2, 3};
                    }
                    move();
                    return;
                }
            } else if (chaseState == CHASE_PURSUE) {
                // Step towards the target, staying inside the movement area
                if (chaseTarget != null && moveArea != null) {
                    // Pursuit moves 2 pixels per axis per call. Within 5 pixels of a moveArea
                    // side, the unit instead moves just enough to put its rectangle edge on that
                    // side: left edge 103 with the area starting at 100 moves x back by 3. A
                    // target at or right of x moves right, and one at or below y moves down.
                    if (chaseTarget[0] < x) {
                        if (ownRects[0] - 5 >= moveArea[0]) {
                            x -= 2;
                        } else {
                            x -= ownRects[0] - moveArea[0];
                        }
                    } else if (ownRects[0] + ownRects[2] + 5 <= moveArea[0] + moveArea[2]) {
                        x += 2;
                    } else {
                        x += moveArea[0] + moveArea[2] - (ownRects[0] + ownRects[2]);
                    }
                    if (chaseTarget[1] < y) {
                        if (ownRects[1] - 5 >= moveArea[1]) {
                            y -= 2;
                        } else {
                            y -= ownRects[1] - moveArea[1];
                        }
                    } else if (ownRects[1] + ownRects[3] + 5 <= moveArea[1] + moveArea[3]) {
                        y += 2;
                    } else {
                        y += moveArea[1] + moveArea[3] - (ownRects[1] + ownRects[3]);
                    }
                }
                // The walk frame advances every moveInterval frames during pursuit, as in move().
                if (Game.instance.frameCounter % GameData.moveInterval == 0) {
                    advanceFrame(true);
                }
            }
            return;
        }
        // CHASE_DONE goes back to idle on the next call; CHASE_CAUGHT and CHASE_HOLD are left as
        // they are.
        if (chaseState != CHASE_HOLD && chaseState == CHASE_DONE) {
            chaseState = 0;
        }
    }
}
