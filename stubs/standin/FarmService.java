/* Part of the stand-in server (see StandIn): the farms. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every account has a farm: plots, animals, seeds, storage and items, kept here. 61 {int farm}
 * enters a farm: the catalogue (54, once per connection), the player's own lists (60), then the
 * farm (61; -1 when there is no such player). 64 plants or clears, 65 uses an item (100 water) on
 * a plot or an animal, 66 harvests (a visitor takes a share once per plot), 69 asks for land (69
 * choice, answered by 73 {1 coins, 2 cash}), 62 buys seeds or items, 71 buys an animal, 72 sells
 * one (73; the others on the farm get the farm again, 61, as after a purchase), 63 sells a stored
 * stack, 74 collects products. The stand-in's clock runs one game
 * minute in {@link #minute} milliseconds: crops ripen and animals produce in seconds, and the
 * changes are pushed (78 plots, 79 animals) to everyone on the farm. Needs (dry, pests, weeds)
 * come at random as a crop grows. Animals that give products fall sick when left hungry; the owner
 * is asked (72) to pay the vet (73 {3}). A visit lasts {@link #VISIT_MINUTES}, then the server
 * asks the visitor to leave (67). Refusals and results come as 70 with the coins. Cash is never
 * taken: such purchases are answered as unpaid (70). Leaving a farm asks for scene 25 (3 {25}),
 * which takes the player back to the city it came from.
 */
public final class FarmService implements StandIn.Service {
	/** Real milliseconds of one game minute. */
	public static volatile long minute = 1000;
	static final int VISIT_MINUTES = 60;
	/** An animal that gives products, left hungry this long, falls sick. */
	static final int SICK_MINUTES = 300;
	/** peer.place of a farm: this plus the owner's id. */
	static final int PLACE = 1000000;
	/** The scene (region code, type 3) that a player leaving a farm asks for. */
	static final int SCENE = 25;
	static final int MAX_PLOTS = 48;
	static final int LAND_PRICE = 100;
	static final int VET_PRICE = 50;
	/** Notice kind of the vet question; 1 and 2 are the land choice. */
	static final int VET = 3;
	static final String UNPAID = "Cash payments are not available: nothing was paid.";
	static final String NO_COINS = "You do not have enough coins.";
	static final String NOT_OWN = "This is not your farm.";

	/** Crops: id, icon, first of six stage frames, grow minutes, wither minutes, coins, cash, yield, sale price. */
	static final int[][] CROPS = { { 1, 700, 700, 5, 60, 10, 1, 10, 3 }, { 2, 701, 706, 8, 60, 20, 2, 8, 5 } };
	static final String[] CROP_NAMES = { "Wheat", "Carrot" };
	/**
	 * Animals: kind, category (1 coop, 2 barn, 4 pond), days, coins, cash, shop icon, product
	 * image (-1 none), grow minutes, stage image, minutes from feeding to a product, product sale price.
	 */
	static final int[][] ANIMALS = { { 50, 1, 30, 50, 2, 712, 701, 6, 701, 3, 8 },
			{ 51, 2, 60, 200, 5, 713, 701, 10, 701, 5, 20 }, { 52, 4, 20, 30, 1, 714, -1, 6, 701, 0, 0 } };
	static final String[] ANIMAL_NAMES = { "Chicken", "Cow", "Fish" };
	static final String[] ANIMAL_TEXTS = { "Lays eggs when fed.", "Gives milk when fed hay.", "Grows in the pond." };
	/** Items: id, type (4 used on an animal, 5 feed, 7 care), category, coins, cash, icon. */
	static final int[][] ITEMS = { { 111, 7, 0, 15, 1, 715 }, { 112, 2, 0, 15, 1, 716 }, { 113, 5, 1, 5, 0, 717 },
			{ 114, 5, 4, 5, 0, 718 }, { 115, 5, 2, 10, 0, 719 }, { 116, 4, 101, 40, 2, 720 } };
	static final String[] ITEM_NAMES = { "Pest spray", "Weed killer", "Chicken feed", "Fish food", "Hay", "Medicine" };
	static final String[] ITEM_TEXTS = { "Drives the pests off a crop.", "Clears the weeds of a crop.",
			"Drop it in the coop.", "Drop it in the pond.", "Put it in the trough.", "Cures a sick animal." };
	static final int PEST_SPRAY = 111;
	static final int WEED_KILLER = 112;
	static final int MEDICINE = 116;
	static final int WATER = 100;

	private final StandIn standIn;
	private final Map<Integer, Farm> farms = new HashMap<>();
	/** Connections that have the catalogue. */
	private final Set<Peer> informed = new HashSet<>();
	/** When each visitor came to the farm it is on. */
	private final Map<Peer, Long> visits = new HashMap<>();
	/** Visitors already asked to leave. */
	private final Set<Peer> asked = new HashSet<>();
	/** Peers who were asked whether to buy land and have not answered. */
	private final Set<Peer> landAsked = new HashSet<>();
	private final Random random = new Random();

	/** One plot: its crop (-1 none), when it was planted, its needs and who took from it. */
	static final class Plot {
		int crop = -1;
		long plantedAt;
		int stage;
		boolean dry;
		boolean pest;
		boolean weed;
		int health = 100;
		boolean harvested;
		int stolen;
		final Set<Integer> takenBy = new HashSet<>();
		/** What each viewer was last told, to push only changes. */
		final Map<Peer, String> told = new HashMap<>();
	}

	/** One animal: kind (-1 once sold, keeping the ids of the others), age, feeding and products. */
	static final class Animal {
		int kind;
		long bornAt;
		int mood = 80;
		int produce;
		boolean hungry = true;
		/** When it was last fed, fell hungry or was cured. */
		long since;
		boolean sick;
		/** Visitors who took a product since the owner last collected. */
		final Set<Integer> takenBy = new HashSet<>();
		final Map<Peer, String> told = new HashMap<>();
	}

	static final class Farm {
		final StandIn.Account owner;
		final List<Plot> plots = new ArrayList<>();
		final List<Animal> animals = new ArrayList<>();
		/** Seeds, stored crops and products, items: id to count. */
		final Map<Integer, Integer> seeds = new HashMap<>();
		final Map<Integer, Integer> storage = new HashMap<>();
		final Map<Integer, Integer> items = new HashMap<>();

		Farm(StandIn.Account owner) {
			this.owner = owner;
			for (int i = 0; i < 12; i++) {
				plots.add(new Plot());
			}
			// A new farmer starts with a seed of the first crop.
			seeds.put(CROPS[0][0], 1);
		}
	}

	FarmService(StandIn standIn) {
		this.standIn = standIn;
		Thread clock = new Thread("stand-in farm clock") {
			public void run() {
				while (true) {
					try {
						Thread.sleep(Math.max(10, minute / 10));
						tick();
					} catch (Exception e) {
						// the next tick tries again
					}
				}
			}
		};
		clock.setDaemon(true);
		clock.start();
	}

	public synchronized boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Account account = peer.account;
		if (account != null && type == 3 && in.readInt() == SCENE) {
			// Scene 25, where a player leaving a farm goes: the city it was last in.
			return standIn.city.enter(peer, peer.city);
		}
		if (account == null || type < 54 || type > 74) {
			return false;
		}
		Farm own = farm(account);
		StandIn.Out out = new StandIn.Out();
		switch (type) {
		case 54: {
			sendRecord(peer, in.readShort());
			return true;
		}
		case 60:
			sendLists(peer, own);
			return true;
		case 61:
			enter(peer, in.readInt());
			return true;
		case 62: {
			int id = in.readShort();
			int count = in.readByte();
			int currency = in.readByte();
			int[] price = priceOf(id);
			if (price == null || count <= 0) {
				refuse(peer, "Choose how many to buy first.");
			} else if (currency != 1) {
				refuse(peer, UNPAID);
			} else if (account.coins < price[0] * count) {
				refuse(peer, NO_COINS);
			} else {
				account.coins -= price[0] * count;
				add(id < 50 ? own.seeds : own.items, id, count);
				out.writeShort(id);
				out.writeByte(count);
				out.writeInt(account.coins);
				out.writeByte(1);
				peer.send(62, out.bytes());
			}
			return true;
		}
		case 63: {
			int id = in.readShort();
			Integer count = own.storage.remove(id);
			if (count == null) {
				refuse(peer, "You have none of it.");
				return true;
			}
			int price = count * salePrice(id);
			account.coins += price;
			out.writeInt(price);
			out.writeInt(account.coins);
			out.writeShort(id);
			peer.send(63, out.bytes());
			return true;
		}
		case 64: {
			Farm farm = farm(in.readInt());
			int index = in.readByte();
			int crop = in.readByte();
			Plot plot = plot(farm, index);
			if (farm != own) {
				refuse(peer, NOT_OWN);
				return true;
			}
			if (plot == null) {
				return true;
			}
			if (crop != -1) {
				if (plot.crop != -1) {
					refuse(peer, "Something grows there already.");
					return true;
				}
				if (!take(own.seeds, crop)) {
					refuse(peer, "You have no seeds of it.");
					return true;
				}
			}
			Plot fresh = new Plot();
			fresh.crop = crop;
			fresh.plantedAt = System.currentTimeMillis();
			own.plots.set(index, fresh);
			// The one who planted knows the plot; the others on the farm are told.
			fresh.told.put(peer, state(fresh, peer));
			out.writeInt(own.owner.id);
			out.writeByte(index);
			out.writeByte(crop);
			peer.send(64, out.bytes());
			return true;
		}
		case 65: {
			Farm farm = farm(in.readInt());
			int target = in.readByte();
			int item = in.readShort();
			if (farm == null) {
				return true;
			}
			if (item == WATER) {
				Plot plot = plot(farm, target);
				if (plot != null) {
					plot.dry = false;
				}
			} else if (!own.items.containsKey(item)) {
				refuse(peer, "You have none of it left.");
				return true;
			} else if (item == PEST_SPRAY || item == WEED_KILLER) {
				Plot plot = plot(farm, target);
				if (plot == null) {
					return true;
				}
				plot.pest &= item != PEST_SPRAY;
				plot.weed &= item != WEED_KILLER;
				take(own.items, item);
			} else {
				Animal animal = animal(farm, target);
				int[] def = find(ITEMS, item);
				if (animal == null) {
					return true;
				}
				int[] kind = find(ANIMALS, animal.kind);
				if (item == MEDICINE) {
					cure(animal);
				} else if (def[1] == 5 && (def[2] == kind[1] || def[2] == 101)) {
					feed(animal);
				} else {
					refuse(peer, "It does not take this.");
					return true;
				}
				take(own.items, item);
			}
			out.writeByte(target);
			out.writeShort(item);
			peer.send(65, out.bytes());
			push(farm);
			return true;
		}
		case 66: {
			Farm farm = farm(in.readInt());
			int index = in.readByte();
			Plot plot = plot(farm, index);
			if (plot == null) {
				return true;
			}
			int[] crop = find(CROPS, plot.crop);
			if (plot.stage != 5 || plot.harvested) {
				push(farm);
				return true;
			}
			int amount;
			if (farm == own) {
				amount = Math.max(1, crop[7] * plot.health / 100 - plot.stolen);
				plot.harvested = true;
			} else if (plot.takenBy.contains(account.id) || plot.stolen >= crop[7] / 2) {
				refuse(peer, "You have already taken from this plot.");
				return true;
			} else {
				amount = Math.max(1, crop[7] / 5);
				plot.stolen += amount;
				plot.takenBy.add(account.id);
			}
			add(own.storage, plot.crop, amount);
			out.writeByte(index);
			out.writeShort(amount);
			peer.send(66, out.bytes());
			push(farm);
			return true;
		}
		case 69: {
			Farm farm = farm(in.readInt());
			if (farm != own) {
				refuse(peer, NOT_OWN);
			} else if (own.plots.size() >= MAX_PLOTS) {
				refuse(peer, "There is no more land to buy.");
			} else {
				landAsked.add(peer);
				out.writeUTF("A new plot: " + LAND_PRICE + " coins or 2 cash.");
				peer.send(69, out.bytes());
			}
			return true;
		}
		case 71: {
			int[] def = find(ANIMALS, in.readByte());
			int mode = in.readByte();
			if (def == null) {
				return true;
			}
			int count = 0;
			for (Animal animal : own.animals) {
				count += animal.kind != -1 && find(ANIMALS, animal.kind)[1] == def[1] ? 1 : 0;
			}
			if (mode != 1) {
				refuse(peer, UNPAID);
			} else if (account.coins < def[3]) {
				refuse(peer, NO_COINS);
			} else if (count >= 6) {
				refuse(peer, "There is no room for more of them.");
			} else {
				account.coins -= def[3];
				Animal animal = new Animal();
				animal.kind = def[0];
				animal.bornAt = animal.since = System.currentTimeMillis();
				// A sold animal's place is taken again, so the others keep their ids.
				int slot = -1;
				for (int i = 0; i < own.animals.size() && slot == -1; i++) {
					slot = own.animals.get(i).kind == -1 ? i : -1;
				}
				if (slot == -1) {
					own.animals.add(animal);
				} else {
					own.animals.set(slot, animal);
				}
				out.writeByte(def[0]);
				out.writeInt(account.coins);
				out.writeByte(1);
				peer.send(71, out.bytes());
				// The new animal shows with the farm sent again to those on it.
				resend(own, null);
			}
			return true;
		}
		case 72: {
			Farm farm = farm(in.readInt());
			int id = in.readByte();
			Animal animal = animal(farm, id);
			if (farm != own) {
				refuse(peer, NOT_OWN);
				return true;
			}
			if (animal == null) {
				return true;
			}
			int[] def = find(ANIMALS, animal.kind);
			boolean grown = (System.currentTimeMillis() - animal.bornAt) / minute >= def[7];
			account.coins += grown ? def[3] * 3 / 2 : def[3] / 2;
			animal.kind = -1;
			out.writeInt(own.owner.id);
			out.writeByte(id);
			out.writeInt(account.coins);
			peer.send(73, out.bytes());
			// The others on the farm see it gone with the farm sent again, as after a purchase.
			resend(own, peer);
			return true;
		}
		case 73: {
			Farm farm = farm(in.readInt());
			int choice = in.readByte();
			if (farm != own) {
				return true;
			}
			if (choice == VET) {
				int sick = 0;
				for (Animal animal : own.animals) {
					sick += animal.kind != -1 && animal.sick ? 1 : 0;
				}
				if (sick > 0 && account.coins < VET_PRICE) {
					refuse(peer, NO_COINS);
				} else if (sick > 0) {
					account.coins -= VET_PRICE;
					for (Animal animal : own.animals) {
						cure(animal);
					}
					refuse(peer, "The vet cured your animals.");
					push(own);
				}
			} else if (landAsked.remove(peer)) {
				if (choice != 1) {
					refuse(peer, UNPAID);
				} else if (account.coins < LAND_PRICE) {
					refuse(peer, NO_COINS);
				} else {
					account.coins -= LAND_PRICE;
					own.plots.add(new Plot());
					refuse(peer, "You bought a new plot.");
				}
			}
			return true;
		}
		case 74: {
			Farm farm = farm(in.readInt());
			int id = in.readByte();
			Animal animal = animal(farm, id);
			if (animal == null || animal.produce == 0) {
				return true;
			}
			int amount;
			if (farm == own) {
				amount = animal.produce;
				animal.produce = 0;
				animal.takenBy.clear();
			} else if (animal.takenBy.add(account.id)) {
				amount = 1;
				animal.produce--;
			} else {
				refuse(peer, "You have already taken from this animal.");
				return true;
			}
			add(own.storage, animal.kind, amount);
			out.writeByte(id);
			out.writeShort(amount);
			peer.send(74, out.bytes());
			push(farm);
			return true;
		}
		default:
			return false;
		}
	}

	/** The peer enters the farm of the player with that id, or is told there is none. */
	private void enter(Peer peer, int id) throws IOException {
		Farm farm = farm(id);
		if (!informed.contains(peer)) {
			informed.add(peer);
			for (int[] crop : CROPS) {
				sendRecord(peer, crop[0]);
			}
			for (int[] animal : ANIMALS) {
				sendRecord(peer, animal[0]);
			}
			for (int[] item : ITEMS) {
				sendRecord(peer, item[0]);
			}
		}
		sendLists(peer, farm(peer.account));
		if (farm == null) {
			StandIn.Out out = new StandIn.Out();
			out.writeInt(-1);
			out.writeByte(0);
			out.writeByte(0);
			peer.send(61, out.bytes());
			return;
		}
		if (peer.place < PLACE) {
			standIn.city.leave(peer);
		}
		peer.place = PLACE + id;
		visits.put(peer, System.currentTimeMillis());
		asked.remove(peer);
		advance(farm);
		sendFarm(peer, farm);
		for (Animal animal : farm.animals) {
			if (farm.owner == peer.account && animal.kind != -1 && animal.sick) {
				askVet(peer);
				break;
			}
		}
	}

	/** Sends the farm again to everyone on it but the one left out (may be null). */
	private void resend(Farm farm, Peer except) throws IOException {
		for (Peer other : standIn.peers) {
			if (other != except && other.place == PLACE + farm.owner.id) {
				sendFarm(other, farm);
			}
		}
	}

	/** 72: the owner is asked whether to pay the vet for the sick animals (answered by 73 {VET}). */
	private void askVet(Peer peer) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeByte(VET);
		out.writeUTF("Some of your animals are sick. Call the vet for " + VET_PRICE + " coins?");
		peer.send(72, out.bytes());
	}

	/** 61: the farm as this peer sees it. */
	private void sendFarm(Peer peer, Farm farm) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeInt(farm.owner.id);
		out.writeByte(farm.plots.size());
		for (Plot plot : farm.plots) {
			out.writeByte(plot.crop);
			if (plot.crop != -1) {
				writePlot(out, plot, peer);
			}
			plot.told.put(peer, state(plot, peer));
		}
		out.writeByte(farm.animals.size());
		for (Animal animal : farm.animals) {
			out.writeByte(animal.kind);
			if (animal.kind != -1) {
				writeAnimal(out, animal);
			}
			animal.told.put(peer, state(animal));
		}
		out.writeByte(0);
		out.writeByte(0);
		peer.send(61, out.bytes());
	}

	/** 60: the player's seeds, storage, coins and items. */
	private void sendLists(Peer peer, Farm farm) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeByte(farm.seeds.size());
		for (Map.Entry<Integer, Integer> seed : farm.seeds.entrySet()) {
			out.writeByte(seed.getKey());
			out.writeShort(seed.getValue());
		}
		out.writeByte(farm.storage.size());
		for (Map.Entry<Integer, Integer> stored : farm.storage.entrySet()) {
			out.writeByte(stored.getKey());
			out.writeShort(stored.getValue());
		}
		out.writeInt(peer.account.coins);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(farm.items.size());
		for (Map.Entry<Integer, Integer> item : farm.items.entrySet()) {
			out.writeShort(item.getKey());
			out.writeShort(item.getValue());
		}
		out.writeByte(0);
		peer.send(60, out.bytes());
	}

	/** 54: one catalogue record, in the layout FarmCatalog.loadItem reads. */
	private void sendRecord(Peer peer, int id) throws IOException {
		StandIn.Out data = new StandIn.Out();
		int table;
		int[] crop = find(CROPS, id);
		int[] animal = find(ANIMALS, id);
		int[] item = find(ITEMS, id);
		if (crop != null) {
			table = 0;
			data.writeUTF(CROP_NAMES[index(CROPS, id)]);
			data.writeShort(crop[1]);
			data.writeByte(6);
			for (int i = 0; i < 6; i++) {
				data.writeShort(crop[2] + i);
			}
			data.writeShort(crop[3]);
			data.writeShort(crop[4]);
			data.writeInt(crop[5]);
			data.writeInt(crop[6]);
		} else if (animal != null) {
			table = 1;
			data.writeByte(animal[1]);
			data.writeUTF(ANIMAL_NAMES[index(ANIMALS, id)]);
			data.writeUTF(ANIMAL_TEXTS[index(ANIMALS, id)]);
			data.writeInt(animal[2]);
			data.writeInt(animal[3]);
			data.writeInt(animal[4]);
			data.writeShort(animal[5]);
			data.writeShort(animal[6]);
			data.writeShort(animal[7]);
			for (int i = 0; i < 3; i++) {
				data.writeShort(animal[8]);
			}
			// Frame table: rows resting, walking, eating; twelve frames each, all the first.
			data.write(new byte[36]);
		} else if (item != null) {
			table = 2;
			data.writeByte(item[1]);
			data.writeByte(item[2]);
			data.writeUTF(ITEM_NAMES[index(ITEMS, id)]);
			data.writeUTF(ITEM_TEXTS[index(ITEMS, id)]);
			data.writeBoolean(true);
			data.writeInt(item[3]);
			data.writeInt(item[4]);
			data.writeShort(item[5]);
		} else {
			return;
		}
		byte[] bytes = data.bytes();
		StandIn.Out out = new StandIn.Out();
		out.writeShort(id);
		out.writeShort(table);
		out.writeShort(bytes.length);
		out.write(bytes);
		peer.send(54, out.bytes());
	}

	/** Minutes grown, health, mark (100 harvested, 20 taken by this visitor), dry, pests, weeds. */
	private void writePlot(StandIn.Out out, Plot plot, Peer peer) throws IOException {
		out.writeShort((int) ((System.currentTimeMillis() - plot.plantedAt) / minute));
		out.writeByte(plot.health);
		out.writeByte(plot.harvested ? 100 : plot.takenBy.contains(peer.account.id) ? 20 : 0);
		out.writeBoolean(plot.dry);
		out.writeBoolean(plot.pest);
		out.writeBoolean(plot.weed);
	}

	/** Age in seconds, mood, an unused byte, products, sick, hungry, thirsty (never). */
	private void writeAnimal(StandIn.Out out, Animal animal) throws IOException {
		out.writeInt((int) ((System.currentTimeMillis() - animal.bornAt) / minute * 60));
		out.writeByte(animal.mood);
		out.writeByte(0);
		out.writeByte(animal.produce);
		out.writeBoolean(animal.sick);
		out.writeBoolean(animal.hungry);
		out.writeBoolean(false);
	}

	private static String state(Plot plot, Peer peer) {
		return plot.crop + " " + plot.stage + " " + plot.health + " " + plot.harvested + plot.dry + plot.pest + plot.weed
				+ plot.takenBy.contains(peer.account.id);
	}

	private static String state(Animal animal) {
		return animal.kind + " " + animal.mood + " " + animal.produce + animal.sick + animal.hungry;
	}

	/** Runs the farms' clock and tells those on a farm what changed; asks long visitors to leave. */
	private synchronized void tick() throws IOException {
		for (Farm farm : farms.values()) {
			boolean sick = advance(farm);
			push(farm);
			for (Peer peer : standIn.peers) {
				if (sick && peer.account == farm.owner && peer.place == PLACE + farm.owner.id) {
					askVet(peer);
				}
			}
		}
		for (Peer peer : standIn.peers) {
			Long since = visits.get(peer);
			if (since != null && peer.place != PLACE + peer.account.id && peer.place >= PLACE && !asked.contains(peer)
					&& System.currentTimeMillis() - since > VISIT_MINUTES * minute) {
				asked.add(peer);
				StandIn.Out out = new StandIn.Out();
				out.writeInt(peer.place - PLACE);
				peer.send(67, out.bytes());
			}
		}
	}

	/**
	 * Crops grow (with new needs at random at each stage), fed animals produce, hungry ones fall
	 * sick; true when one fell sick.
	 */
	private boolean advance(Farm farm) {
		boolean sick = false;
		long now = System.currentTimeMillis();
		for (Plot plot : farm.plots) {
			int[] crop = find(CROPS, plot.crop);
			if (crop == null || plot.harvested || plot.stage == 6) {
				continue;
			}
			long minutes = (now - plot.plantedAt) / minute;
			int stage = (int) Math.min(5, minutes * 5 / crop[3]);
			if (minutes - crop[3] > crop[4]) {
				stage = 6;
			}
			while (plot.stage < stage && plot.stage < 5) {
				plot.stage++;
				int open = (plot.dry ? 1 : 0) + (plot.pest ? 1 : 0) + (plot.weed ? 1 : 0);
				plot.health = Math.max(10, plot.health - 10 * open);
				// Half the time a growing crop gets a need: dry, pests or weeds.
				int need = plot.stage < 5 ? random.nextInt(6) : 3;
				plot.dry |= need == 0;
				plot.pest |= need == 1;
				plot.weed |= need == 2;
			}
			plot.stage = stage;
		}
		for (Animal animal : farm.animals) {
			int[] def = find(ANIMALS, animal.kind);
			if (def == null) {
				continue;
			}
			if (!animal.hungry && now - animal.since >= def[9] * minute) {
				animal.hungry = true;
				animal.since = now;
				animal.produce = Math.min(9, animal.produce + (def[6] == -1 ? 0 : 1));
			} else if (animal.hungry && !animal.sick && def[6] != -1 && now - animal.since >= SICK_MINUTES * minute) {
				animal.sick = sick = true;
				animal.mood = Math.max(0, animal.mood - 30);
			}
		}
		return sick;
	}

	/** Tells everyone on the farm the plots and animals that changed since they were last told. */
	private void push(Farm farm) throws IOException {
		for (Peer peer : standIn.peers) {
			if (peer.place != PLACE + farm.owner.id || peer.account == null) {
				continue;
			}
			for (int i = 0; i < farm.plots.size(); i++) {
				Plot plot = farm.plots.get(i);
				String state = state(plot, peer);
				if (!state.equals(plot.told.put(peer, state))) {
					StandIn.Out out = new StandIn.Out();
					out.writeByte(i);
					out.writeByte(plot.crop);
					writePlot(out, plot, peer);
					peer.send(78, out.bytes());
				}
			}
			for (int i = 0; i < farm.animals.size(); i++) {
				Animal animal = farm.animals.get(i);
				String state = state(animal);
				if (animal.kind != -1 && !state.equals(animal.told.put(peer, state))) {
					StandIn.Out out = new StandIn.Out();
					out.writeByte(i);
					out.writeByte(animal.kind);
					writeAnimal(out, animal);
					peer.send(79, out.bytes());
				}
			}
		}
	}

	/** A cured animal is well for a while even if it stays hungry. */
	private void cure(Animal animal) {
		if (animal.sick) {
			animal.sick = false;
			animal.since = System.currentTimeMillis();
		}
	}

	private void feed(Animal animal) {
		animal.hungry = false;
		animal.since = System.currentTimeMillis();
		animal.mood = Math.min(100, animal.mood + 10);
	}

	/** 70: a message about the peer's coins, shown on the farm it is on. */
	private void refuse(Peer peer, String text) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeInt(peer.place >= PLACE ? peer.place - PLACE : -1);
		out.writeInt(peer.account.coins);
		out.writeByte(1);
		out.writeUTF(text);
		peer.send(70, out.bytes());
	}

	private Farm farm(StandIn.Account account) {
		Farm farm = farms.get(account.id);
		if (farm == null) {
			farm = new Farm(account);
			farms.put(account.id, farm);
		}
		return farm;
	}

	/** The farm of the player with that id; null when there is none. */
	private Farm farm(int id) {
		for (StandIn.Account account : standIn.accounts.values()) {
			if (account.id == id) {
				return farm(account);
			}
		}
		return null;
	}

	private static Plot plot(Farm farm, int index) {
		return farm == null || index < 0 || index >= farm.plots.size() ? null : farm.plots.get(index);
	}

	private static Animal animal(Farm farm, int id) {
		return farm == null || id < 0 || id >= farm.animals.size() || farm.animals.get(id).kind == -1 ? null
				: farm.animals.get(id);
	}

	/** Coin and cash price of a seed or an item; null when it is not sold. */
	private static int[] priceOf(int id) {
		int[] crop = find(CROPS, id);
		int[] item = find(ITEMS, id);
		return crop != null ? new int[] { crop[5], crop[6] } : item != null ? new int[] { item[3], item[4] } : null;
	}

	private static int salePrice(int id) {
		int[] crop = find(CROPS, id);
		int[] animal = find(ANIMALS, id);
		return crop != null ? crop[8] : animal != null ? animal[10] : 0;
	}

	private static int[] find(int[][] table, int id) {
		int i = index(table, id);
		return i == -1 ? null : table[i];
	}

	private static int index(int[][] table, int id) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	private static void add(Map<Integer, Integer> list, int id, int count) {
		list.put(id, list.getOrDefault(id, 0) + count);
	}

	/** Takes one from the list; false when there is none. */
	private static boolean take(Map<Integer, Integer> list, int id) {
		Integer count = list.get(id);
		if (count == null) {
			return false;
		}
		if (count <= 1) {
			list.remove(id);
		} else {
			list.put(id, count - 1);
		}
		return true;
	}
}
