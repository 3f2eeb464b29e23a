package br.com.dranero.memoria.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around its vertical axis. Halfway through, the side being turned away is
 * hidden (GONE) and the other side is shown. By default it turns from the face to the back;
 * reverse() makes it turn from the back to the face.
 */
public class FlipAnimation extends Animation {

	private final View face;
	private final View back;
	private boolean paraFace = false;
	private Camera camera;
	private float centroX, centroY;

	public FlipAnimation(View face, View back) {
		this.face = face;
		this.back = back;
		setDuration(400);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		paraFace = true;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centroX = width / 2f;
		centroY = height / 2f;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float graus = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			// The second half shows the other side, turned from -90 back to 0 degrees.
			graus -= 180f;
			(paraFace ? back : face).setVisibility(View.GONE);
			(paraFace ? face : back).setVisibility(View.VISIBLE);
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(graus);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centroX, -centroY);
		matrix.postTranslate(centroX, centroY);
	}
}
