/*
 * Starts the data server and the main screen through AppHost, then opens any activity the start
 * asked for. It shows the first three tabs in turn, and then that activity, saving each as an
 * image, before ending everything.
 */
package ws.cactus.alarmamundial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as its host would: `mvn -B test -Dtest=StartApp`. Each screen is saved as a PNG
 * under target/screens/ and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		AppHost.startServer();
		MainActivity main = AppHost.startMain().get();
		AppHost.settle();
		// Null when the start asked for no other activity.
		Activity started = AppHost.openStartedActivity();
		AppHost.settle();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] names = {"photos", "fixture", "stats"};
		for (int tab = 0; tab < names.length; tab++) {
			tabs.setCurrentTab(tab);
			AppHost.settle();
			show(main, "main-" + names[tab]);
		}
		if (started != null) {
			show(started, started.getClass().getSimpleName());
		}
		AppHost.stop();
	}

	private static void show(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The image takes the decor view's laid-out size, and drawing relies on the class's NATIVE
		// graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// mkdirs creates target/screens on the first run and does nothing once it exists.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + file + "): " + AppHost.texts(root));
	}
}
