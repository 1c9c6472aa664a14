package encode;

import java.io.IOException;

/**
 * Every method opens a packet with a one-byte code, writes its fields in a fixed order, and then
 * sends.
 */
public final class PacketSender extends DataStreamWriter {

    private static PacketSender instance;

    /**
     * Lazily created on the first call and reused after that.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    public final void sendSelect(short p) {
        // Select, cancel and retreat also show the wait message after sending.
        open((byte) 54);
        writeShort2(p);
        send();
        encode.main.Game.showWaiting(Strings.waitingText);
    }

    public final void sendCancel() {
        open((byte) 55);
        send();
        encode.main.Game.showWaiting(Strings.waitingText);
    }

    public final void sendRetreat() {
        open((byte) 56);
        send();
        encode.main.Game.showWaiting(Strings.waitingText);
    }

    public final void sendEndTurn() {
        open((byte) 60);
        send();
    }

    public final void sendPlayer(int id) {
        open((byte) 61);
        writeInt2(id);
        send();
    }

    public final void sendMove(short p, byte x, int y) {
        open((byte) 62);
        // An IOException is swallowed, and send still runs with whatever was written.
        try {
            stream.output().writeShort(p);
            // writeByte keeps only the low 8 bits, so y = 300 goes out as 44.
            stream.output().writeByte(x);
            stream.output().writeByte(y);
        } catch (IOException e) {
        }
        send();
        // Refreshes after sending.
        encode.main.Game.refresh();
    }

    public final void sendTarget(short id) {
        open((byte) 63);
        writeShort2(id);
        send();
    }

    /**
     * from is written as a 4-byte int; to and damage take one byte each, so values above 255 wrap.
     */
    public final void sendAttack(int from, int to, int damage) {
        open((byte) 64);
        try {
            stream.output().writeInt(from);
            stream.output().writeByte(to);
            stream.output().writeByte(damage);
        } catch (IOException e) {
        }
        send();
    }

    public final void sendSpell(int unit, int type, int strength) {
        open((byte) 65);
        try {
            stream.output().writeInt(unit);
            stream.output().writeByte(type);
            // strength is written as two bytes.
            stream.output().writeShort(strength);
        } catch (IOException e) {
        }
        send();
    }

    public final void sendHeal(int unit, int amount) {
        open((byte) 66);
        try {
            stream.output().writeInt(unit);
            stream.output().writeByte(amount);
        } catch (IOException e) {
        }
        send();
    }

    public final void sendBuy(int invSlot, int shopSlot) {
        open((byte) 70);
        try {
            stream.output().writeInt(invSlot);
            stream.output().writeByte(shopSlot);
        } catch (Exception e) {
        }
        send();
    }

    public final void sendLevel(int level) {
        open((byte) 69);
        writeInt2(level);
        send();
    }

    public final void sendUse(int invSlot, int amount) {
        open((byte) 74);
        try {
            stream.output().writeInt(invSlot);
            stream.output().writeByte(amount);
        } catch (Exception e) {
        }
        send();
    }

    public final void sendEquip(int invSlot, byte jobSlot) {
        open((byte) 73);
        try {
            stream.output().writeInt(invSlot);
            stream.output().writeByte(jobSlot);
        } catch (Exception e) {
        }
        send();
    }

    public final void sendDeploy(AnimalDef worker, int price) {
        encode.main.Game.refresh();
        // Refreshes before the packet is opened, unlike sendMove, which refreshes after sending.
        open((byte) 71);
        try {
            // kind and price are one byte each.
            stream.output().writeByte(worker.kind);
            stream.output().writeByte(price);
        } catch (Exception e) {
        }
        send();
    }

    public final void sendSwap(int first, int second) {
        open((byte) 72);
        try {
            stream.output().writeInt(first);
            stream.output().writeByte(second);
        } catch (Exception e) {
        }
        send();
    }

    public final void sendTrade(int giveSlot, int takeSlot) {
        open((byte) 75);
        try {
            stream.output().writeInt(giveSlot);
            stream.output().writeByte(takeSlot);
        } catch (Exception e) {
        }
        send();
    }
}
