package com.fenvolia.taskerm.helper.edit

/**
 * Which argument of the edited action, event or state a click or a picker is about; the edit
 * helpers compare actionId with the argument numbers they serve.
 */
class EditArgs<THasArgs>(val actionId: Int)
