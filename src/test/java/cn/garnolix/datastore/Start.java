package cn.garnolix.datastore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		String file = System.getProperty("products", "src/test/java/cn/garnolix/datastore/products.txt");
		String products = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Product", products).commit();

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
		Intent home = shadowOf(index).getNextStartedActivity();
		SipHome sipHome = Robolectric.buildActivity(SipHome.class, home).setup().get();
		sipHome.getSupportActionBar().setSelectedNavigationItem(Integer.getInteger("tab", 0));
		shadowOf(Looper.getMainLooper()).idle();

		View screen = sipHome.getWindow().getDecorView();
		String tab = sipHome.getSupportActionBar().getSelectedTab().getText().toString();
		ListView list = (ListView) sipHome.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.listView);
		System.out.println("Tab: " + tab);
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getChildAt(i), row);
			System.out.println(row.toString().trim());
		}

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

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
