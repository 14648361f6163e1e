/*
 * Reads the product file, trims it and hands it to ShopTest.launch, so the shop starts just as in
 * the other tests. It then walks each shown row's views depth-first to print their texts, and
 * draws the window's decor view into a bitmap.
 */
package cn.garnolix.datastore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.normetix.ui.SipHome;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part in starting the app: `mvn -B test -Dtest=Start [-Dproducts=FILE] [-Dtab=N]`
 * stores the product list as the server would, launches the app, selects tab N, prints the shown
 * rows and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The default path is relative to the working directory, so the run is expected to start
		// from the project root.
		String file = System.getProperty("products", "src/test/java/cn/garnolix/datastore/products.txt");
		// trim drops a trailing newline that would otherwise end up in the last record.
		String products = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
		// Integer.getInteger reads the tab system property and falls back to 0, the 电信 tab, when
		// it is absent or not a number.
		SipHome sipHome = ShopTest.launch(products, Integer.getInteger("tab", 0));

		View screen = sipHome.getWindow().getDecorView();
		ListView list = ShopTest.shownList(sipHome);
		System.out.println("Tab: " + sipHome.getSupportActionBar().getSelectedTab().getText());
		// Only rows the ListView has laid out are its children, so a long list prints just the
		// rows on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getChildAt(i), row);
			System.out.println(row.toString().trim());
		}

		// The bitmap takes the decor view's laid-out size. The target directory must already
		// exist, or FileOutputStream throws.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Appends every TextView's text in the view tree, depth-first, each followed by a space; the
	 * caller trims the last one.
	 */
	private static void texts(View view, StringBuilder row) {
		if (view instanceof TextView) {
			row.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
