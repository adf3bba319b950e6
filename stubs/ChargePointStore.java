/**
 * Stand-in for the SMS billing SDK (not rebuilt): its charge-point table. Never returns null.
 * Point "2" asks for a free message and two paid ones of 2 yuan; any other point one paid
 * message of 2 yuan.
 */
public final class ChargePointStore {
	public static ChargePoint find(String gameId, String channel, String provider,
			String area, String point) {
		String code = gameId + channel + point;
		if ("2".equals(point)) {
			return new ChargePoint("1066" + code, "PAY" + code, 2, 2, "本服务由短信计费提供", "1066"
					+ gameId, "REG" + code);
		}
		return new ChargePoint("1066" + code, "PAY" + code, 2, 1, "本服务由短信计费提供", null, null);
	}
}
