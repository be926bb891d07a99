/*
 * Builds Universal Image Loader display options. The option type picks the stub, empty-URI and
 * failure image. Images are cached on disk only, scaled exactly and decoded as RGB_565. Each call
 * builds a new object and overwrites the static option field.
 */
package com.teldefen.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.teldefen.R;

/**
 * 图片显示加载option 管理类
 */
public class ImageLoaderOptionUtil {
	public static final int 		ICON = 0;
	public static final int			INFO_PIC = 1;		//信息显示大图
	/**
	 * Holds only the options built by the latest call.
	 */
	public static DisplayImageOptions option;
	
	/*
	 * 图片显示加载option 
	 *
	 * param:imageOptionType 加载的option 类型，决定占位图；均使用SimpleBitmapDisplayer
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static DisplayImageOptions getImageDisplayOption(int round ,int imageOptionType){
		 int loadIcon = 0;
		 //判断是哪一种option的类型
		 switch (imageOptionType) {
		 
		 case ICON:
			loadIcon = R.drawable.logo;
		 	break;
		 case INFO_PIC:
		 	loadIcon = R.drawable.info_default;
		 	break;
		 // Unknown types fall back to the same placeholder as ICON.
		 default:
			loadIcon = R.drawable.logo;
			 break;
		 }
		
		 // Memory caching is off, so decoded bitmaps are not kept on the heap. RGB_565 uses two
		 // bytes per pixel instead of four for ARGB_8888.
		 option = new DisplayImageOptions.Builder()
			 .showStubImage(loadIcon)
			 .showImageForEmptyUri(loadIcon)
			 .showImageOnFail(loadIcon )
			 .cacheInMemory(false)
			 .cacheOnDisc(true)
			 .imageScaleType(ImageScaleType.EXACTLY)
			 .bitmapConfig(Bitmap.Config.RGB_565)
			 .displayer(new SimpleBitmapDisplayer())
			 .build();
		 
		 return option;
	 }
}
