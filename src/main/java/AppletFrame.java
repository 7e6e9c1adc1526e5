import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

// Stand-in for the browser or appletviewer that hosts an applet: a plain Frame that gives the
// applet its stub and context and runs init, start, stop and destroy. Nothing more of a host.
public class AppletFrame extends Frame implements AppletStub, AppletContext {

	private static final long serialVersionUID = 1L;

	public AppletFrame(Applet applet, int width, int height) {
		super("hirokun");
		applet.setStub(this);
		// Hidden until init has run: paint needs what init makes.
		applet.setVisible(false);
		applet.setSize(width, height);
		applet.setPreferredSize(new Dimension(width, height));
		add(applet);
		pack();
		applet.init();
		applet.setVisible(true);
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				dispose();
			}
		});
		setVisible(true);
		applet.start();
	}

	public static void main(String[] args) {
		new AppletFrame(new hirokun(), 800, 600);
	}

	// AppletStub
	public boolean isActive() {
		return isShowing();
	}

	public URL getDocumentBase() {
		return null;
	}

	// The folder or jar that holds the classes and the images.
	public URL getCodeBase() {
		try {
			return new URL(AppletFrame.class.getResource("AppletFrame.class"), "./");
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
