/*
 * Immutable pair of a title and its text, stored exactly as passed.
 */
package com.fenvolia.taskerm.util;

public final class TitledText {

  private final String title;

  private final String text;


  public final String getTitle() {
    return this.title;
  }


  public final String getText() {
    return this.text;
  }


  public TitledText(String title, String text) {
    super();
    this.title = title;
    this.text = text;
  }
}
