import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that run can serve as the frame thread; the constructor stores the new
 * object in the static instance field.
 */
public class GameController implements Runnable {
	public GameScreen screen;
	/**
	 * Drawing target copied from screen.graphics in initGraphics; nearly every paint call in this
	 * class goes through it, and run sets its font again at the start of each frame.
	 */
	public static Graphics graphics;  
    public MIDlet midlet;  
    private MapView mapView;
    private TeamView teamView;
    private UiLayer uiLayer;  
    public static GameController instance;
    private Monster[] monsters;
    private Mate[] mates;
    private Team team;
    private Battle battle;
    private Arm[] arms;
    private Item[] items;
    private Skill[] skills;
    /**
     * Encounter index handed to new Encounter when a battle is built, both in state 5 and in
     * script mode 18; script event 31 replaces it.
     */
    public int stageIndex = 0;
    public static boolean flagUnused = false;
    /**
     * Starts true, so the first pass of loadStep reads the text table, the views and the static
     * data files. The final step of loadStep sets it false, so later visits to state 1 skip those
     * reads and mostly wait, release the UI layer and reload the cover.
     */
    public boolean dataLoaded = true;
    /**
     * Passed to teamView.loadActors; handleCommand clears it after the first level load, while
     * event 37 passes its current value without clearing it.
     */
    public boolean firstRun = true;
    /**
     * While true, run only yields, so no frame is rendered and stateTicks stops advancing.
     */
    private static boolean pauseRequested = false;
    /**
     * Loop condition of run. stopGame clears it, after which run leaves the loop and destroys the
     * MIDlet through MainMidlet.app.
     */
    public static boolean running = true;
    public static long startTime = 0L;
    /**
     * Reset by setState and also by script event 19. The staged work of states 1, 2, 5 and 15 uses
     * it as the step number, so exactly one step runs per frame.
     */
    public static int stateTicks = 0;//帧数
    /**
     * Top-level state read by renderState: 0 logo, 1 loading, 2 level load, 3 map, 5 random
     * battle, 8 menus, 9 script, 13 cover, 14 sound prompt, 15 encounter flash, 16 exit prompt, 17
     * message wait, 18 HP bar wait, 19 task hint. In state 12 input is neither polled nor flushed,
     * and run does not push the frame to the screen.
     */
    public static int gameState = 0;
    /**
     * The state that setState replaced most recently; states 17 and 18 return to it when their
     * wait ends.
     */
    public static int prevState = 1;
    public static boolean debugFlag = false;
    public static String tipText = "";
    public int playerLevel = 0;
    private static final String[] cgResourcePaths = {"/cg0.bin","/cg1.bin","/cg2.bin","/cg3.bin","/cg4.bin","/cg5.bin","/cg6.bin","/cg7.bin"};
    public static boolean soundOn = false;
    private Image backgroundImage = null;
    public Encounter stageData = null;
    /**
     * Result copied out of the finished random battle. A value of 1 sends the game to state 1 for
     * a reload; any other value returns to the map.
     */
    private int battleResult = -1;
    /**
     * Set together with tipTimer by setTitle after it writes a new title into widget 19.
     */
    public boolean tipPending = false;
    public int tipTimer = 0;
    public String emptyString = "";
    private DataInputStream resourceStream;
    public String[] textTable;
    public static int menuIndex = 0;
    private static String[] errorLines = new String[0];
    /**
     * Cover sub-screen chosen in drawSubState: -1 logo splash, 0 cover menu, 2 help pages, 3 a
     * further panel, 4 sound toggle, 5 exit panel. setSubState moves the old value into lastKey.
     */
    private static int pendingKey = -1;
    private static int lastKey;
    /**
     * UI layer that holds the logo at first and, after loadCover, the cover screens; drawPanel and
     * the cover's new-game or continue choice release it.
     */
    private static UiLayer logoLayer;
    /**
     * UI layer loaded from load.bin. Its widget 0 is the loading animation painted by drawLoading
     * and also the source of random tips.
     */
    private static UiLayer loadLayer;
	/**
	 * Both arrays have five entries, so the cover menu cursor read in drawSubState must stay
	 * within 0..4.
	 */
	public static final short[] coverMenuFrames = { 0, 1, 2, 3, 5 };
	public static final byte[] coverMenuActions = { 0, 1, 2, 3, 5 };
	/**
	 * Cleared by readSlot when a stored record fails its checksum; drawSubState sets it true at
	 * the start of each cover frame.
	 */
	public boolean saveValid = true;
	/**
	 * Request waiting for handleCommand step 2: 0 resets progress and 1 loads the saved game. The
	 * step sets it back to -1, so a later level load repeats neither action.
	 */
	private int menuAction = -1;
	/**
	 * Index 0 is shown in the sound panel while sound is enabled, and index 1 while it is
	 * disabled.
	 */
	private static final String[] toggleLabels = {"\u5f00" ,"\u5173" };
	/**
	 * Menu graph with one row per menu node and six columns: [0] first child row, [1] next sibling
	 * row, [2] parent row for goBack, [3] cursor, [4] how many children confirmSelection can reach
	 * (0 none, 1 always the first, more means the cursor picks one), and [5] the entry count that
	 * bounds the cursor. Example: row 6 is {12,-1,1,0,3,0}; its children are 12, then row 12's
	 * sibling 13, then row 13's sibling 14, so cursor 2 opens row 14. Columns 2 to 5 are rewritten
	 * at runtime.
	 */
	public short[][] stageTable = {
		{1, -1, -1, (short) 0, (short) 0, (short) 0}, 
		{6, 2, 0, (short) 0, (short) 1, (short) 0}, 
		{7, 3, 0, (short) 0, (short) 1, (short) 0}, 
		{8, 4, 0, (short) 0, (short) 1, (short) 0}, 
		{9, 5, 0, (short) 0, (short) 1, (short) 0}, 
		{29, -1, 0, (short) 0, (short) 1, (short) 0}, 
		{12, -1, 1, (short) 0, (short) 3, (short) 0}, 
		{15, -1, 2, (short) 0, (short) 3, (short) 0},
		{18, -1, 3, (short) 0, (short) 3, (short) 0}, 
		{21, -1, 4, (short) 0, (short) 3, (short) 0}, 
		{-1, 11, 29, (short) 0, (short) 0, (short) 0}, 
		{-1, -1, 29, (short) 0, (short) 0, (short) 0}, 
		{-1, 13, 6, (short) 0, (short) 0, (short) 0}, 
		{24, 14, 6, (short) 0, (short) 1, (short) 0}, 
		{33, -1, 6, (short) 0, (short) 1, (short) 0}, 
		{-1, 16, 7, (short) 0, (short) 0, (short) 0}, 
		{25, 17, 7, (short) 0, (short) 1, (short) 0}, 
		{34, -1, 7, (short) 0, (short) 1, (short) 0}, 
		{-1, 19, 8, (short) 0, (short) 0, (short) 0}, 
		{26, 20, 8, (short) 0, (short) 1, (short) 0}, 
		{35, -1, 8, (short) 0, (short) 1, (short) 0}, 
		{-1, 22, 9, (short) 0, (short) 0, (short) 0}, 
		{27, 23, 9, (short) 0, (short) 1, (short) 0}, 
		{36, -1, 9, (short) 0, (short) 1, (short) 0}, 
		{28, -1, 13, (short) 0, (short) 2, (short) 0},
		{39, -1, 16, (short) 0, (short) 1, (short) 0},
		{3, -1, 19, (short) 0, (short) 1, (short) 0},
		{4, -1, 22, (short) 0, (short) 1, (short) 0},
		{-1, 56, 24, (short) 0, (short) 0, (short) 0},
		{10, -1, 5, (short) 0, (short) 2, (short) 0},
		{-1, 31, 33, (short) 0, (short) 0, (short) 0}, 
		{-1, 32, 33, (short) 0, (short) 0, (short) 0}, 
		{-1, -1, 33, (short) 0, (short) 0, (short) 0}, 
		{30, -1, 14, (short) 0, (short) 3, (short) 0},
		{2, -1, 17, (short) 0, (short) 1, (short) 0},
		{3, -1, 20, (short) 0, (short) 1, (short) 0}, 
		{4, -1, 23, (short) 0, (short) 1, (short) 0},
		{-1, -1, -1, (short) 0, (short) 1, (short) 0}, 
		{-1, -1, -1, (short) 0, (short) 1, (short) 0}, 
		{2, -1, -1, (short) 0, (short) 1, (short) 0},
		{41, -1, 0, (short) 0, (short) 6, (short) 0}, 
		{-1, 42, 40, (short) 0, (short) 0, (short) 0}, 
		{-1, 43, 40, (short) 0, (short) 0, (short) 0}, 
		{-1, 44, 40, (short) 0, (short) 0, (short) 0}, 
		{-1, 45, 40, (short) 0, (short) 0, (short) 0}, 
		{-1, 46, 40, (short) 0, (short) 0, (short) 0}, 
		{-1, -1, 40, (short) 0, (short) 1, (short) 0}, 
		{-1, -1, -1, (short) 0, (short) 1, (short) 0}, 
		{49, -1, 0, (short) 0, (short) 3, (short) 0}, 
		{51, 50, 48, (short) 0, (short) 1, (short) 0}, 
		{52, 0, 48, (short) 0, (short) 1, (short) 0}, 
		{53, -1, 49, (short) 0, (short) 2, (short) 0}, 
		{50, -1, 50, (short) 0, (short) 1, (short) 0}, 
		{-1, 54, 51, (short) 0, (short) 0, (short) 0}, 
		{55, -1, 51, (short) 0, (short) 1, (short) 0}, 
		{49, -1, 49, (short) 0, (short) 1, (short) 0}, 
		{-1, -1, 13, (short) 0, (short) 0, (short) 0}};
	/**
	 * For each stageTable row, the widget indices that updateScene paints and handleInputs steps,
	 * in paint order; -1 paints the frozen background first. Some handlers trim their copy:
	 * showTeamOverview drops the last entry when the team has one member, and showBagList drops
	 * the last two when the bag category is empty, so row 2's {0, 9, 5} becomes just {0}.
	 */
	private static final byte[][] stageOptionTable = { 
		new byte[0], 
		{0, 8, 1, 7}, 
		{0, 9, 5}, 
		{0, 9, 5}, 
		{0, 9, 5}, 
		{0, 9, 6}, 
		{-1, 10}, 
		{-1, 10}, 
		{-1, 10}, 
		{-1, 10},  
		{-1, 17, 23}, 
		{-1, 14}, 
		{0, 1, 2, 9}, 
		{0, 1, 3, 9}, 
		{0, 1, 4, 9}, 
		{-1, 11, 23},  
		{-1, 10}, 
		{-1, 12, 23}, 
		{-1, 11, 23},
		{-1, 10}, 
		{-1, 12, 23},
		{-1, 11, 23}, 
		{-1, 10}, 
		{-1, 12, 23},  
		{-1, 10}, 
		{-1, 13, 23}, 
		{-1, 15}, 
		{-1, 14}, 
		{-1, 11, 23}, 
		{-1, 10}, 
		{-1, 11, 23}, 
		{-1, 11, 23}, 
		{-1, 11, 23}, 
		{-1, 10}, 
		{-1, 14}, 
		{-1, 14}, 
		{-1, 14}, 
		{-1, 14}, 
		{-1, 11, 23}, 
		{0, 14}, 
		{-1, 22, 23}, 
		new byte[0], 
		new byte[0], 
		new byte[0], 
		new byte[0], 
		new byte[0], 
		new byte[0], 
		{-1, 11, 23}, 
		{24}, 
		{25, 9, 5}, 
		{25, 9, 26}, 
		{-1, 10}, 
		{-1, 14}, 
		{-1, 11, 23}, 
		{-1, 12, 23}, 
		{-1, 14}, 
		new byte[0] };
	/**
	 * Working copy of the current row's widget list. selectOption rebuilds it, and
	 * showTeamOverview and showBagList may shorten it.
	 */
	private static byte[] activeOptions = new byte[0];
	/**
	 * Widget list in force before the latest selectOption. setTextList turns it into the frozen
	 * background, so the list the player came from stays visible under a pop-up menu.
	 */
	private static byte[] previousOptions = new byte[0];
	/**
	 * Copy of the map screen taken when the system menu opens. While it is set, a -1 entry draws
	 * this image instead of the frozenOptions widgets.
	 */
	private Image frozenImage = null;
	/**
	 * Widgets repainted at frame 0 for a -1 entry when no screenshot exists.
	 */
	private byte[] frozenOptions = new byte[0];
	private static final String[] detailLabels = { "\u8be6\u7ec6\u67e5\u770b","\u8d2d\u4e70"};//详细查看,购买
	private static final String[] dialogGoodsText = {
			"\u83b7\u53d6\u91d1\u94b1\u56db\u500d\uff0c\u6c38\u4e45\u6709\u6548\uff0c\u9650\u8d2d\u4e00\u6b21\u3002", 
			"\u56db\u500d\u91d1\u94b1\u5df2\u7ecf\u5f00\u542f"};
	private static final String[] dialogExpText = {
			"\u83b7\u53d6\u7ecf\u9a8c\u53cc\u500d\uff0c\u6c38\u4e45\u6709\u6548\uff0c\u9650\u8d2d\u4e00\u6b21\u3002", 
			"\u53cc\u500d\u7ecf\u9a8c\u5df2\u7ecf\u5f00\u542f"};
	private static final String[] equipErrorText = { "", "\u7b49\u7ea7\u4e0d\u591f", "\u6027\u522b\u4e0d\u5bf9", "\u4e13\u5c5e\u88c5\u5907" };//等级不够,性别不对,专属装备
	private static final String[] playLabels = { "\u5267\u60c5\u67e5\u770b", "\u9886\u53d6\u5956\u8d4f"};//剧情查看,领取奖赏
	private static String emptyNote = "";
	private static final String[] shopLabels = { "\u8be6\u7ec6\u67e5\u770b", "\u7acb\u5373\u4f7f\u7528", "\u6dd8\u6c70\u51fa\u552e" };
	private static final String[] unitLabels = { "\u8be6\u7ec6\u67e5\u770b", "\u4e0b\u7ea7\u6761\u4ef6", "\u4e0b\u7ea7\u5a01\u529b" };
	private static final String[] unequipLabels = { "\u8be6\u7ec6\u67e5\u770b", "\u5378\u4e0b\u88c5\u5907" };
	private static final String[] roleLabels = { "\u89d2\u8272\u67e5\u770b", "\u89d2\u8272\u88c5\u5907", "\u6280\u80fd\u67e5\u770b" };
	public int selectedRow =0;
	public boolean animating = true;
	public String currentText = "";
	/**
	 * Copy of the team members in display order for the role screens. rotateParty shifts it, and
	 * index 0 is the mate that every role, equipment and skill screen reads.
	 */
	public Mate[] recruitUnits;
	public int pageIndex = 0;
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static int cursorZ = 0;
	public int scrollPos = 0;
	/**
	 * Arm or Item the menus act on. selectGoods or showShopArm chooses it, and the trade, equip
	 * and use handlers read it.
	 */
	public Goods selectedGoods = null;
	/**
	 * Upper bound for the count picker. The count rows get countOption + 1 entries, so the cursor
	 * selects 0 to countOption.
	 */
	public int countOption = 0;
	/**
	 * Ids listed in widget 5 for the current bag category or shop page; saleCounts holds the
	 * matching held counts at the same positions.
	 */
	public short[] saleIds = new short[0];
	public short[] saleCounts = new short[0];
	private int dialogState = 0;
	/**
	 * 0 arms, 1 items whose Item type is not 1, 2 items of type 1. It decides which table
	 * selectGoods reads and which list sellGoods and purchaseItem update.
	 */
	private int currentCategory = 0;
	/**
	 * Number of members an item reaches. refreshMenu sets it on row 19, and useItemOnTeam uses it
	 * to size its target array.
	 */
	private int targetCount = 1;
	private static int lastMenuIndex = -1;
	public Skill selectedSkill = null;
	public int selectedOption = -1;
	public Mate selectedMate = null;
	public Arm selectedArm = null;
	private int unusedIndex = -1;
	/**
	 * Count of unlocked story entries. Event 51 raises it, the story list and reward claims
	 * compare cursors against it, and writeStats saves it as one byte.
	 */
	public int maxStage = 0;
	/**
	 * One claimed flag per story reward slot. All six are written to and read from the progress
	 * record in order, so changing the length changes the record layout.
	 */
	private static boolean[] stageClaimed = { false, false, false, false, false, false};
	/**
	 * Current stageTable row; -1 until the first selectOption.
	 */
	public int stageId = -1;
	public int prevStageId = -1;
	private static final String[] itemMessages = { 
		"\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u5267\u60c5", "", //没有选中任何剧情
		"\u5f00\u901a\u6240\u6709\u5267\u60c5\u5956\u52b1\uff0c\u7acb\u5373\u83b7\u5f97\u8d85\u7eda\u795e\u5175\u3002",
		"\u5267\u60c5\u7269\u54c1\u5df2\u7ecf\u9886\u53d6", //剧情物品已经领取
		"\u9886\u53d6",//领取
		"\u65e0\u6cd5\u5728\u6b64\u4f7f\u7528", 
		"\u8be5\u7269\u54c1\u4e0d\u80fd\u51fa\u552e\uff01",//该物品不能出售！
		"", "", "\u751f\u547d\u6062\u590d\u5b8c\u6210", "", "", "", "\u89d2\u8272\u6ca1\u6709\u6280\u80fd\u53ef\u4ee5\u663e\u793a", //角色没有技能可以显示
		"\u7cbe\u529b\u503c\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528", "\u6740\u6c14\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528", "\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4ea4\u6613\u3002", 
		"\u606d\u559c\u4f60\u83b7\u5f97","\u5145\u503c\u6210\u529f\uff0c\u589e\u52a0","",
		"\u4eba\u7269\u6b7b\u4ea1\uff0c\u65e0\u6cd5\u4f7f\u7528", "\u5267\u60c5\u5c1a\u672a\u5b8c\u6210" };
	public static final String[] eventMessages = {"\u83b7\u5f973500\u94f6\uff0c\u8d60\u90011500\u94f6\u3002" };//获得3500银，赠送1500银。
	public static String[] bgPaths = {"/bat_bg1.png", "/bat_bg2.png"};
	public String bgPath = "/bat_bg1.png";
	public static int[] dataIcons = null;
	public static int[] armIcons = null;
	public static int[] skillIcons = null;
	/**
	 * Byte offsets of the records in MonsterData.bin, loaded in loadStep step 8. loadMonsterList
	 * skips unneeded monsters by the gap between neighbouring offsets, so these must load before
	 * any battle starts.
	 */
	public static int[] battleOffsets = null;
	public static String[] armNames = new String[0];
	public static String[] itemNames = new String[0];
	public static String[] skillNames = new String[0];
	/**
	 * Letterbox geometry: one bar unit is 320 / screenCols pixels, the top bar is screenRows units
	 * high and the bottom bar screenBottomRows units. With the defaults 11, 2 and 3, the unit is
	 * 29 (integer division), so the bars are 58 and 87 pixels high. Events 62 and 63 replace all
	 * three values.
	 */
	private static int screenCols = 11;
	private static int screenRows = 2;
	private static int screenBottomRows = 3;
	/**
	 * Script sub-mode that updateScript runs every frame. While it is 0 the script advances
	 * through Store.step; any other value holds the script until that mode sets it back to 0.
	 */
	public static int scrollMode = 0;
	public static boolean bannerFlag = false;
	public static boolean musicFlag = true;
	public static int targetX = 0;
	public static int targetY = 0;
	public int scrollStart = 0;
	public boolean scrollDone = false;
	/**
	 * Frame countdown for script modes 6, 15 and 23, and the pause between scroll pages in mode
	 * 24.
	 */
	public static int waitTicks = 0;
	/**
	 * When true, drawMain ends every frame with drawBanner, so the letterbox bars stay drawn. It
	 * is set when mode 21 finishes sliding the bars in and cleared by event 63.
	 */
	public boolean endFlag = false;
	/**
	 * Whether drawBanner still cycles through bannerLines. It goes false after the last line, or
	 * when mode 21 finishes sliding the bars in.
	 */
	public boolean textActive = true;
	public int scrollOffset = 0;
	public int textFrame = 0;
	public String[] bannerLines = null;
	public int bannerIndex = 0;
	public int bannerDuration = 0;
	/**
	 * Pixel distance between pauses in mode 24, and the total scroll distance that must pass
	 * before a key can close mode 25.
	 */
	public int scrollLength = 0;
	public static int scrollStep = 0;
	public static String taskHint = "\u76ee\u524d\u6ca1\u6709\u4efb\u4f55\u4efb\u52a1\u63d0\u793a";//目前没有任何任务提示
	public static int lastOpCount;
	/**
	 * Portrait index into Unit.cards for dialog mode 4. Values 11 and 12 also make handleEvent
	 * append Unit.level or Unit.title to the text.
	 */
	public int eventIndex = -1;
	public int listOffset = 0;
	public String[] listLines = null;
	private int timerBase = 0;
	/**
	 * Frame count at which text-roll mode 13 ends. Event 19 zeroes stateTicks, so the count runs
	 * from the event.
	 */
	public int listEnd = 0;
	/**
	 * Store.flags slot that receives the answer to a yes/no prompt: 0 for select, 1 for cancel.
	 */
	public int eventTarget = 0;
	/**
	 * Store.flags slot that receives the result of a battle started by the script.
	 */
	public int eventSlot = 0;
	/**
	 * While true, drawOverlay and drawMain also paint widget 27; event 70 sets it from its
	 * argument.
	 */
	public static boolean bgmStopped = false;
	private static Image popupImage = null;
	/**
	 * RGB values picked by the script's color indices: 0 black, 1 white, 2 red, 3 green, 4 blue.
	 */
	private static final int[] colorTable = {0, 16777215, 16711680, 65280, 255 };
	/**
	 * Shared countdown used by the message wait of state 17 and script mode 3 and by the HP bar
	 * wait of state 18; script mode 18 counts it upward for its loading steps. setMessage loads
	 * it, so whichever of these runs next consumes the value.
	 */
	private int waitCount = 0;
	/**
	 * playerScore starts at hpBase[0], and readFlags raises any stored value below it back to that
	 * floor.
	 */
	public static final short[] hpBase = { (short) 20, (short) 40, (short) 80 };
	/**
	 * These flags go into the second save record in the order Q, P, R, T, S, and readFlags
	 * restores them in the same order.
	 */
	public static boolean flagP = false;
	public static boolean flagQ = false;
	/**
	 * Unlocks story reward slots 2 and above; claimStoryReward sets it on the first attempt to
	 * claim such a slot.
	 */
	public static boolean flagR = false;
	public static short playerScore = hpBase[0];
	/**
	 * When read back as true, readFlags sets HP (status[5]) and mp of every mate to 300.
	 */
	public static boolean flagS = false;
	/**
	 * Once true, event 25 no longer opens its purchase prompt.
	 */
	public static boolean flagT = false;
	/**
	 * Guard values. Every method compares one of them with a fixed entry of BuildGate.checks and,
	 * when they differ, returns at once, returning null or 0 where a value is expected.
	 */
	public static int guardA = 11160;
	public static int guardB = 54045;
	public static int guardC = 42445;
	public static int guardD = 53079;
	public static int guardE = 57431;
	public static int guardF = 16236;
	public static int guardG = 47275;
	public static int guardH = 6478;
	
    /**
     * GameScreen is created before initGraphics reads its graphics, and the controller is
     * published in instance before settings, audio and the script store resource are loaded.
     */
    public GameController(MIDlet midlet) {
        this.midlet = midlet;
        screen = new GameScreen(midlet);  
        instance = this;
        initGraphics();
        Tools.loadSettings();
        Tools.loadAudio();
    	Store.load("/r.bin");
    }
    
    /**
     * Caches the screen's Graphics in the static field used for drawing.
     */
    private void initGraphics() {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		
		graphics = screen.graphics;//画布
    }
    
	/**
	 * Frame loop. Each pass renders the current state, pushes the frame to the screen except in
	 * state 12, then yields until 100 ms after the pass began, which gives at most ten frames a
	 * second. A pass that takes longer starts the next one at once, and stateTicks advances after
	 * each frame.
	 */
	public void run() {//运行
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		while (running) {
			if (pauseRequested) {//暂停请求
				Thread.yield();
				continue;
			}
			// The deadline is taken before rendering, so render time counts toward the 100 ms
			// budget.
			long deadline = System.currentTimeMillis() + 100L;
			graphics.setFont(GameScreen.font);
			renderState();
			if (gameState != 12) {
				screen.draw();
			}
			while (deadline > System.currentTimeMillis()) {
		                Thread.yield();
			}
			stateTicks++;
		}

		// After the loop ends, the MIDlet is destroyed and its static reference dropped.
		MainMidlet.app.destroyApp(true);
		MainMidlet.app = null;
	}

	/**
	 * Changes the top-level state, keeps the old one in prevState, restarts stateTicks, and then
	 * runs one-time entry work for some states.
	 */
	public void setState(int state) {
		if (guardE != BuildGate.checks[4]) {
			return;
		}
		// Asking for 17 while already in 17 first restores the state before it, so prevState keeps
		// pointing at a real state rather than 17. Example: in state 17 with prevState 3, the call
		// leaves prevState 3 and gameState 17.
		if (state == 17 && gameState == 17) {
			gameState = prevState;
		}
		prevState = gameState;
		gameState = state;
		stateTicks = 0;
		switch (state) {
		case 2:
		case 20:
		case 22:
			// Entering a loading state picks a new random tip on the loading widget.
			loadLayer.widgets[0].showRandomTip();
			break;
		// Entering the map drops any menu snapshot and calls release on every team unit before the
		// map music starts.
		case 3:
			frozenImage = null;
			frozenOptions = null;
			frozenOptions = new byte[0];
			for (int i = 0; i < teamView.units.length; i++) {
				teamView.units[i].release();
			}
			Tools.playTrack(1);//播放音乐1
			break;
		// Entering a script stops the current unit and sets animation facing % 4, one of the first
		// four animations.
		case 9: {
			Unit tmp = Unit.current;
			tmp.dx = 0;
			tmp.dy = 0;
			tmp.setAnim(tmp.facing % 4, false);
			break;
		}
		// The HP bar screen runs for 10 frames before a key can close it.
		case 18:
			waitCount = 10;
			break;
		// The task hint screen shows taskHint in widget 11 with soft key labels 2 and 1.
		case 19:
			uiLayer.widgets[11].setWrappedText(taskHint);
			setSoftKeys(true, 2, 1);
			break;
		}

	}

	/**
	 * Runs one frame of the current state. Input is polled before the state's work and flushed
	 * after it, except in state 12.
	 */
	private void renderState() {
		if (guardE != BuildGate.checks[4]) {
			return;
		}
		if (gameState != 12) {
			GameScreen.pollInput();
		}
		switch (gameState) {
		case 0:
			initLogo();//开机LOGO
			break;
		case 1:
			loadStep(stateTicks);
			break;
		case 2:
			handleCommand(playerLevel, stateTicks);
			break;
		case 3:
			// Map frame: updates and draws the map and the units, then the overlays, before any
			// keys are read.
			mapView.setVisible(true);
			mapView.update();//更新地图
			teamView.update();
			teamView.draw(true);
			drawOverlay();

			// A pending encounter takes priority over menu keys in this frame: the flag is
			// consumed and the white flash of state 15 starts.
			if (Unit.battlePending) {//遇敌
				setState(15);
				Unit.battlePending = false;
				return;
			}
			// Key mask 8192 opens the main menu at row 1, with widget 0's cursor at the top and
			// its input disabled.
			if (GameScreen.isPressed(8192)) {
				setState(8);
				selectOption(1, true);
				uiLayer.widgets[0].cursors[0] = 0;
				uiLayer.widgets[0].setInputEnabled(false);
			}
			// Key mask 4096 opens the system menu (row 40) over a copy of the current display
			// image, so the map stays visible behind it; widget 22's cursor starts at the top.
			if (GameScreen.isPressed(4096)) {
				frozenImage = null;
				setState(8);
				selectOption(40, true);
				frozenOptions = new byte[0];
				frozenImage = Image.createImage(GameScreen.display.image.getWidth(), GameScreen.display.image.getHeight());
				frozenImage.getGraphics().drawImage(GameScreen.display.image, 0, 0, 0);
				uiLayer.widgets[22].cursors[0] = 0;
			}
			// Key mask 32 shows the task hint.
			if (GameScreen.isPressed(32)) {
				setState(19);
			}
			break;
		// Random battle, one step per frame: tick 1 picks a tip, 3 builds the encounter, 5 creates
		// the Battle, 6 resets it and loads a background, 7 starts it, 8 runs it and 9 reads the
		// result. The loading bar is drawn for ticks below 8.
		case 5:
			if (stateTicks < 8) {
				if (stateTicks == 1) {
					tipText = Tools.tips[Tools.randomInt(0, Tools.tips.length - 1)];
				}
				drawLoading(stateTicks, 8, false);
			}
			switch (stateTicks) {
			case 3:
				stageData = new Encounter(stageIndex);
				// Only the monster ids this encounter uses are parsed. Every slot then takes
				// copy() of its registry entry, so the registry must hold each id listed in
				// stageData.ids.
				Monster.registry = loadMonsterList(Tools.collectIds(stageData.ids, true));//怪物库
				for (int i = 0; i < stageData.ids.length; i++) {
					stageData.monsters[i] = (Monster) Monster.registry[stageData.ids[i]].copy();
				}
				break;
			case 5:
				battle = new Battle(this.screen, team, stageData, 0, 0, 0, false, monsters, skills, items);
				break;
			case 6:
				battle.reset();
				// Picks one of the two backgrounds at random. If loading fails, the image stays
				// null, as step 8 of the previous battle left it.
				bgPath = bgPaths[Tools.randomInt(0, bgPaths.length - 1)];
				try {
					backgroundImage = Image.createImage(bgPath);
				} catch (IOException ex) {
				}
				break;
			case 7:
				battle.start(0, backgroundImage);//战斗开始
				break;
			case 8:
				// Drops the background reference once the battle has been started with it.
				backgroundImage = null;
				battle.run();
				break;
			case 9:
				battleResult = battle.result;
				battle = null;
				stageData = null;
				// A result of 1 reloads through state 1; any other result returns to the map.
				if (battleResult == 1) {
					setState(1);
				} else {
					setState(3);
				}
				break;
			}
			break;
		case 8:
			updateScene();
			break;
		case 9:
			updateScript();
			break;
		case 13:
			drawSubState();
			break;
		case 14:
			drawPanel();
			break;
		// Encounter flash: ticks 1 and 3 fill the screen white and ticks 2 and 4 redraw the map,
		// so the screen blinks twice. Tick 4 also hides the unit at Unit.selectedIndex before
		// battle setup begins.
		case 15:
			switch (stateTicks) {
			case 2:
				drawMain(false);
				break;
			case 1:
			case 3:
				graphics.setColor(16777215);//白色
				graphics.fillRect(0, 0, 240, 320);
				break;
			case 4:
				drawMain(false);
				if (Unit.selectedIndex != -1) {
					teamView.units[Unit.selectedIndex].visible = false;
				}
				setState(5);
				break;
			}
			break;
		// Exit prompt answer: select stops the game, cancel returns to the cover.
		case 16:
			if (GameScreen.isSelect()) {
				stopGame();
			}
			if (GameScreen.isCancel()) {
				setState(13);
			}
			break;
		case 17:
			tickWait();
			break;
		case 18:
			tickWaitTimer();
			break;
		case 19:
			uiLayer.widgets[11].paint(graphics, 0L, 0);
			uiLayer.widgets[23].paint(graphics, 0L, 0);
			if (GameScreen.isCancel() || GameScreen.isSelect()) {
				setState(3);
			}
			break;
		}
		if (gameState != 12) {
			GameScreen.flushInput();
		}
	}

	/**
	 * Ends run's loop; run destroys the MIDlet after the current frame.
	 */
	private static void stopGame() {
        if (guardC != BuildGate.checks[2]) {
            return;
        }
		running = false;
	}

	/**
	 * Map overlays: widget 27 when bgmStopped is set, then widget 19 every time.
	 */
	private void drawOverlay() {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		if (bgmStopped) {
			uiLayer.widgets[27].paint(graphics, stateTicks, 0);
		}
		uiLayer.widgets[19].paint(graphics, 0L, 0);
	}

	/**
	 * Staged start-up load, one step per frame under the loading bar: 1 text table, 2 drop the UI
	 * layer so handleCommand rebuilds it, 3-4 hide then show units, 5 views, 6 mates and items, 7
	 * arms and skills, 8 monster offsets, 9 own team, 10 cover. The first step past 11 marks the
	 * data loaded and moves to the cover. An exception is printed, and the next frame continues
	 * with the next step.
	 */
	public void loadStep(int step) {
		if (guardC != BuildGate.checks[2]) {
			return;
		}
		drawLoading(step, 11, false);
		try {
			switch (step) {
			case 0:
				break;
			case 1:
				if (dataLoaded) {
					loadTextTable();//文本表
				}
				break;
			case 2:
				if (uiLayer != null) {
					uiLayer.release();
					uiLayer = null;
				}
				break;
			case 3:
				pauseUnits();
				pauseMap();
				break;
			case 4:
				resumeUnits();
				break;
			case 5:
				if (dataLoaded) {
					// The views take textTable, so step 1 must run before this step.
					mapView = new MapView(screen, textTable);//地图
					teamView = new TeamView(mapView, textTable);
				} else {
					Tools.delay(100);//延时
				}
				break;
			case 6:
				if (dataLoaded) {
					mates = null;
					mates = loadMateData();
					items = null;
					items = loadItemData();//加载物品数据
				}
				break;
			case 7:
				if (dataLoaded) {
					arms = null;
					arms = loadArmData();//加载装备数据
					skills = null;
					skills = loadSkillData();//加载技能数据
				}
				Tools.delay(50);//延时
				break;
			case 8:
				if (dataLoaded) {
					// Must load before any loadMonsterList call, which uses these offsets to skip
					// records.
					battleOffsets = loadIntImage("/MonsterData.png");
				}
				break;
			case 9:
				if (dataLoaded) {
					// Any String's class can reach getResourceAsStream, and the absolute path
					// reads from the archive root; the other loaders use the same form.
					resourceStream = new DataInputStream("/OwnTeam.bin".getClass().getResourceAsStream("/OwnTeam.bin"));//队伍信息
					team = loadOwnTeam(resourceStream);
					resourceStream.close();
					resourceStream = null;
				}
				Tools.delay(50);//延时
				break;
			case 10:
				loadCover();//加载封面
				break;
			case 11:
				Tools.delay(50);//延时
				break;
			default:
				dataLoaded = false;
				setState(13);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks the map dirty and forces a full refresh.
	 */
	private void pauseMap() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		if (mapView != null) {
			mapView.dirty = true;
			mapView.refresh(true);
		}
	}

	/**
	 * Builds the team from the stream and stores it in the field as well as returning it.
	 */
	private Team loadOwnTeam(DataInputStream ds) {//加载队伍
        if (guardB != BuildGate.checks[1]) {
            return null;
        }
		team = new Team();
		team.load(ds);
		return team;
	}

	/**
	 * MateData.bin holds a short count followed by that many records, each consumed by Mate.load
	 * in sequence, so every record must be read in full for the next one to line up.
	 */
	private Mate[] loadMateData() {//加载队友数据
        if (guardE != BuildGate.checks[4]) {
            return null;
        }
		DataInputStream ds = new DataInputStream("/MateData.bin".getClass().getResourceAsStream("/MateData.bin"));
		Mate.all = null;
		try {
		      Mate.all = new Mate[ds.readShort()];
		} catch (IOException ex) {
		}
		for (int i = 0; i < Mate.all.length; i++) {
			Mate.all[i] = new Mate();
			Mate.all[i].load(ds);
		}
		try {
			ds.close();
		} catch (IOException ex) {
		}
		ds = null;
		return Mate.all;
	}

	/**
	 * Same layout as the mate file. Names are cached in skillNames at the same index as in
	 * Skill.table, and the icons come from SkillData.png. If the count cannot be read it stays 0
	 * and both tables end up empty.
	 */
	private Skill[] loadSkillData() {//加载技能数据
        if (guardD != BuildGate.checks[3]) {
            return null;
        }
		DataInputStream ds = new DataInputStream("/SkillData.bin".getClass().getResourceAsStream("/SkillData.bin"));
		short len = 0;
		int i;
		try {
			len = ds.readShort();//技能数量
		} catch (IOException ex) {
		}
		skillNames = new String[len];
		Skill.table = new Skill[len];
		for (i = 0; i < Skill.table.length; i++) {
			Skill.table[i] = new Skill();
			Skill.table[i].load(ds);
			skillNames[i] = Skill.table[i].name;
		}
		try {
		      ds.close();
		} catch (IOException ex) {
		}
		ds = null;
		skillIcons = loadIntImage("/SkillData.png");
		return Skill.table;
	}

	/**
	 * Fills Arm.table and armNames in file order from ArmData.bin, then loads the arm icon table;
	 * a failed count read leaves both tables empty.
	 */
	private Arm[] loadArmData() {//加载装备数据
        if (guardH != BuildGate.checks[7]) {
            return null;
        }
		DataInputStream ds = new DataInputStream("/ArmData.bin".getClass().getResourceAsStream("/ArmData.bin"));
		short len = 0;
		int i;
		try {
		      len = ds.readShort();//装备数量
		} catch (IOException ex) {
		}
		armNames = new String[len];//装备名称
		Arm.table = new Arm[len];
		for (i = 0; i < Arm.table.length; i++) {
			Arm.table[i] = new Arm();
			Arm.table[i].load(ds);
			armNames[i] = Arm.table[i].name;//装备名称
		}
		try {
		      ds.close();
		} catch (IOException ex) {
		}
		ds = null;
		armIcons = loadIntImage("/ArmData.png");
		return Arm.table;
	}

	/**
	 * Fills Item.table and itemNames in file order from ItemData.bin, then loads the item icon
	 * table.
	 */
	private Item[] loadItemData() {//加载物品数据
        if (guardF != BuildGate.checks[5]) {
            return null;
        }
		DataInputStream ds = new DataInputStream("/ItemData.bin".getClass().getResourceAsStream("/ItemData.bin"));
		short len = 0;
		int i;
		try {
			len = ds.readShort();//物品数量
		} catch (IOException ex) {
		}
		itemNames = null;
		itemNames = new String[len];//物品名称
		Item.table = new Item[len];
		for (i = 0; i < Item.table.length; i++) {
			Item.table[i] = new Item();
			Item.table[i].load(ds);
			itemNames[i] = Item.table[i].name;//物品名称
		}
		try {
			ds.close();
		} catch (IOException ex) {
		}
		ds = null;
		dataIcons = loadIntImage("/ItemData.png");
		return Item.table;
	}

	/**
	 * Reuses logoLayer, so initLogo must have created it first; the cover menu is set not to loop
	 * its animation.
	 */
	private void loadCover() {//加载封面
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		logoLayer.load("/cover.bin");
		// Forces the cover menu's value frames to coverMenuFrames, so the selected frame index maps
		// through coverMenuActions in drawSubState.
		logoLayer.widgets[1].data[4][0] = coverMenuFrames;
		logoLayer.widgets[1].animationLoop = false;
	}

	private void resumeUnits() {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		if (teamView != null) {
			teamView.show();
		}
	}

	private void pauseUnits() {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		if (teamView != null) {
			teamView.hide();
		}
	}

	/**
	 * Paints the loading widget at frame tick only while tick is below max, so steps past the bar
	 * length draw nothing.
	 */
	private void drawLoading(int tick, int max, boolean reset) {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		if (tick < max) {
			loadLayer.widgets[0].paint(graphics, tick, 0);
		}
	}

	/**
	 * The text resource holds a short count followed by that many modified-UTF-8 strings. A
	 * failure part way through leaves the later entries of the new table null.
	 */
	private void loadTextTable() {//加载文本表
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		try {
			DataInputStream ds = new DataInputStream("/z".getClass().getResourceAsStream("/z"));
			short len = ds.readShort();
			textTable = new String[len];
			for (int i = 0; i < len; i++) {
				textTable[i] = ds.readUTF();
			}
			ds.close();
			ds = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Level load driven by stateTicks, where phase is the map index (playerLevel). Step 2 creates
	 * the system UI once and applies a pending new game or continue; 3 shows then hides units; 4
	 * refreshes the map; 5-7 load the map, layers, actors and script for the phase; 8 resets the
	 * leader's pose; 9 relinks the party; 10 switches to the state Tools.battleIds gives for the
	 * phase. gcAndSleep runs between the heavy steps.
	 */
	private void handleCommand(int phase, int subState) {
        if (guardC != BuildGate.checks[2]) {
            return;
        }
		drawLoading(subState, 11, true);
		try {
			switch (subState) {
			case 2:
				if (uiLayer == null) {
					uiLayer = new UiLayer(screen);
					uiLayer.load("/sysui.bin");//系统UI
				}
				// A new game resets progress first; continue reads the save records.
				if (menuAction == 0) {
					resetGame();//重置游戏
				} else if (menuAction == 1) {
					loadGame();//加载游戏
				}
				menuAction = -1;
				break;
			case 3:
				teamView.show();
				teamView.hide();
				gcAndSleep();
				break;
			case 4:
				mapView.refresh(true);
				gcAndSleep();
				break;
			case 5:
				mapView.load("/m", phase);//加载地图
				gcAndSleep();
				break;
			case 6:
				mapView.initLayers(true);
				gcAndSleep();
				break;
			case 7:
				teamView.loadActors("/a", firstRun);
				firstRun = false;
				teamView.loadScript("/s", phase);
				gcAndSleep();
				break;
			case 8:
				Unit.current.setAnim(Unit.current.facing % 8, false);
				Unit.current.stepIndex = 0;
				Unit.cardIndex = 0;
				break;
			case 9:
				teamView.clear();
				teamView.refresh();
				Unit.current.release();
				sortTeamOrder();//队伍排序
				break;
			case 10: {
				int idx = Tools.clamp(phase, 0, Tools.battleIds.length - 1);
				setState(Tools.battleIds[idx]);
				break;
			}
			case 11:
				setState(3);
				break;
			}
		} catch (Exception ex) {
			// Failures are printed and the message is split into 230-pixel lines for errorLines;
			// the next frame continues with the next step.
			ex.printStackTrace();
			errorLines = Tools.splitText(ex.getMessage(), 230);
		}
	}

	/**
	 * Rebuilds the party chain from team.unitIds in ascending id order, unless the current map
	 * index is listed in Tools.unitFlags. The lowest id becomes Unit.current, each later unit
	 * links to the one before it, and all are marked ready. Example: ids {3, 0, 2} sort to {0, 2,
	 * 3}; Unit.all[0] leads, Unit.all[2] links to it and Unit.all[3] links to Unit.all[2].
	 */
	public void sortTeamOrder() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		if (Tools.containsInt(teamView.index, Tools.unitFlags)) {
			return;
		}
		Unit last = null;
		short[] uids = new short[team.size];
		Tools.copyShorts(team.unitIds, 0, uids, 0, uids.length);
		// Sorts a copy, so team.unitIds keeps its own order.
		for (int i = 0; i < team.size - 1; i++) {
			for (int j = i + 1; j < team.size; j++) {
				if (uids[i] > uids[j]) {
					short tmp = uids[i];
					uids[i] = uids[j];
					uids[j] = tmp;
				}
			}
		}
		for (int i = 0; i < uids.length; i++) {
			if (i == 0) {
				Unit.current = Unit.all[uids[i]];
				last = Unit.current;
			} else {
				Unit.all[uids[i]].link(last);
				last = Unit.all[uids[i]];
			}
			last.ready = true;
		}
		Unit.current.next = null;
	}

	/**
	 * Requests garbage collection and pauses 50 ms between heavy load steps. An interrupt
	 * propagates to the catch in handleCommand.
	 */
	private void gcAndSleep() throws InterruptedException {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		System.gc();
		Thread.sleep(50L);
	}

	private void placeholder() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
	}

	/**
	 * Switches the cover sub-screen and keeps the previous one in lastKey.
	 */
	public static void setSubState(int key) {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		lastKey = pendingKey;
		pendingKey = key;
	}

	/**
	 * Cover screen, one frame per call, dispatched on pendingKey. The logo splash waits for any
	 * key and the menu acts on select; the help page and the panels 3 and 4 return to the menu on
	 * cancel.
	 */
	private void drawSubState() {
        if (guardC != BuildGate.checks[2]) {
            return;
        }
		saveValid = true;
		switch (pendingKey) {
		case -1:
			logoLayer.widgets[0].paint(graphics, stateTicks, 0);
			if (GameScreen.isAnyKeyPressed()) {
				setSubState(0);
			}
			break;
		case 0:
			logoLayer.widgets[1].paint(graphics, stateTicks, GameScreen.animOffset);
			if (GameScreen.isSelect()) {
				// The highlighted cover frame index maps through coverMenuActions to an action: 0 new
				// game, 1 continue, 2 help text, 3 and 4 sub-screens, 5 exit prompt.
				byte choice = coverMenuActions[logoLayer.widgets[1].cursors[0]];
				switch (choice) {
				case 0:
				case 1:
					logoLayer.release();
					Tools.delay(100);
					menuAction = choice;
					if (saveValid) {
						setState(2);
					}
					break;
				case 2:
					// Loads the help pages into widget 2 and paints its first frame immediately.
					setSubState(2);
					logoLayer.widgets[2].setPagedText("\u3010\u63cf\u8ff0\u3011|\u3000\u3000\u4e1c\u6c49\u672b\u5e74\uff0c\u519b\u9600\u6df7\u6218\u3002\u516c\u5143208\u5e74\uff0c\u66f9\u64cd\u7387\u988610\u4f59\u4e07\u5927\u519b\uff0c\u8fdb\u653b\u590f\u53e3\u7684\u5218\u5907\u3002 \u5728\u8d64\u58c1\u4e0e\u5b59\u5218\u8054\u519b\u906d\u9047\u4ea4\u6218\u3002\u800c\u540c\u65f6\uff0c\u4e0a\u53e4\u706b\u795e\u5973\u9b43\u6c34\u795e\u5e94\u9f99\uff0c\u76f8\u7ee7\u8f6c\u4e16\uff0c\u4e3a\u4e86\u4e00\u507f\u672a\u4e86\u7684\u7231\u60c5\uff0c\u8e0f\u5165\u98ce\u4e91\u6fc0\u8361\u7684\u4e71\u4e16\u4e4b\u4e2d\uff0c\u6545\u4e8b\u7531\u6b64\u5f00\u59cb\u3002|\u3010\u89c4\u5219\u3011|          \u611f\u53d7\u5267\u60c5\uff0c\u5bfb\u627e\u9690\u85cf\u652f\u7ebf\uff0c\u5b8c\u6210\u6240\u6709\u4efb\u52a1\u4ece\u800c\u5b8c\u6210\u6e38\u620f\u5e76\u4e14\u5f00\u542f\u4e09\u5927\u7ed3\u5c40\u3002 |\u3010\u64cd\u4f5c\u3011|         \u65b9\u5411\u952e\u4e0a\uff08\u62162\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u5411\u4e0a\u79fb\u52a8|         \u65b9\u5411\u952e\u4e0b\uff08\u62168\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u5411\u4e0b\u79fb\u52a8|         \u65b9\u5411\u952e\u5de6\uff08\u62164\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8|         \u65b9\u5411\u952e\u53f3\uff08\u62166\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8|         \u65b9\u5411\u952e\u4e2d\uff08\u62165\u952e\uff09\uff1a\u786e\u5b9a/\u5bf9\u8bdd/\u5f00\u542f\u5b9d\u7bb1|         9\u952e\uff08E680\u4e0b\u97f3\u91cf\u952e\uff09\uff1a\u817e\u4e91\u9a7e\u96fe|         \u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u6e38\u620f\u4e2d\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355|         \u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u6e38\u620f\u4e2d\u8c03\u51fa\u89d2\u8272\u5c5e\u6027\u83dc\u5355|\u3010\u6218\u6597\u5546\u5e97\u3011|         \u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u968f\u65f6\u8fdb\u5165\u201c\u5546\u5e97\u201d\u8d2d\u4e70\u4e0d\u6d88\u8017\u51fa\u624b\u6b21\u6570\u7684\u7279\u7ea7\u6062\u590d\u836f\u54c1\u3002\u5728\u6218\u6597\u56de\u5408\u4e2d\u4f7f\u7528\u7279\u7ea7\u836f\u54c1\u540e\uff0c\u4ecd\u53ef\u8fdb\u884c\u201c\u653b\u51fb\u201d\u201c\u6280\u80fd\u201d\u201c\u9632\u5fa1\u201d\u201c\u9053\u5177\u201d\u7b49\u64cd\u4f5c\u3002");
					logoLayer.widgets[2].paint(graphics, stateTicks, 0);
					break;
				case 3:
					setSubState(3);
					break;
				case 4:
					setSubState(4);
					break;
				// Exit prompt drawn directly on black. The text is wrapped to 220 minus one font
				// height, the soft key labels follow GameScreen.swapKeys, and state 16 then waits
				// for the answer.
				case 5: {
				    graphics.setColor(0);//黑色画布
					graphics.fillRect(0, 0, 240, 320);
				    graphics.setColor(16777215);//白色
					String[] lines = Tools.splitText("\u66f4\u591a\u6e38\u620f\u5fc3\u5f97\uff0c\u767e\u4e07\u7ecf\u5178\u5927\u4f5c\uff0c\u5c3d\u5728games.example|\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f",
				    220 - GameScreen.font.getHeight());
				    for (int i = 0; i < lines.length; i++) {
				    	// The bound lines.length - 2 makes only the final line centred; every
				    	// earlier line starts at x 10.
				    	if (i > lines.length - 2) {
				    		graphics.drawString(lines[i], 120, 80 + i * (GameScreen.font.getHeight() + 6), 0x10 | 1);
				    	} else {//左对齐
				    		graphics.drawString(lines[i], 10, 80 + i * (GameScreen.font.getHeight() + 6), 0);
				    	}
				    }
					if (!GameScreen.swapKeys) {//是否交换按键
						graphics.drawString("\u786e\u5b9a", 5, 315, 4 | 0x20);//左底对齐
						graphics.drawString("\u53d6\u6d88", 235, 315, 8 | 0x20);//右底对齐
					} else {//左右软键反转
						graphics.drawString("\u53d6\u6d88", 5, 315, 4 | 0x20);
						graphics.drawString("\u786e\u5b9a", 235, 315, 8 | 0x20);
					}
					setState(16);
					break;
				}
				}
			}
			break;
		// Help paging: mask 17 covers the vertical pair. Bit 1 calls pageUp and any other bit in
		// the mask calls pageDown, both with argument 3.
		case 2:
			if (GameScreen.isPressed(17)) {
				if (GameScreen.isPressed(1)) {
					logoLayer.widgets[2].pageUp(3);
				} else {
					logoLayer.widgets[2].pageDown(3);
				}
				logoLayer.widgets[2].showPage();
				logoLayer.widgets[2].paint(graphics, stateTicks, 0);
			}
			if (GameScreen.isSelect() || GameScreen.isCancel()) {
				setSubState(0);
			}
			break;
		case 3:
			logoLayer.widgets[3].paint(graphics, stateTicks, GameScreen.animOffset);
			if (GameScreen.isSelect() || GameScreen.isCancel()) {
				setSubState(0);
			}
			break;
		// The sound panel re-applies the sound setting every frame, rewriting both labels and
		// starting or stopping music, so a toggle made on select takes effect on the next frame.
		case 4:
			if (Tools.soundEnabled) {
				logoLayer.widgets[4].texts[5][0] = toggleLabels[0];//开
				logoLayer.widgets[4].texts[6][0] = toggleLabels[0];
				Tools.playTrack(Tools.musicTrack);
			} else {
				logoLayer.widgets[4].texts[5][0] = toggleLabels[1];//关
				logoLayer.widgets[4].texts[6][0] = toggleLabels[1];
				Tools.stopMusic();//音乐停止
			}
			logoLayer.widgets[4].paint(graphics, stateTicks, GameScreen.animOffset);
			if (GameScreen.isCancel()) {
				setSubState(0);
			}
			if (GameScreen.isSelect()) {//音效开关
				Tools.soundEnabled = !Tools.soundEnabled;
			}
			break;
		case 5:
			logoLayer.widgets[5].paint(graphics, stateTicks, GameScreen.animOffset);
			if (GameScreen.isSelect()) {
				stopGame();
			}
			break;
		}
	}

	/**
	 * Sound prompt after the logo: select turns sound on and cancel turns it off. Either key
	 * releases the logo layer and starts loading in state 1 with a fresh tip.
	 */
	private void drawPanel() {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		logoLayer.widgets[1].paint(graphics, 0L, 0);
		if (GameScreen.isSelect() || GameScreen.isCancel()) {
			logoLayer.release();
			setState(1);
			if (GameScreen.isCancel()) {
				Tools.soundEnabled = false;
			} else {
				Tools.soundEnabled = true;
			}
			loadLayer.widgets[0].showRandomTip();
		}
	}

	/**
	 * Loads the logo layer, copies entries 1-4 of props and params row 3 into row 2 for widget 0,
	 * and sets one color entry to 0. It then attaches the layer, enters the sound prompt and
	 * prepares the loading layer. It runs once, because setState(14) leaves state 0.
	 */
	public void initLogo() {//载入logo
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		logoLayer = new UiLayer(screen);
		logoLayer.load("/logo.bin");
		logoLayer.widgets[0].colors[1][0] = 0;
		WidgetView logo = logoLayer.widgets[0];
      logo.props[2][1] = logo.props[3][1];
      logo.props[2][2] = logo.props[3][2];
      logo.props[2][3] = logo.props[3][3];
      logo.props[2][4] = logo.props[3][4];
		logo.params[2][1] = logo.params[3][1];
		logo.params[2][2] = logo.params[3][2];
		logo.params[2][3] = logo.params[3][3];
		logo.params[2][4] = logo.params[3][4];
		logoLayer.attach(screen);
		setState(14);
		loadLayer = new UiLayer(screen);
		loadLayer.load("/load.bin");//加载
	}

	/**
	 * Menu state frame. Select on the popup rows 37, 38 and 47 closes them (47 first applies its
	 * confirmed effect), select elsewhere descends, cancel goes back, and otherwise keys move
	 * cursors. The active widgets are then painted in list order, with -1 drawing the background
	 * first.
	 */
	public void updateScene() {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		if (GameScreen.isSelect()) {
			if ((stageId == 37) || (stageId == 38) || (stageId == 47)) {
				if (stageId == 47) {
					applyEffect(Tools.messageKind);
				}
				goBack();
			} else {
				confirmSelection();//确认选择
			}
		} else if (GameScreen.isCancel()) {
			goBack();
		} else {
			handleMenuInput();
			handleInputs();//处理输入
		}
		for (int i = 0; i < activeOptions.length; i++) {
			if (activeOptions[i] == -1) {
				if (frozenImage != null) {
					graphics.drawImage(frozenImage, 0, 0, 0);
				} else {
					// Without a snapshot, the previous screen's widgets are repainted at frame 0,
					// skipping -1 markers.
					for (int j = 0; j < frozenOptions.length; j++) {
						if (frozenOptions[j] != -1) {
							uiLayer.widgets[frozenOptions[j]].paint(graphics,0L, 0);//绘制部件
						}
					}
				}
			} else {
				uiLayer.widgets[activeOptions[i]].paint(graphics, stateTicks, 0);//绘制部件
			}
		}
	}

	/**
	 * Runs a confirmed paid effect when Tools.requestPurchase accepts it: kind 10 sets the
	 * experience multiplier to 2, 11 adds 5000 gold, and 19 sets the gold multiplier to 2. Any
	 * accepted kind then saves the flags record; a refusal changes nothing.
	 */
	private void applyEffect(int effect) {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		if (Tools.requestPurchase(effect)) {
			switch (effect) {
			case 10:
				Tools.expMultiplier = 2;
				break;
			case 11:
				team.gold += 5000;//银
				break;
			case 19:
				Tools.goldMultiplier = 2;
				break;
			}
			saveGame(2);//存档
		} else {
			switch (effect) {
			default:
				break;
			}
		}
	}

	/**
	 * Row-specific keys, handled before the generic cursor handling. On row 1 the vertical keys
	 * rotate which mate the overview shows, on row 10 they page the story text, and on rows 1 to 5
	 * the horizontal keys switch between those five rows.
	 */
	private void handleMenuInput() {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		switch (stageId) {
		case 1:
			if (GameScreen.isPressed(17)) {
				if (GameScreen.isPressed(1)) {
					rotateParty(0);
				} else {
					rotateParty(1);
				}
				refreshMenu();
			}
			break;
		case 10:
			if (GameScreen.isPressed(17)) {
				if (GameScreen.isPressed(1)) {
					uiLayer.widgets[17].pageUp(3);
				} else {
					uiLayer.widgets[17].pageDown(3);
				}
				refreshMenu();
			}
			break;
		}

		switch (stageId) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			int stage = 0;
			// Mask 68 covers the horizontal pair, and bit 4 steps forward. From row 5, forward
			// gives 6, which is passed to Tools.wrap with bounds 1 and 5, and widget 0's cursor is
			// kept at row - 1.
			if (GameScreen.isPressed(68)) {
				if (GameScreen.isPressed(4)) {
					stage = stageId + 1;
				} else {
					stage = stageId - 1;
				}
				stage = Tools.wrap(stage, 1, 5);
				uiLayer.widgets[0].cursors[0] = stage - 1;
				selectOption(stage, true);
			}
		}
	}

	/**
	 * Moves the row cursor once for each active widget, choosing the key style by widget: 3, 4, 6
	 * and 24 step per press, 10 and 22 step per press with wrap, and 5 and 12 repeat while held.
	 * Widget 0 and the remaining listed widgets pass no direction, so nothing moves. Every call
	 * edits the same stageTable cursor.
	 */
	private void handleInputs() {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		for (int i = 0; i < activeOptions.length; i++) {
			switch (activeOptions[i]) {
			case 0:
				moveCursor(false, false, false, false, true, (short) activeOptions[i]);
				break;
			case 3:
			case 4:
			case 6:
			case 24:
				moveCursor(true, false, false, false, false, (short) activeOptions[i]);
				break;
			case 5:
			case 12:
				moveCursor(false, false, true, false, false, (short) activeOptions[i]);
				break;
			case 10:
			case 22:
				moveCursor(true, false, false, false, true, (short) activeOptions[i]);
				break;
			case 1:
			case 2:
			case 7:
			case 8:
			case 9:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				moveCursor(false, false, false, false, false, (short) activeOptions[i]);
				break;
			}
		}
	}

	/**
	 * Held keys repeat every frame, while pressed keys move once per press. Only the first true
	 * flag among holdVertical, holdHorizontal, pressVertical, pressHorizontal is used. The value
	 * starts from the node cursor in column 3.
	 */
	private void moveCursor(boolean pressVertical, boolean pressHorizontal, boolean holdVertical, boolean holdHorizontal, boolean wrap, short optionId) {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		// Mask 17 holds the vertical pair: bit 1 steps back and any other bit in the mask steps
		// forward. Mask 68 works the same way, with bit 64 stepping back.
		if (holdVertical) {
			if (GameScreen.isHeld(17)) {
				short option = stageTable[stageId][3];
				if (GameScreen.isHeld(1)) {
					option--;
				} else {
					option++;
				}
				setOption(wrap, option, optionId);
			}
		} else if (holdHorizontal) {
			if (GameScreen.isHeld(68)) {
				short option = stageTable[stageId][3];
				if (GameScreen.isHeld(64)) {
					option--;
				} else {
					option++;
				}
				setOption(wrap, option, optionId);
			}
		} else if (pressVertical) {
			if (GameScreen.isPressed(17)) {
				short option = stageTable[stageId][3];
				if (GameScreen.isPressed(1)) {
					option--;
				} else {
					option++;
				}
				setOption(wrap, option, optionId);
			}
		} else if (pressHorizontal) {
			if (GameScreen.isPressed(68)) {
				short option = stageTable[stageId][3];
				if (GameScreen.isPressed(64)) {
					option--;
				} else {
					option++;
				}
				setOption(wrap, option, optionId);
			}
		}
	}

	/**
	 * Fits the new cursor into 0..count-1 taken from column 5, by wrap or clamp, and mirrors it
	 * into the widget. The menu is refreshed only if the stored cursor changed. Example: with 5
	 * entries the bounds are 0 and 4.
	 */
	private void setOption(boolean wrap, short value, int optionId) {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		if (wrap) {
				value = (short) Tools.wrap(value, 0, stageTable[stageId][5] - 1);//循环
		} else {
			value = (short) Tools.clamp(value, 0, stageTable[stageId][5] - 1);//钳制
		}
		uiLayer.widgets[optionId].cursors[0] = value;
		if (stageTable[stageId][3] != value) {
			stageTable[stageId][3] = value;
			refreshMenu();
		}
	}

	/**
	 * Enters a menu row. A row of -1 is ignored, so confirming a row without a reachable child
	 * does nothing. With reset, a row with several children takes column 4 as its entry count, the
	 * cursors of its listed widgets other than -1 and 0 go to 0, and so does the row cursor. The
	 * row's widget list is then copied into activeOptions and the row's handler runs.
	 */
	public void selectOption(int stageId, boolean reset) {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		if (stageId == -1) {
			return;
		}
		prevStageId = this.stageId;
		this.stageId = stageId;
		if (reset) {
			if (stageTable[this.stageId][4] > 1) {
				stageTable[this.stageId][5] = stageTable[this.stageId][4];
			}
			for (int i = 0; i < stageOptionTable[this.stageId].length; i++) {
				switch (stageOptionTable[this.stageId][i]) {
				case -1:
				case 0:
					break;
				default:
					uiLayer.widgets[stageOptionTable[this.stageId][i]].cursors[0] = 0;
				}
			}
			stageTable[this.stageId][3] = 0;
		}
		previousOptions = activeOptions;
		activeOptions = new byte[stageOptionTable[this.stageId].length];
		Tools.copyBytes(stageOptionTable[this.stageId], 0, activeOptions, 0, activeOptions.length);

		switch (stageId) {
		case 0:
			setState(3);
			break;
		case 1:
			showTeamOverview(reset);
			break;
		case 2:
		case 3:
		case 4:
			showBagList(reset, this.stageId - 2);
			break;
		case 5:
			showStoryList(reset);
			break;
		case 6:
			setTextList(reset, roleLabels);//角色查看装备技能
			break;
		case 7:
		case 8:
		case 9:
			selectGoods(reset);
			setTextList(reset, shopLabels);
			break;
		case 10:
			showStoryDetail(reset);
			break;
		case 11:
			claimStoryReward();
			break;
		case 12:
			showRoleInfo(reset);
			break;
		case 13:
			showEquipList(reset);
			break;
		case 14:
			showSkillList(reset);
			break;
		case 15:
		case 18:
		case 21:
		case 53:
			showGoodsDescription(reset);
			break;
		case 16:
		case 19:
		case 22:
			chooseItemTarget(reset);
			break;
		case 17:
		case 20:
		case 23:
			prepareSellCount(reset);
			break;
		case 24:
			setTextList(reset, unequipLabels);
			break;
		case 25:
			equipArmOnUnit();
			break;
		case 26:
			useItemOnTeam();
			break;
		case 27:
			learnSkill();
			break;
		case 28:
			showEquipDescription(reset);
			break;
		case 29:
			setTextList(reset, playLabels);
			break;
		case 30:
		case 31:
		case 32:
			showSkillInfo(reset, this.stageId - 30);
			break;
		case 33:
			setTextList(reset, unitLabels);
			break;
		case 34:
		case 35:
		case 36:
			sellItem(reset);
			break;
		case 39:
			equipUnitItem();
			break;
		case 40:
			openSystemMenu();
			break;
		case 41:
			offerExpBoost();
			break;
		case 42:
			offerGoldBoost();
			break;
		case 43:
			setState(3);//继续游戏
			break;
		case 44:
			toggleMusic();//音乐
			break;
		case 45:
			menuAction = 1;
			setState(2);//加载游戏
			break;
		case 46:
			setState(1);
			break;
		case 48:
			clearPreview();
			break;
		case 49:
			setItemList(cursorZ);
			break;
		case 50:
			showShopArm();
			break;
		case 51:
			selectGoods(reset);
			setTextList(reset, detailLabels);
			break;
		case 52:
			collectItem();
			break;
		case 54:
			prepareBuyCount(reset);
			break;
		case 55:
			buyItem();
			break;
		case 56:
			unequipArm();
			break;
		}
	}

	/**
	 * Buys count units when price times count fits in team.gold: mode 0 adds arms and 1 adds
	 * items, and the status line reports the action, name and count. Otherwise a confirm prompt of
	 * kind 11 offers gold (see applyEffect). Example: price 120 and count 3 need 360, so with 300
	 * gold the prompt appears and nothing is bought.
	 */
	public void purchaseItem(String action, int count, int mode) {
        if (guardC != BuildGate.checks[2]) {
            return;
        }
		if (team.gold >= ((Goods) selectedGoods).price * count) {
			switch (mode) {
			case 0:
				team.addArms(selectedGoods.id, count);
				break;
			case 1:
				team.addItems(selectedGoods.id, count);
				break;
			}
			team.gold -= ((Goods) selectedGoods).price * count;
			StringBuffer buf = new StringBuffer();
			buf.append(action).append(selectedGoods.name).append(count)
					.append("\u4e2a");
			uiLayer.widgets[14].setStatusText(buf.toString());
		} else {
			StringBuffer msg = new StringBuffer();
			msg.append("\u91d1\u94b1\u4e0d\u8db3\uff0c\u83b7\u5f973500\u94f6\uff0c\u8d60\u90011500\u94f6\u3002");// 金钱不足，获得3500银，赠送1500银。
			msg.append("\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09\u3002");// 需支付信息费2元，需发送2条短信，1元/条（不含通讯费）。
			showConfirm(11, msg.toString());// 显示确认
		}
	}

	/**
	 * Takes one unit as an arm through the purchase path.
	 */
	private void collectItem() {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		purchaseItem("\u6536\u85cf", 1, 0);
	}

	/**
	 * Buys the count chosen on row 54, in the current category.
	 */
	private void buyItem() {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		purchaseItem("\u8d2d\u4e70", stageTable[54][3], currentCategory);
	}

	/**
	 * Sells the count chosen on the parent row (rows 34 to 36 hang under the count rows 17, 20 and
	 * 23) and credits sellPrice times count to the team's gold.
	 */
	private void sellItem(boolean reset) {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		short count = stageTable[stageTable[stageId][2]][3];
		team.sellGoods(currentCategory, selectedGoods.id, count);
		team.gold += ((Goods) selectedGoods).sellPrice * count;
		StringBuffer buf = new StringBuffer();
		buf.append("\u552e\u51fa").append(selectedGoods.name).append(count)
				.append("\u4e2a");
		uiLayer.widgets[14].setStatusText(buf.toString());
	}

	/**
	 * Refuses goods priced 0. Otherwise the buy count runs from 0 to team.countOf for the goods,
	 * because column 5 becomes that count + 1.
	 */
	private void prepareBuyCount(boolean reset) {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		if (((Goods) selectedGoods).price == 0) {
			showPopup(0, "\u7279\u6b8a\u7269\u54c1\u65e0\u6cd5\u51fa\u552e");//特殊物品无法出售
			return;
		}
		setSoftKeys(true, 4, 3);
		countOption = team.countOf(selectedGoods.id, currentCategory);
		stageTable[stageId][5] = (short) (countOption + 1);
		refreshMenu();
	}

	/**
	 * Shop arm preview: the odd entry cursorY * 2 + 1 of Tools.itemIds holds the arm id first.
	 * armClasses and armLevels are indexed by id - 51, so arms listed there must have ids of 51 or
	 * more.
	 */
	private void showShopArm() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		setSoftKeys(false, 5, 1);
		short armId = Tools.itemIds[cursorY * 2 + 1][0];
		int nameColor = uiLayer.widgets[26].setGoodsPreview(Tools.armClasses[armId - 51], Tools.armLevels[armId - 51], Arm.table[armId]);
		uiLayer.widgets[25].setColoredText(nameColor, Arm.table[armId].name);
		selectedGoods = Arm.table[armId];
	}

	/**
	 * Shop list: the even entry cursorY * 2 of Tools.itemIds gives the goods on sale, its length
	 * bounds the cursor, and widget 5 shows their prices for the category.
	 */
	private void setItemList(int category) {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		setSoftKeys(false, 2, 1);
		saleIds = Tools.itemIds[cursorY * 2];
		stageTable[stageId][5] = (short) saleIds.length;
		uiLayer.widgets[5].setGoodsPrices(saleIds, category);
		uiLayer.widgets[5].updateMoreArrow(saleIds);
		uiLayer.widgets[25].setColoredText(16711680, "\u5546\u54c1");//商品
	}

	/**
	 * Clears the preview and takes the shop category from cursorZ.
	 */
	private void clearPreview() {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		uiLayer.widgets[26].clearPreview();
		currentCategory = cursorZ;
	}

	/**
	 * Flips sound, updates the system menu label and the music, then returns to the parent row.
	 */
	private void toggleMusic() {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		Tools.soundEnabled = !Tools.soundEnabled;
		if (Tools.soundEnabled) {
			uiLayer.widgets[22].texts[3][3] = "\u5173\u95ed\u97f3\u4e50";//关闭音乐
			Tools.playTrack(Tools.musicTrack);
		} else {
			uiLayer.widgets[22].texts[3][3] = "\u97f3\u4e50\u5f00\u542f";//音乐开启
			Tools.stopMusic();
		}
		goBack();
	}

	/**
	 * Offers the gold multiplier through a kind 19 confirm, unless it is already 2, in which case
	 * a notice is shown instead.
	 */
	private void offerGoldBoost() {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		if (Tools.goldMultiplier != 2) {
			StringBuffer buf = new StringBuffer();
			buf.append(dialogGoodsText[0]);
			buf.append("\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09\u3002");
			showConfirm(19, buf.toString());
		} else {
			showPopup(0, dialogGoodsText[1]);
		}
	}

	/**
	 * Same as the gold offer but for the experience multiplier, with confirm kind 10.
	 */
	private void offerExpBoost() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		if (Tools.expMultiplier != 2) {
			StringBuffer buf = new StringBuffer();
			buf.append(dialogExpText[0]);
			buf.append("\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u8baf\u8d39\uff09\u3002");
			showConfirm(10, buf.toString());
		} else {
			showPopup(0, dialogExpText[1]);
		}
	}

	/**
	 * The system menu's entry count comes from its label array, so adding labels to widget 22
	 * extends the menu.
	 */
	private void openSystemMenu() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		setSoftKeys(true, 2, 1);
		if (Tools.soundEnabled) {
			uiLayer.widgets[22].texts[3][3] = "\u5173\u95ed\u97f3\u4e50";
		} else {
			uiLayer.widgets[22].texts[3][3] = "\u97f3\u4e50\u5f00\u542f";
		}
		stageTable[stageId][5] = (short) uiLayer.widgets[22].texts[3].length;
	}

	/**
	 * Writes the left and right soft key label indices, swapping them first when
	 * GameScreen.swapKeys is set. flip targets widget 23 entries 0 and 1; otherwise widget 9
	 * entries 1 and 2 are written. Example: (true, 2, 1) with swapped keys writes 1 on the left
	 * and 2 on the right.
	 */
	private void setSoftKeys(boolean flip, int left, int right) {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		if (GameScreen.swapKeys) {
			int temp = left;
			left = right;
			right = temp;
		}
		if (flip) {
			uiLayer.widgets[23].data[0][0][0] = (short) left;
			uiLayer.widgets[23].data[1][0][0] = (short) right;
		} else {
			uiLayer.widgets[9].data[1][0][0] = (short) left;
			uiLayer.widgets[9].data[2][0][0] = (short) right;
		}
	}

	/**
	 * Claims the reward of the story slot under widget 6's cursor. A slot below maxStage pays out
	 * once, and slots 2 and up also need flagR. A slot not yet reached reports so. A reached slot
	 * 2 or higher without flagR sets flagR with a free notice, so the next claim pays. Example:
	 * maxStage 3, slot 2 and flagR false: the first select unlocks and the second gives
	 * Tools.armSlots[2].
	 */
	private void claimStoryReward() {//领取
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		int slot = uiLayer.widgets[6].cursors[0];
		if ((slot >= 0) && (maxStage > slot) && ((slot < 2) || (flagR))) {
			if (stageClaimed[slot]) {
				showPopup(0, itemMessages[3]);
			} else {
				team.giveArm(Tools.armSlots[slot]);
				StringBuffer buf = new StringBuffer();
				buf.append(itemMessages[4]).append(armNames[Tools.armSlots[slot]]);
				showPopup(0, buf.toString());
				stageClaimed[slot] = true;
			}
		} else if (maxStage <= slot) {
			showPopup(0, itemMessages[21]);
		} else if ((slot >= 2) && (!flagR)) {
			flagR = true;
			StringBuffer buf = new StringBuffer();
			buf.append(itemMessages[2]).append("\u65e0\u9700\u77ed\u4fe1\uff0c\u514d\u8d39\u8d60\u9001\u3002");//无需短信，免费赠送
			showPopup(1, buf.toString());
		}
	}

	/**
	 * Equips the selected goods on the mate under widget 10's cursor and reports it on the status
	 * line.
	 */
	private void equipUnitItem() {
        if (guardC != BuildGate.checks[2]) {
            return;
        }
		Mate mate = (Mate) team.members[uiLayer.widgets[10].cursors[0]];
		mate.equip(selectedGoods.type, selectedGoods.id);
		StringBuffer buf = new StringBuffer();
		buf.append(mate.name).append("\u88c5\u914d").append(selectedGoods.name);//装配
		uiLayer.widgets[14].setStatusText(buf.toString());
	}

	/**
	 * Skill books: the skill id is the item id minus 14, and its level is (id - 14) % 4 + 1, so
	 * item 21 gives skill 7 at level 4. The code from Mate.useItem picks the outcome: 0 (upgrade)
	 * and 5 (new skill) consume the book, while 1 to 4 show a refusal.
	 */
	private void learnSkill() {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		Mate mate = (Mate) team.members[uiLayer.widgets[10].cursors[0]];
		Item goods = (Item) selectedGoods;
		boolean success = false;
		switch (mate.useItem(goods)) {
		case 0:
			StringBuffer buf = new StringBuffer();
			buf.append(Skill.table[goods.id - 14].name)
					.append("\u5347\u5230")//升到
					.append((goods.id - 14) % 4 + 1).append("\u7ea7");
			uiLayer.widgets[14].setStatusText(buf.toString());
			if (!success) {
				team.removeItem(goods.id);
				success = true;
			}
			break;
		case 1:
			showPopup(0, "\u6280\u80fd\u7b49\u7ea7\u8fc7\u4f4e");//技能等级过低
			break;
		case 2:
			showPopup(0, "\u5df2\u9886\u609f\u8be5\u6280\u80fd");
			break;
		case 3:
			showPopup(0, "\u751f\u6da9\u65e0\u6cd5\u9886\u609f");
			break;
		case 4:
			showPopup(0, "\u89d2\u8272\u6b7b\u4ea1\u65e0\u6cd5\u4f7f\u7528");
			break;
		case 5://领悟
			StringBuffer sb = new StringBuffer();
			sb.append(mate.name).append("\u9886\u609f")//领悟
					.append(Skill.table[goods.id - 14].name);
			uiLayer.widgets[14].setStatusText(sb.toString());
			if (!success) {
				team.removeItem(goods.id);
				success = true;
			}
			break;
		}
	}

	/**
	 * Applies the selected item to every member marked in widget 10. Each member's HP (status[5])
	 * and mp are stored first, so the HP bars can show the change. If at least one marked member
	 * accepted the item (code 0), one item is removed however many members it helped, and state 18
	 * shows the bars; otherwise a popup refuses.
	 */
	private void useItemOnTeam() {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		Mate[] targets = new Mate[targetCount];
		int base = uiLayer.widgets[10].cursors[0];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = (Mate) team.members[((base + i) % team.size)];
		}
		boolean[] selected = uiLayer.widgets[10].getMarks(team.size);
		byte[] statuses = new byte[team.size];
		for (int i = 0; i < statuses.length; i++) {
			statuses[i] = -1;
		}
		for (int i = 0; i < team.size; i++) {
			Mate member = (Mate) team.members[i];
			member.previousHp = member.status[5];
			member.previousMp = member.mp;
			if (selected[i]) {
				statuses[i] = (byte) member.useItem((Item) selectedGoods);
			}
		}
		boolean done = false;
		for (int i = 0; i < statuses.length; i++) {
			if (selected[i] && (statuses[i] == 0) && !done) {
				team.removeItem(selectedGoods.id);
				confirmSelection();
				done = true;
			}
		}
		if (!done) {
			showPopup(0, "\u65e0\u6cd5\u5728\u6b64\u5904\u4f7f\u7528");//无法在此处使用
		} else {
			setSoftKeys(true, 0, 1);
			uiLayer.widgets[15].updateHpBars(10, team.size, (Mate[]) team.members);
			setState(18);
		}
	}

	private void equipArmOnUnit() {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		Mate target = (Mate) team.members[uiLayer.widgets[10].cursors[0]];
		int reason = checkEquip(target, (Arm) selectedGoods);//等级不足1，性别不对2，专属装备3
		if (reason != 0) {
			showPopup(0, equipErrorText[reason]);
		} else {
			setSoftKeys(true, 2, 3);
			uiLayer.widgets[13].compareArm(target, (Arm) selectedGoods);
		}
	}

	/**
	 * Returns 0 when the mate may wear the arm, else the first failure: 1 when the mate's level is
	 * below levelReq, 2 when jobReq is below 2 and differs from the mate's job, 3 when raceReq is
	 * below 2 and differs from the mate's race. A requirement of 2 or more matches anyone.
	 */
	private int checkEquip(Mate mate, Arm arm) {
        if (guardE != BuildGate.checks[4]) {
            return 0;
        }
		if (mate.level < arm.levelReq) {//等级不够
			return 1;
		}
		if ((arm.jobReq < 2) && (mate.job != arm.jobReq)) {//性别不对
			return 2;
		}
		if ((arm.raceReq < 2) && (mate.race != arm.raceReq)) {//专属装备
			return 3;
		}
		return 0;
	}

	/**
	 * Shows the story text for a cursor up to maxStage and the default text otherwise, then
	 * refreshes the page view.
	 */
	private void showStoryDetail(boolean reset) {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		setSoftKeys(true, 0, 1);
		if (maxStage >= uiLayer.widgets[6].cursors[0]) {
			uiLayer.widgets[17].setDualPagedText(Tools.storyTexts[1][uiLayer.widgets[6].cursors[0]]);
		} else {
			uiLayer.widgets[17].setDualPagedText(Tools.storyDefaults[1]);
		}
		refreshMenu();
	}

	/**
	 * The story list shows maxStage unlocked titles and default text for the rest; the list's
	 * length bounds the cursor.
	 */
	private void showStoryList(boolean reset) {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		setSoftKeys(false, 2, 3);
		uiLayer.widgets[6].setMenu(maxStage, Tools.storyTexts[0], Tools.storyDefaults[0]);
		stageTable[stageId][5] = (short) Tools.storyTexts[0].length;
	}

	/**
	 * Runs only on reset, so returning from deeper rows keeps the earlier choice. Category 0 reads
	 * Arm.table and categories 1 and 2 read Item.table, at the id under widget 5's cursor.
	 */
	private void selectGoods(boolean reset) {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		if (reset) {
			switch (currentCategory) {
			case 0:
				selectedGoods = Arm.table[saleIds[uiLayer.widgets[5].cursors[0]]];
				break;
			case 1:
			case 2:
				selectedGoods = Item.table[saleIds[uiLayer.widgets[5].cursors[0]]];
				break;
			}
		}
	}

	/**
	 * goBack runs first, so the popup row's parent is set to the row the player came back to, and
	 * closing the popup returns there. Kind 0 uses row 37 and the status line; kind 1 uses row 38
	 * and the wrapped text box. Example: a refusal on row 16 goes back to row 7, and closing the
	 * popup returns to 7.
	 */
	private void showPopup(int kind, String text) {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		goBack();
		switch (kind) {
		case 0:
			stageTable[37][2] = (short) stageId;
			uiLayer.widgets[14].setStatusText(text);
			selectOption(37, true);
			break;
		case 1:
			stageTable[38][2] = (short) stageId;
			uiLayer.widgets[11].setWrappedText(text);
			selectOption(38, true);
			break;
		}
	}

	/**
	 * Works like showPopup but with row 47; messageKind records which effect updateScene applies
	 * if the player selects.
	 */
	private void showConfirm(int kind, String text) {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		goBack();
		Tools.messageKind = kind;
		stageTable[47][2] = (short) stageId;
		uiLayer.widgets[11].setWrappedText(text);
		setSoftKeys(false, 2, 3);
		selectOption(47, true);
	}

	/**
	 * Refuses goods with sellPrice 0. Otherwise the sell count runs from 0 to the held count of
	 * the entry under widget 5.
	 */
	private void prepareSellCount(boolean reset) {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		if (((Goods) selectedGoods).sellPrice == 0) {
			showPopup(0, "\u7279\u6b8a\u7269\u54c1\u65e0\u6cd5\u51fa\u552e");//特殊物品无法出售
			return;
		}
		setSoftKeys(true, 2, 3);
		countOption = saleCounts[uiLayer.widgets[5].cursors[0]];
		stageTable[stageId][5] = (short) (countOption + 1);
		refreshMenu();
	}

	private void showGoodsDescription(boolean reset) {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		setSoftKeys(true, 0, 1);
		uiLayer.widgets[11].setWrappedText(((Entity) selectedGoods).description);
	}

	/**
	 * Goods with targetMode 3 or above cannot be used from the menu; otherwise widget 10 lists
	 * every member's name as a target.
	 */
	private void chooseItemTarget(boolean reset) {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		int scope = ((Goods) this.selectedGoods).targetMode;
		if (scope >= 3) {
			showPopup(0, "\u65e0\u6cd5\u5728\u6b64\u5904\u4f7f\u7528");
			return;
		}
		String[] names = new String[team.size];
		for (int i = 0; i < team.size; i++) {
			names[i] = team.members[i].name;
		}
		uiLayer.widgets[10].setOptions(names);
		stageTable[stageId][5] = (short) names.length;
		refreshMenu();
	}

	/**
	 * Rebuilds the bag list for category 0 (arms), 1 (items not of type 1) or 2 (items of type 1).
	 * The item categories take two passes: count the matches, then fill arrays of that size. An
	 * empty list makes the row childless and hides its last two widgets. A cursor left past the
	 * new end moves to the last entry, so cursor 4 with 3 entries becomes 2.
	 */
	private void showBagList(boolean reset, int category) {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		setSoftKeys(false, 2, 3);
		saleIds = new short[0];
		saleCounts = new short[0];
		int count = 0;
		currentCategory = category;
		switch (category) {
		case 0:
			saleIds = team.listIds;
			saleCounts = team.listCounts;
			count = saleCounts.length;
			break;
		case 1: {
			int cnt = 0;
			for (int i = 0; i < team.itemIds.length; i++) {
				if (Item.table[team.itemIds[i]].type != 1) {
					cnt++;
				}
			}
			saleIds = new short[cnt];
			saleCounts = new short[cnt];
			count = 0;
			for (int i = 0; i < team.itemIds.length; i++) {
				if (Item.table[team.itemIds[i]].type != 1) {
					saleIds[count] = team.itemIds[i];
					saleCounts[(count++)] = team.itemCounts[i];
				}
			}
			break;
		}
		case 2: {
			int cnt = 0;
			for (int i = 0; i < team.itemIds.length; i++) {
				if (Item.table[team.itemIds[i]].type == 1) {
					cnt++;
				}
			}
			saleIds = new short[cnt];
			saleCounts = new short[cnt];
			count = 0;
			for (int i = 0; i < team.itemIds.length; i++) {
				if (Item.table[team.itemIds[i]].type == 1) {
					saleIds[count] = team.itemIds[i];
					saleCounts[(count++)] = team.itemCounts[i];
				}
			}
			break;
		}
		default:
			break;
		}
		if (count == 0) {
			stageTable[stageId][4] = 0;
		} else {
			stageTable[stageId][4] = 1;
		}
		int optLen = stageOptionTable[stageId].length;
		if (count == 0) {
			optLen -= 2;
		}
		activeOptions = new byte[optLen];
		Tools.copyBytes(stageOptionTable[stageId], 0, activeOptions, 0, optLen);
		stageTable[stageId][5] = (short) count;
		if ((stageTable[stageId][3] >= count) && (count != 0)) {
			uiLayer.widgets[5].cursors[0] = count - 1;
			stageTable[stageId][3] = (short) (count - 1);
		}
		uiLayer.widgets[5].setGoodsCounts(saleIds, saleCounts, category);
		uiLayer.widgets[5].updateMoreArrow(saleIds);
	}

	/**
	 * Rows 30, 31 and 32 show, in that order, the description, the next-level condition and the
	 * next-level power of the skill under widget 4's cursor for the first role mate.
	 */
	private void showSkillInfo(boolean reset, int option) {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		setSoftKeys(true, 0, 1);
		short skillId = ((Fighter) recruitUnits[0]).learned[uiLayer.widgets[4].cursors[0]];
		switch (option) {
		case 0:
			uiLayer.widgets[11].setWrappedText(((Entity) Skill.table[skillId]).description);
			break;
		case 1:
			uiLayer.widgets[11].setWrappedText(Skill.table[skillId].nextCondition);
			break;
		case 2:
			uiLayer.widgets[11].setWrappedText(Skill.table[skillId].nextPower);
			break;
		}
	}

	/**
	 * Empties the equipment slot under widget 3's cursor by equipping id -1, then goes back.
	 */
	private void unequipArm() {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		recruitUnits[0].equip(uiLayer.widgets[3].cursors[0], -1);
		goBack();
	}

	/**
	 * A slot id of -1 means nothing is equipped in that slot.
	 */
	private void showEquipDescription(boolean reset) {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		setSoftKeys(true, 0, 1);
		short armId = recruitUnits[0].equipment[uiLayer.widgets[3].cursors[0]];
		if (armId != -1) {
			uiLayer.widgets[11].setWrappedText(((Entity) Arm.table[armId]).description);
		} else {
			uiLayer.widgets[11].setWrappedText("\u65e0\u88c5\u5907");//无装备
		}
	}

	private void showSkillList(boolean reset) {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		setSoftKeys(false, 2, 1);
		stageTable[stageId][5] = (short) ((Fighter) recruitUnits[0]).learned.length;
		uiLayer.widgets[4].setSkillNames(((Fighter) recruitUnits[0]).learned);
	}

	private void showEquipList(boolean reset) {
        if (guardC != BuildGate.checks[2]) {
            return;
        }
		setSoftKeys(false, 2, 1);
		stageTable[stageId][5] = (short) recruitUnits[0].equipment.length;
		uiLayer.widgets[3].setEquipmentNames(recruitUnits[0]);
	}

	private void showRoleInfo(boolean reset) {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		setSoftKeys(false, 0, 1);
		uiLayer.widgets[2].setMateStats(recruitUnits[0]);
	}

	/**
	 * On reset, the previous widget list becomes the frozen background and the snapshot image is
	 * dropped; then widget 10 gets the labels.
	 */
	private void setTextList(boolean reset, String[] labels) {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		if (reset) {
			frozenImage = null;
			frozenOptions = previousOptions;
		}
		uiLayer.widgets[10].setOptions(labels);
		refreshMenu();
	}

	/**
	 * On reset, copies the members in team order for the role screens. A one-member team drops the
	 * last widget, the second mate panel that refreshMenu fills.
	 */
	private void showTeamOverview(boolean reset) {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		if (reset) {
			recruitUnits = new Mate[team.size];
			for (int i = 0; i < team.size; i++) {
				recruitUnits[i] = (Mate) team.members[i];
			}
		}
		int length = stageOptionTable[stageId].length;
		if (team.size == 1) {
			length--;
		}
		activeOptions = new byte[length];
		Tools.copyBytes(stageOptionTable[stageId], 0, activeOptions, 0, length);
		refreshMenu();
	}

	/**
	 * Pushes the row's current data into its widgets. Row 19 also works out how many members the
	 * item covers: targetMode 0 gives one, 1 gives maxTargets capped at the team size, and 2 the
	 * whole team. Example: maxTargets 3 with two members gives 2.
	 */
	private void refreshMenu() {
        if (guardG != BuildGate.checks[6]) {
            return;
        }
		switch (stageId) {
		case 1:
			uiLayer.widgets[1].setMateInfo(recruitUnits[0]);
			if (team.size > 1) {
				uiLayer.widgets[7].setMateInfo(recruitUnits[1]);
			}
			uiLayer.widgets[8].setExp(team.gold, recruitUnits[0]);
			break;
		case 2:
		case 3:
		case 4:
		case 49:
			uiLayer.widgets[5].updateMoreArrow(saleIds);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 16:
		case 22:
		case 24:
		case 29:
		case 33:
		case 51:
			uiLayer.widgets[10].markRange(stageTable[stageId][3], 1);
			break;
		case 10:
			uiLayer.widgets[17].showDualPage();
			break;
		case 17:
		case 20:
		case 23: {
			short count = stageTable[stageId][3];
			uiLayer.widgets[12].setTrade(selectedGoods, count, countOption, true);
			break;
		}
		case 19: {
			short itemId = saleIds[uiLayer.widgets[5].cursors[0]];
			int targets = 0;
			switch (((Goods) Item.table[itemId]).targetMode) {
			case 0:
				targets = 1;
				break;
			case 1:
				targets = Math.min(Item.table[itemId].maxTargets, team.size);
				break;
			case 2:
				targets = team.size;
				break;
			}
			targetCount = targets;
			uiLayer.widgets[10].markRange(stageTable[stageId][3], targets);
			break;
		}
		case 54: {
			short count = stageTable[stageId][3];
			uiLayer.widgets[12].setTrade(selectedGoods, count, countOption, false);
			break;
		}
		}
	}

	/**
	 * Descends to the child under the cursor. Rows that repeat an action (26, 34-36, 39, 55) pass
	 * reset false, so the next row keeps its cursor. With column 4 above 1 the cursor picks the
	 * sibling, with 1 the first child is used, and with 0 the result is -1, which selectOption
	 * ignores.
	 */
	public void confirmSelection() {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		boolean reset = true;
		switch (stageId) {
		case 26:
		case 34:
		case 35:
		case 36:
		case 39:
		case 55:
			reset = false;
			break;
		}
		int option = -1;
		if (stageTable[stageId][4] > 1) {
			option = getOptionCell(stageTable[stageId][3]);
		} else if (stageTable[stageId][4] == 1) {
			option = getOptionCell(0);
		}
		selectOption(option, reset);
	}

	/**
	 * Clears this row's cursor, then re-enters the parent without reset, so the parent keeps its
	 * own cursor.
	 */
	public void goBack() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		short option = stageTable[stageId][2];
		stageTable[stageId][3] = 0;
		selectOption(option, false);
	}

	/**
	 * Follows the sibling column index times, starting from the first child; an index at or past
	 * column 4 yields -1. Example on row 6: index 2 walks 12, 13, 14.
	 */
	public int getOptionCell(int index) {
        if (guardC != BuildGate.checks[2]) {
            return 0;
        }
		if (index >= stageTable[stageId][4]) {
			return -1;
		}
		short cur = stageTable[stageId][0];
		for (int i = 0; i < index; i++) {
			cur = stageTable[cur][1];
		}
		return cur;
	}

	/**
	 * HP bar wait: counts down while animating the bars. Once the count is spent, any key returns
	 * to prevState, and until then the count keeps falling below zero.
	 */
	private void tickWaitTimer() {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		if ((waitCount <= 0) && GameScreen.isAnyKeyPressed()) {
			setState(prevState);
		} else {
			waitCount--;
			uiLayer.widgets[15].updateHpBars(waitCount, team.size, (Mate[]) team.members);
			uiLayer.widgets[15].paint(graphics, stateTicks, 0);
		}
	}

	/**
	 * Message wait: paints the status line while the count lasts and select is not pressed, then
	 * returns to prevState.
	 */
	private void tickWait() {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		if ((waitCount > 0) && (!(GameScreen.isSelect()))) {
			waitCount--;
			uiLayer.widgets[14].paint(graphics, stateTicks, 0);
		} else {
			setState(prevState);
		}
	}

	/**
	 * Writes the title into widget 19 and starts a 15-frame tip timer.
	 */
	public void setTitle(String text) {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		uiLayer.widgets[19].texts[4][0] = text;
		tipTimer = 15;
		tipPending = true;
	}

	/**
	 * Direction 0 moves the last mate to the front and direction 1 moves the first to the back;
	 * for example [A, B, C] becomes [C, A, B] or [B, C, A].
	 */
	private void rotateParty(int direction) {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		switch (direction) {
		case 0: {
			Mate tmp = recruitUnits[(recruitUnits.length - 1)];
			for (int i = recruitUnits.length - 1; i > 0; i--) {
				recruitUnits[i] = recruitUnits[(i - 1)];
			}
			recruitUnits[0] = tmp;
			break;
		}
		case 1: {
			Mate tmp = recruitUnits[0];
			for (int i = 0; i < recruitUnits.length - 1; i++) {
				recruitUnits[i] = recruitUnits[(i + 1)];
			}
			recruitUnits[(recruitUnits.length - 1)] = tmp;
			break;
		}
		}
	}

	/**
	 * Despite the .png name, reads a big-endian int count followed by that many unsigned 16-bit
	 * values. Errors are swallowed: a missing file gives null, and a short file gives an array
	 * whose tail stays 0.
	 */
	public static int[] loadIntImage(String path) {
        if (guardD != BuildGate.checks[3]) {
            return null;
        }
		int[] result = null;
		try {
			DataInputStream ds = new DataInputStream(
					path.getClass().getResourceAsStream(path));
			result = new int[ds.readInt()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ds.readUnsignedShort();
			}
			ds.close();
			ds = null;
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Returns an array sized to every monster in MonsterData.bin and indexed by id, with only the
	 * requested ids parsed and the rest null. Unneeded records are skipped by the gap between
	 * neighbouring offsets; for example, offsets {0, 40, 95} skip 40 bytes for monster 0. The last
	 * record is never skipped, and an IOException returns what was built so far.
	 */
	public static Monster[] loadMonsterList(short[] ids) {
        if (guardB != BuildGate.checks[1]) {
            return null;
        }
		Monster[] monsterList = null;
		try {
			DataInputStream ds = new DataInputStream(
					"/MonsterData.bin".getClass().getResourceAsStream(
							"/MonsterData.bin"));
			short count = ds.readShort();
			monsterList = new Monster[count];
			for (int i = 0; i < count; i++) {
				if (Tools.containsShort((short) i, ids)) {
					if (monsterList[i] == null) {
						monsterList[i] = new Monster();
						monsterList[i].load(ds);
					}
				} else {
					monsterList[i] = null;
					if (i < battleOffsets.length - 1) {
						ds.skip(battleOffsets[(i + 1)] - battleOffsets[i]);
					}
				}
			}
			ds.close();
			ds = null;
		} catch (IOException ex) {
		}
		return monsterList;
	}

	/**
	 * Draws the map, the units (updated only when refresh is true), the overlays and, while
	 * endFlag holds, the letterbox bars.
	 */
	public void drawMain(boolean refresh) {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		mapView.update();
		if (refresh) {
			teamView.update();
		}
		teamView.draw(refresh);
		if (bgmStopped) {
			uiLayer.widgets[27].paint(graphics, stateTicks, 0);
		}
		uiLayer.widgets[19].paint(graphics, 0L, 0);
		if (endFlag) {
			drawBanner();
		}
	}

	/**
	 * Draws the letterbox bars and cycles bannerLines in the top bar. Each line shows for
	 * bannerDuration - 1 frames, and the index advances on the frame after. With the default
	 * geometry the bars are 58 and 87 pixels high.
	 */
	private void drawBanner() {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		int topHeight = 320 / screenCols * screenRows;
		int bottomHeight = 320 / screenCols * screenBottomRows;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, topHeight);
		graphics.fillRect(0, 320 - bottomHeight, 240, bottomHeight);
		if (textActive) {
			textFrame++;
			if (textFrame < bannerDuration) {
				graphics.setColor(16777215);
				graphics.drawString(bannerLines[bannerIndex], 120, topHeight
						/ 2 - GameScreen.font.getHeight() / 2, 1 | 0x10);
			} else {
				bannerIndex++;
				if (bannerIndex >= bannerLines.length) {
					textActive = false;
				} else {
					textFrame = 0;
				}
			}
		}
	}

	/**
	 * Shows two lines of listLines at a time in widget 18. Select advances two lines, and passing
	 * the end rewinds the list and ends dialog mode 4.
	 */
	public void drawDialog() {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		for (int i = 0; i < 2; i++) {
			if (i + listOffset >= listLines.length) {
				uiLayer.widgets[18].texts[4][i] = "";
			} else {
				uiLayer.widgets[18].texts[4][i] = listLines[(i + listOffset)];
			}
		}
		uiLayer.widgets[18].paint(graphics, stateTicks, 0);
		if (GameScreen.isSelect()) {
			listOffset += 2;
			if (listOffset >= listLines.length) {
				listOffset = 0;
				scrollMode = 0;
			}
		}
	}

	/**
	 * Script frame. In mode 0, Store.step runs and may call handleEvent, which can set a new mode
	 * that the switch below then runs in the same frame. Most modes set scrollMode back to 0 when
	 * they finish.
	 */
	public void updateScript() {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		if (scrollMode == 0) {
			mapView.setVisible(true);
			if (!scrollDone) {
				drawMain(false);
			}
			Store.step();
		}
		switch (scrollMode) {
		// Mode 1 draws the map with the units updated every frame.
		case 1:
			mapView.setVisible(true);
			drawMain(true);
			break;
		case 2:
			// Stays in this mode until the camera clears scrolling.
			teamView.camera.scroll(false);
			drawMain(true);
			if (!teamView.camera.scrolling) {
				scrollMode = 0;
			}
			break;
		// Mode 3 shows the status message for waitCount frames or until select is pressed.
		case 3:
			if ((waitCount > 0) && (!(GameScreen.isSelect()))) {
				waitCount--;
				uiLayer.widgets[14].paint(graphics, stateTicks, 0);
			} else {
				scrollMode = 0;
			}
			break;
		// Mode 4 dialog. After a mode 11 transition the scene behind it is black, and the portrait
		// from Unit.cards is drawn at x 40, 57 pixels above the bottom edge.
		case 4:
			if (!scrollDone) {
				mapView.setVisible(true);
				drawMain(false);
			} else {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
			}
			if (eventIndex < Unit.cards.length) {
				int cardY = 320 - 57;
				graphics.setClip(0, 0, 240, 320);
				if ((eventIndex < Unit.cards.length)
						&& (Unit.cards[eventIndex] != null)) {
					Unit.cards[eventIndex].sprite.draw(screen, 40, cardY, false, false, 0);
				}
			}
			drawDialog();
			break;
		// Mode 6 keeps the map drawn for waitTicks frames.
		case 6:
			mapView.setVisible(true);
			drawMain(false);
			waitTicks--;
			if (waitTicks <= 0) {
				scrollMode = 0;
			}
			break;
		// Modes 7 and 14 ask yes or no: select writes 0 and cancel writes 1 into
		// Store.flags[eventTarget].
		case 7:
			mapView.setVisible(true);
			drawMain(false);
			drawBottomBars();
			if (GameScreen.isSelect()) {
				Store.flags[eventTarget] = 0;
				scrollMode = 0;
			}
			if (GameScreen.isCancel()) {
				Store.flags[eventTarget] = 1;
				scrollMode = 0;
			}
			break;
		// Mode 11 plays widget 20 forward from scrollStart for frameCount frames, then sets
		// scrollDone, so modes 0 and 4 stop drawing the map until mode 12 clears it.
		case 11:
			mapView.setVisible(true);
			drawMain(false);
			uiLayer.widgets[20].paint(graphics, stateTicks - scrollStart, 0);
			if (stateTicks - scrollStart >= uiLayer.widgets[20].frameCount) {
				scrollMode = 0;
				scrollDone = true;
			}
			break;
		// Mode 12 plays widget 20 backwards. scrollStart holds the end tick, so the frame drawn is
		// scrollStart - stateTicks; for example, frameCount 10 set at tick 40 gives 50, and tick
		// 45 paints frame 5. A frame that finds scrollDone set only clears it.
		case 12:
			mapView.setVisible(true);
			if (scrollDone) {
				scrollDone = false;
			} else {
				drawMain(false);
				if (stateTicks > scrollStart) {
					scrollMode = 0;
				} else {
					uiLayer.widgets[20].paint(graphics, scrollStart - stateTicks, 0);
				}
			}
			break;
		// Mode 13 rolls widget 21 until listEnd, then reloads through state 1 with the map marked
		// dirty.
		case 13:
			if (stateTicks >= listEnd) {
				mapView.dirty = true;
				setState(1);
				scrollMode = 0;
			} else {
				uiLayer.widgets[21].paint(graphics, stateTicks, 0);
			}
			break;
		case 14:
			mapView.setVisible(true);
			drawMain(false);
			drawBottomBars();
			if (GameScreen.isSelect()) {
				Store.flags[eventTarget] = 0;
				scrollMode = 0;
			}
			if (GameScreen.isCancel()) {
				Store.flags[eventTarget] = 1;
				scrollMode = 0;
			}
			break;
		// Modes 15 and 23 wait waitTicks frames for an action or emote, then clear the ready flag
		// of that unit.
		case 15:
			mapView.setVisible(true);
			drawMain(true);
			waitTicks--;
			if (waitTicks <= 0) {
				scrollMode = 0;
				Unit.actingUnit.ready = false;
			}
			break;
		// Mode 18 repeats the random battle setup for a scripted fight, stepping with waitCount
		// from 0 instead of stateTicks. Auto battle is on unless the stage index is in
		// Tools.manualBattles, and the result goes into Store.flags[eventSlot] instead of changing
		// state.
		case 18:
			waitCount++;
			if (waitCount < 8) {
			      if (waitCount == 1) {
			        tipText = Tools.tips[Tools.randomInt(0, Tools.tips.length - 1)];
				}
				drawLoading(waitCount, 8, false);
				}
			switch (waitCount) {
			case 3:
				stageData = new Encounter(stageIndex);
				Monster.registry = loadMonsterList(Tools.collectIds(stageData.ids,
						true));
				for (int i = 0; i < stageData.ids.length; i++) {
					stageData.monsters[i] = (Monster) Monster.registry[(stageData.ids[i])].copy();
				}
				break;
			case 5:
				battle = new Battle(screen, team, stageData, 0, 0, 0, false,
						monsters, skills, items);
				Battle.autoBattle = !Tools.containsInt(stageIndex, Tools.manualBattles);
				break;
			case 6:
				bgPath = bgPaths[Tools.randomInt(0, bgPaths.length - 1)];
				try {
					backgroundImage = Image.createImage(bgPath);
				} catch (IOException ex) {
				}
				break;
			case 7:
				battle.reset();
				battle.start(0, backgroundImage);
				break;
			case 8:
				backgroundImage = null;
				battle.run();
				break;
			case 9:
				Store.flags[eventSlot] = (byte) battle.result;
				battle = null;
				stageData = null;
				scrollMode = 0;
			}
			break;
		// Mode 19 whites out the screen for one frame.
		case 19:
			graphics.setColor(16777215);
			graphics.setClip(0, 0, 240, 320);
			graphics.clipRect(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
			scrollMode = 0;
			break;
		// Mode 21 slides the bars in, growing them by screenRows and screenBottomRows pixels per
		// frame until scrollOffset reaches 320 / screenCols. With 11 columns that takes 29 frames
		// and the top bar reaches 58; endFlag then keeps the bars drawn.
		case 21:
			mapView.setVisible(true);
			drawMain(false);
			scrollOffset++;
			if (scrollOffset >= scrollStart) {
				scrollMode = 0;
				endFlag = true;
				textActive = false;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, scrollOffset * screenRows);
			graphics.fillRect(0, 320 - scrollOffset * screenBottomRows, 240,
					scrollOffset * screenBottomRows);
			break;
		// Mode 22 shrinks the bars again from full height, one step per frame.
		case 22:
			mapView.setVisible(true);
			drawMain(false);
			scrollOffset--;
			if (scrollOffset <= 0) {
				scrollMode = 0;
			} else {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, scrollOffset * screenRows);
				graphics.fillRect(0, 320 - scrollOffset * screenBottomRows,
						240, scrollOffset * screenBottomRows);
			}
			break;
		case 23:
			mapView.setVisible(true);
			drawMain(true);
			waitTicks--;
			if (waitTicks <= 0) {
				scrollMode = 0;
				Unit.emotingUnit.ready = false;
			}
			break;
		case 24: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			int top = 320 / screenCols * screenRows;
			int bottom = 320 / screenCols * screenRows;
			graphics.setClip(0, top, 240, 320 - top - bottom);
			graphics.clipRect(0, top, 240, 320 - top - bottom);
			if (scrollOffset % scrollLength == 0) {
				waitTicks--;
				if (waitTicks <= 0) {
					waitTicks = scrollStep;
					scrollOffset++;
					if (scrollOffset >= (GameScreen.font.getHeight() + 5)
							* listLines.length) {
						scrollMode = 0;
					}
				}
			} else {
				scrollOffset++;
			}
			graphics.setColor(5592405);
			for (int i = 0; i < listLines.length; i++) {
				graphics.drawString(listLines[i], 120, 320 - bottom
						- scrollOffset + 5 + (5 + GameScreen.font.getHeight()) * i,
						0x10 | 1);
			}
			graphics.setColor(16777215);
			graphics.setClip(0,
					320 - GameScreen.font.getHeight() * 3 - 20 >> 1, 240,
					20 + GameScreen.font.getHeight() * 3);
			graphics.clipRect(0,
					320 - GameScreen.font.getHeight() * 3 - 20 >> 1, 240,
					20 + GameScreen.font.getHeight() * 3);
			for (int i = 0; i < listLines.length; i++) {
				graphics.drawString(listLines[i], 120, 320 - bottom
						- scrollOffset + 5 + (5 + GameScreen.font.getHeight()) * i,
						0x10 | 1);
			}
			graphics.setClip(0, 0, 240, 320);
			graphics.clipRect(0, 0, 240, 320);
			
			break;
		}
		// Mode 25 shows popupImage in a 98-pixel band below the top bar and scrolls the text under
		// it at half speed (scrollOffset / 2). Once the offset reaches scrollLength, any key
		// closes it. The white clip near the middle of the text area redraws the text there in
		// white.
		case 25:
			if ((scrollOffset >= scrollLength) && (GameScreen.isAnyKeyPressed())) {
				popupImage = null;
				scrollMode = 0;
			} else {
				int imgTop = 320 / screenCols * screenRows;
				int imgHeight = 320 - imgTop - 98;
				graphics.setColor(0);
				graphics.fillRect(0, imgTop, 240, 98);
				graphics.drawImage(popupImage, 
						240 - popupImage.getWidth() >> 1, 
						imgTop + (98 - popupImage.getHeight()) / 2, 0);
				uiLayer.widgets[27].paint(graphics, 0L, 0);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, imgTop);
				graphics.fillRect(0, imgTop + 98, 240, 320 - imgTop - 98);
				graphics.setClip(0, imgTop + 98 + 5, 240, 320 - imgTop - 98
						- 10);
				graphics.clipRect(0, imgTop + 98 + 5, 240, 320 - imgTop
						- 98 - 10);
				graphics.setColor(5592405);
				for (int i = 0; i < listLines.length; i++) {
					graphics.drawString(listLines[i], 120, 
							320 - scrollOffset / 2 + 5 + (5 + GameScreen.font.getHeight()) * i, 
							0x10 | 1);
				}
				graphics.setColor(16777215);
				graphics.setClip(0, 
						418 + imgTop - GameScreen.font.getHeight() - 10 >> 1, 240, 
						GameScreen.font.getHeight() + 10);
				graphics.clipRect(0, 
						418 + imgTop - GameScreen.font.getHeight() - 10 >> 1, 240, 
						GameScreen.font.getHeight() + 10);
				for (int i = 0; i < listLines.length; i++) {
					graphics.drawString(listLines[i], 120, 
							320 - scrollOffset / 2 + 5 + (5 + GameScreen.font.getHeight()) * i, 
							0x10 | 1);
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.clipRect(0, 0, 240, 320);
				scrollOffset++;
			}
			break;
		// Mode 26 paid prompt: select asks Tools.requestPurchase(28), writing 0 and setting flagT
		// on success or 1 on refusal; cancel writes 1.
		case 26:
			drawBottomBars();
			if (GameScreen.isSelect()) {
				if (Tools.requestPurchase(28)) {
					Store.flags[eventTarget] = 0;
					flagT = true;
				} else {
					Store.flags[eventTarget] = 1;
				}
				scrollMode = 0;
			}
			if (GameScreen.isCancel()) {
				Store.flags[eventTarget] = 1;
				scrollMode = 0;
			}
			break;

		}
		
	}

	/**
	 * Prompt text box (widget 16) and soft key bar (widget 9).
	 */
	private void drawBottomBars() {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		uiLayer.widgets[16].paint(graphics, 0L, 0);
		uiLayer.widgets[9].paint(graphics, 0L, 0);
	}
		
	
	/**
	 * Executes one script command, where the meaning of eventData depends on eventType. Commands
	 * that need time set scrollMode and leave the work to updateScript; the rest finish here. Many
	 * of them read or write Store.flags by index.
	 */
	public void handleEvent(int eventType, short[] eventData) {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		switch (eventType) {
		case 1:
			scrollMode = 6;
			waitTicks = eventData[0];
			break;
		// Dialog: data[0] is the text index in Store.names, data[1] the portrait and data[2] the
		// colorTable index. The text is wrapped to 215 pixels, with Unit.level appended for
		// portrait 11 and Unit.title for portrait 12.
		case 2:
			scrollMode = 4;
			eventIndex = eventData[1];
			listOffset = 0;
			uiLayer.widgets[18].colors[4][0] = colorTable[eventData[2]];

			switch (eventIndex) {
			case 11: {
				StringBuffer buf = new StringBuffer();
				buf.append((String) Store.names.elementAt(eventData[0])).append(
						Unit.level)
						.append("\u7ea7");
				listLines = Tools.splitText(buf.toString(), 215);
				break;
			}
			case 12: {
				StringBuffer buf = new StringBuffer();
				buf.append((String) Store.names.elementAt(eventData[0])).append(
						Unit.title);
				listLines = Tools.splitText(buf.toString(), 215);
				break;
			}
			default:
				listLines = Tools.splitText(
						(String) Store.names.elementAt(eventData[0]), 215);
			}
			break;
		case 3:
			scrollMode = 3;
			setMessage((String) Store.names.elementAt(eventData[0]),
					eventData[1], eventData[2]);
			break;
		// Walk to a point: data[1] and data[2] give the target, and data[3] and data[4] the
		// speeds, each applied only on an axis where the target differs from home. data[5] and
		// data[6] flip their signs. The horizontal sign picks animation 7 or a flipped 6, and any
		// vertical motion then overrides it with 5 or 4.
		case 4: {
			Unit unit = teamView.units[eventData[0]];
			unit.ready = true;
			unit.moving = true;
			targetX = eventData[1];
			targetY = eventData[2];
			unit.dirty = true;
			if (targetX != unit.homeX) {
				unit.dx = eventData[3];
			}
			if (eventData[5] == 1) {
				unit.dx = -unit.dx;
			}
			if (targetY != unit.homeY) {
				unit.dy = eventData[4];
				if (eventData[6] == 1) {
					unit.dy = -unit.dy;
				}
			}
			if (unit.dx > 0) {
				unit.setAnim(7, false);
				unit.flipped = false;
			} else if (unit.dx < 0) {
				unit.setAnim(6, false);
				unit.flipped = true;
			}
			if (unit.dy > 0) {
				unit.setAnim(5, false);
			} else if (unit.dy < 0) {
				unit.setAnim(4, false);
			}
			musicFlag = eventData[5] == 1;
			break;
		}
		// Camera pan to data[0], data[1], smooth when data[2] is 1; mode 2 holds the script until
		// the camera stops.
		case 5:
			scrollMode = 2;
			teamView.camera.scrolling = true;
			teamView.camera.scrollX = eventData[0];
			teamView.camera.scrollY = eventData[1];
			teamView.camera.smooth = eventData[2] == 1;
			break;
		// Transitions: event 6 plays widget 20 forward, and event 7 plays it backward, both
		// starting now.
		case 6:
			scrollMode = 11;
			scrollStart = stateTicks;
			break;
		case 7:
			scrollMode = 12;
			scrollStart = uiLayer.widgets[20].frameCount + stateTicks;
			break;
		// Level change: playerLevel becomes data[0] and state 2 loads that level.
		case 8:
			playerLevel = eventData[0];
			setState(2);
			break;
		case 9:
			Store.flags[eventData[0]] = Unit.itemFlags[eventData[1]];
			break;
		case 10:
			Store.flags[eventData[0]] = Unit.lookupStat(eventData[1]);
			break;
		case 11:
			Unit.pickRole(eventData[0]);
			break;
		case 12:
			Unit.pickCard(eventData[0]);
			break;
		// Yes/no prompt that stores its answer in flag data[0] and shows text data[1]. When
		// Store.lastKind is one of the two paid scene kinds, the fee notice is appended and the
		// left soft key label is 4 instead of 2.
		case 13: {
			scrollMode = 7;
			eventTarget = eventData[0];
			listOffset = 0;
			String availableGoods = (String) Store.names.elementAt(eventData[1]);
			if ((Store.lastKind != (short) Unit.paidSceneFirst) && (Store.lastKind != (short) Unit.paidSceneSecond)) {
				setSoftKeys(false, 2, 3);
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append(availableGoods).append(
						"\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1"
								+ "\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b"
								+ "\u901a\u8baf\u8d39\uff09\u3002");
				availableGoods = sb.toString();
				setSoftKeys(false, 4, 3);
			}
			uiLayer.widgets[16].setWrappedText(availableGoods);
			break;
		}
		case 14:
			team.addItems(eventData[0], eventData[1]);
			break;
		// Experience: data[0] of 4 gives data[1] to every member, and any other value gives it to
		// Mate.all[data[0]], whose name is shown without its first character.
		case 15: {
			scrollMode = 3;
			StringBuffer buf = new StringBuffer();
			switch (eventData[0]) {
			case 4:
				for (int i = 0; i < team.size; i++) {
					team.members[i].exp += eventData[1];//队伍经验
				}
				buf.append("\u5168\u4f53");//全体
				break;
			default:
				Mate.all[eventData[0]].exp += eventData[1];//队友经验
				buf.append(Mate.all[eventData[0]].name.substring(1));
				break;
			}
			buf.append("\u83b7\u53d6").append(eventData[1])
					.append("\u7ecf\u9a8c");//获取经验
			setMessage(buf.toString(), 0, 10);
			break;
		}
		// Skill learning for member data[0], with the result in flag data[2]. Skills come in
		// groups of four ids (id / 4): a higher id in a held group replaces the held one (result
		// 0), a lower or equal id is refused (1), and a new group is appended (0). Example: with
		// learned {8}, skill 10 replaces 8, while skill 4 is appended.
		case 16: {
			Fighter mate = (Mate) team.members[eventData[0]];
			short skill = eventData[1];
			Store.flags[eventData[2]] = -1;
			for (int i = 0; i < mate.learned.length; i++) {
				if (mate.learned[i] / 4 == skill / 4) {
					if (skill > mate.learned[i]) {
						mate.learned[i] = skill;
						Store.flags[eventData[2]] = 0;
					} else {
						Store.flags[eventData[2]] = 1;
					}
					break;
				}
			}
			if (Store.flags[eventData[2]] == -1) {
				short[] newLearned = new short[mate.learned.length + 1];
				Tools.copyShorts(mate.learned, 0, newLearned, 0, mate.learned.length);
				newLearned[mate.learned.length] = skill;
				mate.learned = newLearned;
				Store.flags[eventData[2]] = 0;
			}
			break;
		}
		// Places the unit whose index is stored in flag data[0] at data[2], data[3] with animation
		// data[1]; event 49 does the same with a direct index.
		case 18: {
			Unit unit = teamView.units[(Store.flags[eventData[0]])];
			unit.ready = true;
			unit.setAnim(eventData[1], false);
			unit.homeX = (unit.curX = eventData[2]);
			unit.homeY = (unit.curY = eventData[3]);
			scrollMode = 0;
			break;
		}
		// Text roll: the wrap width is widget 21's box width minus 20, and the roll lasts lines ×
		// (18 + params[4][1]) frames from now.
		case 19: {
			int bannerWidth = uiLayer.widgets[21].props[4][3] - 20;
			uiLayer.widgets[21].texts[4] = Tools.splitText(
					(String) Store.names.elementAt(eventData[0]), bannerWidth);
			stateTicks = 0;
			listEnd = uiLayer.widgets[21].texts[4].length
					* (18 + uiLayer.widgets[21].params[4][1]);
			scrollMode = 13;
			break;
		}
		// Paid prompt like event 13 but always with the fee text; it is skipped entirely once
		// flagT is set.
		case 25:
			if (!flagT) {
				scrollMode = 26;
				eventTarget = eventData[0];
				listOffset = 0;
				StringBuffer mapInfo = new StringBuffer();
				mapInfo.append((String) Store.names.elementAt(eventData[1]))
						.append("\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143" +
								"\uff0c\u9700\u53d1\u90012\u6761\u77ed" +
								"\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a" +
								"\u8baf\u8d39\uff09\u3002");
				setSoftKeys(false, 4, 3);
				uiLayer.widgets[16].setWrappedText(mapInfo.toString());
			}
			break;
		case 29:
			scrollMode = 9;
			break;
		case 30:
			scrollMode = 1;
			break;
		// Scripted battle with stage data[0], result stored in flag data[1].
		case 31:
			scrollMode = 18;
			waitCount = 0;
			stageIndex = eventData[0];
			eventSlot = eventData[1];
			break;
		case 32:
			teamView.units[Store.flags[eventData[0]]].ready = false;
			scrollMode = 0;
			break;
		case 33:
			scrollMode = 0;
			break;
		// Party changes re-sort the chain right away.
		case 34:
			team.addMember(eventData[0]);
			sortTeamOrder();
			break;
		case 35:
			team.removeMember(eventData[0]);
			sortTeamOrder();
			break;
		case 36:
			team.giveArm((int) eventData[0]);
			break;
		// Reloads the current map within one frame instead of the staged state 2 path: units are
		// cycled, then the map, layers, actors and script for teamView.index are loaded, then the
		// state from Tools.battleIds is set. The leader is placed at the position of teamView.slot
		// facing teamView.dir, all units are reset and the chain is rebuilt.
		case 37: {
			lastOpCount = 0;
			placeholder();
			teamView.show();
			teamView.hide();
			mapView.refresh(true);
			try {
				mapView.load("/m", teamView.index);//地图
				mapView.initLayers(true);
				Tools.delay(50);
				teamView.loadActors("/a", firstRun);
				teamView.loadScript("/s", teamView.index);
				int stageIdx = Tools.clamp(teamView.index, 0, Tools.battleIds.length - 1);
				setState(Tools.battleIds[stageIdx]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			playerLevel = teamView.index;
			teamView.clear();
			teamView.refresh();
			int[] pos = teamView.getSlotPos(teamView.slot);
			Unit.current.homeX = pos[0];
			Unit.current.homeY = pos[1];
			Unit.current.setAnim(teamView.dir % 8, false);
			Unit.current.stepIndex = 0;
			Unit.cardIndex = 0;
			for (int i = 0; i < teamView.units.length; i++) {
				Unit hero = teamView.units[i];
				if (hero != null) {
					hero.reset();
				}
			}
			Unit.current.release();
			sortTeamOrder();
			break;
		}
		case 38:
			Store.flags[eventData[0]] = (byte) Unit.lastSelected;
			break;
		// Paid unlocks run only when flag data[0] is 0. An accepted purchase sets flagP (event 39)
		// or flagQ (event 40) and saves the flags record; either way the display returns to
		// full-screen mode.
		case 39:
			if ((Store.flags[eventData[0]] == 0)) {
				if (Tools.requestPurchase(18)) {
					flagP = true;
					scrollMode = 3;
					setMessage("\u606d\u559c\u9886\u609f\u5999\u624b\u7a7a\u7a7a",
							0, 20);
					saveGame(2);
				} else {
					scrollMode = 3;
					setMessage("\u4f60\u9519\u8fc7\u4e86\u592a\u591a", 0, 20);
				}
				((Canvas) GameScreen.display).setFullScreenMode(true);//全屏幕模式
			}
			break;
		case 40:
			if ((Store.flags[eventData[0]] == 0)) {
				if (Tools.requestPurchase(17)) {
					flagQ = true;
					scrollMode = 3;
					setMessage("\u9886\u609f\u817e\u4e91\u9a7e\u96fe", 0, 20);
					saveGame(2);
				} else {
					scrollMode = 3;
					setMessage("\u811a\u8e0f\u5b9e\u5730\u4e5f\u5f88\u597d", 0, 20);
				}
				((Canvas) GameScreen.display).setFullScreenMode(true);
			}
			break;
		// Starts action data[0] on the unit whose index is in flag data[1]; mode 15 then waits
		// data[2] frames.
		case 41:
			teamView.units[Store.flags[eventData[1]]].startAction((int) eventData[0]);
			scrollMode = 15;
			waitTicks = eventData[2];
			break;
		// Stores the index of the first unit whose id is data[1]; the flag keeps its old value if
		// no unit matches.
		case 42:
			for (int i = 0; i < teamView.units.length; i++) {
				if (teamView.units[i].id == eventData[1]) {
					Store.flags[eventData[0]] = ((byte) i);
					break;
				}
			}
			break;
		// Reads bit data[1] of teamView.eventBits into a flag, and event 44 sets that bit.
		// Example: bits 0b101 with data[1] of 2 read 1.
		case 43:
			Store.flags[eventData[0]] = ((byte) (teamView.eventBits >> eventData[1] & 1));
			break;
		case 44:
			teamView.eventBits |= 1 << eventData[1];
			break;
		case 45: {
			byte idx = Store.flags[eventData[0]];
			teamView.units[idx].setAnim(eventData[1], false);
			teamView.units[idx].dx = 0;
			teamView.units[idx].dy = 0;
			break;
		}
		// Moves a unit by data[1] along one axis at speed data[2]: direction 0 is +x, 1 is -x, 2
		// is +y and 3 is -y. Event 60 names the unit directly and event 46 through a flag. The
		// walking animation is facing % 4 + 4.
		case 46:
		case 60: {
			Unit unit;
			if (eventType == 60) {
				unit = teamView.units[eventData[0]];
			} else {
				unit = teamView.units[Store.flags[eventData[0]]];
			}
			unit.ready = true;
			unit.moving = true;
			unit.dirty = true;
			musicFlag = false;
			unit.speed = eventData[2];
			switch (eventData[3]) {
			case 0:
				targetX = (unit.homeX + eventData[1]);
				targetY = unit.homeY;
				unit.dx = eventData[2];
				unit.dy = 0;
				break;
			case 1:
				targetX = (unit.homeX - eventData[1]);
				targetY = unit.homeY;
				unit.dx = (-eventData[2]);
				unit.dy = 0;
				break;
			case 2:
				targetY = (unit.homeY + eventData[1]);
				targetX = unit.homeX;
				unit.dy = eventData[2];
				unit.dx = 0;
				break;
			case 3:
				targetY = (unit.homeY - eventData[1]);
				targetX = unit.homeX;
				unit.dy = (-eventData[2]);
				unit.dx = 0;
				break;
			}
			unit.setAnim(unit.facing % 4 + 4, false);
			break;
		}
		// Clears ready on every unit whose id is 0.
		case 47:
			for (int i = 0; i < teamView.units.length; i++) {
				if (teamView.units[i].id == 0) {
					teamView.units[i].ready = false;
				}
			}
			break;
		// Marks every member changed and resets it.
		case 48:
			for (int i = 0; i < team.size; i++) {
				((Fighter) team.members[i]).changed = true;
				((Mate) team.members[i]).reset();
			}
			break;
		case 49: {
			Unit unit = teamView.units[eventData[0]];
			unit.ready = true;
			unit.setAnim(eventData[1], false);
			unit.homeX = (unit.curX = eventData[2]);
			unit.homeY = (unit.curY = eventData[3]);
			scrollMode = 0;
			break;
		}
		case 50:
			teamView.units[eventData[0]].ready = false;
			scrollMode = 0;
			break;
		// maxStage only grows: it becomes data[0] + 1 whenever that is not lower than the current
		// value.
		case 51:
			if (eventData[0] + 1 >= maxStage) {
				maxStage = (eventData[0] + 1);
			}
			break;
		case 52: {
			short mateIndex = eventData[0];
			team.members[mateIndex].setAttributes(eventData[1], eventData[2], eventData[3], eventData[4], eventData[5], eventData[6], eventData[7]);
			break;
		}
		case 53:
			MapView.focus = teamView.units[eventData[0]];
			break;
		// Gold: data[0] of 0 grants data[1] with a message. Otherwise data[1] is paid if
		// affordable, writing 0 (paid) or 1 (not enough gold) into flag data[2].
		case 54:
			if (eventData[0] == 0) {
				team.gold += eventData[1];
				Store.flags[eventData[2]] = 0;
				scrollMode = 3;
				StringBuffer message = new StringBuffer();
				message.append("\u606d\u559c\u83b7\u53d6").append(eventData[1])
						.append("\u94f6");
				setMessage(message.toString(), 0, 10);
			} else {
				if (eventData[1] <= team.gold) {
					Store.flags[eventData[2]] = 0;
					team.gold -= eventData[1];
				} else {
					Store.flags[eventData[2]] = 1;
				}
			}
			break;
		case 55:
			Store.flags[(eventData[0])] = ((byte) Tools.randomInt(0, 99));
			break;
		// Range test: flag data[3] becomes 0 when flag data[0] lies in [data[1], data[2]) and 1
		// otherwise; for example, 37 with 30 and 50 gives 0.
		case 56: {
			short value = (short) Store.flags[(eventData[0])];
			if ((value >= eventData[1]) && (value < eventData[2])) {
				Store.flags[(eventData[3])] = 0;
			} else {
				Store.flags[(eventData[3])] = 1;
			}
			break;
		}
		// Possession test: flag data[2] is 0 when the arm list (type 0) or the item list (type 1)
		// holds data[1], and 1 otherwise.
		case 57: {
			short target = eventData[1];
			short type = eventData[0];
			short[] ids = null;
			switch (type) {
			case 0:
				ids = team.listIds;
				break;
			case 1:
				ids = team.itemIds;
				break;
			}
			Store.flags[(eventData[2])] = 1;
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == target) {
					Store.flags[(eventData[2])] = 0;
					break;
				}
			}
			break;
		}
		// Removes one arm or item with id data[1] when it is held.
		case 58: {
			short entryType = eventData[0];
			short entryId = eventData[1];
			short[] ids = null;
			switch (entryType) {
			case 0:
				ids = team.listIds;
				break;
			case 1:
				ids = team.itemIds;
				break;
			}
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == entryId) {
					if (entryType == 0) {
						team.removeArm(entryId);
					} else {
						team.removeItem(entryId);
					}
					break;
				}
			}
			break;
		}
		case 59:
			teamView.units[eventData[0]].setAnim(eventData[1], false);
			teamView.units[eventData[0]].dx = 0;
			teamView.units[eventData[0]].dy = 0;
			break;
		case 61:
			scrollMode = 19;
			break;
		// Bars slide in with the new geometry; scrollStart is the frame count 320 / columns.
		case 62:
			screenCols = eventData[0];
			screenRows = eventData[1];
			screenBottomRows = eventData[2];
			scrollStart = 320 / screenCols;
			scrollOffset = 0;
			scrollMode = 21;
			break;
		// Bars slide out from full height, and the bars kept by endFlag are turned off at once.
		case 63:
			screenCols = eventData[0];
			screenRows = eventData[1];
			screenBottomRows = eventData[2];
			endFlag = false;
			scrollStart = 320 / screenCols;
			scrollOffset = scrollStart;
			scrollMode = 22;
			break;
		// Banner lines, each shown for data[1] - 1 frames by drawBanner.
		case 64:
			bannerLines = Tools.splitText(
					(String) Store.names.elementAt(eventData[0]), 220);
			bannerDuration = eventData[1];
			textActive = true;
			textFrame = 0;
			bannerIndex = 0;
			break;
		case 65:
			flagP = eventData[0] == 0;
			break;
		case 66:
			teamView.units[eventData[1]].startAction((int) eventData[0]);
			scrollMode = 15;
			waitTicks = eventData[2];
			break;
		case 67:
			teamView.units[eventData[1]].startEmote(eventData[0]);
			scrollMode = 23;
			waitTicks = eventData[2];
			break;
		case 68:
			taskHint = (String) Store.names.elementAt(eventData[0]);
			break;
		// Scrolling text with a pause every data[1] lines, each pause lasting data[2] frames.
		case 69:
			listLines = Tools.splitText(
					(String) Store.names.elementAt(eventData[0]), 220);
			scrollMode = 24;
			scrollLength = eventData[1] * (GameScreen.font.getHeight() + 5);
			scrollStep = eventData[2];
			scrollOffset = 1;
			waitTicks = scrollStep;
			break;
		case 70:
			bgmStopped = eventData[0] == 0;
			break;
		// Image popup: scrollLength doubles the text height plus the space below the image band,
		// because mode 25 moves the text at half the offset.
		case 71:
			try {
				popupImage = Image.createImage(Tools.imagePaths[eventData[0]]);
			} catch (IOException ex) {
			}
			listLines = Tools.splitText((String) Store.names.elementAt(eventData[1]), 220);
			scrollLength = 2 * (
					listLines.length * (GameScreen.font.getHeight() + 5)
					+ 320 - 320 / screenCols * screenRows - 98 - 10);
			scrollOffset = 1;
			scrollMode = 25;
		}
	}

	/**
	 * Loads widget 14's message text and both of its colors, and sets how many frames the waits
	 * that use waitCount will show it.
	 */
	public void setMessage(String msg, int colorType, int duration) {
        if (guardB != BuildGate.checks[1]) {
            return;
        }
		uiLayer.widgets[14].texts[3][0] = msg;
		uiLayer.widgets[14].colors[3][0] = colorTable[colorType];
		uiLayer.widgets[14].colors[3][1] = uiLayer.widgets[14].colors[3][0];
		waitCount = duration;
	}

	/**
	 * Saves to the record store: progress (slot 1) in record 1, and flags and multipliers (slot 2)
	 * in record 2. A checksum of the payload is appended as a 4-byte int. Saving slot 2 before
	 * record 1 exists first adds a 1-byte placeholder so that slot 2 lands at record 2; readSlot
	 * treats a 1-byte record as no save. Failures are printed and not reported to the player.
	 */
	public void saveGame(int slot) {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		DataOutputStream dos = null;
		ByteArrayOutputStream bos = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("temp", true);
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			writeSave(slot, dos);
			byte[] data = bos.toByteArray();
			
			// 数据末尾追加4字节校验和
			long checksum = Tools.checksum(data, 0, data.length);
			dos.writeInt((int) checksum);
			dos.flush();
			
			byte[] finalData = bos.toByteArray();
			if (slot == 1) {
				if (rs.getNumRecords() < 1) {
					rs.addRecord(finalData, 0, finalData.length);
				} else {
					rs.setRecord(1, finalData, 0, finalData.length);
				}
			} else if (slot == 2) {
				if (rs.getNumRecords() < 1) {
					rs.addRecord(new byte[1], 0, 1);
					rs.addRecord(finalData, 0, finalData.length);
				} else if (rs.getNumRecords() < 2) {
					rs.addRecord(finalData, 0, finalData.length);
				} else {
					rs.setRecord(2, finalData, 0, finalData.length);
				}
			}
			rs.closeRecordStore();
			dos.close();
			bos.close();
			dos = null;
			bos = null;
			rs = null;
			if (slot == 1) {
				setState(17);
				setMessage("\u5173\u5361\u5b58\u50a8\u5b8c\u6210  ", 2, 10);//关卡存储完成
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Layout of each record. readSlot reads the same pieces in the same order, so the two must
	 * change together.
	 */
	private void writeSave(int slot, DataOutputStream dos) throws Exception {
        if (guardE != BuildGate.checks[4]) {
            return;
        }
		switch (slot) {
		case 1:
			writeStats(dos);
			Team.saveState.write(dos);
			Store.write(dos);
			TeamView.write(dos);
			dos.writeUTF(taskHint);//任务提示
			break;
		case 2:
			writeFlags(dos);
		}
	}

	/**
	 * playerLevel and maxStage are written as one byte each and read back signed, so they
	 * round-trip only within 0..127; one boolean per reward slot follows.
	 */
	private void writeStats(DataOutputStream dos) throws Exception {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		dos.writeByte(playerLevel);
		dos.writeByte(maxStage);
		for (int i = 0; i < stageClaimed.length; i++) {
			dos.writeBoolean(stageClaimed[i]);
		}
	}

	/**
	 * The record's length depends on Mate.all, so mate data must be loaded before this record is
	 * saved or read.
	 */
	private void writeFlags(DataOutputStream dos) throws Exception {
        if (guardF != BuildGate.checks[5]) {
            return;
        }
		dos.writeBoolean(flagQ);
		dos.writeBoolean(flagP);
		dos.writeBoolean(flagR);
		dos.writeBoolean(flagT);
		dos.writeBoolean(flagS);
		dos.writeShort(playerScore);
		dos.writeByte(Tools.expMultiplier);
		dos.writeByte(Tools.goldMultiplier);
		for (int i = 0; i < Mate.all.length; i++) {
			dos.writeBoolean(Mate.all[i].recruited);
		}
	}

	/**
	 * Reads record 1 and, if it exists, record 2; with no records a new game is set up instead.
	 */
	public void loadGame() {
        if (guardD != BuildGate.checks[3]) {
            return;
        }
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("temp", true);
			if (rs.getNumRecords() > 0) {
				readSlot(1, rs);
				if (rs.getNumRecords() > 1) {
					readSlot(2, rs);
				}
			} else {
				resetGame();//重置游戏
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Verifies and reads one record. A 1-byte placeholder starts a new game. The stored trailing
	 * int is compared, as an unsigned value, with the checksum of everything before it; a mismatch
	 * shows a message, clears saveValid and restores nothing. The stream also covers the checksum,
	 * but the readers stop before it.
	 */
	private void readSlot(int slot, RecordStore rs) throws Exception {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		byte[] data = rs.getRecord(slot);
		if (data.length == 1) {
			resetGame();
			return;
		}
		long checksum = Tools.checksum(data, 0, data.length - 4);
		long savedChecksum = Tools.packBytes(data[(data.length - 4)],
				data[(data.length - 3)], data[(data.length - 2)],
				data[(data.length - 1)]) & 0xFFFFFFFFL;
		if (checksum != savedChecksum) {
			setState(17);
			setMessage("\u5b58\u6863\u6570\u636e\u5f02\u5e38", 0, 10);//存档数据异常
			saveValid = false;
			return;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		switch (slot) {
		case 1:
			readStats(dis);
			Team.saveState.read(dis);
			Store.read(dis);
			TeamView.read(dis);
			taskHint = dis.readUTF();//任务提示
			break;
		case 2:
			readFlags(dis);
		}
		dis.close();
		bis.close();
		dis = null;
		bis = null;
		data = null;
	}

	private void readStats(DataInputStream dis) throws Exception {
        if (guardH != BuildGate.checks[7]) {
            return;
        }
		playerLevel = dis.readByte();
		maxStage = dis.readByte();
		for (int i = 0; i < stageClaimed.length; i++) {
			stageClaimed[i] = dis.readBoolean();
		}
	}

	/**
	 * A set flagS restores every mate's HP and mp to 300 on load, and playerScore is floored at
	 * hpBase[0].
	 */
	private void readFlags(DataInputStream dis) throws Exception {
        if (guardA != BuildGate.checks[0]) {
            return;
        }
		flagQ = dis.readBoolean();
		flagP = dis.readBoolean();
		flagR = dis.readBoolean();
		flagT = dis.readBoolean();
		flagS = dis.readBoolean();
		if (flagS) {
			for (int i = 0; i < Mate.all.length; i++) {
				Mate.all[i].status[5] = 300;
				Mate.all[i].mp = 300;
			}
		}
		playerScore = dis.readShort();
		if (playerScore < hpBase[0]) {
			playerScore = hpBase[0];
		}
		Tools.expMultiplier = dis.readByte();
		Tools.goldMultiplier = dis.readByte();
		for (int i = 0; i < Mate.all.length; i++) {
			Mate.all[i].recruited = dis.readBoolean();
		}
	}

	/**
	 * New game: clears the level, unlocked stories, team, script store, views and claimed rewards,
	 * and resets the team members. Every mate gets its default equipment and base skills and has
	 * its stats recomputed. Record 2 is then read again, so purchased flags and multipliers
	 * survive the reset.
	 */
	private void resetGame() {
        if (guardC != BuildGate.checks[2]) {
            return;
        }
		playerLevel = 0;
		maxStage = 0;
		team.clearTeam();//清空队伍
		Store.clear();
		TeamView.clearAll();
		for (int i = 0; i < team.members.length; i++) {
			((Fighter) mates[i]).changed = true;
			mates[i].reset();
			mates[i].exp = 0;
		}
		for (int i = 0; i < stageClaimed.length; i++) {
			stageClaimed[i] = false;
		}
		for (int i = 0; i < Mate.all.length; i++) {
			Mate mate = Mate.all[i];
			mate.equipment = null;
			mate.equipment = new short[mate.defaultEquipment.length];
			Tools.copyShorts(mate.defaultEquipment, 0, mate.equipment, 0, mate.defaultEquipment.length);
			((Fighter) mate).learned = null;
			((Fighter) mate).learned = new short[mate.learnBase.length];
			Tools.copyShorts(mate.learnBase, 0, ((Fighter) mate).learned, 0,
					mate.learnBase.length);
			mate.setLevel(mate.maxExp - mate.level);
			mate.refreshStats();
			((Fighter) mate).changed = true;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore("temp", true);
			if (rs.getNumRecords() > 1) {
				readSlot(2, rs);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}
}
