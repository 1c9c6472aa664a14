/*
 * Builds and sends the farm protocol packets through one lazily created shared instance. Every
 * method follows the same order: open starts a packet with its opcode byte, the fields are written
 * in a fixed order and width, and send transmits it. Those widths and that order define each
 * packet's layout. requestRecord, sendCancel and sendRetreat also show the waiting notice after
 * sending, and buy and buyAnimal refresh the game. Where fields go straight to stream.output(), an
 * exception is caught and the packet is still sent with whatever was written.
 */
package encode;

import java.io.IOException;

public final class FarmSender extends DataStreamWriter {

    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static FarmSender instance;

    public static FarmSender getInstance() {
        if (instance == null) {
            instance = new FarmSender();
        }
        return instance;
    }

    /**
     * Opcode 54 with a two-byte id, then shows the waiting notice.
     */
    public final void requestRecord(short id) {
        open((byte) 54);
        writeShort(id);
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

    /**
     * Opcode 60 carries no fields, only the opcode.
     */
    public final void requestLists() {
        open((byte) 60);
        send();
    }

    public final void enterFarm(int farmId) {
        open((byte) 61);
        writeInt(farmId);
        send();
    }

    /**
     * Layout after opcode 62: two-byte id, one-byte count, one-byte currency; the game refreshes
     * only after send.
     */
    public final void buy(short id, byte count, int currency) {
        open((byte) 62);
        try {
            stream.output().writeShort(id);
            // writeByte keeps only the low 8 bits, so currency = 300 goes out as 44.
            stream.output().writeByte(count);
            stream.output().writeByte(currency);
        } catch (IOException e) {
        }
        send();
        encode.main.Game.refresh();
    }

    public final void sellStored(short id) {
        open((byte) 63);
        writeShort(id);
        send();
    }

    /**
     * farmId is written as a 4-byte int; plot and crop take one byte each, so values above 255 wrap.
     */
    public final void plant(int farmId, int plot, int crop) {
        open((byte) 64);
        try {
            stream.output().writeInt(farmId);
            stream.output().writeByte(plot);
            stream.output().writeByte(crop);
        } catch (IOException e) {
        }
        send();
    }

    public final void useItem(int farmId, int target, int item) {
        open((byte) 65);
        try {
            stream.output().writeInt(farmId);
            stream.output().writeByte(target);
            // item is written as two bytes.
            stream.output().writeShort(item);
        } catch (IOException e) {
        }
        send();
    }

    public final void harvest(int farmId, int plot) {
        open((byte) 66);
        try {
            stream.output().writeInt(farmId);
            stream.output().writeByte(plot);
        } catch (IOException e) {
        }
        send();
    }

    /**
     * Opcode 70: invSlot goes out as a full four-byte int but shopSlot as a single byte.
     */
    public final void sendBuy(int invSlot, int shopSlot) {
        open((byte) 70);
        try {
            stream.output().writeInt(invSlot);
            stream.output().writeByte(shopSlot);
        } catch (Exception e) {
        }
        send();
    }

    /**
     * Opcode 69 with the farm id as a four-byte int.
     */
    public final void askForLand(int farmId) {
        open((byte) 69);
        writeInt(farmId);
        send();
    }

    public final void collectProduct(int farmId, int animal) {
        open((byte) 74);
        try {
            stream.output().writeInt(farmId);
            stream.output().writeByte(animal);
        } catch (Exception e) {
        }
        send();
    }

    /**
     * Opcode 73: four-byte farm id, then the one-byte choice.
     */
    public final void sendChoice(int farmId, byte choice) {
        open((byte) 73);
        try {
            stream.output().writeInt(farmId);
            stream.output().writeByte(choice);
        } catch (Exception e) {
        }
        send();
    }

    public final void buyAnimal(AnimalDef animal, int currency) {
        encode.main.Game.refresh();
        // Refreshes before the packet is opened, unlike buy, which refreshes after sending.
        open((byte) 71);
        try {
            // kind and currency are one byte each.
            stream.output().writeByte(animal.kind);
            stream.output().writeByte(currency);
        } catch (Exception e) {
        }
        send();
    }

    public final void sellAnimal(int farmId, int animal) {
        open((byte) 72);
        try {
            stream.output().writeInt(farmId);
            stream.output().writeByte(animal);
        } catch (Exception e) {
        }
        send();
    }

    /**
     * Opcode 75 has sendBuy's layout: four-byte giveSlot, one-byte takeSlot.
     */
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
