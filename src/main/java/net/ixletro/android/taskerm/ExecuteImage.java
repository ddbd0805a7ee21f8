/*
 * Runs the Image actions against a single image buffer held by ExecuteService. Load Image and Take
 * Screenshot work without a loaded image. Every other action needs one: Save Image writes the
 * buffer out, and the editing actions read it, build a new Bitmap and put that back in its place.
 * Every failure goes through fail(), which logs the message, sets %errmsg and fills the action's
 * error text if it is still empty.
 */
package net.ixletro.android.taskerm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;

import java.io.File;

/**
 * The built-in actions of the Image category, run for ExecuteService: Load Image puts a picture in
 * the service's image buffer, Crop, Flip, Rotate, Resize and Filter change the buffer, Save Image
 * writes it to a file; Take Screenshot writes a picture of the screen to a file. A failure goes to the task's %errmsg and the action's error text.
 */
final class ExecuteImage {

    private static final String TAG = "EI";

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;
    private final String name;

    ExecuteImage(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
        this.name = action.getName();
    }

    Action.ActionResult run() throws Exception {
        int code = action.getCode();
        // Load and Take Screenshot are checked before the buffer test, so they never need an image
        // already loaded.
        if (code == 188) return load();
        if (code == 176) return takeScreenshot();
        if (!ExecuteService.hasImageBuffer()) return fail("no image loaded");
        if (code == 187) return save();
        // The edits below never change this Bitmap in place; each builds a new one as out, which
        // then replaces the buffer.
        Bitmap in = ExecuteService.getImageBuffer(true), out;
        int w = in.getWidth(), h = in.getHeight();
        switch (code) {
            case 189: { // Crop: percentages of the width and height cut from each side
                // Percentages are applied with integer division. For example, w=200, left 10 and
                // right 20 give left=20 and right=40, leaving a width of 140.
                int left = w * arg(0) / 100, right = w * arg(1) / 100, top = h * arg(2) / 100, bottom = h * arg(3) / 100;
                // Stops createBitmap from being asked for a zero or negative width or height when
                // the cut sides meet or overlap.
                if (left + right >= w || top + bottom >= h) return fail("nothing left after the crop");
                out = Bitmap.createBitmap(in, left, top, w - left - right, h - top - bottom);
                break;
            }
            case 190: { // Flip: horizontal or vertical
                Matrix m = new Matrix();
                // Choice 0 mirrors across the vertical axis (x scaled by -1); any other choice
                // mirrors top to bottom.
                if (arg(0) == 0) m.preScale(-1, 1);
                else m.preScale(1, -1);
                out = Bitmap.createBitmap(in, 0, 0, w, h, m, false);
                break;
            }
            case 191: { // Rotate: left or right by the degrees chosen
                int i = arg(1);
                // Argument 1 is an index into the degree labels, so it is bounds-checked before
                // the label is parsed as a number.
                if (i < 0 || i >= ActionInfoUtil.ROTATE_DEGREE_NAMES.length) return fail("unknown angle");
                float degrees = Float.parseFloat(ActionInfoUtil.ROTATE_DEGREE_NAMES[i]);
                Matrix m = new Matrix();
                // Choice 0 turns left, using negative degrees. Because createBitmap is given the
                // matrix, the result takes the rotated bounding box, so a 90-degree turn swaps the
                // width and the height.
                m.setRotate(arg(0) == 0 ? -degrees : degrees);
                out = Bitmap.createBitmap(in, 0, 0, w, h, m, true);
                break;
            }
            case 193: { // Resize: to the width and height; one left out keeps the aspect ratio
                int nw = arg(0), nh = arg(1);
                // A width or height of zero or less means "left out". When one is left out, it is
                // worked out from the other below.
                if (nw <= 0 && nh <= 0) return fail("no width or height given");
                // Keeps the aspect ratio. For example, 400x300 with nh=150 gives nw = 400*150/300
                // = 200. Math.max keeps a tiny result from reaching 0.
                if (nw <= 0) nw = Math.max(1, w * nh / h);
                if (nh <= 0) nh = Math.max(1, h * nw / w);
                out = Bitmap.createScaledBitmap(in, nw, nh, true);
                break;
            }
            case 185: out = filter(in); break;
            default: return fail("no runner for this action");
        }
        // Reached when filter() returns null, for example because the mode is unknown.
        if (out == null) return fail("the image could not be changed");
        ExecuteService.setImageBuffer(out);
        return Action.ActionResult.OK;
    }

    private int arg(int i) {
        // Every numeric argument here goes through the service's getIntParam for this action.
        return service.getIntParam(action, i);
    }

    /** Filter: the modes of ActionInfoUtil's labels, each a BitmapUtils filter with the value. */
    private Bitmap filter(Bitmap in) {
        int value = arg(1);
        switch (arg(0)) {
            // The value argument is passed to every filter except grayscale. The channel indexes
            // follow the line comments: 3 blue, 2 green, 1 red, 0 alpha.
            case 0: return BitmapUtils.threshold(in, value);                 // black and white
            case 1: return BitmapUtils.adjustChannel(in, 3, false, value);   // enhance blue
            case 2: return BitmapUtils.adjustChannel(in, 2, false, value);   // enhance green
            case 3: return BitmapUtils.adjustChannel(in, 1, false, value);   // enhance red
            case 4: return BitmapUtils.toGrayscale(in);
            case 5: return BitmapUtils.adjustChannel(in, 0, true, value);    // set alpha
            default: return null;
        }
    }

    /** Load Image: a file (relative to the external storage) or a URI, scaled down to the maximum
     *  dimension if one is given, turned as its EXIF orientation says if asked. */
    private Action.ActionResult load() throws Exception {
        // the source is an image argument (its file or URI), or text where the argument is text
        ActionIcon image = (action.getArgType(0) == 1) ? null : action.getImageArg(0).resolveIcon(service, e.vars);
        // An image argument with no name gives an empty source, which then goes down the file
        // branch.
        String source = (image == null) ? ExecuteService.getArgument(service, 0, action, e.vars) : image.hasName() ? image.getText() : "";
        Bitmap b;
        String path = null;
        // A colon marks a URI such as content: or file:. A leading slash forces a plain path even
        // if it contains a colon.
        if (source.contains(":") && !source.startsWith("/")) {
            b = BitmapUtils.loadFromUri(service, Uri.parse(source), -1, -1, 0, name);
            // Only file URIs keep a path. For other URIs the EXIF rotation below is skipped,
            // because it needs a path.
            if ("file".equals(Uri.parse(source).getScheme())) path = Uri.parse(source).getPath();
        } else {
            File f = service.getSDPath(source, name, false, true, true);
            if (f == null) return fail("no such file: " + source);
            path = f.getPath();
            b = BitmapUtils.readSdBitmap(path, -1, -1);
        }
        if (b == null) return fail("can't read an image from " + source);
        int max = arg(1);
        // Only scales down, and only when a maximum above 0 is given. For example, 4000x3000 with
        // max 1000 gives scale 0.25, and the result is 1000x750.
        if (max > 0 && Math.max(b.getWidth(), b.getHeight()) > max) {
            float scale = (float) max / Math.max(b.getWidth(), b.getHeight());
            b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)), Math.max(1, Math.round(b.getHeight() * scale)), true);
        }
        // Uses a different BitmapUtils class, from the bitmap package, and runs after the scaling.
        if (action.getBoolArg(2).isTrue() && path != null) b = com.fenvolia.taskerm.bitmap.BitmapUtils.rotateByExif(b, path);
        ExecuteService.setImageBuffer(b);
        return Action.ActionResult.OK;
    }

    /** Save Image: the buffer into the file, in the format its extension names, at the quality
     *  given; the buffer is emptied after if asked. */
    private Action.ActionResult save() {
        File f = service.getSDPath(ExecuteService.getArgument(service, 0, action, e.vars), name, false, false, false);
        if (f == null) return fail("no file given");
        int quality = arg(1);
        // Creates any missing parent folders, so a new path inside a new folder can be written.
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        // The format follows the file's extension. A quality of 0 or less falls back to 85.
        if (!BitmapUtils.writeBitmapToFile(ExecuteService.getImageBuffer(true), f, BitmapUtils.formatForFile(f), quality <= 0 ? 85 : quality))
            return fail("can't write " + f);
        // Clearing the buffer after the write means later editing actions fail with "no image
        // loaded" until a new Load.
        if (action.getBoolArg(2).isTrue()) ExecuteService.setImageBuffer(null);
        return Action.ActionResult.OK;
    }

    /** Take Screenshot: a picture of the screen (ScreenCapture, with the user's consent) into the file, in the gallery if asked. */
    private Action.ActionResult takeScreenshot() {
        File f = service.getSDPath(ExecuteService.getArgument(service, 0, action, e.vars), name, false, false, false);
        if (f == null) return fail("no file given");
        // blockingGet holds this action's thread until the capture request finishes or is refused.
        Result shot = new ScreenshotRequest().run(service).blockingGet();
        if (!shot.isSuccess()) return fail(shot.getErrorMessage());
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        // On success the payload is cast straight to Bitmap, and the screenshot is always written
        // at quality 100.
        if (!BitmapUtils.writeBitmapToFile((Bitmap) ((GenericResult<?, ?>) shot).getPayload(), f, BitmapUtils.formatForFile(f), 100))
            return fail("can't write " + f);
        // Optionally asks the media scanner to index the new file so it shows up in the gallery.
        if (action.getBoolArg(1).isTrue()) MediaScanHelper.scanFile(service, f);
        return Action.ActionResult.OK;
    }

    private Action.ActionResult fail(String msg) {
        Logger.logWarning(TAG, name + ": " + msg);
        TaskerVariables.storeValueInternal(service, "%errmsg", msg, true, e.vars, name);
        // Only the first failure message is kept in the error text. %errmsg, however, is
        // overwritten on each call.
        if (err.length() == 0) err.append(msg);
        return Action.ActionResult.Err;
    }
}
