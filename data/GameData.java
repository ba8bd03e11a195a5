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
		// The output directory is the only argument and must be given. mkdirs() makes any missing
		// parents and leaves an existing directory as it is.
		dir = new File(args[0]);
		dir.mkdirs();
		art();
		music();
		texts();
		records();
		maps();
		layers();
	}

	// ---------------------------------------------------------------- files

	static DataOutputStream file(String name) throws IOException {
		// Replaces any file of that name. Every caller must close the stream so the bytes reach
		// the disk. DataOutputStream writes shorts and ints big-endian.
		return new DataOutputStream(new FileOutputStream(new File(dir, name)));
	}

	/** A blank placeholder image of one colour (alpha 0 leaves it clear). */
	static void png(String name, int w, int h, int argb) throws IOException {
		cells(name, w, h, false, argb);
	}

	/** Cells of w x h side by side (or one above the other when down), each a plain colour. */
	static void cells(String name, int w, int h, boolean down, int... argb) throws IOException {
		// The image is one cell tall and argb.length cells wide, or the reverse when down. For
		// example, the five tile colours of 16 x 16 give an 80 x 16 tiles.png. A colour needs 0xFF
		// in its top byte to be opaque, which is why callers pass 0xFF000000 | GOLD rather than
		// GOLD.
		BufferedImage img = down ? new BufferedImage(w, h * argb.length, BufferedImage.TYPE_INT_ARGB)
				: new BufferedImage(w * argb.length, h, BufferedImage.TYPE_INT_ARGB);
		for (int c = 0; c < argb.length; c++) {
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Cell c starts at x = c * w across, or at y = c * h when down.
					img.setRGB(down ? x : c * w + x, down ? c * h + y : y, argb[c]);
				}
			}
		}
		ImageIO.write(img, "png", new File(dir, name));
	}

	static void art() throws IOException {
		png("logo.png", 160, 60, 0xFF303060);
		// number glyphs 0-9 / + -, 8 x 12 each, as Tools.toGlyphs indexes them
		BufferedImage num = new BufferedImage(8 * 13, 12, BufferedImage.TYPE_INT_ARGB);
		// The strip holds 13 glyphs of 8 x 12, so it is 104 x 12. Each glyph is drawn 1 px in from
		// its cell's left edge on baseline y 10, so it stays inside its own cell.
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
		// The menu image is 240 x 144: six rows of 24. The left 120 px are the normal cells and
		// the right 120 px the selected ones, which is why the title's icons use selX 120.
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
			// Writes 0.mid and 1.mid.
			DataOutputStream o = file(t + ".mid");
			o.writeBytes("MThd");
			o.writeInt(6);
			o.writeShort(0);
			o.writeShort(1);
			o.writeShort(96);
			o.writeBytes("MTrk");
			// The track length must equal the byte count written on the next line: 4.
			o.writeInt(4);
			// 0x83 0x00 is a variable-length delta of 3 * 128 = 384 ticks, four beats at the 96
			// ticks a beat set above. It comes before the FF 2F end-of-track event.
			o.write(new byte[] { (byte) 0x83, 0x00, (byte) 0xFF, 0x2F });
			o.close();
		}
	}

	// ---------------------------------------------------------------- text

	static void strings(String name, String... list) throws IOException {
		DataOutputStream o = file(name);
		// Format: a short count, then one writeUTF string each. A string whose modified UTF-8 form
		// exceeds 65535 bytes makes writeUTF throw.
		o.writeShort(list.length);
		for (String s : list) {
			o.writeUTF(s);
		}
		o.close();
	}

	static void texts() throws IOException {
		// /z: the map names, then the titles of the cards Unit.pickCard draws
		strings("z", "\u6c5f\u8fb9\u5c0f\u9547", "\u9547\u5916\u6797\u5730", "\u5317\u5c71\u8425\u5be8", "\u5c06\u661f", "\u798f\u661f", "\u5bff\u661f"); //江边小镇 镇外林地 北山营寨 将星 福星 寿星
	}

	// ---------------------------------------------------------------- records

	static void shorts(DataOutputStream o, int... list) throws IOException {
		// Values outside the short range keep only their low 16 bits.
		o.writeShort(list.length);
		for (int v : list) {
			o.writeShort(v);
		}
	}

	/** A short count of pairs, then the pairs. */
	static void pairs(DataOutputStream o, int... list) throws IOException {
		// Callers must pass an even number of values. With an odd number, the last value is
		// written but not covered by the count.
		o.writeShort(list.length / 2);
		for (int v : list) {
			o.writeShort(v);
		}
	}

	/** loadIntImage's files: an int count, then unsigned shorts. */
	static void ints(String name, int... list) throws IOException {
		DataOutputStream o = file(name);
		// Unlike shorts(), the count is an int. Each value must fit in an unsigned short
		// (0-65535).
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
		// Arms: slot, level (1 up to the jade tier, then twice the tier), job and race requirements
		// (2 = none); the ones from 51 on are shown in shops, at 400.
		DataOutputStream o = file("ArmData.bin");
		// With 54 arms and four slots, tier = id / 4 runs 0-13, exactly the 14 TIERS. More than 56
		// arms would index past TIERS.
		int arms = 54;
		o.writeShort(arms);
		for (int id = 0; id < arms; id++) {
			int slot = id % 4;
			int tier = id / 4;
			// Tiers 0-5 (up to jade) are level 1. From tier 6 the level is tier * 2: for example,
			// id 25 is slot 1 of tier 6, level 12.
			int level = tier < 6 ? 1 : tier * 2;
			// Price is 100 * (tier + 1) and sell is 50 * (tier + 1), with tier 0 selling for 0. Id
			// 25 costs 700 and sells for 350. Ids 51-53 always cost 400.
			goods(o, TIERS[tier] + SLOTS[slot], TIERS[tier] + SLOTS[slot] + "\uff0c\u7b49\u7ea7" + level, //，等级
					id, slot, id >= 51 ? 400 : 100 * (tier + 1), tier == 0 ? 0 : 50 * (tier + 1), 0);
			// p grows 4 per tier. A tier-2 sword (id 8) gets stats 12 and 24; a tier-2 helmet gets
			// 6 and 300.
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
			// Ids 20 and 21 are slot 0 and slot 1 of tier 5. Every other arm writes 2, meaning no
			// requirement.
			o.writeShort(id == 21 ? 1 : 2);
		}
		o.close();
		// Despite the .png name, this file is in the count-and-shorts format of ints(). Arm id i
		// maps to picture i.
		ints("ArmData.png", indexes(arms));

		// Skills, in groups of four levels: kind 0 costs MP (values[2]), kind 1 rage (values[4]).
		String[] skillNames = {
				"\u70c8\u706b\u672f", //烈火术
				"\u56de\u6625\u672f", //回春术
				"\u7834\u519b\u65a9" }; //破军斩
		// Row r describes skill name r and applies to ids 4r to 4r + 3.
		int[][] skillKinds = { { 0, 0 }, { 0, 3 }, { 1, 1 } }; // kind, targets
		o = file("SkillData.bin");
		o.writeShort(skillNames.length * 4);
		for (int s = 0; s < skillNames.length * 4; s++) {
			int lv = s % 4 + 1;
			int[] k = skillKinds[s / 4];
			o.writeUTF(skillNames[s / 4] + lv + "\u7ea7"); //级
			o.writeUTF(skillNames[s / 4] + "\uff0c\u5a01\u529b" + 20 * lv); //，威力
			o.writeShort(k[0]);
			// Values: power 20 * lv, targets, MP cost 5 * lv for kind 0, then 0, then rage cost 30
			// for kind 1. For example, 烈火术 level 3 (id 2) writes 60, 0, 15, 0, 0.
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
		// 14 potions plus one book per skill id gives 26 items, ids 0-25.
		int items = 14 + skillNames.length * 4;
		o.writeShort(items);
		for (int id = 0; id < items; id++) {
			if (id < 14) {
				// Potions cycle through the five kinds. From id 5 on, the name gets a suffix of id
				// / 5 + 1: id 7 is 大还丹2.
				int[] p = potionStats[id % potions.length];
				String name = potions[id % potions.length] + (id < potions.length ? "" : "" + (id / potions.length + 1));
				// Price is 30 + 20 * id and sell is 15 + 10 * id, except id 4, which sells for 0.
				// p[2] goes into goods' target field.
				goods(o, name, name + "\uff1a\u751f\u547d+" + p[0] + "\uff0c\u7cbe\u529b+" + p[1], //：生命+ ，精力+
						id, 0, 30 + 20 * id, id == 4 ? 0 : 15 + 10 * id, p[2]);
				shorts(o, p[0], p[1]);
				o.writeShort(0);
				o.writeShort(p[3]);
			} else {
				// A book's skill id is id - 14. For example, id 17 teaches skill 3, which is 烈火术
				// level 4.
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
		// The count must equal the number of mate() calls that follow.
		o.writeShort(3);
		// Each arms array lists one arm id per slot, with -1 for an empty slot. The skills are
		// skill ids: 0 is 烈火术 level 1, 8 is 破军斩 level 1, 4 is 回春术 level 1.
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
		// Records differ in length because of the UTF name, so each one's start is kept in
		// offsets.
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		int[] offsets = new int[monsterNames.length];
		for (int m = 0; m < monsterNames.length; m++) {
			// Offsets are counted from the first record, which sits after the 2-byte count in
			// MonsterData.bin. So monster m begins at byte offsets[m] + 2 of the file.
			offsets[m] = all.size();
			// Wrapping the same byte stream again per record loses nothing: all.size() already
			// counts every byte written by the earlier wrappers.
			DataOutputStream r = new DataOutputStream(all);
			r.writeUTF(monsterNames[m]);
			for (int k = 0; k < 6; k++) {
				r.writeShort(monsterStats[m][k]);
			}
			r.writeShort(monsterStats[m][6]);
			r.writeShort(monsterStats[m][7]);
			// Only the chief (m == 2) gets a skill, skill id 8. The others write an empty list,
			// which is count 0.
			shorts(r, m == 2 ? new int[] { 8 } : new int[0]);
		}
		o = file("MonsterData.bin");
		o.writeShort(monsterNames.length);
		o.write(all.toByteArray());
		o.close();
		ints("MonsterData.png", offsets);

		// The team a new game starts with: gold, members, items and arms (id, count).
		o = file("OwnTeam.bin");
		// Gold, then member ids 0 and 1.
		o.writeInt(500);
		shorts(o, 0, 1);
		// Items as (id, count). For example, 0 × 5 is five of potion 0. Ids 14, 15 and 17 are
		// skill books.
		pairs(o, 0, 5, 1, 3, 2, 2, 3, 1, 4, 1, 14, 1, 15, 1, 17, 1);
		// Arms as (id, count). Arm 20 needs job 0 and arm 21 needs race 1, which mates 0 and 1
		// meet.
		pairs(o, 8, 1, 20, 1, 21, 1, 40, 1);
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
		// No count is written for base and growth, so every mate must pass arrays of the same
		// length (seven here).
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

	// ---------------------------------------------------------------- maps, actors and scripts

	/** The story text of /r.bin: say() adds a line and gives its index for the scripts. */
	static java.util.List<String> story = new java.util.ArrayList<String>();

	static int say(String text) {
		// say() calls run in argument order while the script arrays are built, so indexes follow
		// the order the texts appear in the source.
		story.add(text);
		return story.size() - 1;
	}

	/** A figure strip: 8 frames (up, down, left, right, two each) of w x h, one colour. */
	static void figure(String name, int w, int h, int argb) throws IOException {
		// Eight frames of 16 x 24 make a 128 x 24 strip.
		cells(name, w, h, false, argb, argb, argb, argb, argb, argb, argb, argb);
	}

	/** A map file: tile strip, width, height, a tile a byte ('.' grass, '#' wall, '~' water, '=' path, 'D' door), solid tiles. */
	static void map(int n, String... rows) throws IOException {
		DataOutputStream o = file("m" + n);
		o.writeUTF("/tiles.png");
		// The width comes from row 0 alone, so every row must have that length.
		o.writeShort(rows[0].length());
		o.writeShort(rows.length);
		for (String row : rows) {
			for (char c : row.toCharArray()) {
				// Any character outside ".#~=D" gives indexOf -1, which writeByte stores as 0xFF.
				o.writeByte(".#~=D".indexOf(c));
			}
		}
		// The solid tile codes: 1 wall and 2 water.
		shorts(o, 1, 2);
		o.close();
	}

	static void rows(DataOutputStream o, int[][] rows) throws IOException {
		// Rows carry no length of their own. Every row of one table must have the table's fixed
		// width: slots 2, actors 7, triggers 3, doors 5. An empty table writes count 0 only.
		o.writeShort(rows.length);
		for (int[] row : rows) {
			for (int v : row) {
				o.writeShort(v);
			}
		}
	}

	/**
	 * A script file: entry slots (tile x, y), actors (unit, x, y, facing, kind 0 talk / 1 fight /
	 * 2 chest, target id, chest index), triggers (x, y, script), doors (x, y, map, slot, facing),
	 * then the scripts as {id, {type, data...}...} and the script the map starts with.
	 */
	static void script(int n, int[][] slots, int[][] actors, int[][] triggers, int[][] doors, int entry,
			int[][]... scripts) throws IOException {
		DataOutputStream o = file("s" + n);
		rows(o, slots);
		rows(o, actors);
		rows(o, triggers);
		rows(o, doors);
		o.writeShort(scripts.length);
		for (int[][] sc : scripts) {
			o.writeShort(sc[0][0]);
			// The command count excludes sc[0], which holds the script id.
			o.writeShort(sc.length - 1);
			for (int c = 1; c < sc.length; c++) {
				o.writeShort(sc[c][0]);
				// Each command's data length excludes its type.
				o.writeShort(sc[c].length - 1);
				for (int k = 1; k < sc[c].length; k++) {
					o.writeShort(sc[c][k]);
				}
			}
		}
		// -1 (written as 0xFFFF) means the map runs no script on arrival.
		o.writeShort(entry);
		o.close();
	}

	static void maps() throws IOException {
		// tiles: grass, wall, water, path, door
		cells("tiles.png", 16, 16, false, 0xFF3C8C3C, 0xFF707070, 0xFF2850B4, 0xFFC8AA6E, 0xFF784614);
		// /a: the units (0-2 the mates' walkers, then the actors), the portrait cards, the two effects
		int[] colours = { 0xFFD03030, 0xFF3050D0, 0xFFD0B020, 0xFFE0E0E0, 0xFF30B0B0, 0xFFD08020, 0xFFA06040,
				0xFF909090, 0xFF5050A0, 0xFF802080, 0xFFE0C000, 0xFF400040, 0xFFE080A0, 0xFFFFFFFF, 0xFF606060 };
		DataOutputStream o = file("a");
		// 15 units, one strip each.
		o.writeShort(colours.length);
		for (int i = 0; i < colours.length; i++) {
			figure("u" + i + ".png", 16, 24, colours[i]);
			o.writeUTF("/u" + i + ".png");
			o.writeShort(16);
			o.writeShort(24);
		}
		// Cards reuse the first nine unit colours.
		o.writeShort(9);
		for (int i = 0; i < 9; i++) {
			png("card" + i + ".png", 48, 56, colours[i] | 0xFF000000);
			o.writeUTF("/card" + i + ".png");
			o.writeShort(48);
			o.writeShort(56);
		}
		figure("act.png", 16, 16, 0xFFFFFF80);
		figure("emote.png", 16, 16, 0xFFFFFFFF);
		o.writeUTF("/act.png");
		o.writeShort(16);
		o.writeShort(16);
		o.writeUTF("/emote.png");
		o.writeShort(16);
		o.writeShort(16);
		o.close();
		// The actor comments below number actors from 3, after units 0-2 (the mates). elder and
		// soldier are those actor numbers.
		png("cg0.png", 200, 98, 0xFF402020);

		// map 0, the town: the party starts at slot 0; the door at the bottom leads to the woods
		map(0,
				"####################",
				"#..................#",
				"#..====........~~..#",
				"#..=..=........~~..#",
				"#..====............#",
				"#..................#",
				"#.......#####......#",
				"#.......#...#......#",
				"#.......#...#......#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#....==========....#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#.........D........#",
				"####################");
		// Actor numbers as the actor comments count them, used as data in the script commands.
		int elder = 3, soldier = 8;
		// The door at (10, 22) sits on row 22's 'D' and leads to slot 0 of map 1, at (10, 2), just
		// below that map's door. Map 1's door leads back to slot 1 here, at (10, 21).
		script(0,
				new int[][] { { 10, 10 }, { 10, 21 } },
				new int[][] {
						{ 3, 10, 8, 1, 0, 1, 0 }, // 3 the elder
						{ 4, 5, 5, 1, 0, 2, 0 }, // 4 the guide
						{ 5, 14, 10, 2, 0, 3, 0 }, // 5 Xiaohu
						{ 6, 3, 14, 3, 0, 4, 0 }, // 6 the shopkeeper
						{ 7, 16, 14, 1, 0, 5, 0 }, // 7 the save stone
						{ 8, 6, 18, 1, 0, 6, 0 }, // 8 the soldier
						{ 12, 16, 18, 1, 0, 7, 0 }, // 9 Xiaohu's mother
						{ 13, 2, 20, 3, 0, 90, 0 }, // 10 the immortal
						{ 13, 3, 20, 3, 0, 91, 0 }, // 11 the thief master
						{ 13, 4, 20, 3, 0, 92, 0 } }, // 12 the peddler
				new int[0][],
				new int[][] { { 10, 22, 1, 0, 1 } },
				0,
				new int[][] { { 0 }, // the opening, once
						{ 43, 0, 0 }, { 100, 0, 0, 11 }, { 44, 0, 0 },
						{ 62, 11, 2, 3 }, { 64, say("\u4e1c\u6c49\u672b\u5e74\uff0c\u5929\u4e0b\u5927\u4e71"), 15 }, { 1, 20 }, { 63, 11, 2, 3 }, //东汉末年，天下大乱
						{ 6 }, { 7 },
						{ 2, say("\u5b69\u5b50\u4eec\uff0c\u4f60\u4eec\u7ec8\u4e8e\u9192\u4e86\u3002\u5230\u6211\u8fd9\u91cc\u6765\u3002"), elder, 1 }, //孩子们，你们终于醒了。到我这里来。
						{ 68, say("\u4e0e\u6751\u4e2d\u957f\u8001\u8c08\u8bdd") } }, //与村中长老谈话
				new int[][] { { 1 }, // the elder gives, if taken
						{ 67, 0, elder, 6 },
						{ 2, say("\u957f\u8001\uff1a\u8fd9\u4e9b\u4e1c\u897f\u4f60\u4eec\u5e26\u4e0a\u5427\u3002"), elder, 1 }, //长老：这些东西你们带上吧。
						{ 13, 1, say("\u6536\u4e0b\u957f\u8001\u7684\u793c\u7269\u5417\uff1f") }, //收下长老的礼物吗？
						{ 100, 1, 0, 8 },
						{ 14, 0, 2 }, { 54, 0, 100, 2 }, { 15, 4, 50 }, { 101, 9 },
						{ 3, say("\u957f\u8001\u53f9\u4e86\u53e3\u6c14\u3002"), 0, 10 } }, //长老叹了口气。
				new int[][] { { 2 }, // the guide leads to the fort
						{ 2, say("\u5411\u5bfc\uff1a\u5317\u5c71\u8425\u5be8\u5c31\u5728\u524d\u65b9\uff0c\u8981\u53bb\u5417\uff1f"), 4, 1 }, //向导：北山营寨就在前方，要去吗？
						{ 13, 3, say("\u524d\u5f80\u5317\u5c71\u8425\u5be8\uff1f") }, //前往北山营寨？
						{ 100, 3, 0, 4 },
						{ 8, 2 } },
				new int[][] { { 3 }, // Xiaohu joins
						{ 2, say("\u77f3\u5c0f\u864e\uff1a\u5e26\u4e0a\u6211\u5427\uff01"), 5, 1 }, //石小虎：带上我吧！
						{ 34, 2 }, { 50, 5 }, { 16, 2, 5, 5 }, { 36, 3 }, { 51, 0 },
						{ 52, 2, 12, 16, 6, 8800, 400, 160, 50 } },
				new int[][] { { 4 }, { 103, 0, 1 } }, // the shop
				new int[][] { { 5 }, { 102 } }, // the save stone
				new int[][] { { 6 }, // the soldier drills
						{ 2, say("\u58eb\u5175\uff1a\u770b\u6211\u64cd\u7ec3\uff01"), 7, 1 }, //士兵：看我操练！
						{ 42, 6, soldier },
						{ 46, 6, 32, 4, 3 }, { 30 },
						{ 60, 8, 32, 4, 2 }, { 30 },
						{ 4, 8, 64, 288, 4, 0, 1, 0 }, { 30 },
						{ 45, 6, 1 }, { 59, 8, 1 },
						{ 53, 8 }, { 5, 0, 160, 1 },
						{ 55, 7 }, { 56, 7, 0, 50, 8 }, { 100, 8, 0, 17 },
						{ 3, say("\u6b63\u9762\uff01"), 3, 10 }, { 101, 18 }, //正面！
						{ 3, say("\u53cd\u9762\uff01"), 4, 10 }, //反面！
						{ 9, 9, 0 }, { 10, 10, 0 },
						{ 11, 2 }, { 38, 11 }, { 2, say("\u4f60\u7684\u7b49\u7ea7\u662f"), 11, 1 }, //你的等级是
						{ 12, 3 }, { 2, say("\u4f60\u62bd\u5230\u4e86"), 12, 1 }, //你抽到了
						{ 41, 0, 6, 6 }, { 66, 1, 8, 6 },
						{ 18, 6, 1, 96, 288 }, { 32, 6 }, { 49, 8, 1, 96, 288 }, { 50, 8 }, { 49, 8, 1, 96, 288 },
						{ 57, 1, 0, 12 }, { 58, 1, 4 },
						{ 70, 0 }, { 70, 1 }, { 61 }, { 48 } },
				new int[][] { { 7 }, // Xiaohu's mother calls him home
						{ 2, say("\u77f3\u6bcd\uff1a\u5c0f\u864e\uff0c\u5feb\u56de\u5bb6\uff01"), 6, 1 }, //石母：小虎，快回家！
						{ 35, 2 } },
				new int[][] { { 90 }, // the flying art, paid
						{ 13, 16, say("\u4ed9\u4eba\uff1a\u4f20\u4f60\u817e\u4e91\u9a7e\u96fe\u4e4b\u672f\u3002") }, { 40, 16 } }, //仙人：传你腾云驾雾之术。
				new int[][] { { 91 }, // the empty hand, paid
						{ 13, 17, say("\u795e\u5077\uff1a\u4f20\u4f60\u5999\u624b\u7a7a\u7a7a\u4e4b\u672f\u3002") }, { 39, 17 } }, //神偷：传你妙手空空之术。
				new int[][] { { 92 }, // the peddler's offer, paid
						{ 25, 18, say("\u8d27\u90ce\uff1a\u5f00\u542f\u5168\u90e8\u5b9d\u7269\u3002") } }); //货郎：开启全部宝物。

		// map 1, the woods: two bandits, a chest and a cold clearing; the door at the top leads home
		map(1,
				"####################",
				"#.........D........#",
				"#..................#",
				"#...###.......###..#",
				"#...###.......###..#",
				"#..................#",
				"#.......~~~~.......#",
				"#.......~~~~.......#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"####################");
		// Entry -1: no start script. Trigger (10, 12) runs script 10 on the water.
		script(1,
				new int[][] { { 10, 2 } },
				new int[][] {
						{ 9, 5, 9, 1, 1, 0, 0 }, // 3 a bandit
						{ 9, 14, 9, 1, 1, 0, 0 }, // 4 a bandit
						{ 10, 17, 2, 1, 2, 2, 0 } }, // 5 a chest
				new int[][] { { 10, 12, 10 } },
				new int[][] { { 10, 1, 0, 1, 0 } },
				-1,
				new int[][] { { 10 }, // the cold clearing, once
						{ 43, 13, 1 }, { 100, 13, 0, 5 }, { 44, 0, 1 },
						{ 3, say("\u4e00\u9635\u5bd2\u98ce\u5439\u8fc7\uff0c\u4f60\u62fe\u5230\u4e86\u4e1c\u897f\u3002"), 0, 10 }, { 14, 1, 1 } }); //一阵寒风吹过，你拾到了东西。

		// map 2, the fort: the chief fights at once; the chronicler ends the story
		map(2,
				"###############",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"#.............#",
				"###############");
		// Entry 20 runs the chief's battle script on arrival. Map 2 is 15 x 20 tiles.
		script(2,
				new int[][] { { 7, 16 } },
				new int[][] {
						{ 11, 7, 5, 1, 0, 21, 0 }, // 3 the chief
						{ 14, 10, 12, 2, 0, 22, 0 } }, // 4 the chronicler
				new int[0][],
				new int[0][],
				20,
				new int[][] { { 20 }, // the chief's battle, once
						{ 43, 14, 2 }, { 100, 14, 0, 9 }, { 44, 0, 2 },
						{ 2, say("\u8d3c\u9996\uff1a\u6b64\u8def\u4e0d\u901a\uff01"), 8, 2 }, //贼首：此路不通！
						{ 31, 1, 15 }, { 100, 15, 0, 8 },
						{ 3, say("\u5927\u83b7\u5168\u80dc\uff01"), 3, 10 }, { 101, 9 }, //大获全胜！
						{ 3, say("\u8d25\u4e0b\u9635\u6765\u2026\u2026"), 2, 10 } }, //败下阵来……
				new int[][] { { 21 }, { 2, say("\u8d3c\u9996\uff1a\u6211\u8ba4\u8f93\u4e86\u3002"), 8, 1 } }, //贼首：我认输了。
				new int[][] { { 22 }, // the end of the story
						{ 69, say("\u6c5f\u6e56\u8def\u8fdc|\u540e\u4f1a\u6709\u671f"), 1, 3 }, //江湖路远|后会有期
						{ 71, 0, say("\u4e00\u6bb5\u4f20\u5947\u5c31\u6b64\u843d\u5e55") }, //一段传奇就此落幕
						{ 19, say("\u5168\u5267\u7ec8|\u611f\u8c22\u6e38\u73a9") } }); //全剧终|感谢游玩

		// Written last, after every say() in the scripts above. A text added later would not reach
		// r.bin.
		DataOutputStream r = file("r.bin");
		r.writeShort(story.size());
		for (String s : story) {
			r.writeUTF(s);
		}
		r.close();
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
		/**
		 * Items go to a buffer first, because write() needs count before the items.
		 */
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
			// Only item() and the helpers that write their own header count an item. Body writers
			// such as listBody add none, so each header must be followed by exactly one body.
			count++;
			o.writeShort(x);
			o.writeShort(y);
			o.writeShort(w);
			o.writeShort(h);
			// A true flag here is followed by period, start and end. The helpers that write false
			// here write none of them.
			o.writeBoolean(true);
			o.writeShort(period);
			o.writeShort(start);
			o.writeShort(end);
			// The loop flag is set only when a period is given.
			o.writeBoolean(period > 0);
			o.writeBoolean(false);
			// grow is (start, end, dw, dh): four shorts.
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
			// An end of 32000 keeps the item shown for the whole panel.
			return item(x, y, w, h, 0, 32000, 0, null);
		}

		Panel rect(int x, int y, int w, int h, int color, boolean fill) throws IOException {
			item(x, y, w, h);
			o.writeShort(1);
			o.writeInt(color);
			o.writeBoolean(fill);
			return this;
		}

		/** A filled box with a gold frame. */
		Panel box(int x, int y, int w, int h, int fill) throws IOException {
			// Two items, the fill and then the frame, so a box takes two item indexes.
			return rect(x, y, w, h, fill, true).rect(x, y, w, h, GOLD, false);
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
			// rows is at least 1, so an empty text still has a row to fill at run time.
			return listBody(x, y, color, color, align, Math.max(1, lines.length), -1, lines);
		}

		/** A list whose cursor picks the highlighted line. */
		Panel menu(int x, int y, int w, int rowH, int rows, int cursor, String... lines) throws IOException {
			item(x, y, w, rowH);
			// align 2 centres the labels.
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

		/**
		 * Call only after all items are added, since count and the buffer are copied as they
		 * stand.
		 */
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
		// Images are numbered by their place in this list; that number is the img argument of
		// image() and icons().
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
		// Adds two items, left then right. The right label ends at x 236, aligned right.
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
		// logo items: 0 and 1 the white rects, 2 and 3 the images.
		layer("logo.bin", new String[] { "/logo.png" }, logo, sound);

		// /load.bin: 0 the loading screen; item 3 holds the tip
		Panel load = new Panel(11, false, 0)
				.rect(0, 0, 240, 320, BLACK, true)
				.text(0, 150, 240, 20, WHITE, 2, "\u8f7d\u5165\u4e2d\u2026\u2026") //载入中……
				.item(20, 180, 200, 6, 0, 32000, 0, new int[] { 0, 11, 18, 6 });
		// The rect body (type 1, colour, filled) of the grown item header above.
		load.o.writeShort(1);
		load.o.writeInt(GOLD);
		load.o.writeBoolean(true);
		// An empty tip at item 3, filled at run time.
		load.text(10, 260, 220, 20, GREY, 2, "");
		layer("load.bin", new String[0], load);

		// /cover.bin: 0 the cover, 1 the title menu (item 4 the cells, item 5 the labels, both on
		// cursor 0), 2 help (item 3 the page, 4 and 5 the more arrows), 3 about, 4 sound settings
		Panel cover = new Panel(1000, true, 0)
				.image(0, 0, 240, 320, 0, 0, 0)
				.item(0, 250, 240, 20, 0, 5, 10, null)
				.listBody(0, 250, WHITE, WHITE, 2, 1, -1, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed"); //按任意键继续
		// Items: 0 image, 1-2 box, 3 heading, 4 cells, 5 labels, 6-7 soft keys.
		Panel title = new Panel(0, false, 1, 0)
				.image(0, 0, 240, 320, 0, 0, 0)
				.box(60, 120, 120, 130, BLACK)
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
		// Item 3, the help page, follows items 0-2 (the rect, heading and back label).
		help.item(10, 34, 220, 18);
		// Fourteen empty lines give the page its 14 rows.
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
		// Panel order here is the panel number: cover 0, title 1, help 2, about 3, settings 4.
		layer("cover.bin", new String[] { "/cover.png", "/menu.png" }, cover, title, help, about, settings);
		sysui();
		battleLayer();
	}

	// ---------------------------------------------------------------- /sysui.bin: map, scripts, menus

	/**
	 * /sysui.bin, the panels GameController draws on the map, in scripts and in the menus. Each
	 * panel's item indexes are the ones GameController and the WidgetView setters it calls touch;
	 * unused indexes before them are spacers. GameController moves every cursors[0] itself, so no
	 * panel has cursors that paint() moves.
	 */
	static void sysui() throws IOException {
		int bg = 0x102040; // menu background
		int box = 0x203868; // popup boxes
		int paper = 0xF0E6C8; // boxes whose text colour may be black (setMessage, dialogue)
		int edge = 0x806040;
		int red = 0xE03030;
		int blue = 0x3060E0;
		sysuiArt();
		// Image numbers by place: 0 num, 1 tabs, 2 keys, 3 arrow, 4 mark, 5 face, 6 name, 7 row, 8
		// dot, 9 mute.
		String[] images = { "/num.png", "/tabs.png", "/keys.png", "/arrow.png", "/mark.png", "/face.png", "/name.png",
				"/row.png", "/dot.png", "/mute.png" };

		// 0: the menu background and the tabs of nodes 1-5 (cursor 0 = node - 1)
		Panel tabs = new Panel(0, false, 1)
				.rect(0, 0, 240, 320, bg, true);
		// Item 1 is the tab row: 48 x 24 cells of tabs.png, whose selected row starts at y 24.
		uiRow(tabs, 0, 0, 48, 24, 1, 24, 5, 0, 0, 1, 2, 3, 4);
		tabs.rect(0, 24, 240, 0, GOLD, false);

		// 1 and 7: a member (setMateInfo): 13 HP, 14 MP, 15 level, 16 face, 17 name
		Panel first = memberCard(30, box);
		Panel second = memberCard(116, box);

		// 2: a member's stats (setMateStats): 1 attack range, 2 defence, 3 dodge, 4 hit, 5 speed
		Panel stats = new Panel(0, false, 1)
				.text(16, 124, 60, 22, WHITE, 0,
						"\u653b\u51fb", //攻击
						"\u9632\u5fa1", //防御
						"\u95ea\u907f", //闪避
						"\u547d\u4e2d", //命中
						"\u901f\u5ea6"); //速度
		for (int k = 0; k < 5; k++) {
			// The five numbers are items 1-5, after the five labels' single text item 0. Each sits
			// 5 px below its label's row.
			uiNumber(stats, 80, 129 + 22 * k, 9);
		}
		stats.rect(4, 116, 232, 176, GOLD, false);

		// 3: the arms worn (setEquipmentNames: item 1, one row a slot; cursor 0 = slot)
		Panel arms = new Panel(0, false, 1);
		// Item 0 holds the slot names, item 1 the arm names, item 2 the frame.
		uiList(arms, 16, 126, 60, 24, 0, WHITE, GOLD, 0, 4, 0, null,
				"\u6b66\u5668", //武器
				"\u62a4\u7532", //护甲
				"\u5934\u76d4", //头盔
				"\u9970\u54c1"); //饰品
		uiList(arms, 80, 126, 144, 24, 0, WHITE, GOLD, 0, 4, 0, null, "", "", "", "");
		arms.rect(4, 116, 232, 176, GOLD, false);

		// 4: the skills (setSkillNames: item 0 the names, item 1 the more arrow; cursor 0)
		Panel skills = new Panel(0, false, 1);
		uiList(skills, 16, 122, 208, 20, 0, WHITE, GOLD, 0, 7, 0, null, "");
		// Item 1: frame 1 of arrow.png (image 3), the down arrow.
		skills.icons(114, 274, 12, 12, 3, 0, 1, -1, 1)
				.rect(4, 116, 232, 176, GOLD, false);

		// 5: the bag or the shop's goods (names, counts or prices, more arrow at item 2; cursor 0 = row)
		Panel goods = new Panel(0, false, 1);
		uiList(goods, 14, 36, 140, 20, 0, WHITE, GOLD, 0, 11, 0, null, "");
		// Item 1 holds counts or prices, aligned right (align 1).
		uiList(goods, 150, 36, 76, 20, 0, WHITE, GOLD, 1, 11, 0, null, "");
		goods.icons(114, 274, 12, 12, 3, 0, 1, -1, 1)
				.rect(4, 30, 232, 262, GOLD, false);

		// 6: the story chapters (setMenu: item 0 the names, item 1 the more arrow; cursor 0)
		Panel chapters = new Panel(0, false, 1);
		uiList(chapters, 14, 36, 212, 20, 0, WHITE, GOLD, 2, 11, 0, null, "");
		chapters.icons(114, 274, 12, 12, 3, 0, 1, -1, 1)
				.rect(4, 30, 232, 262, GOLD, false);

		// 7: the second member, 8: gold and the first member's exp (setExp: 8 exp, 10 gold)
		Panel gold = new Panel(0, false, 1)
				.box(4, 206, 232, 60, box)
				.text(14, 212, 50, 22, WHITE, 0, "\u7ecf\u9a8c") //经验
				.text(14, 238, 50, 22, WHITE, 0, "\u91d1\u94b1"); //金钱
		// Items 0-1 are the box and 2-3 the labels. Spacers 4-7 put the exp number at 8, spacer 9
		// puts gold at 10.
		uiSpacer(gold);
		uiSpacer(gold);
		uiSpacer(gold);
		uiSpacer(gold);
		uiNumber(gold, 64, 217, 11);
		uiSpacer(gold);
		uiNumber(gold, 64, 243, 9);

		// 9: the soft keys of the full-screen menus and the script choices (label ids at items 1, 2)
		Panel keys = new Panel(0, false, 1)
				.rect(0, 296, 240, 24, BLACK, true)
				.icons(2, 298, 56, 20, 2, 0, 1, -1, 2)
				.icons(182, 298, 56, 20, 2, 0, 1, -1, 1)
				.rect(0, 296, 240, 0, GOLD, false);

		// 10: the option popup (setOptions: three items a row for 4 rows, 12 the texts; markRange:
		// 13 the marks, frame 0 marked; cursor 0 = row)
		Panel options = new Panel(0, false, 1);
		// Each row adds three items (two for the box, one for the mark's ground), so four rows
		// fill items 0-11.
		for (int r = 0; r < 4; r++) {
			options.box(50, 112 + 24 * r, 140, 24, box)
					.rect(54, 116 + 24 * r, 16, 16, bg, true);
		}
		uiList(options, 70, 112, 116, 24, 0, WHITE, GOLD, 2, 4, 0, null, "");
		// Item 13: four rows of mark.png (image 4), all on frame 1, unmarked.
		options.icons(54, 112, 16, 24, 4, 0, 4, 0, 1, 1, 1, 1);

		// 11: a page of text (setWrappedText: item 3)
		Panel page = new Panel(0, false, 1)
				.box(16, 56, 208, 212, box);
		// Box items 0-1 and this spacer at 2 put the text at item 3.
		uiSpacer(page);
		uiList(page, 26, 64, 196, 18, 0, WHITE, WHITE, 0, 11, -1, null, "");

		// 12: how many to buy or sell (setTrade: 3 the name, 8 the price, 9 the total, 10 count/most;
		// cursor 0 = count)
		Panel trade = new Panel(0, false, 1)
				.box(30, 100, 180, 100, box)
				.rect(40, 126, 160, 0, GOLD, false)
				.text(30, 106, 180, 18, GOLD, 2, "")
				.text(44, 132, 60, 20, WHITE, 0, "\u5355\u4ef7") //单价
				.text(44, 154, 60, 20, WHITE, 0, "\u6570\u91cf") //数量
				.text(44, 176, 60, 20, WHITE, 0, "\u603b\u4ef7") //总价
				.text(170, 154, 30, 20, GOLD, 0, "\u25b2\u25bc"); //▲▼
		// Call order sets the indexes, not the screen order: price 8 (y 136), total 9 (y 180),
		// count 10 (y 158).
		uiNumber(trade, 100, 136, 8);
		uiNumber(trade, 100, 180, 8);
		uiNumber(trade, 100, 158, 8);

		// 13: what an arm changes (compareArm: item 3 six rows, item 4 the more mark)
		Panel compare = new Panel(0, false, 1)
				.box(30, 70, 180, 152, box)
				.text(44, 78, 90, 22, WHITE, 0,
						"\u6700\u5c0f\u653b\u51fb", //最小攻击
						"\u6700\u5927\u653b\u51fb", //最大攻击
						"\u9632\u5fa1", //防御
						"\u547d\u4e2d", //命中
						"\u95ea\u907f", //闪避
						"\u751f\u547d"); //生命
		// Item 3, after the box (0-1) and the six labels, which share text item 2.
		uiList(compare, 130, 78, 66, 22, 0, GOLD, GOLD, 1, 6, -1, null, "", "", "", "", "", "");
		compare.text(114, 206, 12, 14, GOLD, 2, "\u25bc"); //▼

		// 14: one message line (setStatusText, setMessage: item 3, both colours)
		Panel message = new Panel(0, false, 1)
				.rect(8, 142, 224, 34, paper, true)
				.rect(8, 142, 224, 34, edge, false);
		uiSpacer(message);
		uiList(message, 8, 150, 224, 18, 0, BLACK, BLACK, 2, 1, 0, null, "");

		// 15: the team's HP and MP after an item (updateHpBars: 3 a frame a member, 4 the labels,
		// 5-10 the HP and MP bars of three members, 52 px full)
		Panel status = new Panel(0, false, 1)
				.box(20, 88, 200, 156, box)
				.text(20, 94, 200, 18, GOLD, 2, "\u961f\u4f0d\u72b6\u6001") //队伍状态
				.icons(28, 114, 184, 40, 7, 0, 3, -1, 0, 0, 0);
		// Items: 0-1 box, 2 heading, 3 row frames, 4 labels. The bars begin at item 5.
		uiList(status, 36, 114, 40, 20, 0, WHITE, WHITE, 0, 6, -1, null,
				"\u751f\u547d", "\u7cbe\u529b", "\u751f\u547d", "\u7cbe\u529b", "\u751f\u547d", "\u7cbe\u529b"); //生命 精力 生命 精力 生命 精力
		// Two members give bars 5-8 (HP, MP, HP, MP). The hidden pair below is 9-10.
		for (int r = 0; r < 2; r++) {
			status.rect(84, 120 + 40 * r, 52, 8, red, true)
					.rect(84, 140 + 40 * r, 52, 8, blue, true);
		}
		// the third member's bars start hidden: updateHpBars shows them only for a third member
		uiHiddenBar(status, 84, 200, red);
		uiHiddenBar(status, 84, 220, blue);

		// 16: a yes/no question of a script (setWrappedText: item 3), drawn with 9
		Panel question = new Panel(0, false, 1)
				.box(4, 168, 232, 124, box);
		uiSpacer(question);
		uiList(question, 14, 176, 212, 18, 0, WHITE, WHITE, 0, 6, -1, null, "");

		// 17: a story chapter (setDualPagedText, showDualPage: item 3 the shadow, item 4 the text)
		Panel story = new Panel(0, false, 1)
				.box(12, 30, 216, 256, box);
		uiSpacer(story);
		// The shadow at item 3 is the same list 1 px down and right, in black.
		uiList(story, 23, 39, 200, 18, 0, BLACK, BLACK, 0, 13, -1, null, "");
		// Item 4, drawn over the shadow.
		uiList(story, 22, 38, 200, 18, 0, WHITE, WHITE, 0, 13, -1, null, "");

		// 18: the dialogue box (item 4 two lines in colours[4][0]); the speaker's card stands
		// above its left end
		Panel dialogue = new Panel(9, true, 1)
				.rect(4, 264, 232, 52, paper, true)
				.rect(4, 264, 232, 52, edge, false);
		uiSpacer(dialogue);
		// Item 3 shows on frames 0-4 of every 10. The panel loops frames 0-9, so the arrow blinks.
		dialogue.item(222, 302, 12, 12, 0, 4, 10, null);
		dialogue.listBody(222, 302, edge, edge, 0, 1, -1, "\u25bc"); //▼
		// Item 4: two rows of 22 px.
		uiList(dialogue, 10, 268, 222, 22, 0, BLACK, BLACK, 0, 2, -1, null, "", "");

		// 19: the map's title plate (setTitle: item 4)
		Panel title = new Panel(0, false, 1)
				.box(2, 2, 90, 19, bg);
		// Items 0-1 are the box; these two spacers put the title at item 4.
		uiSpacer(title);
		uiSpacer(title);
		uiList(title, 2, 3, 90, 18, 0, WHITE, WHITE, 2, 1, -1, null, "");

		// 20: the fade to black, 16 blinds closing over frameCount frames (played backwards to open)
		Panel fade = new Panel(10, false, 1);
		// Sixteen 20 px blinds cover all 320 px of the screen.
		for (int k = 0; k < 16; k++) {
			fade.item(0, 20 * k, 240, 20, 0, 32000, 0, new int[] { 0, 10, 240, 2 });
			// The rect body (type 1, colour, filled) for the header item() just wrote.
			fade.o.writeShort(1);
			fade.o.writeInt(BLACK);
			fade.o.writeBoolean(true);
		}

		// 21: the banner of a script: item 4's lines are shown one pixel a frame, 18 + gap a line,
		// as listEnd counts
		Panel banner = new Panel(32000, false, 1)
				.rect(0, 0, 240, 320, BLACK, true);
		uiSpacer(banner);
		uiSpacer(banner);
		uiSpacer(banner);
		uiList(banner, 10, 100, 220, 18, 2, WHITE, WHITE, 2, 10, -1, new int[] { 0, 32000, 220, 1 }, "");

		// 22: the system menu, in the order of nodes 41-46 (entry 3 is set at run time; cursor 0)
		Panel system = new Panel(0, false, 1)
				.box(60, 76, 120, 184, box)
				.text(60, 82, 120, 18, GOLD, 2, "\u7cfb\u7edf\u83dc\u5355"); //系统菜单
		// Item 3 in system, after the box (0-1) and the heading (2).
		uiList(system, 60, 108, 120, 24, 0, WHITE, GOLD, 2, 6, 0, null,
				"\u53cc\u500d\u7ecf\u9a8c", //双倍经验
				"\u53cc\u500d\u91d1\u94b1", //双倍金钱
				"\u7ee7\u7eed\u6e38\u620f", //继续游戏
				"\u5173\u95ed\u97f3\u4e50", //关闭音乐
				"\u8bfb\u53d6\u8fdb\u5ea6", //读取进度
				"\u8fd4\u56de\u6807\u9898"); //返回标题

		// 23: the soft keys over popups and the map (label ids at items 0, 1)
		Panel popupKeys = new Panel(0, false, 1)
				.icons(2, 298, 56, 20, 2, 0, 1, -1, 2)
				.icons(182, 298, 56, 20, 2, 0, 1, -1, 1);

		// 24: the shop (node 48: the goods, the arm on show, leave; cursor 0)
		Panel shop = new Panel(0, false, 1)
				.rect(0, 0, 240, 320, bg, true)
				.text(0, 4, 240, 18, GOLD, 2, "\u5546\u5e97") //商店
				.box(60, 110, 120, 84, box);
		// Items 3 to 5 are soft keys 3 (left) and 4 (right).
		uiList(shop, 60, 116, 120, 24, 0, WHITE, GOLD, 2, 3, 0, null,
				"\u8d2d\u4e70\u7269\u54c1", //购买物品
				"\u795e\u5175\u5c55\u793a", //神兵展示
				"\u79bb\u5f00\u5546\u5e97"); //离开商店
		softKeys(shop, OK, BACK);

		// 25: the shop's background and title (setColoredText: item 4)
		Panel shopTitle = new Panel(0, false, 1)
				.rect(0, 0, 240, 320, bg, true)
				.rect(0, 24, 240, 0, GOLD, false);
		uiSpacer(shopTitle);
		uiSpacer(shopTitle);
		// Item 4, after rects 0-1 and spacers 2-3.
		uiList(shopTitle, 0, 4, 240, 18, 0, GOLD, GOLD, 2, 1, -1, null, "");

		// 26: the arm on show (setGoodsPreview: 0 the description, 3 the picture, 4 and 5 its
		// sparks, 6 the price)
		Panel preview = new Panel(0, false, 1);
		// Item 0, the description, four rows.
		uiList(preview, 20, 172, 200, 18, 0, WHITE, WHITE, 0, 4, -1, null, "");
		preview.text(20, 254, 50, 20, WHITE, 0, "\u4ef7\u683c") //价格
				.rect(59, 39, 121, 121, GOLD, false)
				.image(60, 40, 120, 120, -1, 0, 0);
		// Items 4 and 5. At speed / 16 px a frame, 12 sparks rise 2 px a frame here and 6 rise 3
		// px a frame below.
		uiParticles(preview, 60, 40, 120, 120, 8, 6, 6, 12, 32);
		uiParticles(preview, 60, 40, 120, 120, 8, 6, 6, 6, 48);
		// Item 6, the price, after label 1, frame 2, picture 3 and the two spark layers.
		uiList(preview, 70, 254, 120, 20, 0, WHITE, WHITE, 0, 1, -1, null, "");

		// 27: the mark shown while the music is stopped (bgmStopped)
		Panel mute = new Panel(0, false, 1)
				.image(212, 62, 24, 24, 9, 0, 0);

		// This order is the panel number used in the comments above: second is panel 7, between
		// chapters (6) and gold (8).
		layer("sysui.bin", images, tabs, first, stats, arms, skills, goods, chapters, second, gold, keys, options,
				page, trade, compare, message, status, question, story, dialogue, title, fade, banner, system,
				popupKeys, shop, shopTitle, preview, mute);
	}

	/** Panels 1 and 7: a member card at y. */
	static Panel memberCard(int y, int fill) throws IOException {
		Panel p = new Panel(0, false, 1)
				.box(4, y, 232, 80, fill)
				.box(10, y + 6, 44, 44, BLACK)
				.text(150, y + 8, 40, 18, WHITE, 0, "\u7b49\u7ea7") //等级
				.text(60, y + 32, 40, 18, WHITE, 0, "\u751f\u547d") //生命
				.text(60, y + 54, 40, 18, WHITE, 0, "\u7cbe\u529b"); //精力
		// Six spacers, items 7-12, after the 2 + 2 box items and the three labels. They put the
		// numbers at 13-15.
		for (int k = 7; k < 13; k++) {
			uiSpacer(p);
		}
		uiNumber(p, 104, y + 35, 9);
		uiNumber(p, 104, y + 57, 9);
		// Item 15: level, three glyphs.
		uiNumber(p, 190, y + 11, 3);
		// Item 16: the face (image 5, 40 x 40). Item 17: the name plate (image 6, 80 x 18).
		return p.icons(12, y + 8, 40, 40, 5, 0, 1, -1, 0)
				.icons(60, y + 8, 80, 18, 6, 0, 1, -1, 0);
	}

	/** A 52 x 8 bar (type 1, filled) with no visibility window: hidden until flags[i][0] is set. */
	static void uiHiddenBar(Panel p, int x, int y, int color) throws IOException {
		p.count++;
		p.o.writeShort(x);
		p.o.writeShort(y);
		p.o.writeShort(52);
		p.o.writeShort(8);
		// The first flag false means none of the period, start and end shorts that item() writes
		// after its true flag.
		for (int k = 0; k < 4; k++) {
			p.o.writeBoolean(false);
		}
		p.o.writeShort(1);
		p.o.writeInt(color);
		p.o.writeBoolean(true);
	}

	/** An item that is never drawn (no visibility window, type 12): it only holds an index. */
	static void uiSpacer(Panel p) throws IOException {
		// Four zero shorts for x, y, w and h. Then the four flags false, so nothing else of the
		// header follows.
		p.count++;
		for (int k = 0; k < 4; k++) {
			p.o.writeShort(0);
		}
		for (int k = 0; k < 4; k++) {
			p.o.writeBoolean(false);
		}
		p.o.writeShort(12);
	}

	/** A vertical text list of rows rows, rowH + gap apart; grow (start, end, dw, dh) reveals it. */
	static Panel uiList(Panel p, int x, int y, int w, int rowH, int gap, int color, int sel, int align, int rows,
			int cursor, int[] grow, String... lines) throws IOException {
		// The item's height is one row. rows and gap set the list's full extent.
		p.item(x, y, w, rowH, 0, 32000, 0, grow);
		p.o.writeShort(4);
		p.o.writeShort(x);
		p.o.writeShort(y);
		p.o.writeInt(color);
		p.o.writeInt(sel);
		p.o.writeBoolean(true);
		p.o.writeShort(gap);
		p.o.writeShort(align);
		p.o.writeShort(rows);
		p.o.writeShort(cursor);
		p.o.writeShort(lines.length);
		for (String s : lines) {
			p.o.writeUTF(s);
		}
		return p;
	}

	/** A horizontal icon list (type 3) of w x h cells of image img; the selected cell comes from row selY. */
	static Panel uiRow(Panel p, int x, int y, int w, int h, int img, int selY, int cells, int cursor, int... frames)
			throws IOException {
		p.item(x, y, w, h);
		p.o.writeShort(3);
		p.o.writeShort(img);
		p.o.writeShort(x);
		p.o.writeShort(y);
		p.o.writeShort(0);
		p.o.writeShort(0);
		p.o.writeShort(0);
		p.o.writeShort(selY);
		// false makes the row horizontal; icons() writes true for a vertical list.
		p.o.writeBoolean(false);
		p.o.writeShort(0);
		p.o.writeShort(0);
		p.o.writeShort(cells);
		p.o.writeShort(cursor);
		shorts(p.o, frames);
		return p;
	}

	/** Up to cells number glyphs of /num.png (image 0), set by setNumber and setFraction. */
	static Panel uiNumber(Panel p, int x, int y, int cells) throws IOException {
		// 8 x 12 cells, matching the glyph size of num.png. It works only in layouts whose image 0
		// is /num.png. Cursor -1 and no frames until set.
		return uiRow(p, x, y, 8, 12, 0, 0, cells, -1);
	}

	/** Particles (type 13, format 0) rising through the box at speed/16 px a frame; the sprite is sw x sh. */
	static Panel uiParticles(Panel p, int x, int y, int w, int h, int img, int sw, int sh, int count, int speed)
			throws IOException {
		p.item(x, y, w, h);
		p.o.writeShort(13);
		p.o.writeShort(img);
		p.o.writeShort(0);
		p.o.writeShort(0);
		p.o.writeShort(sw);
		p.o.writeShort(sh);
		p.o.writeShort(0);
		p.o.writeShort(count);
		p.o.writeShort(0);
		p.o.writeShort(speed);
		p.o.writeShort(0);
		p.o.writeShort(-1);
		p.o.writeShort(0);
		p.o.writeShort(0);
		// One (0, 0) pair per particle.
		for (int k = 0; k < count; k++) {
			p.o.writeShort(0);
			p.o.writeShort(0);
		}
		return p;
	}

	/** Centred Java2D text in a cell. */
	static void uiLabel(java.awt.Graphics2D g, String s, int x, int y, int w, int h) {
		java.awt.FontMetrics m = g.getFontMetrics();
		// Centres the width in w. The baseline sits so the font's full height is centred in h.
		g.drawString(s, x + (w - m.stringWidth(s)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
	}

	static java.awt.Graphics2D uiGraphics(BufferedImage img) {
		java.awt.Graphics2D g = img.createGraphics();
		g.setFont(new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12));
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	/** The placeholder art of /sysui.bin and the shop's preview pictures (Tools.armClasses). */
	static void sysuiArt() throws IOException {
		// new Color(int) ignores any alpha byte, so these colours are opaque.
		java.awt.Color gold = new java.awt.Color(GOLD);
		java.awt.Color dark = new java.awt.Color(0x102040);
		// tabs: team, arms, items, skill books, story; the selected row below
		String[] tabNames = {
				"\u961f\u4f0d", //队伍
				"\u88c5\u5907", //装备
				"\u9053\u5177", //道具
				"\u79d8\u7c4d", //秘籍
				"\u5267\u60c5" }; //剧情
		// Five 48 x 24 tabs across. Row 0 is the normal look, row 1 (y 24) the selected one that
		// uiRow's selY 24 reads.
		BufferedImage img = new BufferedImage(240, 48, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = uiGraphics(img);
		for (int c = 0; c < 5; c++) {
			for (int r = 0; r < 2; r++) {
				g.setColor(r == 0 ? new java.awt.Color(0x203868) : gold);
				g.fillRect(c * 48, r * 24, 48, 24);
				g.setColor(r == 0 ? gold : dark);
				g.drawRect(c * 48, r * 24, 47, 23);
				g.setColor(r == 0 ? java.awt.Color.WHITE : dark);
				uiLabel(g, tabNames[c], c * 48, r * 24, 48, 24);
			}
		}
		ImageIO.write(img, "png", new File(dir, "tabs.png"));

		// soft key labels as setSoftKeys numbers them: 0 none (black, it hides the bar's label under a
		// popup's), then back, OK, cancel, buy, keep
		String[] keyNames = { "", BACK, OK,
				"\u53d6\u6d88", //取消
				"\u8d2d\u4e70", //购买
				"\u6536\u85cf" }; //收藏
		// Six 56 x 20 cells, top to bottom, in setSoftKeys' order.
		img = new BufferedImage(56, 20 * keyNames.length, BufferedImage.TYPE_INT_ARGB);
		g = uiGraphics(img);
		for (int c = 0; c < keyNames.length; c++) {
			g.setColor(java.awt.Color.BLACK);
			g.fillRect(0, c * 20, 56, 20);
			// Cell 0 stays a plain black box with no frame or text.
			if (c == 0) {
				continue;
			}
			g.setColor(gold);
			g.drawRect(0, c * 20, 55, 19);
			g.setColor(java.awt.Color.WHITE);
			uiLabel(g, keyNames[c], 0, c * 20, 56, 20);
		}
		ImageIO.write(img, "png", new File(dir, "keys.png"));

		// more arrows, 12 x 12: 0 up (the list's end), 1 down (more below)
		cells("arrow.png", 12, 12, true, 0xFF000000 | GOLD, 0xFFFF8020);

		// option marks, 16 x 24: 0 marked, 1 not
		cells("mark.png", 16, 24, true, 0xFF000000 | GOLD, 0xFF808080);

		// faces and name plates by Mate.faceFrame (the three mates of MateData.bin)
		String[] mateNames = {
				"\u706b\u7075\u513f", //火灵儿
				"\u6c34\u5e94\u9f99", //水应龙
				"\u77f3\u5c0f\u864e" }; //石小虎
		int[] faces = { 0x804040, 0x406080, 0x607040 };
		// One 40 x 40 cell per face, stacked by faceFrame.
		img = new BufferedImage(40, 40 * faces.length, BufferedImage.TYPE_INT_ARGB);
		g = uiGraphics(img);
		for (int c = 0; c < faces.length; c++) {
			g.setColor(new java.awt.Color(faces[c]));
			g.fillRect(0, c * 40, 40, 40);
		}
		ImageIO.write(img, "png", new File(dir, "face.png"));
		img = new BufferedImage(80, 18 * mateNames.length, BufferedImage.TYPE_INT_ARGB);
		g = uiGraphics(img);
		g.setColor(gold);
		for (int c = 0; c < mateNames.length; c++) {
			uiLabel(g, mateNames[c], 0, c * 18, 80, 18);
		}
		ImageIO.write(img, "png", new File(dir, "name.png"));

		// a member's row of the HP panel
		png("row.png", 184, 40, 0xFF102040);

		// sparks, 10 x 20: setGoodsPreview picks the one at (style * 10, 0 or 10)
		cells("dot.png", 10, 20, false, 0xFFFFE080, 0xFF80E0FF, 0xFFFF8080);

		// the music-stopped mark
		png("mute.png", 24, 24, 0xFFC03030);

		// the pictures of the arms on show
		png("p0.png", 120, 120, 0xFF604020);
		// Pictures p0-p2, 120 x 120 like the preview's picture item.
		png("p1.png", 120, 120, 0xFF205060);
		png("p2.png", 120, 120, 0xFF502060);
	}

	// ---------------------------------------------------------------- the battle's layout

	static final int PANEL = 0x102040;
	static final int RED = 0xC03030;
	static final int BLUE = 0x3050D0;

	/** After item(): the body of a row of glyphs from /num.png (image 0); setNumber and setFraction fill it. */
	static Panel glyphs(Panel p, int x, int y, int cells) throws IOException {
		// Type 3 on image 0, so the layout must list /num.png first.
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
		// Cursor -1; the empty shorts() below writes a frame count of 0.
		p.o.writeShort(-1);
		shorts(p.o);
		return p;
	}

	static Panel digits(Panel p, int x, int y, int cells) throws IOException {
		// An 8 x 12 item, the size of one glyph.
		p.item(x, y, 8, 12);
		return glyphs(p, x, y, cells);
	}

	/**
	 * A damage number (updateDamageNumbers places it): shown frames 0-6 and lifted 18 px over them
	 * by the first quarter of a vertical shake. Its movement window (speed 0) keeps it where it
	 * was placed, as updateDamageNumbers turns movement on.
	 */
	static Panel rising(Panel p) throws IOException {
		// Counts as one item because it writes its whole header itself rather than calling item().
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
		// The shake values: 18 px upward over frames 0-6.
		for (int v : new int[] { -18, 6, 1, 0, 6 }) {
			o.writeShort(v);
		}
		o.writeBoolean(true);
		o.writeBoolean(false);
		// Five glyphs at (0, 0). updateDamageNumbers places the item.
		return glyphs(p, 0, 0, 5);
	}

	/** A wrapped text (type 9), filled by the game. */
	static Panel para(Panel p, int x, int y, int w, int h, int color) throws IOException {
		p.item(x, y, w, h);
		p.o.writeShort(9);
		p.o.writeUTF("");
		p.o.writeInt(color);
		// An empty string, filled by the game.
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
			// Baseline 2 px above each cell's bottom.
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
		// Three 24 x 32 member cells across. The enemies share the single cell of bat_foe.png.
		cells("bat_mate.png", 24, 32, false, 0xFFD04040, 0xFF4060D0, 0xFFD0A040);
		png("bat_foe.png", 24, 32, 0xFF603070);
		// 7 x 6, the size of the arrow items in marks.
		png("bat_mark.png", 7, 6, 0xFFFFCC33);
		// the marks of the commands: marked, not marked
		BufferedImage tick = new BufferedImage(8, 48, BufferedImage.TYPE_INT_ARGB);
		// Rows 4-19 of the top 24 px cell hold the mark. The lower cell (rows 24-47) stays clear
		// for "not marked".
		for (int y = 4; y < 20; y++) {
			for (int x = 1; x < 7; x++) {
				tick.setRGB(x, y, 0xFFFFCC33);
			}
		}
		ImageIO.write(tick, "png", new File(dir, "bat_tick.png"));
		// the cost kinds of showSkill/showItemCount: 0 MP, 1 rage, 3 a count
		labels("bat_kind.png", 32, 12, "MP", "RAGE", "", "QTY");

		// Eight stand points: three members at y 193, then five enemies.
		int[][] at = { { 28, 193 }, { 78, 193 }, { 128, 193 }, { 48, 75 }, { 108, 65 }, { 168, 75 }, { 78, 115 },
				{ 138, 115 } };
		Panel marks = new Panel(0, false, 0);
		for (int[] xy : at) {
			// Items 0-7, the size of a fighter's cell.
			marks.rect(xy[0], xy[1], 24, 32, WHITE, false);
		}
		for (int i = 0; i < 8; i++) {
			// Items 8-15 of image 2 (bat_mark). They all start at (0, 0) and are placed by
			// updateBattleMarkers.
			marks.image(0, 0, 7, 6, 2, 0, 0);
		}

		Panel bars = new Panel(0, false, 0);
		// Item 0, the rage figure. Each member's block of 10 items starts at 1 + 10 * i.
		digits(bars, 180, 26, 7);
		for (int i = 0; i < 2; i++) {
			// Blocks at x 2 and 121, 117 px wide, so they leave a 2 px gap between them.
			int x = 2 + 119 * i;
			// Within a block: 0 background, 1 name, 2-3 frames, 4-5 HP fill and highlight, 6-7 MP
			// fill and highlight.
			bars.rect(x, 244, 117, 50, PANEL, true)
					.text(x + 4, 246, 100, 16, WHITE, 0, "")
					.rect(x + 4, 266, 52, 6, GREY, false)
					.rect(x + 4, 280, 52, 6, GREY, false)
					.rect(x + 5, 267, 51, 5, RED, true)
					.rect(x + 5, 267, 51, 1, 0xFF9090, true)
					.rect(x + 5, 281, 51, 5, BLUE, true)
					.rect(x + 5, 281, 51, 1, 0x90A0FF, true);
			// Offsets 8 (HP) and 9 (MP) of the block.
			digits(bars, x + 60, 264, 7);
			digits(bars, x + 60, 278, 7);
		}
		// Item 21, after both blocks.
		bars.text(140, 22, 40, 16, GOLD, 0, "\u6740\u6c14"); //杀气

		Panel hits = new Panel(20, false, 0);
		for (int i = 0; i < 8; i++) {
			rising(hits);
		}

		Panel menu = new Panel(0, false, 1, 0)
				.rect(172, 144, 64, 96, PANEL, true)
				.icons(172, 144, 64, 24, 1, 120, 4, 0, 0, 1, 2, 3)
				.rect(172, 144, 64, 24, GREY, false);
		// Rows 1-3 add three rects each, items 3-11. With rect 0, icons 1 and rect 2, each of the
		// four rows has three items.
		for (int r = 1; r < 4; r++) {
			menu.rect(172, 144 + 24 * r, 64, 24, GREY, false).rect(172, 144 + 24 * r, 64, 24, GREY, false)
					.rect(172, 144 + 24 * r, 64, 24, GREY, false);
		}
		// Item 12 holds the four labels, filled at run time. Item 13 holds the marks of bat_tick
		// (image 3), all on frame 1.
		menu.menu(172, 146, 64, 24, 4, 0, "", "", "", "")
				.icons(164, 144, 8, 24, 3, 0, 4, -1, 1, 1, 1, 1);
		softKeys(menu, OK, "\u5546\u5e97"); //商店

		Panel list = new Panel(0, false, 1, 0)
				.box(20, 40, 200, 140, PANEL)
				.menu(24, 46, 130, 22, 5, 0)
				.rect(158, 46, 1, 126, GREY, true)
				.icons(166, 80, 32, 12, 4, 0, 1, -1, 0);
		// Item 5: the cost or count. Item 4 above picks a bat_kind cell by cost kind.
		digits(list, 166, 100, 4);
		softKeys(list, OK, BACK);

		Panel shop = new Panel(0, false, 1, 0)
				.rect(10, 30, 220, 210, PANEL, true)
				.text(4, 298, 100, 20, WHITE, 0, "\u8d2d\u4e70") //购买
				.text(136, 298, 100, 20, WHITE, 1, BACK)
				.text(4, 298, 100, 20, WHITE, 0, OK)
				.text(136, 298, 100, 20, WHITE, 1, "\u53d6\u6d88") //取消
				.text(110, 164, 20, 16, GOLD, 2, "\u25bc"); //▼
		// Item 6: gold, after the back rect (0), the two soft key pairs (1-4) and the arrow (5).
		digits(shop, 150, 38, 7);
		// Item 7: the description.
		para(shop, 18, 184, 204, 52, WHITE);
		shop.menu(18, 60, 120, 20, 5, 0);
		// Item 9 takes a separate header and body so its prices align right (align 1) and still
		// follow a cursor.
		shop.item(140, 60, 80, 20);
		shop.listBody(140, 60, WHITE, GOLD, 1, 5, 0);
		shop.text(14, 34, 100, 20, GOLD, 0, "\u5546\u5e97") //商店
				.text(210, 34, 20, 20, WHITE, 0, "\u94f6") //银
				.rect(10, 30, 220, 210, GOLD, false);

		Panel buy = new Panel(0, false, 0)
				.box(30, 100, 180, 100, PANEL)
				.text(30, 104, 180, 20, GOLD, 2, "\u8d2d\u4e70\u6570\u91cf") //购买数量
				.text(30, 126, 180, 20, WHITE, 2, "")
				.text(44, 150, 60, 20, WHITE, 0, "\u6570\u91cf") //数量
				.text(104, 150, 12, 20, GOLD, 0, "<")
				.text(44, 174, 60, 20, WHITE, 0, "\u603b\u4ef7") //总价
				.text(180, 174, 20, 20, WHITE, 0, "\u94f6"); //银
		// Item 8: the count, two glyphs.
		digits(buy, 120, 154, 2);
		buy.text(140, 150, 12, 20, GOLD, 0, ">")
				.text(160, 150, 20, 20, WHITE, 0, "\u4e2a"); //个
		// Item 11: the total price.
		digits(buy, 120, 178, 6);

		Panel board = new Panel(0, false, 0)
				.box(20, 60, 200, 170, PANEL)
				.text(20, 64, 200, 20, GOLD, 2, "\u6218\u6597\u7ed3\u679c") //战斗结果
				.text(20, 88, 200, 20, WHITE, 2, "")
				.text(30, 114, 80, 20, WHITE, 0, "\u7b49\u7ea7"); //等级
		// Item 5: the level.
		digits(board, 110, 118, 3);
		board.text(30, 138, 80, 20, WHITE, 0, "\u7ecf\u9a8c") //经验
				.text(30, 186, 80, 20, WHITE, 0, "\u83b7\u5f97\u94f6\u4e24"); //获得银两
		// Item 8: exp.
		digits(board, 110, 142, 11);
		board.text(140, 114, 70, 20, GOLD, 0, "\u5347\u7ea7\uff01"); //升级！
		// Item 10: gold won, drawn beside the 获得银两 label at y 186.
		digits(board, 110, 190, 7);
		board.text(30, 162, 80, 20, WHITE, 0, "\u83b7\u5f97\u7ecf\u9a8c"); //获得经验
		// Item 12: exp won, beside the label at y 162.
		digits(board, 110, 166, 7);
		softKeys(board, OK, "");

		Panel banner = new Panel(0, false, 0).text(0, 2, 240, 20, GOLD, 2, "");

		// Panel numbers follow this order: marks 0 to banner 8. Image 0 must stay /num.png for the
		// glyph rows.
		layer("battle.bin", new String[] { "/num.png", "/menu.png", "/bat_mark.png", "/bat_tick.png", "/bat_kind.png" },
				marks, bars, hits, menu, list, shop, buy, board, banner);
	}
}
