import javax.microedition.lcdui.Image;

/** Equipment data and the icon sets; GameData.loadItemData fills it. */
final class EquipData {
	static short[] equipCodes;
	static String[] equipNames;
	static String[] equipDescriptions;
	/** Rows {icon set, 1-based cell}. */
	static byte[][] equipIcons;
	/** Success chance in percent of an upgrade to grade 1, 2 and 3. */
	static byte[] upgradeRates = { 100, 80, 50 };
	/** Rows {cells a row, pixels a cell}, one an icon set. */
	static byte[][] iconCells;
	private static Image[] icons;

	static short findEquipIndex(short code) {
		return GameData.indexOf(equipCodes, code);
	}

	/** The icon set's image, /icon/SET.png, loaded once. */
	static Image getIcon(int set) {
		// The cache is sized from iconCells, so loadItemData must have run first.
		if (icons == null)
			icons = new Image[iconCells.length];
		try {
			// A set whose image failed to load stays null and is tried again on the next call.
			if (icons[set] == null)
				icons[set] = Image.createImage("/icon/" + set + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icons[set];
	}

	static byte[] getIconCell(int set) {
		return iconCells[set];
	}
}
