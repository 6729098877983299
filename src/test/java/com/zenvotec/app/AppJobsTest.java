/*
 * Drives the app's main screen, ContentActivity and ResourseActivity on Robolectric to check the
 * user-facing flow: skin buttons, the banner moving between screens, the storage permission
 * prompts, the skin image written under public Pictures, and the hop to the resource screen. Each
 * test builds activities with setup(), clicks views found by their string text, and reads back the
 * intents they started through the activity shadow, skipping system permission prompts. Storage
 * access is either granted on the application before a screen opens, or granted later through
 * grant(), which answers the last permission request.
 */
package com.zenvotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's jobs, driven through its activities as Android joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * The only permission these flows request; granting it on the application makes the
     * activities' permission checks succeed.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsMainActivityWithItsButtonsAndTheBanner() {
        // Resolved from the manifest's launcher entry, so this also checks which activity is the
        // entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        for (int word : new int[]{R.string.skin_boy, R.string.skin_girl, R.string.skin_none}) {
            viewWithText(main, word);
        }
        // One child means setup() put the banner view into this screen's container.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.bannerAdContainer)).getChildCount());
    }

    @Test
    public void skinButtonsOpenContentActivityWithTheirSkin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The array index is the expected SKIN extra: skin_none gives 0, skin_boy 1, skin_girl 2.
        int[] words = {R.string.skin_none, R.string.skin_boy, R.string.skin_girl};
        for (int skin = 0; skin < words.length; skin++) {
            viewWithText(main, words[skin]).performClick();
            // Reading the intent here consumes it, so the next pass sees only the next click's
            // start.
            Intent next = nextScreen(main);
            assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(skin, next.getIntExtra(MainActivity.SKIN, -1));
        }
    }

    @Test
    public void theBannerStandsInTheOpenScreenAndGoesWithIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<ContentActivity> content = openContent(1);
        ViewGroup contentBanner = content.get().findViewById(R.id.bannerAdContainer);

        // After the content screen opens, the main screen's container is empty, so the banner has
        // left it.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bannerAdContainer)).getChildCount());
        assertEquals(1, contentBanner.getChildCount());
        // Tearing the screen down must also take the banner out of its container.
        content.pause().stop().destroy();
        assertEquals(0, contentBanner.getChildCount());
    }

    @Test
    public void withoutAccessTheAlertAsksForStorageAndAnEarlyGrantWritesNothing() {
        ContentActivity content = openContent(1).get();
        // Drains what creation already started, so a later null means nothing new was started.
        nextScreen(content);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert cannot be cancelled, so its OK button is the only way on.
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals(content.getString(R.string.rationale_msg),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        pressAlertOk();
        assertEquals(WRITE, shadowOf(content).getLastRequestedPermission().requestedPermissions[0]);
        // No source has been picked yet, so this grant must neither write a skin file nor open a
        // screen.
        grant(content);
        assertFalse(skinsFolder().exists());
        assertNull(nextScreen(content));
    }

    @Test
    public void theOpeningAdOpensTheResourceScreenWithTheDefaultSource() {
        shadowOf(app).grantPermissions(WRITE);
        // With access granted before creation, the opening flow alone starts ResourseActivity with
        // source 1 and type "map".
        assertResourseStarted(openContent(1).get(), 1, "map");
    }

    @Test
    public void withAccessASourceWritesTheSkinAndOpensTheResourceScreen() {
        shadowOf(app).grantPermissions(WRITE);
        ContentActivity content = openContent(1).get();
        // Drops the opening start so the checks below see only the click's result.
        nextScreen(content);

        viewWithText(content, R.string.sourse4).performClick();
        File boySkin = new File(skinsFolder(), "boySkin.png");
        assertTrue(boySkin.length() > 0);
        // The written file must also be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(boySkin.getAbsolutePath()));
        Intent resourse = assertResourseStarted(content, 4, content.getString(R.string.sourse4));

        ResourseActivity screen = Robolectric.buildActivity(ResourseActivity.class, resourse).setup().get();
        // ResourseActivity shows the source type from the extra as its action bar title.
        assertEquals(content.getString(R.string.sourse4), screen.getSupportActionBar().getTitle().toString());

        viewWithText(content, R.string.sourse2).performClick();
        // The second click starts nothing at once; the start only appears after queued main-thread
        // work runs in idle().
        assertNull(nextScreen(content));
        shadowOf(Looper.getMainLooper()).idle();
        assertResourseStarted(content, 2, content.getString(R.string.sourse2));
    }

    @Test
    public void theSkinDecidesWhichFileIsWritten() {
        shadowOf(app).grantPermissions(WRITE);
        viewWithText(openContent(0).get(), R.string.sourse5).performClick();
        // Skin 0 has no image, so no folder is created.
        assertFalse(skinsFolder().exists());

        viewWithText(openContent(2).get(), R.string.sourse5).performClick();
        // Joining the listing gives exactly one name, so the girl skin writes only its own file.
        assertEquals("girlSkin.png", String.join(",", skinsFolder().list()));
    }

    @Test
    public void withoutAccessASourceAsksAndTheGrantRunsTheFileWork() {
        ContentActivity content = openContent(1).get();
        nextScreen(content);

        viewWithText(content, R.string.sourse4).performClick();
        assertEquals(WRITE, shadowOf(content).getLastRequestedPermission().requestedPermissions[0]);
        // Without access the click only requests permission and starts nothing yet.
        assertNull(nextScreen(content));
        // The grant then carries out the deferred write and the screen start.
        grant(content);
        assertTrue(new File(skinsFolder(), "boySkin.png").exists());
        assertResourseStarted(content, 4, content.getString(R.string.sourse4));
    }

    @Test
    public void aRationaleDueAfterTheStartupAlertShowsTheSnackbar() {
        ContentActivity content = openContent(1).get();
        // The rationale becomes due after creation but before the alert's OK, so the OK still
        // requests normally.
        shadowOf(content.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        pressAlertOk();
        ShadowActivity.PermissionsRequest afterAlert = shadowOf(content).getLastRequestedPermission();
        assertNotNull(afterAlert);

        viewWithText(content, R.string.sourse4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same request object means the click did not ask the system again.
        assertSame(afterAlert, shadowOf(content).getLastRequestedPermission());
        // Instead a snackbar shows the short rationale; its OK action asks again, giving a new
        // request.
        viewWithText(content, R.string.rationale_msg_short);
        viewWithText(content, R.string.say_ok).performClick();
        assertNotSame(afterAlert, shadowOf(content).getLastRequestedPermission());
    }

    private ActivityController<ContentActivity> openContent(int skin) {
        // Starts the screen with the skin extra, as the main screen's buttons do.
        Intent intent = new Intent(app, ContentActivity.class).putExtra(MainActivity.SKIN, skin);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup();
    }

    private static void pressAlertOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants the storage permission as the system prompt would, and reports it to the activity. */
    private void grant(ContentActivity content) {
        // Granting on the application first makes any permission check inside the callback
        // succeed.
        shadowOf(app).grantPermissions(WRITE);
        ShadowActivity.PermissionsRequest request = shadowOf(content).getLastRequestedPermission();
        // One result per requested permission; the flows request only one.
        content.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static File skinsFolder() {
        // The folder where the skin images are written, under public Pictures.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "skinsForMap");
    }

    private static Intent assertResourseStarted(Activity from, int sourse, String sourseType) {
        Intent next = nextScreen(from);
        assertEquals(ResourseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sourse, next.getIntExtra(ContentActivity.SOURSE, -1));
        assertEquals(sourseType, next.getStringExtra(ContentActivity.SOURSE_TYPE));
        return next;
    }

    /** The next screen that the activity started, past the system's permission prompts. */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** The one view in the activity's window that shows the given text. */
    private static View viewWithText(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so missing or repeated text fails the test.
        assertEquals(1, found.size());
        return found.get(0);
    }
}
