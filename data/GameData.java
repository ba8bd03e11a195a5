import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The one source of the game's data files: `java data/GameData.java DIR` writes them all into
 * DIR (the build runs it into the suite's classes). Formats are those the game's loaders read.
 * The art it writes is blank placeholders of the sizes the layouts use.
 */
public class GameData {
	static File dir;

	public static void main(String[] args) throws Exception {
		dir = new File(args[0]);
		dir.mkdirs();
		art();
		music();
		texts();
		records();
		layers();
	}

	// ---------------------------------------------------------------- files

	static DataOutputStream file(String name) throws IOException {
		return new DataOutputStream(new FileOutputStream(new File(dir, name)));
	}

	/** A blank placeholder image of one colour (alpha 0 leaves it clear). */
	static void png(String name, int w, int h, int argb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, argb);
			}
		}
		ImageIO.write(img, "png", new File(dir, name));
	}

	/** A strip of cells side by side, each a plain colour. */
	static void strip(String name, int cw, int ch, int... argb) throws IOException {
		BufferedImage img = new BufferedImage(cw * argb.length, ch, BufferedImage.TYPE_INT_ARGB);
		for (int c = 0; c < argb.length; c++) {
			for (int y = 0; y < ch; y++) {
				for (int x = 0; x < cw; x++) {
					img.setRGB(c * cw + x, y, argb[c]);
				}
			}
		}
		ImageIO.write(img, "png", new File(dir, name));
	}

	static void art() throws IOException {
		png("logo.png", 160, 60, 0xFF303060);
		// number glyphs 0-9 / + -, 8 x 12 each, as Tools.toGlyphs indexes them
		BufferedImage num = new BufferedImage(8 * 13, 12, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = num.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 11));
		for (int c = 0; c < 13; c++) {
			g.drawString("0123456789/+-".substring(c, c + 1), c * 8 + 1, 10);
		}
		ImageIO.write(num, "png", new File(dir, "num.png"));
		png("cover.png", 240, 320, 0xFF203040);
		// title menu cells: normal column, then the selected column, six rows
		BufferedImage menu = new BufferedImage(240, 6 * 24, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < menu.getHeight(); y++) {
			for (int x = 0; x < 240; x++) {
				menu.setRGB(x, y, x < 120 ? 0xFF404040 : 0xFF806020);
			}
		}
		ImageIO.write(menu, "png", new File(dir, "menu.png"));
	}

	/** Placeholder music: one bar of rest, looped. */
	static void music() throws IOException {
		for (int t = 0; t < 2; t++) {
			DataOutputStream o = file(t + ".mid");
			o.writeBytes("MThd");
			o.writeInt(6);
			o.writeShort(0);
			o.writeShort(1);
			o.writeShort(96);
			o.writeBytes("MTrk");
			o.writeInt(4);
			o.write(new byte[] { (byte) 0x83, 0x00, (byte) 0xFF, 0x2F });
			o.close();
		}
	}

	// ---------------------------------------------------------------- text

	static void strings(String name, String... list) throws IOException {
		DataOutputStream o = file(name);
		o.writeShort(list.length);
		for (String s : list) {
			o.writeUTF(s);
		}
		o.close();
	}

	static void texts() throws IOException {
		// /z: the map names
		strings("z",
				"\u6c5f\u8fb9\u5c0f\u9547", //江边小镇
				"\u9547\u5916\u6797\u5730"); //镇外林地
		// /r.bin: the story text the scripts show
		strings("r.bin",
				"\u6545\u4e8b\u5f00\u59cb\u3002"); //故事开始。
	}

	// ---------------------------------------------------------------- records

	static void shorts(DataOutputStream o, int... list) throws IOException {
		o.writeShort(list.length);
		for (int v : list) {
			o.writeShort(v);
		}
	}

	/** loadIntImage's files: an int count, then unsigned shorts. */
	static void ints(String name, int... list) throws IOException {
		DataOutputStream o = file(name);
		o.writeInt(list.length);
		for (int v : list) {
			o.writeShort(v);
		}
		o.close();
	}

	static int[] indexes(int n) {
		int[] list = new int[n];
		for (int i = 0; i < n; i++) {
			list[i] = i;
		}
		return list;
	}

	static void goods(DataOutputStream o, String name, String desc, int id, int type, int price, int sell, int target)
			throws IOException {
		o.writeUTF(name);
		o.writeUTF(desc);
		o.writeShort(id);
		o.writeShort(type);
		o.writeInt(price);
		o.writeInt(sell);
		o.writeShort(target);
	}

	static final String[] SLOTS = {
			"\u5251", //剑
			"\u7532", //甲
			"\u76d4", //盔
			"\u73e0" }; //珠
	static final String[] TIERS = {
			"\u6728", "\u94c1", "\u94dc", "\u94f6", "\u91d1", "\u7389", "\u7384", //木 铁 铜 银 金 玉 玄
			"\u7075", "\u5929", "\u9f99", "\u51e4", "\u795e", "\u4ed9", "\u9b54" }; //灵 天 龙 凤 神 仙 魔

	static void records() throws IOException {
		// Arms: slot, level, job and race requirements (2 = none); the ones from 51 on are shown in shops.
		DataOutputStream o = file("ArmData.bin");
		int arms = 54;
		o.writeShort(arms);
		for (int id = 0; id < arms; id++) {
			int slot = id % 4;
			int tier = id / 4;
			int level = tier == 0 ? 1 : tier * 2;
			goods(o, TIERS[tier] + SLOTS[slot], TIERS[tier] + SLOTS[slot] + "\uff0c\u7b49\u7ea7" + level, //，等级
					id, slot, 100 * (tier + 1), tier == 0 ? 0 : 50 * (tier + 1), 0);
			int p = 4 * (tier + 1);
			switch (slot) {
			case 0:
				shorts(o, p, 2 * p, 0, 0, 0);
				break;
			case 1:
				shorts(o, 0, 0, p, 0, 0);
				break;
			case 2:
				shorts(o, 0, 0, p / 2, 100 * (tier + 1), 0);
				break;
			default:
				shorts(o, 0, 0, 0, 0, 100 * (tier + 1));
			}
			o.writeShort(1);
			shorts(o, slot == 1 ? 10 * (tier + 1) : 0);
			o.writeShort(slot);
			o.writeShort(level);
			// the jade sword is for job 0 only, the jade armour for race 1 only
			o.writeShort(id == 20 ? 0 : 2);
			o.writeShort(id == 21 ? 1 : 2);
		}
		o.close();
		ints("ArmData.png", indexes(arms));

		// Skills, in groups of four levels: kind 0 costs MP (values[2]), kind 1 rage (values[4]).
		String[] skillNames = {
				"\u70c8\u706b\u672f", //烈火术
				"\u56de\u6625\u672f", //回春术
				"\u7834\u519b\u65a9" }; //破军斩
		int[][] skillKinds = { { 0, 0 }, { 0, 3 }, { 1, 1 } }; // kind, targets
		o = file("SkillData.bin");
		o.writeShort(skillNames.length * 4);
		for (int s = 0; s < skillNames.length * 4; s++) {
			int lv = s % 4 + 1;
			int[] k = skillKinds[s / 4];
			o.writeUTF(skillNames[s / 4] + lv + "\u7ea7"); //级
			o.writeUTF(skillNames[s / 4] + "\uff0c\u5a01\u529b" + 20 * lv); //，威力
			o.writeShort(k[0]);
			shorts(o, 20 * lv, k[1], k[0] == 0 ? 5 * lv : 0, 0, k[0] == 1 ? 30 : 0);
			o.writeUTF(lv < 4 ? "\u9700\u8981\u6280\u80fd\u4e66" + (lv + 1) : "\u5df2\u5230\u6700\u9ad8\u7ea7"); //需要技能书 已到最高级
			o.writeUTF(lv < 4 ? "\u5a01\u529b" + 20 * (lv + 1) : "\u65e0"); //威力 无
		}
		o.close();
		ints("SkillData.png", indexes(skillNames.length * 4));

		// Items: 0-13 potions (bonus HP, MP; target 0 one, 1 up to maxTargets, 2 all, 3 battle only),
		// 14 on the skill books (type 1) of skill id - 14.
		o = file("ItemData.bin");
		String[] potions = {
				"\u91d1\u521b\u836f", //金创药
				"\u7cbe\u529b\u4e38", //精力丸
				"\u5927\u8fd8\u4e39", //大还丹
				"\u7389\u9732\u6c34", //玉露水
				"\u70df\u96fe\u5f39" }; //烟雾弹
		int[][] potionStats = { { 50, 0, 0, 1 }, { 0, 30, 0, 1 }, { 200, 0, 1, 2 }, { 100, 100, 2, 3 }, { 0, 0, 3, 1 } };
		int items = 14 + skillNames.length * 4;
		o.writeShort(items);
		for (int id = 0; id < items; id++) {
			if (id < 14) {
				int[] p = potionStats[id % potions.length];
				String name = potions[id % potions.length] + (id < potions.length ? "" : "" + (id / potions.length + 1));
				goods(o, name, name + "\uff1a\u751f\u547d+" + p[0] + "\uff0c\u7cbe\u529b+" + p[1], //：生命+ ，精力+
						id, 0, 30 + 20 * id, id == 4 ? 0 : 15 + 10 * id, p[2]);
				shorts(o, p[0], p[1]);
				o.writeShort(0);
				o.writeShort(p[3]);
			} else {
				int s = id - 14;
				String name = skillNames[s / 4] + "\u79d8\u7c4d" + (s % 4 + 1); //秘籍
				goods(o, name, "\u9886\u609f" + skillNames[s / 4] + (s % 4 + 1) + "\u7ea7", //领悟 级
						id, 1, 300, 100, 0);
				shorts(o, 0, 0);
				o.writeShort(0);
				o.writeShort(1);
			}
		}
		o.close();
		ints("ItemData.png", indexes(items));

		// Mates: name, id, job, race, face frame, starting level, base and growth of the six
		// attributes and MP, speed, rage maximum, default arms per slot, learned skills.
		o = file("MateData.bin");
		o.writeShort(3);
		mate(o, "\u706b\u7075\u513f", 0, 0, 0, 0, 1, new int[] { 8, 12, 4, 9000, 500, 120, 60 }, new int[] { 2, 3, 1, 50, 20, 20, 10 }, //火灵儿
				7, 100, new int[] { 0, 1, -1, -1 }, 0);
		mate(o, "\u6c34\u5e94\u9f99", 1, 1, 1, 1, 1, new int[] { 12, 16, 6, 8500, 300, 160, 30 }, new int[] { 3, 4, 2, 40, 10, 30, 5 }, //水应龙
				5, 100, new int[] { 4, 5, -1, -1 }, 8);
		mate(o, "\u77f3\u5c0f\u864e", 2, 0, 1, 2, 2, new int[] { 10, 14, 5, 8800, 400, 140, 40 }, new int[] { 2, 3, 2, 40, 20, 25, 8 }, //石小虎
				6, 100, new int[] { -1, -1, -1, -1 }, 4);
		o.close();

		// Monsters: name, the six attributes, exp and gold won, skills (the chief's hits all members).
		// Tools.encounters: battle 0 two bandits, battle 1 the chief.
		String[] monsterNames = {
				"\u5c71\u8d3c", //山贼
				"\u91ce\u72fc", //野狼
				"\u8d3c\u9996" }; //贼首
		int[][] monsterStats = { { 10, 14, 2, 8000, 500, 60, 30, 20 }, { 8, 11, 3, 8500, 1000, 80, 40, 10 },
				{ 22, 30, 4, 9000, 800, 240, 120, 200 } };
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		int[] offsets = new int[monsterNames.length];
		for (int m = 0; m < monsterNames.length; m++) {
			offsets[m] = all.size();
			DataOutputStream r = new DataOutputStream(all);
			r.writeUTF(monsterNames[m]);
			for (int k = 0; k < 6; k++) {
				r.writeShort(monsterStats[m][k]);
			}
			r.writeShort(monsterStats[m][6]);
			r.writeShort(monsterStats[m][7]);
			shorts(r, m == 2 ? new int[] { 8 } : new int[0]);
		}
		o = file("MonsterData.bin");
		o.writeShort(monsterNames.length);
		o.write(all.toByteArray());
		o.close();
		ints("MonsterData.png", offsets);

		// The team a new game starts with: gold, members, items and arms (id, count).
		o = file("OwnTeam.bin");
		o.writeInt(500);
		shorts(o, 0, 1);
		shorts(o, 0, 5, 1, 3, 2, 2, 3, 1, 4, 1, 14, 1, 15, 1, 17, 1);
		shorts(o, 8, 1, 20, 1, 21, 1, 40, 1);
		o.close();
	}

	static void mate(DataOutputStream o, String name, int id, int job, int race, int face, int level, int[] base,
			int[] growth, int speed, int rage, int[] arms, int... skills) throws IOException {
		o.writeUTF(name);
		o.writeShort(id);
		o.writeShort(job);
		o.writeShort(race);
		o.writeShort(face);
		o.writeShort(level);
		for (int v : base) {
			o.writeShort(v);
		}
		for (int v : growth) {
			o.writeShort(v);
		}
		o.writeShort(speed);
		o.writeShort(rage);
		shorts(o, arms);
		shorts(o, skills);
	}

	// ---------------------------------------------------------------- layouts

	static final int WHITE = 0xFFFFFF;
	static final int BLACK = 0x000000;
	static final int GOLD = 0xFFCC33;
	static final int GREY = 0x808080;

	/**
	 * One panel of a layout file, in WidgetView.load's format. Items are written as they are
	 * added and counted; write() puts the header before them.
	 */
	static class Panel {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		int count = 0;
		int frames;
		boolean loop;
		int cursors;
		int[] secondary;

		/** frames: the last frame; loop: wrap over them; cursors: how many; up/down move the secondary ones. */
		Panel(int frames, boolean loop, int cursors, int... secondary) {
			this.frames = frames;
			this.loop = loop;
			this.cursors = cursors;
			this.secondary = secondary;
		}

		/** The common header: shown from start to end (modulo period when looping), maybe growing. */
		Panel item(int x, int y, int w, int h, int start, int end, int period, int[] grow) throws IOException {
			count++;
			o.writeShort(x);
			o.writeShort(y);
			o.writeShort(w);
			o.writeShort(h);
			o.writeBoolean(true);
			o.writeShort(period);
			o.writeShort(start);
			o.writeShort(end);
			o.writeBoolean(period > 0);
			o.writeBoolean(false);
			o.writeBoolean(grow != null);
			if (grow != null) {
				for (int v : grow) {
					o.writeShort(v);
				}
				o.writeBoolean(false);
			}
			o.writeBoolean(false);
			return this;
		}

		Panel item(int x, int y, int w, int h) throws IOException {
			return item(x, y, w, h, 0, 32000, 0, null);
		}

		Panel rect(int x, int y, int w, int h, int color, boolean fill) throws IOException {
			item(x, y, w, h);
			o.writeShort(1);
			o.writeInt(color);
			o.writeBoolean(fill);
			return this;
		}

		/** An image region (type 2) from (sx, sy) of image img. */
		Panel image(int x, int y, int w, int h, int img, int sx, int sy) throws IOException {
			item(x, y, w, h);
			o.writeShort(2);
			o.writeShort(img);
			o.writeShort(sx);
			o.writeShort(sy);
			o.writeShort(w);
			o.writeShort(h);
			o.writeShort(0);
			return this;
		}

		/** After item(): the body of a vertical text list (type 4). cursor -1 highlights nothing. */
		Panel listBody(int x, int y, int color, int selColor, int align, int rows, int cursor, String... lines)
				throws IOException {
			o.writeShort(4);
			o.writeShort(x);
			o.writeShort(y);
			o.writeInt(color);
			o.writeInt(selColor);
			o.writeBoolean(true);
			o.writeShort(0);
			o.writeShort(align);
			o.writeShort(rows);
			o.writeShort(cursor);
			o.writeShort(lines.length);
			for (String s : lines) {
				o.writeUTF(s);
			}
			return this;
		}

		/** Lines of text, rowH apart, align 0 left, 1 right, 2 centred. */
		Panel text(int x, int y, int w, int rowH, int color, int align, String... lines) throws IOException {
			item(x, y, w, rowH);
			return listBody(x, y, color, color, align, Math.max(1, lines.length), -1, lines);
		}

		/** A list whose cursor picks the highlighted line. */
		Panel menu(int x, int y, int w, int rowH, int rows, int cursor, String... lines) throws IOException {
			item(x, y, w, rowH);
			return listBody(x, y, WHITE, GOLD, 2, rows, cursor, lines);
		}

		/** A vertical icon list (type 3) of cells w x h from image img; the selected cell comes from column selX. */
		Panel icons(int x, int y, int w, int h, int img, int selX, int cells, int cursor, int... frames)
				throws IOException {
			item(x, y, w, h);
			o.writeShort(3);
			o.writeShort(img);
			o.writeShort(x);
			o.writeShort(y);
			o.writeShort(0);
			o.writeShort(0);
			o.writeShort(selX);
			o.writeShort(0);
			o.writeBoolean(true);
			o.writeShort(0);
			o.writeShort(0);
			o.writeShort(cells);
			o.writeShort(cursor);
			shorts(o, frames);
			return this;
		}

		void write(DataOutputStream out) throws IOException {
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(240);
			out.writeShort(frames);
			out.writeShort(1);
			out.writeBoolean(true);
			out.writeBoolean(loop);
			out.writeBoolean(false);
			out.writeShort(cursors);
			out.writeShort(0);
			out.writeShort(secondary.length);
			for (int v : secondary) {
				out.writeShort(v);
			}
			out.writeShort(count);
			out.write(bytes.toByteArray());
		}
	}

	/** A layout file: the image paths, then the panels. */
	static void layer(String name, String[] images, Panel... panels) throws IOException {
		DataOutputStream o = file(name);
		o.writeShort(images.length);
		for (String s : images) {
			o.writeUTF(s);
		}
		o.writeShort(panels.length);
		for (Panel p : panels) {
			p.write(o);
		}
		o.close();
	}

	/** The soft key labels at the bottom corners. */
	static Panel softKeys(Panel p, String left, String right) throws IOException {
		return p.text(4, 298, 100, 20, WHITE, 0, left).text(136, 298, 100, 20, WHITE, 1, right);
	}

	static final String OK = "\u786e\u5b9a"; //确定
	static final String BACK = "\u8fd4\u56de"; //返回

	static void layers() throws IOException {
		// /logo.bin: 0 the logo (item 1's colour and item 2's place are set by initLogo), 1 the sound prompt
		Panel logo = new Panel(30, false, 0)
				.rect(0, 0, 240, 320, WHITE, true)
				.rect(0, 0, 240, 320, WHITE, true)
				.image(0, 0, 10, 10, 0, 0, 0)
				.image(40, 130, 160, 60, 0, 0, 0);
		Panel sound = new Panel(0, false, 0)
				.rect(0, 0, 240, 320, BLACK, true)
				.text(0, 140, 240, 20, WHITE, 2, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f"); //是否开启声音？
		softKeys(sound, "\u662f", "\u5426"); //是 否
		layer("logo.bin", new String[] { "/logo.png" }, logo, sound);

		// /load.bin: 0 the loading screen; item 3 holds the tip
		Panel load = new Panel(11, false, 0)
				.rect(0, 0, 240, 320, BLACK, true)
				.text(0, 150, 240, 20, WHITE, 2, "\u8f7d\u5165\u4e2d\u2026\u2026") //载入中……
				.item(20, 180, 200, 6, 0, 32000, 0, new int[] { 0, 11, 18, 6 });
		load.o.writeShort(1);
		load.o.writeInt(GOLD);
		load.o.writeBoolean(true);
		load.text(10, 260, 220, 20, GREY, 2, "");
		layer("load.bin", new String[0], load);

		// /cover.bin: 0 the cover, 1 the title menu (item 4 the cells, item 5 the labels, both on
		// cursor 0), 2 help (item 3 the page, 4 and 5 the more arrows), 3 about, 4 sound settings
		Panel cover = new Panel(1000, true, 0)
				.image(0, 0, 240, 320, 0, 0, 0)
				.item(0, 250, 240, 20, 0, 5, 10, null)
				.listBody(0, 250, WHITE, WHITE, 2, 1, -1, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed"); //按任意键继续
		Panel title = new Panel(0, false, 1, 0)
				.image(0, 0, 240, 320, 0, 0, 0)
				.rect(60, 120, 120, 130, BLACK, true)
				.rect(60, 120, 120, 130, GOLD, false)
				.text(0, 90, 240, 20, GOLD, 2, "\u83dc\u5355") //菜单
				.icons(60, 125, 120, 24, 1, 120, 5, 0, 0, 1, 2, 3, 4)
				.menu(60, 128, 120, 24, 5, 0,
						"\u65b0\u6e38\u620f", //新游戏
						"\u7ee7\u7eed\u6e38\u620f", //继续游戏
						"\u6e38\u620f\u5e2e\u52a9", //游戏帮助
						"\u5173\u4e8e\u6e38\u620f", //关于游戏
						"\u9000\u51fa\u6e38\u620f"); //退出游戏
		softKeys(title, OK, "");
		Panel help = new Panel(0, false, 1)
				.rect(0, 0, 240, 320, BLACK, true)
				.text(0, 6, 240, 20, GOLD, 2, "\u6e38\u620f\u5e2e\u52a9") //游戏帮助
				.text(136, 298, 100, 20, WHITE, 1, BACK);
		help.item(10, 34, 220, 18);
		help.listBody(10, 34, WHITE, WHITE, 0, 14, -1, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		help.text(110, 278, 20, 18, GOLD, 2, "\u25b2") //▲
				.text(110, 298, 20, 18, GOLD, 2, "\u25bc"); //▼
		Panel about = new Panel(0, false, 0)
				.rect(0, 0, 240, 320, BLACK, true)
				.text(0, 6, 240, 20, GOLD, 2, "\u5173\u4e8e\u6e38\u620f") //关于游戏
				.text(10, 60, 220, 22, WHITE, 0,
						"\u89d2\u8272\u626e\u6f14\u6e38\u620f", //角色扮演游戏
						"\u7248\u672c 1.0", //版本
						"\u9002\u7528\u673a\u578b\uff1a240x320"); //适用机型：240x320
		softKeys(about, "", BACK);
		Panel settings = new Panel(0, false, 0)
				.rect(0, 0, 240, 320, BLACK, true)
				.text(0, 6, 240, 20, GOLD, 2, "\u58f0\u97f3\u8bbe\u7f6e") //声音设置
				.text(40, 120, 80, 24, WHITE, 0, "\u97f3\u4e50") //音乐
				.text(40, 150, 80, 24, WHITE, 0, "\u97f3\u6548") //音效
				.text(0, 298, 240, 20, WHITE, 2, "\u786e\u5b9a\u5207\u6362") //确定切换
				.text(120, 120, 80, 24, GOLD, 0, "")
				.text(120, 150, 80, 24, GOLD, 0, "");
		softKeys(settings, OK, BACK);
		layer("cover.bin", new String[] { "/cover.png", "/menu.png" }, cover, title, help, about, settings);
		sysui();
		battleLayer();
	}

	// ---------------------------------------------------------------- /sysui.bin: map, scripts, menus

	static void sysui() throws IOException {
	}

	// ---------------------------------------------------------------- the battle's layout

	static final int PANEL = 0x102040;
	static final int RED = 0xC03030;
	static final int BLUE = 0x3050D0;

	/** After item(): the body of a row of glyphs from /num.png (image 0); setNumber and setFraction fill it. */
	static Panel glyphs(Panel p, int x, int y, int cells) throws IOException {
		p.o.writeShort(3);
		p.o.writeShort(0);
		p.o.writeShort(x);
		p.o.writeShort(y);
		for (int i = 0; i < 4; i++) {
			p.o.writeShort(0);
		}
		p.o.writeBoolean(false);
		p.o.writeShort(0);
		p.o.writeShort(0);
		p.o.writeShort(cells);
		p.o.writeShort(-1);
		shorts(p.o);
		return p;
	}

	static Panel digits(Panel p, int x, int y, int cells) throws IOException {
		p.item(x, y, 8, 12);
		return glyphs(p, x, y, cells);
	}

	/**
	 * A damage number (updateDamageNumbers places it): shown frames 0-6 and lifted 18 px over them
	 * by the first quarter of a vertical shake. Its movement window (speed 0) keeps it where it
	 * was placed, as updateDamageNumbers turns movement on.
	 */
	static Panel rising(Panel p) throws IOException {
		p.count++;
		DataOutputStream o = p.o;
		for (int v : new int[] { 0, 0, 8, 12 }) {
			o.writeShort(v);
		}
		o.writeBoolean(true);
		for (int v : new int[] { 0, 0, 6 }) {
			o.writeShort(v);
		}
		o.writeBoolean(false);
		o.writeBoolean(true);
		for (int v : new int[] { 0, 32000, 0, 0, 0, 0 }) {
			o.writeShort(v);
		}
		o.writeBoolean(false);
		o.writeBoolean(false);
		o.writeBoolean(true);
		for (int v : new int[] { -18, 6, 1, 0, 6 }) {
			o.writeShort(v);
		}
		o.writeBoolean(true);
		o.writeBoolean(false);
		return glyphs(p, 0, 0, 5);
	}

	/** A wrapped text (type 9), filled by the game. */
	static Panel para(Panel p, int x, int y, int w, int h, int color) throws IOException {
		p.item(x, y, w, h);
		p.o.writeShort(9);
		p.o.writeUTF("");
		p.o.writeInt(color);
		p.o.writeShort(2);
		for (int v : new int[] { x, y, w, h, 2 }) {
			p.o.writeShort(v);
		}
		p.o.writeBoolean(true);
		p.o.writeShort(0);
		return p;
	}

	/** Labels drawn into cells stacked top to bottom, w x h each. */
	static void labels(String name, int w, int h, String... text) throws IOException {
		BufferedImage img = new BufferedImage(w, h * text.length, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
		for (int c = 0; c < text.length; c++) {
			g.drawString(text[c], 1, c * h + h - 2);
		}
		ImageIO.write(img, "png", new File(dir, name));
	}

	/**
	 * /battle.bin, the panels Battle draws: 0 markers (updateBattleMarkers: items 0-2 members,
	 * 3-7 enemies, where the fighters stand; 8-15 the arrows over those selected), 1 the members'
	 * bars (item 0 the selected one's rage, then a block of 10 items per member: bg, name, two
	 * frames, HP bars 4-5, MP bars 6-7, HP 8 and MP 9 figures), 2 damage numbers, 3 commands
	 * (setOptions: a row of items 0-11 per option, 12 the labels, 13 the marks; item 1 the
	 * cells setSelection moves), 4 the skill or item list (2 the names, 4 the cost kind and 5
	 * the cost or count of showSkill/showItemCount), 5 the shop (switchTab: 1-2 and 3-4 the soft
	 * keys; 5 the more arrow, 6 gold, 7 the description, 8 names, 9 prices), 6 how many to buy
	 * (setPurchase: 3 name, 8 count, 11 price), 7 a member's page of the win (3 name, 5 level,
	 * 8 exp, 9 level up, 10 gold, 12 exp won), 8 the banner (setTitle/setRoster).
	 */
	static void battleLayer() throws IOException {
		png("bat_bg1.png", 240, 320, 0xFF304830);
		png("bat_bg2.png", 240, 320, 0xFF403828);
		strip("bat_mate.png", 24, 32, 0xFFD04040, 0xFF4060D0, 0xFFD0A040);
		png("bat_foe.png", 24, 32, 0xFF603070);
		png("bat_mark.png", 7, 6, 0xFFFFCC33);
		// the marks of the commands: marked, not marked
		BufferedImage tick = new BufferedImage(8, 48, BufferedImage.TYPE_INT_ARGB);
		for (int y = 4; y < 20; y++) {
			for (int x = 1; x < 7; x++) {
				tick.setRGB(x, y, 0xFFFFCC33);
			}
		}
		ImageIO.write(tick, "png", new File(dir, "bat_tick.png"));
		// the cost kinds of showSkill/showItemCount: 0 MP, 1 rage, 3 a count
		labels("bat_kind.png", 32, 12, "MP", "RAGE", "", "QTY");

		int[][] at = { { 28, 193 }, { 78, 193 }, { 128, 193 }, { 48, 75 }, { 108, 65 }, { 168, 75 }, { 78, 115 },
				{ 138, 115 } };
		Panel marks = new Panel(0, false, 0);
		for (int[] xy : at) {
			marks.rect(xy[0], xy[1], 24, 32, WHITE, false);
		}
		for (int i = 0; i < 8; i++) {
			marks.image(0, 0, 7, 6, 2, 0, 0);
		}

		Panel bars = new Panel(0, false, 0);
		digits(bars, 190, 26, 7);
		for (int i = 0; i < 2; i++) {
			int x = 2 + 119 * i;
			bars.rect(x, 244, 117, 50, PANEL, true)
					.text(x + 4, 246, 100, 16, WHITE, 0, "")
					.rect(x + 4, 266, 52, 6, GREY, false)
					.rect(x + 4, 280, 52, 6, GREY, false)
					.rect(x + 5, 267, 51, 5, RED, true)
					.rect(x + 5, 267, 51, 1, 0xFF9090, true)
					.rect(x + 5, 281, 51, 5, BLUE, true)
					.rect(x + 5, 281, 51, 1, 0x90A0FF, true);
			digits(bars, x + 60, 264, 7);
			digits(bars, x + 60, 278, 7);
		}
		bars.text(150, 22, 40, 16, GOLD, 0, "\u6740\u6c14"); //杀气

		Panel hits = new Panel(20, false, 0);
		for (int i = 0; i < 8; i++) {
			rising(hits);
		}

		Panel menu = new Panel(0, false, 1, 0)
				.rect(172, 144, 64, 96, PANEL, true)
				.icons(172, 144, 64, 24, 1, 120, 4, 0, 0, 1, 2, 3)
				.rect(172, 144, 64, 24, GREY, false);
		for (int r = 1; r < 4; r++) {
			menu.rect(172, 144 + 24 * r, 64, 24, GREY, false).rect(172, 144 + 24 * r, 64, 24, GREY, false)
					.rect(172, 144 + 24 * r, 64, 24, GREY, false);
		}
		menu.menu(172, 146, 64, 24, 4, 0, "", "", "", "")
				.icons(164, 144, 8, 24, 3, 0, 4, -1, 1, 1, 1, 1);
		softKeys(menu, OK, "\u5546\u5e97"); //商店

		Panel list = new Panel(0, false, 1, 0)
				.rect(20, 40, 200, 140, PANEL, true)
				.rect(20, 40, 200, 140, GOLD, false)
				.menu(24, 46, 130, 22, 5, 0)
				.rect(158, 46, 1, 126, GREY, true)
				.icons(166, 80, 32, 12, 4, 0, 1, -1, 0);
		digits(list, 166, 100, 4);
		softKeys(list, OK, BACK);

		Panel shop = new Panel(0, false, 1, 0)
				.rect(10, 30, 220, 210, PANEL, true)
				.text(4, 298, 100, 20, WHITE, 0, "\u8d2d\u4e70") //购买
				.text(136, 298, 100, 20, WHITE, 1, BACK)
				.text(4, 298, 100, 20, WHITE, 0, OK)
				.text(136, 298, 100, 20, WHITE, 1, "\u53d6\u6d88") //取消
				.text(110, 164, 20, 16, GOLD, 2, "\u25bc"); //▼
		digits(shop, 150, 38, 7);
		para(shop, 18, 184, 204, 52, WHITE);
		shop.menu(18, 60, 120, 20, 5, 0);
		shop.item(140, 60, 80, 20);
		shop.listBody(140, 60, WHITE, GOLD, 1, 5, 0);
		shop.text(14, 34, 100, 20, GOLD, 0, "\u5546\u5e97") //商店
				.text(210, 34, 20, 20, WHITE, 0, "\u94f6") //银
				.rect(10, 30, 220, 210, GOLD, false);

		Panel buy = new Panel(0, false, 0)
				.rect(30, 100, 180, 100, PANEL, true)
				.rect(30, 100, 180, 100, GOLD, false)
				.text(30, 104, 180, 20, GOLD, 2, "\u8d2d\u4e70\u6570\u91cf") //购买数量
				.text(30, 126, 180, 20, WHITE, 2, "")
				.text(44, 150, 60, 20, WHITE, 0, "\u6570\u91cf") //数量
				.text(104, 150, 12, 20, GOLD, 0, "<")
				.text(44, 174, 60, 20, WHITE, 0, "\u603b\u4ef7") //总价
				.text(180, 174, 20, 20, WHITE, 0, "\u94f6"); //银
		digits(buy, 120, 154, 2);
		buy.text(140, 150, 12, 20, GOLD, 0, ">")
				.text(160, 150, 20, 20, WHITE, 0, "\u4e2a"); //个
		digits(buy, 120, 178, 6);

		Panel board = new Panel(0, false, 0)
				.rect(20, 60, 200, 170, PANEL, true)
				.rect(20, 60, 200, 170, GOLD, false)
				.text(20, 64, 200, 20, GOLD, 2, "\u6218\u6597\u7ed3\u679c") //战斗结果
				.text(20, 88, 200, 20, WHITE, 2, "")
				.text(30, 114, 80, 20, WHITE, 0, "\u7b49\u7ea7"); //等级
		digits(board, 110, 118, 3);
		board.text(30, 138, 80, 20, WHITE, 0, "\u7ecf\u9a8c") //经验
				.text(30, 186, 80, 20, WHITE, 0, "\u83b7\u5f97\u94f6\u4e24"); //获得银两
		digits(board, 110, 142, 11);
		board.text(140, 114, 70, 20, GOLD, 0, "\u5347\u7ea7\uff01"); //升级！
		digits(board, 110, 190, 7);
		board.text(30, 162, 80, 20, WHITE, 0, "\u83b7\u5f97\u7ecf\u9a8c"); //获得经验
		digits(board, 110, 166, 7);
		softKeys(board, OK, "");

		Panel banner = new Panel(0, false, 0).text(0, 2, 240, 20, GOLD, 2, "");

		layer("battle.bin", new String[] { "/num.png", "/menu.png", "/bat_mark.png", "/bat_tick.png", "/bat_kind.png" },
				marks, bars, hits, menu, list, shop, buy, board, banner);
	}
}
