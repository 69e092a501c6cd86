/*
 * Runs the game's play screen: four slots around a centred image are filled over time by pooled
 * enemies and penalty figures, and the player fires at a slot with the number keys. dispatchKey is
 * the per-tick driver. It counts down the intro and game-over timers and handles at most one key.
 * It then advances the gun and smoke frames, updates every actor, the sweep animation and the
 * timers, and may spawn a new actor into a free slot. paint draws the same state in layers.
 * saveState and loadState write and read the same fields in the same order through
 * GameData.extraSaveData, so leaving for the menu and calling resume brings the round back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {

    /**
     * Copied from GameData.currentBackIndex on reset, saved with the state, and passed to
     * GameData.setBackground when resuming.
     */
    int backIndex;

    // Bật để vẽ các đường kẻ đỏ thay cho lớp phủ khi bloodTimer > 0
    public static boolean debugGrid = false;
    
    /**
     * Set to 0 on reset and again when the sweep animation reaches phase 2.
     */
    int fallen;


    /**
     * Holds the same array as PenaltyOption.instances, because the reference is assigned rather
     * than copied.
     */
    public PenaltyOption[] civilians;

    /**
     * Four slots whose index equals their corner; keys 4, 7, 6 and 9 fire at indexes 0, 1, 2 and
     * 3.
     */
    public Placement[] slots;

    /**
     * Taken from GameData.savedLevel; it picks the spawn-delay formula and caps how many busy
     * slots still allow a spawn.
     */
    int difficulty;

    /**
     * Set to 15 when stars reach 0; dispatchKey counts it down and ends the round at 0.
     */
    int gameOverTimer;

    /**
     * Ticks left before the next spawn attempt; it is decremented even when the check fails, so it
     * can go below 0.
     */
    int spawnDelay;

    boolean running;
    /**
     * Shots left, from 0 to 6; key 5 refills it to 6.
     */
    int bullets;
    /**
     * Index into GameData.gunSprites: 0 is at rest, corner shots pick 1, 2, 4 or 5, and recoil
     * steps through 3 or 6 back to 0.
     */
    int gunFrame;
    /**
     * Counts key-free ticks between gun frame steps; a step happens every 4.
     */
    int gunTimer;
    /**
     * Holds the same array as BetSlot.pool.
     */
    public BetSlot[] enemies;
    /**
     * On difficulty 2 it switches the spawn delay between randomInt(9) and 2 plus randomInt(12).
     */
    private boolean toggle;
    /**
     * Counts spawn attempts until toggle flips.
     */
    private int toggleTimer;
    /**
     * Message shown for 20 ticks after setMessage or setMessages; an empty subtitle means a single
     * line.
     */
    boolean showTitle;
    String title = "";
    String subtitle = "";
    int titleTimer;
    /**
     * Sweep animation state: animPhase indexes GameData.mexicanSprites (0 to 4), animStep halves
     * the update rate, and animX and animY place the sprite.
     */
    boolean animating;
    int animPhase;
    boolean animStarted;
    int animStep;
    int animX;
    int animY;
    /**
     * Size of the pause text box; it is computed once in the constructor and shared through static
     * fields.
     */
    public static int pauseHeight;
    public static int pauseWidth;
    /**
     * While true, the pause text is drawn and the next non-zero key only closes it.
     */
    public boolean showPopup;
    /**
     * Reset to 0 on a miss or a hit on the player; messages fire when it equals 15, 25 or 40.
     */
    int combo;
    /**
     * Gates the stars, the score box and the blood overlay in paint; reset sets it to true.
     */
    boolean flashing;
    /**
     * Set to 10 by playerHit and decremented once per tick; the blood overlay shows while it is
     * above 0.
     */
    int bloodTimer;
    /**
     * Lives left, starting at 6 and drawn as half-star images.
     */
    int stars;
    int score;
    /**
     * Blocks input for a few ticks after resume; see dispatchKey.
     */
    int idleTimer;
    /**
     * Smoke effect placed at the slot that was just fired on.
     */
    boolean effectActive;
    int effectFrame;
    int effectTimer;
    int effectX;
    int effectY;
    /**
     * Set to 30 on reset and lowered by one per tick before anything else runs. It slides the gun
     * in while above 20, shows the stars below 20, the bullets below 10 and the score at 5 or
     * less.
     */
    int introTimer;

    /**
     * The pause text wrapped into lines, sized to the shortest list that fits.
     */
    public static String[] pauseLines;

    public GameScreen() {
        BetSlot.initPool();
        PenaltyOption.init();
        // Each slot sits at the top-left of the centred image plus that corner's offset from
        // GameData.
        this.slots = new Placement[4];
        // Centring splits the leftover space: a 176-pixel screen with a 120-pixel image gives x0 =
        // 28.
        int x0 = (GameData.screenWidth - GameData.imageWidth) >> 1;
        int y0 = (GameData.screenHeight - GameData.imageHeight) >> 1;
        for (int i = 0; i <= 3; i++) {
            this.slots[i] = new Placement();
            this.slots[i].posX = x0 + GameData.cornerXOffsets[i];
            this.slots[i].posY = y0 + GameData.cornerYOffsets[i];
            this.slots[i].corner = i;
        }
        this.running = true;
        this.gunTimer = 0;
        this.bullets = 6;
        GameCanvas.setProgress(95);
        this.enemies = BetSlot.pool;
        this.civilians = PenaltyOption.instances;
        String[] linesTemp = new String[10];
        // Wrapping first tries two thirds of the screen width, for example 240 / 3 << 1 = 160.
        pauseWidth = ((GameCanvas.screenWidth) / 3) << 1;
        int numLines = PagedTextScreen.wrapText(
                ((GameCanvas.screenWidth) / 3) << 1,
                GameCanvas.gamePauseText,
                linesTemp,
                GameData.mediumFont
        );
        // Nếu vẫn vượt màn hình, mở rộng ra toàn màn hình và wrap lại
        if (numLines * GameData.mediumFont.getHeight2()
                > GameData.screenHeight - 15) {
            pauseWidth = GameCanvas.screenWidth - 4;
            numLines = PagedTextScreen.wrapText(
                    pauseWidth - 4,
                    GameCanvas.gamePauseText,
                    linesTemp,
                    GameData.mediumFont
            );
        }
        // Only the filled entries of the ten-entry scratch array are kept, so pauseLines.length is
        // the real line count.
        pauseLines = new String[numLines];
        System.arraycopy(linesTemp, 0, pauseLines, 0, numLines);
        // Adds 6 pixels of side padding. The height adds 4 pixels, matching the 2-pixel top inset
        // in drawExtras.
        pauseWidth += 6;
        pauseHeight = pauseLines.length * GameData.mediumFont.getHeight2() + 4;
        // A line wider than the padded box widens it to that line's width plus 6.
        for (int i = 0; i < pauseLines.length; i++) {
            int w = GameData.mediumFont.stringWidth2(pauseLines[i]);
            if (w > pauseWidth) {
                pauseWidth = w + 6;
            }
        }

        GameCanvas.setProgress(97);
    }

    /**
     * Restores a saved round. reset runs first so any field the stream does not reach keeps its
     * default, and then loadState overwrites the rest. After loading, spawnDelay, introTimer and
     * idleTimer are overridden: the intro is not replayed, and idleTimer 10 swallows the first
     * ticks of input.
     */
    final public void resume() {
        reset();
        loadState();
        GameData.setBackground(this.backIndex);
        spawnDelay = 15;
        introTimer = 0;
        idleTimer = 10;
        super.show();
    }

    /**
     * Draws each pause line centred in a width-by-height box centred on the screen; line i sits at
     * top + 2 + i times the line height.
     */
    protected final void drawExtras(int width, int height) {
        int left = (GameData.screenWidth - width) >> 1;
        int top = (GameData.screenHeight - height) >> 1;
        int cx = left + (width >> 1); // center X
        for (int i = 0; i < pauseLines.length; i++) {
            GameData.mediumFont.drawString(
                    GameData.graphics,
                    pauseLines[i],
                    cx,
                    top + 2 + i * GameData.mediumFont.getHeight2(),
                    Graphics.HCENTER | Graphics.TOP
            );
        }
    }

    /**
     * Puts the round back at its start: slots are laid out and cleared, all pooled actors are made
     * inactive, and counters take their start values. spawnDelay is assigned twice; the later 0 is
     * the value that stays, so spawning starts as soon as the intro and idle gates pass.
     */
    private void reset() {
        this.layoutSlots();
        this.backIndex = GameData.currentBackIndex;
        difficulty = GameData.savedLevel;

        spawnDelay = 15;
        fallen = 0;
        combo = 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i].occupant = null;
            slots[i].cooldown = 0;
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].active = false;
        }
        for (int i = 0; i < civilians.length; i++) {
            civilians[i].active = false;
        }
        animating = false;
        // Khởi tạo lại
        gunFrame = 0;
        running = true;
        gunTimer = 0;
        bullets = 6;
        effectActive = false;
        showTitle = false;
        stars = 6;
        score = 0;
        flashing = true;
        bloodTimer = 0;
        spawnDelay = 0;
        fallen = 0;
        introTimer = 30;
        idleTimer = 0;
        gameOverTimer = 0;
        showPopup = false; // Popup menu pause
        combo = 0;
        toggleTimer = 10;
        toggle = false;
    }

    /**
     * Reads the fields in exactly the order saveState writes them; any change to one method must
     * be mirrored in the other, or every later field reads shifted bytes. On an IOException the
     * trace is printed and fields not yet read keep their reset values.
     */
    private void loadState() {
        try {
            // Đọc ngược lại thứ tự ĐÃ GHI trong saveState
            java.io.DataInputStream dis = new java.io.DataInputStream(
                    new java.io.ByteArrayInputStream(GameData.extraSaveData));
            for (int i = 0; i < slots.length; i++) {
                slots[i].cooldown = dis.readInt();
            }
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].load(dis);
            }
            for (int i = 0; i < civilians.length; i++) {
                civilians[i].load(dis);
            }
            animating = dis.readBoolean();
            animStep = dis.readInt();
            animPhase = dis.readInt();
            animX = dis.readInt();
            animY = dis.readInt();
            animStarted = dis.readBoolean();
            flashing = dis.readBoolean();
            stars = dis.readInt();
            score = dis.readInt();
            bloodTimer = dis.readInt();
            running = dis.readBoolean();
            gunTimer = dis.readInt();
            gunFrame = dis.readInt();
            bullets = dis.readInt();
            effectActive = dis.readBoolean();
            effectTimer = dis.readInt();
            effectFrame = dis.readInt();
            effectX = dis.readInt();
            effectY = dis.readInt();
            showTitle = dis.readBoolean();
            titleTimer = dis.readInt();
            title = dis.readUTF();
            subtitle = dis.readUTF();
            spawnDelay = dis.readInt();
            fallen = dis.readInt();
            introTimer = dis.readInt();
            idleTimer = dis.readInt();
            gameOverTimer = dis.readInt();
            difficulty = dis.readInt();
            backIndex = dis.readInt();
            combo = dis.readInt();
            showPopup = dis.readBoolean();
            dis.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both message setters restart titleTimer, so each new message gets a full 20 ticks.
     */
    private void setMessages(String line1, String line2) {
        this.title = line1;
        this.subtitle = line2;
        this.showTitle = true;
        this.titleTimer = 0;
    }

    public final void setMessage(String line1) {
        this.title = line1;
        this.subtitle = "";
        this.showTitle = true;
        this.titleTimer = 0;
    }

    /**
     * Does nothing while a sweep is running. The sprite starts 30 pixels off the left edge,
     * halfway between slot 1 and the screen bottom: with slot 1 at y 100 on a 208-pixel screen,
     * animY = 100 + 54 = 154.
     */
    public final void startAnimation() {
        if (!animating) {
            animStarted = false;
            animating = true;
            animStep = 0;
            animX = -30;
            animY = slots[1].posY + ((GameData.screenHeight - slots[1].posY) >> 1);
            animPhase = 0;
        }
    }

    /**
     * Steps once every second tick. Phases 0 and 1 alternate while the sprite moves right 5 pixels
     * per step until animX reaches centerX. Phase 2 then holds still for two steps: the first
     * deactivates every finished enemy and zeroes fallen, and the second moves on to phase 3.
     * Phases 3 and 4 then alternate until the sprite is 30 pixels past the right edge. From -30 to
     * a centerX of 88 takes 24 moves, about 48 ticks.
     */
    private void updateAnimation() {
        if (animating) {
            animStep++;
            if (animStep >= 2) {
                animStep = 0;

                if (animX > GameData.screenWidth + 30) {
                    animating = false;
                    return;
                }

                if ((animPhase == 0 || animPhase == 1) && animX >= GameData.centerX) {
                    animPhase = 2;
                    return;
                }

                if (animPhase == 2) {
                    if (!animStarted) {
                        for (int i = 0; i < enemies.length; i++) {
                            BetSlot e = enemies[i];
                            if (e.finished) {
                                e.active = false;
                            }
                        }
                        fallen = 0;
                        animStarted = true;
                        return;
                    }
                    animPhase = 3;
                    return;
                }

                // Đảo ảnh khói
                switch (animPhase) {
                    case 0:
                        animPhase = 1;
                        break;
                    case 1:
                        animPhase = 0;
                        break;
                    case 3:
                        animPhase = 4;
                        break;
                    case 4:
                        animPhase = 3;
                        break;
                }
                animX += 5;
            }
        }
    }

    /**
     * Starts a fresh round without reading saved state.
     */
    public final void restart() {
        this.reset();
        super.show();
    }

    /**
     * Draws in layers, so later items cover earlier ones: the base screen, penalty figures,
     * enemies not yet shot, shot enemies on top, then the sweep, smoke, gun, HUD, blood, message
     * and pause box.
     */
    public final void paint() {
        super.paint();
        for (int i = 0; i < civilians.length; i++) {
            civilians[i].draw();
        }
        // ===== Vẽ enemy có shot == false trước =====
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].shot) {
                enemies[i].draw();
            }
        }

        // ===== Vẽ enemy có shot == true sau =====
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].shot) {
                enemies[i].draw();
            }
        }
        if (animating) {
            // The phase 2 frame is drawn 4 pixels lower than the moving frames.
            GameData.mexicanSprites[animPhase].draw(animX, animY + ((animPhase == 2) ? 4 : 0), 0x21);
        }
        if (effectActive) {
            GameData.smokeSprites[effectFrame].draw(effectX, effectY, 0x03);
        }
        if (running) {
            // While introTimer is above 20 the gun sits below its place: at 30 it is (30 - 20) * 2
            // = 20 pixels lower, rising 2 pixels per tick.
            int gunY = GameData.screenHeight + ((introTimer > 20) ? (introTimer - 20) * 2 : 0);
            GameData.gunSprites[gunFrame].draw(GameData.centerX, gunY, 0x21);

            if (introTimer < 10) {
                // One bullet icon per remaining shot, 8 pixels apart from the left edge.
                for (int i = 0; i < bullets; i++) {
                    GameData.bulletSprites[0].draw(i * 8, GameData.screenHeight - 1, 0x24);
                }
            }
        }
        if (flashing) {
            // 1) Vẽ các ngôi sao còn lại
            if (introTimer < 20) {
                for (int i = 0; i < stars; i++) {
                    // Pairs of stars share one position: offset runs -1, -1, 0, 0, 1, 1. The even
                    // member is clipped to the 10 pixels left of starX and the odd one to the 9
                    // pixels from starX, so one image shows as two halves. With 5 stars, the last
                    // position shows only its left half.
                    int offset = (i >> 1) - 1;
                    boolean flipped = ((i % 2) == 0);
                    int starX = GameData.centerX + offset * (GameData.starImage.getWidth() + 3);
                    int starY = 4;
                    int h = GameData.starImage.getHeight();

                    // Đặt clip = đúng 1 frame
                    if (flipped) {
                        GameData.graphics.setClip(starX - 9, starY, 10, h);
                    } else {
                        GameData.graphics.setClip(starX, starY, 9, h);
                    }

                    // Vẽ cả ảnh, nhưng chỉ frame đó mới lọt qua clip
                    GameData.graphics.drawImage(
                            GameData.starImage,
                            starX,
                            starY,
                            Graphics.HCENTER | Graphics.TOP
                    );
                }
                // Restores the full-screen clip so later drawing is not cut to the last star's
                // area.
                GameData.setClipToScreen();
            }

            // 2) Vẽ score nếu cần
            if (introTimer <= 5) {
                // A 40-pixel-wide box at the bottom right, one pixel in from the edge, with the
                // score centred at boxX + 20.
                int boxH = GameData.mediumFont.getHeight2() + 2;
                int boxX = GameData.screenWidth - 40 - 1;
                int boxY = GameData.screenHeight - boxH;

                GameData.graphics.setColor(0);
                GameData.graphics.fillRect(boxX, boxY, 40, boxH);
                GameData.graphics.setColor(GameData.accentColor);
                GameData.graphics.drawRect(boxX, boxY, 39, boxH - 1);
                GameData.mediumFont.drawString(
                        GameData.graphics,
                        "" + score,
                        boxX + 20,
                        GameData.screenHeight - 1,
                        Graphics.HCENTER | Graphics.BOTTOM);

            }

            // 3) Mưa máu
            int bw = GameData.bloodSprite.width;
            int bh = GameData.bloodSprite.height;
            
            if (bloodTimer > 0) {
    if (debugGrid) {
        GameData.graphics.setColor(0xFF0000);
        for (int y = 0; y < GameData.screenHeight; y += 4) {
            GameData.graphics.drawLine(0, y, GameData.screenWidth, y);
        }
    } else {
        // One extra column and row cover the remainder: a 176-pixel width with a 32-pixel sprite
        // gives 176 / 32 + 1 = 6 tiles, 192 pixels.
        int cols = GameData.screenWidth / bw + 1;
        int rows = GameData.screenHeight / bh + 1;
        
        for (int rowY = 0; rowY < rows; rowY++) {
            for (int col = 0; col < cols; col++) {
                GameData.bloodSprite.draw(col * bw, rowY * bh);
            }
        }
    }
}
        }
        // A single line sits on the centre baseline. With a subtitle, the title's bottom and the
        // subtitle's top both meet centerY, so the two lines stack around the centre.
        if (showTitle) {
            GameData.graphics.setColor(786687);
            if (this.subtitle.equals("")) {
                GameData.mediumFont.drawString(
                        GameData.graphics,
                        title,
                        GameData.centerX,
                        GameData.centerY,
                        Graphics.BASELINE | Graphics.HCENTER
                );
            } else {
                GameData.mediumFont.drawString(
                        GameData.graphics,
                        title,
                        GameData.centerX,
                        GameData.centerY,
                        Graphics.BOTTOM | Graphics.HCENTER
                );
                GameData.mediumFont.drawString(
                        GameData.graphics,
                        subtitle,
                        GameData.centerX,
                        GameData.centerY,
                        Graphics.TOP | Graphics.HCENTER
                );
            }
        }

        // Drawn last so the pause box covers everything else.
        if (showPopup) {
            drawCentered(pauseWidth, pauseHeight);
        }
    }

    /**
     * Called when the player is hit: it clears the combo, shows a message and starts 10 ticks of
     * blood. With the cheat on, stars stay the same; sound 4 plays while lives remain, otherwise
     * 5. Only a count of exactly 0 starts the 15-tick game-over countdown.
     */
    public final void playerHit() {
        combo = 0;
        setMessage(GameCanvas.ahText);

        if (!GameCanvas.cheatEnabled) {
            stars--;
        }

        GameCanvas.playSound((stars > 0) ? 4 : 5);

        if (stars == 0) {
            gameOverTimer = 15;
        }

        bloodTimer = 10;
    }

    /**
     * Uses the same centring as the constructor, and also resets animY to its start height.
     */
    private void layoutSlots() {
        int x0 = (GameData.screenWidth - GameData.imageWidth) >> 1;
        int y0 = (GameData.screenHeight - GameData.imageHeight) >> 1;
        for (int i = 0; i <= 3; i++) {
            slots[i].posX = x0 + GameData.cornerXOffsets[i];
            slots[i].posY = y0 + GameData.cornerYOffsets[i];
            slots[i].corner = i;
        }
        animY = slots[1].posY + ((GameData.screenHeight - slots[1].posY) >> 1);
    }

    /**
     * The write order here is the save format read by loadState. The bytes replace
     * GameData.extraSaveData as one array.
     */
    private void saveState() {
        try {
            java.io.ByteArrayOutputStream baos
                    = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
            for (int i = 0; i < slots.length; i++) {
                dos.writeInt(slots[i].cooldown);
            }
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].save(dos);
            }
            for (int i = 0; i < civilians.length; i++) {
                civilians[i].save(dos);
            }
            dos.writeBoolean(animating);
            dos.writeInt(animStep);
            dos.writeInt(animPhase);
            dos.writeInt(animX);
            dos.writeInt(animY);
            dos.writeBoolean(animStarted);
            dos.writeBoolean(flashing);
            dos.writeInt(stars);
            dos.writeInt(score);
            dos.writeInt(bloodTimer);
            dos.writeBoolean(running);
            dos.writeInt(gunTimer);
            dos.writeInt(gunFrame);
            dos.writeInt(bullets);
            dos.writeBoolean(effectActive);
            dos.writeInt(effectTimer);
            dos.writeInt(effectFrame);
            dos.writeInt(effectX);
            dos.writeInt(effectY);
            dos.writeBoolean(showTitle);
            dos.writeInt(titleTimer);
            dos.writeUTF(title);
            dos.writeUTF(subtitle);
            dos.writeInt(spawnDelay);
            dos.writeInt(fallen);
            dos.writeInt(introTimer);
            dos.writeInt(idleTimer);
            dos.writeInt(gameOverTimer);
            dos.writeInt(difficulty);
            dos.writeInt(backIndex);
            dos.writeInt(combo);
            dos.writeBoolean(showPopup);
            GameData.extraSaveData = baos.toByteArray();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One game tick. The gates run in order: intro countdown, game-over countdown, idle block,
     * pause box, idle block again. After the gates it handles a key or advances the animations,
     * then updates slots, actors and timers, and may spawn.
     */
    public final void dispatchKey() {
        // Chờ khởi tạo
        if (introTimer > 0) {
            introTimer--;
            return;
        }

        // Đếm ngược để thoát sau khi hết lượt
        if (gameOverTimer > 0) {
            gameOverTimer--;
            if (gameOverTimer == 0) {
                // The saved round is dropped before switching to the game-over screen.
                GameData.extraSaveData = null;
                GameData.gameOverScreen.show();
            }
            return;
        }

        // idleTimer is decremented here on every tick that reaches this line. After resume sets it
        // to 10, this line swallows one tick; the check below then also decrements, so input stays
        // blocked for about six ticks.
        if (idleTimer-- == 10) {
            return;
        }
        // Nếu popup đang mở => nhấn phím bất kỳ để đóng
        if (showPopup) {
            if (KeyInput.currentKey == 0) {
                return;
            }
            showPopup = false;
            return;
        }

        // Chặn xử lý phím khi idle
        if (idleTimer-- > 0) {
            return;
        }

        // Nếu có phím đang nhấn, xử lý input trước
        if (KeyInput.currentKey != 0) {
            int laneIndex = -1;
            switch (KeyInput.currentKey) {
                case Canvas.KEY_NUM7:
                    KeyInput.currentKey = 0;
                    laneIndex = 1;
                    break;
                case Canvas.KEY_NUM6:
                    KeyInput.currentKey = 0;
                    laneIndex = 2;
                    break;
                case Canvas.KEY_NUM9:
                    KeyInput.currentKey = 0;
                    laneIndex = 3;
                    break;
                case Canvas.KEY_NUM4:
                    KeyInput.currentKey = 0;
                    laneIndex = 0;
                    break;
                case Canvas.KEY_NUM5:
                    KeyInput.currentKey = 0;
                    bullets = 6;
                    break;
                // State is saved before the menu opens so that resume can rebuild this exact tick.
                case 1048570:
                case 1048571:
                    // Lưu trạng thái rồi mở menu
                    KeyInput.currentKey = 0;
                    this.saveState();
                    GameData.resumeMenuItem.show();
                    break;
            }

            // A shot needs a bullet. An occupant in the chosen slot takes the shot. An empty slot
            // counts as a miss: it plays sound 0 and resets the combo.
            if (laneIndex != -1) {
                if (bullets > 0) {
                    Placement p = slots[laneIndex];
                    Actor e = p.occupant;
                    if (e != null) {
                        e.takeShot();
                    } else {
                        combo = 0;
                        GameCanvas.playSound(0);
                        setMessage(GameCanvas.missedText);
                    }

                    // Checked after the shot has been handled, so a milestone message replaces any
                    // other message set this tick.
                    if (combo == 15) {
                        setMessage(GameCanvas.perfectText);
                    } else if (combo == 25) {
                        setMessage(GameCanvas.awesomeText);
                    } else if (combo == 40) {
                        setMessage(GameCanvas.superText);
                    }

                    if (bullets > 0) {
                        bullets--;
                    }

                    // Chuyển gunFrame (khung hình bắn súng)
                    switch (p.corner) {
                        case 0:
                            gunFrame = 2;
                            break;
                        case 1:
                            gunFrame = 1;
                            break;
                        case 2:
                            gunFrame = 5;
                            break;
                        case 3:
                            gunFrame = 4;
                            break;
                    }
                    gunTimer = 0;

                    // Kích hoạt hiệu ứng nổ
                    effectActive = true;
                    effectTimer = 0;
                    int x0 = (GameData.screenWidth - GameData.imageWidth) >> 1;
                    int y0 = (GameData.screenHeight - GameData.imageHeight) >> 1;
                    effectX = x0 + GameData.cornerXOffsets[laneIndex] + 5;
                    effectY = y0 + GameData.cornerYOffsets[laneIndex] - 12;
                    effectFrame = 0;
                } else {
                    // Out of bullets: a two-line prompt is shown and nothing is fired.
                    setMessages(GameCanvas.relnedText, GameCanvas.pressText);
                }
            }
        } else {
            // Đây là thời gian ngừng phím cho khẩu súng và tia nổ
            // Cập nhật frame súng
            if (running) {
                gunTimer++;
                if (gunTimer >= 4) {
                    gunTimer = 0;
                    switch (gunFrame) {
                        case 1:
                            gunFrame = 3;
                            break; // chuyển gunFrame sau mỗi 4 frame
                        case 2:
                            gunFrame = 3;
                            break;
                        case 3:
                            gunFrame = 0;
                            break;
                        case 4:
                            gunFrame = 6;
                            break;
                        case 5:
                            gunFrame = 6;
                            break;
                        case 6:
                            gunFrame = 0;
                            break;
                    }
                }
            }

            // Cập nhật frame hiệu ứng nổ
            if (effectActive) {
                // effectTimer is back at 0 after each step, so the test passes on every key-free
                // tick. The smoke advances one frame per such tick and stops after the last
                // sprite.
                effectTimer++;
                if (effectTimer >= 0) {
                    effectTimer = 0;
                    effectFrame++;
                    if (effectFrame == GameData.smokeSprites.length) {
                        effectActive = false;
                    }
                }
            }
        }

        // Cập nhập từ đây --------------------------------------------------------------------
        // Giảm thời gian chờ của mỗi ô
        for (int i = 0; i < slots.length; i++) {
            // A slot only takes a new actor once its cooldown is back at 0.
            if (slots[i].cooldown > 0) {
                slots[i].cooldown--;
            }
        }

        for (int i = 0; i < enemies.length; i++) {
            enemies[i].update();
        }

        for (int i = 0; i < civilians.length; i++) {
            civilians[i].update();
        }

        updateAnimation();

        if (bloodTimer > 0) {
            bloodTimer--;
        }
        // In thông báo Selected
        if (showTitle) {
            // The message hides after 20 ticks.
            titleTimer++;
            if (titleTimer >= 20) {
                titleTimer = 0;
                showTitle = false;
            }
        }

        // Sinh đối tượng mới sau mỗi delay
        if (spawnDelay-- > 0) {
            return;
        }

        // Levels 0, 1 and 2 draw a new random delay. Any other level keeps the already-decremented
        // value, which is below 0, so every later tick tries to spawn.
        spawnDelay = (difficulty == 0) ? (10 + GameData.randomInt(20))
                : (difficulty == 1) ? (2 + GameData.randomInt(12))
                : (difficulty == 2) ? (toggle ? GameData.randomInt(9) : (2 + GameData.randomInt(12))) : spawnDelay;

        // toggle flips after a random number of spawn attempts. The new setting applies from the
        // next delay, since this delay is already chosen.
        if (toggleTimer <= 0) {
            toggleTimer = GameData.randomInt(6);
            toggle = !toggle;
        }
        toggleTimer--;

        // Tìm ô trống để sinh đối tượng
        int startIndex = GameData.randomInt(4);
        int occupiedCount = 0;
        Placement freeSlot = null;

        for (int i = startIndex; i < startIndex + 4; i++) {
            Placement p = slots[i % 4];
            if (p.occupant == null && p.cooldown == 0) {
                freeSlot = p;
            } else {
                occupiedCount++;
            }
        }

        // Spawning needs a free slot and at most difficulty busy slots: level 0 spawns only when
        // all four slots are free, and level 1 allows one busy slot.
        if (freeSlot != null && occupiedCount <= difficulty) {
            Actor obj;
            int prob = GameData.randomInt(100);
            // A draw below 80 takes an enemy from the pool, otherwise the next penalty figure. A
            // null result skips this spawn, and the slot stays empty.
            obj = (prob < 80) ? BetSlot.acquire() : PenaltyOption.next();
            if (obj != null) {
                obj.start(freeSlot);
                freeSlot.occupant = obj;
            }
        }
    }
}
