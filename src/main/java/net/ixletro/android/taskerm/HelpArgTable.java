/*
 * Extends ArgTable with a resource id, a label resource, a group and an optional help file name,
 * and adds a search over a set of such tables. loadHelpItems tests each table's label, its help
 * HTML and the choice labels of its int args against a FilterContext. It adds a ContextMatch for
 * every table that hits.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.List;

/*
 * Argument table with a label, a group and an optional help file
 */
public class HelpArgTable extends ArgTable {
    public int resId;
    private int labelResId;
    private String fileName;
    public int group;

    public HelpArgTable(int argTableResId, int labelResId, int groupId, String fileName,
                        int blockSize, Object... argSpecElements) {
        super(blockSize, argSpecElements);
        this.resId = argTableResId;
        this.labelResId = labelResId;
        this.fileName = fileName;
        this.group = groupId;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public int getResId() {
        return resId;
    }
    public int getGroup() { return group; }

    public String getFileName() {
        return fileName;
    }

    /**
     * labels is read in step with tables, so labels[i] must exist for every table. Help text is
     * read only when includeHtml is set, the table names a file, and that file exists in the help
     * folder of the saved language.
     */
    public static void loadHelpItems(Context c, FilterContext fc,
                                     ContextMatch.MatchType itemType,
                                     String[] labels, String helpDir, HelpArgTable[] tables, boolean includeHtml,
                                     List<ContextMatch> hl) {
        File definitionFolder = HTMLView.getHelpFolder(ConfigUtils.resolveLanguage(ConfigUtils.getSavedLanguage(AppUtil.getPrefs(c))));
        int i = 0;
        for (HelpArgTable t : tables) {
            String label = labels[i];

            String description = null;
            if (includeHtml) {
                String helpFileName = t.getFileName();
                if (helpFileName != null) {
                    File helpFile = new File(definitionFolder, HasArgsEdit.getHelpPath(helpDir, helpFileName));
                    if (helpFile.exists()) {
                        description = AppUtil.readFileToString(helpFile);
                    }
                }
            }

            boolean fieldMatch = false;
            for (int j = 0; j < t.getCount(); j++) {
                // check field labels of int args for a match
                String[] fieldNames = null;
                if (t.getType(j) == 0) {
                    // The exact runtime class decides where field labels come from. Any other
                    // class, including a subclass of these three, gets no field labels and can
                    // match only through its label or help text.
                    Class<?> tc = t.getClass();
                    Resources r = c.getResources();
                    if (tc.equals(FlaggedMessage.class)) {
                        fieldNames = ActionInfoUtil.getFieldLabels(r, t.getResId(), j, (Action) null);
                    } else if (tc.equals(EventSpec.class)) {
                        fieldNames = EventSpecs.getArgOptions(r, t.getResId(), j, null);
                    } else if (tc.equals(StateSpec.class)) {
                        fieldNames = StateNames.getChoices(r, t.getResId(), j, null);
                    }
                }
                if (fieldNames != null) {
                    for (String fieldName : fieldNames) {
                        if (fc.matchesText(fieldName)) {
                            fieldMatch = true;
                            break;
                        }
                    }
                }
                // Stops scanning args at the first field label that matches.
                if (fieldMatch) break;
            }

            if (fieldMatch || fc.matchesText(label) ||
                    fc.matchesText(description)) {
                ContextMatch m = new ContextMatch(itemType, label, true, null);
                // Removes the html head up to the body tag, the H3 heading that repeats the label
                // and the closing tags, so details holds only the body text.
                if (description != null) {
                    // strip out the html wrapper
                    String s = description.replaceFirst("<html>.*<body>", "");
                    s = s.replaceFirst("<H3>" + label + "</H3>", "");
                    s = s.replaceFirst("</P></body></html>", "");
                    m.details = s;
                }
                hl.add(m);
            }
            i++;
        }
    }
}
