/*
 * Runs the skin module end to end. setUp builds a skin folder holding a 4-pixel-wide PNG, a colour
 * table and a colour state list, records its MD5, zips it and serves the zip from an HttpServer on
 * a free loopback port. It then starts SkinManager with download and install folders under the
 * temporary root. Each test downloads through SkinDownloadTask and installs through
 * SkinInstallTask, and await polls each task while idling the main looper. Lookups through
 * ViewUtil, ColorUtil and refreshViews then show whether the skin or the app's resource wins.
 */
package com.garlavo.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.garlavo.theme.nlviews.widget.NLImageView;
import com.garlavo.theme.nlviews.widget.NLTextView;
import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.theme.skin.interfaces.SkinModuleAppSupport;
import com.garlavo.theme.skin.task.SkinDownloadTask;
import com.garlavo.theme.skin.task.SkinInstallTask;
import com.garlavo.theme.skin.util.ColorUtil;
import com.garlavo.theme.skin.util.ViewUtil;
import com.garlavo.theme.skin.widget.NLWidgetIdReadable;
import com.garlavo.theme.task.BaseTask;
import com.garlavo.theme.util.MD5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A skin zip served on loopback is downloaded, installed and looked up, as an app would do it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SkinModuleTest.SkinApp.class)
public class SkinModuleTest {

    /** initSkinModule takes only an Application that supports the module. */
    public static class SkinApp extends Application implements SkinModuleAppSupport {
        /**
         * Nothing here needs refreshing, so the callback has no body.
         */
        @Override
        public void setAllRefreshFlagOpen() {
        }
    }

    /**
     * The skin file drawable/ic_delete.png carries this resource's entry name, and the tests
     * expect the installed skin to replace it.
     */
    private static final int APP_DRAWABLE = android.R.drawable.ic_delete;

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Application mApp;
    private HttpServer mServer;
    private byte[] mZip;
    private String mMd5;

    @Before
    public void setUp() throws Exception {
        File skin = mTmp.newFolder("blue");
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        File png = new File(skin, "drawable/ic_delete.png");
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
        File colors = new File(skin, "color/colors.xml");
        colors.getParentFile().mkdirs();
        Files.write(colors.toPath(), "<resources><color name=\"black\">#FF00FF00</color></resources>".getBytes());
        File list = new File(skin, "color/statelist/black.xml");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("<selector><item android:state_pressed=\"true\" android:color=\"#FFFF0000\"/>"
                + "<item android:color=\"#FF0000FF\"/></selector>").getBytes());
        // The MD5 is taken over the unzipped folder. installRefusesMissingZipAndWrongMd5 shows
        // that install fails when the SkinInfo's md5 differs from this value.
        mMd5 = MD5Util.getMD5(skin);
        // Entries are named by their path relative to the folder, so the zip keeps the drawable/
        // and color/ layout.
        mZip = zip(skin, "drawable/ic_delete.png", "color/colors.xml", "color/statelist/black.xml");

        // Port 0 lets the system choose a free port, which skin() reads back. A backlog of 0 means
        // the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served. A request for /skins/none.zip matches no context, so the
        // server answers 404.
        mServer.createContext("/skins/blue.zip", exchange -> {
            // Giving the length sends a Content-Length header that matches the body.
            exchange.sendResponseHeaders(200, mZip.length);
            exchange.getResponseBody().write(mZip);
            exchange.close();
        });
        mServer.start();

        mApp = RuntimeEnvironment.getApplication();
        SkinManagerBuilder builder = new SkinManagerBuilder();
        builder.setDownloadPath(new File(mTmp.getRoot(), "download"));
        builder.setInstallPath(new File(mTmp.getRoot(), "install"));
        SkinManager.initSkinModule(mApp, builder);
        // The module's state is static; drop the skin an earlier test left current.
        SkinManager.deleteInstalledSkin();
        // setUseSkinModule must report true before any skin is installed.
        assertTrue(SkinManager.setUseSkinModule(true));
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void downloadedSkinReplacesAppDrawableAndColour() throws Exception {
        SkinInfo skin = skin("blue.zip", mMd5);
        // download returns the task's file, whose bytes must equal the served zip.
        assertArrayEquals(mZip, Files.readAllBytes(download(skin, null).toPath()));
        // install returns null when onError never ran, which means success.
        assertNull(install(skin));
        assertTrue(SkinManager.isCurrentSkin(skin));

        Drawable drawable = ViewUtil.getDrawable(mApp, APP_DRAWABLE);
        // The skin's drawable implements NLWidgetIdReadable and reports the app resource id it
        // replaces.
        assertEquals(APP_DRAWABLE, ((NLWidgetIdReadable) drawable).getId());
        assertTrue(isSkinImage(drawable));
        // colors.xml maps "black" to 0xFF00FF00, and that value comes back for
        // android.R.color.black.
        assertEquals(0xFF00FF00, ColorUtil.getSkinColor(mApp, android.R.color.black));
    }

    @Test
    public void installRefusesMissingZipAndWrongMd5() throws Exception {
        SkinInfo missing = skin("none.zip", mMd5);
        Integer[] error = new Integer[1];
        // No zip is served at this path, so no file arrives and onError gets 105.
        assertNull(download(missing, error));
        assertEquals(Integer.valueOf(105), error[0]);
        // Installing a skin whose zip never arrived fails with 200.
        assertEquals(Integer.valueOf(200), install(missing));

        SkinInfo wrong = skin("blue.zip", "0123456789ABCDEF0123456789ABCDEF");
        download(wrong, null);
        // The zip downloads, but its MD5 differs from the SkinInfo's. Install fails with 202 and
        // the app's drawable stays in use.
        assertEquals(Integer.valueOf(202), install(wrong));
        assertFalse(isSkinImage(ViewUtil.getDrawable(mApp, APP_DRAWABLE)));
    }

    @Test
    public void nlViewRefreshesToSkinAndBack() throws Exception {
        FrameLayout root = new FrameLayout(mApp);
        NLImageView view = new NLImageView(mApp);
        root.addView(view);
        view.setImageResource(APP_DRAWABLE);
        // Before any install the view shows the app's own image.
        assertFalse(isSkinImage(view.getDrawable()));

        SkinInfo skin = skin("blue.zip", mMd5);
        download(skin, null);
        assertNull(install(skin));
        // refreshViews starts from the root, so the image view added to it picks up the installed
        // skin.
        SkinManager.refreshViews(root);
        assertTrue(isSkinImage(view.getDrawable()));
        // The holder keeps the app resource id, not an id from the skin.
        assertEquals(APP_DRAWABLE, view.getResHolder().getImageResId());

        // A text colour given at inflation takes the skin's state list, and keeps it over refreshes.
        NLTextView text = new NLTextView(mApp, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@android:color/black").build());
        root.addView(text);
        SkinManager.refreshViews(root);
        // The view is not pressed, so the state list's last item, which has no state, gives
        // 0xFF0000FF rather than the pressed 0xFFFF0000.
        assertEquals(0xFF0000FF, text.getCurrentTextColor());
        assertEquals(android.R.color.black, text.getResHolder().getTextColorSListId());

        // Turning the module off and refreshing brings back the app's image without deleting the
        // installed skin.
        SkinManager.setUseSkinModule(false);
        SkinManager.refreshViews(root);
        assertFalse(isSkinImage(view.getDrawable()));
    }

    /** The skin's image is 4 pixels wide, the app's is larger. */
    private static boolean isSkinImage(Drawable drawable) {
        // A drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap().getWidth() == 4;
    }

    private SkinInfo skin(String zipName, String md5) {
        // The id is always "blue"; only the zip name and md5 change. The port is the one the
        // server was given in setUp.
        return new SkinInfo("blue", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/skins/" + zipName, md5);
    }

    private File download(SkinInfo skin, final Integer[] error) throws InterruptedException {
        // One-element arrays let the anonymous subclass hand values out, because captured locals
        // must be effectively final.
        final File[] result = new File[1];
        SkinDownloadTask task = new SkinDownloadTask(mApp, skin) {
            @Override
            protected void onSuccess(File downloadedFile) {
                result[0] = downloadedFile;
                // Calling super keeps the task's own success handling, and likewise for errors
                // below.
                super.onSuccess(downloadedFile);
            }

            @Override
            protected void onError(Integer errorCode) {
                // error is null when the caller does not need the code.
                if (error != null) {
                    error[0] = errorCode;
                }
                super.onError(errorCode);
            }
        };
        // execute only starts the task; await waits until it stops running.
        task.execute();
        await(task);
        return result[0];
    }

    /** @return the install's error code, null on success */
    private Integer install(SkinInfo skin) throws InterruptedException {
        final Integer[] error = new Integer[1];
        SkinInstallTask task = new SkinInstallTask(mApp, skin) {
            @Override
            protected void onError(Integer flag) {
                error[0] = flag;
                super.onError(flag);
            }
        };
        task.execute();
        await(task);
        // Stays null if onError never ran, which the tests read as success.
        return error[0];
    }

    private static void await(BaseTask<?, ?> task) throws InterruptedException {
        // A 10-second deadline keeps a stuck task from hanging the test; the assert after the loop
        // then fails it.
        long end = System.currentTimeMillis() + 10000;
        while (task.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // Idling the main looper runs what has been posted to it, so callbacks the task
            // delivers there can fire between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(task.isRunning());
    }

    private static byte[] zip(File dir, String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the zip's central directory before
        // toByteArray reads the bytes.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(new File(dir, name).toPath()));
            }
        }
        return bytes.toByteArray();
    }
}
