// The start of the app on this machine: Robolectric is its host here. It starts the backend
// stand-in, lets Robolectric create the real App from the manifest, launches an activity (the
// launcher SplashActivity unless -Dstart.activity names another), follows the activities it
// opens until the screen settles, prints the activity reached with its visible texts and saves a
// PNG of its window under target/. It is only the host: no screens, flows or data of its own.
// Run it with: bash stubs/start/start.sh [activity class]
package stubstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.lannerio.android.service.WebSocketService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

@RunWith(HostTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(80, 443, 2014);
		try {
			prepareHost();
			String name = System.getProperty("start.activity", "com.lannerio.android.ui.SplashActivity");
			if (!name.contains(".")) {
				name = "com.lannerio.android.ui." + name;
			}
			Intent intent = new Intent();
			intent.setClassName(RuntimeEnvironment.getApplication(), name);
			Activity activity = follow(launch(intent));
			StringBuilder report = new StringBuilder("Activity reached: " + activity.getClass().getName() + "\n");
			for (String text : visibleTexts(activity)) {
				report.append("  ").append(text).append('\n');
			}
			File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
			savePng(activity, png);
			report.append("Screen saved as ").append(png.getPath()).append('\n');
			System.out.print(report);
			try (PrintWriter out = new PrintWriter(new File("target", "start.txt"), "UTF-8")) {
				out.print(report);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * What the system does for the app on a device and Robolectric does not do by itself: the
	 * push service the main screen binds is handed over, and the SDK-sandbox flag (SDK 35), which
	 * LocalActivityManager's tab start asks the never-made system context about, is off.
	 */
	public static void prepareHost() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class),
				Robolectric.buildService(WebSocketService.class).create().get().onBind(null));
	}

	private static final Map<String, ServiceController<? extends Service>> sServices = new LinkedHashMap<String, ServiceController<? extends Service>>();

	/**
	 * Runs the starts of these services the app has asked for so far, as the system does: each goes
	 * to the one running service of its class, created at its first start. Other starts are passed
	 * over. True if any ran.
	 */
	@SafeVarargs
	public static boolean runStarted(Class<? extends Service>... types) {
		boolean ran = false;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			for (Class<? extends Service> type : types) {
				if (type.getName().equals(intent.getComponent().getClassName())) {
					final Intent first = intent;
					sServices.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type, first).create())
							.withIntent(intent).startCommand(0, 1);
					ran = true;
				}
			}
		}
		return ran;
	}

	private static final List<ActivityController<? extends Activity>> sLaunched = new ArrayList<ActivityController<? extends Activity>>();

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
				StartApp.class.getClassLoader(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		sLaunched.add(controller);
		return controller.setup().get();
	}

	/** Destroys, newest first, every activity launch() created that is not destroyed yet. */
	public static void destroyLaunched() {
		destroy(false);
		sLaunched.clear();
	}

	/** Destroys the activities launch() created that have finished, as the system does. */
	public static void destroyFinished() {
		destroy(true);
	}

	private static void destroy(boolean finishedOnly) {
		for (int i = sLaunched.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = sLaunched.get(i);
			try {
				if (!controller.get().isDestroyed() && (!finishedOnly || controller.get().isFinishing())) {
					controller.pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				System.out.println("destroying " + controller.get() + ": " + e);
			}
		}
	}

	/** Destroys the services runStarted() created. */
	public static void stopServices() {
		sServices.values().forEach(ServiceController::destroy);
		sServices.clear();
	}

	/** Runs the main looper, and the clock, while background work goes on, until done() or ten seconds. */
	public static boolean settle(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return done.getAsBoolean();
	}

	/** Follows the activities that each opened activity starts, as the system would. */
	public static Activity follow(Activity activity) {
		for (int hop = 0; hop < 5; hop++) {
			final Activity current = activity;
			final Intent[] next = new Intent[1];
			settle(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
			if (next[0] == null || next[0].getComponent() == null) {
				return activity;
			}
			activity = launch(next[0]);
		}
		return activity;
	}

	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text == null || text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static void savePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
