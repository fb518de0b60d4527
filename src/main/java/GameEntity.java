/*
 * Keeps a fixed pool of 700 reusable entities and links the live ones into 16 doubly linked lists,
 * each ordered by sortKey, which the game updates and draws list by list. Spawn methods take the
 * first pool entry whose state is -1, load the shared argBuffer, call initState to set the fields
 * for that state, and insert the entry into a list. updateSlot then runs each state's timer or
 * animation and frees entries when they finish, which returns them to the pool. initPool must run
 * before any spawn, since the pool holds no objects until then. A five-row spawner table delays
 * animation spawns by a cooldown.
 */
import javax.microedition.lcdui.Graphics;

final class GameEntity {
    /**
     * Head of each list, or null when it is empty; lists stay sorted ascending by sortKey, so
     * drawSlot draws lower keys first.
     */
    private static GameEntity[] slotLists = new GameEntity[16];
    static boolean pauseMode = false;
    /**
     * One cooldown per spawner row; a negative value marks the row free for addSpawner, and
     * initPool sets -10000 so that every row starts free.
     */
    private static int[] cooldowns = new int[5];
    /**
     * Spawner rows holding image index, frame, x, y, sequence, zOrder, mode, slot, exit sound and
     * time mode in that order, as filled by addSpawner and read by tickSpawners.
     */
    private static int[][] spawnQueue = new int[5][10];
    /**
     * Preallocated entities; an entry whose state is -1 is free.
     */
    private static GameEntity[] pool = new GameEntity[700];
    /**
     * Shared scratch for spawn arguments handed to initState; its index layout differs by state,
     * and each spawn call overwrites it.
     */
    private static int[] argBuffer = new int[8];
    private int targetSequence;
    private int targetMode;
    /**
     * Set by acquire to the number of busy entries it passed before finding a free one, or 700
     * when none is free.
     */
    public static int busyCount = 0;
    private GameEntity nextEntity;
    private GameEntity prevEntity;
    /**
     * Index of the list the entity is linked into, or -1 when it is unlinked.
     */
    private int slot = -1;
    /**
     * Behaviour selector read by updateSlot and draw: -1 free, 4, 6, 7, 8 and 9 timed entities, 5
     * effect, 100 animation, 101 animation with a queued follow-up.
     */
    private int state;
    private int mode;
    int posX;
    int posY;
    int zOrder;
    private int paramA;
    private int paramB;
    private int paramC;
    private int drawX;
    private int drawY;
    /**
     * Bit 4 hides an animation, bit 8 stops it advancing, bit 16 lets it advance in pause mode,
     * and bit 32 is toggled by setPaused.
     */
    int flags;
    int textId;
    private boolean animated;
    private int timer;
    /**
     * Hold time, in the units of Game.frameDelta, before the animator advances again; updateSlot
     * counts it down to 0.
     */
    private short delay;
    private int frame;
    private int paramD;
    private Sprite overlay = null;
    Animator animator;
    int soundId;
    int soundFrame;
    private int altSoundId;
    private int altSoundFrame;
    private int exitSound;
    /**
     * Meaning depends on state: the maximum text width for 4, the appended number for 8, and the
     * marker id for 6.
     */
    private int value;
    private byte imageIndex;

    // Update all entities in all slots
    static void updateAll() {
        for (int slotId = 0; slotId < 16; ++slotId) updateSlot(slotId);
    }

    // Update all entities in a specific slot
    static void updateSlot(int slotId) {
        GameEntity next;
        for (GameEntity current = slotLists[slotId]; current != null; current = next) {
            // The successor is read before the state switch, because free and unlink clear
            // nextEntity and would otherwise end the walk early.
            next = current.nextEntity;
            // The animator advances only with no delay pending, bit 8 clear, and either pause mode
            // off or bit 16 set; a pending delay instead shrinks by frameDelta and clamps at 0,
            // e.g. 50 with a frameDelta of 30 becomes 20, then 0.
            if (current.animator != null && current.delay == 0 && (current.flags & 8) == 0 && (!pauseMode || (current.flags & 16) != 0)) {
                current.animator.advance(Game.frameDelta);
            } else if (current.delay != 0) {
                current.delay = (short)(current.delay - Game.frameDelta > 0 ? current.delay - Game.frameDelta : 0);
            }
            switch (current.state) {
                case -1: {
                    // Entities whose state is -1 but that are still linked are dropped from the
                    // list here.
                    current.unlink();
                    break;
                }
                case 4: {
                    // Timed label counting down from the 2000 set in initState; when animated it
                    // also rises by frameDelta/16 pixels per update, e.g. 2 pixels for a delta of
                    // 32.
                    current.timer -= Game.frameDelta;
                    if (current.animated) {
                        current.drawY -= Game.frameDelta >> 4;
                    }
                    if (current.timer <= 0) {
                        Game.playSound(current.exitSound);
                        GameEntity.free(current);
                    }
                    break;
                }
                case 6: {
                    // Marker: calls Game.holdSound with its value on every update until its timer
                    // runs out.
                    current.timer -= Game.frameDelta;
                    if (current.timer <= 0) {
                        Game.playSound(current.exitSound);
                        GameEntity.freeIfPresent(current);
                        break;
                    }
                    Game.holdSound(current.value);
                    break;
                }
                case 7: {
                    // Delayed sound: the entity exists only to play soundId once its timer reaches
                    // 0.
                    current.timer -= Game.frameDelta;
                    if (current.timer <= 0) {
                        Game.playSound(current.soundId);
                        GameEntity.free(current);
                    }
                    break;
                }
                case 8: {
                    // Counts up from 0 instead, so this label lasts until more than 1500 has
                    // elapsed.
                    current.timer += Game.frameDelta;
                    if (current.timer <= 1500) break;
                    Game.playSound(current.exitSound);
                    GameEntity.free(current);
                    break;
                }
                case 9: {
                    current.timer -= Game.frameDelta;
                    if (current.timer <= 0) {
                        Game.playSound(current.exitSound);
                        GameEntity.free(current);
                    }
                    break;
                }
                case 100: {
                    if (current.animator == null) break;
                    switch (current.mode) {
                        // Mode 10 plays the sequence once and then frees the entity.
                        case 10: {
                            current.playFrameSounds();
                            if (!current.animator.isFinished()) break;
                            Game.playSound(current.exitSound);
                            GameEntity.free(current);
                            break;
                        }
                        // Mode 30 plays once and keeps the entity; exitSound is cleared so that it
                        // sounds only once.
                        case 30: {
                            current.playFrameSounds();
                            if (!current.animator.isFinished()) break;
                            Game.playSound(current.exitSound);
                            current.exitSound = 0;
                            break;
                        }
                        // Mode 20 loops; exitSound stays set, so it plays on every update during
                        // which the last frame is showing.
                        case 20: {
                            current.playFrameSounds();
                            if (current.animator.frameCount() - 1 != current.animator.frame) break;
                            Game.playSound(current.exitSound);
                            break;
                        }
                    }
                    break;
                }
                // Chained animation: once the current sequence reaches its last frame, switch to
                // state 100 with targetSequence/targetMode as the next sequence and mode.
                case 101: {
                    if (current.animator == null) break;
                    current.playFrameSounds();
                    if (current.animator.frameCount() - 1 != current.animator.frame) break;
                    Game.playSound(current.exitSound);
                    current.exitSound = 0;
                    current.state = 100;
                    current.mode = current.targetMode;
                    // A follow-up mode of 20 loops the target sequence; any other mode plays it
                    // once.
                    if (current.mode == 20) {
                        current.animator.play(current.targetSequence, -1);
                        break;
                    }
                    current.animator.play(current.targetSequence, 1);
                }
            }
        }
    }

    // Draw all entities in a specific slot
    static void drawSlot(int slotIndex) {
        // Walks in list order, so entries with a higher sortKey are drawn later, over lower ones.
        for (GameEntity current = slotLists[slotIndex]; current != null; current = current.nextEntity) {
            current.draw();
        }
    }

    // Move all entities vertically in a specific slot
    static void moveSlot(int slotIndex, int unused, int deltaY) {
        // Only posY changes: the list is not re-sorted, and labels in states 4, 8 and 9 draw at
        // drawX/drawY, so they do not move.
        for (GameEntity current = slotLists[slotIndex]; current != null; current = current.nextEntity) {
            current.posY += deltaY;
        }
    }

    // Clear all slots
    static void clearAll() {
        for (int i = 0; i < 16; ++i) clearSlot(i);
    }

    // Clear all entities in a specific slot
    static void clearSlot(int slot) {
        // Each free unlinks the current head, so the head advances until the list is empty.
        while (slotLists[slot] != null) {
            GameEntity.free(slotLists[slot]);
        }
    }

    // Insert entity into linked list at a specific slot
    static void insertIntoSlot(GameEntity entity, int newSlot) {
        // Expects the entity to be unlinked; the spawn methods clear its links first.
        entity.slot = newSlot;
        GameEntity prev = null;
        GameEntity next;
        // Stops at the first entry whose key is not smaller, so an entity whose key equals
        // existing ones goes before them.
        for (next = slotLists[newSlot]; next != null && entity.sortKey() > next.sortKey(); next = next.nextEntity) {
            prev = next;
        }
        entity.prevEntity = prev;
        entity.nextEntity = next;
        if (prev == null) {
            slotLists[newSlot] = entity;
        } else {
            prev.nextEntity = entity;
        }
        if (next != null) {
            next.prevEntity = entity;
        }
    }

    // Remove entity from its slot's linked list
    final void unlink() {
        // For an entity that is in no list, only the link fields are reset.
        if (slot >= 0) {
            if (prevEntity != null) {
                prevEntity.nextEntity = nextEntity;
            } else {
                // Removing the head moves the start of the list to the successor.
                slotLists[slot] = nextEntity;
            }
            if (nextEntity != null) {
                nextEntity.prevEntity = prevEntity;
            }
        }
        slot = -1;
        nextEntity = null;
        prevEntity = null;
    }

    // Initialize entity state based on given type
    private void initState(int type, int[] params) {
        // The params layout is set per state and must match the spawn method that filled
        // argBuffer.
        this.state = type;
        switch (this.state) {
            case 4: {
                // params: x, y, textId, frame, maximum width, image index.
                this.posX = params[0];
                this.posY = params[1];
                this.zOrder = 1100;
                this.textId = params[2];
                this.frame = params[3];
                this.value = params[4];
                this.imageIndex = (byte)params[5];
                this.animated = false;
                this.drawX = this.posX;
                this.drawY = this.posY;
                Sprite sprite = Game.sprites[this.imageIndex];
                String txt = Game.getText(this.textId);
                sprite.setText(txt, null);
                // Keeps half the text plus border plus 4 pixels between the label centre and each
                // screen edge.
                int offsetX = (Sprite.textWidth >> 1) + Game.borderWidth + 4;
                // E.g. a textWidth of 60 and a borderWidth of 2 give an offsetX of 36, so on a
                // 240-pixel screen drawX is held between 36 and 204.
                if (this.drawX < offsetX) {
                    this.drawX = offsetX;
                } else if (this.drawX > Game.screenWidth - offsetX) {
                    this.drawX = Game.screenWidth - offsetX;
                }
                this.timer = 2000;
                break;
            }
            case 5: {
                // params: x, y, zOrder, paramA, paramB, frame, paramD, paramC; updateSlot has no
                // case for state 5, so the entity stays until it is freed.
                this.posX = params[0];
                this.posY = params[1];
                this.zOrder = params[2];
                this.paramA = params[3];
                this.paramB = params[4];
                this.frame = params[5];
                this.paramD = params[6];
                this.paramC = params[7];
                break;
            }
            case 6: {
                // params: x, y, timer, marker value.
                this.posX = params[0];
                this.posY = params[1];
                this.timer = params[2];
                this.value = params[3];
                this.zOrder = 0;
                break;
            }
            case 7: {
                // params: timer, sound id.
                this.timer = params[0];
                this.soundId = params[1];
                this.zOrder = 0;
                break;
            }
            case 8: {
                this.posX = params[0];
                this.posY = params[1];
                this.zOrder = 1100;
                this.textId = params[2];
                this.value = params[3];
                this.imageIndex = (byte)params[4];
                this.animated = false;
                this.drawX = this.posX;
                this.drawY = this.posY;
                Sprite sprite = Game.sprites[this.imageIndex];
                // The label shows the looked-up text followed by value in decimal.
                String txt = Game.getText(this.textId) + this.value;
                sprite.setText(txt, null);
                int offsetX = (Sprite.textWidth >> 1) + Game.borderWidth + 4;
                if (this.drawX < offsetX) {
                    this.drawX = offsetX;
                } else if (this.drawX > Game.screenWidth - offsetX) {
                    this.drawX = Game.screenWidth - offsetX;
                }
                // updateSlot counts this timer up from 0.
                this.timer = 0;
                break;
            }
            case 9: {
                // params: x, y, number to show, frame, image index; draw shows the number as its
                // decimal string.
                this.posX = params[0];
                this.posY = params[1];
                this.zOrder = 1100;
                this.textId = params[2];
                this.frame = params[3];
                this.imageIndex = (byte)params[4];
                this.animated = false;
                this.drawX = this.posX;
                this.drawY = this.posY;
                this.timer = 1000;
                break;
            }
            case 100: {
                this.posX = params[0];
                this.posY = params[1];
                this.zOrder = params[2];
                // Clearing flags drops the hidden, stopped and pause bits left from an earlier use
                // of this pool entry.
                this.flags = 0;
                this.targetSequence = -1;
                this.targetMode = -1;
                break;
            }
            default: {
                // Unknown types leave the entity marked free.
                this.state = -1;
            }
        }
    }

    // Play queued sounds once the animator reaches their trigger frames
    private void playFrameSounds() {
        // soundFrame and altSoundFrame hold animator frame numbers; -1 disarms them once they have
        // fired so each sound plays once.
        if (this.soundFrame == this.animator.frame) {
            Game.playSound(this.soundId);
            this.soundId = 0;
            this.soundFrame = -1;
        }
        if (this.altSoundFrame == this.animator.frame) {
            Game.playSound(0);
            this.altSoundId = 0;
            this.altSoundFrame = -1;
        }
    }

    // Draw entity depending on its state
    public final void draw() {
        switch (this.state) {
            case 4: {
                Game.sprites[this.imageIndex].setFrame(this.frame);
                // The width limit is the smaller of value and timer/15: with a value of 70 it
                // stays 70 while the timer is above 1050, then narrows, e.g. to 40 at a timer of
                // 600.
                int width = (this.timer / 15 > this.value) ? this.value : this.timer / 15;
                Game.sprites[this.imageIndex].drawTextLimited(Game.graphics, Game.getText(this.textId), this.drawX, this.drawY, 3, width);
                break;
            }
            case 5: {
                Game.drawEffect(this.posX, this.posY, this.paramA, this.paramB, this.frame, this.paramD, this.paramC);
                break;
            }
            case 6: {
                // Draw a marker at the entity's position
                Game.drawMarker(this.value, false, this.posX, this.posY);
                break;
            }
            case 9: {
                Game.sprites[this.imageIndex].setFrame(this.frame);
                // The width shrinks with the 1000 countdown, from 100 down to 0.
                int width = this.timer / 10;
                Game.sprites[this.imageIndex].drawTextLimited(Game.graphics, "" + this.textId, this.drawX, this.drawY, 3, width);
                break;
            }
            case 8: {
                // Always uses frame 4 and draws the full text with no width limit.
                Game.sprites[this.imageIndex].setFrame(4);
                Game.sprites[this.imageIndex].drawText(Game.graphics, Game.getText(this.textId) + this.value, this.drawX, this.drawY, 3);
                break;
            }
            case 100:
            case 101: {
                // Bit 4 hides the entity without stopping its updates.
                if ((this.flags & 4) != 0) break;
                if (this.overlay != null) {
                    // The overlay is drawn first, using the main animator's sequence and frame, so
                    // the main sprite is drawn over it.
                    this.overlay.draw(Game.graphics, this.animator.sequence, this.animator.frame, this.posX, this.posY, 0, 0, 0);
                }
                this.animator.sprite.setFrame(this.frame);
                // Position is copied into the animator on each draw, so setPosition and moveSlot
                // take effect.
                this.animator.offsetX = this.posX;
                this.animator.offsetY = this.posY;
                this.animator.update();
            }
        }
    }

    // Generate sort key for layering entities by z-order and position
    private int sortKey() {
        // zOrder dominates, then posY rounded to units of 256, then posX likewise; e.g. zOrder 1,
        // posY 300 and posX 100 give 1048576 + 1024 + 0 = 1049600.
        return (this.zOrder << 20) + ((this.posY + 128 >> 8) << 10) + (this.posX + 128 >> 8);
    }

    // Initialize object pool of game entities
    public static void initPool() {
        // Must run before any spawn or update, since pool entries are null until they are created
        // here.
        for (int i = 0; i < 700; ++i) {
            pool[i] = new GameEntity();
            pool[i].animator = new Animator();
            pool[i].soundId = 0;
            pool[i].altSoundId = 0;
            pool[i].slot = -1;
            pool[i].nextEntity = null;
            pool[i].prevEntity = null;
            pool[i].state = -1;
        }
        for (int i = 0; i < 5; ++i) {
            // Negative cooldowns mark every spawner row free.
            cooldowns[i] = -10000;
        }
    }

    // Release a single entity from pool
    public static void releaseEntity(GameEntity entity) {
        GameEntity.free(entity);
    }

    // Release all entities in pool
    public static void releaseAll() {
        for (int i = 0; i < 700; ++i) {
            // Freeing each entry also unlinks it, so all lists end up empty.
            GameEntity.free(pool[i]);
        }
    }

    // Free an entity and return to pool
    public static void free(GameEntity obj) {
        // Already free entries are skipped, so freeing twice has no further effect.
        if (obj != null && obj.state != -1) {
            obj.overlay = null;
            obj.state = -1;
            obj.unlink();
            if (obj.animator != null) {
                obj.animator.release();
            }
            obj.delay = 0;
        }
    }

    // Free an entity if it exists
    public static void freeIfPresent(GameEntity obj) {
        if (obj != null) {
            GameEntity.free(obj);
        }
    }

    // Get a free entity from the pool
    private static GameEntity acquire() {
        // Linear scan from the start of the pool; returns the first free entry, or null when all
        // 700 are busy.
        busyCount = 0;
        GameEntity freeEntity = null;
        for (int i = 0; i < 700 && freeEntity == null; ++i) {
            GameEntity candidate = pool[i];
            if (candidate.state == -1) {
                freeEntity = candidate;
                // Clears the overlay and delay that an earlier use may have left.
                freeEntity.overlay = null;
                freeEntity.delay = 0;
                continue;
            }
            ++busyCount;
        }
        return freeEntity;
    }

    // Spawn an effect entity
    public static GameEntity spawnFrame(int posX, int posY, int paramA, int paramB, int frame, int paramD, int unused1, int zOrder, int unused2) {
        GameEntity entity = GameEntity.acquire();
        GameEntity.argBuffer[0] = posX;
        GameEntity.argBuffer[1] = posY;
        GameEntity.argBuffer[2] = zOrder;
        GameEntity.argBuffer[3] = paramA;
        GameEntity.argBuffer[4] = paramB;
        GameEntity.argBuffer[5] = frame;
        GameEntity.argBuffer[6] = paramD;
        // paramC is fixed at 32; the unused arguments are ignored, and effects always go into slot
        // 6.
        GameEntity.argBuffer[7] = 32;
        entity.initState(5, argBuffer);
        // Links are reset so that insertIntoSlot sees an unlinked entity.
        entity.slot = -1;
        entity.nextEntity = null;
        entity.prevEntity = null;
        GameEntity.insertIntoSlot(entity, 6);
        return entity;
    }

    // Spawn a sound effect entity
    public static GameEntity spawnSfx(int soundId, int timer, int unused) {
        GameEntity entity = GameEntity.acquire();
        // timer fills params[0] and soundId params[1], as initState reads them for state 7; these
        // entities go into slot 12.
        GameEntity.argBuffer[0] = timer;
        GameEntity.argBuffer[1] = soundId;
        entity.initState(7, argBuffer);
        entity.slot = -1;
        entity.nextEntity = null;
        entity.prevEntity = null;
        GameEntity.insertIntoSlot(entity, 12);
        return entity;
    }

    // Spawn a simple entity with default parameters
    public static GameEntity spawnSimple(int value, int timer, int posX, int posY, int slot) {
        // Always spawns at 0, 0 into slot 1 with no exit sound, whatever is passed for posX, posY
        // and slot.
        return spawnDelayed(value, timer, 0, 0, 1, 0);
    }

    // Spawn an entity with delay logic
    public static GameEntity spawnDelayed(int value, int timer, int posX, int posY, int slot, int exitSound) {
        // value is the marker id passed to Game.drawMarker and Game.holdSound.
        GameEntity entity = GameEntity.acquire();
        GameEntity.argBuffer[0] = posX;
        GameEntity.argBuffer[1] = posY;
        GameEntity.argBuffer[2] = timer;
        GameEntity.argBuffer[3] = value;
        entity.initState(6, argBuffer);
        entity.slot = -1;
        entity.nextEntity = null;
        entity.prevEntity = null;
        GameEntity.insertIntoSlot(entity, slot);
        // Set after initState, which does not touch exitSound, so any value left from an earlier
        // use is replaced.
        entity.exitSound = exitSound;
        return entity;
    }

    // Spawn an icon entity
    public static GameEntity spawnIcon(int textId, int paramA, int posX, int posY, boolean animated, int param1) {
        // Only textId is taken from the caller; the position is the centre of a rectangle read
        // from the Game.lookup(3, 52, ...) entries, with sprite 3 and frame 3, at most 70 pixels
        // wide, in slot 1.
        return spawnSprite(textId, 3, 3, Game.lookup(3, 52, 2) + (Game.lookup(3, 52, 5) >> 1), Game.lookup(3, 52, 3) + (Game.lookup(3, 52, 6) >> 1), 1, true, 70);
    }

    // Spawn a sprite-based text entity
    public static GameEntity spawnText(int textId, int imageIndex, int frame, int posX, int posY, int slot, boolean animated) {
        GameEntity entity = GameEntity.acquire();
        GameEntity.argBuffer[0] = posX;
        GameEntity.argBuffer[1] = posY;
        GameEntity.argBuffer[2] = textId;
        GameEntity.argBuffer[3] = frame;
        GameEntity.argBuffer[4] = imageIndex;
        // State 9 ignores the animated argument: animated is forced false, so the label never
        // rises.
        entity.initState(9, argBuffer);
        entity.animated = false;
        entity.slot = -1;
        entity.nextEntity = null;
        entity.prevEntity = null;
        entity.exitSound = 0;
        GameEntity.insertIntoSlot(entity, slot);
        return entity;
    }

    // Spawn a sprite entity
    public static GameEntity spawnSprite(int textId, int imageIndex, int frame, int posX, int posY, int slot, boolean animated, int maxWidth) {
        GameEntity entity = GameEntity.acquire();
        GameEntity.argBuffer[0] = posX;
        GameEntity.argBuffer[1] = posY;
        GameEntity.argBuffer[2] = textId;
        GameEntity.argBuffer[3] = frame;
        // maxWidth is stored as value and caps the width of the drawn text.
        GameEntity.argBuffer[4] = maxWidth;
        GameEntity.argBuffer[5] = imageIndex;
        entity.initState(4, argBuffer);
        // Set after initState, which always clears animated, so the caller's choice is kept.
        entity.animated = animated;
        entity.slot = -1;
        entity.nextEntity = null;
        entity.prevEntity = null;
        GameEntity.insertIntoSlot(entity, slot);
        return entity;
    }

    // Add spawner configuration to cooldown list
    public static void addSpawner(int imageIndex, int frame, int posX, int posY, int sequence, int unused1, int unused2, int unused3, int unused4, int cooldown, int timeMode) {
        // Takes the first row with a negative cooldown; when all five rows are counting down, the
        // request is dropped.
        int i = 0;
        while (i < 5) {
            if (cooldowns[i] < 0) {
                cooldowns[i] = cooldown;
                spawnQueue[i][0] = imageIndex;
                spawnQueue[i][1] = frame;
                spawnQueue[i][2] = posX;
                spawnQueue[i][3] = posY;
                spawnQueue[i][4] = sequence;
                // Spawned animations use zOrder 100, mode 10 (play once, then free), slot 7 and no
                // exit sound.
                spawnQueue[i][5] = 100;
                spawnQueue[i][6] = 10;
                spawnQueue[i][7] = 7;
                spawnQueue[i][8] = 0;
                spawnQueue[i][9] = timeMode;
                return;
            }
            ++i;
        }
    }

    // Update spawner timers and spawn animations when ready
    public static void tickSpawners() {
        for (int i = 0; i < 5; ++i) {
            if (cooldowns[i] < 0) continue;
            // Time mode 1 counts down by frameDelta; any other value counts down by one per call.
            if (spawnQueue[i][9] == 1) {
                cooldowns[i] -= Game.frameDelta;
            } else {
                --cooldowns[i];
            }
            // Fires once the cooldown drops below 0, which also leaves the row free again; e.g. a
            // cooldown of 2 in per-call mode fires on the third call.
            if (cooldowns[i] >= 0) continue;
            GameEntity.spawnAnimationAt(Game.sprites[spawnQueue[i][0]], spawnQueue[i][1], spawnQueue[i][2], spawnQueue[i][3], spawnQueue[i][4], spawnQueue[i][5], spawnQueue[i][6], spawnQueue[i][7], spawnQueue[i][8]);
        }
    }

    // Spawn an animated entity without an exit sound
    public static GameEntity spawnAnimation(Sprite sprite, int frame, int posX, int posY, int sequence, int zOrder, int mode, int slot) {
        return GameEntity.spawnAnimationAt(sprite, frame, posX, posY, sequence, zOrder, mode, slot, 0);
    }

    // Spawn an animated entity at a specific slot
    public static GameEntity spawnAnimationAt(Sprite sprite, int frame, int posX, int posY, int sequence, int zOrder, int mode, int slot, int exitSound) {
        GameEntity entity = GameEntity.acquire();
        GameEntity.argBuffer[0] = posX;
        GameEntity.argBuffer[1] = posY;
        GameEntity.argBuffer[2] = zOrder;
        entity.initState(100, argBuffer);
        // frame is set after initState, which does not assign it for state 100.
        entity.frame = frame;
        entity.mode = mode;
        entity.animator.setSprite(sprite);
        entity.animator.offsetX = GameEntity.argBuffer[0];
        entity.animator.offsetY = GameEntity.argBuffer[1];
        // Mode 20 loops (count -1); every other mode plays once.
        if (mode == 20) {
            entity.animator.play(sequence, -1);
        } else {
            entity.animator.play(sequence, 1);
        }
        entity.slot = -1;
        entity.nextEntity = null;
        entity.prevEntity = null;
        // A negative slot leaves the entity unlinked, so no list updates or draws it.
        if (slot >= 0) {
            GameEntity.insertIntoSlot(entity, slot);
        }
        entity.exitSound = exitSound;
        return entity;
    }

    // Spawn an animation entity with an overlay sprite
    public static GameEntity spawnOverlayAnimation(Sprite sprite, Sprite overlay, int frame, int posX, int posY, int sequence, int zOrder, int mode, int slot) {
        // Always spawns with frame 0 into slot 1, whatever is passed for frame and slot.
        GameEntity entity = GameEntity.spawnAnimationAt(sprite, 0, posX, posY, sequence, zOrder, mode, 1, 0);
        entity.overlay = overlay;
        return entity;
    }

    // Set exit sound for entity
    public static void setExitSound(GameEntity entity, int sound) {
        entity.exitSound = sound;
    }

    // Move an entity to new position
    public static void setPosition(GameEntity entity, int x, int y) {
        entity.posX = x;
        entity.posY = y;
    }

    // Start an animation with default options
    public static void startAnimationDefault(GameEntity entity, int sequence, int param3, int param4, int param5) {
        // The extra arguments are ignored: the sequence plays once in mode 30, then chains to
        // sequence 19 looping in mode 20.
        GameEntity.startAnimation(entity, sequence, 30, 19, 20, 0);
    }

    // Start an animation with specified parameters
    public static void startAnimation(GameEntity entity, int sequence, int mode, int targetSequence, int targetMode, int exitSound) {
        if (entity == null) {
            return;
        }
        // Clearing soundId means a pending frame sound plays sound 0 instead.
        entity.soundId = 0;
        entity.exitSound = exitSound;
        GameEntity.playAnimation(entity, sequence, mode);
        // moveTo replays the sequence and sets frame 0, using the mode that playAnimation just
        // stored.
        GameEntity.moveTo(entity, sequence, 0);
        entity.mode = mode;
        entity.targetSequence = targetSequence;
        entity.targetMode = targetMode;
        // Without a target the entity stays in state 100, as set by playAnimation.
        if (entity.targetSequence != -1) {
            entity.state = 101;
        }
        // Clears the stop bit so that a stopped animation resumes.
        entity.flags &= ~8;
    }

    // Play an animation for an entity
    public static void playAnimation(GameEntity entity, int sequence, int mode) {
        entity.state = 100;
        entity.mode = mode;
        if (sequence == entity.animator.sequence) {
            // Playing no sequence first forces a restart when the same sequence is asked for again.
            entity.animator.play(Animator.DEFAULT_SEQUENCE, 1);
        }
        if (mode == 20) {
            entity.animator.play(sequence, -1);
        } else {
            entity.animator.play(sequence, 1);
        }
    }

    // Set entity animation mode
    public static void setAnimMode(GameEntity entity, int mode) {
        // Switching to 100 also drops any follow-up queued by state 101.
        entity.state = 100;
        entity.mode = mode;
    }

    // Assign a target for entity animation
    public static void setTarget(GameEntity entity, int targetSequence, int targetMode) {
        entity.targetSequence = targetSequence;
        entity.targetMode = targetMode;
        entity.state = 101;
    }

    // Show or hide entity
    public static void setVisible(GameEntity entity, boolean visible) {
        if (entity == null) {
            return;
        }
        if (visible) {
            // Bit 4 only affects drawing in states 100 and 101.
            entity.flags &= ~4;
        } else {
            entity.flags |= 4;
        }
    }

    // Check if entity is visible
    public static boolean isVisible(GameEntity entity) {
        return (entity.flags & 4) == 0;
    }

    // Set entity frame
    public static void setFrame(GameEntity entity, int frame) {
        if (entity == null) {
            return;
        }
        entity.frame = frame;
    }

    // Stop advancing the entity's animation
    public static void stopAnimation(GameEntity entity) {
        if (entity == null) {
            return;
        }
        // Bit 8 is cleared again by startAnimation or by initState for state 100.
        entity.flags |= 8;
    }

    // Move entity animator to a sequence and frame
    public static void moveTo(GameEntity entity, int sequence, int frame) {
        if (entity == null) {
            return;
        }
        if (entity.mode == 20) {
            entity.animator.play(sequence, -1);
        } else {
            entity.animator.play(sequence, 1);
        }
        entity.animator.setFrame(frame);
    }

    // Keep the entity animating while pause mode is on
    public static void markUnskippable(GameEntity entity) {
        if (entity == null) {
            return;
        }
        entity.flags |= 16;
    }

    // Set entity delay
    public static void setDelay(GameEntity entity, int delay) {
        // Values beyond short range wrap, e.g. 40000 becomes -25536, which the countdown in
        // updateSlot clamps to 0 on the next update.
        entity.delay = (short)delay;
    }

    // Check if entity animation is finished
    public static boolean isAnimationDone(GameEntity entity) {
        // True while the last frame shows, so for a looping sequence it is true once per loop.
        return entity.animator != null && entity.animator.frameCount() - 1 == entity.animator.frame;
    }

    // Restart animation
    public static void restartAnimation(GameEntity entity) {
        if (entity.animator != null) {
            int sequence = entity.animator.sequence;
            // Uses the same restart trick as playAnimation; the sequence then plays once, whatever
            // the entity's mode.
            entity.animator.play(Animator.DEFAULT_SEQUENCE, 1);
            entity.animator.play(sequence, 1);
        }
    }

    // Pause or unpause entity animation
    public static void setPaused(GameEntity entity, boolean paused) {
        if (entity == null) {
            return;
        }
        if (paused) {
            // paused true clears bit 32 and sets animator mode 2; false sets bit 32 and mode 0.
            entity.flags &= ~32;
            entity.animator.setMode(2);
        } else {
            entity.flags |= 32;
            entity.animator.setMode(0);
        }
    }

    // Get current animation sequence
    public static int getCurrentSequence(GameEntity entity) {
        return entity.animator.sequence;
    }

    // Get entity X position
    public static int getPosX(GameEntity entity) {
        return entity.posX;
    }

    // Get entity Y position
    public static int getPosY(GameEntity entity) {
        return entity.posY;
    }
}
