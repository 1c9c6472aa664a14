/*
 * Dispatches server packets by their type byte. Status, notice and farm packets go to other
 * handlers. The home-editing packets are parsed field by field in wire order and handed to the
 * room editor. register installs the static instance as the protocol handler's server handler, so
 * it must run before these packets can be routed here. Unknown types are ignored. Any read error,
 * such as a short packet, is caught and printed, and the rest of that packet is dropped.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

public final class ServerPacketHandler extends DataStreamWriter
    implements PacketListener
{

    public ServerPacketHandler()
    {
    }

    public static void register()
    {
        // Calling this static method initialises the class, so the instance below already exists
        // when it is stored.
        ProtocolHandler.getInstance().serverHandler = instance;
    }

    public final void onPacket(DataBuffer packet)
    {
        try
        {
            switch(packet.type)
            {
            default:
                break;

            case 76: // 'L'
                ProtocolHandler.handleStatus(packet);
                break;

            case 51: // '3'
                FarmMessageHandler.getInstance().onPacket(packet);
                break;

            case 77: // 'M'
                ProtocolHandler.handleNotice(packet);
                break;

            case -67:
                short imageVersion = 0;
                byte layer = -1;
                Vector friends = null;
                byte kind = packet.getInput().readByte();
                // A nonzero kind carries a list of (int id, byte layer) entries. Zero carries the
                // tile image's version and the home's layer.
                if(kind != 0)
                {
                    friends = new Vector();
                    short i = packet.getInput().readShort();
                    // The count is a signed short, so a negative value yields an empty list.
                    for(int f = 0; f < i; f++)
                    {
                        Actor friend = new Actor();
                        friend.id = packet.getInput().readInt();
                        friend.layer = packet.getInput().readByte();
                        friends.addElement(friend);
                    }

                } else
                {
                    imageVersion = packet.getInput().readShort();
                    layer = packet.getInput().readByte();
                }
                // Fields the chosen kind doesn't carry keep their defaults: version 0, layer -1 or
                // a null list.
                RoomEditor.getInstance().onPurchase(kind, layer, imageVersion, friends);
                break;

            case -66:
                SpriteObject item = new SpriteObject();
                item.typeId = packet.getInput().readShort();
                // Removal positions are passed in raw tile units, unlike additions and room loads,
                // which multiply by 24.
                item.posX = packet.getInput().readByte();
                item.posY = packet.getInput().readByte();
                RoomEditor.getInstance().removeItem(item);
                break;

            case -74:
                SpriteObject placed = new SpriteObject();
                placed.typeId = packet.getInput().readShort();
                // Tiles become pixels here: tile 3 gives 72.
                placed.posX = 24 * packet.getInput().readByte();
                placed.posY = 24 * packet.getInput().readByte();
                RoomEditor.getInstance().addItem(placed);
                break;

            // A room load is read as mode, id, a short-counted tile list with each tile sent as
            // one signed byte, a version byte, and positioned objects with a transform. The actors
            // come last, through the shared reader.
            case -65:
                byte mode = packet.getInput().readByte();
                int roomId = packet.getInput().readInt();
                // A negative length throws NegativeArraySizeException, which ends up in the catch
                // below.
                short tiles[] = new short[packet.getInput().readShort()];
                for(int t = 0; t < tiles.length; t++)
                    tiles[t] = packet.getInput().readByte();

                byte version = packet.getInput().readByte();
                Vector objects = new Vector();
                short objectCount = packet.getInput().readShort();
                for(int o = 0; o < objectCount; o++)
                {
                    SpriteObject obj = new SpriteObject();
                    obj.typeId = packet.getInput().readShort();
                    obj.posX = packet.getInput().readByte() * 24;
                    obj.posY = packet.getInput().readByte() * 24;
                    obj.transform = packet.getInput().readByte();
                    objects.addElement(obj);
                }

                Vector people = ProtocolHandler.readActors(packet);
                RoomEditor.getInstance().enterEditMode(mode, roomId, tiles, version, objects, people);
                break;

            // Opens an input dialog whose answer action keeps the owner id read from the packet.
            case -75:
                int ownerId = packet.getInput().readInt();
                Game.inputBox.show(Strings.dialogTitle, new AnswerOwnerAction(this, ownerId), 0);
                break;

            case -43:
                // Each building slot is a name followed by two int prices.
                BuildSlot slots[] = new BuildSlot[packet.getInput().readShort()];
                for(int x = 0; x < slots.length; x++)
                {
                    slots[x] = new BuildSlot();
                    slots[x].name = packet.getInput().readUTF();
                    slots[x].primaryPrice = packet.getInput().readInt();
                    slots[x].secondaryPrice = packet.getInput().readInt();
                }

                RoomEditor.getInstance().setBuildingSlots(slots);
                break;

            case -73:
                short firstSolidTile = packet.getInput().readShort();
                int bodyLength = packet.getInput().readInt();
                // The length is checked before allocating, so a negative or oversized header ends
                // the packet through the catch instead of creating a huge buffer.
                if(bodyLength < 0 || bodyLength > packet.getInput().available())
                    throw new java.io.EOFException();
                byte body[] = new byte[bodyLength];
                packet.getInput().read(body);
                RoomEditor.getInstance().saveTileMap(body, firstSolidTile);
                break;

            case -46:
                // A build failure carries a short reason code, then a message text.
                short reason = packet.getInput().readShort();
                String message = packet.getInput().readUTF();
                RoomEditor.getInstance().onBuildFailed(reason, message);
                break;

            case -85: // the home storage asks for its code
                RoomEditor.openCatalog();
                break;

            case -86: // an item moved between the inventory and the home storage, or why not
                // The boolean is read before the text, matching their order on the wire.
                boolean moved = packet.getInput().readBoolean();
                RoomEditor.getInstance().onConfirm(moved, packet.getInput().readUTF());
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Created when the class loads, so register and every caller share this one object.
     */
    public static ServerPacketHandler instance = new ServerPacketHandler();

}
