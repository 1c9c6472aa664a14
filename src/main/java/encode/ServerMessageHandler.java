package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.IOException;
import java.util.Vector;

/**
 * ServerMessageHandler handles messages from the server related to the game state and environment.
 */
public final class ServerMessageHandler extends DataStreamWriter implements Callback
{
	public static ServerMessageHandler instance;

	public static ServerMessageHandler getInstance()
	{
		if (instance == null)
		{
			instance = new ServerMessageHandler();
		}
		return instance;
	}

	/**
	 * Dispatches on dataBuffer.type and reads each message's fields in exact wire order. Any
	 * exception, such as a short stream or a bad index, is caught below and printed, so a message
	 * can stop partway and keep the effects already applied.
	 */
	@Override
	public final void onSelect ( DataBuffer dataBuffer)
	{
		int i ;
		try
		{
			switch ( dataBuffer.type )
			{
				case 51:
				{
					byte pc = dataBuffer.getInput().readByte();
					// pc is a signed byte. A negative count throws here and ends the message. sx
					// is still read so that the two ints after the list come from the right
					// position.
					short[] sx = new short[pc], sy = new short[pc];
					for (i = 0; i < pc; ++i)
					{
						sx[i] = dataBuffer.getInput().readShort();
						sy[i] = dataBuffer.getInput().readShort();
					}
					Config.setPoints(pc, sy, dataBuffer.getInput().readInt(), dataBuffer.getInput().readInt());
				}
				break;

				case 54:
				{
					short id = dataBuffer.getInput().readShort();
					short tte = dataBuffer.getInput().readShort();
					// The length is unsigned, so data holds 0 to 65535 bytes.
					byte[] data = new byte[dataBuffer.getInput().readUnsignedShort()];
					for (i = 0; i < data.length; i++)
					{
						data[i] = dataBuffer.getInput().readByte();
					}
					Config.loadItem(id, tte, data);
				}
				break;
				case 55:
				{
					// The rest of the message is taken as the payload, so nothing may follow it.
					byte[] msg = new byte[dataBuffer.getInput().available()];
					dataBuffer.getInput().read(msg);
					Config.loadMessageData(msg);
				}
				break;
				case 56:
				{
					byte[] msg = new byte[dataBuffer.getInput().available()];
					dataBuffer.getInput().read(msg);
					Config.loadRichMessage(msg);
				}
				break;
				case 60:
				{
					// All list counts in this message are signed bytes, so each list holds at most
					// 127 entries.
					byte depth = dataBuffer.getInput().readByte(); 
					Vector unlocked = new Vector(), locked = new Vector();		
					for (i = 0; i < depth; i++)
					{
						Item item = new Item();
						item.id = dataBuffer.getInput().readByte();
						item.count = dataBuffer.getInput().readShort();
						// Ids above 100 go to the locked list; ids of 100 or less go to the
						// unlocked list.
						if (item.id > 100)
						{
							locked.addElement(item);
						}
						else
						{
							unlocked.addElement(item);
						}
					}
					byte leaderboardCount = dataBuffer.getInput().readByte(); 
					Vector leaderboard = new Vector();			
					
					for (i = 0; i < leaderboardCount; i++)
					{
						Item item = new Item();
						item.id = dataBuffer.getInput().readByte();
						item.count = dataBuffer.getInput().readShort();
						leaderboard.addElement(item);
					}
										
					GameMidlet.player.resources[1] = dataBuffer.getInput().readInt();
					GameMidlet.player.rank = dataBuffer.getInput().readByte();
					GameMidlet.player.tier = dataBuffer.getInput().readByte();
					
					byte puzzleA = dataBuffer.getInput().readByte(); 
					Vector puzzleAItems = new Vector();
					
					for (i = 0; i < puzzleA; i++)
					{
						Item item = new Item();
						// The two puzzle lists use short ids, while the lists above use byte ids.
						item.id = dataBuffer.getInput().readShort();
						item.count = dataBuffer.getInput().readShort();
						puzzleAItems.addElement(item);
					}
					
					byte puzzleB = dataBuffer.getInput().readByte();
					Vector puzzleBItems = new Vector();

					for (i = 0; i < puzzleB; i++)
					{
						Item item = new Item();
						item.id  = dataBuffer.getInput().readShort();
						item.count = dataBuffer.getInput().readShort();
						puzzleBItems.addElement(item);
					}

					FarmScene.getInstance();
					FarmScene.setItems(unlocked, leaderboard, puzzleAItems, puzzleBItems);
					
					// Runs only on the first load, and only when not in room 24, 53 or 25:
					// prepare, send message 25 and load assets.
					if (Config.initState == 0 && isStateBlocked()
							&& Effects.mapId != 25) 
					{
						Config.prepare();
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
					
					// An updateId of -1 means no plot or object lists follow. The two trailing
					// bytes are still read.
					if (updateId != -1)
					{
						byte plotLen = dataBuffer.getInput().readByte();
						for (i = 0; i < plotLen; i++)
						{
							TimedTileMarker plot = new TimedTileMarker();
							plot.cropId = dataBuffer.getInput().readByte();

							// A plot with buildingId -1 carries no further fields.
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

						// Outside room 24, objects are rebuilt from scratch, so the counters and
						// the placed list are cleared first.
						if (Effects.mapId != 24)
						{
							BarnAnimal.count = 0;
							FieldAnimal.count = 0;
							SceneNode.count = 0;
							FarmScene.placedObjects.removeAllElements();
						}

						for (i = 0; i < len; i++)
						{
							byte modelId = dataBuffer.getInput().readByte();
							int totalObjs = FarmScene.placedObjects.size();
							Entry object = null;

							// Existing objects are reused by index only in room 24, and only when
							// the current count equals the incoming count.
							if (Effects.mapId == 24 && totalObjs != 0 && totalObjs == len)  
							{
								FarmScene.findEntry(i);
								object = (Entry) FarmScene.placedObjects.elementAt(i);
							}
							else
							{
								AnimalDef modelData = Config.getAnimal(modelId);
							
								if (modelId != -1)
								{
									// Model level selects the object type. Levels outside 1 to 4
									// leave object null.
									switch (modelData.category)
									{
										case 1 :
											object = new SceneNode(i, modelId, (byte) 0);
											break;

										case 2 :
											object = new BarnAnimal(i, modelId);
											break;

										case 3 :
											object = new FieldAnimal(i, modelId);
											break;

										case 4 :
											object = new FloatingEnemy(i, modelId, (byte) 0);
											break;
										default:
											break;
									}
								}
								
							}

							// Entries with modelId -1 carry no further fields.
							if (modelId != -1 && object != null)
							{
								object.typeId = modelId;

								readObjectUpdate(object, dataBuffer);
								objects.addElement(object);
								
							}
						}
					}
					
					byte unk1 = dataBuffer.getInput().readByte();
					byte unk2 = dataBuffer.getInput().readByte();
					
					FarmScene.getInstance().enterFarm(updateId, plots, objects, unk1, unk2);
				}
				break;
				case 62:
				{
					Item item = new Item();
					item.id = dataBuffer.getInput().readShort();
					// The count is a byte here, unlike the short counts in other messages.
					item.count = dataBuffer.getInput().readByte();
					int tte = dataBuffer.getInput().readInt();
					byte unk = dataBuffer.getInput().readByte();

					FarmScene.getInstance();
					FarmScene.addItem(item, tte, unk);
				}
				break;
				case 63:
				{
					int id = dataBuffer.getInput().readInt();
					int unk = dataBuffer.getInput().readInt();
					short count = dataBuffer.getInput().readShort();
					FarmScene.getInstance().onItemSold(id, unk, count);
				}
				break;
				case 64:
				{
					// The leading int is read only to reach the plot and tool bytes.
					dataBuffer.getInput().readInt();
					int plotId = dataBuffer.getInput().readByte();
					int toolId = dataBuffer.getInput().readByte();
					FarmScene.getInstance().plantSeed(plotId, toolId);
				}
				break;
				case 65:
				{
					dataBuffer.getInput().readByte();
					ObjectRef def;
					short toolId = dataBuffer.getInput().readShort();
					// remove tool from inventory
					if ((def = FarmScene.findItemDef(toolId)) != null)
					{
						// Uses one tool and drops it from the inventory once its count reaches
						// zero.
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
					int tte1 = dataBuffer.getInput().readInt();
					int tte2 = dataBuffer.getInput().readInt();
					byte unk = dataBuffer.getInput().readByte();
					String message = dataBuffer.getInput().readUTF();
					FarmScene.getInstance();
					FarmScene.updateResource(tte1, tte2, unk, message);
				}
				break;
				case 71:
				{
					Item item = new Item();
					item.id = dataBuffer.getInput().readByte();
					int tte = dataBuffer.getInput().readInt();
					byte unk = dataBuffer.getInput().readByte();
					FarmScene.getInstance();
					FarmScene.addItem(item, tte, unk);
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
					byte unk = dataBuffer.getInput().readByte();
					int amt = dataBuffer.getInput().readInt();
					FarmScene.getInstance();
					FarmScene.removeObject(unk, amt);
				}
				break;
				case 74:
				{
					byte unk = dataBuffer.getInput().readByte();
					short unk2 = dataBuffer.getInput().readShort();
					FarmScene.getInstance();
					FarmScene.collectProduct(unk, unk2);
				}
				break;
				case 75:
				{
					int experience = dataBuffer.getInput().readInt();
					int id1 = dataBuffer.getInput().readInt();
				
					GameMidlet.player.setExperience(experience);
					GameMidlet.player.resources[1] = id1;
					
					String name = dataBuffer.getInput().readUTF();
					Game.showStatus(name);					
				}
				break;
				case 76:
				{
					ProtocolHandler.handleJerseyData(dataBuffer);
				}
				break;
				case 77:
				{
					ProtocolHandler.handleJerseyUpdate(dataBuffer);
				}
				break;
				case 78:
				{
					// Plot and object updates are ignored outside rooms 24 and 53, and their
					// fields are not read.
					if (isStateBlocked())
					{
						return;
					}
					
					byte id = dataBuffer.getInput().readByte();	
					
					// id indexes FarmScene.plots directly. An out-of-range id throws and is caught
					// above.
					TimedTileMarker tile = (TimedTileMarker) FarmScene.plots.elementAt(id);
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

					// modelId -1 carries no stats, so the message ends here.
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
	 * True in every room except 24 and 53.
	 */
	private static boolean isStateBlocked()
	{
		return Effects.mapId != 24 && Effects.mapId != 53;
	}
	
	/**
	 * Wire order: short remaining, byte progress, byte phase, then booleans for unlocked, left
	 * arrow and right arrow. showValueChange gets the old value before it is overwritten.
	 * startTime is remaining * 60, so 5 gives 300.
	 */
	private static void readUnitUpdate(TimedTileMarker unit, DataBuffer dataBuffer) throws IOException
	{
		// read stats
				
		short st = dataBuffer.getInput().readShort();
		FarmScene.showDelta(unit.remaining, st, unit, null);
		unit.remaining = st;
		unit.growTime = unit.remaining * 60;
		
		byte hp = dataBuffer.getInput().readByte();
		FarmScene.showDelta(unit.health, hp, unit, null);
		unit.health = hp;
		
		unit.harvestMark = dataBuffer.getInput().readByte();
		
		unit.needsWater = dataBuffer.getInput().readBoolean();
		
		boolean leftArrow = dataBuffer.getInput().readBoolean(); 
		int arrowIndex = -1;
		
		// An effect is shown only when an arrow goes from set to cleared. If both clear, the right
		// arrow's offset wins.
		if (!leftArrow && unit.infested)
		{
			arrowIndex = 0;					
		}	
		unit.infested = leftArrow;
		
		boolean rightArrow = dataBuffer.getInput().readBoolean();
		
		if (!rightArrow && unit.weedy)
		{
			arrowIndex = 9 * Scale.factor;
		}			
		unit.weedy = rightArrow;
		// show an effect for an arrow that has just been cleared
		if (arrowIndex >=0)
		Game.showFloatingText(0, (unit.col * Effects.tileSize) + 11, (unit.row * Effects.tileSize), -1, (MathUtil.createRegion(0, arrowIndex, 13*Scale.factor, (9* Scale.factor), FarmScene.wgSprite.image)), -1);
	}
	
	/**
	 * Wire order: int value, byte hp, one ignored byte, byte state, boolean enabled, then two
	 * arrow booleans.
	 */
	private static void readObjectUpdate(Entry object, DataBuffer dataBuffer) throws IOException
	{
		// read stats
		
		object.age = dataBuffer.getInput().readInt();		
		byte hp = dataBuffer.getInput().readByte();
        FarmScene.showDelta(object.mood, hp, null, object);        
		object.mood = hp;		
		
		dataBuffer.getInput().readByte(); // unused
		object.produce = dataBuffer.getInput().readByte();
		object.hasProblem = dataBuffer.getInput().readBoolean();
	
		boolean firstArrow = dataBuffer.getInput().readBoolean();
		boolean secondArrow = dataBuffer.getInput().readBoolean();						

		int arrowIndexlift = -1, arrowIndexpress = -1;

		if (!firstArrow && object.needs[0])
			arrowIndexlift = 0;
		if (!secondArrow && object.needs[1])
			arrowIndexpress = 13 * Scale.factor;

		// the second arrow takes precedence when both were cleared
		if (arrowIndexpress >=0)
		Game.showFloatingText(0, object.posX, object.posY - object.frameHeight  , -1, (MathUtil.createRegion(0, arrowIndexpress, 9*Scale.factor, 13*Scale.factor, FarmScene.iBSprite.image)), -1);
		else if (arrowIndexlift >=0)
		Game.showFloatingText(0, object.posX, object.posY - object.frameHeight  , -1, (MathUtil.createRegion(0, arrowIndexlift, 9*Scale.factor, 13*Scale.factor, FarmScene.iBSprite.image)), -1);

		// The arrows are stored only after the comparison above, which needs the old values.
		object.needs[0] = firstArrow;
		object.needs[1] = secondArrow;
	}
}
