/*
 * Carries the result of a multiple-choice list dialog: the chosen item texts, their indexes and
 * the button pressed. The TaskerOutputObject and TaskerOutputVariable annotations expose the
 * getters as output variables named selected, selected_index and button under the ld prefix.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(
        varPrefix = "ld"
)
public final class OutputDialogListMultiple
extends NoOpBase
{
  private final String[] selected;
  private final Integer[] selectedIndexes;
  private final String buttonLabel;
  @TaskerOutputVariable(
    labelResId=2131167123,
    name="selected"
  )
  public final String[] getSelected()
  {
    return selected;
  }
  
  @TaskerOutputVariable(
    labelResId=2131168607,
    name="selected_index"
  )
  public final Integer[] getSelectedIndexes()
  {
    return selectedIndexes;
  }
  
  @TaskerOutputVariable(
    htmlLabelResId=2131168499,
    labelResId=2131166831,
    name="button"
  )
  public final String getButtonLabel()
  {
    return buttonLabel;
  }
  
  /**
   * The arrays are stored and returned as the same references, so later changes to them by the
   * caller show through the getters.
   */
  public OutputDialogListMultiple(String[] selected, Integer[] selectedIndexes, String buttonLabel)
  {
    this.selected = selected;
    this.selectedIndexes = selectedIndexes;
    this.buttonLabel = buttonLabel;
  }
}
