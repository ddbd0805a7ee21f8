/*
 * Two password input choices, each giving a label resource and a type code through InputTypeInfo.
 */
package com.fenvolia.taskerm.dialog;

import net.ixletro.android.taskerm.R;

 public enum PasswordVariant implements InputTypeInfo  {
     /**
      * Normal has code 0, so OR-ing it into a combined code changes nothing.
      */
     Normal(R.string.ml_format_normal, 0),
     Password(R.string.pl_password, 16);

     private final int typeCode;
     private final int textResId;


     /**
      * Get the enum type int.
      */
     @Override
     public int getTypeCode() {
         return typeCode;
     }

     /**
      * Get the enum string resource id
      */
     @Override
     public int getTextResId() {
         return textResId;
     }

     PasswordVariant(final int textResId, final int typeCode) {
         this.textResId = textResId;
         this.typeCode = typeCode;
     }

}
