/*
 * Holds the interface texts and resource names as static fields of one class, read directly by
 * screens, menus and actions. Pack names and the resource file are final constants, while every
 * display text is a plain static field. Many texts are fragments with a leading or trailing space,
 * so that a number or a name can sit right beside them. The arrays are read by position, so their
 * order is part of what they mean.
 */
package encode;

/** The texts of the interface and the names of the resource packs. */
public final class Strings {
	/** Folder of the resource packs; pack names begin with "/". */
	public static String resourcePath() {
		// Every pack name begins with a slash and this folder has none at its end, so plain
		// concatenation gives a path, e.g. "/res" + "/ui" yields "/res/ui".
		return "/res";
	}

	/**
	 * Pack and file names are static final String constants, which the Java compiler copies into
	 * each class that reads them; changing one means rebuilding those classes too, not only this
	 * one.
	 */
	public static final String uiPack = "/ui";
	public static final String resourceFile = "/list";

	/**
	 * From here on the texts are non-final static fields, so code may assign new values at run
	 * time, and any reader sees the new text the next time it reads the field.
	 */
	public static String gameTitle = "Encode";
	public static String listEntry = "Servers";
	public static String listTitle = "Servers";
	public static String settingsTitle = "Settings";
	public static String selectLabel = "Select";
	public static String openLabel = "Open";
	public static String reloadLabel = "Reload";
	public static String exitLabel = "Exit";
	public static String confirmLabel = "OK";
	/**
	 * A separate field from confirmLabel although the text is the same; StageScreen builds its
	 * left soft key from this one, so changing confirmLabel leaves that key as it is.
	 */
	public static String ok = "OK";
	public static String cancel = "Cancel";
	public static String exitQuestion = "Leave the game?";
	public static String goodbyeText = "Thank you for playing. Choose OK to close the game.";
	public static String noticeText = "Connecting...";
	public static String loadingMessage = "Loading the list...";
	public static String loadedMessage = "No more lists to load.";
	/** Per option: the text for value 0, the text for value 1, the label. Names show at 0 (Actor). */
	public static String[][] optionTexts = {
		{ "On", "Off", "Names" },
		{ "Off", "On", "Touch keys" },
		{ "", "", "Volume" },
		{ "Off", "On", "Sound" },
		{ "Off", "On", "Alternate" } };

	public static final String cityPack = "/city";

	public static String waitingText = "Please wait...";
	public static String closeLabel = "Close";
	/**
	 * The two currencies, in the same order as the two entries of SpriteBase.prices, coins first.
	 */
	public static String coinsLabel = "Coins";
	public static String cashLabel = "Cash";
	public static String priceTitle = "Pay with";
	public static String menuPrompt = "Choose a server to play on.";
	public static String menuNotice = "The server list is open.";
	public static final String particlePack = "/particle";

	/**
	 * Starts with a space so it can follow a number directly, e.g. 40 + unit gives "40 coins";
	 * currency and pointsWord hold the same text but are separate fields.
	 */
	public static String unit = " coins";

	public static final String effectsPack = "/effects";

	/**
	 * StageScreen shows this through Game.showLoading just before it sends the chosen gate's
	 * region request.
	 */
	public static String loadingText = "Loading...";

	public static final String mapPack = "/map";
	/**
	 * StageScreen's right soft key; there, any key other than OK on a non-empty gate list returns
	 * to the parent screen through its onEnter.
	 */
	public static String back = "Back";
	public static String chatLabel = "Chat";
	public static String select = "Select";
	public static String close = "Close";
	public static String give = "Give";
	public static String buy = "Buy";
	public static String exchange = "Exchange";
	public static String remove = "Remove";
	public static String more = "More";
	public static String leave = "Leave";
	public static String changeLabel = "Change";
	public static String self = "You";
	public static String party = "Party";
	public static String inParty = "In a party";
	public static String equipment = "Equipment";
	public static String stats = "Stats";
	public static String giftsTitle = "Gifts";
	public static String requestTitle = "Request";
	public static String sending = "Sending";
	/**
	 * Ends with a space, while offered and offeredTo have none at either end, so text that joins
	 * those two to names supplies its own spaces.
	 */
	public static String challenged = "challenged ";
	public static String offered = "offered";
	public static String offeredTo = "to";
	public static String moneyLabel = "Money: ";
	public static String gemsUnit = " gems";
	/**
	 * Ends with ": " so a number follows directly, e.g. "Balance: " + 120 gives "Balance: 120";
	 * gemsUnit above instead starts with a space and goes after the number.
	 */
	public static String balanceLabel = "Balance: ";
	public static String currency = " coins";
	public static String useConfirm = "Use this item?";
	public static String resetConfirm = "Log out?";
	public static String regionUnavailable = "This place cannot be entered now.";
	/**
	 * The prefix ends with a space so an item name can follow it; the suffix has no leading space.
	 */
	public static String itemPromptPrefix = "Accept the offer of ";
	public static String itemPromptSuffix = "Accept?";
	public static String formTitle = "Change password";
	public static String formHint = "Old password, new password, new password again";
	/**
	 * Five messages in a fixed order; a message's position is its index, so inserting or removing
	 * one moves every later message to another index.
	 */
	public static String[] formErrors = { "Enter the old password.", "Enter the new password.", "Repeat the new password.", "The new passwords differ.", "The new password is the old one." };
	/**
	 * These arrays are read by index: effectNames has four entries, mapLabels two and cityNames
	 * seven, so an index past those counts throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] effectNames = { "Jump", "Sit", "Wave", "Dance" };
	public static String[] mapLabels = { "Shops", "Park" };
	public static String[] cityNames = { "Harbor", "Old Town", "Market", "Hill", "River", "Garden", "Castle" };

	/** Login, connection and text-entry texts (network). */
	public static String[] fieldErrors = { "Enter your name.", "Enter your password." };
	public static String connectFailed = "The server cannot be reached.";
	public static String connectionClosed = "The server closed the connection.";
	public static String connectionLost = "The connection was lost.";
	public static String connectingText = "Connecting...";
	public static String dialogTitle = "Enter the text";
	public static String textPrompt = "Your text";
	public static String loginTitle = "Log in";
	public static String nameLabel = "Name: ";
	public static String passwordLabel = "Password";
	public static String loginLabel = "Log in";
	public static String registerLabel = "New account";
	public static String webRegisterLabel = "Account on the web";

	/** Stat row labels: level, bonus, attack, amount. */
	public static String[] statLabels = { "Level: ", "Bonus: ", "Attack: ", "Amount: " };

	public static String write = "Write";
	public static String chatLogTitle = "Chat";

	public static String friendsTitle = "Friends";
	public static String noFriends = "No friends yet.";

	public static final String farmPack = "/farm";
	public static String actionLabel = "Action";
	public static String farmLabel = "Farm";
	public static String noSeedsMessage = "You have no seeds. Buy some in the shop.";
	/**
	 * Paying with coins and with cash, in the same order as coinsLabel and cashLabel above.
	 */
	public static String firstChoiceLabel = "Pay with coins";
	public static String secondChoiceLabel = "Pay with cash";
	public static String waterLabel = "Water";
	public static String clearLabel = "Clear";
	public static String noItemsLeftMessage = "None of it is left.";
	/**
	 * Four lower-case condition words, unlike the full sentences around them; they carry no
	 * spaces, so text that joins them to a name supplies its own.
	 */
	public static String firstNeedText = "hungry";
	public static String secondNeedText = "thirsty";
	public static String problemText = "sick";
	public static String lowMoodText = "unhappy";
	/**
	 * Items with ids 50 and 51; StoragePanel draws any item with an id of 50 or more from an icon
	 * frame, and an item with a lower id as a crop from a sprite template.
	 */
	public static String item50Name = "Eggs";
	public static String item51Name = "Milk";
	public static String farmNotFoundMessage = "This farm cannot be found.";
	public static String shopTab = "Shop";
	public static String itemsTab = "Items";
	public static String storageTab = "Storage";
	public static String inventoryTab = "Seeds & items";
	public static String notOwnFarmMessage = "This is not your farm.";
	public static String alreadyTakenMessage = "You have already taken from this plot.";
	public static String stealText = "Taken!";
	public static String leaveConfirmText = "Leave the farm?";
	/**
	 * soldPrefix ends with a space and soldSuffix starts with one, so an amount goes between them,
	 * e.g. 25 gives "Sold for 25 coins.".
	 */
	public static String soldPrefix = "Sold for ";
	public static String soldSuffix = " coins.";
	public static String clearConfirmText = "A crop is growing here. Clear it?";
	public static String confirmItemText = "Sell all of it?";
	/**
	 * These prefixes end with a space and daysSuffix starts with one, e.g. "Price: " + 30 and 5 +
	 * " days"; requirementPrefix is followed by a name in the same way.
	 */
	public static String quantityPrefix = "Left: ";
	public static String pricePrefix = "Price: ";
	public static String daysSuffix = " days";
	public static String requirementPrefix = "You have no more ";
	public static String myFarmLabel = "My farm";

	/**
	 * Final pack names like uiPack, so the rebuilding rule above holds for them too.
	 */
	public static final String editorPackName = "/editor";
	public static final String packName = "/lobby";
	public static String paintTileLabel = "Paint";
	public static String doneLabel = "Done";
	public static String menuLabel = "Menu";
	public static String cannotPlaceMessage = "It cannot be placed here.";
	public static String alreadyPlacedMessage = "The same item is already on this wall.";
	public static String needsWallMessage = "This item must hang on a wall.";
	public static String storageLabel = "Storage";
	public static String decorateLabel = "Decorate";
	public static String guestsLabel = "Guests";
	public static String sendTextLabel = "Send text";
	public static String leaveLabel = "Leave";
	public static String moveLabel = "Move";
	public static String flipLabel = "Turn";
	public static String removeLabel = "Remove";
	public static String acceptLabel = "Accept";
	public static String revertLabel = "Undo";
	public static String noFriendsMessage = "None of your friends has a home here.";
	public static String homeLabel = "My home";
	public static String visitLabel = "Visit a friend";
	public static String furnitureLabel = "Furniture";
	public static String floorLabel = "Floor and walls";
	public static String arrangeLabel = "Arrange";
	public static String noItemMessage = "There is no item here.";
	public static String dropLabel = "Drop";
	public static String removeConfirmMessage = "Remove this item for good? It does not go to the storage.";
	/**
	 * The wording for emptying the storage and for changing its code, the two options of the
	 * storage menu whose labels follow below.
	 */
	public static String confirmActionMessage = "Empty the storage?";
	public static String inputTitle = "Storage code";
	public static String inputHint = "Old code, new code, new code again";
	public static String inventoryLabel = "Inventory";
	/**
	 * ShowOptionsAction lists these two as its menu entries in this order, tying the first to
	 * option 14 and the second to option 15 of RoomEditor.handleOption.
	 */
	public static String clearStorageLabel = "Empty storage";
	public static String changeCodeLabel = "Change code";
	/**
	 * One prefix for each outfit category of SpriteBase: 10, 20, 30 and 50; no other category
	 * value has a prefix here.
	 */
	public static String category10Prefix = "Shoes: ";
	public static String category20Prefix = "Bottom: ";
	public static String category30Prefix = "Body: ";
	public static String category50Prefix = "Hair: ";
	public static String primaryStatPrefix = "Level: ";
	public static String secondaryStatPrefix = "Experience: ";
	public static String selectTitle = "Your look";
	/**
	 * Two entries, so only indexes 0 and 1 have a name.
	 */
	public static String[] modeNames = { "Boy", "Girl" };
	public static String newTableLabel = "New table";
	public static String mainMenuLabel = "Main menu";
	public static String quickGameLabel = "Quick game";
	public static String refreshLabel = "Refresh";
	/**
	 * Both texts concern the table password; the second notes that the password may be left empty.
	 */
	public static String promptConfirm = "Table password";
	public static String promptPrice = "Password (may be empty)";
	public static String refreshingText = "Refreshing...";
	public static String priceLabel = "Price: ";
	public static String priceSuffix = "";
	public static String catchLabel = "Catch";
	public static String totalLabel = "Total: ";

	/**
	 * The same text as menuLabel but a separate field, so changing one leaves the other as it is.
	 */
	public static String menu = "Menu";
	public static String boardEntryInfo = "Info";
	public static String boardEntryInput = "Code";
	public static String boardEntryList = "Friends";
	public static String boardEntryPhone = "Phone";
	public static String boardEntryMessage = "Message";
	public static String boardEntryLeave = "Leave";
	public static String phoneFormTitle = "Phone number";
	public static String phoneFieldLabel = "Number";
	public static String phoneFormNote = "Your number is sent to the game.";

	/**
	 * TableCaption.setCaption reads this by its caption argument, e.g. 2 sets the title to "Five
	 * in a row"; with four entries, a caption of 4 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] gameCaptions = { "Game table", "Table", "Five in a row", "Chinese chess" };

	public static String offerPrompt = "Make this offer to ";
	public static String levelLabel = "Level ";
	public static String itemActionPrompt = "Put on or take off this item?";
	public static String storeItemPrompt = "Put this item into the storage?";
	public static String takeItemPrompt = "Take this item out of the storage?";
	public static String selfTargetPrompt = "This is you. Change your password?";
	/**
	 * StatsEntry pairs these by index with strength, speed, luck, charm, wisdom and skill, drawing
	 * e.g. "Luck: " + 7 as "Luck: 7"; its loop stops at the shorter of the two arrays, so a
	 * missing label hides that stat and every later one instead of failing.
	 */
	public static String[] profileStatLabels = { "Strength: ", "Speed: ", "Luck: ", "Charm: ", "Wisdom: ", "Skill: " };

	// Board tables (games)
	public static final String boardPack = "/board";
	/**
	 * More final pack names; the texts after them belong to the game tables.
	 */
	public static final String wheelPack = "/wheel";
	public static final String fishingPack = "/fishing";
	public static String restart = "Restart";
	public static String start = "Start";
	public static String waitLabel = "Back";
	public static String ownerLabel = "Move";
	public static String ready = "Ready";
	public static String cancelReady = "Not ready";
	public static String pleaseWait = "Please wait";
	public static String playersNotReady = "The other players are not ready yet.";
	public static String betOption = "Set the bet";
	public static String tableSettingsTitle = "Table settings";
	public static String passwordOption = "Table password";
	public static String betPrompt = "Bet";
	public static String confirmLeave = "A game is running. Leave the table anyway?";
	public static String textSent = "The password is set.";
	/**
	 * Three turn speeds, read by index 0 to 2.
	 */
	public static String[] settingNames = { "Quick turns", "Normal turns", "Slow turns" };
	public static String tableOptionsLabel = "Table options";
	public static String sendOffLabel = "Send off a player";
	public static String showPlayers = "Players";
	public static String tableChatLabel = "Chat";
	public static String leaveTableLabel = "Leave the table";
	/**
	 * Starts with a space so it can follow a player name directly.
	 */
	public static String playerLeft = " left the table.";
	public static String scoreSuffix = " coins a game";
	public static String tableNotice = "Four players: the first to play out all 13 cards wins.";
	public static String youStartMsg = "You start.";
	public static String opponentStartMsg = "Your opponent starts.";
	public static String CHECK_MESSAGE = "Check!";
	public static String INVALID_MOVE = "Invalid move";
	/**
	 * Starts with a space, so a name placed before it is followed by " wins!".
	 */
	public static String playerSuffix = " wins!";
	public static String kickedMsg = "You were sent off the table.";
	public static String labelNeutral = "draw";
	public static String labelNegative = "lost";
	public static String labelPositive = "won";
	public static String noEffectText = "No change.";
	public static String pointsLabel = "Points ";
	public static String coinsPrefix = "Coins ";
	public static String statEnd = "";
	/**
	 * gainLabel and lossLabel repeat the texts of labelPositive and labelNegative but are separate
	 * fields; pointsLabel and coinsPrefix above end with a space so a number can follow.
	 */
	public static String gainLabel = "won";
	public static String lossLabel = "lost";
	public static String pointsWord = " coins";
	public static String quitLabel = "Quit";
	public static String gameStartMessage = "Thirteen cards that win at once!";
	/**
	 * Six combination names read by index 0 to 5, from single up to pairs in a row.
	 */
	public static String[] comboNames = { "Single", "Pair", "Three of a kind", "Four of a kind", "Straight", "Pairs in a row" };
	public static String mustIncludeFirst = "The first play must include the lowest card.";
	public static String invalidPlay = "That does not beat the cards on the table.";
	public static String confirmPass = "Pass this round?";
	public static String passLabel = "Pass";
	public static String passedText = "Pass";
	/**
	 * turnSuffix has no leading space, so it joins a name directly; rankPrefix ends with one, e.g.
	 * "Place " + 1 gives "Place 1".
	 */
	public static String turnSuffix = "'s turn";
	public static String rankPrefix = "Place ";
	public static String spinButtonLabel = "Spin";
	public static String turningLabel = "Turning";
	public static String gemsLabel = " gems";
	public static String startLabel = "Start";
	public static String finishLabel = "Finish";
	public static String channelStartText = "A bite!";
	public static String channelFailText = "It got away.";

	/** Pack of the Chinese chess board (cursor marker "p"). */
	public static final String BOARD_RESOURCES = "/chess";

	/**
	 * noticePrefix has no trailing space because noticeMiddle starts with one, so prefix, middle
	 * and a name read as one sentence, "You are now friends with " and the name.
	 */
	public static String noticePrefix = "You are now friends";
	public static String noticeMiddle = " with ";
	public static String cancelLabel = "Cancel";
	public static String useItemPrompt = "Use this item now?";
	/**
	 * Labels of the city menu entries; what shows is each field's text, which need not match the
	 * field's name.
	 */
	public static String cityEntryCharacter = "Profile";
	public static String cityEntryQuests = "News";
	public static String cityEntryShop = "Player";
	public static String cityEntryFriends = "Faces";
	public static String cityEntryNews = "Actions";
	public static String cityEntryExit = "Friends";

	/**
	 * StageScreen draws this followed by the gate number, so gate 3 shows as "Gate 3"; the
	 * trailing space keeps the two apart.
	 */
	public static String gateLabel = "Gate ";
	/** The city menu's last entry: log out (CityScene.openMenu). */
	public static String logoutLabel = "Log out";
	/** The last entry of the news list (OpenShopAction): the shop. */
	public static String shopEntry = "Shop";
	/**
	 * A single long help text with no line breaks, so it appears wrapped only if the code that
	 * draws it does the wrapping.
	 */
	public static String infoText = "Choose a city on the map and press OK to travel there. In a city, walk with the arrow keys or by tapping, meet other players, chat, shop, farm and play at the tables.";
}
