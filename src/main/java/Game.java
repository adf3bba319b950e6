/** The game's state and its open screens. State 5 is the game menu, 6 the shop. */
final class Game {
	int state = 5;
	ShopScreen shopScreen;
	SilverShop silverShop;
	boolean silverShopOpen;
	/**
	 * These screens exist from the start; the shop and the silver shop are made only on demand.
	 */
	AuctionScreen auctionScreen = new AuctionScreen();
	AttributeScreen attributeScreen = new AttributeScreen();
	GuildScreen guildScreen = new GuildScreen();
}
