/*
 * Shows a dialog that draws every card back from hirokun.backimg in a grid of up to seven per row
 * and lets a click choose one, next to a checkbox for hirokun.msgfl. The choice is kept in selnum
 * while the dialog is open and is written back to the hirokun statics only by OK, which also
 * raises hirokun.chngfl. Cancel and the window's close box only dispose the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Settings: the card back (hirokun.backnum) and the no-more-moves check (hirokun.msgfl).
public class SetFkw extends Dialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Pixels around and between the backs; paint, the preferred size and the click test all use
	 * the same pitch of cdw + gap across and cdh + gap down.
	 */
	final int gap = 10;
	final int per = 7; // backs per row
	/**
	 * Set when the dialog is built, so the grid first frames the back now in use.
	 */
	int selnum = hirokun.backnum;
	Canvas backs;
	Checkbox msgcb;
	Button okbt, cnbt;

	public SetFkw(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// card backs: the selected one is framed in red, a click picks another
		add(backs = new Canvas() {
			private static final long serialVersionUID = 1L;

			public void paint(Graphics g) {
				for (int i = 0; i < hirokun.backmax; i++) {
					int x = gap + i % per * (hirokun.cdw + gap);
					int y = gap + i / per * (hirokun.cdh + gap);
					g.drawImage(hirokun.backimg[i], x, y, this);
					if (i == selnum) {
						g.setColor(Color.red);
						// Two rectangles, one pixel apart, make a red frame two pixels wide just
						// outside the card's own cdw by cdh area.
						g.drawRect(x - 3, y - 3, hirokun.cdw + 5, hirokun.cdh + 5);
						g.drawRect(x - 2, y - 2, hirokun.cdw + 3, hirokun.cdh + 3);
					}
				}
			}
		}, BorderLayout.CENTER);
		int cols = Math.min(hirokun.backmax, per);
		// Rounds up: with 9 backs, cols = 7 and rows = (9 + 6) / 7 = 2.
		int rows = (hirokun.backmax + per - 1) / per;
		backs.setPreferredSize(new Dimension(gap + cols * (hirokun.cdw + gap), gap + rows * (hirokun.cdh + gap)));
		backs.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A click in the gap right of a card counts for that card: with cdw 71 and gap 10,
				// x = 100 gives (100 - 10) / 81 = 1.
				int col = (e.getX() - gap) / (hirokun.cdw + gap);
				int i = (e.getY() - gap) / (hirokun.cdh + gap) * per + col;
				// The x and y tests are needed because integer division truncates toward zero, so
				// a click in the left margin (x - gap = -5) would also give column 0.
				if (e.getX() >= gap && e.getY() >= gap && col < per && i < hirokun.backmax) {
					selnum = i;
					backs.repaint();
				}
			}
		});

		Panel pn = new Panel();
		// "show when no more cards can be placed"
		pn.add(msgcb = new Checkbox("\u7f6e\u3051\u306a\u304f\u306a\u3063\u305f\u3089\u77e5\u3089\u305b\u308b", hirokun.msgfl));
		pn.add(okbt = new Button("OK"));
		pn.add(cnbt = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb"));
		okbt.addActionListener(this);
		cnbt.addActionListener(this);
		add(pn, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okbt) {
			hirokun.backnum = selnum;
			hirokun.msgfl = msgcb.getState();
			hirokun.chngfl = true;
		}
		dispose();
	}
}
