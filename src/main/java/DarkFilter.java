import java.awt.image.RGBImageFilter;

// Darkens every pixel to half its brightness and keeps its alpha; used for the selected cards.
public class DarkFilter extends RGBImageFilter {

	public DarkFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xff000000) | ((rgb >> 1) & 0x7f7f7f);
	}
}
