/** The guild screen (state 1), outside the shop: only what the shop calls. */
final class GuildScreen {
	ItemMenu list = new ItemMenu();
	TextBox detail;

	GuildScreen() {
		refresh();
	}

	/** Lists the guilds, an unlocked one in the owned colour. */
	void refresh() {
		// Rebuilt from scratch, so call it again after a guild unlocks. Each row's id is the
		// guild's index.
		list.clear();
		for (short i = 0; i < GameData.guilds.length; i++)
			list.addItem(GameData.guilds[i].name, null, (byte) 0, (byte) 0, (short) 0, i, 0,
					GameData.guilds[i].unlocked ? 0xff00ff : 0x373737);
	}
}
