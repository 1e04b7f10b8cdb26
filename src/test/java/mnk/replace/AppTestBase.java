package mnk.replace;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import mnk.replace.activities.NavigationDrawerActivity;
import mnk.replace.model.ItemContent;
import mnk.replace.model.UserContent;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device and the other clients of the database for the tests, and taps as a user does.
 */
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    protected NavigationDrawerActivity activity;

    @Before
    public void resetServices() {
        System.setProperty(FirebaseStorage.BUCKET_DIR_PROPERTY, bucket.getRoot().getPath());
        db().removeValue();
        FirebaseAuth.getInstance().signOut();
    }

    protected static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Writes an item as another client would; a photo, when asked for, goes into the bucket. */
    protected void putItem(String id, String description, double latitude, double longitude, String owner, boolean photo) throws Exception {
        String imageURL = "";
        if (photo) {
            File file = new File(bucket.getRoot(), "images/" + id + ".jpg");
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                image.setRGB(x % 8, x / 8, 0xF57C00);
            }
            ImageIO.write(image, "png", file);
            imageURL = "gs://replace.appspot.com/images/" + id + ".jpg";
        }
        db().child("items/" + id).setValue(new ItemContent.Item(description, latitude, longitude, owner, imageURL, id, "2026-12-01 10:00"));
    }

    protected static void putUser(String id, String nickName, String email) {
        db().child("users/" + id).setValue(new UserContent.User(nickName, id, "", "", "", email, "", ""));
    }

    protected static void grantLocation(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(latitude, longitude));
    }

    protected static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    protected void start() {
        activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view whose text is the given one: a button, a drawer entry, a card's text, a map label or an action bar item. */
    protected void tap(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("Nothing shows " + text);
        }
        // A card's text is tapped through its card.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
                View found = find(((ViewGroup) view).getChildAt(x), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected Drawable cardPhoto(int recyclerViewId, int position) {
        View card = ((RecyclerView) activity.findViewById(recyclerViewId)).getChildAt(position);
        return ((ImageView) card.findViewById(R.id.imageView_cardView_photo)).getDrawable();
    }

    /** The cards of the shown list, each as "description | distance | owner". */
    protected List<String> rows(int recyclerViewId) {
        RecyclerView list = activity.findViewById(recyclerViewId);
        List<String> rows = new ArrayList<>();
        for (int x = 0; x < list.getChildCount(); x++) {
            View card = list.getChildAt(x);
            rows.add(((TextView) card.findViewById(R.id.textView_cardView_description)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.textView_cardView_distance)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.textView_cardView_user)).getText());
        }
        return rows;
    }
}
