import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A figure standing on a corner (Placement): a bandit (BetSlot) or a
 * civilian (PenaltyOption). It is drawn with the corner point as the bottom
 * left of its sprite; top corners (0, 2) use the frames from 0, bottom
 * corners the frames from baseFrame.
 */
public abstract class Actor extends GameData {
	public Sprite[] sprites;
	public int baseFrame;
	public int frame;
	// ticks a step takes, and the ticks counted towards it
	public int speed;
	public int phase;
	public boolean active;
	public boolean hit;
	public boolean mirrored;
	public Placement placement;

	protected Actor(Sprite[] sprites, int baseFrame) {
		this.sprites = sprites;
		this.baseFrame = baseFrame;
	}

	public void start(Placement placement) {
		this.placement = placement;
		// Corners 0 and 2 are mirrored and draw from frame 0; load recomputes the same rule from
		// the saved corner.
		mirrored = placement.corner == 0 || placement.corner == 2;
		frame = 0;
		phase = 0;
		active = true;
	}

	// Shot by the player.
	public abstract void takeShot();

	// Leaves its corner.
	public void leave() {
		active = false;
		// The corner is cleared only while this actor still holds it, so a figure placed there
		// later is not removed.
		if (placement.occupant == this) {
			placement.occupant = null;
		}
	}

	// Stays speed ticks, then leaves.
	public void update() {
		// phase starts at 0 and is counted up before the test, so with speed 20 the actor leaves
		// on the 20th update.
		if (active && ++phase >= speed) {
			leave();
		}
	}

	public void draw() {
		if (active) {
			// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the corner point is the sprite's
			// bottom left.
			sprites[(mirrored ? 0 : baseFrame) + frame].draw(placement.posX,
					placement.posY, 36);
		}
	}

	public void save(DataOutputStream stream) throws IOException {
		stream.writeBoolean(active);
		// -1 stands for no corner; load maps it back to a null placement.
		stream.writeInt(placement == null ? -1 : placement.corner);
		stream.writeBoolean(placement != null && placement.occupant == this);
		stream.writeInt(baseFrame);
		stream.writeInt(frame);
		stream.writeInt(speed);
		stream.writeInt(phase);
	}

	/**
	 * The fields are read in exactly the order save writes them.
	 */
	public void load(DataInputStream stream) throws IOException {
		active = stream.readBoolean();
		int corner = stream.readInt();
		placement = corner == -1 ? null : gameScreen.slots[corner];
		mirrored = corner == 0 || corner == 2;
		if (stream.readBoolean()) {
			placement.occupant = this;
		}
		baseFrame = stream.readInt();
		frame = stream.readInt();
		speed = stream.readInt();
		phase = stream.readInt();
	}
}
