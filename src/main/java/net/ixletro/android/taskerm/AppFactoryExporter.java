/*
 * Builds the command script and file bundle that drive an external factory app to turn project 0
 * of a TaskerDataStore into a standalone signed APK. It also answers permission, feature and
 * version questions about such exports. createExportIntent is the entry point: it scans the
 * project for needed variables, item references, scripts and fonts, then appends commands in a
 * fixed order: unpack into bld, wipe and replace icons, prune files, build a stub resource tree,
 * store project data, write and compile a manifest, store scripts and fonts, then package, sign
 * and align. Text files travel compressed in a Bundle keyed by their target path, and the command
 * lines go to a cache file passed by content URI. collectManifestComponents is the shared rule
 * table that maps referenced actions, states, events and variables to manifest components,
 * permissions and hardware features; getPermissions and getHardwareFeatures reuse it with
 * throwaway collections.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.globalaction.ActionInfo;
import com.fenvolia.taskerm.globalaction.ActionInfoFinder;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.spawn.ManifestColorResolver;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.FileUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppFactoryExporter {

    /**
     * Built-in icon names kept on every export whatever the project uses. createExportIntent
     * merges them into the set from getBuiltinIconNames, so addIconWipes never empties their
     * drawable files and convertDrawables never treats them as free slots to overwrite.
     */
    private static final String[] builtinIconNames = {
            "cust_transparent",
            "cust_warning",
            "mw_hardware_security",
            "hd_content_remove",
            ButtonElement.backgroundResName,
            "cust_scrubber_normal",
            "mw_editor_format_list_numbered",
    };

    /**
     * Density- and version-qualified resource directories whose files addIconWipes empties unless
     * the same file name was kept in plain drawable. getIconDirEntries looks each one up and falls
     * back to the name plus "-v4" when the plain directory has no entries in the APK listing.
     */
    private static final String[] iconDirNames = {
            "drawable-hdpi", "drawable-xhdpi", "drawable-xxhdpi", "drawable-xxxhdpi",
            "drawable-hdpi-v21", "drawable-xhdpi-v21", "drawable-xxhdpi-v21", "drawable-xxxhdpi-v21",
            "mipmap-mdpi", "mipmap-hdpi", "mipmap-xhdpi", "mipmap-xxhdpi", "mipmap-xxxhdpi",
            "drawable-watch-v20",
            "mipmap-anydpi-v26"
    };

    /**
     * Layout file names spared by the blanket layout deletion in addPruneCommands; every other
     * file under res/layout is deleted. proxycamera.xml and scene_list_item.xml can still be
     * deleted afterwards by their own project checks further down that method.
     */
    private static final String[] layoutFileNames = {
            "proxycamera.xml",
            "scene_list_item.xml",
            "toastwithimage.xml",
            "js_prompt.xml",
            "activity_pick_location.xml",
            "radio_dialog_item.xml",
            "multiple_select_dialog_item.xml"
    };

    /**
     * Animation files that addPruneCommands always adds to the needed set, so they survive every
     * export.
     */
    private static final String[] fadeAnimFiles = {
            "fadein.xml",
            "fadeout.xml"
    };

    /**
     * Animation files kept only when action 57 is referenced; otherwise they fall into the general
     * anim deletion with any other name not in the needed set.
     */
    private static final String[] moveAnimFiles = {
            "movedown.xml",
            "moveleft.xml",
            "moveright.xml",
            "moveup.xml"
    };

    /**
     * Paths relative to the unpacked build directory that addPruneCommands always queues for
     * deletion. The manifest can go because a newly compiled one is extracted into the build
     * directory later in createExportIntent.
     */
    private static final String[] factoryExcludedPaths = {
            "META-INF",
            "keys",
            "lib",
            "res" + File.separator + "drawable-land",

            "AndroidManifest.xml",
            "assets" + File.separator + "about.html",
            "assets" + File.separator + "licences.html",
            "res" + File.separator + "xml/appwidget_countdown_info.xml",
            "res" + File.separator + "xml/appwidget_info.xml",

            "res" + File.separator + "layout-land",
            "res" + File.separator + "layout-land-hdpi",
            "res" + File.separator + "layout-hdpi",
    };

    /**
     * Res-relative placeholder PNG. addResourceCommands copies it from bld/res as the content of
     * every PNG in the stub resource tree. cust_transparent is also in builtinIconNames, so this
     * file is never emptied by the icon wipe that runs before it is read.
     */
    private static final String defaultIconPath = "drawable" + File.separator + "cust_transparent.png";


    /**
     * Returns names relative to res/anim/, for example "res/anim/fadein.xml" becomes "fadein.xml".
     * That lets them be compared directly with the names from getResourceNames and the two anim
     * arrays.
     */
    private static List<String> listAnimEntries(final List<String> allEntries) {
        return filterPrefixed(allEntries, joinPath("res", "anim" + File.separator), true);
    }

    /**
     * Returns an explicit Intent for the factory app, or null when the command file cannot be
     * written. Only project 0 is exported. The call changes taskerData: SL4A script parameters are
     * renamed and "b" image arguments are rewritten to icon URIs before the project XML is
     * serialised, so callers should pass a store they can alter, such as one from
     * createExportProject. The four keystore arguments are passed unchanged to both signing
     * commands.
     */
    public static Intent createExportIntent(
            Context context, TaskerDataStore taskerData,
            String keystoreName, String keystorePassword,
            String privateKeyAlias, String privateKeyPassword) {

        PackageManager pm = context.getPackageManager();

        final Resources res = context.getResources();

        final Project projectToExport = taskerData.getProject(0);

        final String targetPackageName =
                projectToExport.getVariableMap().getPackageName();
        final boolean isDebug =
                projectToExport.getVariableMap().isDebug();

        taskerData.recalcReferencedTasks();

        // Built-in variable names the project needs. Many rules in collectManifestComponents,
        // isAccessibilityNeeded and needsNotificationListener test membership in this set, so an
        // omission here silently drops permissions and services.
        Set<String> neededVariables =
                taskerData.scanVariables(pm, 0, true);

        // Item references of the exported project. They feed both the built-in icon scan below and
        // collectManifestComponents.
        final Set<ItemRef> projectItemRefs =
                projectToExport.getItemRefs(pm, taskerData);

        // Union of the project's built-in icons, their base forms, and the fixed builtinIconNames
        // list. Any drawable whose file name starts with one of these plus a dot survives the
        // wipe.
        Set<String> allNeededIconNames = getBuiltinIconNames(context, projectItemRefs);
        for (String icon : builtinIconNames)
            allNeededIconNames.add(icon);

        // Entry names of this app's installed APK. All resource decisions below (wipes, prunes,
        // the stub resource tree) are made against this listing, with paths such as
        // "res/drawable/x.png".
        final List<String> allAppEntries = ArchiveUtil.listEntries(new File(context.getPackageCodePath()));
        final List<String> allAppResEntries = filterResPaths(allAppEntries);

        // Drawable, drawable-v21, density and layout lists hold names relative to their directory.
        // Only allAppResEntries keeps the full "res/..." form.
        final List<String> resDrawableEntries = filterDrawablePaths(allAppResEntries);

        final List<String> resDrawableV21Entries = filterDrawableV21Paths(allAppResEntries);

        final HashMap<String, List<String>> entriesForIconDirs = getIconDirEntries(allAppResEntries);

        final List<String> resLayoutEntries = filterLayoutPaths(allAppResEntries);

        // Collects SL4A script names and, as a side effect, rewrites each action parameter to the
        // package-prefixed form. storeProjectData runs later, so the stored project XML holds the
        // prefixed names, while the returned list keeps the originals used to find the files on
        // storage.
        List<String> sl4aFiles = prefixProjectNames(taskerData, targetPackageName);

        final List<String> jsFiles = getTaskNames(taskerData);

        final List<String> fontFiles = collectFontPaths(taskerData);

        final int minimumSdkVersion =
                projectToExport.getVariableMap().getMinSdk();


        // commands holds one encoded line per step in execution order. fileBundle holds compressed
        // file contents keyed by the same target paths that the "f" commands name, so the two must
        // be passed together.
        ArrayList<String> commands = new ArrayList<>();
        Bundle fileBundle = new Bundle();


        // The first line of every script is this "b" command.
        addCommand(commands, 'b', "i");


        // Each "+" line carries only a step label. The commands after it do the work, so labels
        // can be added or reworded without changing behaviour here.
        addCommand(commands, '+', "prepare directory");
        // "d" is the command the prune helpers use for deletions, and "n" the one
        // addResourceCommands issues once per new directory. Both receive bld and tmp, so every
        // export starts from freshly emptied working directories.
        addCommand(commands, 'd', "bld", "tmp");
        addCommand(commands, 'n', "bld", "tmp");

        final String tmpTaskerApkPath =
                joinPath("tmp", "Tasker.apk");

        addCommand(commands, '+', "unpack factory assets");

        // The factory asset is extracted to tmp and then unpacked into bld. Every later path in
        // this method is relative to bld or tmp.
        addCommand(commands, 't', "Tasker.apk", tmpTaskerApkPath);

        addCommand(commands, '+', "decompress factory assets");
        addCommand(commands, 'u', tmpTaskerApkPath, "bld");


        addCommand(commands, '+', "shrink unneeded files");

        // Wipes run before the conversion step on purpose. convertDrawables copies new images onto
        // slot files that were just emptied here, and reversing the order would blank the
        // converted icons.
        addIconWipes(commands, res, "bld", resDrawableEntries, resDrawableV21Entries, entriesForIconDirs, allNeededIconNames);

        addCommand(commands, '+', "convert drawables to builtin");
        // Besides queuing copy commands, this rewrites "b" image arguments in taskerData's actions
        // to icon URIs. It must run before storeProjectData so the stored XML refers to the
        // built-in slots.
        convertDrawables(commands, context, taskerData, projectToExport, "bld", resDrawableEntries, resDrawableV21Entries, allNeededIconNames);

        addCommand(commands, '+', "pre-prune package files");

        // Queues "d" commands for excluded paths, unused languages, layouts, animations and
        // optional XML files inside bld.
        addPruneCommands(commands, res, pm,
                taskerData,
                neededVariables,
                minimumSdkVersion,
                allAppEntries,
                resLayoutEntries,
                "bld");

        addCommand(commands, '+', "generate resource sources");


        // Root of the stub resource tree passed as -S to the manifest compile step. It mirrors
        // every res directory of the APK listing with placeholder content.
        final String resSrcPath = joinPath("tmp", "res.src");

        addResourceCommands(commands, allAppResEntries, "bld",
                resSrcPath,
                joinPath(joinPath("bld", "res"), defaultIconPath));

        // These two directories are removed from the stub tree after it is filled and before the
        // manifest compile that reads it.
        addCommand(commands, 'd', joinPath(resSrcPath, "drawable-watch-v20"));
        addCommand(commands, 'd', joinPath(resSrcPath, "mipmap-anydpi-v26"));


        addCommand(commands, '+', "store project data");

        // Runs after convertDrawables and prefixProjectNames, so their edits to taskerData are
        // included in kid/data.xml. The XML itself travels in fileBundle.
        storeProjectData(
                context,
                commands, fileBundle, taskerData, "bld");

        addCommand(commands, '+', "write source manifest");

        final String sourceManifestPath = joinPath("tmp", "AndroidManifest.xml");

        // Empty collections that collectManifestComponents appends to. The hardware-features set
        // is passed as a fresh HashSet and discarded, because only the component and permission
        // lists are used for the manifest.
        ArrayList<String> activities = new ArrayList<>();
        ArrayList<String> services = new ArrayList<>();
        ArrayList<String> staticReceivers = new ArrayList<>();
        Set<String> permissions = new HashSet<>();
        ArrayList<String> scanActivityActions = new ArrayList<>();

        collectManifestComponents(
                context,
                taskerData,
                isDebug,
                neededVariables,
                projectItemRefs,
                activities,
                services,
                staticReceivers,
                permissions,
                new HashSet<>(),
                scanActivityActions,
                sl4aFiles);


        // collectManifestComponents always adds ExecuteService and MonitorService, so services is
        // never empty here and the install location written into the manifest header is always
        // "internalOnly".
        final String storageMode = getStorageMode(services);

        // The assembled manifest text is stored compressed in fileBundle under sourceManifestPath
        // via an "f" command rather than written by a "w" command.
        buildManifestCommands(context,
                taskerData,
                commands,
                fileBundle,
                res,
                projectToExport,
                sourceManifestPath,
                storageMode,
                projectToExport.getName(),
                projectToExport.getIcon(),
                permissions,
                activities,
                services,
                staticReceivers,
                scanActivityActions);

        addCommand(commands, '+', "create binary manifest");

        final String apkManifestPath = joinPath("tmp", "manifest.apk");
        final String androidPlatformJarPath = joinPath("tmp", "android.jar");

        // The platform jar is extracted to tmp so the compile step below can reference it with -I.
        addCommand(commands, 't', "android.jar", androidPlatformJarPath);

        // aapt-style package command: -F names the output APK, -M the source manifest, -I the
        // platform jar, -S the stub resource directory and -J the generated-source directory. All
        // paths carry a "basedir" prefix. The last two arguments name files for standard output
        // and error. Only the compiled manifest is used from the result.
        addCommand(commands, 'a',
                AppUtil.joinWithSeparatorArray(" ", new String[]{
                        "p",
                        "-F", joinPath("basedir", apkManifestPath),
                        "-M", joinPath("basedir", sourceManifestPath),
                        "-I", joinPath("basedir", androidPlatformJarPath),
                        "-S", joinPath("basedir", resSrcPath),
                        "-J", joinPath("basedir", "tmp")
                }),
                joinPath("tmp", "aapt.manifest.out"),
                joinPath("tmp", "aapt.manifest.err"));

        addCommand(commands, '+', "access new manifest");
        // Extracts just AndroidManifest.xml from manifest.apk into bld, replacing the manifest
        // that factoryExcludedPaths removed.
        addCommand(commands, 'u', apkManifestPath, "bld", "AndroidManifest.xml");

        addCommand(commands, '+', "post-prune package files");
        // The kid/manifest fragments in bld are no longer needed once the manifest is compiled, so
        // they are deleted before packaging.
        addDeleteCommandsForManifest(commands, "bld");

        addCommand(commands, '+', "store SL4A scripts");
        // SL4A storage is skipped entirely for an empty list. The JavaScript and font steps always
        // create their asset directories, even when they have nothing to store.
        if (sl4aFiles.size() > 0)
            storeSl4aScripts(commands, fileBundle, sl4aFiles, targetPackageName, "bld");

        addCommand(commands, '+', "store JavaScripts");
        storeJavaScripts(commands, fileBundle, jsFiles, "bld");

        addCommand(commands, '+', "store Typefaces");
        storeFonts(commands, fileBundle, fontFiles, "bld");

        addCommand(commands, '+', "package APK");

        final String unsignedApkPath = joinPath("bld", "unsigned.apk");
        // Packages the whole bld directory, now holding the compiled manifest, pruned resources
        // and stored assets, into bld/unsigned.apk.
        addCommand(commands, 'a',
                AppUtil.joinWithSeparatorArray(" ", new String[]{
                        "p",
                        "-F", joinPath("basedir", unsignedApkPath),
                        joinPath("basedir", "bld")
                }),
                joinPath("tmp", "aapt.pack.out"),
                joinPath("tmp", "aapt.pack.err"));


        addCommand(commands, '+', "sign APK");
        // The output directory on external storage. It is given full permissions because the
        // separate factory app writes the final APK into it.
        File outputPath = AppUtil.getExternalFile("factory/kids", true);

        FileUtils.setFullPermissions(outputPath);
        // The output name is built from project name, version number and ".apk", then sanitised.
        // For example, project "Clock" version 3 gives "Clock.3.apk" before sanitizeName.
        final String outputName = AppUtil.sanitizeName(
                projectToExport.getName() + "." +
                        projectToExport.getVariableMap().getVersionNumber() +
                        ".apk"
        );

        // Despite its variable name, this is bld/unaligned.apk: the signed but not yet aligned
        // file that the align step below reads.
        String alignedApkPath = joinPath("bld", "unaligned.apk");

        // The "s" command gets input path, output path, a content URI for the keystore file in
        // this app's files directory, and the three credentials.
        addCommand(commands, 's',
                unsignedApkPath,
                alignedApkPath,
                FileUtils.getUriForFile(
                        new File(context.getFilesDir(), keystoreName),
                        context,
                        new String[]{"net.ixletro.android.appfactory"}).toString(),
                keystorePassword,
                privateKeyAlias,
                privateKeyPassword);

        String finalPath = new File(outputPath, outputName).toString();

        addCommand(commands, '+', "align APK");
        // Alignment writes straight to the final path in the output directory. finalPath is
        // absolute, so unlike the other paths it has no "basedir" prefix.
        addCommand(commands, 'a',
                AppUtil.joinWithSeparatorArray(" ", new String[]{
                        "z",
                        "-F", finalPath,
                        joinPath("basedir", alignedApkPath)}),
                joinPath("tmp", "aapt.align.out"),
                joinPath("tmp", "aapt.align.err"));

        // APK signature scheme v2 covers the whole file, so it is applied only after alignment;
        // any later byte change would invalidate it. The step is added only on Nougat or later.
        if (AppUtil.isNougatOrLater()) {
            addCommand(commands, '+', "sign v2");
            addCommand(commands, '2',
                    finalPath,
                    FileUtils.getUriForFile(
                            new File(context.getFilesDir(), keystoreName),
                            context,
                            new String[]{"net.ixletro.android.appfactory"}).toString(),
                    keystorePassword,
                    privateKeyAlias,
                    privateKeyPassword);
        }

        // Debug exports keep bld and tmp so the intermediate files and the aapt output and error
        // logs can be inspected.
        if (!isDebug) {
            addCommand(commands, '+', "tidy up");
            addCommand(commands, 'd', "bld", "tmp");
        } else {
            addCommand(commands, '+', "not deleting temp dirs because want debug");
        }

        // The script is written to a fixed cache file. A null result means the cache directory was
        // missing or the write failed, and no Intent is produced.
        final File commandsFile = writeCommandsFile(context, commands);

        if (commandsFile == null)
            return null;

        // The accent colour argument is 0 when the light theme is not active, and
        // buildFactoryIntent then omits the extra altogether.
        return buildFactoryIntent(
                ResourceStrings.lookupString(res, R.string.dt_exporting,
                        projectToExport.getName()),
                outputPath,
                outputName,
                isDebug,
                AppUtil.getPrefs(context).getBoolean("beginnerMode", false),
                ThemeUtils.isLightTheme(context),
                ThemeUtils.isLightThemeNow() ? ThemeColours.getAccentColour(context) : 0,
                commandsFile,
                fileBundle);
    }


    /**
     * Always the same file name in the cache directory, so each export overwrites the previous
     * script. Returns null only when getCacheDir returns null.
     */
    private static File getCommandsFile(Context context) {
        File commandsFile = null;

        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            commandsFile = new File(cacheDir, "factorycommands.txt");
        }

        return commandsFile;
    }

    /**
     * Joins the commands with newlines, one instruction per line, and returns null if the write
     * fails. The logged length is the file size after writing.
     */
    private static File writeCommandsFile(Context context, List<String> commands) {
        File commandsFile = getCommandsFile(context);

        Logger.info("Spawn", "write factory commands to " + commandsFile);

        if (commandsFile != null) {
            String joinedLines = AppUtil.joinList(commands, '\n');
            if (joinedLines != null) {
                if (!AppUtil.writeStringToFile(joinedLines, commandsFile, false)) {
                    commandsFile = null;
                } else {
                    Logger.info("Spawn", "wrote factory commands to: " + commandsFile + " length " + commandsFile.length());
                }
            }
        }

        return commandsFile;
    }

    /**
     * Any service in the manifest forces internal-only installation. With no services the app
     * prefers external storage.
     */
    private static String getStorageMode(ArrayList<String> services) {
        return (services.size() > 0) ?
                "internalOnly" :
                "preferExternal";
    }

    /**
     * Builds an explicit Intent for the factory's Factory component. The script is passed as a
     * content URI string from MyContentProvider, and the packed files as a nested Bundle. The
     * accent extra is set only when the light theme is active at call time, which matches the 0
     * passed otherwise.
     */
    private static Intent buildFactoryIntent(String title, File targetDir, String name, boolean debug,
                                             boolean beginner, boolean isLight, int accent,
                                             File commandsFile, Bundle fileBundle) {

        Intent intent = new Intent();

        intent.setComponent(new ComponentName("net.ixletro.android.appfactory",
                "net.ixletro.android.appfactory.Factory"));
        Uri fileUri = MyContentProvider.getFileUri(commandsFile);

        intent.putExtra("files", fileBundle);
        intent.putExtra("title", title);

        intent.putExtra("outDir", targetDir.toString());
        intent.putExtra("outName", name);
        intent.putExtra("debug", debug);
        intent.putExtra("beginner", beginner);
        intent.putExtra("commandsUri", fileUri.toString());
        intent.putExtra("light", isLight);
        if (ThemeUtils.isLightThemeNow())
            intent.putExtra("accent", accent);
        return intent;
    }

    /**
     * Mirrors every res entry into a stub tree under resSrcPath. XML files become an empty
     * resources element, PNGs become copies of the placeholder icon, and other files are copied
     * from bld. For example, "res/drawable-hdpi/foo.9.png" creates the directory
     * resSrcPath/drawable-hdpi once and copies the placeholder to
     * resSrcPath/drawable-hdpi/foo.8.png.
     */
    private static boolean addResourceCommands(
            List<String> commands,
            List<String> resAllEntries, String basePath, String resSrcPath,
            String defaultIconPath) {

        // Records directories already created, so each stub directory gets exactly one "n" command
        // however many files it holds.
        Set<String> prevResDirNames = new HashSet<>();

        for (String resPath : resAllEntries) {

            File resPathFile = new File(resPath);

            String fileName = resPathFile.getName();

            String parentDirName = resPathFile.getParent();

            // Strips the leading "res/" from the parent directory: "res/values-de" becomes
            // "values-de" under resSrcPath. This assumes every entry sits one directory below res,
            // which holds for the filtered listing of files in resource folders.
            String fullResSrcDirPath = joinPath(resSrcPath, parentDirName.substring(("res" + File.separator).length()));
            String fullResSrcPath = joinPath(fullResSrcDirPath, fileName);

            if (!prevResDirNames.contains(fullResSrcDirPath)) {
                addCommand(commands, 'n', fullResSrcDirPath);
                prevResDirNames.add(fullResSrcDirPath);
            }


            // Every XML file, values or otherwise, is replaced by the same empty resources
            // element, so its content never reaches the manifest compile.
            if (fileName.endsWith(".xml")) {
                addCommand(commands, 'w', "<resources/>", fullResSrcPath);
            } else {

                final String contentPath;
                if (fileName.endsWith(".png")) {
                    // The placeholder is a plain PNG, so nine-patch names are changed to end in
                    // ".8.png": "bar.9.png" becomes "bar.8.png". The file then keeps a name in the
                    // tree without being stored under a nine-patch name.
                    if (fileName.endsWith(".9.png")) {
                        fullResSrcPath = joinPath(fullResSrcDirPath, fileName.replaceFirst("9\\.png$", "8.png"));
                    }
                    contentPath = defaultIconPath;
                } else {
                    // Files that are neither XML nor PNG are copied from their unpacked location
                    // in bld.
                    contentPath = basePath + File.separator + resPath;
                }
                addCommand(commands, 'c', contentPath, fullResSrcPath);
            }
        }

        return false;
    }

    // one command line: the instruction followed by its parameters, separated by "____"
    public static void addCommand(List<String> commandArray, char instruction, String... params) {
        // Encodes one command line. For example, addCommand(list, 'c', "a", "b") adds "ca____b",
        // and a call with no params adds just the instruction character. Lines are later joined
        // with newlines, so a param containing a newline would split the command.
        StringBuilder nextCommand = new StringBuilder();
        nextCommand.append(instruction);
        boolean notFirst = false;
        for (String param : params) {
            if (notFirst)
                nextCommand.append("____");
            else
                notFirst = true;
            nextCommand.append(param);
        }
        commandArray.add(nextCommand.toString());
    }

    /**
     * Assembles the manifest from asset fragments read through res, in this order: package header,
     * permissions, meta-data, application header, optional maps element, activities, services,
     * receivers, plugins, generic entries, file provider and footer. Colour references are then
     * resolved, and the text is stored at manifestPath via storeFile. The application name and
     * version name are XML-escaped; the package name and numbers are inserted as they are.
     */
    private static void buildManifestCommands(Context context, TaskerDataStore taskerData,
                                              List<String> commands, Bundle fileBundle, Resources res, Project project,
                                              String manifestPath, String installLocation, String appName,
                                              ActionIcon icon, Set<String> permissions,
                                              List<String> activities,
                                              List<String> services,
                                              List<String> staticReceivers,
                                              List<String> scanActivityActions) {

        VariableMap variableMap = project.getVariableMap();
        final String packageHeaderContent =
                ResourceStrings.readAssetText(res, "kid/manifest/pkg_header.xml");
        final String appNodeHeaderContent =
                ResourceStrings.readAssetText(res, "kid/manifest/app_header.xml");

        // The application icon placeholder is filled from the project's icon name, and debuggable
        // is always written as "false", even for debug exports.
        String namePart = project.getIcon().getName();

        // Each XXX_..._XXX placeholder is replaced literally with String.replace, so every
        // occurrence in the fragment is substituted.
        String headerString =
                packageHeaderContent
                        .replace("XXX_PACKAGE_NAME_XXX", variableMap.getPackageName())
                        .replace("XXX_VERSION_NAME_XXX", PackedObject.escapeXmlAttr(variableMap.getVersionName()))
                        .replace("XXX_VERSION_NUMBER_XXX", String.valueOf(variableMap.getVersionNumber()))
                        .replace("XXX_INSTALL_LOCATION_XXX", installLocation)
                        .replace("XXX_MIN_SDK_VERSION_XXX", String.valueOf(variableMap.getMinSdk()))
                        .replace("XXX_TARGET_SDK_VERSION_XXX", String.valueOf(variableMap.getTargetSdk()));

        String appHeaderString =
                appNodeHeaderContent
                        .replace("XXX_APP_NAME_XXX", PackedObject.escapeXmlAttr(appName))
                        .replace("XXX_APP_ICON_NAME_XXX", namePart)
                        .replace("XXX_APP_DEBUGGABLE_XXX", "false");

        // When the location feature is present, the play-services fragment is added with only its
        // version filled. A non-empty map key then rebuilds it with the key as well, replacing the
        // first. With neither, no maps element is written.
        String mapsElement = null;
        final String mapKey = variableMap.getMapKey();
        if (taskerData.hasLocationFeature()) {
            mapsElement =
                    ResourceStrings.readAssetText(res, "kid/manifest/playservices.xml")
                            .replace("XXX_PLAY_SERVICES_VERSION_XXX",
                                    String.valueOf(res.getInteger(R.integer.google_play_services_version)));
        }
        if (!TextUtils.isEmpty(mapKey)) {
            mapsElement =
                    ResourceStrings.readAssetText(res, "kid/manifest/playservices.xml")
                            .replace("XXX_MAP_KEY_XXX", mapKey)
                            .replace("XXX_PLAY_SERVICES_VERSION_XXX",
                                    String.valueOf(res.getInteger(R.integer.google_play_services_version)));
        }

        String footerString =
                ResourceStrings.readAssetText(res, "kid/manifest/footer.xml");

        StringBuilder buffy = new StringBuilder();

        buffy.append(headerString).append("\n ");


        // Permission lines follow the HashSet's iteration order, so their order can differ between
        // exports. Each name goes through ManifestPermissions.qualify, and the variable map's
        // extra permissions are appended after the collected set.
        for (String permission : permissions)
            buffy.append("<uses-permission android:name=\"" +
                            ManifestPermissions.qualify(permission) + "\" />\n");
        if (variableMap.hasExtraPermissions()) {

            for (String permission : variableMap.getExtraPermissions()) {
                buffy.append("<uses-permission android:name=\"" +
                                ManifestPermissions.qualify(permission) + "\" />\n");
            }

        }


        buffy.append("\n");

        // Meta-data entries are written between the permission lines and the application header,
        // one built entry per key.
        if (variableMap.hasMetaData()) {
            for (String key : variableMap.getMetaDataKeys())
                buffy.append(MetaData.build(key, variableMap.getMetaData(key)));
            buffy.append("\n");
        }

        buffy.append(appHeaderString).append("\n");

        if (mapsElement != null)
            buffy.append(mapsElement).append("\n");

        // Component fragments are found by naming convention under kid/manifest: name plus
        // ".a.xml" for activities, ".s.xml" for services, and ".r.xml" for receivers. Adding a
        // component name in collectManifestComponents therefore needs a matching asset.
        for (String activity : activities) {
            buffy.append(ResourceStrings.readAssetText(res, "kid/manifest/" + activity + ".a.xml"));
            buffy.append("\n");
        }

        buffy.append("\n");
        for (String service : services) {
            buffy.append(ResourceStrings.readAssetText(res, "kid/manifest/" + service + ".s.xml"));
            buffy.append("\n");
        }

        buffy.append("\n");

        final String receiverFragmentFileName = ".r.xml";
        for (String staticReceiver : staticReceivers) {
            String staticReceiverFragment =
                    ResourceStrings.readAssetText(res, "kid/manifest/" + staticReceiver + receiverFragmentFileName);
            // Only the ReceiverStaticInternal fragment has its extra-actions placeholder filled,
            // with one action line per scan action, or nothing when the list is empty.
            // replaceFirst treats $ and backslash in the replacement specially; the inserted
            // action names are fixed strings set in collectManifestComponents.
            if (staticReceiver.equals("ReceiverStaticInternal")) {
                StringBuilder calActions = new StringBuilder();
                for (String calAction : scanActivityActions) {
                    calActions.append("\t<action android:name=\"");
                    calActions.append(calAction);
                    calActions.append("\" />\n");
                }
                staticReceiverFragment =
                        staticReceiverFragment.replaceFirst("XXX_EXTRA_ACTIONS_XXX",
                                calActions.length() == 0 ? "" : calActions.toString());
            }
            buffy.append(staticReceiverFragment);
            buffy.append("\n");
        }

        buffy.append(ResourceStrings.readAssetText(res, "kid/manifest/plugins.xml"));
        buffy.append("\n");

        buffy.append(ResourceStrings.readAssetText(res, "kid/manifest/generic.xml"));
        buffy.append("\n");
        // The file-provider fragment gets the target package name, so its authority differs per
        // exported app.
        buffy.append(ResourceStrings.readAssetText(res, "kid/manifest/file_provider.xml")
                .replace("XXX_PACKAGE_NAME_XXX", variableMap.getPackageName()));
        buffy.append("\n");


        buffy.append(footerString);


        // Colour resources are applied to the whole text just before storing, so fragments may
        // contain colour references anywhere.
        storeFile(commands, fileBundle, ManifestColorResolver.applyColorResources(context, buffy.toString()), manifestPath);

    }


    /**
     * Reads each script from sl4a/scripts on external storage under its original name and stores
     * it in assets/kid/sl4a as package, dot, name, ".mp3". Without external storage the directory
     * is not even created. Missing or empty scripts are logged and skipped, but their project
     * parameters stay renamed.
     */
    private static void storeSl4aScripts(
            List<String> commands, Bundle packedFiles,
            List<String> sl4aFiles, String targetPackageName, String basePath) {

        String sl4aScriptDirPath = joinPath(joinPath(basePath, "assets"), "kid/sl4a");

        File externalStorageDir = AppUtil.getExternalStorageDir();
        File scriptDir;

        if (externalStorageDir == null)
            Logger.error("Spawn", "storeSL4AScripts: no external storage");
        else {
            addCommand(commands, 'n', sl4aScriptDirPath);

            for (String nameInProject : sl4aFiles) {
                scriptDir = new File(externalStorageDir, "sl4a/scripts");
                File takeFile = new File(scriptDir, nameInProject);
                if (takeFile.exists()) {
                    String scriptInProject = nameInProject;
                    String scriptContent = AppUtil.readFileToString(takeFile);

                    if (TextUtils.isEmpty(scriptContent)) {
                        Logger.error("Spawn", "storeSL4AScripts: " + nameInProject + ": skipping empty");
                    } else {

                        // For example, package "com.example.clock" and script "beep.py" are stored
                        // as bld/assets/kid/sl4a/com.example.clock.beep.py.mp3, matching the
                        // prefixed name that prefixProjectNames wrote into the action.
                        String storeAs = joinPath(sl4aScriptDirPath, targetPackageName + "." + scriptInProject + ".mp3");
                        Logger.info("Spawn", takeFile + " -> " + storeAs);
                        storeFile(commands, packedFiles, scriptContent, storeAs);
                    }
                } else {
                    Logger.error("Spawn", "storeSL4AScripts: doesn't exist: " + takeFile);
                }
            }
        }
    }

    /**
     * Resolves each collected name with resolveStoragePath, reads it as text, and packs it into
     * the bundle under assets/kid/js with the name from Kid.getJsAssetName. Missing or empty files
     * are logged and left out.
     */
    private static void storeJavaScripts(
            List<String> commands, Bundle packedFiles,
            List<String> jsFiles, String basePath) {
        String javaScriptDirPath = joinPath(joinPath(basePath, "assets"), "kid/js");
        addCommand(commands, 'n', javaScriptDirPath);
        for (String taskName : jsFiles) {

            File takeFile = new File(AppUtil.resolveStoragePath(taskName));
            if (takeFile.exists()) {
                String scriptContent = AppUtil.readFileToString(takeFile);

                if (TextUtils.isEmpty(scriptContent)) {
                    Logger.error("Spawn", "storeJavaScripts: " + taskName + ": skipping empty");
                } else {
                    String storeAs = joinPath(javaScriptDirPath, Kid.getJsAssetName(taskName));
                    Logger.info("Spawn", taskName + " -> " + storeAs);
                    storeFile(commands, packedFiles, scriptContent, storeAs);
                }

            } else {
                Logger.error("Spawn", "storeJavaScripts: doesn't exist: " + taskName);
            }
        }
    }

    /**
     * Unlike scripts, fonts are copied by path with a "c" command instead of being read into a
     * string and bundled. A font listed twice yields two copies to the same destination.
     */
    private static void storeFonts(
            List<String> commands, Bundle packedFiles,
            List<String> fontFiles, String basePath) {
        String fontDirPath = joinPath(joinPath(basePath, "assets"), "kid/ttf");
        addCommand(commands, 'n', fontDirPath);
        for (String fontPath : fontFiles) {

            String simpleName = fontPath;

            String realPath = AppUtil.resolveStoragePath(simpleName);
            File takeFile = new File(realPath);
            if (takeFile.exists()) {
                String storeAs = joinPath(fontDirPath, Kid.getFontAssetName(simpleName));
                Logger.info("Spawn", "store font " + takeFile + " -> " + storeAs);
                addCommand(commands, 'c', realPath, storeAs);
            } else {
                Logger.error("Spawn", "storeFonts: doesn't exist: " + simpleName);
            }
        }

    }

    /**
     * Serialises taskerData with getXml and packs it as assets/kid/data.xml. If serialisation
     * returns null, the error is logged, no "f" command is added, and the method returns false.
     */
    private static boolean storeProjectData(Context context,
                                            final List<String> commands,
                                            Bundle packedFiles,
                                            TaskerDataStore taskerData,
                                            String basePath) {
        boolean status = true;

        final String assetDirStr = joinPath(basePath, "assets");
        final String dataFilePath = joinPath(assetDirStr, "kid/data.xml");

        String projectDataContent = taskerData.getXml(context, 4);
        if (projectDataContent == null) {
            Logger.error("Spawn", "bad project XML");
            status = false;
        } else {
            storeFile(commands, packedFiles, projectDataContent, dataFilePath);
        }
        return status;
    }

    /**
     * The path is both the "f" command argument and the bundle key, so the factory pairs them by
     * exact string. Storing the same path twice replaces the bundle bytes but leaves two "f"
     * lines.
     */
    private static void storeFile(List<String> commands, Bundle packedFiles, String content, String path) {
        addCommand(commands, 'f', path);
        byte[] cData = ArchiveUtil.compress(content);
        packedFiles.putByteArray(path, cData);
    }

    /**
     * Collects the value of every BuiltinIcon reference. When ThemeUtils maps a name to a
     * different base drawable name, both are kept, so the themed variant and its base survive the
     * wipe.
     */
    private static Set<String> getBuiltinIconNames(final Context context, final Set<ItemRef> projectItemRefs) {
        Set<String> result = new HashSet<>();

        for (ItemRef ir : projectItemRefs) {
            if (ir.getType() == ItemRef.RefType.BuiltinIcon) {
                String iconName = ir.getValue();

                result.add(iconName);

                String baseIconName = ThemeUtils.toNoteDrawableName(context, iconName);
                if (!baseIconName.equals(iconName))
                    result.add(baseIconName);
            }
        }
        return result;
    }

    /**
     * Plain concatenation with the platform separator, with no normalisation. joinPath("bld",
     * "res") gives "bld/res", and a trailing separator on p1 would give a doubled separator.
     */
    private static String joinPath(String p1, String p2) {
        return p1 + File.separator + p2;
    }

    /**
     * Empties every icon file that is not needed by writing empty content over it. In plain
     * drawable and drawable-v21, a file is kept when its name starts with a keep-name followed by
     * a dot. In the density directories, a file is kept only when the identical file name was kept
     * in plain drawable.
     */
    private static void addIconWipes(List<String> commands,
                                     final Resources res, final String basePath,
                                     final List<String> drawableEntries,
                                     final List<String> drawableV21Entries,
                                     final HashMap<String, List<String>> iconDirEntries,
                                     final Set<String> keepIcons) {

        Set<String> acceptedBaseFileNames = new HashSet<>();

        String mdpiPath = joinPath(basePath, "res");
        String completeMdpiDrawablesPath = joinPath(mdpiPath, "drawable");

        for (String fileName : drawableEntries) {

            boolean keep = false;

            // The dot after the base name stops prefix collisions. With keep-name "cust_warning",
            // "cust_warning.png" is kept, but "cust_warning_large.png" is emptied.
            for (String baseName : keepIcons) {
                if (fileName.startsWith(baseName + ".")) {
                    keep = true;
                    break;
                }
            }

            if (!keep) {
                addCommand(commands, 'w', "", joinPath(completeMdpiDrawablesPath, fileName));
            }
            else {
                Logger.info("Spawn", "keep icon mdpi: " + fileName);
                // Only plain-drawable survivors are recorded. Files kept in drawable-v21 do not
                // protect their density-directory copies.
                acceptedBaseFileNames.add(fileName);
            }
        }

        String completeV21DrawablesPath = joinPath(mdpiPath, "drawable-v21");
        for (String fileName : drawableV21Entries) {
            boolean keep = false;
            for (String baseName : keepIcons) {
                if (fileName.startsWith(baseName + ".")) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                addCommand(commands, 'w', "", joinPath(completeV21DrawablesPath, fileName));
            } else
                Logger.info("Spawn", "keep icon v21: " + fileName);
        }

        // Keys may carry the "-v4" suffix chosen by getIconDirEntries, so the paths built here
        // point at the directory that actually exists in the listing.
        for (String iconDirName : iconDirEntries.keySet()) {
            List<String> dirEntries = iconDirEntries.get(iconDirName);
            String hdpiDrawablesPath = joinPath(mdpiPath, iconDirName);
            for (String iconName : dirEntries) {
                if (!acceptedBaseFileNames.contains(iconName)) {
                    addCommand(commands, 'w', "", joinPath(hdpiDrawablesPath, iconName));
                } else
                    Logger.info("Spawn", "keep hidens icon : " + iconName);
            }
        }

    }



    /**
     * Converts every custom image a scene can show: action-bar icon, image elements, custom slider
     * thumbs, button click-action icons, icons of list and spinner items, and doodle images. It
     * recurses into the data-source scene of lists and spinners. All calls use select 0, and
     * convertIcon itself ignores none and built-in icons.
     */
    private static void convertSceneIcons(
            final Scene scene,
            final List<String> commands, final Context context,
            final String outputDir, final List<String> usedIconNames,
            final HashMap<String, Integer> iconsConverted) {

        if (scene.hasActionBarIcon())
            convertIcon("ab icon", commands, context, scene.getActionBarIconId(), 0, outputDir, usedIconNames, iconsConverted);

        for (int e = 0; e < scene.getElementCount(); e++) {
            SceneElement element = scene.getElement(e);
            if (element.getType() == SceneElement.ElementType.IMAGE)
                convertIcon("image el", commands, context, ((ImageElement)element).getImageVariable(), 0, outputDir, usedIconNames, iconsConverted);
            else if (element.getType() == SceneElement.ElementType.SLIDER) {
                SliderElement sliderElement = (SliderElement) element;
                if (sliderElement.hasCustomThumb())
                    convertIcon("slider el", commands, context, sliderElement.getThumbImage(), 0, outputDir, usedIconNames, iconsConverted);
            } else if (element.getType() == SceneElement.ElementType.BUTTON) {
                ButtonElement buttonElement = (ButtonElement) element;
                if (buttonElement.hasClickAction())
                    convertIcon("button el", commands, context, buttonElement.getClickAction(), 0, outputDir, usedIconNames, iconsConverted);
            } else if (element.isListOrSpinner()) {
                TaskedElement tElement = (TaskedElement) element;
                Scene subscene = tElement.getDataSource();
                if (subscene != null) {
                    convertSceneIcons(subscene, commands, context, outputDir, usedIconNames, iconsConverted);
                }
                for (ActionEntry ae : tElement.getItems()) {
                    if (ae.isIconSet()) {
                        convertIcon("list el", commands, context, ae.getIcon(), 0, outputDir, usedIconNames, iconsConverted);
                    }
                }
            } else if (element.getType() == SceneElement.ElementType.DOODLE) {
                DoodleElement doodleElement = (DoodleElement) element;
                convertIcon("doodle el", commands, context, doodleElement.getImageAction(), 0, outputDir, usedIconNames, iconsConverted);
            }
        }
    }

    /**
     * Reuses the project's free drawable slots for custom images. It collects slot names, then
     * converts the project icon, then scene images, then task icons and action arguments, in that
     * order, so earlier items take earlier slots. Returns false when a "b" text argument names a
     * file that does not exist; the other conversions still run.
     */
    private static boolean convertDrawables(final List<String> commands, final Context context,
                                            final TaskerDataStore taskerData, final Project projectToExport,
                                            final String basePath,
                                            final List<String> drawableEntries,
                                            final List<String> drawableV21Entries,
                                            final Set<String> keepIcons) {

        boolean status = true;

        HashMap<String, Integer> iconsConverted = new HashMap<>();

        final String drawablePath =
                joinPath(joinPath(basePath, "res"), "drawable");


        // Free slots are plain, non-nine-patch PNGs in drawable whose base name is themed and not
        // in keepIcons. For example, "foo.png" yields "foo" if ThemeUtils.isThemedName("foo")
        // holds and "foo" is not kept.
        List<String> usedIconNames = new ArrayList<>();
        for (String fileName : drawableEntries) {
            if (fileName.endsWith(".png") && !fileName.endsWith(".9.png")) {
                String baseName = fileName.substring(0, fileName.length() - ".png".length());
                if (ThemeUtils.isThemedName(baseName) && !keepIcons.contains(baseName))
                    usedIconNames.add(baseName);
            }
        }

        // convert project icon
        if (projectToExport.hasIcon())
            convertIcon("proj", commands, context, projectToExport.getIcon(), 0, drawablePath, usedIconNames, iconsConverted);

        // convert scene icons
        List<Scene> scenes = taskerData.getScenesInProject(0, true);
        for (Scene scene:scenes) {
            convertSceneIcons(scene, commands, context, drawablePath, usedIconNames, iconsConverted);
        }

        List<Task> tasks = taskerData.getTasksInProject(0);
        for (Task task:tasks) {
            if (task.hasIcon())
                convertIcon("task", commands, context, task.getIcon(), 0, drawablePath, usedIconNames, iconsConverted);
            for (Action action:task.getActions()) {
                for (int a = 0; a < action.getArgCount(); a++) {
                    if (action.getArgKind(a) == 4) {
                        // we have an icon..
                        boolean argIsNotify = ActionInfoUtil.isPathArg(action.getCode());
                        // When isPathArg holds for the action code, select is 1, so convertIcon
                        // takes a slot whose name fails isHdName. Otherwise the first free slot is
                        // used.
                        convertIcon("icon arg", commands, context, action.getIcon(a), argIsNotify ? 1 : 0, drawablePath, usedIconNames, iconsConverted);
                    } else if (action.getArgKind(a) == 1 &&
                            ActionInfoUtil.getArgString(action.getCode(), a).equals("b")) {
                        String targetPath = action.getTextParam(a).getText();
                        if (!TextUtils.isEmpty(targetPath)) {
                            String realPath = AppUtil.resolveStoragePath(targetPath);
                            File targetFile = new File(realPath);
                            if (targetFile.exists()) {
                                ActionIcon fakeIcon = new ActionIcon();
                                fakeIcon.setPath(realPath);
                                int idAssigned = convertIcon("image string", commands, context, fakeIcon, 0, drawablePath, usedIconNames, iconsConverted);

                                if (idAssigned > 0) {
                                    String newArgString = IconUriBuilder
                                            .getIconUri(PackageUtil.getOwnPackageName(), String.valueOf(idAssigned))
                                            .toString();
                                    action.setArg(a, newArgString);
                                }

                            } else
                                status = false;
                        }
                    }
                }
            }
        }

        return status;
    }


    /**
     * Returns the resource id of the slot an icon was copied into, or 0 when nothing was assigned.
     * None and built-in icons, icons without a URI, and variable-specified icons whose text holds
     * a variable reference are skipped. iconsConverted caches results by URI string, so an image
     * used twice shares one slot and one id.
     */
    private static int convertIcon(final String msg, final List<String> commands, final Context context, final ActionIcon icon,
                                   int select, final String drawablePath,
                                   final List<String> usedIconNames, final HashMap<String, Integer> iconsConverted) {
        int idAssigned = 0;
        if (!icon.isNone() && !icon.isBuiltIn()) {
            Uri working = icon.toUri(context);
            if (working != null) {
                String uriPath = working.toString();
                String uriHostname = working.getHost();

                if (icon.isVariableSpecified() && TaskerVariables.containsVarRef(icon.getVarText())) {
                    Logger.error("Spawn", "convert: not converting variable-specified URI " + icon.getVarText());
                }
                else {
                    boolean alreadyConverted = iconsConverted.containsKey(uriPath);
                    if (alreadyConverted) {
                        idAssigned = iconsConverted.get(uriPath);
                        Logger.info("Spawn", msg + " convert: " + uriPath + ": already converted, reuse name");
                        // new icon: assign next slot
                    } else if (usedIconNames.size() > 0) {

                        String baseIconName = null;

                        // make sure we have a non-notification icon
                        if ((select & 1) > 0) {
                            select = 0;
                            while (baseIconName == null && select < usedIconNames.size()) {
                                if (!ThemeUtils.isHdName(usedIconNames.get(select)))
                                    baseIconName = usedIconNames.remove(select);
                                else
                                    select++;
                            }

                            // If every remaining slot fails the test, the icon goes to
                            // cust_warning without consuming a slot, so several such icons can
                            // overwrite the same always-kept file.
                            if (baseIconName == null) {
                                String wannaBeIcon = "cust_warning";
                                Logger.warn("Spawn", "convertIconToBuiltin: no non-notify icon slots remaining for notify action");
                                baseIconName = wannaBeIcon;
                            }
                        } else {
                            // Ordinary icons take the first remaining free slot, so slot order
                            // follows the drawable listing order.
                            baseIconName = usedIconNames.remove(0);
                        }

                        final String targetPath = joinPath(drawablePath, baseIconName + ".png");

                        // The id is looked up by slot name among this app's own drawable
                        // resources. It is what convertDrawables writes into rewritten arguments
                        // and what the cache stores.
                        idAssigned = context.getResources().getIdentifier(baseIconName, "drawable", context.getPackageName());

                        if (working.getScheme().equals("file")) {
                            String isFilePath = working.getPath();
                            Logger.info("Spawn", msg + " convert: uri: " + uriPath + " isfile: " + isFilePath + " -> " + targetPath);

                            if (TextUtils.isEmpty(isFilePath))
                                Logger.error("Spawn", "convertIconToBuiltin: null file from URI " + working);
                            else
                                addCommand(commands, 'c', isFilePath, targetPath);
                        } else if ("content".equals(working.getScheme()) &&
                                (AppUtil.getSdkVersion() >= 19) &&
                                ((uriHostname == null) || !uriHostname.startsWith("com.android.contacts"))) {
                            String workingAppFactoryUri =
                                    "content://net.ixletro.android.tasker/factoryimages/" +
                                            Uri.encode(uriPath.replaceFirst("content://", ""));

                            Logger.info("Spawn", msg + " convert: content: " + uriPath + " -> " + workingAppFactoryUri);
                            addCommand(commands, 'i', workingAppFactoryUri, targetPath);
                        } else {
                            Logger.info("Spawn", msg + " convert: other: " + uriPath + " ->  " + targetPath);
                            addCommand(commands, 'i', uriPath, targetPath);
                        }

                        // The cache is filled even when getIdentifier returned 0, so a repeated
                        // URI then also returns 0 without consuming another slot.
                        iconsConverted.put(uriPath, idAssigned);
                    }
                    else {
                        // no remaining icons
                        Logger.error("Spawn", "convertIconToBuiltin: ran out of resource IDs");
                    }
                }
            }
        }

        if (idAssigned > 0) {
            Logger.info("Spawn", "used ID: " + idAssigned + " name: " + icon.getName(context.getResources(), idAssigned));
        }

        return idAssigned;
    }


    /**
     * True when any needed name is a built-in variable whose index lies in the inclusive range.
     * With firstVar 8 and lastVar 11, indexes 8, 9, 10 and 11 match.
     */
    private static boolean hasVariableInRange(Set<String> usedVarNames, int firstVar, int lastVar) {
        for (String varName : usedVarNames) {
            if (TaskerVariables.isBuiltInName(varName)) {
                int varIndex = TaskerVariables.indexOfVarName(varName);
                if (varIndex >= firstVar && varIndex <= lastVar)
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds a list of paths relative to localParent to delete, then emits one "d" command per
     * path via addManifestDirs. The sources are the fixed exclusions, per-language asset
     * directories, unlisted layouts, unneeded animations, and optional XML and layout files
     * decided by project checks.
     */
    private static void addPruneCommands(List<String> commands,
                                         Resources res, PackageManager pm, TaskerDataStore taskerData,
                                         Set<String> neededVariables, int minimumSdkVersion,
                                         List<String> resAllEntries, List<String> resLayoutEntries, String localParent
    ) {
        List<String> toDeleteLocal = new ArrayList<>();

        for (String excludedPath : factoryExcludedPaths)
            toDeleteLocal.add(excludedPath);

        // remove unneeded languages
        final String[] languagesShort = res.getStringArray(R.array.languages_short);
        // The assets directory of every language code in the languages_short array is deleted,
        // English included.
        for (String langCode : languagesShort) {
            toDeleteLocal.add(joinPath("assets", langCode));
            if (!langCode.equals("en")) {
                String langValuesDir = joinPath("assets", "values-" + langCode);
                if (resAllEntries.contains(joinPath(langValuesDir, "strings.xml")))
                    toDeleteLocal.add(langValuesDir);
            }
        }

        String resDirStr = joinPath("res", "layout");

        // Layouts are matched by file name against layoutFileNames, so a layout in a subdirectory
        // would be deleted as well.
        for (String layoutFile : resLayoutEntries) {
            if (AppUtil.findStringIndex(layoutFile, layoutFileNames) == -1)
                toDeleteLocal.add(joinPath(resDirStr, layoutFile));
        }

        // Starts from the background animation XML names used by scene actions, then adds the
        // fixed fade set and, conditionally, the move set. Any anim file not in the result is
        // deleted.
        Set<String> neededResources = getResourceNames(res, taskerData);

        for (String fadeAnimFilePath : fadeAnimFiles)
            neededResources.add(fadeAnimFilePath);

        if (taskerData.isReferenced(57))
            for (String moveAnimFilePath : moveAnimFiles)
                neededResources.add(moveAnimFilePath);

        String animDirStr = joinPath("res", "anim");

        for (String anim : listAnimEntries(resAllEntries)) {
            if (!neededResources.contains(anim))
                toDeleteLocal.add(joinPath(animDirStr, anim));
            else
                Logger.info("Spawn", "keep anim: " + anim);

        }

        String xmlDirStr = joinPath("res", "xml");

        // The device-admin policy XML is kept when action 16 is referenced or a script calls
        // systemLock.
        if (!taskerData.isReferenced(16) && !hasNamedCall(taskerData, "systemLock"))
            toDeleteLocal.add(joinPath(xmlDirStr, "device_admin_policy.xml"));

        // Uses the same isAccessibilityNeeded check that decides whether collectManifestComponents
        // adds MyAccessibilityService, so the service and its XML are kept or dropped together.
        if (!AppFactoryExporter.isAccessibilityNeeded(taskerData, neededVariables, minimumSdkVersion)) {
            toDeleteLocal.add(joinPath(xmlDirStr, "accesssibilityservice.xml"));
        }

        // The same condition that adds the camera proxy activities in collectManifestComponents
        // decides whether their layout survives.
        if (!taskerData.isReferenced(101) && !hasNamedCall(taskerData, "takePhoto")) {
            toDeleteLocal.add(joinPath(resDirStr, "proxycamera.xml"));
        }


        // The list-item layout is dropped when project 0 has no LIST element.
        if (!taskerData.hasElementOfType(0, SceneElement.ElementType.LIST)) {
            toDeleteLocal.add(joinPath(resDirStr, "scene_list_item.xml"));
        }

        addManifestDirs(commands, localParent, toDeleteLocal);

    }

    /**
     * Turns a resource id into its entry name plus ".xml", the form in which anim files appear in
     * the listing.
     */
    private static String getResourceXmlName(Resources res, int id) {
        return res.getResourceEntryName(id) + ".xml";
    }

    /**
     * True when any of four action codes is referenced; collectManifestComponents uses it to add
     * the WIDICKYUM scan action.
     */
    private static boolean hasAnyFeature(TaskerDataStore taskerData) {
        return
                taskerData.isReferenced(525) ||
                        taskerData.isReferenced(523) ||
                        taskerData.isReferenced(538) ||
                        taskerData.isReferenced(536);
    }

    /**
     * For every action 112, records the first text parameter and rewrites it in place to
     * targetPackageName plus a dot plus the original. The list keeps the unprefixed names, in
     * search order, with duplicates kept.
     */
    private static List<String> prefixProjectNames(TaskerDataStore taskerData, String targetPackageName) {
        List<String> files = new ArrayList<> ();

        List<Action> actions = taskerData.findActionsById(112, true);
        for (Action fileAction : actions) {
            TextParam p = fileAction.getTextParam(0);
            final String nameToStore = p.getText();
            final String nameInProject = targetPackageName + "." + nameToStore;

            files.add(nameToStore);

            p.setText(nameInProject);
        }
        return files;
    }

    /**
     * Returns the first text parameter of every action 131, in search order. storeJavaScripts
     * later resolves each one as a file path on storage.
     */
    private static List<String> getTaskNames(TaskerDataStore taskerData) {
        List<String> files = new ArrayList<> ();

        List<Action> actions = taskerData.findActionsById(131, true);
        for (Action fileAction : actions) {
            TextParam p = fileAction.getTextParam(0);
            final String taskName = p.getText();
            files.add(taskName);
        }
        return files;
    }

    /**
     * Gathers custom font paths from all scenes of project 0, recursing into list and spinner data
     * sources through collectFontFiles.
     */
    private static List<String> collectFontPaths(TaskerDataStore taskerData) {
        ArrayList<String> files = new ArrayList<> ();
        List<Scene> scenes = taskerData.getScenesInProject(0, true);
        for (Scene scene:scenes)
            collectFontFiles(scene, files);
        return files;
    }

    /**
     * Appends the font name of every textual element that has a custom font. Names containing a
     * variable reference cannot be resolved at export time, so they are logged and left out.
     * Duplicates are not removed.
     */
    private static void collectFontFiles(final Scene scene, List<String> existingFiles) {
        for (int e = 0; e < scene.getElementCount(); e++) {
            SceneElement element = scene.getElement(e);
            if (element.isTextualType()) {
                TextElement2 fontElement = (TextElement2) element;
                if (fontElement.hasCustomFont()) {
                    String filePath = fontElement.getFontName();
                    if (TaskerVariables.containsVarRef(filePath))
                        Logger.info("Spawn", "not packing font with variable in " + scene.getName() + "/" + element.getName());
                    else {
                        Logger.info("Spawn", "add font path " + filePath);
                        existingFiles.add(filePath);
                    }
                }
            }
            else if (element.isListOrSpinner()) {
                TaskedElement tElement = (TaskedElement) element;
                Scene subscene = tElement.getDataSource();
                if (subscene != null) {
                    collectFontFiles(subscene, existingFiles);
                }
            }
        }
    }
    /**
     * Deletes the manifest fragment directory from the build tree once the compiled manifest has
     * been extracted.
     */
    private static void addDeleteCommandsForManifest(List<String> commands, String targetFullParent) {
        List<String> deleteDirs = new ArrayList<>();
        deleteDirs.add(joinPath("assets", "kid/manifest"));
        addManifestDirs(commands, targetFullParent, deleteDirs);
    }


    /**
     * Emits one "d" command per entry, prefixing each with targetFullParent. Despite its name, it
     * serves both pre-prune and post-prune deletions.
     */
    private static void addManifestDirs(List<String> commands,
                                          String targetFullParent, final List<String> toDeleteLocal) {
        for (String localDelete : toDeleteLocal)
            addCommand(commands, 'd', joinPath(targetFullParent, localDelete));
    }

    /**
     * Runs the full manifest rule table with an empty needed-variable set and throwaway lists,
     * keeping only the features. Rules that depend on variables therefore never add features here,
     * while rules that depend on references still do.
     */
    public static Set<String> getHardwareFeatures(Context context, TaskerDataStore taskerData, boolean isDebug) {
        HashSet<String> features = new HashSet<>();
        collectManifestComponents(
                context, taskerData, isDebug,
                new HashSet<>(),
                new HashSet<>(),
                new ArrayList<>(),
                new ArrayList<>(),
                new ArrayList<>(),
                new HashSet<>(),
                features,
                new ArrayList<>(),
                null);
        return features;
    }

    /**
     * Same as getHardwareFeatures but keeps the permission set. Variable-driven permissions are
     * absent because neededVariables is empty.
     */
    public static Set<String> getPermissions(Context context, TaskerDataStore taskerData, boolean isDebug) {
        HashSet<String> permissions = new HashSet<>();
        collectManifestComponents(
                context, taskerData, isDebug,
                new HashSet<>(),
                new HashSet<>(),
                new ArrayList<>(),
                new ArrayList<>(),
                new ArrayList<>(),
                permissions,
                new HashSet<>(),
                new ArrayList<>(),
                null);
        return permissions;
    }

    /**
     * Always false when the accessibility service is unavailable. Otherwise each listed reason
     * logs and falls through to needed = true. With no listed reason, it returns false if the
     * notification listener is supported for minimumSdkVersion, or if neither event 461 nor
     * variable 63 is needed; only the remaining case logs and returns true.
     */
    private static boolean isAccessibilityNeeded(TaskerDataStore taskerData,
                                                 Set<String> neededVariables,
                                                 int minimumSdkVersion) {
        boolean needed = false;
        final boolean accessibilitySupported =
                MyAccessibilityService.isAvailable();
        if (accessibilitySupported) {
            if (taskerData.hasContextOfType(0))
                Logger.info("Spawn", "na: have app context");
            else if (taskerData.isEventReferenced(462))
                Logger.info("Spawn", "na: have button view click event");
            else if (taskerData.isEventReferenced(2000))
                Logger.info("Spawn", "na: notification click event");
            else if (taskerData.isEventReferenced(463))
                Logger.info("Spawn", "na: new window event");
            else if (neededVariables.contains(TaskerVariables.nameForIndex(103)))
                Logger.info("Spawn", "na: window label variable");
            else if (hasGlobalActionTasks(taskerData))
                Logger.info("Spawn", "na: global actions");
            else if (taskerData.isReferenced(512))
                Logger.info("Spawn", "na: status bar action");
            else if (taskerData.isReferenced(248))
                Logger.info("Spawn",  "na: lock screen");
            else {
                // The condition reads A || (!B && !C). For example, with the listener unsupported
                // and event 461 referenced, both sides are false, so accessibility is required to
                // cover notification events.
                if (NotificationListenerInterface.isSupported(minimumSdkVersion) ||
                        !taskerData.isEventReferenced(461) &&
                                !neededVariables.contains(TaskerVariables.nameForIndex(63)))
                    return needed;

                Logger.info("Spawn",  "na: new notification event or %NTITLE");
            }
            needed = true;
        }
        return needed;
    }

    /**
     * True when any referenced task has global actions. Each found action is logged with its
     * label.
     */
    private static boolean hasGlobalActionTasks(final TaskerDataStore taskerData) {

        List<ActionInfo> actionInfo = ActionInfoFinder.find(taskerData.getReferencedTaskIds());
        for (ActionInfo scanAction:actionInfo) {
            Logger.info("Spawn", "na: " + scanAction.getLabel());
        }

        return (actionInfo.size() > 0);
    }

    /**
     * True when the minimum SDK is at least 21 and variable 72, variable 46 or action 312 is
     * needed. It is also true at any SDK level when event 464 or 461 is referenced or variable 63
     * is needed.
     */
    private static boolean needsNotificationListener(TaskerDataStore taskerData,
                                                     Set<String> neededVariables,
                                                     int minimumSdkVersion) {
        return
                (minimumSdkVersion >= 21 &&
                        (
                                neededVariables.contains(TaskerVariables.nameForIndex(72)) ||
                                        neededVariables.contains(TaskerVariables.nameForIndex(46)) ||
                                        taskerData.isReferenced(312)
                        ))
                        ||
                        taskerData.isEventReferenced(464) ||
                        taskerData.isEventReferenced(461) ||
                        neededVariables.contains(TaskerVariables.nameForIndex(63));
    }

    /**
     * Central rule table: appends activities, services, static receivers, permissions, features
     * and scan actions derived from project 0. It only adds entries and never clears the
     * collections passed in. The lists keep insertion order, which becomes manifest order.
     * Permissions and features are sets, so repeated adds by several rules are harmless.
     */
    private static void collectManifestComponents(
            final Context c,
            final TaskerDataStore taskerData,
            boolean isDebug, Set<String> neededVariables, Set<ItemRef> projectItemRefs,
            ArrayList<String> activities, ArrayList<String> services,
            ArrayList<String> staticReceivers, Set<String> permissions,
            Set<String> features, ArrayList<String> scanActivityActions,
            List<String> sl4aFiles) {

        int minimumSdkVersion, targetSdkVersion;
        VariableMap variableMap = taskerData.getProject(0).getVariableMap();
        if (variableMap != null) {
            minimumSdkVersion = variableMap.getMinSdk();
            targetSdkVersion = variableMap.getTargetSdk();
        } else {
            // Without a variable map, both SDK levels default to 4, which turns off the target-28
            // and minimum-21 rules below.
            minimumSdkVersion = targetSdkVersion = 4;
        }

        // Kid is always the first activity and DummyActivity is always present, so the activities
        // list is never empty.
        activities.add("Kid");

        if (taskerData.isEventReferenced(216)) activities.add("LongPressSearch");
        if (taskerData.isReferenced(903)) activities.add("VoiceProxy");
        if (taskerData.isReferenced(161)) activities.add("IntentHandler");

        if (taskerData.isReferenced(101) || hasNamedCall(taskerData, "takePhoto")) {
            activities.add("CameraProxy");
            activities.add("CameraProxyDiscrete");
        }

        if (taskerData.isReferenced(810) ||
                taskerData.isReferenced(129) ||
                taskerData.isReferenced(173) ||
                taskerData.isReferenced(176) ||
                hasOverlayFlag(taskerData) ||
                hasProxyFlag(taskerData) ||
                hasOverlayWindow(taskerData, true)
        ) {
            activities.add("ProxyTransparent");
        }

        if (taskerData.isStateReferenced(150)) activities.add("USBHandler");

        if (taskerData.isReferenced(156)) activities.add("MIDIHandler");


        activities.add("DummyActivity");

        // FOREGROUND_SERVICE is added only for target SDK 28 or later.
        if (targetSdkVersion >= 28)
            permissions.add("android.permission.FOREGROUND_SERVICE");

        // SYSTEM_ALERT_WINDOW is added unconditionally here, so the later conditional adds of the
        // same permission change nothing.
        permissions.add("android.permission.SYSTEM_ALERT_WINDOW");
        taskerData.collectShareVariables(c, permissions);

        if (taskerData.usesBiometric())
            permissions.add("android.permission.USE_BIOMETRIC");
        permissions.addAll(
                taskerData.collectVariableValues(c, new HashSet<>(), true).keySet());

        if (needsContactAccess(taskerData, neededVariables))
            permissions.add("android.permission.READ_CONTACTS");

        // Scans state contexts of types 4 to 6 for code 80. Its first int parameter selects the
        // dock activities: 0 needs both car and desk, 1 only car, and 2 only desk; other values
        // add neither.
        if (taskerData.isStateReferenced(80)) {
            boolean needCar = false;
            boolean needDesk = false;
            for (int type = 4; type <= 6; type++) {
                List<ContextItem> varsByType = taskerData.findVariables(type);
                for (ContextItem ci : varsByType) {
                    StateContext sc = (StateContext) ci;
                    if (sc.getCode() == 80) {
                        switch (sc.getIntParam(0).getValue()) {
                            case 0:
                                needCar = true;
                                needDesk = true;
                                break;
                            case 1:
                                needCar = true;
                                break;
                            case 2:
                                needDesk = true;
                                break;
                        }
                    }
                }
            }
            if (needCar)
                activities.add("DockActivityCar");
            if (needDesk)
                activities.add("DockActivityDesk");
        }

        // Any scene in the store adds both scene activities.
        if (taskerData.sceneCount() > 0) {
            activities.add("SceneActivity");
            activities.add("SceneActivityResize");
        }

        // These two services are always present, which is why getStorageMode always yields
        // internalOnly during export.
        services.add("ExecuteService");
        services.add("MonitorService");

        if (taskerData.isReferenced(173))
            services.add("MyVpnService");

        // One service per kind index marked by an action 162, named through
        // DeviceServices.getName. This only applies when DeviceServices is supported.
        if (DeviceServices.isSupported() &&
                taskerData.isReferenced(162)) {
            final boolean[] kindEnabled = getEnabledKindFlags(taskerData);
            for (int k = 0; k < kindEnabled.length; k++) {
                if (kindEnabled[k])
                    services.add(DeviceServices.getName(k));
            }
        }

        if (AppFactoryExporter.isAccessibilityNeeded(taskerData, neededVariables, minimumSdkVersion)) {
            services.add("MyAccessibilityService");
        }

        if (needsNotificationListener(taskerData, neededVariables, minimumSdkVersion)) {
            services.add("NotificationListenerService");
        }

        if (taskerData.hasPremiumFeature())
            activities.add("ActivityNFCTag");

        if (taskerData.hasFeatureFlagB())
            activities.add("ActivityHttpAuthentication");

        if (taskerData.hasFeatureFlagA())
            services.add("InputMethodServiceTasker");

        if (taskerData.hasFeatureFlagC())
            activities.add("ActivityPickLocation");

        // Both receivers are always added. ReceiverStaticInternal is the fragment whose
        // placeholder receives scanActivityActions in buildManifestCommands.
        staticReceivers.add("ReceiverStaticAlwaysOn");
        staticReceivers.add("ReceiverStaticInternal");

        if (taskerData.isReferenced(16))
            staticReceivers.add("MyDeviceAdminReceiver");

        // tasker intents

        if (taskerData.isEventReferenced(224) ||
                taskerData.isEventReferenced(230) ||
                taskerData.isEventReferenced(228) ||
                taskerData.isEventReferenced(222) ||
                taskerData.isEventReferenced(220) ||
                taskerData.isEventReferenced(226))
            scanActivityActions.add("net.ixletro.android.tasker.FCHANGUM");

        if (taskerData.isEventReferenced(2010) ||
            taskerData.isEventReferenced(2005))
            scanActivityActions.add("net.ixletro.android.tasker.SMSEY");

        if (taskerData.hasContextOfType(1))
            scanActivityActions.add("net.ixletro.android.tasker.ALARUM");

        if (hasAnyFeature(taskerData)) {
            scanActivityActions.add("net.ixletro.android.tasker.WIDICKYUM");
        }

        if (hasMapTasks(taskerData)) {
            scanActivityActions.add("net.ixletro.android.tasker.COOLORUM");
        }

        if (taskerData.isReferenced(159)) {
            scanActivityActions.add("net.ixletro.android.tasker.ANDPROFTUM");
        }

        if (hasIntentFlagForMatch(taskerData) ||
                hasQueryEvent(taskerData)) {
            scanActivityActions.add("com.twofortyfouram.locale.intent.action.REQUEST_QUERY");
        }

        // permissions

        if (taskerData.isStateReferenced(7) ||
                neededVariables.contains(TaskerVariables.nameForIndex(17))) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            features.add("android.hardware.location");
        }

        // Any of these states or phone-related variables adds the phone-state receiver and the
        // telephony feature.
        if (taskerData.isStateReferenced(7) ||
                taskerData.isStateReferenced(145) ||
                neededVariables.contains(TaskerVariables.nameForIndex(19)) ||
                neededVariables.contains(TaskerVariables.nameForIndex(17)) ||
                neededVariables.contains(TaskerVariables.nameForIndex(78)) ||
                neededVariables.contains(TaskerVariables.nameForIndex(18))
        ) {
            staticReceivers.add("ReceiverStaticPhoneState");
            features.add("android.hardware.telephony");
        }

        if (neededVariables.contains(TaskerVariables.nameForIndex(78)))
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");

        if (neededVariables.contains(TaskerVariables.nameForIndex(17)) || taskerData.isStateReferenced(7))
            permissions.add("android.permission.ACCESS_FINE_LOCATION");

        if (taskerData.isEventReferenced(2000))
            staticReceivers.add("ReceiverStaticNotification");

        if (taskerData.hasContextOfType(0))
            permissions.add("android.permission.PACKAGE_USAGE_STATS");

        if (taskerData.isReferenced(490) || taskerData.isStateReferenced(105))
            staticReceivers.add("ReceiverStaticMediaButton");

        if (taskerData.isReferenced(97))
            staticReceivers.add("ReceiverStaticCallRewriter");

        if (taskerData.isReferenced(95))
            staticReceivers.add("ReceiverStaticCallBlocker");

        if (taskerData.isReferenced(157))
            permissions.add("cyanogenmod.permission.PUBLISH_CUSTOM_TILE");

        if (taskerData.isReferenced(455)) features.add("android.hardware.microphone");

        if (taskerData.hasPremiumFeature())
            features.add("android.hardware.nfc");

        if (taskerData.isStateReferenced(103) || neededVariables.contains(TaskerVariables.nameForIndex(50)))
            features.add("android.hardware.sensor.light");
        if (taskerData.isStateReferenced(125))
            features.add("android.hardware.sensor.proximity");
        if (taskerData.isStateReferenced(104) || neededVariables.contains(TaskerVariables.nameForIndex(65)))
            features.add("android.hardware.sensor.barometer");
        if (taskerData.isStateReferenced(182) || neededVariables.contains(TaskerVariables.nameForIndex(40)))
            permissions.add("android.permission.BODY_SENSORS");

        if (taskerData.isStateReferenced(120) ||
                taskerData.isEventReferenced(3001) ||
                taskerData.isEventReferenced(3000))
            features.add("android.hardware.sensor.accelerometer");

        if (taskerData.isReferenced(395))
            permissions.add("com.latedroid.juicedefender.permission.CONTROL_JUICEDEFENDER");

        if (taskerData.isReferenced(456))
            permissions.add("com.latedroid.juicedefender.permission.TOGGLE_MOBILE_DATA");

        if (taskerData.isReferenced(732) ||
                taskerData.isReferenced(734) ||
                taskerData.isReferenced(733)) {
            permissions.add("android.permission.MODIFY_PHONE_STATE");
        }

        if (taskerData.isReferenced(735))
            permissions.add("com.android.phone.CHANGE_NETWORK_MODE");

        if (taskerData.isReferenced(440))
            permissions.add("android.permission.SET_TIME_ZONE");

        if (taskerData.isMarkedForZoom())
            permissions.add("net.ixletro.android.zoom.permission.MAKE_CHANGES");

        if (taskerData.isReferenced(331) || hasNamedCall(taskerData, "setAutoSync")) {
            permissions.add("android.permission.WRITE_SYNC_SETTINGS");
            permissions.add("android.permission.READ_SYNC_SETTINGS");
        }

        if (taskerData.isReferenced(341))
            permissions.add("android.permission.READ_SYNC_SETTINGS");


        // A MAP element in project 0 forces the write-storage branch below and also adds
        // network-state and internet permissions.
        boolean hasMap = taskerData.hasElementOfType(0, SceneElement.ElementType.MAP);

        // reading storage is only asked for when nothing needs to write it
        if (!taskerData.isReferenced(176) &&
                !taskerData.isReferenced(410) &&
                !taskerData.isReferenced(400) &&
                !taskerData.isReferenced(404) &&
                !taskerData.isReferenced(405) &&
                !taskerData.isReferenced(406) &&
                !taskerData.isReferenced(408) &&
                !taskerData.isReferenced(409) &&
                !taskerData.isReferenced(420) &&
                !taskerData.isReferenced(422) &&
                !taskerData.isReferenced(187) &&
                !taskerData.isReferenced(101) &&
                !taskerData.isReferenced(699) &&
                !taskerData.isReferenced(116) &&
                !taskerData.isReferenced(118) &&
                !taskerData.isReferenced(455) &&
                !taskerData.isReferenced(775) &&
                !taskerData.isReferenced(112) &&
                !hasNamedCall(taskerData, "writeFile") &&
                !hasNamedCall(taskerData, "sl4a") &&
                !hasNamedCall(taskerData, "unzip") &&
                !hasNamedCall(taskerData, "zip") &&
                !hasNamedCall(taskerData, "saveImage") &&
                !hasNamedCall(taskerData, "takePhoto") &&
                !hasNamedCall(taskerData, "audioRecord") &&
                AppUtil.isEmpty(sl4aFiles) &&
                !hasMap && !isDebug) {

            // Reached only when nothing needs writing, no SL4A files exist, there is no map and
            // the build is not debug. READ_EXTERNAL_STORAGE is then added only if one of these
            // actions is referenced. In every other case WRITE_EXTERNAL_STORAGE is added instead,
            // so debug exports always get it.
            if (taskerData.isReferenced(900) ||
                    taskerData.isReferenced(412) ||
                    taskerData.isReferenced(102) ||
                    taskerData.isReferenced(417) ||
                    taskerData.isReferenced(415) ||
                    taskerData.isReferenced(416) ||
                    taskerData.isReferenced(188) ||
                    taskerData.isReferenced(445) ||
                    taskerData.isReferenced(447) ||
                    taskerData.isReferenced(776) ||
                    taskerData.isReferenced(667) ||
                    taskerData.isReferenced(192)
            ) {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            }
        } else {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (taskerData.isReferenced(61) ||
            taskerData.isReferenced(62) ||
        taskerData.isReferenced(530) || hasNamedCall(taskerData, "vibrate")) {
            permissions.add("android.permission.VIBRATE");
        }

        // Any profile means the app must start its monitoring after boot, so
        // RECEIVE_BOOT_COMPLETED is added.
        if (taskerData.profileCount() > 0)
            permissions.add("android.permission.RECEIVE_BOOT_COMPLETED");

        if (taskerData.isReferenced(333) ||
                taskerData.isReferenced(323) ||
                taskerData.isReferenced(812) ||
                taskerData.isReferenced(177) ||
                taskerData.isReferenced(136) ||
                taskerData.isReferenced(427) ||
                taskerData.isReferenced(820) ||
                taskerData.isReferenced(808) ||
                taskerData.isReferenced(810) ||
               taskerData.isReferenced(822) ||
                taskerData.isReferenced(256) ||
                taskerData.isReferenced(259) ||
                taskerData.isReferenced(113) ||
                taskerData.isReferenced(457) ||
                hasNamedCall(taskerData, "displayAutoRotate") ||
                hasNamedCall(taskerData, "displayAutoBright") ||
                hasNamedCall(taskerData, "haptics") ||
                hasNamedCall(taskerData, "soundEffects") ||
                hasNamedCall(taskerData, "setAirplaneMode") ||
                hasNamedCall(taskerData, "setAirplaneRadios") ||
                hasNamedCall(taskerData, "displayTimeout")) {

            permissions.add("android.permission.WRITE_SETTINGS");

        }

        if (taskerData.isReferenced(455) ||
                hasNamedCall(taskerData, "audioRecord"))
            permissions.add("android.permission.RECORD_AUDIO");

        // Feeds the READ_CONTACTS rule further down. It is computed once because several phone
        // variables share that outcome.
        final boolean hasPhoneStateVariable =
                neededVariables.contains(TaskerVariables.nameForIndex(14)) ||
                        neededVariables.contains(TaskerVariables.nameForIndex(12)) ||
                        neededVariables.contains(TaskerVariables.nameForIndex(13)) ||
                        neededVariables.contains(TaskerVariables.nameForIndex(15)) ||
                        neededVariables.contains(TaskerVariables.nameForIndex(16));

        // Variable indexes 8 to 11 are tested as one inclusive range through hasVariableInRange.
        if (taskerData.isEventReferenced(4) ||
                taskerData.isEventReferenced(6) ||
                taskerData.isEventReferenced(2) ||
                taskerData.isStateReferenced(40) ||
                hasVariableInRange(neededVariables, 8, 11) ||
                neededVariables.contains(TaskerVariables.nameForIndex(64)) ||
                neededVariables.contains(TaskerVariables.nameForIndex(73)) ||
                neededVariables.contains(TaskerVariables.nameForIndex(30))) {
            permissions.add("android.permission.READ_PHONE_STATE");
        }

        // A script calling sendSMS adds both SEND_SMS and WRITE_SMS, because whether it writes
        // cannot be seen from the script.
        boolean mightSendSms =
                hasNamedCall(taskerData, "sendSMS");

        if (taskerData.isReferenced(41) ||
                taskerData.isReferenced(42) ||
                mightSendSms) {
            permissions.add("android.permission.SEND_SMS");
        }

        if (hasSmsWriteFlag(taskerData) || mightSendSms) {
            permissions.add("android.permission.WRITE_SMS");
        }

        // Any needed variable with index 79 to 84 adds both RECEIVE_SMS and READ_SMS.
        final boolean neededAnySmsVariable =
                hasVariableInRange(neededVariables, 79, 84);

        // Permissions typed into action 319 are added as written, one per non-empty line.
        permissions.addAll(getExtraPermissions(taskerData));

        if (neededAnySmsVariable ||
                taskerData.isEventReferenced(7) ||
                        taskerData.isEventReferenced(8)) {
            permissions.add("android.permission.RECEIVE_SMS");
        }


        if (taskerData.isStateReferenced(147) ||
                taskerData.isEventReferenced(7) ||
                taskerData.isEventReferenced(8) ||
                neededAnySmsVariable)
            permissions.add("android.permission.READ_SMS");


        // Coarse location comes from a rule call with argument 1, a network location setting,
        // variables 56 to 58, or a script getLocation call whose provider argument matches "net"
        // or "any".
        if (hasRuleCall(taskerData, 1) ||
                hasMatchingSetting(taskerData, "network") ||
                hasVariableInRange(neededVariables, 56, 58) ||
                hasPatternCall(taskerData, "getLocation", JavascriptBridge.getNoArgs(JavascriptBridge.GET_LOCATION_AT),
                        0, ".*(net|any).*")
        ) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");

            features.add("android.hardware.location.network");
            features.add("android.hardware.location");

        }

        // Fine location follows the same pattern with "gps", plus variable 39, variables 51 to 55
        // and action 332. It always adds the base location feature too.
        if (hasRuleCall(taskerData, 0) ||
                hasMatchingSetting(taskerData, "gps") ||
                neededVariables.contains(TaskerVariables.nameForIndex(39)) ||
                hasVariableInRange(neededVariables, 51, 55) ||
                taskerData.isReferenced(332) ||
                hasPatternCall(taskerData, "getLocation", JavascriptBridge.getNoArgs(JavascriptBridge.GET_LOCATION_AT),
                        0, ".*(gps|any).*")
        ) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            features.add("android.hardware.location.gps");

            if (!features.contains("android.hardware.location"))
                features.add("android.hardware.location");
        }

        if (taskerData.isReferenced(566) || hasNamedCall(taskerData, "setAlarm") ||
                taskerData.isReferenced(543)) {
            permissions.add("com.android.alarm.permission.SET_ALARM");
        }

        if (taskerData.isReferenced(512) ||
                hasNamedCall(taskerData, "statusBar")) {
            permissions.add("android.permission.EXPAND_STATUS_BAR");
        }

        if (taskerData.isReferenced(433) || hasNamedCall(taskerData, "mobileData") ||
                taskerData.isReferenced(114) || hasNamedCall(taskerData, "usbTether") ||
                taskerData.isReferenced(113) || hasNamedCall(taskerData, "wifiTether")
                ) {
            permissions.add("android.permission.CHANGE_NETWORK_STATE");
        }

        if (taskerData.isReferenced(433)) {
            permissions.add("android.permission.CHANGE_BACKGROUND_DATA_SETTING");
        }

        if (taskerData.isReferenced(101) ||
                taskerData.isReferenced(511) ||
                hasNamedCall(taskerData, "takePhoto")) {
            permissions.add("android.permission.CAMERA");
            features.add("android.hardware.camera");
        }

        if (taskerData.isReferenced(511) ||
                hasAutoFlash(taskerData) ||
                hasNamedCall(taskerData, "takePhoto")) {
            features.add("android.hardware.camera.flash");
        }

        if (hasFrontCamera(taskerData))
            features.add("android.hardware.camera.front");

        if (taskerData.isReferenced(551) || taskerData.isReferenced(550) ||
                taskerData.isReferenced(941) ||
                taskerData.isReferenced(552) || taskerData.isReferenced(150) ||
                taskerData.isReferenced(436) ||
                taskerData.isReferenced(595) ||
                hasOverlayWindow(taskerData, false) ||
                hasNamedCall(taskerData, "popup")
        ) {
            permissions.add("android.permission.DISABLE_KEYGUARD");
        }

        if (taskerData.isReferenced(295) ||
                hasNamedCall(taskerData, "setBTID") ||
                taskerData.isReferenced(294) ||
                hasNamedCall(taskerData, "setBT") ||
                neededVariables.contains(TaskerVariables.nameForIndex(3))
        ) {
            features.add("android.hardware.bluetooth");

            permissions.add("android.permission.BLUETOOTH_ADMIN");
            permissions.add("android.permission.BLUETOOTH");
        }

        if (taskerData.isStateReferenced(3)) {
            permissions.add("android.permission.BLUETOOTH");
            features.add("android.hardware.bluetooth");
        }

        if (taskerData.isReferenced(433) ||
                taskerData.isStateReferenced(110) ||
                taskerData.isReferenced(341) ||
                taskerData.isReferenced(114) || hasNamedCall(taskerData, "usbTether") ||
                neededVariables.contains(TaskerVariables.nameForIndex(100)) ||
                hasMap
                ) {
            permissions.add("android.permission.ACCESS_NETWORK_STATE");
        }

        if (taskerData.isReferenced(109) ||
                hasNamedCall(taskerData, "setWallpaper")) {
            permissions.add("android.permission.SET_WALLPAPER");
        }

        if (taskerData.isReferenced(426) ||
                taskerData.isReferenced(425) ||
                hasNamedCall(taskerData, "setWifi") ||
                taskerData.isReferenced(113) || hasNamedCall(taskerData, "wifiTether")) {
            permissions.add("android.permission.ACCESS_WIFI_STATE");
            permissions.add("android.permission.CHANGE_WIFI_STATE");
            permissions.add("android.permission.ACCESS_NETWORK_STATE");

            features.add("android.hardware.wifi");
        }

        if (taskerData.isStateReferenced(170) ||
                taskerData.isStateReferenced(160))
        {
            permissions.add("android.permission.ACCESS_WIFI_STATE");
            permissions.add("android.permission.ACCESS_NETWORK_STATE");
            features.add("android.hardware.wifi");

            if (hasWifiSetting(taskerData))
                permissions.add("android.permission.CHANGE_WIFI_STATE");
        }

        if (neededVariables.contains(TaskerVariables.nameForIndex(101)) ||
                neededVariables.contains(TaskerVariables.nameForIndex(100)) ||
                taskerData.isReferenced(341)
        ) {
            permissions.add("android.permission.ACCESS_WIFI_STATE");
        }


        if (taskerData.isReferenced(296) || taskerData.isReferenced(254) ||
                hasNamedCall(taskerData, "speakerphone")) {
            permissions.add("android.permission.MODIFY_AUDIO_SETTINGS");
        }


        if (taskerData.isReferenced(95) ||
                taskerData.isReferenced(97) ||
                taskerData.isReferenced(99) ||
                hasIntentFlag(taskerData, 1)) {
            permissions.add("android.permission.PROCESS_OUTGOING_CALLS");
        }

        // Call-log state 107 or event 2003 needs both READ_CONTACTS and READ_CALL_LOG.
        boolean requireContactsReadForCallLog =
                taskerData.isStateReferenced(107) ||
                        taskerData.isEventReferenced(2003);

        if (
                taskerData.isReferenced(346) ||
                        neededVariables.contains(TaskerVariables.nameForIndex(9)) ||
                        hasPhoneStateVariable ||
                        neededVariables.contains(TaskerVariables.nameForIndex(80)) ||
                        requireContactsReadForCallLog
            ) {
            permissions.add("android.permission.READ_CONTACTS");
        }

        if (requireContactsReadForCallLog) {
            permissions.add("android.permission.READ_CALL_LOG");

        }

        if (taskerData.isReferenced(910)) {
            permissions.add("android.permission.WRITE_CONTACTS");
            permissions.add("android.permission.WRITE_CALL_LOG");
        }


        // Internet comes from network actions, the feature flag, maps, WEB elements, or an http or
        // https URL in the text of action 131 or 129.
        boolean needsInternet =
                taskerData.isReferenced(118) ||
                        taskerData.isReferenced(116) ||
                        taskerData.isReferenced(117) ||
                        taskerData.isReferenced(903) ||
                        taskerData.hasFeatureFlagG(3) ||
                        hasMap ||
                        taskerData.hasElementOfType(0, SceneElement.ElementType.WEB) ||
                        hasUrlArg(taskerData)
                ;


        if (needsInternet) {
            permissions.add("android.permission.INTERNET");
        }

        if (hasPhoneCallFlag(taskerData) ||
                hasNamedCall(taskerData, "call") ||
                taskerData.isReferenced(733) ||
                hasNamedCall(taskerData, "endCall"))
            permissions.add("android.permission.CALL_PHONE");


        // The calendar permission also adds the CALARUM scan action. The action check accepts
        // argument 0 of action 344 anywhere between the two AppTests ordinals, inclusive.
        if (hasMatchingCall(taskerData, 344, 0, TestFunctions.AppTests.getCalCalOrdinal(), TestFunctions.AppTests.getCalAvailOrdinal()) ||
                taskerData.isStateReferenced(5) ||
                hasVariableInRange(neededVariables, 4, 7)) {

            permissions.add("android.permission.READ_CALENDAR");
            scanActivityActions.add("net.ixletro.android.tasker.CALARUM");

        }

        if (taskerData.isReferenced(567)) {
            permissions.add("android.permission.WRITE_CALENDAR");
            permissions.add("android.permission.READ_CALENDAR");
            permissions.add("android.permission.READ_CONTACTS");
        }

        if (taskerData.isReferenced(18)) {
            permissions.add("android.permission.RESTART_PACKAGES");
            permissions.add("android.permission.KILL_BACKGROUND_PROCESSES");
        }

        if (taskerData.isReferenced(439)) {
            permissions.add("android.permission.ACCESS_WIMAX_STATE");
            permissions.add("android.permission.CHANGE_WIMAX_STATE");
        }
        if (neededVariables.contains(TaskerVariables.nameForIndex(102))) {
            permissions.add("android.permission.ACCESS_WIMAX_STATE");
            permissions.add("android.permission.ACCESS_NETWORK_STATE");
        }

        if(hasOverlayWindow(taskerData, true) || taskerData.isReferenced(15) || hasNamedCall(taskerData, "lock"))
            permissions.add("android.permission.SYSTEM_ALERT_WINDOW");

        // WAKE_LOCK is always added.
        permissions.add("android.permission.WAKE_LOCK");

        if (taskerData.hasFeatureFlagC()) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }

        if (taskerData.hasMapFeature()) {
            permissions.add("android.permission.ACCESS_NETWORK_STATE");
            permissions.add("android.permission.INTERNET");
        }


        if (neededVariables.contains(TaskerVariables.nameForIndex(20))) {
            permissions.add("android.permission.WRITE_SECURE_SETTINGS");
            permissions.add("android.permission.SYSTEM_ALERT_WINDOW");
            permissions.add("android.permission.READ_LOGS");
        }

    }

    /**
     * True when any action 90 has its second boolean parameter set.
     */
    private static boolean hasPhoneCallFlag(TaskerDataStore taskerData) {
        for (Action action:taskerData.findActionsById(90, true)) {
            if (action.getBoolParam(1).isTrue())
                return true;
        }
        return false;
    }

    /**
     * True when any action 101 has its first int parameter equal to 1; this adds the front camera
     * feature.
     */
    private static boolean hasFrontCamera(TaskerDataStore taskerData) {
        for (Action actionTakePhoto:taskerData.findActionsById(101, true)) {
            if (actionTakePhoto.getIntParam(0).getValue() == 1)
                return true;
        }
        return false;
    }

    /**
     * With wantedState true, this returns true when any action 47 uses one of the three overlay
     * modes. With false, it returns true when any action 47 uses another mode. Script actions 129
     * are then checked the same way, with "overlay" meaning the script contains showScene and one
     * of the three overlay mode names.
     */
    private static boolean hasOverlayWindow(TaskerDataStore taskerData, boolean wantedState) {
        for (Action action:taskerData.findActionsById(47, true)) {
            int mode = action.getIntParam(1).getValue();
            boolean modeMatch = (mode == Scene.SceneMode.Overlay.ordinal() ||
                    mode == Scene.SceneMode.OverlayBlocking.ordinal() ||
                    mode == Scene.SceneMode.OverlayBlockingFullDisplay.ordinal());
            if ((modeMatch && wantedState) ||
                    (!modeMatch && !wantedState))
                return true;
        }

        // JavaScript showScene calls with an overlay mode
        for (Action jsAction:taskerData.findActionsById(129, true)) {
            String script = jsAction.getTextParam(0).getText();
            boolean callsShowScene = script.contains("showScene") &&
                    (script.contains(Scene.MODE_NAMES[Scene.SceneMode.Overlay.ordinal()]) ||
                            script.contains(Scene.MODE_NAMES[Scene.SceneMode.OverlayBlocking.ordinal()]) ||
                            script.contains(Scene.MODE_NAMES[Scene.SceneMode.OverlayBlockingFullDisplay.ordinal()]));
            if ((callsShowScene && wantedState) ||
                    (!callsShowScene && !wantedState))
                return true;
        }

        return false;
    }

    /**
     * True when argument arg of some action with this code has exactly value, as judged by
     * ActionInfoUtil.hasArgValue.
     */
    private static boolean hasMatchingCall(TaskerDataStore taskerData,
                                           int actionCode, int arg, int value) {
        for (Action action:taskerData.findActionsById(actionCode, true)) {
            if (ActionInfoUtil.hasArgValue(action, arg, value))
                return true;
        }
        return false;
    }

    /** True if some call of the action has its int argument arg in firstValue..lastValue. */
    private static boolean hasMatchingCall(TaskerDataStore taskerData,
                                           int actionCode, int arg, int firstValue, int lastValue) {
        for (Action action:taskerData.findActionsById(actionCode, true)) {
            int value = action.getIntArg(arg).getValue();
            if (value >= firstValue && value <= lastValue)
                return true;
        }
        return false;
    }

    /**
     * Casts every type-3 context to LocationContext and asks whether it uses the named provider,
     * such as "gps" or "network".
     */
    private static boolean hasMatchingSetting(TaskerDataStore taskerData, String setting) {
        for (ContextItem ci:taskerData.findVariables(3)) {
            if (LocationContext.usesProvider((LocationContext)ci, setting))
                return true;
        }
        return false;
    }

    /**
     * True when some action 902 satisfies ActionInfoUtil.hasIntArg for param.
     */
    private static boolean hasRuleCall(TaskerDataStore taskerData, int param) {
        for (Action action:taskerData.findActionsById(902, true)) {
            if (ActionInfoUtil.hasIntArg(action, param))
                return true;
        }
        return false;
    }

    /**
     * True when some script action 129 contains mustHave and the argument selected by argIndex and
     * paramLabelIndex matches the regular expression.
     */
    private static boolean hasPatternCall(TaskerDataStore taskerData, String mustHave,
                                          int argIndex, int paramLabelIndex, String paramValueRegexp) {
        for (Action action:taskerData.findActionsById(129, true)) {
            if (ActionInfoUtil.matchesPattern(action, mustHave, argIndex, paramLabelIndex, paramValueRegexp))
                return true;
        }
        return false;
    }

    /**
     * True when some script action 129 makes the named call. Most script-driven permission rules
     * go through this.
     */
    private static boolean hasNamedCall(TaskerDataStore taskerData, String callName) {
        for (Action action:taskerData.findActionsById(129, true)) {
            if (ActionInfoUtil.hasNamedArg(action, callName))
                return true;
        }
        return false;
    }

    /**
     * Checks the second text parameter of actions 131 and 129 for a web URL.
     */
    private static boolean hasUrlArg(TaskerDataStore taskerData) {
        return hasUrlInArg(taskerData, 131, 1) ||
                hasUrlInArg(taskerData, 129, 1);
    }

    /**
     * Plain substring test: a URL inside a comment or string still counts.
     */
    private static boolean hasUrlInArg(TaskerDataStore taskerData, int actionCode, int arg) {
        for (Action action:taskerData.findActionsById(actionCode, true)) {
            String script = action.getTextParam(arg).getText();
            if (script.contains("http://") || script.contains("https://"))
                return true;
        }
        return false;
    }

    /**
     * Splits the first text parameter of each action 319 on newlines and drops empty lines. For
     * example, "A\n\nB" yields {A, B}. A line with surrounding spaces is kept with them.
     */
    private static HashSet<String> getExtraPermissions(TaskerDataStore taskerData) {
        HashSet<String> permissions = new HashSet<>();
        for (Action action:taskerData.findActionsById(319, true)) {
            final String permissionList = action.getTextParam(0).getText();
            if (!TextUtils.isEmpty(permissionList)) {
                String[] permissionNames = permissionList.split("\n");
                for (String permission:permissionNames) {
                    if (!TextUtils.isEmpty(permission))
                        permissions.add(permission);
                }

            }
        }
        return permissions;
    }

    /**
     * True when any action 41 has its third boolean parameter set; this adds WRITE_SMS.
     */
    private static boolean hasSmsWriteFlag(TaskerDataStore taskerData) {
        for (Action action:taskerData.findActionsById(41, true)) {
            if (action.getBoolParam(2).isTrue())
                return true;
        }
        return false;
    }

    /**
     * True when any referenced task id is a proxy code; this adds ProxyTransparent.
     */
    private static boolean hasProxyFlag(TaskerDataStore taskerData) {
        for (Integer taskCode:taskerData.getReferencedTaskIds()) {
            if (ActionInfoUtil.isProxyCode(taskCode))
                return true;
        }
        return false;
    }

    /**
     * Same scan as hasProxyFlag, testing for overlay codes instead.
     */
    private static boolean hasOverlayFlag(TaskerDataStore taskerData) {
        for (Integer taskCode:taskerData.getReferencedTaskIds()) {
            if (ActionInfoUtil.isOverlayCode(taskCode))
                return true;
        }
        return false;
    }

    /**
     * The ninth int parameter of action 101 indexes ActionInfoUtil.ARG_TYPES, and only the entry
     * "auto" adds the camera flash feature.
     */
    private static boolean hasAutoFlash(TaskerDataStore taskerData) {
        for (Action action:taskerData.findActionsById(101, true)) {
            int flashIndex = action.getIntParam(8).getValue();
            String autoTag = ActionInfoUtil.ARG_TYPES[flashIndex];
            if (autoTag.equals("auto"))
                return true;
        }
        return false;
    }


    /**
     * Keeps paths that start with prefix, optionally stripping it. With prefix "res/layout/",
     * "res/layout/main.xml" becomes "main.xml". A path equal to the prefix is dropped when
     * stripping, because its remainder is empty.
     */
    private static List<String> filterPrefixed(List<String> paths, String prefix, boolean removePrefix) {
        List<String> commonPaths = new ArrayList<>();
        int prefixLength = prefix.length();

        for (String path:paths) {
            if (path.startsWith(prefix)) {
                if (removePrefix) {
                    String part = path.substring(prefixLength);
                    if (part.length() > 0)
                        commonPaths.add(part);
                }
                else
                    commonPaths.add(path);
            }
        }
        return commonPaths;
    }

    /**
     * Keeps the full "res/..." form, which addResourceCommands and the language check rely on.
     */
    private static List<String> filterResPaths(List<String> paths) {
        return filterPrefixed(paths, "res" + File.separator, false);
    }

    private static List<String> filterLayoutPaths(List<String> paths) {
        return filterPrefixed(paths, joinPath("res", "layout" + File.separator), true);
    }

    private static List<String> filterDrawablePaths(List<String> paths) {
        return filterPrefixed(paths, joinPath("res", "drawable" + File.separator), true);
    }

    private static List<String> filterDrawableV21Paths(List<String> paths) {
        return filterPrefixed(paths, joinPath("res", "drawable-v21" + File.separator), true);
    }

    /**
     * Builds a new store holding one project, either a copy of saveProject or, when it is null, a
     * project made from currentTask's name, icon, id and variables. It adds the project's own
     * items found in taskerData, then tasks and scenes named in performTask and showScene script
     * calls, and, when grid actions are referenced, the grid-size scene.
     */
    public static TaskerDataStore createExportProject(Context context,
                                                      TaskerDataStore taskerData,
                                                      Project saveProject, Task currentTask) {

        TaskerDataStore projectData = new TaskerDataStore();
        Project targetProject;

        // without a project, build one from the task
        if (saveProject == null) {
            targetProject = new Project(currentTask.getName());
            if (currentTask.hasIcon())
                targetProject.setIcon(currentTask.getIcon());
            targetProject.setId(currentTask.getId());
            targetProject.setVariables(currentTask.getVariables());
        } else
            targetProject = saveProject.copy();

        projectData.addProject(targetProject);

        PackageManager pm = context.getPackageManager();

        for (ItemRef ir:targetProject.getItemRefs(pm, taskerData)) {
            // Only project items that exist in the source store are copied. Id-based task
            // references are also registered with project 0, so they count as the project's tasks.
            if (ir.isProjectItem() && taskerData.isItemInProject(ir)) {
                projectData.addEntity(taskerData.getItem(ir), 0);
                if (ir.getType() == ItemRef.RefType.Task && ir.isIdBased())
                    projectData.addTaskToProject(ir.getId(), 0);
            }
        }

        // any JS references
        for (Action action:taskerData.findActionsById(129, false)) {
            String script = action.getTextParam(0).getText();
            List<String> taskNames =
                    JavascriptBridge.getMatchingArgs(script,
                            "performTask",
                            JavascriptBridge.getNoArgs(JavascriptBridge.PERFORM_TASK_AT),
                            0, ".*");
            if (taskNames != null) {
                for (String targetTaskName:taskNames)
                    if (taskerData.hasTaskNamed(targetTaskName)) {
                        if (!projectData.hasTaskNamed(targetTaskName))
                            projectData.addEntity((ProjectContext) taskerData.getTaskByName(targetTaskName), 0);
                    } else {
                        Logger.error("Spawn", "getNeededData: JS reference to unknown task " + targetTaskName);
                    }
            }

            List<String> sceneNames =
                    JavascriptBridge.getMatchingArgs(script,
                            "showScene",
                            JavascriptBridge.getNoArgs(JavascriptBridge.SHOW_SCENE_AT),
                            0, ".*");
            if (sceneNames != null) {
                for (String sceneName : sceneNames) {
                    if (taskerData.hasScene(sceneName)) {
                        if (!projectData.hasScene(sceneName))
                            projectData.addEntity((ProjectContext) taskerData.getScene(sceneName), 0);
                    } else {
                        Logger.error("Spawn", "getNeededData: JS reference to unknown scene " + sceneName);
                    }
                }
            }
        }

        // Task cabs are cleaned and references recalculated before the predefined-scene check, so
        // the isReferenced calls see the collected tasks.
        projectData.cleanAllTaskCabs(context);
        projectData.recalcReferencedTasks();

        // predefined scenes
        if ((projectData.isReferenced(434) ||
                projectData.isReferenced(428) ||
                projectData.isReferenced(435) ||
                projectData.isReferenced(429)) && !projectData.hasScene(GridSizes.getSceneName()))
            projectData.addEntity(GridSizes.createScene(context), 0);

        // The returned store is loaded from projectData's packed form, not projectData itself, so
        // it holds only what packing and reloading carry over.
        TaskerDataStore cleanProjectData = new TaskerDataStore();
        cleanProjectData.loadFromPacked(context,
                projectData.toPackedData(0), false);

        return cleanProjectData;
    }

    /**
     * Checks by package name through PackageUtil.isInstalled.
     */
    public static boolean isAppFactoryInstalled(Context context) {
        return PackageUtil.isInstalled(context.getPackageManager(), "net.ixletro.android.appfactory");
    }

    /**
     * True when any profile in project 0 has a cooldown; this adds the COOLORUM scan action.
     */
    private static boolean hasMapTasks(TaskerDataStore taskerData) {
        for (TaskerProfile profile:taskerData.getProfilesInProject(0)) {
            if (profile.hasCooldown())
                return true;
        }
        return false;
    }

    /**
     * True when any state context of types 4 to 6 has a code of 1000 or more. Together with plugin
     * events, this adds the REQUEST_QUERY scan action.
     */
    private static boolean hasIntentFlagForMatch(TaskerDataStore taskerData) {
        for (int type = 4; type <= 6; type++) {
            List<ContextItem> varsByType = taskerData.findVariables(type);
            for (ContextItem ci : varsByType) {
                StateContext sc = (StateContext) ci;
                if (sc.getCode() >= 1000)
                    return true;
            }
        }
        return false;
    }

    /**
     * True when any type-7 event context is a plugin event according to EventSpecs.
     */
    private static boolean hasQueryEvent(TaskerDataStore taskerData) {
        for (ContextItem ci:taskerData.findVariables(7)) {
            EventContext eventContext = (EventContext) ci;
            if (EventSpecs.isPluginEvent(eventContext.getEventId()))
                return true;
        }
        return false;
    }

    /**
     * Scans state code 40 and compares its first int parameter with flag. The value 2 always
     * matches, so with flag 1 both 1 and 2 count.
     */
    private static boolean hasIntentFlag(TaskerDataStore taskerData, int flag) {
        for (int type = 4; type <= 6; type++) {
            List<ContextItem> varsByType = taskerData.findVariables(type);
            for (ContextItem ci : varsByType) {
                StateContext sc = (StateContext) ci;
                if (sc.getCode() == 40) {
                    int argIndex = sc.getIntParam(0).getValue();
                    if (argIndex == flag || argIndex == 2)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * True when some state 170 has its sixth boolean parameter set; this adds CHANGE_WIFI_STATE to
     * the wifi-state permissions.
     */
    private static boolean hasWifiSetting(TaskerDataStore taskerData) {
        for (int type = 4; type <= 6; type++) {
            List<ContextItem> varsByType = taskerData.findVariables(type);
            for (ContextItem ci : varsByType) {
                StateContext sc = (StateContext) ci;
                if (sc.getCode() == 170 && sc.getBoolParam(5).isTrue())
                    return true;
            }
        }
        return false;
    }

    /**
     * Collects background resource ids from scene actions 47 (fifth int parameter, mapped with
     * keyOf) and 48 (second int parameter, mapped with nameOf), skipping None and System. It
     * returns their entry names plus ".xml". Each parameter is an ordinal into
     * Scene.BackgroundType.
     */
    private static Set<String> getResourceNames(Resources res, TaskerDataStore taskerData) {
        Set<Integer> neededResources = new HashSet<>();
        for (Action action:taskerData.findActionsById(47, true)) {
            int argIndex = action.getIntParam(4).getValue();
            final Scene.BackgroundType bgType = Scene.BackgroundType.values()[argIndex];
            if (bgType != Scene.BackgroundType.None &&
                    bgType != Scene.BackgroundType.System)
                neededResources.add(Scene.keyOf(bgType));
        }
        for (Action action:taskerData.findActionsById(48, true)) {
            int argIndex = action.getIntParam(1).getValue();
            final Scene.BackgroundType bgType = Scene.BackgroundType.values()[argIndex];
            if (bgType != Scene.BackgroundType.None &&
                    bgType != Scene.BackgroundType.System)
                neededResources.add(Scene.nameOf(bgType));
        }

        Set<String> neededResourceNames = new HashSet<>();
        for (int id:neededResources) {
            neededResourceNames.add(getResourceXmlName(res, id));
        }
        return neededResourceNames;
    }

    /**
     * Makes this app's APK file readable by all users, since setReadable with ownerOnly false
     * widens it beyond the owner. An empty code path is left alone.
     */
    public static void makePackageReadable(Context context) {
        // make this app's APK world-readable
        String appPath = context.getPackageCodePath();
        if (!TextUtils.isEmpty(appPath))
            new File(appPath).setReadable(true, false);
    }

    /**
     * True when a contact-related variable (9, 14 or 80) is needed, or when a state 40 or 107, or
     * one of the listed events, has a text parameter that ContactHelper reads as a contact type
     * spec. Each context kind reads its own parameter index, and the scan stops at the first
     * match.
     */
    private static boolean needsContactAccess(TaskerDataStore taskerData, Set<String> neededVariables) {
        boolean foundUsage =
            neededVariables.contains(TaskerVariables.nameForIndex(9)) ||
                    neededVariables.contains(TaskerVariables.nameForIndex(14)) ||
                    neededVariables.contains(TaskerVariables.nameForIndex(80));

        // states
        if (!foundUsage &&
                (taskerData.isStateReferenced(40) ||
                        taskerData.isStateReferenced(107))) {
            for (int type = 4; type <= 6; type++) {
                List<ContextItem> varsByType = taskerData.findVariables(type);
                for (ContextItem ci : varsByType) {
                    StateContext sc = (StateContext)ci;
                    if (sc.getCode() == 40)
                        foundUsage = ContactHelper.isContactTypeSpec(sc.getTextParam(1).getText());
                    else if (sc.getCode() == 107)
                        foundUsage = ContactHelper.isContactTypeSpec(sc.getTextParam(0).getText());

                    if (foundUsage)
                        break;
                }
                if (foundUsage)
                    break;
            }
        }

        // events
        if (!foundUsage &&
                (taskerData.isEventReferenced(2003) ||
                        taskerData.isEventReferenced(6) ||
                        taskerData.isEventReferenced(7) ||
                        taskerData.isEventReferenced(2010) ||
                        taskerData.isEventReferenced(2005) ||
                        taskerData.isEventReferenced(8))) {
            for (ContextItem ci:taskerData.findVariables(7)) {
                EventContext ec = (EventContext)ci;
                if (ec.getEventId() == 2003)
                    foundUsage = ContactHelper.isContactTypeSpec(ec.getTextParam(0).getText());
                else if (ec.getEventId() == 6)
                    foundUsage = ContactHelper.isContactTypeSpec(ec.getTextParam(0).getText());
                else if (ec.getEventId() == 7)
                    foundUsage = ContactHelper.isContactTypeSpec(ec.getTextParam(1).getText());
                else if (ec.getEventId() == 8)
                    foundUsage = ContactHelper.isContactTypeSpec(ec.getTextParam(0).getText());
                else if (ec.getEventId() == 2005)
                    foundUsage = ContactHelper.isContactTypeSpec(ec.getTextParam(0).getText());
                else if (ec.getEventId() == 2010)
                    foundUsage = ContactHelper.isContactTypeSpec(ec.getTextParam(0).getText());

                if (foundUsage)
                    break;
            }

        }

        return foundUsage;
    }

    /**
     * Array indexed by kind, sized DeviceServices.count(). Each action 162 marks the kind in its
     * first int parameter, and repeated kinds simply stay true.
     */
    private static boolean[] getEnabledKindFlags(TaskerDataStore taskerData) {
        boolean[] kindEnabled = new boolean[DeviceServices.count()];
        for (Action action:taskerData.findActionsById(162, true)) {
            kindEnabled[action.getIntParam(0).getValue()] = true;
        }
        return kindEnabled;
    }

    /**
     * Maps each iconDirNames entry to its file names in the APK listing. An empty directory is
     * retried with "-v4" appended, and the key stored is the suffixed name even if that lookup is
     * also empty. For example, an empty "drawable-hdpi" is stored as "drawable-hdpi-v4".
     */
    private static HashMap<String, List<String>> getIconDirEntries(List<String> allAppResEntries) {
        HashMap<String, List<String>> entriesForIconDirs = new HashMap<>();

        for (String iconDirForDpi : iconDirNames) {

            List<String> iconDirForDpiList =
                    filterPrefixed(allAppResEntries, joinPath("res", iconDirForDpi + File.separator), true);

            // fall back to the -v4 variant of the directory
            if (AppUtil.isEmpty(iconDirForDpiList)) {
                iconDirForDpi = iconDirForDpi +
                        "-v4";

                iconDirForDpiList =
                        filterPrefixed(allAppResEntries, joinPath("res", iconDirForDpi + File.separator), true);
            }

            Logger.info("Spawn", "getWipe: " + iconDirForDpi + " entrycount: " + iconDirForDpiList.size());

            entriesForIconDirs.put(iconDirForDpi, iconDirForDpiList);
        }

        return entriesForIconDirs;
    }

    /**
     * Requires an exact string match with one version of the factory app; a missing package gives
     * null and fails the check. On a mismatch, a dialog is shown asynchronously and false is
     * returned at once, so callers must not wait for the dialog before deciding.
     */
    public static boolean checkAppFactoryVersion(final Activity activity) {
        String appFactoryVersion = ContextUtils.getPackageVersion(activity, "net.ixletro.android.appfactory");
        boolean isVersionValid = "5.9.3.beta.6".equals(appFactoryVersion);

        if (!isVersionValid) {
            RxUtils.subscribeDialog(
                    DialogFactory.showArgsDialog(
                            new MessageDialog(activity, R.string.word_error,
                                    TaskerExtensions.getFormattedString(R.string.you_need_version_app_factory,
                                            activity, new Object[]{"5.9.3.beta.6"}),
                                    R.string.button_label_google_play,
                                    R.string.button_label_contact_developer)),
                    activity,
                    dialogEvent -> handleVersionDialog(activity, appFactoryVersion, "5.9.3.beta.6", "net.ixletro.android.appfactory", dialogEvent));
        }

        return isVersionValid;
    }

    /**
     * A dismissed dialog does nothing. A cancel result shows the installed and expected versions,
     * and any other result opens the store listing for packageName.
     */
    private static void handleVersionDialog(
            Activity activity, String have, String want, String packageName, DialogMessage dialogResult)
            throws Exception {
        if (dialogResult.isDismissed())
            return;

        if (dialogResult.isCancel()) {
            ContextUtils.showMessage(activity,
                    "App Factory",
                    "Wrong App Factory version.\n\n" +
                            "Have: " + have + "\n" +
                            "Expected:" + want);
        } else {
            BluetoothCompat.openMarketListing(activity, packageName);
        }
    }

}
