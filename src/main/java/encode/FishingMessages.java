package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reader of the fishing messages (FishingScreen and the ropes of every player in the place). The
 * answers have the type of the request: 86 the spot, 82 the cast, -8 the keys, -37 the stop; 88,
 * 89 and 90 come from the server unasked. Wire formats are written at each case.
 */
public final class FishingMessages {
	/** Handles a fishing message; false when the type is not one of them. */
	public static boolean handle(DataBuffer message) throws IOException {
		DataInputStream in = message.getInput();
		FishingScreen screen = FishingScreen.getInstance();
		switch (message.type) {
		case 86:
			// bool ok, UTF refusal text
			screen.onResult(in.readBoolean(), in.readUTF());
			return true;
		case 82:
			// int actor: the line is cast
			screen.spawnRope(in.readInt());
			return true;
		case 88: {
			// int actor, int power, short ms per prompt, byte n, n x {short size, size bytes PNG}
			int actorId = in.readInt();
			int power = in.readInt();
			short delay = in.readShort();
			byte[][] images = new byte[in.readByte()][];
			for (int i = 0; i < images.length; i++) {
				images[i] = new byte[in.readShort()];
				in.readFully(images[i]);
			}
			screen.startChannel(actorId, power, delay, images);
			return true;
		}
		case -8:
			// int actor, int power (the prize's sprite, -1 the fish got away)
			screen.endChannel(in.readInt(), in.readInt());
			return true;
		case -37: {
			// int actor: the line is taken in; for the local player this ends the wait of sendStop
			int actorId = in.readInt();
			if (actorId == GameMidlet.player.id) {
				Game.closeMenu();
			}
			screen.removeRope(actorId);
			return true;
		}
		case 89:
			// int actor, byte mode (1 waiting, 2 prompting, 3 done): a line already out
			FishingScreen.restoreRope(in.readInt(), in.readByte());
			return true;
		case 90:
			// int actor, byte catches, byte percent of casts that caught, int total, short sprite
			screen.showDialog(in.readInt(), in.readByte(), in.readByte(), in.readInt(), in.readShort());
			return true;
		}
		return false;
	}
}
