/*
 * Shows a blurred copy of another view. Each draw renders the view set through setView into a
 * bitmap, blurs it with the RenderScript blur intrinsic, paints the result at the top-left and
 * covers it with translucent white. The RenderScript context is destroyed when this view leaves
 * the window and rebuilt when it returns. The two bitmaps are reused until the source's size
 * changes.
 */
package com.fenneno.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("NewApi")
public class BlurView extends View {

	private RenderScript mRenderScript;
	private ScriptIntrinsicBlur mBlurScript;
	private Bitmap mInBmp;
	private Bitmap mOutBmp;
	private View mView;

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mRenderScript = RenderScript.create(context);
		mBlurScript = ScriptIntrinsicBlur.create(mRenderScript,
				Element.U8_4(mRenderScript));
		// 25 is the largest radius this intrinsic accepts.
		mBlurScript.setRadius(25);
	}

	public void setView(View view) {
		mView = view;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (null == mView) {
			return;
		}
		// 宽高取偶数后各加 4 像素
		final int width = mView.getWidth();
		final int height = mView.getHeight();
		// A width of 101 becomes 100 + 4 = 104, and a width of 100 also becomes 104.
		final int downsampleWidth = width - width % 2 + 4;
		final int downsampleHeight = height - height % 2 + 4;
		// Both bitmaps are recreated only when the computed size differs, so repeated draws at one
		// size reuse them.
		if (mOutBmp == null || mOutBmp.getWidth() != downsampleWidth
				|| mOutBmp.getHeight() != downsampleHeight) {
			mInBmp = Bitmap.createBitmap(downsampleWidth, downsampleHeight,
					Bitmap.Config.ARGB_8888);
			if (mInBmp == null) {
				return;
			}
			mOutBmp = Bitmap.createBitmap(downsampleWidth, downsampleHeight,
					Bitmap.Config.ARGB_8888);
			if (mOutBmp == null) {
				return;
			}
		}
		Canvas inCanvas = new Canvas(mInBmp);
		Allocation in = Allocation.createFromBitmap(mRenderScript, mInBmp,
				Allocation.MipmapControl.MIPMAP_NONE, 1);
		Allocation out = Allocation.createTyped(mRenderScript, in.getType());

		// Prefills the whole bitmap, including the margin beyond the source's size, with the
		// source's solid background colour, or with transparent when that background is not a
		// plain colour.
		if (mView.getBackground() != null
				&& mView.getBackground() instanceof ColorDrawable) {
			mInBmp.eraseColor(((ColorDrawable) mView.getBackground()).getColor());
		} else {
			mInBmp.eraseColor(0);
		}
		mView.draw(inCanvas);

		in.copyFrom(mInBmp);
		mBlurScript.setInput(in);

		mBlurScript.forEach(out);

		out.copyTo(mOutBmp);

		canvas.save();
		canvas.drawBitmap(mOutBmp, 0, 0, null);
		canvas.restore();
		// 再加一个半透明白色效果
		canvas.drawColor(Color.argb(100, 255, 255, 255));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Rebuilds the context and script that onDetachedFromWindow destroyed, so a view that is
		// reattached can draw again.
		if (null == mRenderScript) {
			mRenderScript = RenderScript.create(getContext());
			mBlurScript = ScriptIntrinsicBlur.create(mRenderScript,
					Element.U8_4(mRenderScript));
			mBlurScript.setRadius(25);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (null != mRenderScript) {
			mRenderScript.destroy();
			mRenderScript = null;
		}
	}
}
