/*
 * Holds the text shown for a built-in scene and an optional title set after construction; toString
 * puts the title on its own line above the text.
 */
package net.ixletro.android.taskerm;

/**
 * What the action editor shows about a built-in scene that an action argument uses (a dialog of
 * ActionInfoUtil's): a title, the action's name, over the scene's own description.
 */
public class SceneDescription {
    private String title = null;
    private final String text;

    public SceneDescription(String text) {
        this.text = text;
    }

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public String getText() { return text; }

    @Override
    public String toString() { return title == null ? text : title + "\n" + text; }
}
