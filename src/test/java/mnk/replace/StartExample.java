package mnk.replace;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, Robolectric, as the README's start command: it plays the device
 * (location) and another client (two items, their owners and a photo), opens
 * NavigationDrawerActivity, prints the rows of its list and saves a picture of the screen.
 * The test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void startTheApp() throws Exception {
        grantLocation(40.4168, -3.7038);
        putUser("u1", "ann", "ann@mail.com");
        putUser("u2", "bob", "bob@mail.com");
        putItem("k1", "Wooden chair", 40.4200, -3.7000, "u1", true);
        putItem("k2", "Old lamp", 40.4500, -3.6900, "u2", false);

        start();

        for (String row : rows(R.id.fragment_elements_list)) {
            System.out.println(row);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
