/*
 * Does arithmetic and conversions on packed BCD numbers stored least significant byte first, with
 * the units digit in each byte's high nibble and the tens digit in its low nibble, so 1234 is
 * stored as 0x43 0x21. Some operations work nibble by nibble in place. Others unpack into one
 * digit per element with fromBCD, add or subtract those digit arrays with carry or borrow, and
 * then repack with toBCD. The date methods use a separate eight-byte layout that is written most
 * significant digit first.
 */
package uz.yt.ofd.codec;

import java.util.Calendar;
import java.util.Date;

/**
 * Arithmetic on packed BCD values. Bytes are ordered from the least significant
 * upwards; within a byte the low nibble holds the more significant digit.
 */
public class BCDMath {

	/**
	 * Byte width of the scratch buffer in longToBCD(long), so it allows 2 * MAX_SIZE digits. The
	 * field is not final, so the value read at call time is used.
	 */
	public static int	MAX_SIZE	= 8;

	/**
	 * Returns false at the first nibble above 9 and returns true for a zero len. The masks keep
	 * both nibbles in the range 0 to 15, so only the upper bound can fail.
	 */
	public static boolean isBCD(byte buf[], short ofs, short len) {
		for (short i = ofs; i < ofs + len; i++) {
			byte n0 = 0;
			byte n1 = 0;
			n0 = (byte) ((((short) (buf[i] & 0xff)) >> 4) & 0xf);
			n1 = (byte) (buf[i] & 0xf);
			if (n0 < 0 || n0 > 9 || n1 < 0 || n1 > 9) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Produces 2 * len digits, high nibble first, so the digit array is also least significant
	 * first: 0x43 0x21 becomes [4,3,2,1]. Returns null at the first non-decimal nibble.
	 */
	public static byte[] fromBCD(byte buf[], short ofs, short len) {
		byte[] result = new byte[2 * len];
		for (short i = ofs; i < ofs + len; i++) {
			byte n0 = 0;
			byte n1 = 0;
			n0 = (byte) ((buf[i] >> 4) & 0xf);
			n1 = (byte) (buf[i] & 0xf);
			if (n0 < 0 || n0 > 9 || n1 < 0 || n1 > 9) {
				return null;
			}
			result[2 * (i - ofs)] = n0;
			result[2 * (i - ofs) + 1] = n1;
		}
		return result;

	}

	/**
	 * Inverse of fromBCD: digits[2i] goes into the high nibble of byte i and digits[2i+1] into the
	 * low nibble. An odd length or any element outside 0 to 9 gives null.
	 */
	public static byte[] toBCD(byte[] digits) {
		if (digits.length % 2 != 0)
			return null;
		byte[] bcd = new byte[digits.length / 2];
		for (short i = 0; i < bcd.length; i++) {
			byte n0 = digits[2 * i];
			byte n1 = digits[2 * i + 1];
			if (n0 < 0 || n0 > 9 || n1 < 0 || n1 > 9) {
				return null;
			}
			bcd[i] = (byte) (n0 << 4 | n1);
		}
		return bcd;
	}

	/**
	 * Returns false for an odd length or when lenB is less than digits.length / 2. Only
	 * digits.length / 2 bytes are written, and on a bad digit the bytes before it stay written.
	 */
	public static boolean toBCD(byte[] digits, byte[] out, short ofsB, short lenB) {
		if (digits.length % 2 != 0)
			return false;
		if (lenB < digits.length / 2)
			return false;
		for (short i = 0; i < digits.length / 2; i++) {
			byte n0 = digits[2 * i];
			byte n1 = digits[2 * i + 1];
			if (n0 < 0 || n0 > 9 || n1 < 0 || n1 > 9) {
				return false;
			}
			out[ofsB + i] = (byte) (n0 << 4 | n1);
		}
		return true;
	}

	/**
	 * Adds addend digits into the digit array sum in place, carrying upward. Positions past lenA
	 * add only the carry, and addend digits past sum.length are never read. A carry out of the top
	 * returns false and leaves the wrapped digits, so [9,9] plus [1] gives [0,0].
	 */
	public static boolean sumArray(byte[] sum, byte[] addend, short ofsA, short lenA) {
		short add = 0;
		for (short i = 0; i < sum.length; i++) {
			short v = 0;
			if (i < lenA)
				v = (short) ((addend[i + ofsA]) & 0xff);
			short s = (short) ((short) (sum[i] & 0xff) + v + add);
			sum[i] = (byte) (s % 10);
			add = (byte) (s / 10);
		}
		return add <= 0;
	}

	/**
	 * Subtracts with borrow in the same layout as sumArray: [0,1] minus [1] gives [9,0], which is
	 * 10 - 1. A final borrow returns false and leaves the ten's complement, so [0] minus [1] gives
	 * [9].
	 */
	public static boolean subArray(byte[] sum, byte[] subtrahend, short ofsA, short lenA) {
		short sub = 0;
		for (short i = 0; i < sum.length; i++) {
			short v = 0;
			if (i < lenA)
				v = (short) ((subtrahend[i + ofsA]) & 0xff);
			short s1 = (short) (sum[i] & 0xff);
			short s = (short) (s1 - v - sub);
			if (s < 0) {
				sum[i] = (byte) ((10 + s) & 0xff);
				sub = 1;
			} else {
				sum[i] = (byte) (s & 0xff);
				sub = 0;
			}
		}
		return sub <= 0;
	}

	/**
	 * The sum array itself is left unchanged because fromBCD builds new arrays. The result has
	 * sum.length bytes, so lenR must be at least that. Addend digits above that width are dropped,
	 * and on overflow r is not written.
	 */
	public static boolean sumBCD(byte[] sum, byte[] addend, short ofsA, short lenA, byte[] r, short ofsR, short lenR) {
		byte[] s = fromBCD(sum, (short) 0, (short) sum.length);
		byte[] m = fromBCD(addend, ofsA, lenA);

		if (!sumArray(s, m, (short) 0, (short) m.length)) {
			return false;
		}
		return toBCD(s, r, ofsR, lenR);
	}

	/**
	 * Adds one in place, updating each byte's high (units) nibble before its low nibble. Every
	 * byte is checked and rewritten even after the carry dies out, so a bad nibble returns false
	 * after lower bytes have changed. For example, 0x99 0x00 (99) becomes 0x00 0x10 (100).
	 */
	public static boolean incrementBCD(byte[] sum) {
		byte n0 = 0;
		byte n1 = 0;
		byte m0 = 0;
		byte m1 = 0;
		byte v = 0;

		short add = 1;
		for (short i = 0; i < sum.length; i++) {
			n0 = (byte) ((sum[i] >> 4) & 0xf);
			n1 = (byte) (sum[i] & 0xf);
			if (n0 < 0 || n0 > 9 || n1 < 0 || n1 > 9) {
				return false;
			}
			v = (byte) (n0 + add);
			m0 = (byte) (v % 10);
			add = (byte) (v / 10);
			v = (byte) (n1 + add);
			m1 = (byte) (v % 10);
			add = (byte) (v / 10);
			sum[i] = (byte) ((m0 << 4) + m1);
		}
		return add <= 0;
	}

	public static boolean incrementBCD(byte[] buf, short ofs, short len) {
		byte n0 = 0;
		byte n1 = 0;
		byte m0 = 0;
		byte m1 = 0;
		byte v = 0;

		short add = 1;
		for (short i = ofs; i < ofs + len; i++) {
			n0 = (byte) ((buf[i] >> 4) & 0xf);
			n1 = (byte) (buf[i] & 0xf);
			if (n0 < 0 || n0 > 9 || n1 < 0 || n1 > 9) {
				return false;
			}
			v = (byte) (n0 + add);
			m0 = (byte) (v % 10);
			add = (byte) (v / 10);
			v = (byte) (n1 + add);
			m1 = (byte) (v % 10);
			add = (byte) (v / 10);
			buf[i] = (byte) ((m0 << 4) + m1);
		}
		return add <= 0;
	}

	/**
	 * Adds exactly six bytes (twelve digits) in place without unpacking. A bad nibble returns
	 * false with the lower bytes already summed, and a carry out of the sixth byte returns false
	 * with the result wrapped modulo 10^12.
	 */
	public static boolean sumBCD6(byte[] sum, short ofsSum, byte[] addend, short ofsA) {
		byte s0 = 0;
		byte s1 = 0;
		byte a0 = 0;
		byte a1 = 0;
		byte r0 = 0;
		byte r1 = 0;
		byte v = 0;

		short add = 0;
		for (short si = ofsSum, sa = ofsA; si < ofsSum + 6; si++, sa++) {
			s0 = (byte) ((sum[si] >> 4) & 0xf);
			s1 = (byte) (sum[si] & 0xf);
			a0 = (byte) ((addend[sa] >> 4) & 0xf);
			a1 = (byte) (addend[sa] & 0xf);

			if (s0 < 0 || s0 > 9 || s1 < 0 || s1 > 9) {
				return false;
			}
			if (a0 < 0 || a0 > 9 || a1 < 0 || a1 > 9) {
				return false;
			}
			v = (byte) (s0 + a0 + add);
			r0 = (byte) (v % 10);
			add = (byte) (v / 10);
			v = (byte) (s1 + a1 + add);
			r1 = (byte) (v % 10);
			add = (byte) (v / 10);
			sum[si] = (byte) ((r0 << 4) + r1);
		}
		return add <= 0;
	}

	/**
	 * Subtraction counterpart of sumBCD; a negative result returns false and leaves r unwritten.
	 */
	public static boolean subBCD(byte[] sum, byte[] subtrahend, short ofsA, short lenA, byte[] r, short ofsR,
			short lenR) {
		byte[] s = fromBCD(sum, (short) 0, (short) sum.length);
		byte[] m = fromBCD(subtrahend, ofsA, lenA);

		if (!subArray(s, m, (short) 0, (short) m.length)) {
			return false;
		}
		return toBCD(s, r, ofsR, lenR);
	}

	/**
	 * Each digit alternates between the high and low nibble, so 1234 with size 2 gives 0x43 0x21.
	 * A zero or negative l leaves every byte zero.
	 */
	public static byte[] longToBCD(long l, short size) {
		byte[] bcd = new byte[size];
		byte r;
		short i = 0;
		while (l > 0) {
			r = (byte) (l % 10);
			if (i % 2 == 0)
				bcd[i / 2] = (byte) (r << 4);
			else
				bcd[i / 2] += r;
			l = l / 10;
			i++;
		}
		return bcd;
	}

	public static byte[] longToBCD(long l) {
		byte[] bcd = new byte[MAX_SIZE];
		byte r;
		short i = 0;
		while (l > 0) {
			r = (byte) (l % 10);
			if (i % 2 == 0)
				bcd[i / 2] = (byte) (r << 4);
			else
				bcd[i / 2] += r;
			l = l / 10;
			i++;
		}

		// Keeps ceil(digits / 2) bytes, so 123 gives 0x32 0x10. When no digit was produced, a
		// single zero byte is returned.
		byte[] trim = new byte[i / 2 + (i % 2 == 1 ? 1 : 0)];
		if (trim.length == 0)
			return new byte[1];
		System.arraycopy(bcd, 0, trim, 0, trim.length);
		return trim;
	}

	public static byte[] longToBCD(long l, short size, short head, short tail) {
		byte[] bcd = new byte[size];
		byte r;
		short i = 0;
		while (l > 0) {
			r = (byte) (l % 10);
			if (i % 2 == 0)
				bcd[i / 2] = (byte) (r << 4);
			else
				bcd[i / 2] += r;
			l = l / 10;
			i++;
		}
		// Places the size encoded bytes at offset head, surrounded by zero bytes.
		byte[] out = new byte[head + size + tail];
		System.arraycopy(bcd, 0, out, head, size);
		return out;
	}

	/**
	 * Byte i contributes 100^i * (10 * low nibble + high nibble), so 0x43 0x21 gives 34 + 1200 =
	 * 1234. Nibbles are not validated here.
	 */
	public static long toLong(byte[] buf, short ofs, short len) {
		long s = 0;
		for (int i = 0; i < len; i++) {
			s += (long) Math.pow(100, i) * (10 * (buf[i + ofs] & 0xf) + (((short) (buf[i + ofs] & 0xff)) >> 4 & 0xf));
		}
		return s;
	}

	public static byte[] dateToBCD(Date time) {
		byte[] t = new byte[8];
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		byte yr[] = longToBCD(cal.get(Calendar.YEAR), (short) 2);
		// Calendar.MONTH counts from zero, which is why one is added here; toDate subtracts it
		// again.
		byte mn[] = longToBCD(cal.get(Calendar.MONTH) + 1, (short) 1);
		byte dy[] = longToBCD(cal.get(Calendar.DAY_OF_MONTH), (short) 1);
		byte ho[] = longToBCD(cal.get(Calendar.HOUR_OF_DAY), (short) 1);
		byte mi[] = longToBCD(cal.get(Calendar.MINUTE), (short) 1);
		byte se[] = longToBCD(cal.get(Calendar.SECOND), (short) 1);

		// Swapping the nibbles, and for the year also the byte order, turns 2024 (0x42 0x02) into
		// 0x20 0x24, so the output reads in conventional digit order.
		t[0] = (byte) ((((yr[1] & 0xf)) << 4) | ((short) (yr[1] & 0xff) >> 4));
		t[1] = (byte) ((((yr[0] & 0xf)) << 4) | ((short) (yr[0] & 0xff) >> 4));
		t[2] = (byte) ((((mn[0] & 0xf)) << 4) | ((short) (mn[0] & 0xff) >> 4));
		t[3] = (byte) ((((dy[0] & 0xf)) << 4) | ((short) (dy[0] & 0xff) >> 4));
		t[4] = (byte) 'T';
		t[5] = (byte) ((((ho[0] & 0xf)) << 4) | ((short) (ho[0] & 0xff) >> 4));
		t[6] = (byte) ((((mi[0] & 0xf)) << 4) | ((short) (mi[0] & 0xff) >> 4));
		t[7] = (byte) ((((se[0] & 0xf)) << 4) | ((short) (se[0] & 0xff) >> 4));
		return t;
	}

	/**
	 * Expects YYYY MM DD 'T' hh mm ss as written by dateToBCD and returns null on any mismatch.
	 */
	public static Date toDate(byte[] buf, short ofs) {
		if (buf[ofs + 4] != 'T')
			return null;
		// The 'T' byte 0x54 also has two decimal nibbles, so checking all eight bytes together
		// accepts it.
		if (!isBCD(buf, (short) (ofs + 0), (short) 8))
			return null;
		// The Calendar starts at the current instant in the default time zone; the six fields
		// below are overwritten and the milliseconds are cleared.
		Calendar cal = Calendar.getInstance();
		byte yr[] = new byte[2];
		byte mn[] = new byte[1];
		byte dy[] = new byte[1];
		byte ho[] = new byte[1];
		byte mi[] = new byte[1];
		byte se[] = new byte[1];
		// Reversing the swaps restores the layout that toLong reads: 0x20 0x24 becomes 0x42 0x02,
		// which is 2024.
		yr[0] = (byte) ((((buf[ofs + 1] & 0xf)) << 4) | ((short) (buf[ofs + 1] & 0xff) >> 4));
		yr[1] = (byte) ((((buf[ofs + 0] & 0xf)) << 4) | ((short) (buf[ofs + 0] & 0xff) >> 4));
		mn[0] = (byte) ((((buf[ofs + 2] & 0xf)) << 4) | ((short) (buf[ofs + 2] & 0xff) >> 4));
		dy[0] = (byte) ((((buf[ofs + 3] & 0xf)) << 4) | ((short) (buf[ofs + 3] & 0xff) >> 4));
		ho[0] = (byte) ((((buf[ofs + 5] & 0xf)) << 4) | ((short) (buf[ofs + 5] & 0xff) >> 4));
		mi[0] = (byte) ((((buf[ofs + 6] & 0xf)) << 4) | ((short) (buf[ofs + 6] & 0xff) >> 4));
		se[0] = (byte) ((((buf[ofs + 7] & 0xf)) << 4) | ((short) (buf[ofs + 7] & 0xff) >> 4));

		long year = toLong(yr, (short) 0, (short) yr.length);
		if (year > 9999 || year < 1999)
			return null;
		long month = toLong(mn, (short) 0, (short) mn.length);
		if (month > 12 || month < 1)
			return null;
		long day = toLong(dy, (short) 0, (short) dy.length);
		// Days are only checked against 1 to 31; the default lenient Calendar rolls a day past the
		// end of the month into the next month.
		if (day > 31 || day < 1)
			return null;
		long hour = toLong(ho, (short) 0, (short) ho.length);
		if (hour > 23 || hour < 0)
			return null;
		long min = toLong(mi, (short) 0, (short) mi.length);
		if (min > 59 || min < 0)
			return null;
		long sec = toLong(se, (short) 0, (short) se.length);
		if (sec > 60 || sec < 0)
			return null;

		cal.set(Calendar.YEAR, (int) year);
		cal.set(Calendar.MONTH, (int) month - 1);
		cal.set(Calendar.DAY_OF_MONTH, (int) day);
		cal.set(Calendar.HOUR_OF_DAY, (int) hour);
		cal.set(Calendar.MINUTE, (int) min);
		cal.set(Calendar.SECOND, (int) sec);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Drops zero bytes from the most significant end but always keeps byte 0, so [0x12,0,0]
	 * becomes [0x12]. Only an empty input yields {0}.
	 */
	public static byte[] trimBCD(byte[] p) {
		int sub = 0;
		int pos = p.length - 1;
		while (pos > 0 && p[pos] == 0) {
			sub++;
			pos--;
		}
		int newLen = p.length - sub;
		if (newLen == 0)
			return new byte[] { 0 };
		byte[] trimmed = new byte[newLen];
		System.arraycopy(p, 0, trimmed, 0, newLen);
		return trimmed;
	}

	private static short pow100(short n) {
		short p = 1;
		for (short k = 0; k < n; k++)
			p *= 100;
		return p;
	}

	/**
	 * Uses the same weighting as toLong; two bytes give at most 9999, which fits in a short.
	 */
	public static short toShort(byte[] buf, short ofs, short len) {
		short s = 0;
		for (short i = 0; i < len; i++) {
			s += pow100(i) * (10 * (buf[i + ofs] & 0xf) + (((short) (buf[i + ofs] & 0xff)) >> 4 & 0xf));
		}
		return s;
	}

	/**
	 * Walks from the highest byte down and treats missing bytes of the shorter operand as zero. If
	 * either length is zero it returns 0.
	 */
	public static short compare(byte[] first, short ofsA, short lenA, byte[] second, short ofsB, short lenB) {
		if (lenA == 0 || lenB == 0)
			return 0;
		short maxLen = lenA;
		if (maxLen < lenB)
			maxLen = lenB;
		byte a0, a1, b0, b1;
		for (short i = --maxLen; i >= 0; i--) {
			a0 = a1 = 0;
			if (i < lenA) {
				a0 = (byte) ((((short) (first[ofsA + i] & 0xff)) >> 4) & 0xf);
				a1 = (byte) (first[ofsA + i] & 0xf);
			}
			b0 = b1 = 0;
			if (i < lenB) {
				b0 = (byte) ((((short) (second[ofsB + i] & 0xff)) >> 4) & 0xf);
				b1 = (byte) (second[ofsB + i] & 0xf);
			}
			// The low nibble holds the tens digit, so it decides first: 0x21 (12) against 0x12
			// (21) gives -1.
			if (a1 > b1)
				return 1;
			if (a1 < b1)
				return -1;
			if (a0 > b0)
				return 1;
			if (a0 < b0)
				return -1;
		}
		return 0;
	}
}
