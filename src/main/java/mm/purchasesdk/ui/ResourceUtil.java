/*
 * Loads bitmaps from the app's assets and keeps them in a static map keyed by asset path, so later
 * lookups return the same instance. Keys listed by registerPreloadImages are rescaled by
 * scalePercent the first time they are loaded. Any key cached before that list is filled stays
 * unscaled. The class also holds static layout sizes, text sizes and scale factors that other UI
 * code reads and writes. clearCache recycles every cached bitmap, so bitmaps handed out earlier
 * must not be drawn afterwards.
 */
package mm.purchasesdk.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mm.purchasesdk.util.Logger;

public class ResourceUtil {
	/**
	 * Maps an asset path to its decoded, possibly scaled bitmap; both load methods share it and
	 * clearCache empties it.
	 */
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Asset paths whose bitmaps go through scaleByPercent on first load; registerPreloadImages
	 * fills it.
	 */
	private static ArrayList<String> preloadImageNames = new ArrayList<String>();
	public static int marginSmall = 20;
	public static int buttonHeight = 80,buttonWidthSmall = 55;
	public static int screenWidth = 480,screenHeight = 280,keypadHeight = 0;
	public static int marginMedium = 20;
	public static int paddingSmall = 5;
	public static int paddingTiny = 5;
	public static int spacing = 15;
	public static float titleTextSize = 40.0f;
	public static float bodyTextSize = 80.0f;
	public static Boolean debugFlag = false;
	/**
	 * scaleByPercent reads scalePercent as a percentage, but a value of exactly 1 means no scaling
	 * at all rather than one percent.
	 */
	public static float scaleX = 1.0f,scalePercent = 1.0f;
	public static int cornerRadius = 10;
	public static float scaleY = 1.0f;
	public static int marginLarge = 20;
	public static int offsetSmall = 10;
	public static int offsetTiny = 10;

	public static Bitmap getBitmap(Context context, String key) {
		return loadAssetBitmap(context, key);
	}

	public static Bitmap getCachedBitmap(String key) {
		// Unlike getBitmap, this path never reads assets, so it yields null for any key not
		// already cached.
		return loadCachedBitmap(key);
	}

	public static void clearCache() {
		Iterator<Map.Entry<String, Bitmap>> iterator = bitmapCache.entrySet().iterator();
		Bitmap b;
	    while(iterator.hasNext()){
	    	b = iterator.next().getValue();
	    	// Skips null entries and bitmaps that are already recycled.
	    	if(b != null && !b.isRecycled()){
	    		b.recycle();
	    	}
	    }
		bitmapCache.clear();
	}

	private static boolean isPreloaded(String key) {
		return preloadImageNames.contains(key);
	}

	public static Bitmap loadAssetBitmap(Context context, String key) {
		
		   Bitmap img = bitmapCache.get(key); 
           // A cache hit returns the stored bitmap without opening the asset again.
           if (img != null) return img; 
           Bitmap orgImg = null;
           AssetManager am = context.getAssets();
           InputStream is;
           try {
               is = am.open(key);
               orgImg = BitmapFactory.decodeStream(is);
               is.close();
                    if (isPreloaded(key)) { 
                    	img = scaleByPercent(orgImg); 
                        // The unscaled source is recycled only when scaling produced a new bitmap;
                        // when scalePercent is 1 the same object comes back and must be kept.
                        if (img != orgImg) orgImg.recycle(); 
                        bitmapCache.put(key, img);   
                    } else { 
                        bitmapCache.put(key, orgImg); 
                        img = orgImg; 
                    } 
           }  catch (IOException e) { 
        	   // On a read failure nothing is cached and null is returned, so a later call tries
        	   // the asset again.
        	   Logger.error("ReadImageFile", "read image fail.......");
        	   e.printStackTrace();
           }
           return img;
	}

	public static Bitmap loadCachedBitmap(String key) {
		Bitmap img = bitmapCache.get(key); 
        if (img != null) return img; 
        Bitmap orgImg = null;

		if(key.equals("mmiap/image/vertical/logo2.png")){
			orgImg = null;
		}else {
			orgImg = bitmapCache.get(key);
		}

		
        // A cache miss ends here with null; nothing is decoded from assets.
        if (orgImg == null){
        	img = null;
        }else { 
                if (isPreloaded(key)) { 
                        img = scaleByPercent(orgImg); 
                        if (img != orgImg) orgImg.recycle(); 
                        bitmapCache.put(key, img); 
                } else { 
                        bitmapCache.put(key, orgImg); 
                        img = orgImg; 
                } 
        } 
		return img;
	}
	
	public static Bitmap scaleBitmap(float xs, float ys, Bitmap b) {
		Matrix matrix = new Matrix();
		int height = b.getHeight(); 
        int width = b.getWidth(); 
        // When both sides exceed one pixel, both are scaled; for example, a 200x100 image with
        // factors 1.5 becomes 300x150.
        if(height > 1 && width > 1){
        	matrix.postScale(xs, ys);
        	b  = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        }else if(height <= 1){
        	matrix.postScale(xs, 1);
        	b  = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        }else if(width <= 1){
        	matrix.postScale(1, ys);
        	b  = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        }
		return b;
	}

    /**
     * Turns scalePercent into a factor, so 150 gives 1.5 and a 40x40 icon becomes 60x60.
     */
    public static Bitmap scaleByPercent(Bitmap img) { 
        if (scalePercent != 1f) { 
                float fp = scalePercent / 100.0f; 
                img = scaleBitmap(fp, fp, img); 
        } 
        return img; 
}

	public static void registerPreloadImages() {
		
		// Clearing first keeps repeated calls from adding the same paths twice.
		if(preloadImageNames.size() != 0)
			preloadImageNames.clear();
		preloadImageNames.add("mmiap/image/vertical/logo1.png");
		preloadImageNames.add("mmiap/image/vertical/title1_bg.png");
		preloadImageNames.add("mmiap/image/vertical/title2_bg.png");
		preloadImageNames.add("mmiap/image/vertical/button1_Confirm.png");
		preloadImageNames.add("mmiap/image/vertical/button1_Confirm_Press.png");
		preloadImageNames.add("mmiap/image/vertical/button_back_Press.png");
		preloadImageNames.add("mmiap/image/vertical/icon_success.png");
		preloadImageNames.add("mmiap/image/vertical/icon_false.png");
		preloadImageNames.add("mmiap/image/vertical/icon_info.png");
		preloadImageNames.add("mmiap/image/vertical/logo3.png");
		preloadImageNames.add("mmiap/image/vertical/infoline.png");
		preloadImageNames.add("mmiap/image/vertical/logo2.png");
		
	}
}
