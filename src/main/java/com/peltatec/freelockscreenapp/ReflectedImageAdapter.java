package com.peltatec.freelockscreenapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReflectedImageAdapter extends BaseAdapter {

	private Context context;
	private ImageView[] images;
	public List<Map<String, Object>> imageList;

	public ReflectedImageAdapter(Context context) {
		this.context = context;
		imageList = new ArrayList<Map<String, Object>>();

		Map<String, Object> map;
		// One map per entry in WALLPAPERS, keyed "image", holding a drawable resource id.
		for (int i=0; i<WallpaperHelper.WALLPAPERS.length; i++) {
			map = new HashMap<String, Object>(); 
			map.put("image", WallpaperHelper.WALLPAPERS[i]); 
			imageList.add(map); 
		}

		// Slots stay null until createReflections runs, and getView returns them unchecked, so
		// that call must come before the adapter is shown.
		images = new ImageView[imageList.size()];
	}

	public boolean createReflections() {		
		int thumbnailHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics());
		
		int offset = 4;
		int index = 0;

		Iterator<Map<String, Object>> iter = imageList.iterator();
		while (iter.hasNext()) {
			Map<String, Object> map = iter.next();

			Integer img = (Integer)map.get("image");
			Bitmap originalImage = BitmapFactory.decodeResource(context.getResources(), img);

			//Compute the dimensions of the scaled image
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			// Scale factor that brings each image to 200 dp tall, keeping its aspect ratio.
			float f = (float)thumbnailHeight /height;
			

			//Create a bitmap containing the scaled version of the original image
			Matrix matrix = new Matrix();
			matrix.postScale(f, f); //Scale

			Bitmap scaledImage = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrix, true);
			// The original is recycled once scaled and is not used again.
			originalImage.recycle();

			//Get the scaled image's dimensions
			int scaledWidth = scaledImage.getWidth();
			int scaledHeight = scaledImage.getHeight();

			//Create a matrix for the reflect transformation
			matrix = new Matrix();
			matrix.preScale(1, -1);

			//Create the reflection bitmap
			Bitmap reflectionImage = Bitmap.createBitmap(scaledImage, 
					0, scaledHeight / 2, 
					scaledWidth, scaledHeight / 2, 
					matrix, false);

			//Create a new bitmap with same width but taller to fit reflection
			Bitmap bitmapWithReflection = Bitmap.createBitmap(scaledWidth, (scaledHeight + scaledHeight / 2 + offset), Bitmap.Config.ARGB_8888);

			//Create a new Canvas with the bitmap that's big enough for the image plus gap plus reflection
			Canvas canvas = new Canvas(bitmapWithReflection);
			//Draw in the original image
			canvas.drawBitmap(scaledImage, 0, 0, null);
			//Draw in the gap
			Paint defaultPaint = new Paint();
			canvas.drawRect(0, scaledHeight, scaledWidth, scaledHeight+offset, defaultPaint);
			//Draw in the reflection
			canvas.drawBitmap(reflectionImage,0, scaledHeight+offset, null);
			//Create a shader that is a linear gradient that covers the reflection
			Paint paint = new Paint(); 
			LinearGradient shader = new LinearGradient(0, scaledImage.getHeight(), 0, 
					bitmapWithReflection.getHeight() + offset, 
					0x70ffffff, 0x00ffffff, 
					Shader.TileMode.CLAMP); 
			//Set the paint to use this shader (linear gradient)
			paint.setShader(shader);      
			//Set the Transfer mode to be porter duff and destination in
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			//Draw a rectangle using the paint with our linear gradient
			canvas.drawRect(0, scaledHeight, scaledWidth, 
					bitmapWithReflection.getHeight() + offset, 
					paint); 

			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(bitmapWithReflection);
			// The view height is 1.5 times the scaled height plus offset, which matches bitmap
			// plus gap. Example: scaled height 600 gives 904.
			imageView.setLayoutParams(new Gallery.LayoutParams((int)(width * f), (int)(scaledHeight * 3 / 2.0 + offset)));
			
			Log.d("DEBUG", "w " + width + "; h " + height + "; w " + (int)(width * f) + "; h " + (int)(scaledHeight * 3 / 2.0 + offset));
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);      
			// Only the last scale type set stays in effect; MATRIX replaces CENTER_CROP.
			imageView.setScaleType(ImageView.ScaleType.MATRIX);  

			images[index] = imageView;
			index++;
		}

		return true;
	}	

	@Override
	public int getCount() {
		// Counts WALLPAPERS directly, so it matches the images array only while WALLPAPERS does
		// not change after construction.
		return WallpaperHelper.WALLPAPERS.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return images[position];
	}
}
