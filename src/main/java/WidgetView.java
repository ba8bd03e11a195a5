/*
 * Reads a layout of drawable items from a binary stream and draws it frame by frame, then lets
 * game code fill chosen items with live values. load reads a header and an item count, allocate
 * sizes the per-item arrays, and readItem reads each item's common block, then its type id, then a
 * block laid out for that type. paint turns a tick count into a frame, moves the shared cursors
 * from held keys and calls paintItem for each item. paintItem works out drawX, drawY, drawWidth
 * and drawHeight through visibility, movement, shake, resize and particle steps before drawing by
 * type. The remaining public methods write numbers, texts and visibility into items at fixed
 * indices, so each one fits only a layout whose items sit at those indices.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WidgetView {
	public GameScreen	screen;
	public Graphics		graphics;
	public int			x;
	public int			y;
	public int			width;
	public int			frameCount;		// animation total frame number
	public int			frameDelay;
	public boolean		animationEnabled;
	public boolean		animationLoop;		// animation repeat
	public boolean		animationFlag;
	/**
	 * Selection counters that list items pick by index through params[i][6]. paint moves them from
	 * keys, and the paint methods wrap them into range and write them back.
	 */
	public int[]		cursors;
	/**
	 * Indices into cursors. Each paint call moves every listed cursor by one while key code 68 is
	 * held; secondaryCursors do the same for key code 17.
	 */
	public int[]		primaryCursors;
	public int[]		secondaryCursors;
	
	private int			itemCount = 0;
    /**
     * Added to every position the item readers take from the stream. load sets both to zero before
     * it reads any item.
     */
    public static int 	offsetX = 0;
    public static int 	offsetY = 0;
    /**
     * Per-item common values, 25 slots each: [0] type, [1]-[4] x, y, width, height, [5]-[7]
     * visibility window start, end and cycle length, [8]-[13] movement window, target x and y and
     * per-frame step, [14]-[17] resize window and per-frame step, [18]-[22] shake values, [24]
     * first visible entry of a scrolling list.
     */
    public short[][]	props = null;
    public String[][]	texts = null;
    /**
     * Cache of the lines of a type 9 text item. paintItem wraps rawTexts[i] only while the entry
     * is null, so code that changes rawTexts[i] must null it to get a re-wrap.
     */
    public String[][]	wrappedLines = null;
    public String[] 	rawTexts = null;
    public Image[] 		images = null;
    /**
     * Per-item switches, 9 each: [0] visible, [1] moving, [2] resizing, [3] visibility window
     * repeats, [6] shaking, [8] shake along y instead of x; [4], [5] and [7] are read from the
     * stream with their blocks.
     */
    public boolean[][] 	flags = null;
    /**
     * Index into ImageBank.images, or -1 when the item has no image; images[i] is only looked up
     * for other values.
     */
    public short[] 		imageIds = null;
    /**
     * Per-type values whose length and slot meaning depend on props[i][0]; setItemType sizes this
     * and the three arrays below before the type reader fills them.
     */
    public short[][] 	params = null;
    public int[][] 		colors = null;
    public boolean[][] 	options = null;
    /**
     * Per-type short arrays. data[i][0] holds cell indices for icon lists and bar values for bar
     * graphs; particle items also use [1]-[4] for positions and seeds.
     */
    public short[][][] 	data = null;
    /**
     * Scratch rectangle shared by all items. paintItem rewrites it for each item before any helper
     * reads it, so helpers must run in paintItem's order.
     */
    public int 			drawX;
    public int 			drawY;
    public int 			drawWidth;
    public int 			drawHeight;
	/**
	 * Line pitch before spacing for a type 9 text item, indexed by its style params[i][0], so
	 * style must be 0, 1 or 2.
	 */
	private static final int[] LINE_HEIGHTS = new int[] { 12, 14, 16 };

    public boolean inputEnabled = true;
    /**
     * Scratch value for updatePartyBars: a bar length between 0 and 51.
     */
    public int barValue = 0;

    /**
     * Returned as it is by damageGlyphs, so every caller holds this same array.
     */
    private static final short[] FLAG_GLYPHS = new short[] { 13, 14, 15, 16 };
    
	private static final String[] STATUS_TEXTS = new String[] { "\u672A\u5B8C\u6210" , "\u5DF2\u5B8C\u6210" };
    //未完成   已完成

    public static String[] pageLines = new String[0];
    /**
     * Each method compares one of these four fields with the matching BuildGate.values entry and
     * returns at once, or returns 0, null or false, when they differ.
     */
    public static int guard14 = 6478;
    public static int guard15 = 64722;
    public static int guard16 = 31294;
    public static int guard17 = 46159;
	
	/**
	 * Keeps the screen's Graphics; icon grids, text lists, bar graphs and particles draw on this
	 * object, not on the Graphics passed to paint.
	 */
	public WidgetView(GameScreen screen) {
		this.screen = screen;
		graphics = screen.graphics;
	}


	/**
	 * Header order is x, y, width, frame count, frame delay, three animation switches, three
	 * cursor lists, then the item count and items. Any exception is printed and ends loading, so
	 * the items after a failure keep only what allocate gave them.
	 */
	public void load(DataInputStream in) throws Exception {
		if (guard16 != BuildGate.values[16])
			return;

		
		try {
			x = in.readShort();
			y = in.readShort();
			
			
			width = in.readShort();
			frameCount = in.readShort();
		
			
			frameDelay = in.readShort();
			animationEnabled = in.readBoolean();
			animationLoop = in.readBoolean();
			animationFlag = in.readBoolean();
		
			
			// Only the length of the cursor list is stored; every cursor starts at zero.
			cursors = new int[in.readShort()];
			for (int i = 0; i < cursors.length; i++)
				cursors[i] = 0;
			
			primaryCursors = new int[in.readShort()];
			for (int i = 0; i < primaryCursors.length; i++)
				primaryCursors[i] = in.readShort();
			 
			secondaryCursors = new int[in.readShort()];
			for (int i = 0; i < secondaryCursors.length; i++)
				secondaryCursors[i] = in.readShort();
			
			
			// itemCount also bounds paint's loop, so it must match the arrays allocate builds from
			// it.
			itemCount = in.readShort();

			
			allocate(itemCount);
			offsetX = 0;
			offsetY = 0;

			
			// Items are read strictly in order because each item's block length depends on its own
			// type; a wrong block length misaligns every later item.
			for (int i = 0; i < itemCount; i++) {
				readItem(in, i);
				if (props[i][0] == 12)
					;
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	} 


	/**
	 * Type 4 text list. params: [1] spacing, [2] and [3] selected entry position, [4] visible
	 * rows, [5] alignment, [6] cursor index; colors [0] normal and [1] selected; options[0]
	 * chooses a vertical list.
	 */
	private void readTextList(DataInputStream in, int i) throws Exception {	
		if (guard16 != BuildGate.values[16])
			return;


		params[i][2] = in.readShort();	// selected x
		params[i][2] += offsetX;
		
		params[i][3] = in.readShort();	// selected y
		params[i][3] += offsetY;
		
		colors[i][0] = in.readInt();
		colors[i][1] = in.readInt();
		options[i][0] = in.readBoolean();
		params[i][1] = in.readShort();	// spacing
		params[i][5] = in.readShort();	// alignment
		params[i][4] = in.readShort();	// visible rows
		params[i][6] = in.readShort();	// cursor index
		
		// The entry count comes first, then one UTF string per entry.
		texts[i] = new String[in.readShort()];
		for (int j = 0; j < texts[i].length; j++)
			texts[i][j] = in.readUTF();
	}

 
	private void readLine(DataInputStream in, int i) throws Exception {	
		if (guard15 != BuildGate.values[15])
			return;

		
		colors[i][0] = in.readInt(); // rgb color
	} 

	private void readRect(DataInputStream in, int i) throws Exception {	
		if (guard16 != BuildGate.values[16])
			return;
		
		
		colors[i][0] = in.readInt();	// rgb color
		options[i][0] = in.readBoolean();	// filling color 
	}


	private void readImageRegion(DataInputStream in, int i) throws Exception {	
		if (guard16 != BuildGate.values[16])
			return;

		
		// An index of -1 leaves images[i] null.
		imageIds[i] = in.readShort();		// index
		if (imageIds[i] != -1)
			images[i] = ImageBank.images[imageIds[i]];
		
		params[i][1] = in.readShort();	// x 
		params[i][2] = in.readShort();	// y
		params[i][3] = in.readShort();	// width
		params[i][4] = in.readShort();	// height 
		params[i][5] = in.readShort();	// trans 
		// Bits 1 and 0 of the stored value are passed as two booleans to ShapeFlags.toTransform,
		// and the result replaces the raw value.
		params[i][5] = (short)ShapeFlags.toTransform((params[i][5] & 2) == 2, (params[i][5] & 1) == 1);    
	}


	/**
	 * Type 3 icon list. Unlike readImageRegion, params[1] holds spacing here; [7]/[8] and [9]/[10]
	 * are the source origins for normal and selected cells, and [4] and [6] are the visible cells
	 * and cursor index.
	 */
	private void readIconList(DataInputStream in, int i) throws Exception {	
		if (guard16 != BuildGate.values[16])
			return;


		imageIds[i] = in.readShort();		// index
		if (imageIds[i] != -1)
			images[i] = ImageBank.images[imageIds[i]];
		
		
		
		params[i][2] = in.readShort();    // selected x
		params[i][2] += offsetX;
		
		params[i][3] = in.readShort(); 	// selected y
		params[i][3] += offsetY;
		
		params[i][7] = in.readShort(); 	// source x
		params[i][8] = in.readShort(); 	// source y
		params[i][9] = in.readShort(); 	// selected source x
		params[i][10] = in.readShort(); 	// selected source y
		options[i][0] = in.readBoolean();
		params[i][1] = in.readShort(); 	// spacing
		params[i][5] = in.readShort(); 	// trans 
		params[i][5] = (short)ShapeFlags.toTransform((params[i][5] & 2) == 2, (params[i][5] & 1) == 1);
		params[i][4] = in.readShort(); 	// visible cells
		params[i][6] = in.readShort(); 	// cursor index 
		
	
		// Each entry is a cell index into the image strip; paintIconList multiplies it by the cell
		// width or height to find the source offset.
		data[i][0] = new short[in.readShort()];
		for (int elem = 0; elem < data[i][0].length; elem++)
			data[i][0][elem] = in.readShort();
	}

	/**
	 * Type 16 icon grid: the icon list fields plus column count [12], column spacing [11], normal
	 * and selected text colors, cell indices and one label per cell.
	 */
	private void readIconGrid(DataInputStream in, int i) throws Exception {	   
		if (guard16 != BuildGate.values[16])
			return;
  

		imageIds[i] = in.readShort();		// index
		if (imageIds[i] != -1)
			images[i] = ImageBank.images[imageIds[i]];
		
		params[i][2] = in.readShort(); 	// selected x
		params[i][2] += offsetX;
		params[i][3] = in.readShort(); 	// selected y
		params[i][3] += offsetY;
		
		params[i][7] = in.readShort();
		params[i][8] = in.readShort();
		params[i][9] = in.readShort();
		params[i][10] = in.readShort();
		params[i][12] = in.readShort();	// columns 
		params[i][1] = in.readShort(); 	// row spacing
		params[i][5] = in.readShort(); 	// trans
		params[i][4] = in.readShort();	// visible rows
		params[i][6] = in.readShort();	// cursor index 
		params[i][11] = in.readShort(); 	// column spacing
		

		colors[i][0] = in.readInt();
		colors[i][1] = in.readInt();

		
		data[i][0] = new short[in.readShort()];
		for (int elem = 0; elem < data[i][0].length; elem++)
			data[i][0][elem] = in.readShort();
		
		texts[i] = new String[in.readShort()];
		for (int elem = 0; elem < texts[i].length; elem++)
			texts[i][elem] = in.readUTF();
	}

	/**
	 * Type 7: a color, two end points that both take the offsets, and one switch.
	 */
	private void readSegment(DataInputStream in, int i) throws Exception {	
		if (guard17 != BuildGate.values[17])
			return;

	
		colors[i][0] = in.readInt();	// rgb
		
		params[i][0] = in.readShort();
		params[i][0] += offsetX;
		
		params[i][1] = in.readShort();
		params[i][1] += offsetY;
		
		params[i][2] = in.readShort();
		params[i][2] += offsetX;
		
		params[i][3] = in.readShort();
		params[i][3] += offsetY;

		
		options[i][0] = in.readBoolean();
	} 

	
	private void readType6Item(DataInputStream in, int i) throws Exception {	
		if (guard17 != BuildGate.values[17])
			return;


		// Type 6 reuses the rect layout (color, filled) and then reads two shorts.
		readRect(in, i);
		params[i][0] = in.readShort();
		params[i][1] = in.readShort();
	}


	/**
	 * Same layout as type 6.
	 */
	private void readType5Item(DataInputStream in, int i) throws Exception {
		if (guard16 != BuildGate.values[16])
			return;
    	

		readRect(in, i);
		params[i][0] = in.readShort();
		params[i][1] = in.readShort();
	}

	
	/**
	 * Type 8 draws its gradient once into a mutable image of the item's width and height;
	 * paintItem later only copies that image.
	 */
	private void readGradient(DataInputStream in, int i) throws Exception {
		if (guard17 != BuildGate.values[17])
			return;
 
		
		int fromColor = in.readInt();	// rgb color
		int toColor = in.readInt();	// rgb color
		boolean vertical = in.readBoolean();
		short steps = in.readShort();
		// Reads the item size from props, so readCommon must run before this.
		images[i] = Image.createImage(props[i][3], props[i][4]);
		for (int j = 0; j < steps; j++) {
			int color = blendColor(j, steps, fromColor, toColor);
			Graphics imageGraphics = images[i].getGraphics();
			imageGraphics.setColor(color);
			
			
			// Each band is size/steps wide by integer division, so 3 steps over 100 pixels fill
			// bands at 0, 33 and 66, each 33 wide. With zero steps the loop never runs.
			if (vertical)
				imageGraphics.fillRect(0, j * props[i][4] / steps, props[i][3], props[i][4] / steps);
			else
				imageGraphics.fillRect(j * props[i][3] / steps, 0, props[i][3] / steps, props[i][4]);
		} 
	} 

	//改变颜色时用的
	public int blendColor(int step, int steps, int fromColor, int toColor) {
		// Interpolates each 8-bit channel linearly by step/steps with integer division. From
		// 0x000000 to 0xFF0000 at step 2 of 4, red is 0 + 255 * 2 / 4 = 127.
		if (guard14 != BuildGate.values[14])
			return 0;


		int rFrom = (fromColor >> 16) & 0xff;
		int gFrom = (fromColor >> 8) & 0xff;
		int bFrom = fromColor & 0xff;
		int rTo = (toColor >> 16) & 0xff;
		int gTo = (toColor >> 8) & 0xff;
		int bTo = toColor & 0xff;
		// Shift binds after the additions inside each channel term, so each whole channel value is
		// shifted. Each result stays within 0 to 255 when step is between 0 and steps, so no
		// channel carries into the next.
		return (rFrom + (rTo - rFrom) * step / steps << 16) + (gFrom + (gTo - gFrom) * step / steps << 8) + (bFrom + (bTo - bFrom) * step / steps);
	}


	/**
	 * Type 9 text: the raw string, a color, a style index into LINE_HEIGHTS, a clip rectangle,
	 * line spacing, a switch and a cursor index.
	 */
	private void readText(DataInputStream in, int i) throws Exception {	
		if (guard14 != BuildGate.values[14])
			return;

		
		rawTexts[i] = in.readUTF();
		colors[i][0] = in.readInt();	// rgb color
		params[i][0] = in.readShort();	// style
		params[i][2] = in.readShort(); 	// clip x
		params[i][2] += offsetX;
		
		params[i][3] = in.readShort(); 	// clip y
		params[i][3] += offsetY;
		
		params[i][4] = in.readShort();	// clip width
		params[i][5] = in.readShort();	// clip height
		params[i][1] = in.readShort();	// space
		// When false, updatePosition scrolls this item by the cursor in params[6] instead of by
		// frame.
		options[i][0] = in.readBoolean();
		params[i][6] = in.readShort();		
	}


	private void readBarStyle(DataInputStream in, int i) throws Exception {	
		if (guard15 != BuildGate.values[15])
			return;

		
		params[i][0] = in.readShort();
	}

	
	/**
	 * Type 11 bar graph. Only the bar count is stored; initBarGraph fills the values.
	 */
	private void readBarGraph(DataInputStream in, int i) throws Exception {	
		if (guard14 != BuildGate.values[14])
			return;

		
		colors[i][0] = in.readInt();	// rgb color
		options[i][0] = in.readBoolean();		// filling color
		
		data[i][0] = new short[in.readShort()];
		params[i][0] = in.readShort();		// direction
		params[i][2] = in.readShort();	// fill mode
		
		// Needs props[i][3] and [4] from readCommon and the direction and fill mode just read.
		initBarGraph(data[i][0].length, i);
	}


	/**
	 * Works out the bar thickness and initial values. Thickness divides the item size by the bar
	 * count.
	 */
	private void initBarGraph(int length, int index) {
		if (guard16 != BuildGate.values[16])
			return;


		// Directions 0 and 1 split the width across the bars, 2 and 3 the height: 40 pixels and 4
		// bars give 10 each. With zero bars the division throws ArithmeticException, which load's
		// catch prints.
		switch (params[index][0]) {
		case 0:
		case 1:
			params[index][1] = (short)(props[index][3] / length);
			break;
		case 2:
		case 3:
			params[index][1] = (short)(props[index][4] / length); 
			break;
		}
		
		// Mode 0 fills random values that paintBarGraph reduces modulo the item size; mode 1 rises
		// by one thickness per bar (0, 10, 20, 30 for thickness 10) and mode 2 gives the same
		// values in reverse.
		switch (params[index][2]) {
		case 0:
			for (int j = 0; j < data[index][0].length; j++) 
				data[index][0][j] = (short)Tools.randomInt(0, 32767);
			break;
		case 1:
			for (int j = 0; j < data[index][0].length; j++)
				data[index][0][j] = (short)(j * params[index][1]);
			break;
		case 2:
			for (int j = 0; j < data[index][0].length; j++)  	 
				data[index][0][j] = (short)((data[index][0].length - 1 - j) * params[index][1]);
			break;
		}
	} 


	/**
	 * Type 13 particles start with an image region block, then [6] count, [7]-[10] speed and
	 * direction factors, [11] format and a list of extra values in data[0].
	 */
	private void readParticles(DataInputStream in, int i) throws Exception {	   
		if (guard17 != BuildGate.values[17])
			return;

		
		readImageRegion(in, i);
		params[i][6] = in.readShort();	// particle count
		params[i][7] = in.readShort();
		params[i][8] = in.readShort();
		params[i][9] = in.readShort();
		params[i][10] = in.readShort();
		params[i][11] = in.readShort();	// format
		data[i][0] = new short[in.readShort()];
		for (int j = 0; j < data[i][0].length; j++)
			data[i][0][j] = in.readShort();
		
		// These pairs are read so the stream stays aligned for the next item; resetParticles below
		// replaces both arrays.
		if (params[i][11] == 0 || params[i][11] == 1) {
			data[i][3] = new short[params[i][6]];
			data[i][4] = new short[params[i][6]];
			for (int j = 0; j < params[i][6]; j++) {
				data[i][3][j] = in.readShort();
				data[i][4][j] = in.readShort();
			} 
		} 

		resetParticles(i);
	}

	/**
	 * Gives each particle a random seed inside the item (data[3] x, data[4] y) and fresh position
	 * arrays. Positions in data[1] and data[2] are kept in sixteenths of a pixel.
	 */
	public void resetParticles(int i) {
		if (guard16 != BuildGate.values[16])
			return;


		short count = params[i][6];
		data[i][1] = new short[count];
		data[i][2] = new short[count];

		
		// Any earlier seeds are discarded, including those read from the stream.
		data[i][3] = null;
		data[i][4] = null;
		data[i][3] = new short[count];
		data[i][4] = new short[count];
		for (int n = 0; n < count; n++) {
			data[i][3][n] = (short)Tools.randomInt(0, props[i][3]);
			data[i][4][n] = (short)Tools.randomInt(0, props[i][4]);
		}

		
		// Only format 0 sets a respawn origin in params[12] and [13] and starting positions here;
		// format 1 places its particles each frame in updateParticles.
		switch (params[i][11]) {
		case 0:
			if (params[i][8] == 0) {
				params[i][12] = (short)(props[i][1] - props[i][3] * params[i][9]);
				params[i][13] = props[i][2];
			} else {
				// With a nonzero y factor the origin moves left by height * p7 * p9 / p8 and up by
				// about the height times p10; with p8 zero the x shift is a full width times p9.
				params[i][12] = (short)(props[i][1] - props[i][4] * params[i][7] * params[i][9] / params[i][8]);
				params[i][13] = (short)(props[i][2] + props[i][4] / 2 - props[i][4] * params[i][10] * 3 / 2);
			} 
			
			// Shifting left by 4 converts pixels to sixteenths: a seed of 5 becomes 80.
			for (int n = 0; n < params[i][6]; n++) {
				data[i][1][n] = (short)(data[i][3][n] << 4);
				data[i][1][n] += offsetX;
				data[i][2][n] = (short)(data[i][4][n] << 4);
				data[i][2][n] += offsetY;
			}
			break;
		}
	} 


	private void readItem(DataInputStream in, int i) throws Exception {	
		if (guard14 != BuildGate.values[14])
			return;


		// The common block always precedes the type id in the stream.
		readCommon(in, i);
		props[i][0] = in.readShort(); // type
		// Must run before the type reader, which writes into params, colors, options and data that
		// are null until allocateItem creates them. Types without a case here and below read
		// nothing more.
		setItemType(props[i][0], i);

	     
		switch (props[i][0]) {
		case 0:
			readLine(in, i);
			break;
		case 1:
			readRect(in, i);
			break;
		case 2:
			readImageRegion(in, i);
			break;
		case 3:
			readIconList(in, i);
			break;
		case 4:
			readTextList(in, i);
			break;
		case 5:
			readType5Item(in, i);
			break;
		case 6:
			readType6Item(in, i);
			break;
		case 7:
			readSegment(in, i);
			break;
		case 8:
			readGradient(in, i);
			break;
		case 9:
			readText(in, i);
			break;
		case 10:
			readBarStyle(in, i);
			break;
		case 11:
			readBarGraph(in, i);
			break;
		case 13:
			readParticles(in, i);
			break;
		case 16:
			readIconGrid(in, i);
			break;
		}

	}



	/**
	 * Replaces all four per-type arrays of item i, so anything stored there before is lost.
	 */
	public void allocateItem(int i, int paramCount, int colorCount, int optionCount, int dataCount) {
		if (guard16 != BuildGate.values[16])
			return;

		
		params[i] = new short[paramCount];
		colors[i] = new int[colorCount];
		options[i] = new boolean[optionCount];
		// Each data entry starts as an empty array, not null, so length checks work before a
		// reader or setter fills it.
		data[i] = new short[dataCount][0];
	} 

	/**
	 * Sizes per type as params, colors, options and data counts; e.g. type 13 gets 14 params and 5
	 * data arrays, type 12 gets empty arrays and no type block.
	 */
	private void setItemType(short type, int index) {
		if (guard17 != BuildGate.values[17])
			return;

		
		switch (type) {
		case 0:
			allocateItem(index, 0, 1, 0, 0);
			break;
		case 1:
			allocateItem(index, 0, 1, 1, 0);
			break;
		case 2:
			allocateItem(index, 6, 0, 0, 0);
			break;
		case 3:
			allocateItem(index, 11, 0, 1, 1);
			break;
		case 4:
			allocateItem(index, 11, 2, 1, 0);
			break;
		case 5:
		case 6:
			allocateItem(index, 2, 1, 1, 0);
			break;
		case 7:
			allocateItem(index, 4, 1, 1, 0);
			break;
		case 8:
			allocateItem(index, 0, 0, 0, 0);
			break;
		case 9:
			allocateItem(index, 7, 1, 1, 0);
			break;
		case 10:
			allocateItem(index, 3, 1, 0, 1);
			break;
		case 11:
			allocateItem(index, 3, 1, 1, 1);
			break;
		case 12:
			allocateItem(index, 0, 0, 0, 0);
			break;
		case 13:
			allocateItem(index, 14, 0, 0, 5);
			break;
		case 16:
			allocateItem(index, 13, 2, 0, 1);
			break;
		}
	} 


	/**
	 * Reads position and size, then four optional blocks, each led by a boolean that is stored in
	 * flags and decides whether the block follows.
	 */
	private void readCommon(DataInputStream in, int i) throws Exception {	
		if (guard14 != BuildGate.values[14])
			return;
	 

		short[] itemProps = props[i];
		boolean[] itemFlags = flags[i]; 
 		itemProps[1] = in.readShort(); // x
		itemProps[1] += offsetX;
		
		itemProps[2] = in.readShort(); // y
		itemProps[2] += offsetY;
		
		itemProps[3] = in.readShort(); // width
		// Following blocks in order: visibility window (end frame cycle [7], start [5], end [6]),
		// movement, resizing and shaking. An item whose visibility boolean is false is never drawn
		// until a setter sets flags[i][0].
		itemProps[4] = in.readShort(); // height
		
		// visibility window
		if (itemFlags[0] = in.readBoolean()) {
			itemProps[7] = in.readShort();
			itemProps[5] = in.readShort();
			itemProps[6] = in.readShort();
			itemFlags[3] = in.readBoolean();
		}
		
		// movement
		if (itemFlags[1] = in.readBoolean()) {
			// Movement: frame window [8]-[9], target position [10]-[11] with offsets, per-frame
			// step [12]-[13].
			itemProps[8] = in.readShort(); 
			itemProps[9] = in.readShort();
			
			itemProps[10] = in.readShort();
			itemProps[10] += offsetX;
			
			itemProps[11] = in.readShort();
			itemProps[11] += offsetY;
			
			itemProps[12] = in.readShort();
			itemProps[13] = in.readShort();
			itemFlags[4] = in.readBoolean();
		}
		
		// resizing
		if (itemFlags[2] = in.readBoolean()) {
			// Resizing: frame window [14]-[15] and per-frame growth [16]-[17].
			itemProps[14] = in.readShort(); 
			itemProps[15] = in.readShort();
			
			itemProps[16] = in.readShort(); 
			itemProps[17] = in.readShort(); 
			
			itemFlags[5] = in.readBoolean(); 
		}
		
		// shaking
		if (itemFlags[6] = in.readBoolean()) {
			// Shaking: amplitude [18], quarter-period in frames [19], damping [20], frame window
			// [21]-[22].
			itemProps[18] = in.readShort(); 
			itemProps[19] = in.readShort();
			
			itemProps[20] = in.readShort();
			itemProps[21] = in.readShort(); 
			itemProps[22] = in.readShort();
			
			itemFlags[8] = in.readBoolean(); 
			itemFlags[7] = in.readBoolean();
		} 
	}

	/**
	 * Gives every item 25 props and 9 flags, starts each image index at -1 and its scroll position
	 * at zero. texts start as empty arrays, so loops over texts[i] run zero times before anything
	 * is set.
	 */
	private void allocate(int count) {
		if (guard17 != BuildGate.values[17])
			return;


		props = new short[count][25];
		texts = new String[count][0];
		wrappedLines = new String[count][];
		rawTexts = new String[count];
		images = new Image[count];
		flags = new boolean[count][9];
		imageIds = new short[count];
		for (int i = 0; i < imageIds.length; i++) {
			imageIds[i] = -1;
			props[i][24] = 0;
		}
		params = new short[count][];
		colors = new int[count][];
		options = new boolean[count][];
		data = new short[count][][];
	}

	public void release() {
		if (guard15 != BuildGate.values[15])
			return;
		

		Tools.release(props);
		Tools.release(texts);
		Tools.release(wrappedLines);
		Tools.release(rawTexts);
		Tools.release(images);
		Tools.release(flags);
		imageIds = null;
		Tools.release(params);
		Tools.release(colors);
		Tools.release(options);
		Tools.release(data);
	} 


	/**
	 * Draws all items for tick l. Looping layouts wrap over frameCount + 1 frames: frameCount 9
	 * and tick 23 give frame 3. Other layouts clamp the tick to the last frame.
	 */
	public void paint(Graphics g, long l, int mode) {
		if (guard14 != BuildGate.values[14])
			return;


		int frame = 0;
		
		if (animationLoop)
			frame = (int)l % (frameCount + 1);
		else
			frame = Tools.clamp((int)l, 0, frameCount);

		// Cursors move once per paint call while the key is held, so their speed follows the paint
		// rate.
		if (inputEnabled) {
			if (GameScreen.isHeld(68)) { 
				for (int i = 0; i < primaryCursors.length; i++) {
					if (GameScreen.isHeld(64))
						cursors[primaryCursors[i]] -= 1;
					else
						cursors[primaryCursors[i]] += 1;
				} 
			}
			
			if (GameScreen.isHeld(17)) {
				for (int j = 0; j < secondaryCursors.length; j++) {
					if (GameScreen.isHeld(1))
						cursors[secondaryCursors[j]] -= 1;
					else 
						cursors[secondaryCursors[j]] += 1;
				} 
			} 
		} 

		
		// Items are drawn in load order, so later items cover earlier ones.
		for (int index = 0; index < itemCount; index++)
			paintItem(g, index, frame, frameCount, 0);
	} 


	/**
	 * frame % props[7] makes a repeating window: with cycle 20 and window 5 to 9, frame 47 becomes
	 * 7 and the item shows.
	 */
	private boolean isVisible(int frame, int total, int index) {
		if (guard14 != BuildGate.values[14])
			return false;


		if (!flags[index][0])
			return false;
		
		
		if (flags[index][3])
			frame = frame % props[index][7];

		if (frame >= props[index][5] && frame <= props[index][6])
			return true;
		
		return false;
	} 


	private void updatePosition(int frame, int total, int index) {
		if (guard14 != BuildGate.values[14])
			return;

	    	
		// A type 9 text without options[0] scrolls by its cursor: y 100, step 12, limit 136 and
		// cursor 5 give 160, clamped to 148, so the cursor is rewritten as 4 and drawY is 148.
		if (props[index][0] == 9 && !options[index][0]) {
			int step = cursors[params[index][6]];
			drawX = props[index][1] + step * props[index][12];
			drawX = Tools.clamp(drawX, props[index][1], props[index][10]);
			
			drawY = props[index][2] + step * props[index][13];
			drawY = Tools.clamp(drawY, props[index][2], props[index][11] + props[index][13]);
			
			// The rewrite keeps the cursor at the clamped row, so further key presses past the end
			// do not pile up.
			if (props[index][13] != 0)
				cursors[params[index][6]] = (drawY - props[index][2]) / props[index][13];
			drawY = props[index][2] + cursors[params[index][6]] * props[index][13];
		} else {
			// Before the window the item sits at its start, after it at the target, and inside it
			// at start plus elapsed frames times the step.
			if (frame >= props[index][8] && frame <= props[index][9]) {
				int step = frame - props[index][8];
				
				
				drawX = props[index][1] + step * props[index][12];
				drawX = Tools.clamp(drawX, props[index][1], props[index][10]);
				
				drawY = props[index][2] + step * props[index][13];
				drawY = Tools.clamp(drawY, props[index][2], props[index][11]);
			} else if (frame < props[index][8]) {
				drawX = props[index][1];
				drawY = props[index][2];
			} else {
				drawX = props[index][10];
				drawY = props[index][11];
			} 
		} 
	} 

	/**
	 * Adds a triangle wave of period 4 * props[19] frames to drawX or drawY. Needs props[19] above
	 * zero, which the condition checks.
	 */
	private void applyShake(int frame, int total, int index) {
		if (guard14 != BuildGate.values[14])
			return;


		int offset = 0;
		if (flags[index][6] && frame >= props[index][21] && frame <= props[index][22] && props[index][19] > 0) {
			int elapsed = frame - props[index][21];
			// Damping is applied once per elapsed half cycle: a non-negative props[20] multiplies
			// the amplitude (0 stops it, 1 keeps it), and -4 removes a quarter each time.
			int halfCycles = elapsed / (2 * props[index][19]);
			int amplitude = props[index][18];
			for (int k = 0; k < halfCycles; k++) {
				if (props[index][20] >= 0)
					amplitude *= props[index][20];
				else
					amplitude -= amplitude / -props[index][20];
			} 
			
			// The four quarters go 0 up to A, back to 0, down to -A, and back. Quarter length 4,
			// amplitude 8, elapsed 6: quarter 1, time 2, offset 8 - 2 * 8 / 4 = 4.
			int phaseTime = elapsed % (4 * props[index][19]);
			int quarter = phaseTime / props[index][19];
			int quarterTime = phaseTime % props[index][19];
			switch (quarter) {
			case 0:
				offset = quarterTime * amplitude / props[index][19];
				break;
			case 1:
				offset = amplitude - quarterTime * amplitude / props[index][19];
				break;
			case 2:
				offset = -quarterTime * amplitude / props[index][19];
				break;
			case 3:
				offset = quarterTime * amplitude / props[index][19] - amplitude;
				break;
			}
			
			if (flags[index][8])
				drawY += offset;
			else
				drawX += offset;
		} 
	} 

	/**
	 * Sets drawWidth and drawHeight from the resize values; it runs after the position and shake
	 * steps, whose drawX and drawY it reads.
	 */
	private void updateSize(int frame, int total, int index) {
		if (guard14 != BuildGate.values[14])
			return;


		// A text list's full extent spans all entries: vertical lists stack (height + spacing) per
		// entry, horizontal ones place (width + spacing) side by side.
		if (props[index][0] == 4) {
			if (options[index][0]) {
				drawWidth = props[index][3];
				drawHeight = (props[index][4] + params[index][1]) * texts[index].length;
			} else {
				drawWidth = (props[index][3] + params[index][1]) * texts[index].length;
				drawHeight = props[index][4];
			} 
			
			// For non-negative steps the left and top edges stay put and the size grows by the
			// step per frame up to the full extent: 3 frames at 10 give width 30 out of 50.
			if (flags[index][2] && frame >= props[index][14] && frame <= props[index][15]) {
				int step = frame - props[index][14];
				drawX = Tools.clamp(drawX - step * props[index][16], drawX, drawX + drawWidth);
				drawWidth = Tools.clamp(drawX + step * props[index][16], drawX, drawX + drawWidth) - drawX;
				drawY = Tools.clamp(drawY - step * props[index][17], drawY, drawY + drawHeight);
				drawHeight = Tools.clamp(drawY + step * props[index][17], drawY, drawY + drawHeight) - drawY;
			} 
		} else if (frame >= props[index][14] && frame <= props[index][15]) {
			// Other types grow from zero by the step per frame, capped at both the size reached at
			// the window end and the item's own size.
			int step = frame - props[index][14];
			drawWidth = step * props[index][16];
			drawWidth = Tools.clamp(drawWidth, 0, Math.min(props[index][16] * (props[index][15] - props[index][14]), props[index][3]));
			
			drawHeight = step * props[index][17];
			drawHeight = Tools.clamp(drawHeight, 0, Math.min(props[index][17] * (props[index][15] - props[index][14]), props[index][4]));
		}
		else if (frame < props[index][14]) {
			drawWidth = 0;
			drawHeight = 0;
		} else {
			drawWidth = props[index][3];
			drawHeight = props[index][4];
		} 
	} 

	/**
	 * Moves the particles of type 13 items; other types return with nothing changed.
	 */
	private void updateParticles(int frame, int total, int index) {
		if (guard16 != BuildGate.values[16])
			return;


		if (props[index][0] == 13) {
			switch (params[index][11]) {
			case 0:
				// Format 0 adds direction factor times speed each frame, in sixteenths of a pixel.
				for (int k = 0; k < params[index][6]; k++) {
					data[index][1][k] += params[index][9] * params[index][7];
					data[index][2][k] += params[index][10] * params[index][8];
					
					// The limit lies past the item's centre line by half of (item size + particle
					// size) in the direction of travel, so a particle is respawned once it has
					// fully left the item.
					int limitY = props[index][2] + (props[index][4] - params[index][4]) / 2 + params[index][10] * ((props[index][4] + params[index][4]) / 2);
					int limitX = props[index][1] + (props[index][3] - params[index][3]) / 2 + params[index][9] * ((props[index][3] + params[index][3]) / 2);
					// Multiplying both sides by the direction factor turns 'passed the limit' into
					// one comparison for either direction.
					if ((data[index][2][k] >> 4) * params[index][10] > limitY * params[index][10] || (data[index][1][k] >> 4) * params[index][9] > limitX
							* params[index][9]) {
						data[index][1][k] = (short)(params[index][12] + Tools.randomInt(0, props[index][3] - 1));
						data[index][2][k] = (short)(params[index][13] + params[index][10] * Tools.randomInt(0, props[index][4] - 1));
						data[index][1][k] <<= 4;
						data[index][2][k] <<= 4;
					} 
				} 
				break;
			case 1:
				short maxRadius = 0;
				if (data[index][0].length > 0)
					maxRadius = data[index][0][0];
				
				// Format 1 is a burst: the radius grows by params[7] per frame since the
				// visibility start and stops at data[0][0], or at 0 when data[0] is empty.
				int radius = Tools.clamp((frame - props[index][5]) * params[index][7], 0, maxRadius);
				for (int k = 0; k < params[index][6]; k++) {
					// Each particle sits at the centred origin plus radius times its seed, shifted
					// right by 8, then is stored in sixteenths.
					data[index][1][k] = (short)(props[index][1] + (props[index][3] - params[index][3]) / 2 + (radius * data[index][3][k] >> 8));
					data[index][2][k] = (short)(props[index][2] + (props[index][4] - params[index][4]) / 2 + (radius * data[index][4][k] >> 8));
					data[index][1][k] <<= 4;
					data[index][2][k] <<= 4;
				} 
				break;
			}
		} 
	} 

	/**
	 * Hidden items return first. Otherwise position, shake, size and particle steps run in this
	 * order because each builds on the draw rectangle left by the one before.
	 */
	private void paintItem(Graphics g, int i, int frame, int total, int mode) {
		if (guard16 != BuildGate.values[16])
			return;


		if (!isVisible(frame, total, i))
			return;
		
		// Without movement the item draws at its loaded position.
		if (flags[i][1])
			updatePosition(frame, total, i);
		else {
			drawX = props[i][1];
			drawY = props[i][2];
		} 
		
		if (flags[i][6])
			applyShake(frame, total, i);
		
		// Without resizing a text list still takes its full extent, and other items take their
		// loaded size.
		if (flags[i][2])
			updateSize(frame, total, i);
		else if (props[i][0] == 4) {
			if (options[i][0]) {
				drawWidth = props[i][3];
				drawHeight = (props[i][4] + params[i][1]) * texts[i].length;
			} else {
				drawWidth = (props[i][3] + params[i][1]) * texts[i].length;
				drawHeight = props[i][4];
			} 
		} else {
			drawWidth = props[i][3];
			drawHeight = props[i][4];
		} 
		
		updateParticles(frame, total, i);
	
		switch (props[i][0]) {
		case 0:
			g.setColor(colors[i][0]);
			g.drawLine(drawX, drawY, drawX + drawWidth, drawY + drawHeight);
			break;
	
		case 1:
			g.setColor(colors[i][0]);
			if (options[i][0])
				g.fillRect(drawX, drawY, drawWidth, drawHeight);
			else
				g.drawRect(drawX, drawY, drawWidth, drawHeight);
			break;
	
		case 2: {
			// Saves the current clip so the item can draw clipped to its own rectangle and restore
			// it afterwards.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(drawX, drawY, drawWidth, drawHeight);
			screen.drawRegion(g, images[i], params[i][1], params[i][2], params[i][3], params[i][4], params[i][5],
					drawX + params[i][1], drawY + params[i][2], 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			break;
		}
	
		case 3:
			paintIconList(i);
			break;
	
		case 4:
			paintTextList(i);
			break;
	
		case 8: {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(drawX, drawY, drawWidth, drawHeight);
			g.drawImage(images[i], drawX, drawY, 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			break;
		}
	
		case 9: {
	
			// Wrapping measures with the font g holds at that moment; the font is set after the
			// first wrap.
			if (wrappedLines[i] == null) {
				wrappedLines[i] = wrapText(g, rawTexts[i], props[i][3]);
				
				g.setFont(GameScreen.font);//设置不同的字体大小
			} 
			
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			// Clips to the rectangle read from the stream, not to the draw rectangle, so moving
			// text shows only inside that area.
			g.setClip(params[i][2], params[i][3], params[i][4], params[i][5]);
			g.setColor(colors[i][0]);
			for (int line = 0; line < wrappedLines[i].length; line++)
				g.drawString(wrappedLines[i][line], drawX, drawY + (LINE_HEIGHTS[params[i][0]] + params[i][1]) * line + 2, 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			break;
		}
		
		case 13:
			paintParticles(i);
			break;
	
		case 10:
		case 11:
			paintBarGraph(i);
			break;
	
		case 16:
			paintIconGrid(i);
			break;
		} 
	}

	/**
	 * Clips to drawX, drawY and the item's loaded size, then draws each particle's source region
	 * at its position in whole pixels.
	 */
	private void paintParticles(int i) {
		if (guard15 != BuildGate.values[15])
			return;

		
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(drawX, drawY, props[i][3], props[i][4]);
		for (int k = 0; k < params[i][6]; k++) {
			screen.drawRegion(graphics, images[i], params[i][1], params[i][2], params[i][3], params[i][4],
					params[i][5], data[i][1][k] >> 4, data[i][2][k] >> 4, 0);
		} 
		
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	} 


	/**
	 * Direction 0 grows bars up from the bottom edge, 1 down from the top, 2 left from the right
	 * edge, 3 right from the left edge.
	 */
	private void paintBarGraph(int index) {
		if (guard14 != BuildGate.values[14])
			return;


		graphics.setColor(colors[index][0]);
		
		switch (params[index][2]) {
		// Mode 0 values are random, so each is reduced modulo the item height or width to fit
		// inside the item.
		case 0:
			switch (params[index][0]) {
			case 0:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX + k * params[index][1], drawY + props[index][4] - (data[index][0][k] % props[index][4]), params[index][1], data[index][0][k] % props[index][4]);
				break;
			case 1:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX + k * params[index][1], drawY, params[index][1], data[index][0][k] % props[index][4]);
				break;
			case 2:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX + props[index][3] - (data[index][0][k] % props[index][3]), drawY + k * params[index][1], data[index][0][k] % props[index][3], params[index][1]);
				break;
			case 3:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX, drawY + k * params[index][1], data[index][0][k] % props[index][3], params[index][1]);
				break;
			}
			break;
	
		// Modes 1 and 2 use the values as pixel lengths directly.
		case 1:
		case 2:
			switch (params[index][0]) {
			case 0:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX + k * params[index][1], drawY + props[index][4] - data[index][0][k], params[index][1], data[index][0][k]);
				break;
			case 1:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX + k * params[index][1], drawY, params[index][1], data[index][0][k]);
				break;
			case 2:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX + props[index][3] - data[index][0][k], drawY + k * params[index][1], data[index][0][k], params[index][1]);
				break;
			case 3:
				for (int k = 0; k < data[index][0].length; k++)
					graphics.fillRect(drawX, drawY + k * params[index][1], data[index][0][k], params[index][1]);
				break;
			}
			break;
		}
	} 

	/**
	 * Splits text into lines narrower than maxWidth. The first pass only counts lines; the second
	 * cuts them. '|' and newline force a break, and '[' and ']' stay in the text but have no
	 * width.
	 */
	public static String[] wrapText(Graphics graphics, String text, int maxWidth) {
		if (guard16 != BuildGate.values[16])
			return null;


		// An empty string gives an empty array rather than one empty line.
		if (text.equals(""))
			return new String[0];
		
		int lineWidth = 0;
		int lineStart = 0;
		boolean newLine = false;
		int lineCount = 1;
		// Line width must stay strictly below maxWidth: with 12-pixel characters and limit 30,
		// "ABCD" becomes "AB" and "CD".
		for (int pos = 0; pos < text.length(); pos++) {
			if (newLine) {
				lineCount++;
				newLine = false;
			} 
			
			if (text.charAt(pos) == '|' || text.charAt(pos) == '\n' || text.charAt(pos) == '['
					|| text.charAt(pos) == ']') {
				if (text.charAt(pos) == '|' || text.charAt(pos) == '\n') {
					lineWidth = 0;
					newLine = true;
				} 
			} else if (lineWidth + graphics.getFont().charWidth(text.charAt(pos)) >= maxWidth) {
				lineWidth = 0;
				newLine = true;
				// Steps back so the character that did not fit is measured again as the first of
				// the next line.
				pos--;
			} else
				lineWidth += graphics.getFont().charWidth(text.charAt(pos));
		} 
		
		String[] lines = new String[lineCount];
		int line = 0;
		int pos = 0;
		int currentWidth = 0;
		boolean inBracket = false;
		boolean reopenBracket = false;
		while (pos < text.length()) {
			// Cuts at a forced break or at the first character that would reach maxWidth; the line
			// is the substring from lineStart up to pos.
			for (; pos < text.length() && text.charAt(pos) != '|' && text.charAt(pos) != '\n'; pos++) {
				if (text.charAt(pos) == '[')
					inBracket = true;
				else if (text.charAt(pos) == ']')
					inBracket = false;
				else {
					if (currentWidth + graphics.getFont().charWidth(text.charAt(pos)) >= maxWidth)
						break;
					currentWidth += graphics.getFont().charWidth(text.charAt(pos));
				}
			} 
			
			lines[line] = text.substring(lineStart, pos);
			// A bracket span split across lines is closed with ']' on the line where it breaks and
			// reopened with '[' on the next one.
			if (reopenBracket)
				lines[line] = "[" + lines[line];
			
			if (inBracket) {
				lines[line] += "]";
				reopenBracket = true;
			} else
				reopenBracket = false;
			
			line++;
			currentWidth = 0;
			
			// A forced break character is skipped and not kept in either line.
			if (pos < text.length() && (text.charAt(pos) == '|' || text.charAt(pos) == '\n')) 
				pos++;
			lineStart = pos;
		} 
		return lines;
	} 


	/**
	 * Wraps the cursor into the list: with 5 cells, -1 becomes 4 and 7 becomes 2. The value is
	 * written back, so the cursor stays in range.
	 */
	private void paintIconList(int i) {
		if (guard14 != BuildGate.values[14])
			return;


		int selected = 0;
		
		if (params[i][6] >= 0 && params[i][6] < cursors.length)
		{
			selected = cursors[params[i][6]];
			
			if (selected < 0)
				selected += data[i][0].length;
			 
			selected %= data[i][0].length;
			
			cursors[params[i][6]] = selected;
		} 
		
		
		// Scrolls the least needed: with 3 visible cells and first cell 0, selecting 4 moves the
		// first cell to 2, showing 2, 3 and 4.
		if (selected <= props[i][24])
			props[i][24] = (short)selected;
		else if (selected >= props[i][24] + params[i][4])
			props[i][24] = (short)(selected - params[i][4] + 1);

		
		int fullCells = 0;
		int remainder = 0;
		
		// Without resizing the extent covers the visible cells; while resizing, the grown size
		// decides how many cells fit.
		if (options[i][0]) {
			if (!flags[i][2])
				drawHeight = params[i][4] * (props[i][4] + params[i][1]);
			
			// Cell 16 high with spacing 4 and height 50 gives 2 full cells and 10 pixels left, so
			// the third cell is drawn 10 high and drawing stops before the fourth.
			fullCells = drawHeight / (props[i][4] + params[i][1]);
			remainder = drawHeight % (props[i][4] + params[i][1]);
		} else {
			if (!flags[i][2])
				drawWidth = params[i][4] * (props[i][3] + params[i][1]);
			
			fullCells = drawWidth / (props[i][3] + params[i][1]);
			remainder = drawWidth % (props[i][3] + params[i][1]);
		} 

		
		for (int j = props[i][24]; j < Math.min(data[i][0].length, props[i][24] + params[i][4]); j++) {
			int cellWidth = 0;
			int cellHeight = 0;
			int cell = j - props[i][24];
			
			if (options[i][0]) {
				cellWidth = props[i][3];
				
				if (cell < fullCells)
					cellHeight = props[i][4];
				else if (cell == fullCells)
					cellHeight = Tools.clamp(remainder, 0, props[i][4]);
				else
					return;
			} else {
				cellHeight = props[i][4];
				if (cell < fullCells)
					cellWidth = props[i][3];
				else if (cell == fullCells)
					cellWidth = Tools.clamp(remainder, 0, props[i][3]);
				else
					return;
			} 
			
			// Unselected cells come from the normal source origin; the selected one uses the
			// selected origin and is moved by the gap between the selected position and the item
			// position, e.g. item x 20 and selected x 24 draw it 4 pixels right.
			if (j != selected) {
				if (options[i][0])
					screen.drawRegion(screen.graphics, images[i], params[i][7], params[i][8] + data[i][0][j] * props[i][4], cellWidth, cellHeight, params[i][5], drawX, drawY + (props[i][4] + params[i][1]) * cell, 0);
				else
					screen.drawRegion(screen.graphics, images[i], params[i][7] + data[i][0][j] * props[i][3], params[i][8], cellWidth, cellHeight, params[i][5], drawX + (props[i][3] + params[i][1]) * cell, drawY, 0); 
			} else if (options[i][0]) 
				screen.drawRegion(screen.graphics, images[i], params[i][9], params[i][10] + data[i][0][j] * props[i][4], cellWidth, cellHeight, params[i][5], drawX - props[i][1] + params[i][2], drawY - props[i][2] + params[i][3] + (props[i][4] + params[i][1]) * cell, 0);
			else
				screen.drawRegion(screen.graphics, images[i], params[i][9] + data[i][0][j] * props[i][3], params[i][10], cellWidth, cellHeight, params[i][5], drawX - props[i][1] + params[i][2] + (props[i][3] + params[i][1]) * cell, drawY - props[i][2] + params[i][3], 0);
		}
	} 

	/**
	 * Draws only the label text of each visible grid cell, placed 2 pixels right of where the cell
	 * ends; empty grids draw nothing.
	 */
	private void paintIconGrid(int i) {
		if (guard14 != BuildGate.values[14])
			return;


		if (data[i][0].length == 0)
			return;

		int selected = 0;
		
		if (params[i][6] >= 0 && params[i][6] < cursors.length) { 
			selected = cursors[params[i][6]];
			if (selected < 0)
				selected += data[i][0].length;
			
			selected %= data[i][0].length;
			cursors[params[i][6]] = selected;
		} 

		// Moving before the first visible cell snaps to the start of the selected row; moving past
		// the last scrolls by one row per call: 3 columns, 2 rows, first 0, selection 6 gives
		// first 3.
		if (selected <= props[i][24])
			props[i][24] = (short)(selected / params[i][12] * params[i][12]);
		else if (selected >= props[i][24] + params[i][4] * params[i][12])
			props[i][24] += params[i][12];

		
		for (int k = props[i][24]; k < Math.min(data[i][0].length, props[i][24] + params[i][4] * params[i][12]); k++) {
			int offsetLeft = 0;
			int offsetTop = 0;
			
			int cell = k - props[i][24];
			
			short cellWidth = props[i][3];
			short cellHeight = props[i][4];
			// Cells fill rows left to right: with 3 columns, cell 4 is row 1, column 1.
			int row = cell / params[i][12];
			int column = cell % params[i][12];
			// Cells past the end of texts[i] draw no label.
			if (k != selected) {
				graphics.setColor(colors[i][0]);
				if (k < texts[i].length) 
					graphics.drawString(texts[i][k], drawX + column * (params[i][11] + props[i][3]) + props[i][3] + 2, drawY + row * (params[i][1] + props[i][4]), 0);
			} else {
				graphics.setColor(colors[i][1]);
				if (k < texts[i].length)
					graphics.drawString(texts[i][k], drawX - props[i][1] + params[i][2] + column * (params[i][11] + props[i][3]) + props[i][3] + 2, drawY - props[i][2] + params[i][3] + row * (params[i][1] + props[i][4]), 0);
			} 
		} 
	} 

	/**
	 * Wraps the cursor into range like the icon list; an empty text list makes the modulo throw
	 * when the item has a cursor.
	 */
	private void paintTextList(int i) {
		if (guard16 != BuildGate.values[16])
			return;


		int selected = 0;
		if (params[i][6] >= 0 && params[i][6] < cursors.length) { 
			selected = cursors[params[i][6]];
			
			if (selected < 0)
				selected += texts[i].length;
			
			selected %= texts[i].length;
			cursors[params[i][6]] = selected;
		} 
		
		if (selected <= props[i][24])
			props[i][24] = (short)selected;
		else if (selected >= props[i][24] + params[i][4])
			props[i][24] = (short)(selected - params[i][4] + 1);
		
		// A cursor index of -1 means no selection: the list shows from the top and every line uses
		// the normal color.
		if (params[i][6] == -1) { 
			props[i][24] = 0;
			selected = -1;
		} 
		
		graphics.setFont(GameScreen.font);
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// Four extra pixels cover glyph parts below the last row, which is drawn 2 pixels down.
		graphics.setClip(drawX, drawY, drawWidth, drawHeight + 4);
		for (int line = props[i][24]; line < Math.min(texts[i].length, props[i][24] + params[i][4]); line++) {
			params[i][0] = 0;
			// params[0] holds the alignment offset for each line: 0 left, 1 right, 2 centred in
			// the item width. Only vertical lists use it.
			switch (params[i][5]) {
			case 0:
				params[i][0] = 0;
				break;
	
			case 1:
				params[i][0] = (short)(props[i][3] - GameScreen.font.stringWidth(texts[i][line]));
				break;
	
			case 2:
				params[i][0] = (short)((props[i][3] - GameScreen.font.stringWidth(texts[i][line])) / 2);
				break;
			}
			
			// The selected line is shifted by the gap between the selected position and the item
			// position, as in paintIconList.
			if (line != selected) {
				graphics.setColor(colors[i][0]);
				if (options[i][0])
					graphics.drawString(texts[i][line], drawX + params[i][0], drawY + (props[i][4] + params[i][1]) * (line - props[i][24]) + 2, 0);
				else 
					graphics.drawString(texts[i][line], drawX + (props[i][3] + params[i][1]) * (line - props[i][24]), drawY + 2, 0);
			} else {
				graphics.setColor(colors[i][1]);
				if (options[i][0])
					graphics.drawString(texts[i][line], drawX - props[i][1] + params[i][2] + params[i][0], drawY - props[i][2] + params[i][3] + (props[i][4] + params[i][1]) * (line - props[i][24]) + 2, 0);
				else
					graphics.drawString(texts[i][line], drawX - props[i][1] + params[i][2] + (props[i][3] + params[i][1]) * (line - props[i][24]), drawY - props[i][2] + params[i][3] + 2, 0);
			} 
		} 
		
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	} 

	public void setInputEnabled(boolean enabled) {
		if (guard14 != BuildGate.values[14])
			return;

	
		inputEnabled = enabled;
	} 


	/**
	 * Fills a status panel at fixed items: 16 and 17 show the face frame, 15 the level, 13 and 14
	 * the values as "current/max" glyphs.
	 */
	public void setMateInfo(Mate d) {
		if (guard14 != BuildGate.values[14])
			return;

		
			data[16][0] = new short[] { (short)d.faceFrame };
			setNumber(15, d.level);
			setFraction(13, d.status[5], d.attributes[5], '/');
			setFraction(14, d.mp, d.maxMp, '/');
			data[17][0] = new short[] { (short)d.faceFrame };
			
	} 


	/**
	 * Items 3 and 4 take attributes 4 and 3 divided by 100, as compareArm does for those two
	 * entries.
	 */
	public void setMateStats(Mate d) {
		if (guard15 != BuildGate.values[15])
			return;


		setFraction(1, d.attributes[0], d.attributes[1], '/');
		setNumber(2, d.attributes[2]);
		setNumber(4, d.attributes[3] / 100);
		setNumber(3, d.attributes[4] / 100);
		setNumber(5, d.modifiers[0][0]);
		
	} 

	//刷新武器面板的属性
	public void compareArm(Mate d, Arm h) {
		if (guard17 != BuildGate.values[17])
			return;


		// Compares a candidate arm with what the mate wears in the same slot; an empty slot (-1)
		// compares against zeros.
		int slot = h.slot;
		int[] current = new int[6];
		
		if (d.equipment[slot] == -1) {
			for (int k = 0; k < 6; k++)
				current[k] = 0;
		} else {
			EquipItem equipped = Arm.table[d.equipment[slot]];
			for (int k = 0; k < 5; k++)
				current[k] = equipped.bonus[k];
			current[5] = equipped.effects[0][0];
		} 
		
		int[] candidate = new int[6];
		for (int k = 0; k < 5; k++)
			candidate[k] = h.bonus[k];
		
		candidate[5] = h.effects[0][0];
		StringBuffer buf = new StringBuffer();
		for (int k = 0; k < 6; k++) {
			int diff = 0;
			
			// Entries 3 and 4 are scaled down by 100 after subtracting: -150 gives -1.
			if (k == 4 || k == 3)
				diff = (candidate[k] - current[k]) / 100;
			else
				diff = candidate[k] - current[k];
			
			// Zero shows as "+0"; a drop of 2 shows as "-2".
			if (diff >= 0) {
				buf.delete(0, buf.length());
				buf.append("+");
				buf.append(diff);
				texts[3][k] = buf.toString();
			} else {
				buf.delete(0, buf.length());
				buf.append("-");
				buf.append(Math.abs(diff));
				texts[3][k] = buf.toString();
			} 
			
		} 
		// Item 4 shows only when item 3 holds more entries than its visible rows.
		if (texts[3].length <= params[3][4]) 
			flags[4][0] = false;
		else 
			flags[4][0] = true;
		
	} 


	/**
	 * Slots 0-2 are allies and 3-7 enemies. Item i is the slot's marker and item i + 8 its
	 * selection marker; every selection marker is hidden first and shown again only for selected
	 * combatants.
	 */
	public void updateBattleMarkers(Battle battle) {
		if (guard16 != BuildGate.values[16])
			return;

		
		for (int i = 0; i < 8; i++) {
			flags[i][0] = false;
			flags[i + 8][0] = false;
			if (i < 3) {
				if (i < 0 + battle.allies.count) {
					Roster d = battle.allies.members[i];
					if (battle.allies.members[i].selected)
						flags[i + 8][0] = true;
					
					// The selection marker sits 3 pixels above the sprite's head, moved by its
					// item's params[1] and params[2].
					props[i + 8][1] = (short)(d.sprite.x - params[i + 8][1] - 3);
					
					props[i + 8][2] = (short)(d.sprite.y - params[i + 8][2] - d.height - 3);
					
					props[i][1] = (short)(d.sprite.x - d.width / 2);
					
					props[i][2] = (short)(d.sprite.y - d.height - 3);
				} 
			} else {
				// Enemy markers move only when that enemy is selected; ally markers move whenever
				// the ally exists.
				Roster d = battle.enemies.members[i - 3 - 0];
				if (battle.enemies.members[i - 3 - 0].selected)	{
					flags[i + 8][0] = true;
					props[i + 8][1] = (short)(d.sprite.x - params[i + 8][1] - 3);
					props[i + 8][2] = (short)(d.sprite.y - params[i + 8][2] - d.height - 3);
					props[i][1] = (short)(d.sprite.x - d.width / 2);
					props[i][2] = (short)(d.sprite.y - d.height - 3);
				} 
			} 
		} 
	} 

	/**
	 * Each of two party slots owns 10 consecutive items from 1 + slot * 10; all ten are shown for
	 * a present member and hidden otherwise.
	 */
	public void updatePartyBars(Battle battle) {
		if (guard14 != BuildGate.values[14])
			return;

		
		for (int i = 0; i < 2; i++) {
			if (i < battle.allies.count) {
				for (int j = 0; j < 10; j++)
					flags[1 + i * 10 + j][0] = true;
				
				Mate d = (Mate)battle.allies.members[i];
				barValue = 0;
				// Writes the clamped HP back into the mate before scaling, so the bar and text
				// never show more than the maximum.
				d.status[5] = Tools.clamp(d.status[5], 0, d.attributes[5]);
				if (d.attributes[5] != 0)
					barValue = d.status[5] * 51 / d.attributes[5];
				
				// HP 30 of 120 gives 30 * 51 / 120 = 12 pixels on the two bar items at offsets 4
				// and 5; MP uses offsets 6 and 7.
				setBars(1 + i * 10 + 4, 2, barValue);
				barValue = 0;
				d.mp = Tools.clamp(d.mp, 0, d.maxMp);
				if (d.maxMp != 0)
					barValue = d.mp * 51 / d.maxMp;
				
				setBars(1 + i * 10 + 6, 2, barValue);
				setFraction(1 + i * 10 + 8, d.status[5], d.attributes[5], '/');
				setFraction(1 + i * 10 + 9, d.mp, d.maxMp, '/');
			} else {
				for (int j = 0; j < 10; j++)
					flags[1 + i * 10 + j][0] = false;
			} 
		} 
	}

	/**
	 * Hides every item, then gives one item to each combatant with hit flags, allies first, then
	 * enemies; an enemy's marker slot is its index plus 3.
	 */
	public void updateDamageNumbers(WidgetView source, Battle battle) {
		if (guard16 != BuildGate.values[16])
			return;


		for (int i = 0; i < itemCount; i++)
			flags[i][0] = false;
		
		// next is the first free item; addDamageNumber returns it advanced by one for each number
		// placed.
		int next = 0;
		
		for (int k = 0; k < battle.allies.count; k++)
			next = addDamageNumber(source, battle.allies.members[k], next, k);
		
		for (int k = 0; k < battle.enemies.count; k++)
			next = addDamageNumber(source, battle.enemies.members[k], next, k + 3);
		
		Tools.clamp(next, 0, itemCount);
	}

	/**
	 * Fills the next free item from the source view's marker position and returns the next free
	 * index. The number rises to 10 pixels above the marker.
	 */
	private int addDamageNumber(WidgetView source, Roster d, int i, int slot) {
		if (guard17 != BuildGate.values[17])
			return 0;


		// Combatants with no hit flags take no item and leave next unchanged.
		if (d.hitFlags != 0) {
			flags[i][0] = true;
			data[i][0] = damageGlyphs(d.hitFlags, d.hitValue);
			
			props[i][1] = source.props[slot][1]; 
			props[i][2] = source.props[slot][2];
			params[i][2] = source.props[slot][1];
			params[i][3] = source.props[slot][2];
			props[i][10] = source.props[slot][1];
			// The number starts at the source view's marker and moves 10 pixels up using this
			// layout's movement frames and steps.
			props[i][11] = (short)(source.props[slot][2] - 10);
			
			flags[i][1] = true;
			// A cursor index of -1 keeps the item off the shared cursors.
			params[i][6] = -1;
			i++;
		} 
		return i;
	}

	private short[] damageGlyphs(int hitFlags, int value) {
		if (guard16 != BuildGate.values[16])
			return null;

		
		// Bit 0x2 wins over everything and gives the fixed glyph sequence.
		if ((hitFlags & 0x2) != 0)
			return FLAG_GLYPHS;
		
		// Digits of the absolute value capped at 9999, shifted one place to leave room for a lead
		// glyph: value -250 gives four glyphs.
		short[] digits = Tools.toGlyphs(String.valueOf(Tools.clamp(Math.abs(value), 0, 9999)));
		short[] glyphs = new short[digits.length + 1];
		Tools.copyShorts(digits, 0, glyphs, 1, glyphs.length - 1);
		
		// Lead glyph 11 if any of bits 0x8, 0x40 or 0x80 is set, otherwise 12.
		if ((hitFlags & 0x8) == 0 && (hitFlags & 0x40) == 0 && (hitFlags & 0x80) == 0)
			glyphs[0] = 12;
		else
			glyphs[0] = 11;
		
		return glyphs;
	} 

	/**
	 * Shows gauge/maxGauge of the selected ally on item 0; if several are selected, the last one
	 * is shown.
	 */
	public void refresh() {
		if (guard15 != BuildGate.values[15])
			return;


		for (int i = 0; i < Battle.current.allies.count; i++) {
			if (Battle.current.allies.members[i].selected) {
				Mate d = (Mate)Battle.current.allies.members[i];
				setFraction(0, d.gauge, d.maxGauge, '/');
			} 
		} 
	} 


	/**
	 * Wraps i into item 1's cell count for i down to minus that count: with 4 cells, -1 gives 3
	 * and 5 gives 1. Returns 0 unchanged when item 1 has no cursor.
	 */
	public int setSelection(int i) {
		if (guard14 != BuildGate.values[14])
			return 0;


		if (params[1][6] == -1)
			return 0;
		 
		
		i = (i + data[1][0].length) % data[1][0].length;
		cursors[params[1][6]] = i;
		
		return i;
	} 


	/**
	 * A null roster hides item 0; otherwise its first text becomes the name.
	 */
	public void setRoster(Roster d) {
		if (guard14 != BuildGate.values[14])
			return;


		if (d == null) {
			flags[0][0] = false;
			return;
		} 
		
		flags[0][0] = true;
		texts[0][0] = d.name;
	} 


	/**
	 * Item 4 shows the skill kind as a single cell; item 5 shows the absolute of value 2 for kind
	 * 0 and of value 4 for other kinds.
	 */
	public void showSkill(int i) {
		if (guard17 != BuildGate.values[17])
			return;


		Skill skill = Skill.table[i];
		data[4][0] = new short[1];
		data[4][0][0] = skill.kind;
		if (skill.kind == 0)
			data[5][0] = Tools.toGlyphs(String.valueOf(Math.abs(skill.values[2])));
		else
			data[5][0] = Tools.toGlyphs(String.valueOf(Math.abs(skill.values[4])));
	} 

	public void showItemCount() {
		if (guard16 != BuildGate.values[16])
			return;

		
		data[4][0][0] = 3;
		data[5][0] = Tools.toGlyphs(String.valueOf(Battle.current.itemCounts[cursors[0]]));
		
	} 


	/**
	 * Alignment 2 centres the title when item 0 is a text list.
	 */
	public void setTitle(String title) {
		if (guard16 != BuildGate.values[16])
			return;


		if (title == null) {
			flags[0][0] = false;
			return;	
		} 
		flags[0][0] = true;
		texts[0][0] = title;
		params[0][5] = 2;
		
	}

	/**
	 * Each option owns three consecutive items, so the twelve cleared items hold four options:
	 * option 1 uses items 3, 4 and 5.
	 */
	public void setOptions(String[] optionTexts) {
		if (guard15 != BuildGate.values[15])
			return;


		for (int i = 0; i < 12; i++)
			flags[i][0] = false;
		
		for (int i = 0; i < optionTexts.length; i++) {
			for (int j = 0; j < 3; j++)
				flags[0 + 3 * i + j][0] = true;
		} 
		
	
		// Item 12 keeps the caller's array itself.
		texts[12] = optionTexts;
	} 


	/**
	 * Marks 1 by default and 0 over count entries from start, wrapping: length 5, start 3, count 3
	 * clears 3, 4 and 0.
	 */
	public void markRange(int start, int count) {
		if (guard17 != BuildGate.values[17])
			return;


		int length = texts[12].length;
		short[] marks = new short[length];
		for (int k = 0; k < length; k++)
			marks[k] = 1;
		
		for (int k = start; k < start + count; k++)
			marks[k % length] = 0;
		
		data[13][0] = marks;
	} 


	/**
	 * Copies entries and replaces every one after index i with the placeholder: 5 entries and i 2
	 * hide entries 3 and 4.
	 */
	public void setMenu(int i, String[] entries, String placeholder) {
		if (guard16 != BuildGate.values[16])
			return;


		String[] menu = new String[entries.length];
		Tools.copy(entries, 0, menu, 0, menu.length);
		
		for (int k = 0; k < menu.length; k++) {
			if (k > i)
				menu[k] = placeholder;
		}
		texts[0] = menu;
		// Item 1 shows cell 1 while cursor 0 is before the last entry and cell 0 on it.
		data[1][0][0] = (short)(cursors[0] < entries.length - 1 ? 1 : 0);
	} 


	/**
	 * Kind 0 looks names up in the arm table, kinds 1 and 2 in the item table; a count of 3 is
	 * shown with the suffix as "3个".
	 */
	public void setGoodsCounts(short[] is, short[] counts, int i) {
		if (guard17 != BuildGate.values[17])
			return;
		
		Goods[] goods = new Goods[is.length];
		
		switch (i) {
		case 0:
			for (int k = 0; k < goods.length; k++)
				goods[k] = Arm.table[is[k]];
			break;
		case 1:
		case 2:
			for (int k = 0; k < goods.length; k++)
				goods[k] = Item.table[is[k]];
			break;
		default:
			break;
		}
		
		StringBuffer buf = new StringBuffer();
		texts[0] = new String[goods.length];
		for (int k = 0; k < goods.length; k++)
			texts[0][k] = goods[k].name;
		
		texts[1] = new String[goods.length];
		// Loops over counts, so counts needs no more entries than ids.
		for (int k = 0; k < counts.length; k++) {
			buf.append(counts[k]);
			buf.append("个");
			texts[1][k] = buf.toString();
			buf.delete(0, buf.length());
		} 
	}

	/**
	 * Same lookup as setGoodsCounts, with each price followed by a suffix character.
	 */
	public void setGoodsPrices(short[] is, int i) {
		if (guard15 != BuildGate.values[15])
			return;

		
		Goods[] goods = new Goods[is.length];
		switch (i) {
		case 0:
			for (int k = 0; k < goods.length; k++)
				goods[k] = Arm.table[is[k]];
			break;
		case 1:
		case 2:
			for (int k = 0; k < goods.length; k++)
				goods[k] = Item.table[is[k]];
			break;
		default:
			break;
		}
		
		texts[0] = new String[goods.length];
		for (int k = 0; k < goods.length; k++)
			texts[0][k] = goods[k].name;
		
		texts[1] = new String[goods.length];
		StringBuffer buf = new StringBuffer();
		for (int k = 0; k < is.length; k++) {
			buf.append(goods[k].price);
			buf.append("银");
			texts[1][k] = buf.toString();
			buf.delete(0, buf.length());
		} 
	} 


	/**
	 * Item 2 shows cell 1 while cursor 0 is before the last entry, cell 0 on the last, and is
	 * hidden when there is one entry.
	 */
	public void updateMoreArrow(short[] is) {
		if (guard14 != BuildGate.values[14])
			return;

		
		flags[2][0] = true;
		if (cursors[0] < is.length - 1)
			data[2][0][0] = 1;
		else if (is.length != 1)
			data[2][0][0] = 0;
		else
			flags[2][0] = false;
		
	} 


	/**
	 * Item 8 shows the unit price, sell or buy, item 9 count times that price, item 10 count/max.
	 */
	public void setTrade(Goods goods, int count, int max, boolean selling) {
		if (guard14 != BuildGate.values[14])
			return;


		texts[3][0] = goods.name;
		setFraction(10, count, max, '/');
		if (selling) {
			setNumber(8, goods.sellPrice);
			setNumber(9, count * goods.sellPrice);
		} else {
			setNumber(8, goods.price);
			setNumber(9, count * goods.price);
		} 
		
	} 


	public boolean[] getMarks(int count) {
		if (guard16 != BuildGate.values[16])
			return null;


		boolean[] marks = new boolean[count];
		for (int k = 0; k < count; k++)
			marks[k] = data[13][0][k] == 0;
		
		return marks;
	} 


	public void setSkillNames(short[] is) {
		if (guard14 != BuildGate.values[14])
			return;


		texts[0] = new String[is.length];
		for (int i = 0; i < is.length; i++)
			texts[0][i] = Skill.table[is[i]].name;
		
		if (cursors[0] < texts[0].length - 1)
			data[1][0][0] = 1;
		else
			data[1][0][0] = 0; 
		
	} 


	/**
	 * With no threshold for the level in Tools.levelExp, the experience shows as "0/0".
	 */
	public void setExp(int i, Mate d) {
		if (guard17 != BuildGate.values[17])
			return;


		setNumber(10, i);
		if (d.level < Tools.levelExp.length)
			setFraction(8, d.exp, Tools.levelExp[d.level], '/');
		else
			setFraction(8, 0, 0, '/');
		
	} 


	/**
	 * Names go to item 8 and prices to item 9; the description of the entry under cursor 0
	 * follows.
	 */
	public void setShopItems(short[] is) {
		if (guard14 != BuildGate.values[14])
			return;

		
		texts[8] = null;
		texts[8] = new String[is.length];
		for (int i = 0; i < texts[8].length; i++)
			texts[8][i] = Item.table[is[i]].name;
		
		StringBuffer buf = new StringBuffer();
		texts[9] = null;
		texts[9] = new String[is.length];
		for (int i = 0; i < texts[9].length; i++) {
			buf.delete(0, buf.length());
			buf.append(Item.table[is[i]].price);
			buf.append("银");
			texts[9][i] = buf.toString();
		} 
		setItemDescription(is);
	} 

	public void setItemDescription(short[] is) {
		if (guard17 != BuildGate.values[17])
			return;


		rawTexts[7] = Item.table[is[cursors[0]]].description;
		// Clears the cached lines so paintItem wraps the new description on its next draw.
		wrappedLines[7] = null;
		
		if (cursors[0] < is.length - 1)
			flags[5][0] = true;
		else
			flags[5][0] = false; 
		
	} 

	/**
	 * Shows the name of shop entry i, count on item 8 and count times price on item 11.
	 */
	public void setPurchase(int i, int unused, int count) {
		if (guard15 != BuildGate.values[15])
			return;

	
		Item item = Item.table[Tools.shopItems[i]];
		
		texts[3][0] = item.name;
		setNumber(8, count);
		setNumber(11, count * item.price);
		
	} 


	public void clearPreview() {
		if (guard16 != BuildGate.values[16])
			return;


		images[3] = null;
		
	} 


	/**
	 * Turns item 3 into an image region that shows the whole loaded image at 0, 0 in the item's
	 * size; a failed load is printed and the rest still runs.
	 */
	public int setGoodsPreview(String path, short style, Goods goods) {
		if (guard17 != BuildGate.values[17])
			return 0;


		// The type is set before the arrays so paintItem dispatches item 3 as an image region.
		props[3][0] = 2;
		try {
			allocateItem(3, 6, 0, 0, 0);
			images[3] = Image.createImage(path);
			params[3][1] = 0;
			params[3][2] = 0;
			params[3][3] = props[3][3];
			params[3][4] = props[3][4];
		} catch (IOException ex) { ex.printStackTrace(); }
		
		
		// Every style branch ends with the same color, which goes to items 0 and 6 and is
		// returned.
		int color = 16711680;
		switch (style) {
		case 0:
			color = 16711680;
			params[4][2] = 0;
			params[5][2] = 0;
			break;
		case 1:
			color = 16711680;
			params[4][2] = 10;
			params[5][2] = 10;
			break;
		case 2:
			color = 16711680;
			break;
		}
		
		colors[0][0] = color;
		colors[6][0] = color;
		colors[6][1] = color;
		
		texts[0] = Tools.splitText(goods.description, props[0][3] - 20);
		StringBuffer buf = new StringBuffer();
		buf.append(goods.price);
		buf.append("银");
		texts[6][0] = buf.toString();
		// For particle items these slots are the source region's x and y, so the style moves each
		// particle's source by 10 pixels per step.
		params[4][1] = (short)(style * 10);
		params[5][1] = (short)(style * 10);
		
		// Reseeds both items so their particles restart with the new source region.
		resetParticles(4);
		resetParticles(5);
		return color;
	} 

	/**
	 * Copies one page of pageLines from cursor 0 into item 3's existing entries, blank past the
	 * end; item 3 needs at least as many entries as visible rows.
	 */
	public void showPage() {
		if (guard17 != BuildGate.values[17])
			return;


		String[] lines = WidgetView.pageLines;
		short rows = params[3][4];
		for (int k = 0; k < rows; k++) {
			if (k + cursors[0] >= lines.length)
				texts[3][k] = "";
			else 
				texts[3][k] = lines[k + cursors[0]];
		} 
		
		if (lines.length <= rows) {  
			flags[4][0] = false;
			flags[5][0] = false;
		} else {   
			if (cursors[0] >= rows)
				flags[4][0] = true;
			else
				flags[4][0] = false;
			
			// The last page starts at ((length-1)/rows)*rows. For example, 25 lines at 10 rows
			// start the last page at 20, and 20 lines at 10.
			if (cursors[0] >= (lines.length - 1) / rows * rows)
				flags[5][0] = false;
			else
				flags[5][0] = true;
		} 
		
	}

	/**
	 * Splits to the width of item 3 minus 10, returns to the top and shows the first page.
	 */
	public void setPagedText(String text) {
		if (guard17 != BuildGate.values[17])
			return;


		pageLines = null;
		pageLines = Tools.splitText(text, props[3][3] - 10);
		cursors[0] = 0;
		showPage();
	}

	/**
	 * Replaces item 3's entries with the text split to its width minus 20 and sets cursor 0 back
	 * to the top.
	 */
	public void setWrappedText(String text) {
		if (guard16 != BuildGate.values[16])
			return;


		String[] lines = Tools.splitText(text, props[3][3] - 20);
		cursors[0] = 0;
		texts[3] = lines;
	} 

	/**
	 * Puts one entry of Tools.tips, chosen with Tools.randomInt, on item 3.
	 */
	public void showRandomTip() {
		if (guard14 != BuildGate.values[14])
			return;


		int i = Tools.randomInt(0, Tools.tips.length - 1);
		texts[3][0] = Tools.tips[i];
		
	}

	/**
	 * Step i counts down to zero for an eased change; items 5 to 8 are HP and MP bars of two rows,
	 * and rows past count are hidden.
	 */
	public void updateHpBars(int i, int count, Mate[] ds) {
		if (guard14 != BuildGate.values[14])
			return;


		// Item 3 shows count rows, item 4 count * 2.
		params[3][4] = (short)count;
		params[4][4] = (short)(count * 2);
		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 2; column++) {
				if (row < count)
					flags[5 + row * 2 + column][0] = true;
				else 
					flags[5 + row * 2 + column][0] = false;
			} 
		} 
		
		for (int row = 0; row < count; row++) {
			Mate d = ds[row];
			int hp = 0;
			int mp = 0;
			// A fallen mate shows an empty HP bar and current MP.
			if (!d.alive) {
				hp = 0;
				mp = d.mp;
			} else {
				if (i <= 0) { 
					hp = d.status[5];
					mp = d.mp;
				} else {
					// Step i counts down from 10 to 0. The bar eases from the previous value
					// toward the current one in tenths, down as well as up. Dividing before
					// multiplying drops the remainder, so the clamp bounds it.
					hp = d.previousHp + (d.status[5] - d.previousHp) / 10 * (10 - i);
					mp = d.previousMp + (d.mp - d.previousMp) / 10 * (10 - i);
					hp = Tools.clamp(hp, 0, Math.max(d.status[5], d.previousHp));
					mp = Tools.clamp(mp, 0, Math.max(d.mp, d.previousMp));
				} 
				
			} 
			
			// Bars are up to 52 pixels wide: 82 HP of 200 gives 21. A zero length hides the bar.
			int value = Tools.clamp(hp, 0, d.attributes[5]);
			int length = 0;
			if (value != 0)
				length = value * 52 / d.attributes[5];
			
			length = Tools.clamp(length, 0, 52);
			props[5 + row * 2 + 0][3] = (short)length;
			if (length == 0)
				flags[5 + row * 2 + 0][0] = false;
			else
				flags[5 + row * 2 + 0][0] = true;
			
			value = Tools.clamp(mp, 0, d.maxMp);
			length = 0;
			if (d.maxMp != 0)
				length = value * 52 / d.maxMp;
			
			length = Tools.clamp(length, 0, 52);
			props[5 + row * 2 + 1][3] = (short)length;
			if (length == 0)
				flags[5 + row * 2 + 1][0] = false;
			else
				flags[5 + row * 2 + 1][0] = true;
		} 
	} 


	/**
	 * A zero length hides count items from i and leaves their widths; any other length shows them
	 * at that width.
	 */
	public void setBars(int i, int count, int length) {
		if (guard15 != BuildGate.values[15])
			return;


		for (int k = 0; k < count; k++) {
			if (length == 0)
				flags[i + k][0] = false;
			else {
				flags[i + k][0] = true;
				props[i + k][3] = (short)length;
			} 
		} 
	}

	/**
	 * Stores the digit glyphs where an icon list reads its cells, so item i shows value as cells.
	 */
	public void setNumber(int i, int value) {
		if (guard14 != BuildGate.values[14])
			return;


		data[i][0] = Tools.toGlyphs(String.valueOf(value));
	} 


	/**
	 * Numerator 45 and denominator 120 with '/' give "45/120" as glyphs.
	 */
	public void setFraction(int i, int numerator, int denominator, char c) {
		if (guard14 != BuildGate.values[14])
			return;


		StringBuffer buf = new StringBuffer();
		buf.append(numerator);
		buf.append(c);
		buf.append(denominator);
		data[i][0] = Tools.toGlyphs(buf.toString());
	}

	/**
	 * Item 1 needs an entry for each equipment slot; an empty slot (-1) shows the placeholder
	 * text.
	 */
	public void setEquipmentNames(Mate d) {
		if (guard15 != BuildGate.values[15])
			return;


		for (int i = 0; i < d.equipment.length; i++) {
			if (d.equipment[i] != -1)
				texts[1][i] = Arm.table[d.equipment[i]].name;
			else
				texts[1][i] = "无";
		} 
		
	} 

	/**
	 * Moves back one page of item i's visible rows and stops at 0.
	 */
	public void pageUp(int i) {
		if (guard16 != BuildGate.values[16])
			return;


		cursors[0] -= params[i][4];
		if (cursors[0] < 0)
			cursors[0] = 0;
		
	} 


	/**
	 * Moves forward one page, capped at the last page start: 25 lines at 10 rows go from 10 to 20
	 * and stay at 20. With no lines the cap is 0.
	 */
	public void pageDown(int i) {
		if (guard15 != BuildGate.values[15])
			return;


		short rows = params[i][4];
		cursors[0] += rows;
		
		// Java division truncates toward zero, so an empty pageLines gives (-1) / rows * rows = 0.
		int lastPage = (pageLines.length - 1) / rows * rows;
		if (cursors[0] > lastPage)
			cursors[0] = lastPage;
		
	} 

	public void setStatusText(String text) {
		if (guard16 != BuildGate.values[16])
			return;


		texts[3][0] = text;
		cursors[0] = 0;
		
	} 


	public void setColoredText(int color, String text) {
		if (guard14 != BuildGate.values[14])
			return;


		colors[4][0] = color;
		texts[4][0] = text;
	} 


	/**
	 * Tab 0 shows items 1 and 2 and hides 3 and 4; any other tab does the reverse.
	 */
	public void switchTab(int i) {
		if (guard15 != BuildGate.values[15])
			return;


		if (i == 0) {
			flags[1][0] = true;
			flags[2][0] = true;
			flags[3][0] = false;
			flags[4][0] = false;
		} else {
			flags[1][0] = false;
			flags[2][0] = false;
			flags[3][0] = true;
			flags[4][0] = true;
		} 
	} 

	/**
	 * Same as setPagedText but split to the width minus 15 and shown on two items.
	 */
	public void setDualPagedText(String text) {
		if (guard15 != BuildGate.values[15])
			return;


		pageLines = null;
		pageLines = Tools.splitText(text, props[3][3] - 15);
		cursors[0] = 0;
		
		showDualPage();
	} 

	/**
	 * Builds new arrays of visible-row length for items 3 and 4 and gives both the same page of
	 * lines.
	 */
	public void showDualPage() {
		if (guard15 != BuildGate.values[15])
			return;


		String[] lines = WidgetView.pageLines;
		short rows = params[3][4];
		texts[3] = new String[rows];
		texts[4] = new String[rows];
		for (int k = 0; k < rows; k++) {
			if (k + cursors[0] >= lines.length) {
				texts[3][k] = "";
				texts[4][k] = "";
			} else {
				texts[3][k] = lines[k + cursors[0]];
				texts[4][k] = lines[k + cursors[0]];
			} 
		} 
		
	}
}
