package launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telterio.destagon.AppHost;
import com.telterio.destagon.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** The start: the stub backend on this machine and the launcher activity under Robolectric; prints the screen's texts and writes target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHost {

    @Test
    public void start() throws Exception {
        MediaStoreProvider.register(RuntimeEnvironment.getApplication());
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        if (shadowOf(shown).peekNextStartedActivity() != null) {
            shown = next(shown);
        }
        View decor = shown.getWindow().getDecorView();
        System.out.println("Screen of " + shown.getClass().getSimpleName() + ":");
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/screen.png");
    }
}
