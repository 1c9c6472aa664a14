/*
 * Decodes farm server packets: onPacket switches on the packet type, reads fields from the
 * buffer's input stream in a fixed order, and hands the results to FarmCatalog, FarmScene or the
 * player. A single handler is created lazily through getInstance. Plot and animal updates share
 * two readers that compare old and new stats to trigger on-screen feedback before storing them.
 * Several updates are dropped unless the current map id is 24 or 53. Any exception while reading
 * is printed and ends handling of that packet.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.IOException;
import java.util.Vector;

/**
 * FarmMessageHandler handles messages from the server related to the game state and environment.
 */
public final class FarmMessageHandler extends DataStreamWriter implements PacketListener
{
	public static FarmMessageHandler instance;

	/**
	 * Creates the shared handler on the first call and returns that same object on every later
	 * call.
	 */
	public static FarmMessageHandler getInstance()
	{
		if (instance == null)
		{
			instance = new FarmMessageHandler();
		}
		return instance;
	}

	/**
	 * Every read must follow the sender's field order exactly, because one read too many or too
	 * few shifts all later fields. An exception such as an early end of stream is caught at the
	 * bottom, so the rest of that packet is ignored.
	 */
	@Override
	public final void onPacket ( DataBuffer dataBuffer)
	{
		int i ;
		try
		{
			switch ( dataBuffer.type )
			{
				case 51:
				{
					// The point count is a signed byte, so at most 127 points are read. Both
					// coordinates of each point are consumed, then two ints follow.
					byte pc = dataBuffer.getInput().readByte();
					short[] sx = new short[pc], sy = new short[pc];
					for (i = 0; i < pc; ++i)
					{
						sx[i] = dataBuffer.getInput().readShort();
						sy[i] = dataBuffer.getInput().readShort();
					}
					FarmCatalog.setPoints(pc, sy, dataBuffer.getInput().readInt(), dataBuffer.getInput().readInt());
				}
				break;

				case 54:
				{
					short id = dataBuffer.getInput().readShort();
					short table = dataBuffer.getInput().readShort();
					// The payload length is an unsigned short, so up to 65535 bytes are copied one
					// at a time.
					byte[] data = new byte[dataBuffer.getInput().readUnsignedShort()];
					for (i = 0; i < data.length; i++)
					{
						data[i] = dataBuffer.getInput().readByte();
					}
					FarmCatalog.loadItem(id, table, data);
				}
				break;
				case 55:
				{
					// Takes every byte the stream reports as available as the message body; if
					// none remain, an empty array is passed on.
					byte[] msg = new byte[dataBuffer.getInput().available()];
					dataBuffer.getInput().read(msg);
					FarmCatalog.loadMessageData(msg);
				}
				break;
				case 56:
				{
					// Read the same way as type 55, but the bytes go to loadRichMessage.
					byte[] msg = new byte[dataBuffer.getInput().available()];
					dataBuffer.getInput().read(msg);
					FarmCatalog.loadRichMessage(msg);
				}
				break;
				case 60:
				{
					byte depth = dataBuffer.getInput().readByte(); 
					// The packet holds, in order: unlocked and locked items, stored items, the
					// player's coins, rank and tier, then two lists with short ids.
					Vector unlocked = new Vector(), locked = new Vector();		
					for (i = 0; i < depth; i++)
					{
						Item item = new Item();
						item.id = dataBuffer.getInput().readByte();
						item.count = dataBuffer.getInput().readShort();
						// Ids here are signed bytes, so only 101 to 127 land in the locked list;
						// id 105 is locked, while id 100 is unlocked.
						if (item.id > 100)
						{
							locked.addElement(item);
						}
						else
						{
							unlocked.addElement(item);
						}
					}
					byte storedCount = dataBuffer.getInput().readByte(); 
					Vector stored = new Vector();			
					
					for (i = 0; i < storedCount; i++)
					{
						Item item = new Item();
						item.id = dataBuffer.getInput().readByte();
						item.count = dataBuffer.getInput().readShort();
						stored.addElement(item);
					}
										
					// Coins overwrite resource slot 1, the same slot that type 75 writes.
					GameMidlet.player.resources[1] = dataBuffer.getInput().readInt();
					GameMidlet.player.rank = dataBuffer.getInput().readByte();
					GameMidlet.player.tier = dataBuffer.getInput().readByte();
					
					byte itemCount = dataBuffer.getInput().readByte(); 
					Vector items = new Vector();
					
					for (i = 0; i < itemCount; i++)
					{
						Item item = new Item();
						// The two last lists use short ids, while the lists above use byte ids.
						item.id = dataBuffer.getInput().readShort();
						item.count = dataBuffer.getInput().readShort();
						items.addElement(item);
					}
					
					byte extraCount = dataBuffer.getInput().readByte();
					Vector extras = new Vector();

					for (i = 0; i < extraCount; i++)
					{
						Item item = new Item();
						item.id  = dataBuffer.getInput().readShort();
						item.count = dataBuffer.getInput().readShort();
						extras.addElement(item);
					}

					FarmScene.getInstance();
					FarmScene.setItems(unlocked, stored, items, extras);
					
					// Catalog setup runs only when initState is 0 and the map id is not 24, 53 or
					// 25. It then sends type 25 with argument 0 and loads the farm assets.
					if (FarmCatalog.initState == 0 && isStateBlocked()
							&& World.mapId != 25) 
					{
						FarmCatalog.prepare();
						Network.getInstance().send(25, 0);
						FarmScene.loadAssets();
					}
				}
				break;
				case 61:
				{
					int updateId = dataBuffer.getInput().readInt();
					
					// place the plots
					Vector plots = new Vector();
					Vector objects = new Vector();
					
					// An update id of -1 carries no plots or objects, yet the two column bytes
					// below are still read, so enterFarm receives empty lists.
					if (updateId != -1)
					{
						byte plotLen = dataBuffer.getInput().readByte();
						for (i = 0; i < plotLen; i++)
						{
							FarmPlot plot = new FarmPlot();
							plot.cropId = dataBuffer.getInput().readByte();

							// A plot with crop id -1 has no stats after it; any other crop id is
							// followed by the fields that readUnitUpdate consumes.
							if (plot.cropId == -1)
							{
								plots.addElement(plot);
							}
							else
							{
								readUnitUpdate(plot, dataBuffer);
								plots.addElement(plot);
							}
						}

						// place the objects
						byte len = dataBuffer.getInput().readByte();

						// Outside map 24, the three animal counters and the placed object list are
						// reset, so every object below is built fresh.
						if (World.mapId != 24)
						{
							BarnAnimal.count = 0;
							FieldAnimal.count = 0;
							CoopAnimal.count = 0;
							FarmScene.placedObjects.removeAllElements();
						}

						for (i = 0; i < len; i++)
						{
							byte modelId = dataBuffer.getInput().readByte();
							int totalObjs = FarmScene.placedObjects.size();
							Entry object = null;

							// On map 24, when the existing list holds exactly as many objects as
							// this packet, entries are reused by index instead of rebuilt. For
							// example, 3 placed objects and a len of 3 reuse entries 0 to 2.
							if (World.mapId == 24 && totalObjs != 0 && totalObjs == len)  
							{
								FarmScene.findEntry(i);
								object = (Entry) FarmScene.placedObjects.elementAt(i);
							}
							else
							{
								AnimalDef modelData = FarmCatalog.getAnimal(modelId);
							
								if (modelId != -1)
								{
									// The definition's category picks the class. An unmatched
									// category leaves object null, so no stats are read for that
									// entry.
									switch (modelData.category)
									{
										case 1 :
											object = new CoopAnimal(i, modelId, (byte) 0);
											break;

										case 2 :
											object = new BarnAnimal(i, modelId);
											break;

										case 3 :
											object = new FieldAnimal(i, modelId);
											break;

										case 4 :
											object = new PondAnimal(i, modelId, (byte) 0);
											break;
										default:
											break;
									}
								}
								
							}

							// Stats are read only for a non-null object whose model id is not -1.
							if (modelId != -1 && object != null)
							{
								object.typeId = modelId;

								readObjectUpdate(object, dataBuffer);
								objects.addElement(object);
								
							}
						}
					}
					
					// These two bytes are read for every update, including when the update id is
					// -1.
					byte barnColumns = dataBuffer.getInput().readByte();
					byte fieldColumns = dataBuffer.getInput().readByte();
					
					FarmScene.getInstance().enterFarm(updateId, plots, objects, barnColumns, fieldColumns);
				}
				break;
				case 62:
				{
					Item item = new Item();
					item.id = dataBuffer.getInput().readShort();
					// Unlike type 71, this item carries a short id and a byte count.
					item.count = dataBuffer.getInput().readByte();
					int amount = dataBuffer.getInput().readInt();
					byte resource = dataBuffer.getInput().readByte();

					FarmScene.getInstance();
					FarmScene.addItem(item, amount, resource);
				}
				break;
				case 63:
				{
					int price = dataBuffer.getInput().readInt();
					int coins = dataBuffer.getInput().readInt();
					short itemId = dataBuffer.getInput().readShort();
					FarmScene.getInstance().onItemSold(price, coins, itemId);
				}
				break;
				case 64:
				{
					// The leading int is read and discarded before the plot and tool ids.
					dataBuffer.getInput().readInt();
					int plotId = dataBuffer.getInput().readByte();
					int toolId = dataBuffer.getInput().readByte();
					FarmScene.getInstance().plantSeed(plotId, toolId);
				}
				break;
				case 65:
				{
					// The leading byte is discarded; only the tool id is used.
					dataBuffer.getInput().readByte();
					ObjectRef def;
					short toolId = dataBuffer.getInput().readShort();
					// remove tool from inventory
					if ((def = FarmScene.findItemDef(toolId)) != null)
					{
						// The count is decremented only when both a definition and an inventory
						// entry exist. At zero or below the entry is removed, so an item with a
						// count of 1 disappears after one use.
						Item tool = Item.find(FarmScene.inventory, toolId);
						if (tool != null)
						{
							tool.count--;
							if (tool.count <= 0)
							{								
								FarmScene.inventory.removeElement(tool);
							}
						}
					}					
				}
				break;
				case 66:
				{
					byte plotId = dataBuffer.getInput().readByte();
					short toolId = dataBuffer.getInput().readShort();
					FarmScene.getInstance().harvestPlot(plotId, toolId);
				}
				break;
				case 67:
				{
					FarmScene.getInstance();
					// The int is read and dropped before confirmLeave runs.
					dataBuffer.getInput().readInt();
					FarmScene.confirmLeave();
				}
				break;
				case 69:
				{
					FarmScene.getInstance();
					FarmScene.showChoiceDialog(dataBuffer.getInput().readUTF());
				}
				break;
				case 70:
				{
					int id = dataBuffer.getInput().readInt();
					int amount = dataBuffer.getInput().readInt();
					byte resource = dataBuffer.getInput().readByte();
					String message = dataBuffer.getInput().readUTF();
					FarmScene.getInstance();
					FarmScene.updateResource(id, amount, resource, message);
				}
				break;
				case 71:
				{
					Item item = new Item();
					// Only a byte id is read; the item's count field is not set here.
					item.id = dataBuffer.getInput().readByte();
					int amount = dataBuffer.getInput().readInt();
					byte resource = dataBuffer.getInput().readByte();
					FarmScene.getInstance();
					FarmScene.addItem(item, amount, resource);
				}
				break;
				case 72:
				{
					byte type = dataBuffer.getInput().readByte();
					String msg = dataBuffer.getInput().readUTF();
					FarmScene.getInstance().showNotice(type, msg);
				}
				break;
				case 73:
				{
					dataBuffer.getInput().readInt();
					byte objectId = dataBuffer.getInput().readByte();
					int coins = dataBuffer.getInput().readInt();
					FarmScene.getInstance();
					FarmScene.removeObject(objectId, coins);
				}
				break;
				case 74:
				{
					byte objectId = dataBuffer.getInput().readByte();
					short amount = dataBuffer.getInput().readShort();
					FarmScene.getInstance();
					FarmScene.collectProduct(objectId, amount);
				}
				break;
				case 75:
				{
					int experience = dataBuffer.getInput().readInt();
					int coins = dataBuffer.getInput().readInt();
				
					// Experience goes through setExperience, while coins overwrite resource slot 1
					// directly; the UTF string read after them is shown as a status.
					GameMidlet.player.setExperience(experience);
					GameMidlet.player.resources[1] = coins;
					
					String name = dataBuffer.getInput().readUTF();
					Game.showStatus(name);					
				}
				break;
				case 76:
				{
					ProtocolHandler.handleStatus(dataBuffer);
				}
				break;
				case 77:
				{
					ProtocolHandler.handleNotice(dataBuffer);
				}
				break;
				case 78:
				{
					// Outside maps 24 and 53, the packet is ignored before any field is read.
					if (isStateBlocked())
					{
						return;
					}
					
					byte id = dataBuffer.getInput().readByte();	
					
					// The byte id indexes FarmScene.plots directly, so it must lie within the
					// current plot list.
					FarmPlot tile = (FarmPlot) FarmScene.plots.elementAt(id);
					tile.cropId = dataBuffer.getInput().readByte();
					readUnitUpdate(tile, dataBuffer);						
					FarmScene.getInstance().updatePlotTile(id);
				}
				break;
				case 79:
				{
					if (isStateBlocked())
					{
						return;
					}
					
					byte objectId = dataBuffer.getInput().readByte();
					byte modelId = dataBuffer.getInput().readByte();

					// A model id of -1 ends handling without reading stats or refreshing object
					// states.
					if (modelId == -1)
					{
						return;
					}

					
					Entry object = FarmScene.findEntry(objectId);
					object.typeId = modelId;
					readObjectUpdate(object, dataBuffer);
					
					FarmScene.getInstance();
					FarmScene.updateObjectStates();
				}
				break;
				
			}
		}
		catch (Exception e)
		{			
			e.printStackTrace();}
	}
	
	/**
	 * Returns true unless the current map id is 24 or 53. Types 78 and 79 use it to skip updates,
	 * and type 60 uses it to decide on catalog setup.
	 */
	private static boolean isStateBlocked()
	{
		return World.mapId != 24 && World.mapId != 53;
	}
	
	/**
	 * Reads a plot's stats in a fixed order: a short for remaining, a byte for health, a byte for
	 * the harvest mark, then three booleans.
	 */
	private static void readUnitUpdate(FarmPlot unit, DataBuffer dataBuffer) throws IOException
	{
		// read stats
				
		short st = dataBuffer.getInput().readShort();
		// showDelta receives the old value before it is overwritten, so this call must come before
		// the assignment.
		FarmScene.showDelta(unit.remaining, st, unit, null);
		unit.remaining = st;
		// growTime is remaining times 60; for example, remaining 5 gives 300.
		unit.growTime = unit.remaining * 60;
		
		byte hp = dataBuffer.getInput().readByte();
		FarmScene.showDelta(unit.health, hp, unit, null);
		unit.health = hp;
		
		unit.harvestMark = dataBuffer.getInput().readByte();
		
		unit.needsWater = dataBuffer.getInput().readBoolean();
		
		boolean leftArrow = dataBuffer.getInput().readBoolean(); 
		int arrowIndex = -1;
		
		// An arrow effect appears only when a flag goes from true to false. Clearing the infested
		// flag selects offset 0.
		if (!leftArrow && unit.infested)
		{
			arrowIndex = 0;					
		}	
		unit.infested = leftArrow;
		
		boolean rightArrow = dataBuffer.getInput().readBoolean();
		
		// Clearing the weedy flag selects offset 9 × Scale.factor (18 at factor 2) and overrides
		// the infested offset if both clear in one update.
		if (!rightArrow && unit.weedy)
		{
			arrowIndex = 9 * Scale.factor;
		}			
		unit.weedy = rightArrow;
		// show an effect for an arrow that has just been cleared
		if (arrowIndex >=0)
		Game.showFloatingText(0, (unit.col * World.tileSize) + 11, (unit.row * World.tileSize), -1, (MathUtil.createRegion(0, arrowIndex, 13*Scale.factor, (9* Scale.factor), FarmScene.wgSprite.image)), -1);
	}
	
	/**
	 * Reads an animal's stats: an int age, a byte mood, one skipped byte, a byte produce, a
	 * problem flag and two need flags.
	 */
	private static void readObjectUpdate(Entry object, DataBuffer dataBuffer) throws IOException
	{
		// read stats
		
		object.age = dataBuffer.getInput().readInt();		
		byte hp = dataBuffer.getInput().readByte();
        // The old mood is passed to showDelta before the new value replaces it.
        FarmScene.showDelta(object.mood, hp, null, object);        
		object.mood = hp;		
		
		dataBuffer.getInput().readByte(); // unused
		object.produce = dataBuffer.getInput().readByte();
		object.hasProblem = dataBuffer.getInput().readBoolean();
	
		boolean firstArrow = dataBuffer.getInput().readBoolean();
		boolean secondArrow = dataBuffer.getInput().readBoolean();						

		int arrowIndexlift = -1, arrowIndexpress = -1;

		// Each offset is set only when that need was true and is now false. The first uses 0 and
		// the second uses 13 × Scale.factor, which is 26 at factor 2.
		if (!firstArrow && object.needs[0])
			arrowIndexlift = 0;
		if (!secondArrow && object.needs[1])
			arrowIndexpress = 13 * Scale.factor;

		// the second arrow takes precedence when both were cleared
		if (arrowIndexpress >=0)
		Game.showFloatingText(0, object.posX, object.posY - object.frameHeight  , -1, (MathUtil.createRegion(0, arrowIndexpress, 9*Scale.factor, 13*Scale.factor, FarmScene.iBSprite.image)), -1);
		else if (arrowIndexlift >=0)
		Game.showFloatingText(0, object.posX, object.posY - object.frameHeight  , -1, (MathUtil.createRegion(0, arrowIndexlift, 9*Scale.factor, 13*Scale.factor, FarmScene.iBSprite.image)), -1);

		// The needs are stored last so that the checks above compare against their previous
		// values.
		object.needs[0] = firstArrow;
		object.needs[1] = secondArrow;
	}
}
