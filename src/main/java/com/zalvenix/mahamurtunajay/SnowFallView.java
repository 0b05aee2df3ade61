package com.zalvenix.mahamurtunajay;

import java.util.Random;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/**
 * Flowers falling over the screen, each at its own speed; one that leaves the bottom comes back at
 * the top, at a new place across the width.
 */
public class SnowFallView extends View {
	static final int FLOWERS = 8;
	private Bitmap flower;
	private Random random = new Random();
	/** Place across the width, as a share of it from 0 to 1. */
	float[] x = new float[FLOWERS];
	float[] y = new float[FLOWERS];
	float[] speed = new float[FLOWERS];

	public SnowFallView(Context context) {
		super(context);
		flower = BitmapFactory.decodeResource(getResources(), R.drawable.flower);
		for(int i=0;i<FLOWERS;i++){
			x[i] = random.nextFloat();
			y[i] = -flower.getHeight() - random.nextInt(300);
			speed[i] = 2 + random.nextInt(8);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i=0;i<FLOWERS;i++){
			canvas.drawBitmap(flower, x[i] * (getWidth() - flower.getWidth()), y[i], null);
			y[i] += speed[i];
			if(y[i] > getHeight()){
				x[i] = random.nextFloat();
				y[i] = -flower.getHeight();
			}
		}
		invalidate();
	}
}
