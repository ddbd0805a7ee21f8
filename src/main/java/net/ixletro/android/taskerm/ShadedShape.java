/*
 * Base for drawn shapes: it holds colour strings, a shading mode and a stroke width, and
 * subclasses implement transform using the two paint builders. Colour strings may contain
 * variables; they are expanded against vars through SceneElement.expandText each time a paint is
 * built and then parsed as hex, with transparent black as the default for the start and end
 * colours and opaque black for the paint colour. createPaint serves plain or outlined drawing,
 * createShadedPaint the fill.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;

public abstract class ShadedShape {

	/**
	 * Constants are in the same order as shadingLabels, so getShadingLabels(res)[s.ordinal()]
	 * labels s; keep both lists in step.
	 */
	public enum Shading {None, LinearHorizontal, LinearVertical, LinearTopLeft, LinearBottomLeft, RadialCentre}
	protected String startColor = "", endColor = "";
	protected Shading shading = Shading.None;

	protected String paintColor = "#FF000000";
	protected int strokeWidth = 0;

	public void setStartColor(String backColor) {
		this.startColor = backColor;
	}

	public final String getStartColor() {
		return startColor;
	}

	public void setShading(Shading shadingIn) {
		this.shading = shadingIn;
	}

	public final Shading getShading() {
		return shading;
	}

	private final int resolveStartColor(Context ctx, Bundle vars) {
		return HexColorUtils.hexToColor(SceneElement.expandText(ctx, startColor, "#00000000", vars));
	}

	public final int resolveEndColor(Context ctx, Bundle vars) {
		return HexColorUtils.hexToColor(SceneElement.expandText(ctx, endColor, "#00000000", vars));
	}

	public void setEndColor(String endColor) {
		this.endColor = endColor;
	}

	public final String getEndColor() {
		return endColor;
	}

	public String getPaintColor() {
		return paintColor;
	}

	private final static int[] shadingLabels = new int[]{
		R.string.ml_shading_none,
		R.string.ml_horizontal,
		R.string.ml_vertical,
		R.string.ml_shading_linear_top_left,
		R.string.ml_shading_linear_bottom_left,
		R.string.ml_shading_radial_centre
	};

	public static final String[] getShadingLabels(Resources res) {
		return ResourceStrings.getStrings(res, shadingLabels);
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setPaintColor(String paintColor) {
		this.paintColor = paintColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/** Draws the shape into a new bitmap of the given size; colours take their variables from vars. */
	public abstract Bitmap transform(Context ctx, int width, int height, Bundle vars, String hardKey);

	/**
	 * Without stroke the Paint keeps its default fill style; strokeWidth is applied only for
	 * strokes.
	 */
	protected Paint createPaint(Context ctx, boolean stroke, Bundle vars) {
		Paint paint = new Paint();
		paint.setColor(HexColorUtils.hexToColor(SceneElement.expandText(ctx, paintColor, "#FF000000", vars)));
		if (stroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
		}
		return paint;
	}

	/**
	 * None fills flat with the start colour; every other mode runs a gradient from start to end
	 * colour, clamped beyond its ends, over a w by h area.
	 */
	protected Paint createShadedPaint(Context ctx, int w, int h, Bundle vars) {
		int colour1 = resolveStartColor(ctx, vars);
		int colour2 = resolveEndColor(ctx, vars);
		Paint paint = new Paint();
		switch (shading) {
			case None:
				paint.setColor(colour1);
				break;
			// Top-left corner to bottom-right corner.
			case LinearTopLeft:
				paint.setShader(new LinearGradient(0, 0, w, h, colour1, colour2, Shader.TileMode.CLAMP));
				break;
			// Bottom-left corner to top-right corner.
			case LinearBottomLeft:
				paint.setShader(new LinearGradient(0, h, w, 0, colour1, colour2, Shader.TileMode.CLAMP));
				break;
			case LinearHorizontal: {
				// Integer division happens before the float conversion, so an odd height rounds
				// down: h = 5 gives 2.0.
				float hh = h / 2;
				paint.setShader(new LinearGradient(0, hh, w, hh, colour1, colour2, Shader.TileMode.CLAMP));
				break;
			}
			case LinearVertical: {
				float hw = w / 2;
				paint.setShader(new LinearGradient(hw, 0, hw, h, colour1, colour2, Shader.TileMode.CLAMP));
				break;
			}
			// Centred on the area with radius half the larger side; 100 by 60 gives centre (50,
			// 30) and radius 50.
			case RadialCentre:
				paint.setShader(new RadialGradient(
					w / 2, h / 2,
					Math.max(w, h) / 2,
					colour1, colour2,
					Shader.TileMode.CLAMP));
				break;
			default:
				Logger.logError("MyShape", "unknown shading: " + shading);
		}
		return paint;
	}

	/**
	 * A third of the smaller side when both sides are at least 1, else 30; 90 by 150 gives 30, and
	 * a zero width also gives 30.
	 */
	public static int computeShadingRadius(int w, int h) {
		int shadingRadius = 30;
		if (w >= 1 && h >= 1) {
			shadingRadius = Math.min(w, h) / 3;
		}
		return shadingRadius;
	}

}
