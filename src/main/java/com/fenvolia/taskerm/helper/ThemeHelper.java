/*
 * Styles dialogs and their widgets from a theme chosen by a DialogSource. A ContextThemeWrapper is
 * built from the activity and the theme resource id; primary, secondary and accent text colours
 * are read from it, and two ColorStateLists are assembled from those colours, forming a chain in
 * which each value depends on the one before. The apply methods touch a view only when the value
 * they need is present, and applyTextColor sends EditText to the fuller applyEditTextStyle.
 * createDialogBuilder uses the themed context when there is one and the plain activity otherwise.
 */
package com.fenvolia.taskerm.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.ixletro.android.taskerm.ThemeColours;
import net.ixletro.android.taskerm.ThemeUtils;

/**
 * Lazily derives themed colours from the resource id that getThemeId returns; when that id is null,
 * every apply method leaves views unchanged.
 */
public final class ThemeHelper {
    /**
     * Kotlin property metadata for the six lazy properties; the getters read index 0 for
     * themeContext through 5 for checkBoxColorStateList, in declaration order.
     */
    static final kotlin.reflect.KProperty[] delegatedProperties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ThemeHelper.class), "themeContext", "getThemeContext()Landroid/view/ContextThemeWrapper;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ThemeHelper.class), "textPrimaryColor", "getTextPrimaryColor()Ljava/lang/Integer;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ThemeHelper.class), "textSecondaryColor", "getTextSecondaryColor()Ljava/lang/Integer;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ThemeHelper.class), "textAccentColor", "getTextAccentColor()Ljava/lang/Integer;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ThemeHelper.class), "bottomLineColorStateList", "getBottomLineColorStateList()Landroid/content/res/ColorStateList;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ThemeHelper.class), "checkBoxColorStateList", "getCheckBoxColorStateList()Landroid/content/res/ColorStateList;"))};
    /**
     * getThemeResId reads the theme id afresh on each call, while themeContext reads it only once
     * and caches the result.
     */
    private final DialogSource args;
    private final kotlin.Lazy bottomLineColorStateList;
    private final kotlin.Lazy checkBoxColorStateList;
    private final kotlin.Lazy textAccentColor;
    private final kotlin.Lazy textPrimaryColor;
    private final kotlin.Lazy textSecondaryColor;
    private final kotlin.Lazy themeContext;

    public ThemeHelper(DialogSource configurable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(configurable, "args");
        this.args = configurable;
        this.themeContext = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<ContextThemeWrapper>() {
            @Override
            public final ContextThemeWrapper invoke() {
                // A null id makes this lazy null, and each colour and state list below then
                // resolves to null as well.
                Integer themeResId = ThemeHelper.this.getArgs().getThemeId();
                if (themeResId != null) {
                    int intValue = themeResId.intValue();
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper((Context) ThemeHelper.this.getArgs().getActivity(), intValue);
                    // The style is applied to the wrapper before it is cached, so every colour is
                    // read from the styled context.
                    ThemeUtils.applyThemeStyle(contextThemeWrapper, intValue);
                    return contextThemeWrapper;
                }
                return null;
            }
        });
        this.textPrimaryColor = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<Integer>() {
            @Override
            public final Integer invoke() {
                ContextThemeWrapper themeContext = ThemeHelper.this.getThemeContext();
                if (themeContext != null) {
                    // ThemeColours returns a plain int, so whenever a theme context exists all
                    // three text colours are non-null.
                    return Integer.valueOf(ThemeColours.getPrimaryTextColourValue(themeContext));
                }
                return null;
            }
        });
        this.textSecondaryColor = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<Integer>() {
            @Override
            public final Integer invoke() {
                ContextThemeWrapper themeContext = ThemeHelper.this.getThemeContext();
                if (themeContext != null) {
                    return Integer.valueOf(ThemeColours.getSecondaryTextColourValue(themeContext));
                }
                return null;
            }
        });
        this.textAccentColor = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<Integer>() {
            @Override
            public final Integer invoke() {
                ContextThemeWrapper themeContext = ThemeHelper.this.getThemeContext();
                if (themeContext != null) {
                    return Integer.valueOf(ThemeColours.getAccentColour(themeContext));
                }
                return null;
            }
        });
        // Needs both the secondary and the accent colour. ColorStateList uses the first spec that
        // matches a view's state, so a state set that matches both specs gets the secondary
        // colour.
        this.bottomLineColorStateList = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<ColorStateList>() {
            @Override
            public final ColorStateList invoke() {
                Integer textSecondaryColorValue = ThemeHelper.this.getTextSecondaryColorValue();
                if (textSecondaryColorValue != null) {
                    int intValue = textSecondaryColorValue.intValue();
                    Integer textAccentColorValue = ThemeHelper.this.getTextAccentColorValue();
                    if (textAccentColorValue != null) {
                        int intValue2 = textAccentColorValue.intValue();
                        // not focused / enabled
                        int[][] iArr = new int[][]{new int[]{-16842908}, new int[]{16842910}};
                        int[] iArr2 = new int[]{intValue, intValue2};
                        return new ColorStateList(iArr, iArr2);
                    }
                }
                return null;
            }
        });
        this.checkBoxColorStateList = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<ColorStateList>() {
            @Override
            public final ColorStateList invoke() {
                // not checked / checked
                int[][] iArr = new int[][]{new int[]{-16842912}, new int[]{16842912}};
                // The accent colour goes with the second spec and the primary colour with the
                // first, so by the state comment above a checked box shows the accent and an
                // unchecked one the primary colour.
                Integer textAccentColorValue = ThemeHelper.this.getTextAccentColorValue();
                if (textAccentColorValue != null) {
                    int intValue = textAccentColorValue.intValue();
                    Integer textPrimaryColorValue = ThemeHelper.this.getTextPrimaryColorValue();
                    if (textPrimaryColorValue != null) {
                        int[] iArr2 = new int[]{textPrimaryColorValue.intValue(), intValue};
                        return new ColorStateList(iArr, iArr2);
                    }
                }
                return null;
            }
        });
    }

    public final DialogSource getArgs() {
        return this.args;
    }

    /**
     * Public so other code can use the themed context; the result is fixed on first access, so a
     * later change of theme id is not picked up here.
     */
    public final ContextThemeWrapper getThemeContext() {
        kotlin.Lazy lazy = this.themeContext;
        kotlin.reflect.KProperty property = delegatedProperties[0];
        return (ContextThemeWrapper) lazy.getValue();
    }

    public final Integer getThemeResId() {
        return this.args.getThemeId();
    }

    /**
     * The first call of any colour getter also creates the theme context.
     */
    private final Integer getTextPrimaryColorValue() {
        kotlin.Lazy lazy = this.textPrimaryColor;
        kotlin.reflect.KProperty property = delegatedProperties[1];
        return (Integer) lazy.getValue();
    }

    private final Integer getTextSecondaryColorValue() {
        kotlin.Lazy lazy = this.textSecondaryColor;
        kotlin.reflect.KProperty property = delegatedProperties[2];
        return (Integer) lazy.getValue();
    }

    private final Integer getTextAccentColorValue() {
        kotlin.Lazy lazy = this.textAccentColor;
        kotlin.reflect.KProperty property = delegatedProperties[3];
        return (Integer) lazy.getValue();
    }

    private final ColorStateList getBottomLineColorStateList() {
        kotlin.Lazy lazy = this.bottomLineColorStateList;
        kotlin.reflect.KProperty property = delegatedProperties[4];
        return (ColorStateList) lazy.getValue();
    }

    private final ColorStateList getCheckBoxColorStateList() {
        kotlin.Lazy lazy = this.checkBoxColorStateList;
        kotlin.reflect.KProperty property = delegatedProperties[5];
        return (ColorStateList) lazy.getValue();
    }

    public final AlertDialog.Builder createDialogBuilder() {
        ContextThemeWrapper themeContext = getThemeContext();
        // Without a theme id the builder falls back to the unthemed activity, so a dialog can
        // still be built.
        return new AlertDialog.Builder(themeContext == null ? (Context) this.args.getActivity() : themeContext);
    }

    private final void applyPrimaryTextColor(TextView textView) {
        Integer textPrimaryColorValue = getTextPrimaryColorValue();
        if (textPrimaryColorValue != null) {
            textView.setTextColor(textPrimaryColorValue.intValue());
        }
    }

    public final void applyTextColor(TextView textView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "textView");
        // Because EditText extends TextView, this check decides between the full edit-text styling
        // and the primary text colour alone.
        if (textView instanceof EditText) {
            applyEditTextStyle((EditText) textView);
        } else {
            applyPrimaryTextColor(textView);
        }
    }

    public final void applyHintColor(EditText editText) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(editText, "editText");
        Integer textSecondaryColorValue = getTextSecondaryColorValue();
        if (textSecondaryColorValue != null) {
            editText.setHintTextColor(textSecondaryColorValue.intValue());
        }
    }

    public final void applyBottomLineTint(EditText editText) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(editText, "editText");
        ColorStateList bottomLineColorStateList = getBottomLineColorStateList();
        if (bottomLineColorStateList != null) {
            editText.setBackgroundTintList(bottomLineColorStateList);
        }
    }

    public final void applyCheckBoxTint(CheckBox checkBox) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(checkBox, "checkBox");
        ColorStateList checkBoxColorStateList = getCheckBoxColorStateList();
        if (checkBoxColorStateList != null) {
            // The button tint goes through the support library's CompoundButtonCompat rather than
            // a method on the CheckBox.
            CompoundButtonCompat.setButtonTintList((CompoundButton) checkBox, checkBoxColorStateList);
        }
    }

    /**
     * All three colours come from the same theme context, so either all three steps change the
     * field or none does.
     */
    public final void applyEditTextStyle(EditText editText) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(editText, "editText");
        applyPrimaryTextColor(editText);
        applyHintColor(editText);
        applyBottomLineTint(editText);
    }

    public final void applyDivider(ListView listView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listView, "listView");
        Integer textPrimaryColorValue = getTextPrimaryColorValue();
        if (textPrimaryColorValue != null) {
            // The gradient fades from transparent at both ends (colour 0) to the primary colour in
            // the middle, so RIGHT_LEFT and LEFT_RIGHT look the same.
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, textPrimaryColorValue.intValue(), 0}));
            // Set after setDivider, which resets the divider height from the drawable's intrinsic
            // height, something this unsized gradient does not provide; the value is in pixels.
            listView.setDividerHeight(1);
        }
    }
}
