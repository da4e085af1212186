// Starts the app the way its users run it, here: the console server stand-in on 127.0.0.1, then
// the launcher activity that the manifest names, under Robolectric (the app's host here), with the
// settings pointing at that server. It saves what the screen shows to target/screenshot.png and
// prints the texts on it. Run it with: mvn -q test -Dtest=AppStart
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvolio.mobile.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import consolestub.ConsoleServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ConsoleServer server = new ConsoleServer("--port", System.getProperty("port", "12301")).start();
        Global engine = (Global) RuntimeEnvironment.getApplication();
        engine.prefs.edit().putString("ServerHost", "127.0.0.1").putString("ServerPort", Integer.toString(server.getPort()))
                .putString("UserName", "admin").putString("Password", "admin").commit();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(engine.getPackageName());
        ResolveInfo launcher = engine.getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(screen, main.setClassName(engine, launcher.activityInfo.name)).setup().get();

        // Stay on screen until it has connected and synced the console's channels.
        for (long end = System.currentTimeMillis() + 10000; !engine.mainSynced && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.activityInfo.name + " (target/screenshot.png):");
        printTexts(root);
        engine.doDisconnect();
        server.stop();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
        else if (v.getContentDescription() != null) System.out.println("  " + v.getContentDescription());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
