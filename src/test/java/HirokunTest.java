/*
 * Opens the game in AppletFrame before each test and disposes the frame after it. Tests set up a
 * board by replacing game.ba directly, send mouse and button events on the AWT event thread, and
 * check the outcome in game.ba, in game fields and in pixels of the off-screen image game.imgbf.
 * The board format is shared by every helper: row 0 holds each column's card count and rows 1 to
 * 35 hold its cards from the top down.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Each job as a user runs it: the game opened by its start class, then its buttons and mouse.
public class HirokunTest {

	/**
	 * Suit indices that card() combines with a rank into a card number.
	 */
	static final int SPADE = 0, HEART = 1, DIAMOND = 2, CLUB = 3;
	/**
	 * Compared with pixel(), which drops alpha; DARK is WHITE after DarkFilter halves each
	 * channel, 0xff to 0x7f.
	 */
	static final int WHITE = 0xffffff, DARK = 0x7f7f7f, GREEN = 0x008000;

	hirokun game;
	AppletFrame frame;

	@Before
	public void open() throws Exception {
		game = new hirokun();
		frame = new AppletFrame(game, 800, 600);
		game.th.join(); // the loading thread ends once the deal is shown
	}

	@After
	public void close() {
		frame.dispose();
	}

	/**
	 * Spade ace gives 1 and club King gives 3 * 13 + 13 = 52, so cards run from 1 to 52.
	 */
	static int card(int suit, int rank) {
		return suit * 13 + rank;
	}

	// cards of one suit from rank "from" down to rank "to"
	static int[] run(int suit, int from, int to) {
		// run(SPADE, 6, 4) gives 3 cards: 6, 5 and 4 of spades.
		int[] cards = new int[from - to + 1];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = card(suit, from - i);
		}
		return cards;
	}

	// lays out columns, each from its top card down; the columns not given stay empty
	void deal(int[]... cols) {
		// A fresh array, so nothing from the earlier board survives; unused slots stay 0.
		int[][] ba = new int[36][8];
		for (int i = 0; i < cols.length; i++) {
			ba[0][i] = cols[i].length;
			for (int j = 0; j < cols[i].length; j++) {
				ba[j + 1][i] = cols[i][j];
			}
		}
		game.ba = ba;
	}

	int[] column(int col) {
		int[] cards = new int[game.ba[0][col]];
		for (int j = 0; j < cards.length; j++) {
			cards[j] = game.ba[j + 1][col];
		}
		return cards;
	}

	/**
	 * Each row is cloned, so later moves in game.ba can't change the saved copy.
	 */
	int[][] board() {
		int[][] copy = new int[36][];
		for (int j = 0; j < 36; j++) {
			copy[j] = game.ba[j].clone();
		}
		return copy;
	}

	// the middle of a card's visible strip (of an empty column's slot for card 1), as the game lays
	// them out
	int x(int col) {
		// Board offset plus the column pitch of card width and gap, then half a card to land in
		// the middle.
		return game.zx + game.bax + col * (game.cdw + game.w) + game.cdw / 2;
	}

	int y(int col, int card) {
		int mai = game.ba[0][col];
		// A column holding more than dspm cards is squeezed so its strips share disth; otherwise
		// each strip is h high. An empty column (mai 0) takes h, so card 1 aims at its slot.
		int dsh = mai > game.dspm ? game.disth / (mai - 1) : game.h;
		return game.zy + game.bay + (card - 1) * dsh + dsh / 2;
	}

	int pixel(int x, int y) {
		// The buffer is drawn at zx, zy inside the applet, so that offset is taken off before
		// reading it.
		return ((BufferedImage) game.imgbf).getRGB(x - game.zx, y - game.zy) & 0xffffff;
	}

	void mouse(int id, int x, int y) throws Exception {
		// invokeAndWait returns only after the game has handled the event, so the next check sees
		// its result.
		EventQueue.invokeAndWait(() -> game.dispatchEvent(
				new MouseEvent(game, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	void click(int col, int card) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x(col), y(col, card));
		mouse(MouseEvent.MOUSE_RELEASED, x(col), y(col, card));
	}

	void drag(int col, int card, int tocol, int tocard) throws Exception {
		// The target is measured from the layout before the press.
		int x = x(tocol), y = y(tocol, tocard);
		mouse(MouseEvent.MOUSE_PRESSED, x(col), y(col, card));
		mouse(MouseEvent.MOUSE_DRAGGED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void press(Button button) throws Exception {
		EventQueue.invokeAndWait(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
	}

	void assertDealt() {
		// Indexed by card number 1 to 52; a card met twice fails assertFalse.
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 8; i++) {
			// Four columns of 7 and four of 6 hold all 52 cards.
			assertEquals(i < 4 ? 7 : 6, game.ba[0][i]);
			for (int card : column(i)) {
				assertFalse(seen[card]);
				seen[card] = true;
			}
		}
		assertTrue(game.cardcheck());
	}

	@Test
	public void startCutsTheImagesAndDeals() throws Exception {
		assertEquals(71, hirokun.cdw);
		assertEquals(96, hirokun.cdh);
		assertEquals(4, hirokun.backmax);
		assertTrue(game.mt.checkID(1));
		assertFalse(game.mt.isErrorAny());
		for (int k = 1; k <= 52; k++) {
			assertNotNull(game.cardimg[k]);
			assertNotNull(game.darkimg[k]);
		}
		assertNotNull(hirokun.backimg[3]);
		assertDealt();
		assertEquals(WHITE, pixel(x(7), y(7, 6)));
		// a browser's stop() and start() on the loaded game plays no win animation
		EventQueue.invokeAndWait(() -> {
			game.stop();
			game.start();
		});
		// The thread may be gone after stop and start, so it is joined only if present.
		if (game.th != null) {
			game.th.join();
		}
		assertEquals(2, game.mtnum);
	}

	@Test
	public void newGameDealsAgainAndClearsSelectionAndWarning() throws Exception {
		// A one-card board and flags opposite to a fresh game's, so the new deal must visibly
		// replace them.
		deal(new int[] { card(SPADE, 6) });
		game.chofl = true;
		game.finishfl = false;
		press(game.trybt);
		assertDealt();
		assertFalse(game.chofl);
		assertTrue(game.finishfl);
	}

	@Test
	public void clickSelectsThenMovesOntoOneRankHigherOfTheSuit() throws Exception {
		deal(new int[] { card(SPADE, 13), card(SPADE, 5), card(SPADE, 4) }, new int[] { card(SPADE, 6) });
		click(0, 2);
		assertEquals(WHITE, pixel(x(0), y(0, 1)));
		assertEquals(DARK, pixel(x(0), y(0, 2)));
		assertEquals(DARK, pixel(x(0), y(0, 3)));
		click(1, 1);
		assertArrayEquals(new int[] { card(SPADE, 13) }, column(0));
		assertArrayEquals(run(SPADE, 6, 4), column(1));
		assertEquals(WHITE, pixel(x(1), y(1, 2)));
	}

	@Test
	public void movesAgainstTheRulesAreRefusedByClickAndDrag() throws Exception {
		int[] tall = new int[34]; // 2 more cards would make 36
		Arrays.fill(tall, card(HEART, 1));
		tall[33] = card(SPADE, 6);
		// wrong suit, wrong rank, too long a column, and an empty column for a run not headed by
		// a King
		deal(new int[] { card(SPADE, 13), card(SPADE, 5), card(SPADE, 4) }, new int[] { card(HEART, 6) },
				new int[] { card(SPADE, 7) }, tall, new int[0]);
		int[][] before = board();
		// Column 1 has the wrong suit, 2 the wrong rank, 3 would grow past 35 cards and 4 is empty
		// while the run starts with a 5. An empty column is aimed at its card 1 slot.
		for (int col = 1; col <= 4; col++) {
			int bottom = Math.max(1, game.ba[0][col]);
			click(0, 2);
			click(col, bottom);
			assertArrayEquals(before, game.ba);
			// A refused click also drops the selection.
			assertFalse(game.chofl);
			drag(0, 2, col, bottom);
			assertArrayEquals(before, game.ba);
		}
	}

	@Test
	public void dragCarriesTheRunWithThePointer() throws Exception {
		deal(new int[] { card(SPADE, 13), card(SPADE, 5), card(SPADE, 4) }, new int[] { card(SPADE, 6) });
		// Column 4 is empty, so this point shows the green table until the dragged run covers it.
		int x = x(4), y = 450;
		assertEquals(GREEN, pixel(x, y));
		mouse(MouseEvent.MOUSE_PRESSED, x(0), y(0, 2));
		mouse(MouseEvent.MOUSE_DRAGGED, x, y);
		assertEquals(WHITE, pixel(x, y));
		mouse(MouseEvent.MOUSE_DRAGGED, x(1), y(1, 1));
		mouse(MouseEvent.MOUSE_RELEASED, x(1), y(1, 1));
		assertArrayEquals(run(SPADE, 6, 4), column(1));
		assertEquals(GREEN, pixel(x, y));
	}

	@Test
	public void onlyAKingGoesToAnEmptyColumn() throws Exception {
		deal(new int[] { card(HEART, 5), card(SPADE, 13), card(SPADE, 12) }, new int[0],
				new int[] { card(HEART, 6), card(DIAMOND, 13) }, new int[0]);
		click(0, 2);
		click(1, 1);
		assertArrayEquals(new int[] { card(HEART, 5) }, column(0));
		assertArrayEquals(run(SPADE, 13, 12), column(1));
		// A King goes to an empty column by drag as well as by click.
		drag(2, 2, 3, 1);
		assertArrayEquals(new int[] { card(DIAMOND, 13) }, column(3));
	}

	@Test
	public void hintSelectsACardThatCanMove() throws Exception {
		deal(new int[] { card(SPADE, 6) }, new int[] { card(HEART, 13), card(SPADE, 5) }, new int[] { card(DIAMOND, 1) });
		press(game.hntbt);
		assertEquals(DARK, pixel(x(1), y(1, 2)));
		click(0, 1);
		assertArrayEquals(run(SPADE, 6, 5), column(0));
		// with no such card, a King below another card is shown for an empty column
		deal(new int[0], new int[] { card(HEART, 5), card(SPADE, 13) });
		press(game.hntbt);
		assertEquals(DARK, pixel(x(1), y(1, 2)));
		click(0, 1);
		assertArrayEquals(new int[] { card(SPADE, 13) }, column(0));
	}

	// after 5 of spades goes onto 6 of spades, every column is filled and no card can move
	void dealWithOneMoveLeft() {
		int[] ace = { card(DIAMOND, 1) };
		deal(new int[] { card(SPADE, 6) }, new int[] { card(HEART, 13), card(SPADE, 5) }, ace, ace, ace, ace, ace, ace);
	}

	boolean warningShown() {
		// The search covers a band 150 pixels wide and 16 high above ally, looking for pure red.
		int x0 = x(3); // the warning starts where column 3's middle is
		for (int x = x0; x < x0 + 150; x++) {
			for (int y = game.zy + game.ally - 24; y < game.zy + game.ally - 8; y++) {
				if (pixel(x, y) == 0xff0000) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void warningShowsWhenNoMoveIsLeftUnlessTheCheckIsOff() throws Exception {
		dealWithOneMoveLeft();
		click(1, 2);
		click(0, 1);
		assertArrayEquals(run(SPADE, 6, 5), column(0));
		assertTrue(warningShown());
		hirokun.msgfl = false;
		dealWithOneMoveLeft();
		click(1, 2);
		click(0, 1);
		assertFalse(warningShown());
	}

	@Test
	public void countGoesDownAndFourRunsWin() throws Exception {
		deal(run(SPADE, 13, 3), new int[] { card(SPADE, 2) }, new int[] { card(SPADE, 1) }, run(HEART, 13, 1),
				run(DIAMOND, 13, 1), run(CLUB, 13, 1));
		// 2 of spades goes onto the 3 at the foot of column 0, then the ace follows by drag.
		click(1, 1);
		click(0, 11);
		assertEquals(50, game.dinum);
		drag(2, 1, 0, 12);
		assertEquals(52, game.dinum);
		// Waits up to 100 × 50 ms for the animation to finish.
		for (int i = 0; i < 100 && game.mtnum < 17; i++) {
			Thread.sleep(50);
		}
		assertEquals(17, game.mtnum); // the whole of CONGRATULATION! shown
	}

	SetFkw openSettings() throws Exception {
		// The settings handler does not return while the dialog is open, so it is posted with
		// invokeLater and the dialog is found by polling every 50 ms, up to 200 times.
		EventQueue.invokeLater(() -> game.setbt.dispatchEvent(new ActionEvent(game.setbt, ActionEvent.ACTION_PERFORMED, "")));
		for (int i = 0; i < 200; i++) {
			for (Window win : Window.getWindows()) {
				if (win instanceof SetFkw && win.isShowing()) {
					return (SetFkw) win;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no settings dialog");
	}

	@Test
	public void settingsOkAppliesAndDealsAnewCancelAndCloseChangeNothing() throws Exception {
		deal(new int[] { card(SPADE, 6) });
		SetFkw dialog = openSettings();
		// With cdw 71 and gap 10 this is x = 258: (258 - 10) / 81 = 3 in row 0, so back 3 is
		// chosen.
		EventQueue.invokeAndWait(() -> dialog.backs.dispatchEvent(new MouseEvent(dialog.backs, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, dialog.gap + 3 * (hirokun.cdw + dialog.gap) + 5, dialog.gap + 5, 1, false)));
		dialog.msgcb.setState(false);
		press(dialog.okbt);
		EventQueue.invokeAndWait(() -> {
		}); // the settings button's handler has finished
		assertEquals(3, hirokun.backnum);
		assertFalse(hirokun.msgfl);
		assertDealt();

		// Pass 0 presses Cancel and pass 1 closes the window; both change the dialog first and
		// must leave the settings and the board as they were.
		for (int way = 0; way < 2; way++) {
			int[][] before = board();
			SetFkw again = openSettings();
			again.selnum = 0;
			again.msgcb.setState(true);
			if (way == 0) {
				press(again.cnbt);
			} else {
				EventQueue.invokeAndWait(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
			}
			// Runs after everything queued, so the settings handler has returned.
			EventQueue.invokeAndWait(() -> {
			});
			assertEquals(3, hirokun.backnum);
			assertFalse(hirokun.msgfl);
			assertArrayEquals(before, game.ba);
		}
	}

	@Test
	public void closingTheWindowStopsAndDestroysTheGame() throws Exception {
		// AppletFrame's listener stops and destroys the game, then disposes the frame.
		EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertFalse(frame.isDisplayable());
		assertEquals(null, game.th);
		assertEquals(0, game.getMouseListeners().length);
	}
}
