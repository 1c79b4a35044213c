/*
 * Animates a view by rotating it around the X axis from fromDegrees to toDegrees about the point
 * (pivotX, pivotY). When reverse is false, the view also starts pushed back by depth along Z and
 * comes forward to zero by the end. When reverse is true, there is no Z offset. initialize creates
 * the Camera that applyTransformation uses, so the framework's initialize call must come before
 * any frame is drawn.
 */
package com.peltatec.freelockscreenapp;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3DAnimation extends Animation {
	private final float pivotX; 
	private final float pivotY; 
	private final float fromDegrees; 
	private final float toDegrees; 
	private final float depth; 
	private final boolean reverse;
	private Camera camera;

	public Flip3DAnimation(float fromDegrees, float toDegrees, final float pivotX, final float pivotY, final float depth, final boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.depth = depth;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation reads this camera without a null check, so it exists only after the
		// framework has called initialize.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Interpolates the angle linearly, so from 0 to 90 at interpolatedTime 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		final float pivotX = this.pivotX;
		final float pivotY = this.pivotY;
		final Camera camera = this.camera;
		final Matrix matrix = t.getMatrix();
		// save and restore keep each frame's translate and rotate from piling up on the shared
		// camera.
		camera.save();

		if (reverse) {
			camera.translate(0, 0, 0.0f);
		} else {
			// The Z offset shrinks from depth to zero, so depth 300 at time 0.25 gives 225.
			camera.translate(0, 0, depth * (1.0f - interpolatedTime));
		}

		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// about (pivotX, pivotY) instead of its top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
