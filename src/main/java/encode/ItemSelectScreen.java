/*
 * Outfit selection screen. rebuildLists sorts the SpriteFrame templates in Icons.templates into
 * four lists by category (10, 20, 30, 50), keeping frames of the current mode or mode 0 that have
 * state 0. The player's effects hold one ItemInfo per category plus the fixed id 4. Row 0 of the
 * panel switches the mode between 1 and 2, and rows 1 to 4 step an index through lists 50, 30, 20
 * and 10. syncItems copies each index's frame id into the matching effect. paint draws a preview
 * of the player with the current name, level and experience.
 */
package encode;

import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemSelectScreen extends BaseScreen {
	private Vector list50;
	private Vector list20;
	private Vector list10;
	private Vector list30;
	/**
	 * Starts at 1. changeIndex toggles it between 1 and 2, and rebuildLists also accepts frames
	 * whose mode is 0.
	 */
	private byte mode = 1;

	private int frame = 0;
	/**
	 * Row 0 is the mode. Rows 1 to 4 map to categories 50, 30, 20 and 10, in the same order in
	 * changeIndex and paint. changeSelected wraps the row within 0..4.
	 */
	private int selected = 0;

	private int index50 = 0;
	private int index20 = 0;
	private int index10 = 0;
	private int index30 = 0;

	private static ItemSelectScreen instance;

	public static ItemSelectScreen getInstance() {
		if (instance == null) {
			instance = new ItemSelectScreen();
		}
		return instance;
	}

	/**
	 * Command 0 is the id given to centerMenu in onEnter.
	 */
	public final void onKeyPressed(int commandId) {
		switch (commandId) {
		case 0:
			encode.main.Game.showLoading(new StringBuffer(String.valueOf(Strings.selectTitle)).append("...").toString());
			Navigator.getInstance().proceed();
			break;
		}
	}

	public final void onEnter() {
		GameMidlet.player.restartAnimation();
		// rebuildLists calls syncItems, which still works on the previous outfit because the
		// effects are only cleared on the next line.
		rebuildLists();
		// onEnter runs again when the canvas changes size; the outfit is built anew each time.
		GameMidlet.player.effects.removeAllElements();
		centerMenu = new MenuItem(Strings.ok, 0);
		ItemInfo info = new ItemInfo();
		// The random picks do not touch index10..index50, which rebuildLists left at 0. The first
		// changeIndex call runs syncItems, which sets every matched effect to the frame at its
		// category's index.
		int index = MathUtil.random(list10.size());
		info.itemId = ((SpriteFrame) list10.elementAt(index)).id;
		GameMidlet.player.addEffect(info);
		info = new ItemInfo();
		index = MathUtil.random(list20.size());
		info.itemId = ((SpriteFrame) list20.elementAt(index)).id;
		GameMidlet.player.addEffect(info);
		info = new ItemInfo();
		index = MathUtil.random(list30.size());
		info.itemId = ((SpriteFrame) list30.elementAt(index)).id;
		GameMidlet.player.addEffect(info);
		// Fixed item id 4; syncItems replaces it only if Icons.get(4) is a frame in one of the four
		// categories.
		info = new ItemInfo();
		info.itemId = 4;
		GameMidlet.player.addEffect(info);
		info = new ItemInfo();
		index = MathUtil.random(list50.size());
		info.itemId = ((SpriteFrame) list50.elementAt(index)).id;
		GameMidlet.player.addEffect(info);
		// The panel is 150 by 170 units times Scale.factor, with one tab. handleInput and paint
		// measure their positions from its x and y.
		ScrollList.getInstance().setup(Strings.selectTitle, 150 * Scale.factor, 170 * Scale.factor, 1);
		super.onEnter();
	}

	private void rebuildLists() {
		// The mode is copied to the player before filtering, so the preview and the lists agree.
		GameMidlet.player.mode = mode;
		if (list50 != null) {
			list50.removeAllElements();
			list20.removeAllElements();
			list10.removeAllElements();
			list30.removeAllElements();
		}
		list50 = new Vector();
		list20 = new Vector();
		list10 = new Vector();
		list30 = new Vector();
		// sort the frames usable in the current mode by category
		for (int i = 0; i < Icons.templates.length; i++) {
			if (Icons.templates[i] instanceof SpriteFrame) {
				SpriteFrame frame = (SpriteFrame) Icons.templates[i];
				if (frame == null) {
					continue;
				}
				// Frames of mode 0 appear under both modes. Frames in any category other than the
				// four are dropped.
				if (frame.mode == this.mode || frame.mode == 0) {
					if (frame.state == 0) {
						if (frame.category == 50) {
							list50.addElement(frame);
						} else if (frame.category == 20) {
							list20.addElement(frame);
						} else if (frame.category == 10) {
							list10.addElement(frame);
						} else if (frame.category == 30) {
							list30.addElement(frame);
						}
					}
				}
			}
		}
		// The indices restart at 0 because the new lists can be shorter than the old ones.
		index20 = 0;
		index30 = 0;
		index50 = 0;
		index10 = 0;
		syncItems();
		// While the player's command is 10, neither rebuildLists nor update forces a move state.
		if (GameMidlet.player.command != 10) {
			GameMidlet.player.forceMoveState((byte) 1);
		}
	}

	private int tick = 0;

	public final void update() {
		tick++;
		// Every 51st call picks a state: 1 when MathUtil.random(3) returns 0, otherwise 0.
		if (tick > 50) {
			tick = 0;
			int i = MathUtil.random(3);
			if (GameMidlet.player.command != 10) {
				if (i == 0) {
					GameMidlet.player.forceMoveState((byte) 1);
				} else {
					GameMidlet.player.forceMoveState((byte) 0);
				}
			}

		}
		GameMidlet.player.advanceAnimation();
	}

	private void changeSelected(int delta) {
		selected += delta;
		if (selected < 0) {
			selected = 4;
		}
		if (selected > 4) {
			selected = 0;
		}
	}

	private void changeIndex(int delta) {
		// Row 0 ignores delta; either direction toggles the mode and rebuilds the lists.
		switch (selected) {
		case 0:
			if (mode == 1) {
				mode = 2;
			} else {
				mode = 1;
			}
			rebuildLists();
			break;
		case 1:
			// Wraps in both directions, e.g. with 3 frames, index 2 plus 1 becomes 0 and index 0
			// minus 1 becomes 2. With an empty list the index stays at -1, which syncItems and
			// paint skip because they check the size first.
			index50 += delta;
			if (index50 < 0) {
				index50 = list50.size() - 1;
			}
			if (index50 > list50.size() - 1) {
				index50 = 0;
			}
			break;
		case 2:
			index30 += delta;
			if (index30 < 0) {
				index30 = list30.size() - 1;
			}
			if (index30 > list30.size() - 1) {
				index30 = 0;
			}
			break;
		case 3:
			index20 += delta;
			if (index20 < 0) {
				index20 = list20.size() - 1;
			}
			if (index20 >= list20.size()) {
				index20 = 0;
			}
			break;
		case 4:
			index10 += delta;
			if (index10 < 0) {
				index10 = list10.size() - 1;
			}
			if (index10 >= list10.size()) {
				index10 = 0;
			}
			break;
		}
		syncItems();
	}

	public final void handleInput() {
		if (encode.main.Game.hasPointer) {
			// Hit boxes are measured from the panel. The 40 by 30 box at rowHeight+15 moves up a
			// row, and the one at rowHeight+75 moves down. The 40 by 105 columns 60 units left of
			// centre and 20 units right of centre step the value back and forward. The key checks
			// below run as well, so one call can apply both a tap and a key.
			if (encode.main.Game.pointerIn(ScrollList.getInstance().x + ScrollList.getInstance().width / 2 - 20 * Scale.factor,
					ScrollList.getInstance().y + encode.ScrollList.rowHeight + 15 * Scale.factor, 40 * Scale.factor,
					30 * Scale.factor)) {
				changeSelected(-1);
			} else if (encode.main.Game.pointerIn(ScrollList.getInstance().x + ScrollList.getInstance().width / 2 - 20 * Scale.factor,
					ScrollList.getInstance().y + encode.ScrollList.rowHeight + 75 * Scale.factor, 40 * Scale.factor,
					30 * Scale.factor)) {
				changeSelected(1);
			} else if (encode.main.Game.pointerIn(
					ScrollList.getInstance().x + ScrollList.getInstance().width / 2 - 60 * Scale.factor,
					ScrollList.getInstance().y + encode.ScrollList.rowHeight, 40 * Scale.factor, 105 * Scale.factor)) {
				changeIndex(-1);
			} else if (encode.main.Game.pointerIn(
					ScrollList.getInstance().x + ScrollList.getInstance().width / 2 + 20 * Scale.factor,
					ScrollList.getInstance().y + encode.ScrollList.rowHeight, 40 * Scale.factor, 105 * Scale.factor)) {
				changeIndex(1);
			}
		}
		if (encode.main.Game.isKeyPressed(2)) {
			changeSelected(-1);
		} else if (encode.main.Game.isKeyPressed(4)) {
			changeIndex(-1);
		} else if (encode.main.Game.isKeyPressed(6)) {
			changeIndex(1);
		} else if (encode.main.Game.isKeyPressed(8)) {
			changeSelected(1);
		}
		super.handleInput();
	}

	private void syncItems() {
		// Each effect's template category picks the list. A template outside the four categories
		// keeps its id. Ids with no template would fail on the category read.
		for (int i = 0; i < GameMidlet.player.effects.size(); i++) {
			ItemInfo info = (ItemInfo) GameMidlet.player.effects.elementAt(i);
			SpriteFrame frame = (SpriteFrame) Icons.getTemplate(info.itemId);
			if (frame.category == 50) {
				if (list50.size() != 0) {
					info.itemId = ((SpriteFrame) list50.elementAt(index50)).id;
				}
			}
			if (frame.category == 20) {
				if (list20.size() != 0) {
					info.itemId = ((SpriteFrame) list20.elementAt(index20)).id;
				}
			}
			if (frame.category == 10) {
				if (list10.size() != 0) {
					info.itemId = ((SpriteFrame) list10.elementAt(index10)).id;
				}
			}
			if (frame.category == 30) {
				if (list30.size() != 0) {
					info.itemId = ((SpriteFrame) list30.elementAt(index30)).id;
				}
			}
		}
	}

	public final void paint(Graphics graphics) {
		encode.main.Game.mapRenderer.paintBackground(graphics);
		encode.main.Game.mapRenderer.paintForeground(graphics);
		encode.main.Game.resetClip(graphics);
		ScrollList.getInstance().render(graphics);
		// Everything below is drawn relative to the panel's top-left corner, and this translation
		// is still in effect when super.paint runs.
		graphics.translate(ScrollList.getInstance().x, ScrollList.getInstance().y);
		frame++;
		if (this.frame >= 6) {
			this.frame = 0;
		}
		encode.main.Game.font.drawString(graphics, this.mode == 1 ? encode.Strings.modeNames[0] : encode.Strings.modeNames[1],
				ScrollList.getInstance().width / 2, 5 * Scale.factor + encode.ScrollList.rowHeight, 2);
		int yOffset = 0;
		// Moves the side arrows down to the selected row: with Scale.factor 1, row 2 gives yOffset
		// 40, so the left arrow sits at rowHeight+53. Row 0 keeps them at the mode line.
		if (this.selected > 0) {
			yOffset = (20 + selected * 10) * Scale.factor;
		}
		ScrollList.iconsA.drawFrame(0,
				ScrollList.getInstance().width / 2 - 30 * Scale.factor,
				encode.ScrollList.rowHeight + 13 * Scale.factor + yOffset, 4, 3, graphics);
		ScrollList.iconsA.drawFrame(0,
				ScrollList.getInstance().width / 2 + 30 * Scale.factor,
				encode.ScrollList.rowHeight + 12 * Scale.factor + yOffset, 7, 3, graphics);

		// These two arrows are fixed above and below the preview and mark where the row-up and
		// row-down taps land.
		ScrollList.iconsA.drawFrame(0,
				ScrollList.getInstance().width / 2, encode.ScrollList.rowHeight + 30 * Scale.factor, 2, 3, graphics);
		ScrollList.iconsA.drawFrame(0,
				ScrollList.getInstance().width / 2, encode.ScrollList.rowHeight + 90 * Scale.factor, 1, 3, graphics);
		GameMidlet.player.paintAt(graphics,
				ScrollList.getInstance().width / 2 + 1, encode.ScrollList.rowHeight + 75 * Scale.factor, false);
		String str = "";
		// Shows the prefix and name of the chosen frame. The string stays empty for row 0 or an
		// empty list.
		switch (selected) {
		case 1:
			if (list50.size() != 0) {
				str = new StringBuffer(String.valueOf(Strings.category50Prefix)).append(((SpriteFrame) list50.elementAt(index50)).name).toString();
			}
			break;
		case 2:
			if (list30.size() != 0) {
				str = new StringBuffer(String.valueOf(Strings.category30Prefix)).append(((SpriteFrame) list30.elementAt(index30)).name).toString();
			}
			break;
		case 3:
			if (list20.size() != 0) {
				str = new StringBuffer(String.valueOf(Strings.category20Prefix)).append(((SpriteFrame) list20.elementAt(index20)).name).toString();
			}
			break;
		case 4:
			if (list10.size() != 0) {
				str = new StringBuffer(String.valueOf(Strings.category10Prefix)).append(((SpriteFrame) list10.elementAt(index10)).name).toString();
			}
			break;
		}
		encode.main.Game.font.drawString(graphics, str,
				ScrollList.getInstance().width / 2, encode.ScrollList.rowHeight + 95 * Scale.factor, 2);
		encode.main.Game.font.drawString(graphics, new StringBuffer(String.valueOf(Strings.primaryStatPrefix)).append(GameMidlet.player.level).toString(),
				ScrollList.getInstance().width / 2, encode.ScrollList.rowHeight + 110 * Scale.factor, 2);
		encode.main.Game.font.drawString(graphics, new StringBuffer(String.valueOf(Strings.secondaryStatPrefix)).append(GameMidlet.player.experience).toString(),
				ScrollList.getInstance().width / 2, encode.ScrollList.rowHeight + 125 * Scale.factor, 2);
		super.paint(graphics);
	}
}
