/*
 * Pooled shooter actor. acquire hands out an inactive slot dressed as a random tier, update steps
 * its frames every speed ticks and fires at the player on frame 2, and takeShot switches it to a
 * falling animation that ends in settle. save and load persist the extra state after the Actor
 * fields, in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BetSlot extends Actor {
	boolean finished;
	public int fallX;
	public int fallY;
	public static int[] pointValues;
	public static BetSlot[] pool;
	private int tier;
	public boolean shot;
	private static int lastTier;
	private static BetSlot[] templates;
	/**
	 * Ticks per frame, indexed by difficulty.
	 */
	public static int[] aimSpeeds = { 7, 5, 4 };

	static {
		pointValues = new int[] { 1, 5, 10 };
	}

	private BetSlot(Sprite[] sprites, int tier) {
		super(sprites, 11);
		this.tier = tier;
	}

	public final void start(Placement placement) {
		speed = aimSpeeds[gameScreen.difficulty];
		shot = false;
		finished = false;
		super.start(placement);
	}

	private void copyFrom(BetSlot source) {
		sprites = source.sprites;
		tier = source.tier;
	}

	// Takes a free slot from the pool, avoiding the same tier twice in a row.
	public static BetSlot acquire() {
		int tierIndex = randomInt(3);
		if (lastTier == tierIndex) {
			tierIndex = (tierIndex + 1) % 3;
		}
		lastTier = tierIndex;
		BetSlot slot = null;
		for (int i = 0; i < pool.length; i++) {
			BetSlot candidate;
			if (!(candidate = pool[i]).active) {
				candidate.copyFrom(templates[tierIndex]);
				slot = candidate;
				break;
			}
		}
		// Null when all 30 pooled slots are active.
		return slot;
	}

	public final void takeShot() {
		gameScreen.combo++;
		GameCanvas.playSound(1 + tier);
		placement.occupant = null;
		placement.cooldown = 10;
		// Corners other than 0 and 2 play falling frames 3 to 5; the rest play frames 6 to 10.
		frame = placement.corner != 0 && placement.corner != 2 ? 3 : 6;
		shot = true;
		speed = 2;
		phase = 0;
		// Points depend on difficulty, not on the tier that was hit.
		gameScreen.score += pointValues[gameScreen.difficulty];
	}

	public static void initPool() {
		templates = new BetSlot[] { new BetSlot(guy0Sprites, 0),
				new BetSlot(guy1Sprites, 1), new BetSlot(guy2Sprites, 2) };
		pool = new BetSlot[30];
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new BetSlot(guy0Sprites, 0);
		}
	}

	private void settle() {
		finished = true;
		// Random landing jitter; once more than six have fallen, the game screen starts its
		// animation.
		fallX = randomSignedInt(fallSpreadX);
		fallY = randomSignedInt(fallSpreadY);
		gameScreen.fallen++;
		if (gameScreen.fallen > 6) {
			gameScreen.startAnimation();
		}
	}

	public final void draw() {
		if (!shot) {
			super.draw();
			return;
		}
		if (active) {
			int slotY = gameScreen.slots[1].posY;
			int span = screenHeight - gameScreen.slots[1].posY;
			int offset;
			if (placement.corner != 0 && placement.corner != 2) {
				// Corner 1, frame 4 and a span of 80 give offset 20; corner 0, frame 8 and a span
				// of 60 also give 20.
				offset = (frame - 3) * (span >> 2);
			} else {
				offset = (frame - 6) * span / 6;
			}
			sprites[(mirrored ? 0 : baseFrame) + frame].draw(
					placement.posX + fallX, slotY + offset + fallY, 36);
		}
	}

	public final void load(DataInputStream stream) throws IOException {
		super.load(stream);
		tier = stream.readInt();
		// Sprites come back from the tier's template, so initPool must run before load.
		copyFrom(templates[tier]);
		shot = stream.readBoolean();
		finished = stream.readBoolean();
		speed = stream.readInt();
	}

	private static void fire() {
		gameScreen.playerHit();
	}

	public final void update() {
		// phase counts ticks up to speed before each frame step.
		if (finished || !active || ++phase < speed) {
			return;
		}
		phase = 0;
		frame++;
		if (!shot) {
			if (frame == 2) {
				fire();
				return;
			}
			if (frame == 3) {
				// The step after firing lands on frame 3 and resets straight to frame 0, so an
				// unshot slot cycles frames 0 to 2.
				frame = 0;
				return;
			}
		} else if (placement.corner != 0 && placement.corner != 2 ? frame == 5
				: frame == 10) {
			settle();
		}
	}

	public final void save(DataOutputStream stream) throws IOException {
		super.save(stream);
		stream.writeInt(tier);
		stream.writeBoolean(shot);
		stream.writeBoolean(finished);
		stream.writeInt(speed);
	}
}
