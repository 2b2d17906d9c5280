/*
 * Parses a frame given as 20 hex characters. It splits the frame into ten byte tokens, checks the
 * header, trailer and the status, unit and sign codes, then computes the temperature. ProtoCare806
 * calls these helpers in that order because each check depends on the one before it for non-null
 * input and array length. Token 4 holds the status, token 5 the unit, token 6 the sign, and tokens
 * 7 and 8 the high and low value bytes.
 */
package com.norribex.protocarelib;

public abstract class DataAnalyzer {

	static String test() {
		return "";

	}

	protected static String[] StringToList(String loadString) {
		// Returns null when the trimmed length is not 20. A null string also gives null, because
		// its exception is swallowed below.
		String[] ldArray = null;
		try {
			String loadStr = loadString.trim();
			String ldstring = "";
			System.out.println(loadString);
			if (loadStr.length() == 20) {
				// i takes the values 0, 2, …, 18, cutting out ten two-character tokens.
				for (int i = 0; i < 19; i += 2) {
					ldstring += loadStr.substring(i, i + 2) + " ";
				}
				ldstring = ldstring.trim();
				ldArray = ldstring.split(" ");

			}
		} catch (Exception e) {
		}

		return ldArray;
	}

	// 检测是否为完整的数据
	protected static boolean CheckDataNotIssus(String[] ldArray) {
		boolean CheckState = false;
		// Expects d5 f0 at the start and 0d at the end, in any letter case. A null array throws
		// here.
		if (ldArray.length == 10
                && ldArray[0].toLowerCase().equals("d5") && ldArray[1].toLowerCase().equals("f0")
                && ldArray[9].toLowerCase().equals("0d")) {
			CheckState = true;

		}
		return CheckState;
	}

	// 检测sign tempType statusType
	protected static boolean CheckSignTemptypeStatustypeIsOkey(String[] ldArray) {
		boolean CheckState = false;
		// Each of the three codes must be 00 or 01 to pass.
		if (GetStatusType(ldArray[4]) != ProtoCare806.StatusType.NotStatus
                && GetTempType(ldArray[5]) != ProtoCare806.TempType.NotTemp
                && TempIsPostive(ldArray[6]) != 0) {
			CheckState = true;
		}
		return CheckState;
	}

	protected static int HexToDex(String hexString) {
		// Gives 0..255 for exactly two hex digits and -1 otherwise. The callers map -1 to their
		// invalid case.
		int dexNum = -1;
		if (hexString.length() == 2 && hexString.matches("[0-9a-fA-F]+")) {
			dexNum = Integer.parseInt(hexString, 16);
		}
		return dexNum;
	}

	protected static int TempIsPostive(String pnString) {
		// 00 gives +1, 01 gives -1, and anything else gives 0, which marks an invalid sign.
		int i = 0;
		if (pnString.length() == 2) {
			int retrunposn = HexToDex(pnString);
			if (retrunposn == 0) {
				i = 1;
			} else if (retrunposn == 1) {
				i = -1;
			}
		}

		return i;
	}

	protected static ProtoCare806.TempType GetTempType(String ttString) {
		ProtoCare806.TempType tt = ProtoCare806.TempType.NotTemp;
		if (ttString.length() == 2) {
			int returnTemp = HexToDex(ttString);
			switch (returnTemp) {
			case 0:
				tt = ProtoCare806.TempType.Celsius;
				break;
			case 1:
				tt = ProtoCare806.TempType.Fahrenheit;
				break;
			default:
				tt = ProtoCare806.TempType.NotTemp;
				break;
			}
		}

		return tt;
	}

	protected static ProtoCare806.StatusType GetStatusType(String stString) {
		ProtoCare806.StatusType st = ProtoCare806.StatusType.NotStatus;
		if (stString.length() == 2) {
			int returnTemp = HexToDex(stString);
			switch (returnTemp) {
			case 0:
				st = ProtoCare806.StatusType.Body;
				break;
			case 1:
				st = ProtoCare806.StatusType.Surface;
				break;
			default:
				st = ProtoCare806.StatusType.NotStatus;
				break;
			}
		}
		return st;
	}

	/**
	 * Float.MAX_VALUE is returned when the unit, sign, byte lengths or hex digits are invalid.
	 */
	protected static float GetTempValue(String hString, String lString,
                                        ProtoCare806.TempType tt, int pn) {
		float tv = Float.MAX_VALUE;
		if (tt != ProtoCare806.TempType.NotTemp && pn != 0 && hString.length() == 2
                && lString.length() == 2) {
			try {
				float h = HexToDex(hString);
				float l = HexToDex(lString);
				if (h < 0 || l < 0) {
					return tv;
				}
				// The raw value is tenths of a degree Fahrenheit. For example, h = 0x01 and l =
				// 0x72 give 256 + 114 = 370, which is 37.0, or -37.0 when pn = -1. Any unit other
				// than Fahrenheit is converted to Celsius.
				float temp = pn * (256 * h + l) / 10;
				switch (tt) {
				case Fahrenheit:
					tv = temp;
					break;
				default:
					tv = (float) ((temp - 32) / 1.8);
					break;
				}
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
		}
		return tv;

	}

}
