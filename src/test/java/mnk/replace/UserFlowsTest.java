package mnk.replace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import mnk.replace.activities.NavigationDrawerActivity;
import mnk.replace.fragments.DetailItemFragment;
import mnk.replace.fragments.DetailUserFragment;
import mnk.replace.fragments.LoginFragment;
import mnk.replace.fragments.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each thing a user does in the app, each started from NavigationDrawerActivity and
 * driven by taps, then the error paths those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFlowsTest extends AppTestBase {

    private static String newEmail(String name) {
        return name + "." + UUID.randomUUID().toString().substring(0, 8) + "@mail.com";
    }

    /** Signs a new email account in, as if from an earlier run of the app, and returns its uid. */
    private static String signedInUser(String nickName) {
        String email = newEmail(nickName);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        putUser(uid, nickName, email);
        return uid;
    }

    /** An email account made in an earlier run of the app, signed out now; returns its email. */
    private static String existingAccount(String name) {
        String email = newEmail(name);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    private void onLoginScreen(String email, String password, String button) {
        openDrawerAndTap("Login");
        type(R.id.editText_email, email);
        type(R.id.editText_password, password);
        tap(button);
    }

    /** The account picker's answer for a Google account. */
    private static Intent googleAccount(String googleId, String email, String displayName) {
        return new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, googleId)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token-" + googleId)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, displayName);
    }

    private static Object storedUser(String uid, String property) {
        return ((Map<?, ?>) stored("users/" + uid)).get(property);
    }

    private static Object stored(String path) {
        final Object[] value = new Object[1];
        db().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    private Object shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void openDrawerAndTap(String entry) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer slides in, frame by frame as the screen is drawn.
        View screen = activity.getWindow().getDecorView();
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        tap(entry);
    }

    @Test
    public void listShowsItemsNearestFirstWithOwnerAndPhoto() throws Exception {
        grantLocation(40.0, -3.0);
        putUser("u1", "ann", "ann@mail.com");
        putItem("far", "Table", 40.1, -3.0, "u1", false);
        putItem("near", "Chair", 40.0225, -3.0, "nobody", true);
        int tempFiles = downloadedPhotos();
        start();

        assertEquals(Arrays.asList("Chair | 2.498 Km | Anonymous", "Table | 11.104 Km | ann"), rows(R.id.fragment_elements_list));
        assertNotNull(cardPhoto(R.id.fragment_elements_list, 0));
        assertEquals(tempFiles, downloadedPhotos());
        // The card bound again to the item, now without a photo, shows none.
        putItem("near", "Chair", 40.0225, -3.0, "nobody", false);
        idle();
        assertNull(cardPhoto(R.id.fragment_elements_list, 0));
    }

    private static int downloadedPhotos() {
        return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("images") && name.endsWith("jpg")).length;
    }

    @Test
    public void mapShowsOneLabelPerItemAndALabelOpensItsDetail() throws Exception {
        putItem("a", "Chair", 40.0, -3.0, "u1", false);
        putItem("b", "Table", 40.1, -3.0, "u1", false);
        start();

        tap("Map");
        assertTrue(shows("Chair") && shows("Table") && shows("List"));
        tap("Table");
        assertTrue(shownFragment() instanceof DetailItemFragment);
        assertEquals("Table", text(R.id.editText_detailItem_description));
    }

    @Test
    public void detailShowsTheItemAndItsPhotoFullScreen() throws Exception {
        putUser("u1", "ann", "ann@mail.com");
        putItem("a", "Chair", 40.0, -3.0, "u1", true);
        start();

        tap("Chair");
        assertEquals("ann", text(R.id.editText_detailItem_user));
        assertEquals("0.0 Km", text(R.id.editText_detailItem_distance));
        assertEquals("2026-12-01 10:00", text(R.id.editText_detailItem_date));
        // The small map holds the item's marker.
        assertTrue(shows("Chair") && activity.findViewById(R.id.mapView_detailItem).isShown());

        ImageView photo = activity.findViewById(R.id.imageView_detailItem);
        ImageView fullscreen = activity.findViewById(R.id.imageView_detailItem_fullscreen);
        assertNotNull(photo.getDrawable());
        photo.performClick();
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertEquals(View.INVISIBLE, photo.getVisibility());
        fullscreen.performClick();
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.INVISIBLE, fullscreen.getVisibility());
    }

    @Test
    public void ownerDeletesItemAfterConfirming() throws Exception {
        String uid = signedInUser("ann");
        putItem("a", "Chair", 40.0, -3.0, uid, true);
        start();

        tap("Chair");
        tap("Delete");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this item?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(stored("items/a"));

        tap("Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(stored("items/a"));
        assertFalse(new File(bucket.getRoot(), "images/a.jpg").exists());
        assertEquals("Item deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), rows(R.id.fragment_elements_list));
    }

    @Test
    public void othersItemsOfferNoDelete() throws Exception {
        signedInUser("ann");
        putItem("a", "Chair", 40.0, -3.0, "someone-else", false);
        start();

        tap("Chair");
        assertFalse(shows("Delete"));
    }

    @Test
    public void filterKeepsItemsWithinTheDistanceWhoseDescriptionHasTheTags() throws Exception {
        grantLocation(40.0, -3.0);
        putItem("a", "Blue chair", 40.0045, -3.0, "u1", false);
        putItem("b", "Red CHAIR", 40.0225, -3.0, "u1", false);
        putItem("c", "Red chair", 40.072, -3.0, "u1", false);
        putItem("d", "Red table", 40.0225, -3.0, "u1", false);
        start();

        tap("Filter");
        SeekBar seekBar = activity.findViewById(R.id.seekBar_distance);
        seekBar.setProgress(4);
        assertEquals("5 Km", text(R.id.textView_distanceresult));
        type(R.id.editText_tags, "chair");
        tap("Apply");

        assertEquals(Arrays.asList("Blue chair | 0.5 Km | Anonymous", "Red CHAIR | 2.498 Km | Anonymous"), rows(R.id.fragment_elements_list));
        tap("Map");
        assertTrue(shows("Blue chair") && shows("Red CHAIR") && !shows("Red chair") && !shows("Red table"));
    }

    @Test
    public void filterAtTheEndOfTheBarHasNoLimit() throws Exception {
        grantLocation(40.0, -3.0);
        putItem("a", "Far chair", 45.0, -3.0, "u1", false);
        start();

        tap("Filter");
        ((SeekBar) activity.findViewById(R.id.seekBar_distance)).setProgress(9);
        assertEquals("10 Km", text(R.id.textView_distanceresult));
        ((SeekBar) activity.findViewById(R.id.seekBar_distance)).setProgress(10);
        assertEquals("No limit", text(R.id.textView_distanceresult));
        tap("Apply");
        assertEquals(1, rows(R.id.fragment_elements_list).size());
    }

    @Test
    public void signInWithEmailGreetsAndShowsTheUserInTheDrawer() {
        signedInUser("Bobby");
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        FirebaseAuth.getInstance().signOut();
        start();

        onLoginScreen(email, "secret1", "Sign in");
        assertEquals("Hello Bobby", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("Bobby\n" + email));
        assertFalse(shownFragment() instanceof LoginFragment);
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() {
        String email = existingAccount("bob");
        start();

        openDrawerAndTap("Login");
        tap("Sign in");
        assertEquals("Introduzca email por favor", ShadowToast.getTextOfLatestToast());
        type(R.id.editText_email, email);
        tap("Sign in");
        assertEquals("Introduzca password por favor", ShadowToast.getTextOfLatestToast());
        type(R.id.editText_password, "wrong");
        tap("Sign in");
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
        assertNull(activity.firebaseManager.getFirebaseUser());
        assertTrue(shownFragment() instanceof LoginFragment);
    }

    @Test
    public void createAccountAddsTheUserRecord() {
        String email = newEmail("carol");
        start();

        onLoginScreen(email, "secret1", "Create account");
        String uid = activity.firebaseManager.getCurrentUserUid();
        assertEquals(email.substring(0, email.indexOf("@")), storedUser(uid, "nickName"));
        assertEquals(email, storedUser(uid, "email"));
        assertEquals("Hello " + email, ShadowToast.getTextOfLatestToast());
        assertTrue(shows("Profile"));
    }

    @Test
    public void createAccountRefusesATakenEmail() {
        String email = existingAccount("carol");
        start();

        onLoginScreen(email, "other1", "Create account");
        assertEquals("User creation failed", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("Nobody signed in"));
    }

    private Intent pickGoogleAccount() {
        openDrawerAndTap("Login");
        tap("Sign in with Google");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        return request.intent;
    }

    @Test
    public void googleSignInThroughTheActivityResultShowsTheUser() {
        start();
        Intent answer = googleAccount(UUID.randomUUID().toString(), "dan@gmail.com", "Dan Brown");
        shadowOf(activity).receiveResult(pickGoogleAccount(), Activity.RESULT_OK, answer);
        idle();

        assertTrue(shows("Dan Brown\ndan@gmail.com"));
        String uid = activity.firebaseManager.getCurrentUserUid();
        assertEquals("Dan Brown", storedUser(uid, "nickName"));
    }

    @Test
    public void aRepeatedGoogleSignInKeepsTheNicknameAlreadyLoaded() {
        Intent answer = googleAccount(UUID.randomUUID().toString(), "eve@gmail.com", "Eve Adams");
        start();
        shadowOf(activity).receiveResult(pickGoogleAccount(), Activity.RESULT_OK, answer);
        idle();
        String uid = activity.firebaseManager.getCurrentUserUid();
        putUser(uid, "evie", "eve@gmail.com");
        openDrawerAndTap("Profile");
        tap("Log out");

        shadowOf(activity).receiveResult(pickGoogleAccount(), Activity.RESULT_OK, answer);
        idle();
        assertEquals(uid, activity.firebaseManager.getCurrentUserUid());
        assertEquals("evie", storedUser(uid, "nickName"));
    }

    @Test
    public void cancelledGoogleSignInChangesNothing() {
        start();
        shadowOf(activity).receiveResult(pickGoogleAccount(), Activity.RESULT_CANCELED, null);
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shows("Nobody signed in"));
    }

    @Test
    public void profileSavesTheNicknameAndListsOnlyOwnItems() throws Exception {
        String uid = signedInUser("ann");
        putItem("a", "Own chair", 40.0, -3.0, uid, true);
        putItem("b", "Other table", 40.0, -3.0, "someone-else", false);
        start();

        openDrawerAndTap("Profile");
        assertEquals("ann", text(R.id.editText_username));
        assertEquals(Collections.singletonList("Own chair | 0.0 Km | ann"), rows(R.id.recyclerView_items));
        assertNotNull(cardPhoto(R.id.recyclerView_items, 0));
        putItem("a", "Own chair", 40.0, -3.0, uid, false);
        idle();
        assertNull(cardPhoto(R.id.recyclerView_items, 0));
        type(R.id.editText_username, "Annie");
        tap("Save");
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Annie", storedUser(uid, "nickName"));
        assertEquals("Annie", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertFalse(shownFragment() instanceof DetailUserFragment);

        openDrawerAndTap("Profile");
        tap("Own chair");
        assertEquals("Own chair", text(R.id.editText_detailItem_description));
    }

    @Test
    public void logOutLeavesNobodySignedIn() {
        signedInUser("ann");
        start();

        openDrawerAndTap("Profile");
        tap("Log out");
        assertEquals("Logged Out", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shows("Nobody signed in") && shows("Login") && !shows("Profile"));
    }

    @Test
    public void settingsHidesTheFloatingButtonAndTheFilter() {
        start();

        openDrawerAndTap("Settings");
        assertTrue(shownFragment() instanceof SettingsFragment);
        assertEquals(View.INVISIBLE, activity.fab.getVisibility());
        assertFalse(shows("Filter") || shows("Map"));
        activity.onBackPressed();
        idle();
        assertTrue(shows("Filter"));
    }

    @Test
    public void changesByAnotherClientShowWithoutARestart() throws Exception {
        String uid = signedInUser("ann");
        putItem("a", "Chair", 40.0, -3.0, uid, false);
        start();

        putItem("b", "Lamp", 40.0, -3.0, "u2", false);
        putUser("u2", "zoe", "zoe@mail.com");
        idle();
        assertEquals(Arrays.asList("Chair | 0.0 Km | ann", "Lamp | 0.0 Km | zoe"), rows(R.id.fragment_elements_list));

        tap("Map");
        db().child("items/b").removeValue();
        idle();
        assertTrue(shows("Chair") && !shows("Lamp"));

        openDrawerAndTap("Profile");
        putItem("b", "Other sofa", 40.0, -3.0, "u2", false);
        putItem("c", "Own lamp", 40.0, -3.0, uid, false);
        idle();
        assertEquals(Arrays.asList("Chair | 0.0 Km | ann", "Own lamp | 0.0 Km | ann"), rows(R.id.recyclerView_items));
    }

    @Test
    public void aRecreatedActivityStartsOnTheListAndTheOldOneIsNoLongerCalled() throws Exception {
        putItem("a", "Chair", 40.0, -3.0, "u1", false);
        ActivityController<NavigationDrawerActivity> controller = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        NavigationDrawerActivity old = controller.get();
        activity = old;
        idle();
        tap("Chair");

        // As on a rotation, with the location request still open
        controller.recreate();
        activity = controller.get();
        idle();
        putItem("b", "Lamp", 40.0, -3.0, "u1", false);
        idle();
        assertEquals(Arrays.asList("Chair | 0.0 Km | Anonymous", "Lamp | 0.0 Km | Anonymous"), rows(R.id.fragment_elements_list));
        assertEquals(1, old.firebaseManager.itemContent.getItems().size());
    }

    @Test
    public void withoutALocationTheAppAsksForItAndKeepsEveryItem() throws Exception {
        putItem("a", "Chair", 45.0, -3.0, "u1", false);
        start();

        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        tap("Filter");
        ((SeekBar) activity.findViewById(R.id.seekBar_distance)).setProgress(0);
        tap("Apply");
        assertEquals(Collections.singletonList("Chair | 0.0 Km | Anonymous"), rows(R.id.fragment_elements_list));
    }

    @Test
    public void grantedLocationFollowsItsUpdates() throws Exception {
        putItem("a", "Chair", 40.0225, -3.0, "u1", false);
        start();
        grantLocation(40.0, -3.0);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals(40.0, activity.currentLocationManager.mLastKnownLocation.getLatitude(), 0);

        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(40.0225, -3.0));
        idle();
        putItem("b", "Lamp", 40.0, -3.0, "u1", false);
        idle();
        assertEquals(Arrays.asList("Chair | 0.0 Km | Anonymous", "Lamp | 2.498 Km | Anonymous"), rows(R.id.fragment_elements_list));
    }
}
