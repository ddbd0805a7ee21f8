/*
 * Runs the image actions against ExecuteService's static image buffer: loading fills it, crop,
 * resize, flip, rotate and filter replace it, and save writes it to a file and empties it. The
 * buffer is static and outlives a run, so setUp clears it first and later runs in a test build on
 * what earlier ones left. NATIVE graphics mode makes Bitmap pixels, PNG compression and decoding
 * real, so pixel values can be asserted. image() builds tiny bitmaps pixel by pixel, and
 * assertColour compares channels with a tolerance. The screenshot test answers the consent screen
 * from run.whileRunning while the action waits.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;

import com.fenvolia.taskerm.action.TaskRun;
import com.fenvolia.taskerm.genericaction.ActivityGenericActionForResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/** The Image category's built-in actions, each run as a task through ExecuteService on its image buffer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExecuteImageTest {

    private final File sd = Environment.getExternalStorageDirectory();
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
        // Starts each test with no image, which the first save in loadCropResizeAndSaveAnImageFile
        // relies on to fail.
        ExecuteService.setImageBuffer(null);
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** A bitmap of the colours given, one row a string of them. */
    private static Bitmap image(int[]... rows) {
        // The width comes from the first row and the height from the number of rows; other rows
        // are expected to be as long.
        Bitmap b = Bitmap.createBitmap(rows[0].length, rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length; x++) b.setPixel(x, y, rows[y][x]);
        return b;
    }

    private void runOk(Action a) {
        run.run(a);
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    private static void assertColour(int r, int g, int b, int pixel) {
        String at = Integer.toHexString(pixel);
        // A tolerance of 8 per channel absorbs rounding in the filters; the pixel in hex is the
        // failure message.
        assertEquals(at, r, Color.red(pixel), 8);
        assertEquals(at, g, Color.green(pixel), 8);
        assertEquals(at, b, Color.blue(pixel), 8);
    }

    private static Bitmap buffer() {
        return ExecuteService.getImageBuffer(false);
    }

    @Test
    public void loadCropResizeAndSaveAnImageFile() throws Exception {
        run.run(action(187, "img/out.png", 90, true));
        assertEquals(Action.ActionResult.Err, run.result());     // nothing loaded yet
        // A 40x20 picture, red on the left half and blue on the right, served as PNG bytes from a
        // content URI through the shadow content resolver.
        Bitmap in = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) for (int y = 0; y < 20; y++) in.setPixel(x, y, Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        in.compress(Bitmap.CompressFormat.PNG, 100, png);
        String gallery = "content://media/external/images/media/7";
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(Uri.parse(gallery), () -> new ByteArrayInputStream(png.toByteArray()));

        // A maximum dimension of 0 keeps the original size.
        runOk(action(188, gallery, 0, false));
        assertEquals(40, buffer().getWidth());
        assertEquals(Color.RED, buffer().getPixel(0, 0));
        // The longer side 40 becomes 20, so 40x20 becomes 20x10.
        runOk(action(188, gallery, 20, false));                   // scaled to the maximum dimension
        assertEquals(20, buffer().getWidth());
        assertEquals(10, buffer().getHeight());

        runOk(action(188, gallery, 0, false));
        // Cropping 50 percent from the left and 25 from the bottom of 40x20 leaves 20x15, whose
        // top-left pixel is from the blue half.
        runOk(action(189, 50, 0, 0, 25));                         // the left half and the bottom quarter off
        assertEquals(20, buffer().getWidth());
        assertEquals(15, buffer().getHeight());
        assertEquals(Color.BLUE, buffer().getPixel(0, 0));
        // 20x15 resized to width 10 gives height 15 * 10 / 20 = 7.5, which comes out as 7.
        runOk(action(193, 10, 0));                                // the height keeps the aspect ratio
        assertEquals(10, buffer().getWidth());
        assertEquals(7, buffer().getHeight());

        runOk(action(187, "img/out.png", 90, true));
        assertFalse(ExecuteService.hasImageBuffer());             // deleted from memory after
        Bitmap saved;
        try (FileInputStream f = new FileInputStream(new File(sd, "img/out.png"))) {
            saved = BitmapFactory.decodeStream(f);
        }
        assertEquals(10, saved.getWidth());
        // The saved 10x7 PNG is still all blue.
        assertEquals(Color.BLUE, saved.getPixel(5, 3));
        run.run(action(188, "img/gone.png", 0, false));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void flipRotateAndFilterChangeTheBuffer() {
        int grey = Color.rgb(100, 100, 100);
        // One row holding red then grey.
        ExecuteService.setImageBuffer(image(new int[]{ Color.RED, grey }));
        // After the horizontal flip the row reads grey, red.
        runOk(action(190, 0));                                    // horizontal
        assertEquals(grey, buffer().getPixel(0, 0));
        // Turning the 2x1 row right makes it 1x2, with the former left pixel, grey, on top and red
        // below.
        runOk(action(191, 1, 1));                                 // right, 90 degrees
        assertEquals(1, buffer().getWidth());
        assertEquals(grey, buffer().getPixel(0, 0));
        assertEquals(Color.RED, buffer().getPixel(0, 1));
        // The vertical flip swaps them to red over grey; turning by 180 below swaps them back.
        runOk(action(190, 1));                                    // vertical
        assertEquals(Color.RED, buffer().getPixel(0, 0));
        runOk(action(191, 0, 3));                                 // left, 180 degrees
        assertEquals(grey, buffer().getPixel(0, 0));

        runOk(action(185, 3, 100));                               // enhance red
        // Enhancing red by 100 lifts grey's red from 100 to 200, and pure red stays at 255 as the
        // channel is capped.
        assertColour(200, 100, 100, buffer().getPixel(0, 0));
        assertColour(255, 0, 0, buffer().getPixel(0, 1));
        // The threshold is on R+G+B: 200+100+100 = 400 reaches 350 and turns white, while 255+0+0
        // = 255 falls short and turns black.
        runOk(action(185, 0, 350));                               // black and white at R+G+B 350
        assertEquals(Color.WHITE, buffer().getPixel(0, 0));
        assertEquals(Color.BLACK, buffer().getPixel(0, 1));
        // An unknown filter fails and leaves the buffer in place.
        run.run(action(185, 9, 1));
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(ExecuteService.hasImageBuffer());
    }

    @Test
    public void loadImageTakesTheFileOfItsImageArgument() throws Exception {
        File png = new File(sd, "img/red.png");
        png.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            image(new int[]{ Color.RED, Color.RED }).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActionIcon source = new ActionIcon();                     // the editor's image argument, holding a file
        source.setFilePath(png.getPath());
        // The path argument is null and is replaced with the ActionIcon, so the file must come
        // from the image argument.
        Action load = action(188, null, 0, false);
        load.setArg(0, source);
        runOk(load);
        assertEquals(Color.RED, buffer().getPixel(1, 0));
    }

    @Test
    public void setAlphaShowsInTheBufferAndTheSavedPng() {
        ExecuteService.setImageBuffer(image(new int[]{ Color.RED }));
        // Alpha 100 is 0x64, so opaque red 0xffff0000 becomes 0x64ff0000, and the saved PNG keeps
        // it.
        runOk(action(185, 5, 100));                               // set alpha
        assertEquals(0x64ff0000, buffer().getPixel(0, 0));
        runOk(action(187, "img/alpha.png", 100, true));
        assertEquals(0x64ff0000, BitmapFactory.decodeFile(new File(sd, "img/alpha.png").getPath()).getPixel(0, 0));
    }

    @Test
    public void takeScreenshotAsksConsentThroughScreenCapture() {
        // One-element arrays so the lambda can store what it sees.
        android.app.Activity[] host = {null};
        Intent[] prompt = {null};
        // The lambda returns early until there is something to do: it takes the activity the
        // action starts, builds it as the host, and answers the consent request with
        // RESULT_CANCELED.
        run.whileRunning = () -> {
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (start != null) host[0] = Robolectric.buildActivity(ActivityGenericActionForResult.class, start).setup().get();
            ShadowActivity.IntentForResult asked = host[0] == null ? null : shadowOf(host[0]).getNextStartedActivityForResult();
            // the host's own start may be listed among those for a result too: the prompt is the other
            if (asked == null || asked.intent.getComponent().getClassName().equals(ActivityGenericActionForResult.class.getName())) return;
            prompt[0] = asked.intent;
            shadowOf(host[0]).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
        };
        run.run(action(176, "shots/s.png", true));
        // The consent screen shown must be the platform's own screen capture intent, and declining
        // it gives the error below.
        assertEquals(((MediaProjectionManager) RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent(), prompt[0].getComponent());
        assertEquals("no consent to capture the screen", run.error());
    }
}
