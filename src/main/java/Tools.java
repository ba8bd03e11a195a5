import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Shared helpers and tables: numbers, arrays, text wrapping, music, billing, checksums.
 */
public class Tools {
	private static final Random rand = new Random();
	public static boolean soundEnabled = true;
	public static int musicTrack = 0;
	public static int expMultiplier = 1;
	public static int goldMultiplier = 1;
	public static int messageKind = 0;
	private static byte[][] tracks = new byte[2][];
	private static Player player = null;
	private static int playingTrack = -1;
	public static final String[] tips = {
		"\u4e0e\u4eba\u5bf9\u8bdd\u53ef\u4ee5\u83b7\u5f97\u4efb\u52a1\u63d0\u793a", //与人对话可以获得任务提示
		"\u6218\u6597\u4e2d\u53ef\u4ee5\u968f\u65f6\u8fdb\u5165\u5546\u5e97", //战斗中可以随时进入商店
		"\u5b9a\u671f\u5b58\u6863\u53ef\u4ee5\u907f\u514d\u635f\u5931" }; //定期存档可以避免损失
	/** The state each level starts in: 9 runs its script first, 3 goes straight to the map. */
	public static int[] battleIds = { 9, 3, 9 };
	/** Levels whose walking chain is not rebuilt. */
	public static int[] unitFlags = {};
	/** Scripted battles played by hand. */
	public static int[] manualBattles = { 1 };
	/** Shop rows in pairs: the goods on sale, then the arm on show. */
	public static short[][] itemIds = { { 0, 1, 2 }, { 51 }, { 3, 4 }, { 52 } };
	/** Preview image and style of the arms on show, from arm 51 on. */
	public static String[] armClasses = { "/p0.png", "/p1.png", "/p2.png" };
	public static short[] armLevels = { 0, 1, 2 };
	/** The reward arm of each story chapter. */
	public static short[] armSlots = { 2, 3, 4, 5, 6, 7 };
	public static String[] imagePaths = { "/cg0.png" };
	/** The story's chapters: their names, then their texts. */
	public static String[][] storyTexts = {
		{ "\u7b2c\u4e00\u7ae0 \u6c5f\u8fb9\u9192\u6765", "\u7b2c\u4e8c\u7ae0 \u6797\u4e2d\u98ce\u5bd2", "\u7b2c\u4e09\u7ae0 \u5317\u5c71\u8425\u5be8", "\u7b2c\u56db\u7ae0 \u8d64\u58c1\u70fd\u706b", "\u7b2c\u4e94\u7ae0 \u706b\u795e\u4e4b\u5973", "\u7b2c\u516d\u7ae0 \u6c34\u795e\u4e4b\u5b50" }, //第一章 江边醒来 第二章 林中风寒 第三章 北山营寨 第四章 赤壁烽火 第五章 火神之女 第六章 水神之子
		{ "\u4e1c\u6c49\u672b\u5e74\uff0c\u5929\u4e0b\u5927\u4e71\uff0c\u7fa4\u96c4\u5e76\u8d77\u3002\u957f\u6c5f\u4e4b\u7554\u6709\u4e00\u5ea7\u5c0f\u9547\uff0c\u9547\u4e2d\u7684\u957f\u8001\u5728\u6c5f\u8fb9\u6551\u8d77\u4e86\u4e24\u4e2a\u660f\u8ff7\u7684\u5c11\u5e74\u3002\u5c11\u5973\u540d\u53eb\u706b\u7075\u513f\uff0c\u8eab\u4e0a\u5e26\u7740\u4e00\u56e2\u4e0d\u706d\u7684\u706b\u7130\uff1b\u5c11\u5e74\u540d\u53eb\u6c34\u5e94\u9f99\uff0c\u624b\u4e2d\u63e1\u7740\u4e00\u679a\u6e05\u51c9\u7684\u6c34\u73e0\u3002\u4e8c\u4eba\u9192\u6765\u4e4b\u540e\u4ec0\u4e48\u4e5f\u8bb0\u4e0d\u8d77\u6765\uff0c\u53ea\u89c9\u5f97\u5f7c\u6b64\u4f3c\u66fe\u76f8\u8bc6\u3002\u957f\u8001\u8bf4\uff0c\u4e09\u5929\u524d\u7684\u591c\u91cc\u6c5f\u4e0a\u706b\u5149\u51b2\u5929\uff0c\u968f\u540e\u5927\u96e8\u503e\u76c6\uff0c\u5929\u4eae\u65f6\u4fbf\u5728\u6c99\u6ee9\u4e0a\u53d1\u73b0\u4e86\u4ed6\u4eec\u3002\u957f\u8001\u6536\u7559\u4e86\u4e8c\u4eba\uff0c\u53c8\u628a\u4e00\u4e2a\u884c\u56ca\u4ea4\u7ed9\u4ed6\u4eec\uff0c\u91cc\u9762\u6709\u51e0\u74f6\u91d1\u521b\u836f\u548c\u51e0\u672c\u65e7\u79d8\u7c4d\u3002\u957f\u8001\u53ee\u5631\u9053\uff1a\u9547\u5916\u6797\u4e2d\u5c71\u8d3c\u6a2a\u884c\uff0c\u5317\u5c71\u8425\u5be8\u66f4\u6709\u8d3c\u9996\u76d8\u8e1e\uff0c\u82e5\u8981\u5bfb\u627e\u81ea\u5df1\u7684\u6765\u5386\uff0c\u987b\u5148\u78e8\u70bc\u672c\u9886\u3002", //东汉末年，天下大乱，群雄并起。长江之畔有一座小镇，镇中的长老在江边救起了两个昏迷的少年。少女名叫火灵儿，身上带着一团不灭的火焰；少年名叫水应龙，手中握着一枚清凉的水珠。二人醒来之后什么也记不起来，只觉得彼此似曾相识。长老说，三天前的夜里江上火光冲天，随后大雨倾盆，天亮时便在沙滩上发现了他们。长老收留了二人，又把一个行囊交给他们，里面有几瓶金创药和几本旧秘籍。长老叮嘱道：镇外林中山贼横行，北山营寨更有贼首盘踞，若要寻找自己的来历，须先磨炼本领。
			"\u9547\u5916\u6797\u5730\u5c71\u8d3c\u6a2a\u884c\uff0c\u5bd2\u98ce\u4e4b\u4e2d\u85cf\u7740\u5b9d\u7269\u3002", "\u5317\u5c71\u8425\u5be8\u7684\u8d3c\u9996\u62e6\u4f4f\u4e86\u53bb\u8def\u3002", //镇外林地山贼横行，寒风之中藏着宝物。 北山营寨的贼首拦住了去路。
			"\u66f9\u519b\u538b\u5883\uff0c\u5b59\u5218\u8054\u519b\u5728\u8d64\u58c1\u4e25\u9635\u4ee5\u5f85\u3002", "\u706b\u7075\u513f\u60f3\u8d77\u4e86\u524d\u4e16\u7684\u8a93\u8a00\u3002", "\u6c34\u5e94\u9f99\u7ec8\u4e8e\u660e\u767d\u4e86\u81ea\u5df1\u7684\u6765\u5386\u3002" } }; //曹军压境，孙刘联军在赤壁严阵以待。 火灵儿想起了前世的誓言。 水应龙终于明白了自己的来历。
	/** A chapter not reached yet: its name and its text. */
	public static String[] storyDefaults = { "\uff1f\uff1f\uff1f\uff1f", "\u5267\u60c5\u5c1a\u672a\u5f00\u542f" }; //？？？？ 剧情尚未开启
	/** Exp needed to leave each level, by level (from 1); a member stops at the table's length. */
	public static int[] levelExp = { 0, 50, 120, 220, 360, 540, 760, 1020, 1320, 1660 };
	/** The monster ids of each battle (stageIndex): 0 two bandits on the map, 1 the bandit chief. */
	public static short[][] encounters = { { 0, 0 }, { 2 } };
	/** Items sold in the battle shop. */
	public static short[] shopItems = { 0, 1, 2, 3 };

	/**
	 * When min is above max, this gives min.
	 */
	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}

	/** One step past either end comes round to the other end. */
	public static int wrap(int value, int min, int max) {
		if (value < min) {
			return max;
		}
		if (value > max) {
			return min;
		}
		return value;
	}

	/** From min to max, both included. */
	public static int randomInt(int min, int max) {
		// Guards nextInt, which needs a bound above 0. randomInt(2, 4) is 2 + nextInt(3).
		if (max <= min) {
			return min;
		}
		return min + rand.nextInt(max - min + 1);
	}

	/** Lines no wider than width in the game font; '|' breaks a line. */
	public static String[] splitText(String text, int width) {
		return WidgetView.wrapText(GameScreen.display.graphics, text, width);
	}

	public static boolean containsInt(int value, int[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsShort(short value, short[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				return true;
			}
		}
		return false;
	}

	/** The ids in order of first appearance, each once when distinct is set. */
	public static short[] collectIds(short[] ids, boolean distinct) {
		short[] out = new short[ids.length];
		int n = 0;
		for (int i = 0; i < ids.length; i++) {
			// Checks only the n ids already taken, so the zeros that fill the rest of out never
			// count as seen. {3, 1, 3, 2} gives {3, 1, 2}.
			if (!distinct || !containsShort(ids[i], subShorts(out, n))) {
				out[n++] = ids[i];
			}
		}
		return subShorts(out, n);
	}

	private static short[] subShorts(short[] src, int len) {
		short[] out = new short[len];
		copyShorts(src, 0, out, 0, len);
		return out;
	}

	public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static void copyShorts(short[] src, int srcPos, short[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static void copy(String[] src, int srcPos, String[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static void release(Object[] list) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			list[i] = null;
		}
	}

	/** Glyph indexes of the number strips: digits 0-9, then '/', '+', '-'. */
	public static short[] toGlyphs(String text) {
		short[] glyphs = new short[text.length()];
		for (int i = 0; i < glyphs.length; i++) {
			// A character outside the strip gives -1. "12/30" gives 1, 2, 10, 3, 0.
			glyphs[i] = (short) "0123456789/+-".indexOf(text.charAt(i));
		}
		return glyphs;
	}

	public static void delay(int ms) {
		try {
			// An interrupt ends the wait early without a sign.
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}

	/** "Swap-Soft-Keys: true" in the suite's attributes swaps the two soft keys. */
	public static void loadSettings() {
		// Only the exact lower-case "true" counts; a missing attribute gives false.
		GameScreen.swapKeys = "true".equals(MainMidlet.app.getAppProperty("Swap-Soft-Keys"));
	}

	/** Reads the music tracks /0.mid, /1.mid into memory. */
	public static void loadAudio() {
		for (int i = 0; i < tracks.length; i++) {
			try {
				// A missing file is caught below, and its slot in tracks stays null.
				InputStream in = "".getClass().getResourceAsStream("/" + i + ".mid");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					out.write(b);
				}
				in.close();
				tracks[i] = out.toByteArray();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/** Loops track; does nothing while sound is off or the track already plays. */
	public static void playTrack(int track) {
		// Kept even when nothing plays.
		musicTrack = track;
		if (!soundEnabled || playingTrack == track) {
			return;
		}
		stopMusic();
		// Set before the player is made, so after a failed start, asking for the same track does
		// nothing until stopMusic.
		playingTrack = track;
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(tracks[track]), "audio/midi");
			// -1 loops without end.
			player.setLoopCount(-1);
			player.start();
		} catch (Exception ex) {
			// No sound device: the game goes on silent.
		}
	}

	public static void stopMusic() {
		playingTrack = -1;
		if (player != null) {
			try {
				player.stop();
			} catch (Exception ex) {
			}
			// close runs even when stop fails.
			player.close();
			player = null;
		}
	}

	/** Asks the billing service to charge for the extra of this kind. */
	public static boolean requestPurchase(int kind) {
		return SmsBilling.send(kind);
	}

	/** Adler-32 of len bytes from offset, as an unsigned 32-bit value. */
	public static long checksum(byte[] data, int offset, int len) {
		// The byte is masked with 0xFF so it counts as 0-255. Both sums stay below 65521, and long
		// keeps b << 16 from going negative. The single byte 97 gives a = 98 and b = 98, so the
		// result is 0x00620062.
		long a = 1;
		long b = 0;
		for (int i = offset; i < offset + len; i++) {
			a = (a + (data[i] & 0xFF)) % 65521;
			b = (b + a) % 65521;
		}
		return (b << 16) | a;
	}

	/** Four bytes, most significant first, as one int. */
	public static int packBytes(byte b0, byte b1, byte b2, byte b3) {
		// Each mask stops a negative byte from spreading its sign bits. packBytes(1, 2, 3, 4) is
		// 0x01020304.
		return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
	}
}
