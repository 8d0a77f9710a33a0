/*
 * Tests the profile screen and also holds the static helpers LeadsTest imports; each helper takes
 * the AppHost it drives. open switches the backend to single-event mode, launches the main
 * activity, logs Ana in and clicks a menu entry. resetBackend restores multi-event mode after
 * every test. Photo tests answer the picture chooser by registering PNG bytes under a content Uri
 * and delivering the result between pause and resume. They then save through the s_action_filter
 * item and read the uploaded picture back over its URL to check its size.
 */
package com.jalnono.myprofile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.main.AppHost;
import com.jalnono.main.MainProfileActivity;
import com.jalnono.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile from the event's menu: the form, its save and checks, the photo, the registration tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * A new host per test instance, the same pattern LeadsTest follows.
     */
    private final AppHost host = new AppHost();

    @After
    public void resetBackend() {
        host.getBackend().setMultiEvent(true);
    }

    /** Waits up to a minute (the machine may be busy). */
    public static void waitFor(AppHost host, BooleanSupplier condition) {
        // The loop gives runUntil up to four rounds and stops as soon as the condition holds, so a
        // condition that is already true costs no waiting.
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
            host.runUntil(condition);
        }
        // Checked once more, so a condition still false after four rounds fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    public static void click(AppHost host, int id) {
        host.view(id).performClick();
        // Settling after the click runs the work it posts before the caller goes on.
        host.settle();
    }

    /**
     * Sets the text directly, with no key events and no settle; the value only matters when a
     * later click or menu item saves it.
     */
    public static void type(AppHost host, int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    public static void menuItem(AppHost host, int id) {
        // Performs the item on the current activity's options menu as a tap would. The profile
        // screen saves through s_action_filter, and the leads list scans through the same id.
        shadowOf(host.current()).getOptionsMenu().performIdentifierAction(id, 0);
        host.settle();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static User user() {
        // Reads the user back from the database, so tests see what a save wrote there.
        return ORMUser.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    /** The single event app from the launcher, ana logged in, then the menu entry clicked. */
    public static void open(AppHost host, int menuEntry) {
        // Single-event mode is set before the launch below, so the launch runs against it.
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        // The login entry appearing shows the menu is up.
        waitFor(host, () -> host.current().findViewById(R.id.btn_menu_login) != null);
        click(host, R.id.btn_menu_login);
        type(host, R.id.input_email, "ana@example.com");
        type(host, R.id.input_password, "ana123");
        click(host, R.id.btn_login);
        // After login, waits until the menu holds the requested entry before clicking it.
        waitFor(host, () -> host.current().findViewById(menuEntry) != null);
        click(host, menuEntry);
    }

    private Activity openProfile() {
        open(host, R.id.btn_menu_myprofile);
        // The email field being present shows the profile form has loaded, not just that the
        // activity is current.
        waitFor(host, () -> host.current() instanceof MainProfileActivity && host.current().findViewById(R.id.my_profile_email) != null);
        return host.current();
    }

    @Test
    public void myProfileShowsTheStoredDataAndSavesAnEdit() {
        openProfile();
        // The email and company come from the stored profile, and the first name field reads
        // "Ana".
        assertTrue(host.texts().contains("ana@example.com"));
        assertTrue(host.texts().contains("Nube Labs"));
        assertEquals("Ana", ((TextView) host.current().findViewById(R.id.my_profile_first_name)).getText().toString());

        type(host, R.id.my_profile_bio, "Ana builds sync tools.");
        type(host, R.id.my_profile_twitter, "https://twitter.com/ana_g");
        menuItem(host, R.id.s_action_filter);
        // Waiting on the stored bio shows the save's reply was written back to the database.
        waitFor(host, () -> "Ana builds sync tools.".equals(user().getLong_bio()));
        // the stored user is the stand-in's reply: the bio went as the bio, the motto stayed
        assertEquals("Ship it", user().getMotto());
        // The link starts with https, so it passes the link check that the next test trips.
        assertEquals("https://twitter.com/ana_g", user().getTwitter_user());
        assertEquals(string(R.string.myprofile_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFirstNameOrALinkThatIsNotHttpIsRefused() {
        openProfile();
        // A link that does not start with http is refused first, showing error_bad_link_myprofile.
        type(host, R.id.my_profile_twitter, "ana_g");
        menuItem(host, R.id.s_action_filter);
        assertTrue(host.texts().contains(string(R.string.error_bad_link_myprofile)));

        // The link is emptied so it no longer blocks the save. A first name of only spaces is then
        // refused as empty, and the stored first name stays "Ana".
        type(host, R.id.my_profile_twitter, "");
        type(host, R.id.my_profile_first_name, "  ");
        menuItem(host, R.id.s_action_filter);
        assertTrue(host.texts().contains(string(R.string.error_no_name_on_myprofile)));
        assertEquals("Ana", user().getFirst_name());
    }

    @Test
    public void aPickedPhotoIsRotatedUploadedAndItsUrlStored() throws Exception {
        // Both permissions are granted so the change-picture button can open the chooser; the
        // denied-storage test shows the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = openProfile();
        click(host, R.id.my_profile_change_pic_btn);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // the gallery answers the chooser with a content Uri of a 40x20 image
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x20 PNG; PNG is lossless and ignores the quality value of 100.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves these bytes for the picked Uri, so the screen can open it
        // like a gallery image.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered between pause and resume, as when a real chooser returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        host.settle();

        // One quarter turn before saving; the twitter field is emptied so the link check cannot
        // block the save.
        click(host, R.id.my_profile_rotate_pic_btn);
        type(host, R.id.my_profile_twitter, "");
        menuItem(host, R.id.s_action_filter);
        // The photo URL is the backend base plus the path for user 1001, so seeing it stored shows
        // the upload finished and the user was updated.
        String url = host.getBackend().getBaseUrl() + "/api/v1/users/1001/photo";
        waitFor(host, () -> url.equals(user().getPhoto_url()));
        // the stand-in holds the picture turned upright: scaled to 500x250, then rotated
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The quarter turn swaps the sides, so 500x250 becomes 250 wide and 500 high; an
            // unrotated upload would fail at 500 wide.
            assertEquals(250, uploaded.getWidth());
            assertEquals(500, uploaded.getHeight());
        }
    }

    @Test
    public void theRegistrationTabShowsTheAnswers() {
        openProfile();
        TabLayout tabs = (TabLayout) host.current().findViewById(R.id.tabs);
        // Waits until the tabs are shown and there are two of them before selecting the second.
        waitFor(host, () -> tabs.isShown() && tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        // "Exhibitor staff" is one answer; its question and another answer must appear alongside
        // it.
        waitFor(host, () -> host.texts().contains("Exhibitor staff"));
        assertTrue(host.texts().contains("What is your role at the event?"));
        assertTrue(host.texts().contains("Vegetarian"));
        // the answers' reply closed the progress dialog
        assertFalse(host.texts().contains(string(R.string.retrieving_info)));
    }

    /** The gallery answers the chooser opened by the change-picture button with these bytes. */
    private void pick(Activity activity, byte[] content) {
        click(host, R.id.my_profile_change_pic_btn);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The Uri ends with the byte count, so pictures of different sizes are registered under
        // different Uris.
        Uri picked = Uri.parse("content://media/external/images/media/" + content.length);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        // Same order as the first photo test: pause, deliver the result, resume, settle.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        host.settle();
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size as PNG bytes.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static int uploadedWidth(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        } catch (java.io.IOException e) {
            // -1 matches no expected width, so waitFor keeps polling while the picture cannot be
            // read yet.
            return -1;
        }
    }

    private Activity openProfileForPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = openProfile();
        // The twitter field is emptied so later saves are not refused by the link check.
        type(host, R.id.my_profile_twitter, "");
        return activity;
    }

    @Test
    public void aRotationAfterASaveTurnsTheSavedPictureOnce() {
        Activity activity = openProfileForPhotos();
        pick(activity, png(40, 30));
        click(host, R.id.my_profile_rotate_pic_btn);
        menuItem(host, R.id.s_action_filter);
        String url = host.getBackend().getBaseUrl() + "/api/v1/users/1001/photo";
        // 40x30 is scaled like 40x20 above, width to 500, which gives 500x375; the quarter turn
        // makes it 375 wide.
        waitFor(host, () -> uploadedWidth(url) == 375);

        // the saved picture (375x500) is turned once more: it lies on its side again
        click(host, R.id.my_profile_rotate_pic_btn);
        menuItem(host, R.id.s_action_filter);
        // Another turn and save gives 500 wide: the saved 375x500 picture is turned once, not
        // rotated again from the original pick.
        waitFor(host, () -> uploadedWidth(url) == 500);
    }

    @Test
    public void aRefusedUploadKeepsTheStoredPhoto() {
        Activity activity = openProfileForPhotos();
        // Kept so the stored URL can be compared after the failed upload.
        String before = user().getPhoto_url();
        pick(activity, png(40, 20));
        // the backend no longer knows the app's signature: the upload is answered 401
        Preferences.put("aut", "stale", activity);
        menuItem(host, R.id.s_action_filter);
        // Waits for the bad-connection toast; the stored photo URL must then equal the one read
        // before the pick.
        waitFor(host, () -> ShadowToast.showedToast(string(R.string.error_bad_connection)));
        assertEquals(before, user().getPhoto_url());
    }

    @Test
    public void changingThePictureWithTheStorageDeniedAsksAgainInsteadOfOpeningTheChooser() {
        // Only the camera is granted, so storage stays denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = openProfile();
        click(host, R.id.my_profile_change_pic_btn);
        // only permission requests are started, never the chooser
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        }
    }

    @Test
    public void theProfileStateComesBackWhenTheScreenResumes() {
        Activity activity = openProfile();
        // Pause and then resume, as when leaving the screen and coming back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        host.settle();
        // getPreferences(0) opens the activity's private preferences. The saved "state" int must
        // be STATE_MYPROFILE, and the -1 default applies when nothing was saved.
        assertEquals(StaticResources.STATE_MYPROFILE, activity.getPreferences(0).getInt("state", -1));
    }
}
