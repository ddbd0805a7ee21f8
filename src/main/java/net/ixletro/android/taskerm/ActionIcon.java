/*
 * An icon is held as one Kind plus up to three strings, and their meaning depends on the kind:
 * name, pkg and cls. It also holds a tint and a mask flag. Every setter goes through set(), which
 * replaces the kind and all three strings together but leaves the tint and mask alone. Packing
 * writes only the fields that differ from their defaults, and the PackedObject constructor
 * restores those defaults, so a round trip keeps equals true. A Variable icon must be turned into
 * a concrete one with resolveIcon before drawing. getDrawable chooses a loader by kind, and the
 * bitmap and Uri helpers build on it.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;
import java.util.Objects;
import java.util.Set;

/**
 * An icon as tasks, scene elements, menu items and action arguments keep it: none, one of this
 * app's own drawables by name, an app's icon, a drawable of an icon pack, an image file, a content
 * URI, or a text with variables that names one of those when it is resolved. It packs to and from
 * a PackedObject, optionally with a tint colour and a mask flag.
 */
public class ActionIcon extends ElementParam {
    /**
     * The constant names are stored in packed objects and read back with valueOf, so renaming a
     * constant makes old stored icons fail to load.
     */
    private enum Kind { None, Builtin, App, Ipack, File, Uri, Variable }

    private static final String TYPE_NAME = "Img";

    /**
     * Starts as None, so the no-argument constructor gives an empty icon.
     */
    private Kind kind = Kind.None;
    // resource name, icon pack drawable name, file path, URI or variable text
    private String name = null;
    // app or icon pack package, and the app's activity class
    private String pkg = null;
    private String cls = null;
    /**
     * Zero means no tint, so a fully transparent tint colour can't be stored. getDrawable applies
     * a tint only to Builtin icons.
     */
    private int tint = 0;
    /**
     * The mask is packed, compared and hashed, but it plays no part in drawing here.
     */
    private boolean mask = false;

    public ActionIcon() {
    }

    public ActionIcon(PackedObject po) {
        // A null packed object leaves an empty icon with no tint.
        if (po != null) {
            // A missing kind reads as None, but an unknown kind name makes valueOf throw
            // IllegalArgumentException.
            kind = Kind.valueOf(po.getString("kind", Kind.None.name()));
            name = po.getString("name", null);
            pkg = po.getString("pkg", null);
            cls = po.getString("cls", null);
            tint = po.getInt("tint", 0);
            mask = po.getBoolean("mask", false);
        }
    }

    public ActionIcon(Resources res, int resId) {
        setFromResource(res, resId);
    }

    public ActionIcon(String resourceName) {
        setResourceName(resourceName, true);
    }

    public static String getTypeName() {
        return TYPE_NAME;
    }

    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(TYPE_NAME, 1);
        po.putString("kind", kind.name());
        // Fields left at their default are omitted, and the constructor's defaults restore them.
        // For example, tint 0 is not written and reads back as 0.
        if (name != null)
            po.putString("name", name);
        if (pkg != null)
            po.putString("pkg", pkg);
        if (cls != null)
            po.putString("cls", cls);
        if (tint != 0)
            po.putInt("tint", tint);
        if (mask)
            po.putBoolean("mask", true);
        return po;
    }

    /**
     * The context is not used; the result is the same as toPackedObject(0).
     */
    public PackedObject toDataNode(Context context) {
        return toPackedObject(0);
    }

    /**
     * All three strings are replaced together, so no pkg or cls is left over from an earlier kind.
     */
    private void set(Kind kind, String pkg, String cls, String name) {
        this.kind = kind;
        this.pkg = pkg;
        this.cls = cls;
        this.name = name;
    }

    /**
     * This is the only method that resets the tint and mask; every other setter keeps them.
     */
    public void clear() {
        set(Kind.None, null, null, null);
        tint = 0;
        mask = false;
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException for an id that does not exist.
     */
    public void setFromResource(Resources res, int resId) {
        set(Kind.Builtin, null, null, res.getResourceEntryName(resId));
    }

    // keepTint false drops the tint that the previous drawable had
    public void setResourceName(String resourceName, boolean keepTint) {
        set(Kind.Builtin, null, null, resourceName);
        if (!keepTint)
            tint = 0;
    }

    public void setApp(String packageName, String className) {
        set(Kind.App, packageName, className, null);
    }

    public void setComponent(String packageName, String className) {
        setApp(packageName, className);
    }

    public void setActivity(String packageName, String className) {
        setApp(packageName, className);
    }

    public void setIpack(String packageName, String drawableName) {
        set(Kind.Ipack, packageName, null, drawableName);
    }

    public void setFilePath(String path) {
        set(Kind.File, null, null, path);
    }

    public void setPath(String path) {
        setFilePath(path);
    }

    /**
     * Takes a file or content URI that the resolver can open; false leaves the icon as it was.
     */
    public boolean loadFrom(ContentResolver resolver, Uri uri) {
        // The stream is opened only to prove the URI can be read, then closed at once. Only the
        // location is stored, never the content.
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null)
                return false;
        } catch (Exception e) {
            Logger.logWarning("ActionIcon", "loadFrom: " + uri + ": " + e);
            return false;
        }
        // A file: URI is stored as a File path, so it behaves like an icon set with setFilePath.
        // Every other scheme keeps the whole URI string.
        if ("file".equals(uri.getScheme()))
            setFilePath(uri.getPath());
        else
            set(Kind.Uri, null, null, uri.toString());
        return true;
    }

    // a spec as a user or a variable gives it: a path, a URI, or a drawable name
    private static ActionIcon fromSpec(String spec) {
        ActionIcon icon = new ActionIcon();
        // A null or empty spec gives an empty icon.
        if (spec == null || spec.length() == 0)
            return icon;
        if (spec.startsWith(File.separator))
            icon.setFilePath(spec);
        else if (spec.contains("://"))
            icon.set(Kind.Uri, null, null, spec);
        else
            icon.setResourceName(spec, true);
        return icon;
    }

    public ActionIcon resolveIcon(Context context, Bundle vars) {
        // This returns the same object, not a copy, so a caller that changes the result changes
        // this icon.
        if (kind != Kind.Variable)
            return this;
        // The value of the variable text is parsed as a spec. The new icon has no tint and no
        // mask, whatever this icon held.
        return fromSpec(TaskerVariables.getValueWithBundle(context, name, vars));
    }

    public boolean isEmpty() { return kind == Kind.None; }
    public boolean isBlank() { return isEmpty(); }
    public boolean isUnset() { return isEmpty(); }
    public boolean isNone() { return isEmpty(); }
    public boolean isCleared() { return isEmpty(); }

    public boolean isResourceIcon() { return kind == Kind.Builtin; }
    public boolean isBuiltIn() { return isResourceIcon(); }
    public boolean isDefault() { return isResourceIcon(); }
    public boolean isLegacyResource() { return isResourceIcon(); }
    public boolean isResourceId() { return isResourceIcon(); }
    // this app's drawables follow the theme and take a tint; other images keep their colours
    public boolean isThemed() { return isResourceIcon(); }
    public boolean isTintable() { return isResourceIcon(); }
    // this app's drawables are drawn small, other images at full size
    public boolean usesSmallSize() { return isResourceIcon(); }

    public boolean hasComponent() { return kind == Kind.App; }
    // an app's icon changes with the app
    public boolean isDynamic() { return hasComponent(); }
    public boolean isIpackIcon() { return kind == Kind.Ipack; }
    public boolean isPackageDrawable() { return isIpackIcon(); }
    public boolean isFileIcon() { return kind == Kind.File; }
    public boolean isFile() { return isFileIcon(); }
    public boolean isVariable() { return kind == Kind.Variable; }
    public boolean isVariableSpecified() { return isVariable(); }

    public String getName() { return name; }
    public boolean hasName() { return name != null && name.length() > 0; }
    public String getResourceName() { return name; }
    public String getDrawableName() { return name; }
    public String getIpackName() { return name; }
    public String getIpackPackage() { return pkg; }
    public String getFilePath() { return name; }
    public String getPath() { return name; }
    public String getVarText() { return name; }
    public String getPackageName() { return pkg; }
    public String getClassName() { return cls; }
    public int getTint() { return tint; }
    public boolean hasMask() { return mask; }

    public String getText() {
        // For App, the text is package, separator and class, such as "a.b/a.b.Main". For every
        // other kind it is the name.
        return kind == Kind.App ? pkg + File.separator + cls : name;
    }

    // the name the icon goes by once it has been given the resource id
    public String getName(Resources res, int id) {
        // An empty or null name falls back to the resource entry name of the id.
        return hasName() ? name : res.getResourceEntryName(id);
    }

    public String getCacheName() {
        // For example, a Builtin icon named x with no tint gives "Builtin:null:null:x:0". The mask
        // is not part of the key.
        return kind + ":" + pkg + ":" + cls + ":" + name + ":" + tint;
    }

    // id of one of this app's drawables, 0 when there is none of that name
    public int getResourceId(Context context) {
        // getIdentifier looks the name up among drawables by its string and returns 0 when there
        // is no match.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public int getLegacyResourceId(Context context) {
        return getResourceId(context);
    }

    public int getResourceId() {
        try {
            // The name is looked up by reflection as a field of the compiled R.drawable class. A
            // missing field or a null name ends in an exception, which gives 0.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public Uri toUri(Context context) {
        switch (kind) {
            case Builtin:
                // Gives an android.resource URI built from this app's package and the drawable's
                // name.
                return Uri.parse("android.resource://" + context.getPackageName() + "/drawable/" + name);
            case Ipack:
                return IpackHelper.drawableUri(pkg, name);
            case File:
                return Uri.fromFile(new File(name));
            case Uri:
                return Uri.parse(name);
            default:
                return null;
        }
    }

    public Drawable getDrawable(Context context) {
        Drawable d = null;
        try {
            PackageManager pm = context.getPackageManager();
            switch (kind) {
                case Builtin: {
                    int id = getResourceId(context);
                    if (id != 0)
                        d = context.getResources().getDrawable(id, context.getTheme());
                    break;
                }
                case App:
                    // Without a class, the whole app's icon is used. A package that is not
                    // installed throws NameNotFoundException, which the catch below handles.
                    d = cls != null ? pm.getActivityIcon(new ComponentName(pkg, cls)) : pm.getApplicationIcon(pkg);
                    break;
                case Ipack: {
                    // The drawable is looked up in the icon pack's own resources and loaded with
                    // no theme.
                    Resources res = pm.getResourcesForApplication(pkg);
                    int id = res.getIdentifier(name, "drawable", pkg);
                    if (id != 0)
                        d = res.getDrawable(id, null);
                    break;
                }
                case File:
                    d = Drawable.createFromPath(name);
                    break;
                case Uri:
                    // try-with-resources closes the stream after decoding, even when decoding
                    // fails.
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(name))) {
                        d = Drawable.createFromStream(in, name);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure is logged with the cache name, and the method goes on with whatever
            // drawable it already had, usually null.
            Logger.logWarning("ActionIcon", "getDrawable: " + getCacheName() + ": " + e);
        }
        if (d != null && tint != 0 && isTintable()) {
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // copies of the same resource. SRC_IN keeps the drawable's alpha and replaces its
            // colours with the tint.
            d = d.mutate();
            d.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
        return d;
    }

    public Drawable loadDrawable(Context context) {
        return getDrawable(context);
    }

    public Drawable getDrawable(Context context, int width, int height) {
        Bitmap bitmap = getBitmap(context, width, height, "ActionIcon", false);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Draws the icon into a bitmap; with exactSize it fills width by height, else it keeps its
     * proportions within them. Null when the icon gives no drawable.
     */
    public Bitmap getBitmap(Context context, int width, int height, String tag, boolean exactSize) {
        Drawable d = getDrawable(context);
        if (d == null) {
            Logger.logWarning(tag, "no drawable for icon " + getCacheName());
            return null;
        }
        int w = width, h = height;
        int iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 and are stretched to the requested size.
        // For example, a 200 by 100 drawable asked for at 64 by 64 scales by min(0.32, 0.64) to 64
        // by 32.
        if (!exactSize && iw > 0 && ih > 0) {
            float scale = Math.min((float) width / iw, (float) height / ih);
            // The max with 1 keeps a very thin image from rounding down to a zero-sized bitmap.
            w = Math.max(1, Math.round(iw * scale));
            h = Math.max(1, Math.round(ih * scale));
        }
        // createBitmap throws IllegalArgumentException when a requested width or height is zero or
        // less and that size is used as it is.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap renderBitmap(Context context, int width, int height, String tag) {
        return getBitmap(context, width, height, tag, false);
    }

    public Bitmap loadBitmap(Context context, int width, int height, String tag) {
        return getBitmap(context, width, height, tag, false);
    }

    // what the icon refers to, for checking that it is still there
    public void collectRefs(Set<ItemRef> refs) {
        // None and Variable icons add no reference.
        switch (kind) {
            case Builtin:
                refs.add(new ItemRef(ItemRef.RefType.BuiltinIcon, name));
                break;
            case App:
                refs.add(new ItemRef(ItemRef.RefType.AppIcon, pkg));
                break;
            case Ipack:
                refs.add(new ItemRef(ItemRef.RefType.IpackIcon, pkg));
                break;
            case File:
                refs.add(new ItemRef(ItemRef.RefType.FileIcon, name));
                break;
            case Uri:
                refs.add(new ItemRef(ItemRef.RefType.URIIcon, name));
                break;
            default:
                break;
        }
    }

    // the packages that the icon is taken from
    public void collectPackages(Set<ItemRef> out) {
        // Only App and Ipack icons depend on another package; other kinds add nothing.
        if (kind == Kind.App)
            out.add(new ItemRef(ItemRef.RefType.AppIcon, pkg));
        else if (kind == Kind.Ipack)
            out.add(new ItemRef(ItemRef.RefType.IpackIcon, pkg));
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof ActionIcon))
            return false;
        ActionIcon other = (ActionIcon) o;
        // All six fields are compared, the same ones hashCode uses. The mask counts here even
        // though the cache name leaves it out.
        return kind == other.kind && tint == other.tint && mask == other.mask && Objects.equals(name, other.name)
                && Objects.equals(pkg, other.pkg) && Objects.equals(cls, other.cls);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, name, pkg, cls, tint, mask);
    }
}
