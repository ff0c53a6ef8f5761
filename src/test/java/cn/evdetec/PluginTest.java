/*
 * Robolectric tests for the paths that leave the app: downloading and installing a tool that is
 * not installed, asking for storage permission, starting an installed tool with extras, and the
 * update check. The storage permission is answered only when the activity is resumed, so the tests
 * grant or refuse it and then call `pause().resume()`. `assertInstallerGets` waits for the install
 * intent and checks that the saved file matches the served file byte for byte.
 */
package cn.evdetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import cn.evdetec.AK.R;
import cn.evdetec.Activity.Main;
import cn.evdetec.Activity.UpdateDialog;
import cn.evdetec.Activity.settings;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PluginTest extends AppTestBase {
    /**
     * Main's `sy_wd` button must start the settings screen, because its intent is the one built
     * here.
     */
    private settings openSettings(Main main) {
        click(main, R.id.sy_wd);
        return Robolectric.buildActivity(settings.class, nextStartedActivity()).setup().get();
    }

    /** Waits for the installer and checks it is handed the downloaded file through the FileProvider. */
    private void assertInstallerGets(String servedFile, String savedAs) throws Exception {
        // A one-element array lets the lambda keep the intent it polled. Started intents that are
        // not `ACTION_VIEW` are taken and dropped while waiting.
        Intent[] started = new Intent[1];
        waitFor("the installer", () -> (started[0] = nextStartedActivity()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent installer = started[0];
        assertEquals("application/vnd.android.package-archive", installer.getType());
        Uri uri = installer.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("cn.evdetec.AK.fileprovider", uri.getAuthority());
        // Only the file name at the end of the content path is checked, not the folder before it.
        assertTrue(uri.getPath().endsWith("/" + savedAs));
        // The bytes are compared in full, so a cut-off download fails here.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/" + servedFile)),
                Files.readAllBytes(new File(app.getExternalFilesDir(null), savedAs).toPath()));
    }

    @Test
    public void toolNotInstalledIsDownloadedAndInstalledOnceStorageIsGranted() throws Exception {
        ActivityController<Main> controller = startMain();
        // The first tool is not installed, so tapping it asks for storage before downloading.
        tap(controller.get(), R.id.sy_list, 0);
        click(dialogSaying("请求开启存储权限"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant comes between the request and the resume, so the resume reports it as granted
        // and the download starts. The served `flashlight.apk` is saved under the tool's package
        // name.
        controller.pause().resume();
        assertInstallerGets("flashlight.apk", "cn.evdetec.flashlight.apk");
    }

    @Test
    public void deniedStoragePermissionShowsMessage() {
        ActivityController<Main> controller = startMain();
        tap(controller.get(), R.id.sy_list, 0);
        click(dialogSaying("请求开启存储权限"), AlertDialog.BUTTON_POSITIVE);
        // Resuming without a grant leads to the refusal dialog. The permission request is the only
        // activity started, and no installer follows.
        controller.pause().resume();
        dialogSaying("你没有开启存储权限");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStartedActivity().getAction());
        assertNull(nextStartedActivity());
    }

    @Test
    public void installedToolStartsWithExtrasFromFeedbackRow() {
        // Faking the package as installed, and granting storage up front, makes the feedback row
        // start that package instead of downloading it.
        PackageInfo feedback = new PackageInfo();
        feedback.packageName = "cn.evdetec.feedback";
        shadowOf(app.getPackageManager()).installPackage(feedback);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings screen = openSettings(startMain().get());
        click(screen, R.id.wd_an_yjfk);
        Intent started = nextStartedActivity();
        assertEquals("cn.evdetec.feedback.MainActivity", started.getComponent().getClassName());
        assertEquals("意见反馈", started.getStringExtra("title"));
        assertEquals("2", started.getStringExtra("sort"));
    }

    @Test
    public void updateCheckOffersNewerVersionOrSaysLatest() throws Exception {
        settings screen = openSettings(startMain().get());
        click(screen, R.id.wd_an_jcxb);
        waitFor("the update dialog", () -> latestDialog() instanceof UpdateDialog && latestDialog().isShowing());
        // The dialog shows the message of the offered update. Accepting saves `AK.apk` as
        // `update-1.2.apk`, named after the offered edition.
        assertEquals("新增猜数字", message(latestDialog()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertInstallerGets("AK.apk", "update-1.2.apk");

        // With `Main.edition` equal to the offered 1.2, the same button reports that the app is up
        // to date instead of offering a download.
        Main.edition = "1.2";
        click(screen, R.id.wd_an_jcxb);
        dialogSaying("已是最新版");
    }
}
