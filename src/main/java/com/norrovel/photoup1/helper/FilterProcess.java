package com.norrovel.photoup1.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrovel.photoup13.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class FilterProcess
{

	/**
	 * Applies a preset look to a bitmap by blending it with a drawable texture on the GPU. Each
	 * createFilterN decodes its own texture and gets a blend filter of a fixed mode from
	 * createBlendFilter, with the texture as the second input. It then renders the original
	 * through a new GPUImage and returns the result. Some presets share a mode and differ only in
	 * texture: overlay for 6, 7 and 10, exclusion for 4 and 8, screen for 11 and 12, and color
	 * dodge for 3 and 14. No state is kept between calls.
	 */
	public static Bitmap createFilter1(Context context, Bitmap origin)
	{
		// The texture is decoded again on every call; nothing is cached between calls.
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter1);

		// Multiply blend with filter1 as the second input; createBlendFilter returns null if the
		// filter class cannot be built.
		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageMultiplyBlendFilter.class);
		// A fresh GPUImage per call, so no filter setting carries over from an earlier preset.
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		// Renders origin offscreen through the chosen filter and returns the result as a bitmap.
		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;

	}

	/**
	 * Same steps as createFilter1, blending filter2 in soft light mode.
	 */
	public static Bitmap createFilter2(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter2);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageSoftLightBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;

	}

	/**
	 * Same steps, blending filter3 in color dodge mode, the same mode createFilter14 uses.
	 */
	public static Bitmap createFilter3(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter3);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageColorDodgeBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;

	}

	/**
	 * Same steps, blending filter4 in exclusion mode, shared with createFilter8.
	 */
	public static Bitmap createFilter4(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter4);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageExclusionBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter5 in color mode.
	 */
	public static Bitmap createFilter5(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter5);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageColorBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter6 in overlay mode.
	 */
	public static Bitmap createFilter6(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter6);

		 GPUImageFilter filter =
		 createBlendFilter(bitmap1,GPUImageOverlayBlendFilter.class);

		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter7 in overlay mode; only the texture differs from createFilter6.
	 */
	public static Bitmap createFilter7(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter7);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageOverlayBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter8 in exclusion mode.
	 */
	public static Bitmap createFilter8(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter8);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageExclusionBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter9 in hard light mode.
	 */
	public static Bitmap createFilter9(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter9);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageHardLightBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter10 in overlay mode.
	 */
	public static Bitmap createFilter10(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter10);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageOverlayBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;

	}

	/**
	 * Same steps, blending filter11 in screen mode.
	 */
	public static Bitmap createFilter11(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter11);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageScreenBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter12 in screen mode; only the texture differs from createFilter11.
	 */
	public static Bitmap createFilter12(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter12);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageScreenBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter13 in color burn mode.
	 */
	public static Bitmap createFilter13(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter13);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageColorBurnBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/**
	 * Same steps, blending filter14 in color dodge mode.
	 */
	public static Bitmap createFilter14(Context context, Bitmap origin)
	{
		Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filter14);

		GPUImageFilter filter = createBlendFilter(bitmap1,
				GPUImageColorDodgeBlendFilter.class);
		GPUImage mGPUImage = new GPUImage(context);
		mGPUImage.setFilter(filter);

		Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(origin);

		return bitmap;
	}

	/** Creates a two-input blend filter of the given class with the bitmap as second input; null on failure. */
	private static GPUImageFilter createBlendFilter(Bitmap bitmap1,
			Class<? extends GPUImageTwoInputFilter> filterClass)
	{
		try
		{
			// newInstance needs an accessible no-argument constructor; any exception from it or
			// from setBitmap goes to the catch below.
			GPUImageTwoInputFilter filter = filterClass.newInstance();
			filter.setBitmap(bitmap1);
			return filter;
		}
		catch (Exception e)
		{
			// The failure is only printed, and control falls through to the null return.
			e.printStackTrace();
		}

		// Reached only after an exception, so each createFilterN then passes null to setFilter.
		return null;
	}
}
