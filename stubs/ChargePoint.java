/**
 * Stand-in for the SMS billing SDK (not rebuilt): one charge point, the messages a purchase
 * sends. The free message, when there is one, goes before the paid ones.
 */
public final class ChargePoint {
	private String address, message, freeAddress, freeMessage, note;
	private int price, count;

	ChargePoint(String address, String message, int price, int count, String note,
			String freeAddress, String freeMessage) {
		this.address = address;
		this.message = message;
		this.price = price;
		this.count = count;
		this.note = note;
		this.freeAddress = freeAddress;
		this.freeMessage = freeMessage;
	}

	public String getAddress() {
		return address;
	}

	public String getMessage() {
		return message;
	}

	public String getFreeAddress() {
		return freeAddress;
	}

	public String getFreeMessage() {
		return freeMessage;
	}

	/** Price of one paid message, in yuan. */
	public int getPrice() {
		return price;
	}

	/** Paid messages a purchase needs. */
	public int getCount() {
		return count;
	}

	public String getNote() {
		return note;
	}
}
