package com.peltatec.freelockscreenapp;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryView extends Gallery {

	private Camera camera = new Camera();
	private int maxRotationAngle = 45;
	private int maxZoom = -120;
	private int centerX;

	public GalleryView(Context context) {
		super(context);
		// Without static transformations enabled, getChildStaticTransformation is never called and
		// the 3D effect is lost.
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	/**
	 * get the max rotational angle of the image
	 * 
	 * @return the max rotation angle
	 */
	public int getMaxRotationAngle() {
		return maxRotationAngle;
	}

	/**
	 * set the max rotational angle of each image
	 * 
	 * @param maxRotationAngle
	 *            the max rotation angle to set
	 */
	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	/**
	 * get the max zoom of the Gallery
	 * 
	 * @return the max zoom
	 */
	public int getMaxZoom() {
		return maxZoom;
	}

	/**
	 * set the max zoom of the Gallery
	 * 
	 * @param maxZoom
	 *            the max zoom to set
	 */
	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * Get the center of the Gallery
	 * 
	 * @return The center of the Gallery.
	 */
	private int getCenterOfCoverflow() {
		// Horizontal centre of the area inside the padding. For example, width 1080 with padding
		// 20 and 20 gives 520 + 20 = 540.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	/**
	 * @param view
	 *            a child view
	 * @return The center of the given view.
	 */
	private static int getViewCenter(View view) {
		return (view.getRight() + view.getLeft()) / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is cached here and used for every child transform. It stays 0 until the first
		// size change.
		centerX = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getViewCenter(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		// center in gallery?
		if (childCenter == centerX) {
			// Every child is cast to ImageView, so the gallery adapter must supply ImageViews.
			applyRotation((ImageView) child, t, 0);
		} else {
			// The tilt grows with the child's distance from the centre, measured in child widths.
			// For example, an offset of 100 with width 200 and a maximum of 45 gives 22; the
			// result is then clamped to ±maxRotationAngle.
			rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				if (rotationAngle < 0) {
					rotationAngle = -maxRotationAngle;
				} else {
					rotationAngle = maxRotationAngle;
				}
			}
			applyRotation((ImageView) child, t, rotationAngle);
		}
		return true;
	}

	private void applyRotation(final ImageView imageView, final Transformation t, final int rotationAngle) {
		camera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = imageView.getLayoutParams().height;
		final int imageWidth = imageView.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		// Every child is pushed back by 20. Children below the maximum angle get a further maxZoom
		// + angle, for example -120 + 0 = -120 at the centre, which reaches 0 only as the angle
		// nears 120.
		camera.translate(0.0f, 0.0f, -20.0f);
		if (rotation < maxRotationAngle) {
			float zoomAmount = (float) (maxZoom + (rotation * 1.0));
			camera.translate(0.0f, 0.0f, zoomAmount);
		}
		camera.rotateY(rotationAngle);

		camera.getMatrix(imageMatrix);
		// Shifting by half the size before and after applying the camera matrix rotates around the
		// image centre instead of the top-left corner. Fixed layout params are needed, because
		// WRAP_CONTENT or MATCH_PARENT would give negative sizes.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		camera.restore();
	}

}
