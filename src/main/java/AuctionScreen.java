/** The auction screen (state 0), outside the shop: only what the shop calls. */
final class AuctionScreen {
	int page;

	/**
	 * The page is stored as given.
	 */
	void setPage(int page) {
		this.page = page;
	}
}
