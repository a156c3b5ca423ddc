/*
 * Walks the launch chain under Robolectric, from the permission screen through logo, health and
 * splash to the configured main activity, building each screen from the intent the previous one
 * started. Config keys decide which screens show content, whether runtime permissions are
 * requested and whether the splash ad is skipped. The consent dialog decides whether the chain
 * goes on at all. Stored consent and the user id carry over from one launch to the next within a
 * test.
 */
package cn.norrovia.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.statistics.ULStatisticsOAID;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULUserId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {
    /**
     * The activity built most recently by run, so tests can inspect its views or finish state.
     */
    private Activity shown;

    /** Builds the activity the intent names (as the system would), lets it run, returns what it starts next. */
    @SuppressWarnings("unchecked")
    private Intent run(Intent intent, Class<?> expected) throws Exception {
        // Fails at once if the previous screen started a different activity than the one this step
        // expects.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) expected, intent).setup();
        // Some screens act only once they have window focus, so focus is given before the clock
        // advances.
        c.windowFocusChanged(true);
        shown = c.get();
        // Advancing 20 s of looper time lets timed hand-offs fire; the returned intent is null if
        // the screen started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * With a null button, returns whatever the permission screen starts by itself, as on a start
     * with stored consent; otherwise it presses that button on the latest dialog and returns what
     * follows.
     */
    private Intent launch(Integer consentButton) throws Exception {
        Intent next = run(new Intent(RuntimeEnvironment.getApplication(), ULPermissionActivity.class), ULPermissionActivity.class);
        if (consentButton == null) return next;
        ShadowAlertDialog.getLatestAlertDialog().getButton(consentButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The splash must hand off to the class named by main_activity in the config.
     */
    private void toGame(Intent next) throws Exception {
        next = run(next, ULSplashActivity.class);
        assertEquals(ULConfig.getConfig().getString("main_activity", ""), next.getComponent().getClassName());
    }

    @Test
    public void everyScreenShownWhenConfigAsks() throws Exception {
        // A health skip of 0 and the splash ad left on make every screen show its content.
        ULConfig.getConfig().set("i_sdk_skip_health_activity", 0).set("b_sdk_adv_close_splash", false);
        Intent next = run(launch(AlertDialog.BUTTON_POSITIVE), ULLogoActivity.class);
        ImageView logo = shown.findViewById(ResourceUtils.getId(shown, "ul_logo_image_view"));
        assertNotNull(logo.getDrawable());
        next = run(next, ULHealthActivity.class);
        TextView author = shown.findViewById(ResourceUtils.getId(shown, "ul_tv_author_info"));
        // The health screen shows the author text exactly as configured.
        assertEquals(ULConfig.getConfig().getString("s_sdk_common_author_info", ""), author.getText().toString());
        toGame(next);
    }

    @Test
    public void skippedScreensOnlyForward() throws Exception {
        // Skipped screens are still started in order but pass the player on without their content,
        // so the health screen has no author view.
        ULConfig.getConfig().set("i_sdk_skip_logo_activity", 1).set("b_sdk_adv_close_splash", true);
        Intent next = run(launch(AlertDialog.BUTTON_POSITIVE), ULLogoActivity.class);
        next = run(next, ULHealthActivity.class);
        assertNull(shown.findViewById(ResourceUtils.getId(shown, "ul_tv_author_info")));
        toGame(next);
    }

    @Test
    public void runtimePermissionsAskedWhenConfigured() throws Exception {
        ULConfig.getConfig().set("i_sdk_common_request_permission", 1);
        String phone = Manifest.permission.READ_PHONE_STATE;
        // Registering READ_PHONE_STATE as dangerous, requested alongside INTERNET, means only the
        // phone permission should be asked for.
        PermissionInfo info = new PermissionInfo();
        info.name = phone;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET, phone};
        // After consent, the permission screen starts a permission request instead of the logo.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, launch(AlertDialog.BUTTON_POSITIVE).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
        assertArrayEquals(new String[]{phone}, request.requestedPermissions);
        // Even a denial lets the chain continue to the logo screen.
        shown.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        run(shadowOf(app).getNextStartedActivity(), ULLogoActivity.class);
    }

    @Test
    public void deniedConsentStopsTheChain() throws Exception {
        // Refusing consent starts nothing, finishes the screen and kills the process.
        assertNull(launch(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(shown.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void userIdMadeOnceAndKeptOnNextStart() throws Exception {
        // A fresh install has no user id; the first accepted launch creates one equal to the OAID.
        assertTrue(ULUserId.isUserIdEmpty(RuntimeEnvironment.getApplication()));
        launch(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ULUserId.isUserIdEmpty(RuntimeEnvironment.getApplication()));
        String userId = ULUserId.get(RuntimeEnvironment.getApplication());
        assertEquals(ULStatisticsOAID.getOAID(), userId);
        // next start: consent is stored, so no question and straight on to the logo
        ShadowAlertDialog.reset();
        assertEquals(ULLogoActivity.class.getName(), launch(null).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(userId, ULUserId.get(RuntimeEnvironment.getApplication()));
    }
}
