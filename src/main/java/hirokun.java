/*
 * Runs an eight-column patience game as an applet. init sets up the buffers, buttons and image
 * loading; run, on a background thread, waits for the card sheets, cuts them into single-card
 * images, sizes the layout and draws the first deal. The board lives in ba: row 0 holds each
 * column's card count, and rows 1 to 35 hold card values 1 to 52, with rank (n-1)%13+1 and suit
 * (n-1)/13. The mouse handlers hit-test presses and releases against the drawn columns and move a
 * card, with every row under it, onto a same-suit card one rank higher, or a king onto an empty
 * column. After each release endnum recounts ordered cards, cardcheck looks for a legal move, and
 * playgame redraws the off-screen play area that paint composites.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class hirokun extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable {

	private static final long serialVersionUID = 1L;

	// Images
	Image cardimg[] = new Image[54];
	/**
	 * cardimg and darkimg are indexed by card value; cardini fills only slots 1 to 52, so slots 0
	 * and 53 stay null.
	 */
	Image darkimg[] = new Image[54];
	/**
	 * Holds up to 13 card backs cut side by side from the back sheet; backmax is capped so it
	 * never exceeds this length.
	 */
	static Image backimg[] = new Image[13];
	Image cdimg, bkimg, dkimg; // Original Image
	Graphics gfix, gbf, gdr; // Display Graphics
	Image imgfix, imgbf, imgdr; // Display Images

	MediaTracker mt;// Load wait
	Thread th = null;
	/**
	 * 0 while the sheets load ("Loading" text), 1 while cards are cut ("Setting" text), 2 when
	 * ready; the win animation raises it to 17, and restart sets it back to 2.
	 */
	int mtnum; // MediaTracker work

	// Card Data
	int ba[][] = new int[36][8];
	static int cdw, cdh; // card width x height
	static int backmax; // card back data number
	static int backnum; // card back select number
	static boolean chngfl; // Setting change Flag
	static boolean msgfl; // enables the no-more-moves check
	/**
	 * Count of cards endnum finds in order; 52 means the game is won.
	 */
	int dinum; // Sort complete number

	// Card Position
	int w, h, disth, dsh;
	/**
	 * cardini recomputes this from the play-area height, so 21 only seeds the first calculation of
	 * h.
	 */
	int dspm = 21; // columns longer than this are drawn compressed
	Button trybt, setbt, hntbt;

	/**
	 * Top-left corner of column 0 inside the play area.
	 */
	int bax, bay;
	/**
	 * Set to 1 by mousePressed only when the press hits a column, so release and drag ignore
	 * presses elsewhere.
	 */
	int prspl;
	/**
	 * Column and row of the pressed card; choy stays 0 when the press hits an empty column's
	 * outline.
	 */
	int chox, choy;
	/**
	 * Column and first row of the current click or hint selection, valid while chofl is true.
	 */
	int bfx, bfy;
	/**
	 * True from a press until the first drag event, which builds the drag background once.
	 */
	boolean drgst;
	int drx, dry;
	/**
	 * Offset of the pointer inside the pressed card, so dragged cards keep the grab point.
	 */
	int distx, disty;
	/**
	 * Press point, compared on release to tell a click from a drag.
	 */
	int dr1stx, dr1sty;
	/**
	 * Toggled on each openwait call so the loading text blinks.
	 */
	boolean dspfl;
	/**
	 * False shows the no-more-moves message in playgame.
	 */
	boolean finishfl;
	boolean chofl;
	/**
	 * In hint mode cardcheck also selects the card it finds.
	 */
	boolean hntfl;

	/**
	 * Offset of the play area in the applet; mouse coordinates are shifted by it and paint draws
	 * imgbf there.
	 */
	final int zx = 8;
	final int zy = 38;
	/**
	 * Play-area size; init leaves 23 pixels under it for the footer line.
	 */
	int allx, ally;

	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans = "CONGRATULATION!";
	/**
	 * Measured once so kansei and playgame can centre the win text.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init() {
		setLayout(null);
		allx = getSize().width - zx * 2;
		ally = getSize().height - zy - 23;

		// Make Images for Display
		setBackground(new Color(208, 158, 0));
		setForeground(Color.black);
		imgfix = createImage(getSize().width, getSize().height);
		gfix = imgfix.getGraphics();

		// Card Range
		setBackground(new Color(0, 128, 0));
		setForeground(Color.black);
		imgbf = createImage(allx, ally);
		gbf = imgbf.getGraphics();

		// dragging card copy
		imgdr = createImage(allx, ally);
		gdr = imgdr.getGraphics();
		dspfl = true;
		mtnum = 0;

		// button
		add(trybt = new Button("\u958b\u3000\u59cb"));
		trybt.setBounds(30, 10, 60, 20);
		add(setbt = new Button("\u8a2d\u3000\u5b9a"));
		setbt.setBounds(100, 10, 60, 20);
		add(hntbt = new Button("\u30d2\u30f3\u30c8"));
		hntbt.setBounds(170, 10, 60, 20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		hntbt.addActionListener(this);

		// Mouse Listener Set
		addMouseListener(this);
		addMouseMotionListener(this);
		// Media tracker
		mt = new MediaTracker(this);
		cdimg = getImage(getCodeBase(), "trump.gif");
		// Both sheets share tracker ID 0, which run waits on before measuring them.
		mt.addImage(cdimg, 0);
		bkimg = getImage(getCodeBase(), "back.gif");
		mt.addImage(bkimg, 0);
		backnum = 1;

		// The frame and footer go into imgfix once; paint only overlays the play area on it.
		dspset(gfix); // Display Settings
	}

	public void cardini() {
		// A fresh tracker, on which run then waits under ID 1, for the images cut below.
		mt = new MediaTracker(this);

		// Create Dark Image
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg, 1);

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 13; j++) {
				// Sheet row i is the suit and column j the rank, matching the value formula; e.g.
				// i=1, j=0 gives 14, rank 1 of suit 1.
				int k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}
		// Create Card back Image
		for (int i = 0; i < backmax; i++) {
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i * cdw, 0, cdw, cdh)));
			mt.addImage(backimg[i], 1);
		}

		// |<-(cdw+w)*7+cdw->| w:Width of gap
		w = (allx - cdw * 8 - 40) / 7;
		// |<-dspm   h*(dspm-1)+cdh        ->|<-10->|
		h = (ally - cdh - 10) / (dspm - 1);

		// Keeps the card overlap between cdh/6.4 and cdh/5+1; with cdh=96, h ends between 15 and
		// 20.
		if (h < (int) (cdh / 6.4)) {
			h = (int) (cdh / 6.4);
		} else if (h > (cdh / 5 + 1)) {
			h = cdh / 5 + 1;
		}
		// Recomputes how many rows fit at the clamped h; e.g. 400 pixels free and h=20 gives 21.
		dspm = (ally - cdh - 10) / h + 1;
		bax = (allx - cdw * 8 - 7 * w) / 2;// Left space is equal to right
		// Puts the spare height above the columns so a dspm-card column ends 10 pixels above the
		// bottom; the count label is drawn at bay-3.
		bay = (ally - cdh - (dspm - 1) * h - 10);
		// Equals (dspm-1)*h+10; a compressed column's last card starts no lower than bay+disth, so
		// it still ends inside the play area.
		disth = ally - bay - cdh;
		msgfl = true;
		restart();
	}

	/**
	 * Clears the board and deals until cardcheck returns true; setting mtnum back to 2 lets a
	 * later win start the animation again.
	 */
	public void restart() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 36; j++) {
				ba[j][i] = 0;
			}
		}
		prspl = 0;
		finishfl = true;
		hntfl = false;
		mtnum = 2;
		chofl = false;
		dinum = 0;
		// dinum is 0 here, so cardcheck's won override cannot end the loop.
		do {
			cardset();
		} while (!cardcheck());
	}

	public void cardset() {
		int rd[] = new int[52];
		int i;
		for (i = 0; i < 52; i++) {
			rd[i] = i + 1;
		}

		// selection card
		for (i = 0; i < 51; i++) {
			// Swaps position i with a random position from i to 51, a uniform shuffle of the 52
			// values.
			int num = (int) (Math.random() * (52 - i));
			int es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		for (i = 0; i < 52; i++) {
			// Card i goes to row i/8+1, column i%8; rows 1 to 6 fill every column and row 7 only
			// columns 0 to 3, e.g. i=50 lands in row 7, column 2, matching the counts set below.
			int num = i / 8;
			int es = i % 8;
			ba[num + 1][es] = rd[i];
		}
		for (i = 0; i < 4; i++) {
			ba[0][i] = 7;
		}
		for (i = 4; i < 8; i++) {
			ba[0][i] = 6;
		}
	}

	public void paint(Graphics g) {
		// The play area is composited onto the frame image before the blit.
		gfix.drawImage(imgbf, zx, zy, this);
		g.drawImage(imgfix, 0, 0, this);
	}

	// paint directly without clearing the background
	public void update(Graphics g) {
		paint(g);
	}

	public void start() {
		// Only the loading needs a thread here; on a loaded game run() would play the win
		// animation.
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	public void stop() {
		if (th != null) {
			// Clearing th lets the next start() while loading, or a finished game, create a new
			// thread; a running run() is not interrupted.
			th = null;
		}
	}

	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	public void run() {
		if (mtnum < 2) {
			dspfl = true;
			// checkID with true starts loading; the wait text is redrawn every 500 ms until done.
			while (!mt.checkID(0, true)) {
				openwait(gbf); // wait message
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// The sheet is 13 cards wide and 4 high; the +1 lets a sheet one pixel short still
			// divide evenly, e.g. width 922 gives 923/13=71.
			cdw = (cdimg.getWidth(this) + 1) / 13;
			cdh = (cdimg.getHeight(this) + 1) / 4;
			backmax = (bkimg.getWidth(this) + 1) / cdw;
			if (backmax > 13) {
				backmax = 13;
			}
			openwait(gbf);
			mtnum = 1;
			cardini();
			while (!mt.checkID(1, true)) {
				openwait(gbf); // wait message
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			mtnum = 2;
			// Clears th; this thread ends after drawing the first deal.
			stop();
			playgame(gbf);
		} else if (mtnum == 2) { // Clear
			// Fifteen frames raise mtnum from 3 to 17; kansei draws the first mtnum-2 letters,
			// ending with all 15.
			for (int i = 0; i < 15; i++) {
				mtnum++;
				kansei(gbf);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
				}
			}
			stop();
		}
	}

	/**
	 * Alternate calls clear the area only, or clear it and draw the text, which makes the text
	 * blink.
	 */
	public void openwait(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255, 255, 0));
		if (!dspfl) {
			dspfl = true;
		} else {
			dspfl = false;
			if (mtnum == 0) {
				g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
			} else {
				g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
			}
		}
		repaint();
	}

	public void kansei(Graphics g) {
		// Relies on playgame having just set f1 and black on the shared gbf.
		g.drawString(kans.substring(0, mtnum - 2), (allx - kanlen) / 2, ally / 2);
		repaint();
	}

	public void dspset(Graphics g) {
		g.setColor(new Color(208, 158, 0));
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		g.drawRect(5, 5, getSize().width - 11, getSize().height - 26);
		g.drawLine(5, 35, allx + 10, 35);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("H  I  R  O  K  U  N", allx - 485, 30);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("hirokun  Ver1.3", 15, ally + 54);
		g.drawString("Copyright (c) 2003- Taro  All rights reserved", allx - 235, ally + 54);

		// boundary
		g.setColor(new Color(0, 96, 0));
		// Darker lines on the top and left and lighter ones on the bottom and right, two pixels
		// each, frame the play area.
		g.drawLine(zx - 2, zy - 2, allx + zx + 1, zy - 2);
		g.drawLine(zx - 2, zy - 1, allx + zx, zy - 1);
		g.drawLine(zx - 2, zy, zx - 2, ally + zy + 1);
		g.drawLine(zx - 1, zy, zx - 1, ally + zy);
		g.setColor(new Color(0, 158, 0));
		g.drawLine(allx + zx + 1, zy - 1, allx + zx + 1, ally + zy + 1);
		g.drawLine(allx + zx, zy, allx + zx, ally + zy + 1);
		g.drawLine(zx, ally + zy, allx + zx - 1, ally + zy);
		g.drawLine(zx - 1, ally + zy + 1, allx + zx - 1, ally + zy + 1);
	}

	public void playgame(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 10));
		// Remaining count is 52 minus the ordered cards counted by endnum.
		g.drawString("\u6b8b\u308a\u679a\u6570\uff1a" + (52 - dinum), bax + 3 * (cdw + w) + cdw / 2, bay - 3);
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 8; i++) {
			int mai = ba[0][i];
			int prx = bax + i * (cdw + w);
			if (mai > 0) {
				dsh = h;
				if (mai > dspm) {
					// Compresses long columns so the last card's top lands within disth. For
					// example, disth=300 with 31 cards gives a step of 10.
					dsh = disth / (mai - 1);
				}
				// From row bfy down, the selected column is drawn with darkimg.
				if (chofl && bfx == i) { // selected column
					for (int j = 1; j <= mai; j++) {// card number
						int pry = bay + j * dsh - dsh;
						if (j >= bfy) { // darken the selected cards
							g.drawImage(darkimg[ba[j][i]], prx, pry, this);
						} else {
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				} else {
					for (int j = 1; j <= mai; j++) {// card number
						int pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			} else {
				// An empty column shows only an outline, which is also the target for presses and
				// drops.
				g.drawRect(prx, bay, cdw, cdh);
			}
		}

		if (!finishfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("\u3053\u308c\u4ee5\u4e0a\u3001\u7f6e\u3051\u307e\u305b\u3093\u3002", bax + 3 * (cdw + w) + cdw / 2, ally - 10);
		}

		if (dinum == 52) {
			g.setColor(Color.black);
			g.setFont(f1);
			// At mtnum 2 a new thread animates the text; afterwards mtnum is above 2, so later
			// redraws of a won board draw it whole.
			if (mtnum == 2) {
				th = new Thread(this);
				th.start();
			} else {
				g.drawString(kans, (allx - kanlen) / 2, ally / 2);
			}
			finishfl = true;
		}
		repaint();
	}

	/**
	 * Clears the drag buffer and redraws the labels that playgame draws.
	 */
	public void dragimgfx(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 10));
		g.drawString("\u6b8b\u308a\u679a\u6570\uff1a" + (52 - dinum), bax + 3 * (cdw + w) + cdw / 2, bay - 3);
		if (!finishfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("\u3053\u308c\u4ee5\u4e0a\u3001\u7f6e\u3051\u307e\u305b\u3093\u3002", bax + 3 * (cdw + w) + cdw / 2, ally - 10);
		}
	}

	/**
	 * Draws the board without the cards being dragged: column chox keeps only rows before choy, or
	 * just its outline when choy is 1.
	 */
	public void dragimgba(Graphics g) {
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 8; i++) {
			int mai = ba[0][i];
			int prx = bax + i * (cdw + w);
			dsh = h;
			if (mai > dspm) {
				dsh = disth / (mai - 1);
			}
			if (mai > 0) {
				if (chox != i) {
					for (int j = 1; j <= mai; j++) {// card number
						int pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				} else {
					if (choy > 1) {
						for (int j = 1; j < choy; j++) {// card number
							int pry = bay + j * dsh - dsh;
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					} else {
						g.drawRect(prx, bay, cdw, cdh);
					}
				}
			} else {
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
	}

	/**
	 * Restores the saved board, then draws rows choy to the bottom of chox at the pointer with the
	 * column's own spacing.
	 */
	public void dragameba(Graphics g) {

		g.drawImage(imgdr, 0, 0, this);
		// while dragging
		int mai = ba[0][chox];
		dsh = h;
		if (mai > dspm) {
			dsh = disth / (mai - 1);
		}
		// card number
		for (int i = choy; i <= mai; i++) {
			g.drawImage(cardimg[ba[i][chox]], drx, dry + (i - choy) * dsh, this);
		}
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == trybt) {
			restart();
			playgame(gbf);
		} else if (e.getSource() == setbt) {
			chngfl = false;
			// The dialog gets the nearest Frame; chngfl is cleared first and read after setVisible
			// returns, and a true value starts a new deal.
			SetFkw setei = new SetFkw(getFrame(), "\u8a2d\u3000\u3000\u5b9a\u3000\u3000\u5909\u3000\u3000\u66f4", true);
			setei.setVisible(true);
			if (chngfl) {
				chngfl = false;
				restart();
				playgame(gbf); // Repaint Open Game
			}
		} else if (e.getSource() == hntbt) {
			// The selection is cleared so cardcheck, in hint mode, can set bfx, bfy and chofl for
			// the move it finds; playgame then darkens it.
			chofl = false;
			bfx = 0;
			bfy = 0;
			hntfl = true;
			cardcheck();
			playgame(gbf);
		}
	}

	public void mousePressed(MouseEvent e) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int sitenx, siteny;
		drgst = true; // Set drag start flag
		sitenx = 0;
		siteny = 0;
		prspl = 0; // initialize for mousePressed
		chox = 0; // Bunker clicked x Position
		choy = 0; // Bunker clicked y Position
		hntfl = false; // clear hint mode
		dr1stx = x;
		dr1sty = y;

		for (int i = 0; i < 8; i++) { // end 7
			sitenx = bax + i * (cdw + w);
			if (x >= sitenx && x < sitenx + cdw) {
				int mai = ba[0][i];
				if (mai > 0) {
					dsh = h;
					if (mai > dspm) {
						dsh = disth / (mai - 1);
					}
					for (int j = 1; j <= mai; j++) { // card number
						// Cards overlap, so each card but the last owns only a strip dsh high;
						// with bay=30 and dsh=20, y=75 hits j=3 (70 to 89).
						siteny = bay + j * dsh - dsh;
						int taka = dsh;
						if (j == mai) {
							taka = cdh; // last card is fully visible
						}
						if (y >= siteny && y < siteny + taka) {
							distx = x - sitenx;
							disty = y - siteny;
							chox = i;
							choy = j;
							prspl = 1;
							return;
						}
					}
				} else {
					// A hit on an empty column's outline leaves choy at 0.
					if (y >= bay && y < bay + cdh) {
						chox = i;
						prspl = 1;
						return;
					}
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int sitenx, siteny, mai, taka, num, bfnum, bfcd, bfst, nxnum, nxcd, nxst, canx, cany, rlspl;
		canx = 0; // Bunker released x Position
		cany = 0; // Bunker released y Position
		rlspl = 0; // set when released over a column

		cd_kakunin: for (int i = 0; i < 8; i++) { // end 7
			sitenx = bax + i * (cdw + w);
			if (x >= sitenx && x < sitenx + cdw) {
				mai = ba[0][i];
				if (mai > 0) {
					dsh = h;
					if (mai > dspm) {
						dsh = disth / (mai - 1);
					}
					for (int j = 1; j <= mai; j++) { // card number
						siteny = bay + j * dsh - dsh;
						taka = dsh;
						if (j == mai) {
							taka = cdh; // last card is fully visible
						}
						if (y >= siteny && y < siteny + taka) {
							canx = i;
							cany = j;
							rlspl = 1;
							break cd_kakunin;
						}
					}
				} else {
					if (y >= bay && y < bay + cdh) {
						canx = i;
						rlspl = 1;
						break cd_kakunin;
					}
				}
			}
		}
		// clicked without moving
		int sitenx1 = Math.abs(x - dr1stx);
		int siteny1 = Math.abs(y - dr1sty);
		// A release within 6 pixels of the press, on the same card, counts as a click.
		if (sitenx1 < 7 && siteny1 < 7 && prspl > 0 && chox == canx && choy == cany) {
			if (!chofl) {
				// A first click selects only in a non-empty column.
				mai = ba[0][chox];
				if (mai > 0) {
					bfx = chox;
					bfy = choy;
					chofl = true;
				}
			} else {
				// move the selected cards
				if (canx != bfx) {
					mai = ba[0][canx];
					num = ba[0][bfx];
					bfnum = ba[bfy][bfx];
					// Rank and suit from the value; e.g. 27 is rank 1 of suit 2.
					bfcd = (bfnum - 1) % 13 + 1;
					bfst = (bfnum - 1) / 13;
					if (mai == 0) {
						if (bfcd == 13) {
							for (int i = 1; i <= num - bfy + 1; i++) {
								ba[i][canx] = ba[bfy + i - 1][bfx];
								ba[bfy + i - 1][bfx] = 0;
							}
							ba[0][canx] = num - bfy + 1;
							ba[0][bfx] = bfy - 1;
						}
					} else {
						nxnum = ba[mai][canx];
						nxcd = (nxnum - 1) % 13 + 1;
						nxst = (nxnum - 1) / 13;
						// The 35-card limit keeps the column within ba's 36 rows.
						if (nxcd == bfcd + 1 && bfst == nxst && mai + num - bfy + 1 <= 35) {
							for (int i = 1; i <= num - bfy + 1; i++) {
								ba[mai + i][canx] = ba[bfy + i - 1][bfx];
								ba[bfy + i - 1][bfx] = 0;
							}
							ba[0][canx] = mai + num - bfy + 1;
							ba[0][bfx] = bfy - 1;
						}
					}
				}
				// Any second click ends the selection, moved or not.
				chofl = false;
			}
		} else if (prspl > 0 && rlspl > 0 && chox != canx) {
			mai = ba[0][canx];
			num = ba[0][chox];
			bfnum = ba[choy][chox];
			bfcd = (bfnum - 1) % 13 + 1;
			bfst = (bfnum - 1) / 13;
			// bfnum is 0 when the press was on an empty column, because choy 0 reads the count
			// row.
			if (bfnum > 0) {
				if (mai == 0) {
					if (bfcd == 13) {
						for (int i = 1; i <= num - choy + 1; i++) {
							ba[i][canx] = ba[choy + i - 1][chox];
							ba[choy + i - 1][chox] = 0;
						}
						ba[0][canx] = num - choy + 1;
						ba[0][chox] = choy - 1;
					}
				} else {
					nxnum = ba[mai][canx];
					nxcd = (nxnum - 1) % 13 + 1;
					nxst = (nxnum - 1) / 13;
					if (nxcd == bfcd + 1 && bfst == nxst && mai + num - choy + 1 <= 35) {
						for (int i = 1; i <= num - choy + 1; i++) {
							ba[mai + i][canx] = ba[choy + i - 1][chox];
							ba[choy + i - 1][chox] = 0;
						}
						ba[0][canx] = mai + num - choy + 1;
						ba[0][chox] = choy - 1;
					}
				}
			}
		}
		// Every release recounts the ordered cards and rechecks for moves before redrawing.
		endnum();
		finishfl = cardcheck();
		playgame(gbf); // Repaint Open Game
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		// Dragging is off while a click selection is active.
		if (prspl == 1 && !chofl) {
			drx = x - distx;
			dry = y - disty;
			if (ba[0][chox] > 0) {
				// The snapshot is built only once per press, so later drag events only blit it and
				// redraw the moving cards.
				if (drgst) {
					drgst = false;
					dragimgfx(gdr);
					dragimgba(gdr);
				}
				dragameba(gbf);
				repaint();
			}
		}
	}

	public void endnum() {
		int mai, cnt, bfnum, bfcd, bfst, nxnum, nxcd, nxst;
		dinum = 0; // Count Clear
		for (int i = 0; i < 8; i++) {
			mai = ba[0][i];
			cnt = 0;
			if (mai > 1) {
				for (int j = 1; j < mai; j++) {
					bfnum = ba[j][i];
					bfcd = (bfnum - 1) % 13 + 1;
					bfst = (bfnum - 1) / 13;
					nxnum = ba[j + 1][i];
					nxcd = (nxnum - 1) % 13 + 1;
					nxst = (nxnum - 1) / 13;
					// Counts each adjacent pair where the upper card is one rank above the lower
					// one in the same suit.
					if (bfcd == nxcd + 1 && bfst == nxst) {
						cnt++;
					}
				}
			}
			// An ordered 13-card column gives 12 pairs, raised to 13 so four such columns reach
			// 52.
			if (cnt == 12 && mai == 13) {
				cnt = 13; // a complete 13-card run counts every card
			}
			dinum += cnt;
		}
	}

	public boolean cardcheck() {
		int mai, num, bfnum, bfcd, bfst, nxnum, nxcd, nxst;

		boolean chkfl = false;

		main: for (int i = 0; i < 8; i++) {
			mai = ba[0][i];
			if (mai > 0) {
				// clickable card number
				bfnum = ba[mai][i];
				bfcd = (bfnum - 1) % 13 + 1;
				bfst = (bfnum - 1) / 13;
				if (bfcd != 1) {
					for (int j = 0; j < 8; j++) {
						if (i != j) {
							num = ba[0][j];
							if (num > 0) {
								for (int k = 1; k <= num; k++) {
									nxnum = ba[k][j];
									nxcd = (nxnum - 1) % 13 + 1;
									nxst = (nxnum - 1) / 13;
									// A same-suit card one rank lower at any row k in another
									// column can move, if rows k to the bottom fit in 35.
									if (nxcd + 1 == bfcd && nxst == bfst && mai + num - k + 1 <= 35) {
										// In hint mode the first movable card found becomes the
										// selection.
										if (hntfl) {
											bfx = j;
											bfy = k;
											chofl = true;
										}
										chkfl = true;
										break main;
									}
								}
							}
						}
					}
				}
			}
		}
		// With no such move, an empty column counts as one unless all four kings already start
		// columns; in hint mode the last king found below row 1 is selected.
		if (!chkfl) {
			int n13 = 0; // number of 13 kings
			for (int i = 0; i < 8; i++) {
				mai = ba[0][i];
				if (mai > 0) { // clickable card number
					bfnum = ba[1][i];
					bfcd = (bfnum - 1) % 13 + 1;
					if (bfcd == 13) {
						n13++;
					}
				}
			}
			if (n13 != 4) {
				for (int i = 0; i < 8; i++) {
					mai = ba[0][i];
					if (mai == 0) {
						if (hntfl) {
							for (int j = 0; j < 8; j++) {
								if (i != j) {
									num = ba[0][j];
									if (num > 1) {
										for (int k = 2; k <= num; k++) {
											bfnum = ba[k][j];
											bfcd = (bfnum - 1) % 13 + 1;
											if (bfcd == 13) {
												bfx = j;
												bfy = k;
												chofl = true;
											}
										}
									}
								}
							}
						}
						chkfl = true;
						break;
					}
				}
			}
		}
		// Disabling msgfl or a won board forces true, so no message shows.
		if (!msgfl || dinum == 52) {
			chkfl = true;
		}
		return chkfl;
	}

	/**
	 * Walks the parent chain for the nearest Frame; returns null if there is none.
	 */
	public Frame getFrame() {
		for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof Frame) {
				return (Frame) parent;
			}
		}
		return null;
	}
}
