/*
 * Draws the image view's drawable as a circle inside the padded area, with an optional ring whose
 * width and colour come from the border_width and border_color attributes. onDraw asks getBitmap
 * for a bitmap, scales it through a shader matrix so its shorter side fills the inner circle, then
 * paints the ring over the outer band. A drawable that is not a BitmapDrawable is rendered once
 * into an offscreen bitmap, which is kept together with that drawable and reused while the same
 * drawable stays set.
 */
package com.brimetec.tchd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brimetec.tchd.R;

/**
 * 圆形图片（头像），可带边框：属性border_width、border_color
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Drawable lastDrawable;
	private Bitmap lastBitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With no attributes the border width defaults to 0, which skips the ring, and the colour
		// defaults to white.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		Bitmap bitmap = getBitmap(getDrawable(), width, height);
		if (bitmap == null) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The circle fits the shorter padded side and the border eats into it: a 100x80 padded
		// area with borderWidth 4 gives radius 40 and an image circle of radius 36.
		float radius = Math.min(width, height) / 2f;
		float inner = radius - borderWidth;

		// 按中心裁剪把图片缩放到圆内
		float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Scale is taken over the bitmap's shorter side so that side spans the inner diameter: a
		// 200x300 bitmap with inner 36 gets scale 0.36 and becomes 72x108; the translation centres
		// it on (cx, cy) and the circle crops the longer side.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, inner, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so a circle at radius minus half the width puts the
			// whole ring between inner and radius, inside the padded area.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		// Null here makes onDraw draw nothing, which covers a cleared image and a view not yet
		// laid out.
		if (drawable == null || width <= 0 || height <= 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cache matches by identity with the last converted drawable; setting any other
		// drawable renders and replaces it.
		if (drawable == lastDrawable && lastBitmap != null) {
			return lastBitmap;
		}
		// Drawables without an intrinsic size, such as colour drawables, are rendered at the
		// padded view size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		lastDrawable = drawable;
		lastBitmap = bitmap;
		return bitmap;
	}
}
