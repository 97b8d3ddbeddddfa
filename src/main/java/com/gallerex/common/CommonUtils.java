/*
 * Static helpers for an Android trading app: they convert display units, choose price colours by
 * sign, format numbers, volumes and dates, split text and byte buffers, draw bitmaps such as QR
 * codes and sharing banners, attach clickable spans, and read and write temporary photos on
 * external storage. Most helpers reach resources and services through
 * BaseApplication.getInstance(), so the application object must already exist when they run.
 * Shared state lives in static fields that are filled on first use and then reused: the app
 * version, volume unit strings, the QA and test mode flags, and two maps of SimpleDateFormat
 * instances. Entries in these maps are keyed by symbol and pattern, or by pattern alone.
 */
package com.gallerex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.TagItem;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All top-level members are static; the nested types carry the only per-instance state, which is a
 * span's URL and callback.
 */
public class CommonUtils {

	/**
	 * Multiplies by scaledDensity, which includes the user's font-scale setting. For example, with
	 * a scaledDensity of 3.0, 14 sp gives 42 px. The result is not rounded.
	 */
	public static float spToPx(float sp) {
		DisplayMetrics metrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
		return sp * metrics.scaledDensity;
	}

	/**
	 * The exchange part of a symbol code: "0700.HK.SC" gives "HK", "600000.SH.SC" gives "SH"; a
	 * code with no exchange part gives "".
	 */
	public static String getSymbolCountry(String symbolCode) {
		// A null or dotless code yields "", as does a code whose only dot is at index 0.
		if (symbolCode == null) {
			return "";
		}
		int last = symbolCode.lastIndexOf('.');
		if (last <= 0) {
			return "";
		}
		int prev = symbolCode.lastIndexOf('.', last - 1);
		return prev < 0 ? "" : symbolCode.substring(prev + 1, last);
	}

	/**
	 * Scales by densityDpi / 160. At 480 dpi the factor is 3, so 10 dp gives 30 px. The float is
	 * not rounded, so callers that cast to int truncate it.
	 */
	public static float dpToPx(float dp) {
		DisplayMetrics metrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Searches for a text size at which the measured width of text reaches width. The text must
	 * measure wider than zero at some size, because the loops end only when the measured width
	 * reaches width.
	 */
	public static float fitTextSize(String text, float width) {
		float fitSize = 0;
		Paint paint = new Paint();
		int i = 0;
		float tmpLen = 0;
		// Integer sizes are tried from 1 upward. If the text first reaches width at size 12, the
		// loop stops with i = 12.
		do {
			i ++;
			paint.setTextSize(i);
			tmpLen = paint.measureText(text);
		} while(tmpLen < width);
		fitSize = (float)i * 1f;
		// The do-while body runs at least once, so the result is at least the integer size found
		// above plus 0.1.
		do {
			fitSize += 0.1f;
			paint.setTextSize(fitSize);
			tmpLen = paint.measureText(text);
		} while(tmpLen < width);
		return fitSize;
	}

	/**
	 * Zero gives the neutral colour, a positive value the "up" colour and a negative value the
	 * "down" colour. Which of red or green counts as up follows the user's colour scheme. NaN
	 * fails both tests and therefore gets the down colour.
	 */
	public static int getPriceColor(double value) {
		int color = 0;
		if (value == 0) {
			color = getColorRes( R.color.sys_even );
		} else if (value > 0) {
			color = getUpColor();
		} else {
			color = getDownColor();
		}
		return color;
	}

	/**
	 * The pattern is not anchored, and find() takes the first dotted x.y.z group of 1–3 digits
	 * anywhere in the text. For example, "v2.10.3-beta" yields 2, 10 and 3.
	 */
	private static Pattern patternNumberVersion = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
	/**
	 * Compares the app's version against the given one and returns a code. 2 means the app's
	 * major.minor is higher, or version is empty. 1 means the same major.minor with a higher app
	 * patch, or that either string lacks an x.y.z group. 0 means equal. -1 means the app's patch
	 * is lower, and -2 means the app's major.minor is lower.
	 */
	public static int compareWithAppVersion(String version) {
		String appVersion = getAppVersion( ForexApplication.getInstance2() );
		// This default of 2 is returned unchanged when version is null or empty.
		int result = 2;
		if (!TextUtils.isEmpty(version)) {
			Matcher matcher = patternNumberVersion.matcher(version);
			Matcher m2 = patternNumberVersion.matcher(appVersion);
			try {
				if (matcher.find() && m2.find()) {
	            	// Major and minor are folded into one number, major × 100 + minor. For
	            	// example, "3.4.1" gives 304.
	            	int v1 = Integer.parseInt(matcher.group(1)) * 100 + Integer.parseInt(matcher.group(2));
	            	int v2 = Integer.parseInt(m2.group(1)) * 100 + Integer.parseInt(m2.group(2));
	            	
	            	if (v2 > v1) {
	            		result = 2;
	            	} else if (v2 == v1) {
	            		int p1 = Integer.parseInt(m2.group(3));
	            		int p2 = Integer.parseInt(matcher.group(3));
	            		if (p1 > p2) {
	            			result = 1;
	            		} else if (p1 == p2) {
	            			result = 0;
	            		} else {
	            			result = -1;
	            		}
	            	} else {
	            		result = -2;
	            	}
	            } else {
	            	// No x.y.z group was found in one of the strings. For example, with version
	            	// "3.4.1" and app "3.4.5", both fold to 304 and app patch 5 > 1 gives 1.
	            	result = 1;
	            }
			} catch (Exception e) {}
		}
		return result;
	}

    /**
     * Appends each piece of exp to sl and returns how many it appended. For "a,b,c" with "," it
     * adds a, b, c and returns 3. An exp without the delimiter, including "", is added whole and
     * gives 1.
     */
    public static int splitToList(String exp, ArrayList<String> sl, String delimited) {
        int start = 0;
        int i = exp.indexOf(delimited);
        int result = 0;
        
        if (i < 0) {
            sl.add(exp);
            return 1;
        }

        while (i >= 0) {
            sl.add(exp.substring(0, i));
            // Skips exactly one character past the match, so the split is exact only for
            // one-character delimiters.
            start = i+1;
            exp = exp.substring(start);
            i = exp.indexOf(delimited);
            // The last piece is added only when it is non-empty. Thus "a," yields just "a", while
            // "a,,b" keeps the empty middle piece and ",a" keeps an empty first piece.
            if (i < 0 && exp.length() > 0) {
                sl.add(exp.substring(0, exp.length()));
                result ++;
            }
            result ++;
        }
        
        return result;
    }
    
    /**
     * Counts the digits after the decimal point. Input that is not numeric, or is null, throws
     * inside the try and returns 0.
     */
    public static int getDecimalDigits(String num, boolean delLastZero) {
        int decimal_digits = 0;
        try {
            // Only checks that num parses; the value itself is discarded.
            Double.valueOf(num);
            BigDecimal bigDecimal = new BigDecimal(num);
            // With stripping, "1.2300" becomes "1.23" and gives 2; without it, the result is 4.
            // "100" stripped prints as "100" through toPlainString, so it gives 0 rather than an
            // exponent form.
            if( delLastZero ) {
                num = bigDecimal.stripTrailingZeros().toPlainString();
            } else {
                num = bigDecimal.toPlainString();
            }
            String [] number = num.split("[.]");
            if (num.contains(".")
                    && number.length != 0) {
                // The result is the total length minus the integer part minus the dot. For
                // "12.345" that is 6 − 2 − 1 = 3.
                decimal_digits = num.length() 
                - num.split("[.]")[0].length() - 1;
            }

        } catch (Exception e) {

        }

        return decimal_digits;
    }
    
    /**
     * side is used only when hasSide is true, so it may be null otherwise; the neutral colour is
     * looked up by resource name.
     */
    public static int getSideColor(boolean hasSide, OrderInfo.OrderSide side) {
    	if(hasSide){
        	return side.getColorFromPositionBSSide();
        }else{
        	return ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
        }
    }
    
    /**
     * The char is compared with signed bytes, so only characters 0–127 can ever match. -10 signals
     * both a negative pos and no match; callers just test for a value below 0.
     */
    public static int indexOfByte(byte[] array, int pos, char c) {
        if(pos < 0) {
            return -10;
        }
        for(int i=pos; i<array.length; i++) {
            // Bytes from 0x80 upward are negative here and never equal a char argument.
            if(array[i] == c) {
                return i;
            }
        }
        return -10;
    }
    
    /**
     * Works like splitToList but on raw bytes, decoding each piece as UTF-8. For "a|b" it adds "a"
     * and "b" and returns 2. An array with no delimiter, including an empty one, is decoded whole
     * and gives 1.
     */
    public static int splitBytes(byte[] exp, ArrayList<String> sl, char delimited) {
        int start = 0;
        int i = indexOfByte(exp, start, delimited);
        int result = 0;
        String endStr = null;
        
        try {
            if (i < 0) {
                endStr = bytesToString(exp, start, exp.length, true);
                sl.add(endStr);
                return 1;
            }

            while (i >= 0) {
                sl.add(bytesToString(exp, start, i, true));
                start = i+1;
                i = indexOfByte(exp, start, delimited);
                // A trailing piece is added only when bytes remain after the last delimiter and
                // they decode to a non-empty string.
                if (i < 0 && start < exp.length) {
                    endStr = bytesToString(exp, start, exp.length, true);
                    if(endStr.length() > 0) {
                        sl.add(endStr);
                        result ++;
                    }
                }
                result ++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static long currentTimeSeconds() {
    	return System.currentTimeMillis() / 1000;
    }
    
    /**
     * ColorStateList uses the first state set that matches, so the order below decides precedence.
     * Pressed and enabled gives pressed. Enabled and focused gives focused. Enabled alone gives
     * normal. Focused while disabled gives focused, window-focused gives unable, and the empty set
     * catches the rest with normal.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
    	int[] colors = new int[] {pressed, focused, normal, focused, unable, normal};
    	int[][] states = new int[6][];
    	states[0] = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};
    	states[1] = new int[] {android.R.attr.state_enabled, android.R.attr.state_focused};
    	states[2] = new int[] {android.R.attr.state_enabled};
    	states[3] = new int[] {android.R.attr.state_focused};
    	states[4] = new int[] {android.R.attr.state_window_focused};
    	states[5] = new int[] {};
    	return new ColorStateList(states, colors);
    }
    
    /**
     * Returns a new bitmap taller than origin by a 50 dp strip. The strip holds the app icon with
     * a title and a subtitle to its right. origin is drawn unchanged at the top and stays owned by
     * the caller.
     */
    public static Bitmap createSharingBanner(Bitmap origin) {
    	int bannerHeight = (int) dpToPx(50);
    	int padding = (int) dpToPx(6);
    	int adHeight = bannerHeight - padding * 2;
    	// Inside the 6 dp padding, the title takes 4/7 of the height and the subtitle 3/7. At
    	// density 3 the numbers are a 150 px strip, 18 px padding, 114 px inner height, a title of
    	// about 65.1 px and a subtitle of about 48.9 px.
    	float titleSize = adHeight * 4f / 7f;
    	float subTitleSize = adHeight - titleSize;
    	Paint paint = new Paint();
    	
    	Bitmap bannerBmp = Bitmap.createBitmap(origin.getWidth(), origin.getHeight() + bannerHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bannerBmp);
    	canvas.drawColor(ResourceCache.getColor(BaseApplication.getInstance(), "sys_bg"));
    	canvas.drawBitmap(origin, 0, 0, paint);
    	
    	// Both sides equal bannerHeight − 2 × padding, so the icon is drawn as a square in the
    	// strip's left corner.
    	Rect dstAdIcon = new Rect(padding,
    			padding + origin.getHeight(),
    			bannerHeight - padding,
    			bannerBmp.getHeight() - padding);
    	canvas.drawBitmap(
    			BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.ic_launcher),
    			null,
    			dstAdIcon,
    			paint);
    	
    	paint.setColor(Color.WHITE);
    	paint.setTextSize(titleSize);
    	String title = BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "social_sharing_banner_title"));
    	// Text x starts at bannerHeight, just past the icon square. The title's baseline sits one
    	// subtitle height above the icon bottom, so the subtitle below it ends level with the
    	// icon.
    	canvas.drawText(title, bannerHeight, dstAdIcon.bottom - subTitleSize, paint);
    	
    	paint.setColor(Color.parseColor("#F9C050"));
    	paint.setTextSize(subTitleSize);
    	String subtitle = BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "social_sharing_banner_detail"));
    	canvas.drawText(subtitle, bannerHeight, dstAdIcon.bottom, paint);
    	
    	return bannerBmp;
    }
    
    /**
     * Copies the view's drawing cache into a new bitmap, so the result stays valid after the cache
     * is switched off. When no cache can be obtained, the method returns null and leaves caching
     * enabled.
     */
    public static Bitmap viewToBitmap(View view) {
    	view.setDrawingCacheEnabled(true);
    	view.buildDrawingCache(true);
    	Bitmap bmp = view.getDrawingCache();
    	if (bmp != null) {
    		// The copy must be made before the cache is disabled, because disabling it releases
    		// the cached bitmap.
    		bmp = Bitmap.createBitmap(bmp);
    		view.setDrawingCacheEnabled(false);
    	}
    	return bmp;
    }
    
    /**
     * Any exception from encoding is swallowed, so callers must handle a null result.
     */
    public static Bitmap createQrCode(String text, int width, int height) {
    	Bitmap bitmap = null;
    	try {
    		bitmap = encodeQrCode(text, BarcodeFormat.QR_CODE, width, height);
    	} catch (Exception e) {}
    	
    	return bitmap;
    }
    
    /**
     * Encodes contents with ZXing and turns the module matrix into an ARGB bitmap.
     */
    private static Bitmap encodeQrCode(
    		final String contents, 
    		final BarcodeFormat barcodeFormat, 
    		final int width, 
    		final int height) throws WriterException {
    	final Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(2);
    	// A charset hint is added only for text with characters above 0xFF; otherwise the
    	// encoder's default applies.
    	String encoding = getCharsetFor(contents);
    	if (encoding != null) {
    		hints.put(EncodeHintType.CHARACTER_SET, encoding);
    	}

    	// A margin of 0 removes the quiet zone around the code.
    	hints.put(EncodeHintType.MARGIN, "0");
    	final BitMatrix result =
    			new MultiFormatWriter().encode(contents, barcodeFormat, width, height, hints);

    	// The matrix dimensions are used rather than the requested ones, because the encoder may
    	// return a larger matrix than requested.
    	final int width2 = result.getWidth();
    	final int height2 = result.getHeight();
    	final int[] pixels = new int[width2 * height2];
    	for (int y = 0; y < height2; y++) {
    		final int offset = y * width2;
    		for (int x = 0; x < width2; x++) {
    			// Dark modules are opaque black. Light ones have alpha 0, so the code shows
    			// whatever lies behind it.
    			pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0x00FFFFFF;
    		}
    	}

    	final Bitmap bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
    	bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
    	return bitmap;
    }
    
    /**
     * StateListDrawable picks the first matching state set. Listing focused before pressed means a
     * view that is both focused and pressed shows the focused drawable. Enabled views and views in
     * any other state fall back to inactive.
     */
    public static StateListDrawable createStateDrawable(Drawable inactive, Drawable pressed, Drawable focused) {
    	StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
    	drawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
    	drawable.addState(new int[] {android.R.attr.state_focused}, focused);
    	drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
    	drawable.addState(new int[] {android.R.attr.state_enabled}, inactive);
    	drawable.addState(new int[] {}, inactive);
    	return drawable;
    }
    
    /**
     * A callback for taps on tag and URL spans. Subclasses implement onClickTag and may resolve
     * symbol IDs through getSymbolID.
     */
    public abstract static class TagClickListener {
    	/**
    	 * Keeps oldSymbolID when it is non-empty. Otherwise it builds or looks up an ID from
    	 * strSymbolCode. When nothing matches, the empty or null oldSymbolID is returned.
    	 */
    	protected String getSymbolID(String strSymbolCode, String oldSymbolID) {
    		String symbolID = oldSymbolID;
    		if (TextUtils.isEmpty(symbolID)) {
    			if (strSymbolCode != null) {
    				if(strSymbolCode.contains(".")) {
    					// Every dot is removed and ".FX" is appended. For example, "EUR.USD"
    					// becomes "EURUSD.FX".
    					symbolID = strSymbolCode.replace(".", "") + ".FX";
    				} else {
    					// Takes the first symbol in the FX market whose name contains the code.
    					ArrayList<QuoteSymbol> fxSymbolList = ForexApplication.getInstance2().getDataManager().getQuoteManager()
    							.getMarket(AppSettings.Market.FX.name()).getSymbols();
    					if (fxSymbolList != null) {
    						for (QuoteSymbol symbol : fxSymbolList) {
    							if(symbol.getName().contains(strSymbolCode)) {
    								symbolID = symbol.getSymbolCode();
    								break;
    							}
    						}
    					}
    				}
    			}
    		}
    		return symbolID;
    	}

    	/**
    	 * Tag spans pass a tag's value and key. UrlClickSpan passes the URL and null.
    	 */
    	public abstract void onClickTag(String strSymbolID, String strSymbolCodeTitle);
    }
    
    /**
     * Marks every occurrence of prefix + tag text in strRaw that is followed by a space, plus one
     * at the very end. Positions are taken from strRaw but set on result, so the two must have the
     * same character layout. For example, with prefix "$" and tag "AAPL", the text "buy $AAPL now"
     * gets a span over 4..9 that excludes the space. An occurrence followed by punctuation gets no
     * span.
     */
    public static Spannable addTagSpans(final Spannable result, String strRaw, String strTagPrefixKey, List<TagItem> listTags, final TagClickListener listener) {
        if (listTags != null) {
            int cTags = listTags.size();
            for (int i = 0; i < cTags; i++) {
                TagItem tagItem = listTags.get(i);
                String strTag = strTagPrefixKey + tagItem.m_strText;
                
                // The search includes the trailing space, so a tag that is only the prefix of a
                // longer word does not match.
                int iFind = strRaw.indexOf(strTag + " ");
                int iLastFind = 0;
                while (iFind != -1) {
                    // iFind is relative to the substring after the previous match, so the offset
                    // of that substring is added back.
                    int iStart = iFind + iLastFind;
                    int iEnd = iStart + strTag.length();
                    addTagSpan(result, iStart, iEnd, tagItem.m_strValue, tagItem.m_strKey, listener);
                    iLastFind = iEnd;
                    iFind = strRaw.substring(iLastFind).indexOf(strTag + " ");
                }
                // A tag at the end of the text has no trailing space, so the loop above cannot
                // find it.
                if (strRaw.endsWith(strTag)) {
                    iFind = strRaw.lastIndexOf(strTag);
                    int iStart = iFind;
                    int iEnd = iStart + strTag.length();
                    addTagSpan(result, iStart, iEnd, tagItem.m_strValue, tagItem.m_strKey, listener);
                }
            }
        }
        return result;
    }

    /**
     * The span reports its value and key to the listener on tap and draws in the link colour
     * without an underline.
     */
    private static void addTagSpan(final Spannable string, int iStart, int iEnd, final String strValue, final String strKey, final TagClickListener listener) {
        ClickableSpan tagSpan = new ClickableSpan() {
        	@Override
        	public void onClick(View widget) {
        		if (listener != null) {
        			listener.onClickTag(strValue, strKey);
        		}
        	}
        	
        	@Override
        	public void updateDrawState(TextPaint ds) {
        		super.updateDrawState(ds);
        		ds.setColor(ResourceCache.getColor(BaseApplication.getInstance(), "color_FF4A86EA"));
        		ds.setUnderlineText(false);
        	}
        };
        // With EXCLUSIVE_EXCLUSIVE, text typed at either edge is not pulled into the tag span.
        string.setSpan(tagSpan, iStart, iEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    
    /**
     * Writes a PNG into Download/TempPhoto on external storage, creating the folder if needed and
     * replacing any file of the same name.
     */
    public static File saveTempPng(Bitmap bitmap, String strFileName) {
    	String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/TempPhoto";
    	File dirFile = new File(dir);
    	if (!dirFile.exists()) {
    		dirFile.mkdirs();
    	}
    	File imageFile = new File(dirFile, strFileName);
    	FileOutputStream out = null;
    	try {
			out = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	// The File is returned even when writing failed, and the failure is only printed.
    	return imageFile;
    }
    
    /**
     * Builds packageName.className through its public no-argument constructor. Any of the listed
     * reflection failures is printed and then turned into one generic Exception that names the
     * class.
     */
    public static Object newInstanceByName(String strBasePackageName, String strClassName) throws Exception {
        Object obj = null;
        try {
            String strRelName = strBasePackageName + "." + strClassName;
            Class<?> targetClass = Class.forName( strRelName );
            obj = targetClass.getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        
        if (obj != null)
            return obj;
        // Reached whenever obj is still null, that is, after any caught failure.
        throw new Exception(strBasePackageName + "." + strClassName + " Fail" );
    }
    
    /**
     * Divides part by total, with a total of zero giving 0%. It then formats with the device
     * locale's percent style and 0–2 fraction digits. For example, 1 of 3 gives "33.33%" and 1 of
     * 8 gives "12.5%".
     */
    public static String formatPercent(double dPart, double dTotal) {
        if( dTotal != 0f ) {
            dPart = 1f * dPart / dTotal;
        } else {
            dPart = 0f;
        }
        NumberFormat percent = NumberFormat.getPercentInstance();
        percent.setMinimumFractionDigits(0);
        percent.setMaximumFractionDigits(2);
        percent.setMinimumIntegerDigits(1);
        return percent.format(dPart);
    }
    
    /**
     * Builds a DecimalFormat pattern with comma grouping every three digits and exactly `decimals`
     * fixed fraction digits. For example, 1234567.891 with 2 decimals gives "1,234,567.89". The
     * pattern characters are fixed, but the printed separators follow the device locale.
     */
    public static String formatWithGrouping(double value, int decimals) {
        String v  = Double.valueOf(value).toString();
        int splitPoint = 0;
        if( v.toString().contains("E") ) {
            // In exponent form, the integer digit count is the mantissa's integer length plus the
            // exponent. For example, "1.2345678E7" gives 1 + 7 = 8.
            splitPoint = v.toString().split("[.]")[0].length() + 
                    Integer.parseInt(v.toString().split("E")[1]);
        } else {
            splitPoint = v.toString().split("[.]")[0].length();
        }
        String format = "";
        // Leading '#' characters cover the short first group, and then one ",###" follows per full
        // group. For 7 digits that is "#" plus ",###,###". For a value below 1 the pattern has no
        // required integer digit, so 0.5 with 2 decimals prints ".50".
        for(int i = 0; i < splitPoint % 3; i++){
            format +="#";
        }
        for(int i = 0; i < splitPoint / 3; i++){
            format +=",###";
        }
        for(int i = 0; i < decimals; i++){
            if( i == 0 ){
                format +=".";
            }
            format +="0";
        }
        DecimalFormat formatter = new DecimalFormat(format);
        v = formatter.format(Double.valueOf(value));
        return v;
    }
    
    /**
     * Unit strings are read from resources once and reused on later calls.
     */
    private static String volumeUnit1Cache = null;
    private static String volumeUnit2Cache = null;
    
    /**
     * Values below 100000 in absolute terms are printed as plain digits. Larger ones are divided
     * by a power of the language's unit and given that power's unit name. The power is capped at
     * 3.
     */
    public static String formatVolume(long value, int decimals) {
        String volumeString = null;
        long chkValue = value;
        if (value < 0) {
            chkValue = Math.abs(value);
        }
        // The unit base comes from the current language setting, and every scaling step below uses
        // it.
        int unit = AppSettings.getLanguage2().getUnit();
        if (chkValue < 100000) {
            volumeString = String.valueOf(value);
        } else {
            if (volumeUnit1Cache == null) {
                volumeUnit1Cache = BaseApplication.getInstance().getResources().getString(
                        ResourceCache.getStringId(BaseApplication.getInstance(), "volume_unit1"));
            }
            // exp is the whole part of the logarithm of |value| in base unit. With a unit of
            // 10000, 123456789 gives exp 2 and a scaled value of 1.2345…
            int exp = (int) (Math.log(chkValue) / Math.log(unit));
            
            String volumeUnit = volumeUnit1Cache;
            if (exp == 2) {
                if (volumeUnit2Cache == null) {
                	volumeUnit2Cache = BaseApplication.getInstance().getResources().getString(
                            ResourceCache.getStringId(BaseApplication.getInstance(), "volume_unit2"));
                }
                volumeUnit = volumeUnit2Cache;
            } else if (exp > 2) {
            	// Anything at the third power or above is shown in the third unit. That unit's
            	// string is looked up on every call rather than cached.
            	exp = 3;
            	volumeUnit = BaseApplication.getInstance().getResources().getString(
                        ResourceCache.getStringId(BaseApplication.getInstance(), "volume_unit3"));
            }
            
            // Scaling is done on the absolute value, and the sign is restored through the format
            // string below.
            double dValue = chkValue / Math.pow(unit, exp);

            // A zero remainder means the scaled value is whole, so it is printed without decimals.
            // With a unit of 10000, 200000 scales to exactly 20 and prints "20" with the first
            // unit.
            double remainder = (dValue *unit) % unit;
            String format = "";
            if (remainder == 0) {
                format = "%.0f";
            } else {
                format ="%." + decimals + "f";
            }
            if (value < 0) {
                format = "-" + format;
            }
            
            // Locale.ENGLISH keeps '.' as the decimal mark whatever the device locale.
            volumeString = String.format(Locale.ENGLISH, format, dValue);
            volumeString += volumeUnit;
        }

        return volumeString;
    }
    
    public static String formatCompact(long value, int decimals, String key) {
    	return formatCompact(value, decimals, key, true);
    }
    
    /**
     * Abbreviates with K, M, B, T, P or E by powers of 1000. When isHumanReadable is false, the
     * market's human-readable setting is not consulted and compacting always happens.
     */
    public static String formatCompact(long value, int decimals, String key, boolean isHumanReadable) {
        // With the flag requested but turned off for the app's market, the raw digits are
        // returned.
        if (isHumanReadable && !AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled()) {
            return String.valueOf(value);
        } else {
            long chkValue = value;

            if (value < 0) {
                chkValue = Math.abs(value);
            }
            int unit = 1000;
            // key sets the smallest value that is abbreviated: 1e6 for "M", 1e9 for "B", and 1000
            // for anything else. For example, with key "M", 5000 stays "5000".
            if (key.equals("M")) {
                unit = unit * 1000;
            } else if (key.equals("B")) {
                unit = unit * 1000 * 1000;
            }
            if (chkValue < unit) return String.valueOf(value);
            // exp 1 selects K and exp 2 selects M. For example, 1234567 with 2 decimals scales to
            // 1.234567, prints "1.23" and becomes "1.23M".
            int exp = (int) (Math.log(chkValue) / Math.log(1000));
            char pre = "KMBTPE".charAt(exp - 1);
            double dValue = chkValue / Math.pow(1000, exp);
            // A whole scaled value prints with no decimals, so 2000 becomes "2K".
            double remainder = (dValue * 1000) % 1000;
            String format = "";
            if (remainder == 0) {
                format = "%.0f";
            } else {
                format ="%." + decimals + "f";
            }
            if (value < 0) {
                format = "-" + format;
            }
            String volumeString = String.format(Locale.ENGLISH, format, dValue);
            // Zeros added by the fixed decimals are removed. For example, 1001 with 2 decimals
            // prints "1.00", which becomes "1" and then "1K".
            volumeString = trimTrailingZeros(volumeString);
            volumeString += pre;
            return volumeString;
        }
    }
    
    /**
     * Abbreviates from 1000 upward and respects the market's human-readable setting.
     */
    public static String formatCompactInK(long value, int decimals) {
    	return formatCompact(value, decimals, "K");
    }
    
    /**
     * The double counterpart of formatCompact. Below 1000, or when human-readable format is off
     * for the market, it prints fixed decimals. For example, 2500.75 with 2 decimals scales to
     * 2.50075, prints "2.50", is trimmed to "2.5" and gives "2.5K".
     */
    public static String formatCompactDecimal(double value, int decimals) {
        if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled()) {
            return String.format(Locale.ENGLISH, "%." + decimals + "f", value);
        } else {
            double chkValue = value;

            if (value < 0) {
                chkValue = Math.abs(value);
            }
            if (chkValue < 1000) return String.format(Locale.ENGLISH, "%." + decimals + "f", value);
            int exp = (int) (Math.log(chkValue) / Math.log(1000));
            char pre = "KMBTPE".charAt(exp - 1);
            double dValue = chkValue / Math.pow(1000, exp);
            double remainder = (dValue * 1000) % 1000;
            String format = "";
            if (remainder == 0) {
                format = "%.0f";
            } else {
                format ="%." + decimals + "f";
            }
            if (value < 0) {
                format = "-" + format;
            }
            String numberString = String.format(Locale.ENGLISH, format, dValue);
            numberString = trimTrailingZeros(numberString);
            numberString += pre;
            return numberString;
        }
    }
    
    /**
     * An empty value means the version name has not been read yet. A failed read leaves it empty,
     * so the next call tries again.
     */
    private static String appVersionName = "";
    public static String getAppVersion(Context c) {
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                appVersionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            } catch (Exception e) {}
        }
        
        return appVersionName;
    }
    
    /**
     * Returns "UTF-8" only if some character lies above 0xFF; otherwise it returns null so that no
     * charset hint is set.
     */
    private static String getCharsetFor( CharSequence cs ) {
        String encoding = null;
        for( int i = 0; i < cs.length(); i++ ) {
            if( cs.charAt(i) > 0xFF ) {
                encoding = "UTF-8";
                    break;
                }
            }
            return encoding;
    }
    
    /**
     * Matches only the whole form yyyyMMdd-HHmmss, capturing year, month, day, hour, minute and
     * second as groups 1–6.
     */
    private static Pattern dateTimePattern = Pattern.compile("^(\\d{4})(\\d{2})(\\d{2})-(\\d{2})(\\d{2})(\\d{2})$");
    /**
     * Turns yyyyMMdd-HHmmss into MM/dd, then the separator, then HH:mm, dropping the year and
     * seconds. Any other input is returned unchanged.
     */
    public static String formatDateTime(String strDateTime, char separator) {
    	if (!TextUtils.isEmpty(strDateTime)) {
    		Matcher m = dateTimePattern.matcher(strDateTime);
    		if (m.find()) {
    			StringBuffer sb = new StringBuffer();
    			sb.append(m.group(2)).append('/').append(m.group(3)).append(separator)
    					.append(m.group(4)).append(':').append(m.group(5));
    			strDateTime = sb.toString();
    		}
    	}
    	return strDateTime;
    }
    
    /**
     * Returns the characters covered by the first byteCount bytes, assuming each non-ASCII
     * character is two bytes. byteCount must not exceed the encoded length. For example, "a", a
     * two-byte character, then "b" with byteCount 2 gives "a", because the half character is not
     * counted.
     */
    public static String substringByBytes(String text, int byteCount, String charsetName) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(charsetName);
        int pending = 0;
        int charCount = 0;
        // a negative byte opens a two-byte character, counted once at its second byte
        for (int i = 0; i < byteCount; i++) {
            if (bytes[i] < 0 && pending == 0) {
                pending = 1;
            } else {
                charCount ++;
                pending = 0;
            }
        }
        return text.substring(0, charCount);
    }
    
    /**
     * A new instance on each call, so callers can change or use it without affecting one another.
     */
    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * Only null and "" count as empty; whitespace-only input is reported as not empty.
     */
    public static boolean isNotEmpty(String strInput) {
        return strInput == null || strInput.equals("") ? false : true;
    }

    /**
     * The newline puts the date and the time on separate lines of a label.
     */
    public static SimpleDateFormat getShortDateTimeFormat() {
        return new SimpleDateFormat("MM/dd \nHH:mm");
    }
    
    /**
     * get decimal count of string
     * @param num The string to parse
     * @return number of decimal in string, or >= 0
     * */
    public static int getDecimalCount( String num ) {
        // Counts everything after the first '.', including trailing zeros, so "1.500" gives 3.
        int index = num.indexOf( '.' );
        return index < 0 ? 0 : num.length() - index - 1;
    }
    
    /**
     * Whether QA mode is on; it is enabled by a marker file in the Download folder.
     * */
    public static boolean isQaMode() {
    	// The first answer is kept for the rest of the process, so adding or removing the marker
    	// file later has no effect. Storage must be mounted for the file to count.
    	if (qaModeFlag == null) {
    		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/FDTAndroid.QA";
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && fileExists(filePath)) {
    			qaModeFlag = Boolean.TRUE;
    		} else {
    			qaModeFlag = Boolean.FALSE;
    		}
    	}
    	return qaModeFlag;
    }
    
    /**
     * null means the marker file has not been checked yet.
     */
    private static Boolean qaModeFlag = null;
    private static Boolean testModeFlag = null;
    
    /**
     * Whether test mode is on; it is enabled by a marker file in the Download folder.
     * */
    public static boolean isTestMode() {
    	// Cached after the first check exactly as in isQaMode.
    	if (testModeFlag == null) {
    		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/FDTAndroid.TEST";
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && fileExists(filePath)) {
    			testModeFlag = Boolean.TRUE;
    		} else {
    			testModeFlag = Boolean.FALSE;
    		}
    	}
    	return testModeFlag;
    }
    
    /**
     * Reads colon-separated numbers as base-60 digits, so the count of parts sets the scale.
     * "1:02:03" gives 3723, and "01:30" gives 90. Empty tokens are skipped, so "1::2" gives 62. A
     * bad token stops parsing and returns what was summed so far.
     */
    public static int parseTimeToSeconds(String strTime) {
    	int seconds = 0;
    	if (!TextUtils.isEmpty(strTime)) {
    		try {
	    		StringTokenizer st = new StringTokenizer(strTime, ":");
	    		while (st.hasMoreTokens()) {
	    			seconds = seconds * 60 + Integer.parseInt(st.nextToken());
	    		}
    		} catch (Exception e) {}
    	}
    	return seconds;
    }
    
    /**
     * Needs a current activity to reach the telephony service.
     */
    public static String getDeviceId2() {
    	
        TelephonyManager tm = (TelephonyManager)  BaseApplication.getInstance().getCurrentActivity().getSystemService(BaseActivity.TELEPHONY_SERVICE);      
        String szImei = tm.getDeviceId();
        // Falls back to the Wi-Fi MAC address when no device ID is available.
        if (szImei == null) {
        	WifiManager wm = (WifiManager) BaseApplication.getInstance().getSystemService (BaseActivity.WIFI_SERVICE);
        	szImei = wm.getConnectionInfo().getMacAddress();
        }
        return szImei;
    }
    
    public static String getSubscriberId2() {
    	
        TelephonyManager tm = (TelephonyManager)  BaseApplication.getInstance().getSystemService(BaseActivity.TELEPHONY_SERVICE);      
        return tm.getSubscriberId();
    }
    
    /**
     * Null, empty and the value "01" are rejected; any other string is accepted.
     */
    public static boolean isValidCode(String code) {    	
    	return !TextUtils.isEmpty(code) && !"01".equals(code);
    }
    
    /**
     * Removes every character above U+00FF. Null and empty input are returned as they are.
     */
    public static String stripNonLatin1(String text) {
    	return !TextUtils.isEmpty(text) ? text.replaceAll("[^\\x00-\\xFF]", "") : text;
    }
    
    /**
     * For a packed int yyyyMMdd, 12345678 gives year 1234, month 56 and day 78; no range is
     * checked.
     */
    public static int getYearPart(int date) {
    	return date / 10000;
    }
    
    public static int getMonthPart(int date) {
    	return (date % 10000) / 100;
    }
    
    public static int getDayPart(int date) {
    	return date % 100;
    }
    
    /**
     * From API 23 the two-argument getColor is used with no theme; older releases use the
     * one-argument form.
     */
    public static int getColorRes(int resId) {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? BaseApplication.getInstance().getResources().getColor(resId, null) : BaseApplication.getInstance().getResources().getColor(resId);
    }
    
    /**
     * Red means up only under the red-up scheme; every other scheme shows up as green.
     * getDownColor mirrors this.
     */
    public static int getUpColor() {
    	if (ForexApplication.getInstance2().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN) {
    		return getColorRes( R.color.sys_red );
    	}
    	return getColorRes( R.color.sys_green );
    }
    
    public static int getDownColor() {
    	if (BaseApplication.getInstance().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN) {
    		return getColorRes( R.color.sys_green );
    	}
    	return getColorRes( R.color.sys_red );
    }
    
    /**
     * True only for a regular file, so a directory with that name gives false.
     */
    public static boolean fileExists(String filePath) {
    	return new File(filePath).isFile();
    }
    
    /**
     * The delimiter goes only between items. A null or empty collection gives "", and a null item
     * is appended as "null".
     */
    public static String joinStrings(Collection<String> listStrings, String expDelimited) {
        String result = "";
        int i = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(result);
        if( listStrings != null ) {
            for( String str : listStrings ) {
                i ++;
                if( i == 1 ) {
                    sb.append(str);
                } else {
                    sb.append(expDelimited + str);
                }
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Copies the range [start, end) and decodes it. The range needs 0 ≤ start ≤ end ≤ length.
     */
    public static String bytesToString(byte[] byteData, int start, int end, boolean utf8) throws UnsupportedEncodingException  {
        byte [] subArray = new byte[end - start];
        for(int i=0; i<subArray.length; i++) {
            subArray[i] = byteData[start + i];
        }
        // "utf8" is a standard Java alias for UTF-8. Without that flag the platform default
        // charset applies.
        if(utf8) {
            return new String(subArray, "utf8");
        }
        return new String(subArray);
    }
    
    /**
     * Same arithmetic as getDayPart, getMonthPart and getYearPart above.
     */
    public static int getDay(int yyyyMMdd) {
    	return yyyyMMdd % 100;
    }
    
    public static int getMonth(int yyyyMMdd) {
    	return (yyyyMMdd % 10000) / 100;
    }
    
    public static int getYear(int yyyyMMdd) {
    	return yyyyMMdd / 10000;
    }
    
    /**
     * Group 1 captures an href in single or double quotes, and group 2 the link text, which may
     * not contain '<'.
     */
    private static Pattern htmlLinkPattern = Pattern.compile("<a[^<>]+?href=['\\\"]([^<>'\"]+)['\\\"][^<>]*?>([^<]*?)</a>");

    
    /**
     * Null, empty, unparsable and overflowing input all give 0, so a result of 0 does not show
     * whether the text was "0".
     */
    public static int parseIntSafe(String s) {
    	int v = 0;
    	if (!TextUtils.isEmpty(s)) {
    		try {
	    		v = Integer.parseInt(s);
	    	} catch (Exception e) {}
    	}
    	return v;
    }
    
    public static long parseLongSafe(String s) {
    	long v = 0;
    	if (!TextUtils.isEmpty(s)) {
    		try {
	    		v = Long.parseLong(s);
	    	} catch (Exception e) {}
    	}
    	return v;
    }
    
    public static double parseDoubleSafe(String s) {
    	double v = 0;
    	if (!TextUtils.isEmpty(s)) {
    		try {
	    		v = Double.parseDouble(s);
	    	} catch (Exception e) {}
    	}
    	return v;
    }
    
    /**
     * Adds grouping while keeping the input's own count of decimals. For example, "1234.50" gives
     * 2 decimals and "1,234.50". Text that is not numeric is returned unchanged.
     */
    public static String formatNumberString( String num ) {
        String str = num;
        try {
            Double.valueOf( num );
            if( num.contains(".") ) {
                // The decimal count is read from the text, not the parsed double, so trailing
                // zeros are kept.
                int decimal_digits = num.split("[.]")[1].length();
                str = formatWithGrouping( Double.valueOf(num), decimal_digits );
            } else {
                str = formatWithGrouping( Double.valueOf(num), 0 );
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * Formats with Locale.US, which gives comma grouping and a dot decimal, and allows up to three
     * fraction digits. Any ".000" in the result is removed.
     */
    public static String formatIntegerString(double num) {
        String str = "0";
        try {
            NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
            format.setMaximumFractionDigits(3);
            str = format.format(num).replace(".000", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * RoundingMode.DOWN cuts toward zero at two decimals, so 1234.567 gives "1,234.56" and -1.239
     * gives "-1.23".
     */
    public static String formatIntegerRoundDown(double num) {
        String str = "0";
        try {
            NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
            format.setMaximumFractionDigits(2);
            format.setRoundingMode(RoundingMode.DOWN);
            str = format.format(num).replace(".00", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Styled like the tag spans, but a tap reports the URL with a null key.
     */
    public static class UrlClickSpan extends ClickableSpan {
		private TagClickListener callback;
		private String url;
		public UrlClickSpan(String url, TagClickListener c) {
			this.url = url;
			this.callback = c;
		}

		@Override
		public void onClick(View widget) {
			if (callback != null) {
				callback.onClickTag(url, null);
			}
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(ResourceCache.getColor(BaseApplication.getInstance(), "color_FF4A86EA"));
			ds.setUnderlineText(false);
		}
	}
	
	/**
	 * Requires an http, https or ftp scheme and a host with at least one dot, followed by an
	 * optional path.
	 */
	private static Pattern urlPattern = Pattern.compile("((http|ftp|https):\\/\\/)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");

	/**
	 * Finds URLs, then replaces each URLSpan in the text with an UrlClickSpan over the same range,
	 * so taps go to the callback. URLSpans already present before the call are replaced too.
	 */
	public static void linkifyUrls(final Spannable spannable, final TagClickListener callback) {
		// The empty scheme prefix keeps each matched URL text as the span's URL.
		Linkify.addLinks(spannable, urlPattern, "");
		URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = spannable.getSpanStart(span);
		    int end = spannable.getSpanEnd(span);
		    // The old span's range is read before removal, because after removal its start and end
		    // are no longer available.
		    spannable.removeSpan(span);
		    spannable.setSpan(new UrlClickSpan(span.getURL(), callback), start, end, 0);
		}
	}
	
	/**
	 * The removal method changed its name in API 16, so the older name is used below that level. A
	 * null view does nothing.
	 */
	public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
		if (view != null) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        	view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	        } else {
	        	view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	        }
		}
	}

	/**
	 * Visits the whole subtree depth-first, including the root.
	 */
	public static void setEnabledRecursive(View view, boolean enabled){
		view.setEnabled(enabled);
	    if( view instanceof ViewGroup){
	        ViewGroup group = (ViewGroup)view;
	        for (int idx = 0; idx < group.getChildCount(); idx++) {
	        	setEnabledRecursive( group.getChildAt(idx), enabled );
	        }
	    }
	}

    public static void setSelectedRecursive(View view, boolean selected){
		view.setSelected(selected);
	    if( view instanceof ViewGroup){
	        ViewGroup group = (ViewGroup)view;
	        for (int idx = 0; idx < group.getChildCount(); idx++) {
	        	setSelectedRecursive( group.getChildAt(idx), selected );
	        }
	    }
	}
	
	/**
	 * Converts dp to px here and sets the size in px, so the size is not scaled again. Buttons
	 * exist only once the dialog has been created, for example after show(); missing buttons are
	 * skipped.
	 */
	public static void setButtonTextSize(AlertDialog dialog,
			int textSizeDP) {
		Button btn = dialog
				.getButton(AlertDialog.BUTTON_POSITIVE);

		if (btn != null)
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					CommonUtils.dpToPx(textSizeDP));

		btn = dialog
				.getButton(AlertDialog.BUTTON_NEGATIVE);

		if (btn != null)
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					CommonUtils.dpToPx(textSizeDP));

		btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

		if (btn != null)
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					CommonUtils.dpToPx(textSizeDP));
	}
	
	/**
	 * Finds the platform title view by its resource name. When the name resolves to nothing, or to
	 * a view that is not a TextView, nothing changes.
	 */
	public static void setTitleStyle(AlertDialog dialog,
			int textSizeDP, int color) {
		int divierId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		View view = dialog.findViewById(divierId);

		if(view != null && view instanceof TextView){
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					CommonUtils.dpToPx(textSizeDP));

			((TextView) view).setTextColor(color);

		}
	}
	
	/**
	 * The divider is looked up by name as well; themes without one leave the dialog unchanged.
	 */
	public static void setTitleDividerColor(AlertDialog dialog,
			int color) {
		int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View view = dialog.findViewById(divierId);
		if(view != null){
			view.setBackgroundColor(color);
		}
	}
	
	/**
	 * Removes trailing zeros after the last '.', and also the dot when nothing else remains after
	 * it. For example, "1.500" gives "1.5" and "2.000" gives "2". Text without a dot is returned
	 * as is.
	 */
	public static String trimTrailingZeros(String number) {
        if(!number.contains(".")) {
            return number;
        }
        int i = number.lastIndexOf(".");
        int count = 0;
        // The j >= i bound stops at the dot, so zeros in the integer part, as in "100.0" → "100",
        // are kept.
        for(int j = number.length()-1; j>=i && (number.charAt(j) == '0' || number.charAt(j) == '.'); j--) {
            count ++;
        }
        return number.substring(0, number.length()-count);
    }
	
	/**
	 * Reads the text as a GMT wall time in "yyyy-MM-dd HH:mm:ss" form, shifts it to the device
	 * zone and formats it with the given pattern. Unparsable text is returned unchanged, and null
	 * input gives "".
	 */
	public static String parseAndFormatTime(String s, String format) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);

            TimeZone local = Calendar.getInstance().getTimeZone();
            TimeZone UTCTimeZone = TimeZone.getTimeZone("GMT");

            long offsetLong = System.currentTimeMillis();
            // The integer division keeps only whole hours, so an offset of +5:30 adds 5 hours. The
            // offset is taken at the current moment, not at the parsed date.
            int timeDiff = (local.getOffset(offsetLong) - UTCTimeZone.getOffset(offsetLong)) / 3600000;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, timeDiff);

            s = new SimpleDateFormat(format).format(calendar.getTime());
        } catch (ParseException e) {
            
        } catch(NullPointerException e) {
            s = "";
        }
        return s;
    }
	
    /**
     * Resolves each ID in order, so the output has the same length and order as ids.
     */
    public static String[] getStrings(int[] ids) {
        String[] strs = new String[ids.length];
        int num = ids.length;
        Context context = BaseApplication.getInstance();
        for(int i = 0; i < num; i ++) {
            strs[i] = context.getString(ids[i]);
        }
        return strs;
    }
    
    /**
     * Turns yyyyMMdd-HHmmss into HH:mm; anything else comes back unchanged.
     */
    public static String formatTimeOnly(String strDateTime) {
    	if (!TextUtils.isEmpty(strDateTime)) {
    		Matcher m = dateTimePattern.matcher(strDateTime);
    		if (m.find()) {
    			StringBuffer sb = new StringBuffer();
    			sb.append(m.group(4)).append(':').append(m.group(5));
    			strDateTime = sb.toString();
    		}
    	}
    	return strDateTime;
    }
    
    /**
     * A negative decimal count falls back to 2. Locale.ENGLISH fixes '.' as the separator, so
     * 3.14159 with 2 gives "3.14".
     */
    public static String formatFixed(double number, int decimal) {
    	if (decimal < 0) {
    		decimal = 2;
    	}
    	String f = "%1$." + decimal + "f";
		return String.format(Locale.ENGLISH, f, number);
    }
    
    /**
     * Uses the same sign rule as getPriceColor, but with the live-account P/L colours looked up by
     * name.
     */
    public static int getPriceColorKey(double value) {
    	int color = 0;
		if (value == 0) {
			color = ResourceCache.getColor(BaseApplication.getInstance(), "sys_even");
		} else if (value > 0) {
			color = ResourceCache.getColor(BaseApplication.getInstance(), "live_account_pl_up");
		} else {
			color = ResourceCache.getColor(BaseApplication.getInstance(), "live_account_pl_down");
		}
		return color;
	}
    
    /**
     * Caches one formatter per "symbol pattern" key, set to the symbol's time zone. When the
     * connection has no zone for the symbol, America/New_York is used. Once cached, a formatter
     * keeps its zone.
     */
    private static SimpleDateFormat getSymbolDateFormat(String strSymbolCode, String strFormat) {
    	StringBuffer sb = new StringBuffer();
    	sb.append(strSymbolCode).append(" ").append(strFormat);
    	String strKey = sb.toString();
    	SimpleDateFormat sdf = dateFormatCache.get(strKey);
    	if (sdf == null) {
    		String strTimeZoneCode = ConnectCenter.getInstance().getTimeZoneId(strSymbolCode);
    		String strTimeZone = TextUtils.isEmpty(strTimeZoneCode) ? "America/New_York" : strTimeZoneCode;
			sdf = new SimpleDateFormat(strFormat);
			sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
			dateFormatCache.put(strKey, sdf);
        }
    	return sdf;
    }
    
    
	public static String reformatDate(String strSymbolCode, String strFormat, String strDateTime) {
		if (!TextUtils.isEmpty(strDateTime)) {
			try {
				// The input is read as GMT+08:00 wall time and rewritten in the symbol's zone with
				// the same pattern. On any failure, the input is returned unchanged.
				SimpleDateFormat sdf = CommonUtils.getSymbolDateFormat(strSymbolCode, strFormat);
				// parse with the 'GMT+08:00' zone
				strDateTime = sdf.format(getGmt8Format(strFormat).parse(strDateTime));
			} catch (Exception e) {
			}
		}
		return strDateTime;
	}
	
	public static String reformatDateWithZone(String strSymbolCode, String strFormat, String strDateTime) {
		if (!TextUtils.isEmpty(strDateTime)) {
			try {
				SimpleDateFormat sdf = CommonUtils.getSymbolDateFormat(strSymbolCode, strFormat);
				// This is the reverse of reformatDate: the input is read in the symbol's zone and
				// written as GMT+08:00 wall time.
				strDateTime = getGmt8Format(strFormat).format(sdf.parse(strDateTime));
			} catch (Exception e) {
			}
		}
		return strDateTime;
	}
    
    /**
     * The first map is keyed by symbol and pattern, the second by pattern alone. Every caller with
     * the same key receives the same formatter instance.
     */
    private static Map<String, SimpleDateFormat> dateFormatCache = new HashMap<String, SimpleDateFormat>();
    private static Map<String, SimpleDateFormat> gmtDateFormatCache = new HashMap<String, SimpleDateFormat>();
    private static SimpleDateFormat getGmt8Format(String strFormat) {
    	SimpleDateFormat sdf = gmtDateFormatCache.get(strFormat);
    	if (sdf == null) {
    		sdf = new SimpleDateFormat(strFormat);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
           gmtDateFormatCache.put(strFormat, sdf);
    	}
    	return sdf;
    }
    
    
    
    /**
     * Groups the integer part with separators and keeps everything after it. For example,
     * "1234567.89" gives "1,234,567.89" and "12345%" gives "12,345%". Text that fails to parse,
     * including integer parts beyond int range, is returned unchanged.
     */
    public static String addThousandsSeparator(String value) {
    				
		if (!TextUtils.isEmpty(value)) {
			
			try {
				int index = value.lastIndexOf(".");

				String strPart1 = null;
				String strPart2 = null;
				if (index < 0) {
					// Without a dot, the split falls after the last digit, so trailing symbols
					// such as "%" end up in the suffix.
					index = value.length() - 1;
					for (; index >= 0; index--) {
						if (value.charAt(index) >= '0' && value.charAt(index) <= '9') {
							break;
						}
					}
				} else {
					// With a dot, the split falls just before it, so the suffix starts at the '.'.
					index--;
				}
				strPart1 = value.substring(index+1);
				strPart2 = value.substring(0, index+1);
				
				DecimalFormat format = new DecimalFormat("#,###");
				// "-0" is kept as text, because parsing it as an int would drop the minus sign
				// from values such as "-0.5".
				String result = "-0".equals(strPart2) ? strPart2 : format.format(Integer.valueOf(strPart2));
				result = result + strPart1;
				value = result;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return value;
    }
    
    /**
     * Always false while session checks are disabled in the store. Otherwise it is true only for
     * the PreOpen and Break sessions.
     */
    public static boolean isPreOpenOrBreak(QuoteSymbol quote) {
        boolean result =  false;
        if(!DataManager.getInstance().getStore().isSessionCheckDisabled()) {
            if(quote.getSessionInfo() == AppSettings.MarketStatus.PreOpen || quote.getSessionInfo() == AppSettings.MarketStatus.Break) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Close, PreMarket, Suspend and PreOpen count as halted or closed. The result is false while
     * session checks are disabled.
     */
    public static boolean isHaltedOrClosed(QuoteSymbol quote) {
        boolean result =  false;
        if(!DataManager.getInstance().getStore().isSessionCheckDisabled()) {
            boolean haltOrClose = false;
            if(quote.getSessionInfo() == AppSettings.MarketStatus.Close ||
                    quote.getSessionInfo() == AppSettings.MarketStatus.PreMarket ||
                    quote.getSessionInfo() == AppSettings.MarketStatus.Suspend) {
                haltOrClose = true;
            }
            if(!haltOrClose) {
                if(quote.getSessionInfo() == AppSettings.MarketStatus.PreOpen) {
                    haltOrClose = true;
                }
            }
            result = haltOrClose;
        }
        return result;
    }
    
    /**
     * Deletes only the folder's direct children, including any .nomedia marker.
     */
    public static void clearTempPhotos() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/TempPhoto";
        File dirFile = new File(dir);
        if (dirFile.exists()) {
        	File [] childFiles = dirFile.listFiles();
            if (childFiles != null && childFiles.length > 0) {
            	for( File child : childFiles) {
            		child.delete();
            	}
            }
        }
    }
    
    /**
     * The three listed index codes always map to "US". Other codes take the part before the last
     * dot-separated part: "0700.HK.SC" gives "HK", and "A.B.HK.SC" also gives "HK".
     */
    public static String getMarketCode(String symbolCode) {
    	String marketCode;
    	if (!symbolCode.equals("^DJI.WM") && !symbolCode.equals("^GSPC.WM") && !symbolCode.equals("^IXIC.WM")) {
    		marketCode = "";
    		String[] parts = symbolCode.split("[.]");
    		// Fewer than three parts leave the code as "".
    		if (parts.length == 3) {
    			marketCode = parts[1];
    		} else if (parts.length > 3) {
    			marketCode = parts[parts.length - 2];
    		}
    	} else {
    		marketCode = "US";
    	}
    	return marketCode;
    }
    
    /**
     * Returns null unless the file already exists in the temp photo folder.
     */
    public static File getTempPhoto(String fileName) {
    	File strFile = null;
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/TempPhoto";
        File dirFile = new File(dir);
        if (dirFile.exists()) {
        	File file = new File(dirFile, fileName);
            if (file.exists()) {
                strFile = file;
            }
        }
        return strFile;
    }
    
    /**
     * Returns true for Saturday and Sunday, whichever day the calendar's week starts on.
     */
    public static boolean isWeekend(Calendar calendar) {
        boolean isHoliday = false;
        Calendar cal = calendar;
        int localDay = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        // shift so that Monday is 1 and Sunday is 7 (DAY_OF_WEEK runs from Sunday 1 to Saturday 7
        // whatever the first day of the week)
        weekDay = weekDay - 1;
        if (weekDay == 0) {
            weekDay = 7;
        }
        // After the shift, 6 is Saturday and 7 is Sunday.
        if(weekDay == 6 || weekDay == 7) {
            isHoliday = true;
        } 
        
        return isHoliday;
    }
    
    public static String fixUrlScheme(String urlString) {
    	if (TextUtils.isEmpty(urlString)) {
    		urlString = "";
    	} else if (urlString.startsWith("//")) {
    		urlString = "http:" + urlString;
    	}
    	return urlString;
    }
    
    /**
     * Works like addTagSpans but searches result's own text, so the found positions always match
     * the text the spans are set on.
     */
    public static Spannable addTagSpansFromText(final Spannable result, String strRaw, String strTagPrefixKey, List<TagItem> listTags, final TagClickListener listener) {
        if (listTags != null) {
            int cTags = listTags.size();
            for (int i = 0; i < cTags; i++) {
                TagItem tagItem = listTags.get(i);
                String strTag = strTagPrefixKey + tagItem.m_strText;
                
                // The text is read again with each toString call, so the positions follow result's
                // content at that moment.
                int iFind = result.toString().indexOf(strTag + " ");
                int iLastFind = 0;
                while (iFind != -1) {
                    int iStart = iFind + iLastFind;
                    int iEnd = iStart + strTag.length();
                    addTagSpan(result, iStart, iEnd, tagItem.m_strValue, tagItem.m_strKey, listener);
                    iLastFind = iEnd;
                    iFind = result.toString().substring(iLastFind).indexOf(strTag + " ");
                }
                if (result.toString().endsWith(strTag)) {
                    iFind = result.toString().lastIndexOf(strTag);
                    int iStart = iFind;
                    int iEnd = iStart + strTag.length();
                    addTagSpan(result, iStart, iEnd, tagItem.m_strValue, tagItem.m_strKey, listener);
                }
            }
        }
        return result;
    }
    
    /**
     * Writes bitmap as strFileName + ".jpg" into the temp photo folder and returns the File even
     * when writing failed.
     */
    public static File saveTempJpg(Bitmap bitmap, String strFileName) {
    	String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/TempPhoto";
    	File dirFile = new File(dir);
    	if (!dirFile.exists()) {
    		dirFile.mkdirs();
    	}
    	try {
    		// The empty .nomedia file keeps Android's media scanner from listing these images in
    		// galleries. createNewFile leaves an existing marker in place.
    		File nomedia = new File(dir, ".nomedia");
			nomedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	File imageFile = new File(dirFile, strFileName + ".jpg");
    	FileOutputStream out = null;
    	try {
			out = new FileOutputStream(imageFile);
			// Quality 70 trades some image detail for a smaller file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return imageFile;
    }
	
	/**
	 * The longest start of the text whose encoding in the charset takes at most maxBytes bytes;
	 * no character is cut.
	 */
	public static String truncateBytes(String text, int maxBytes, String charset) throws java.io.UnsupportedEncodingException {
		// Null input, and text that already fits, are returned as they are.
		if (text == null || text.getBytes(charset).length <= maxBytes) {
			return text;
		}
		int bytes = 0;
		int end = 0;
		while (end < text.length()) {
			// The loop steps by code point, so a surrogate pair is measured and kept whole. For
			// example, in UTF-8 with 4 bytes, "aé€" keeps "a" (1 byte) and "é" (2 bytes), and
			// stops before "€" (3 bytes, 6 in total).
			int next = text.offsetByCodePoints(end, 1);
			int size = text.substring(end, next).getBytes(charset).length;
			if (bytes + size > maxBytes) {
				break;
			}
			bytes += size;
			end = next;
		}
		return text.substring(0, end);
	}

	/**
	 * Groups string checks and parses that treat bad input as false or as a default value.
	 */
	public static class StringChecks {
		/**
		 * A loose check: after trimming there must be exactly one '@', with non-empty parts on
		 * both sides and no whitespace.
		 */
		public static boolean isEmail(String email) {
			Pattern p = Pattern.compile("^[^@\\s]+@[^@\\s]+$");
			return p.matcher(email.trim()).matches();
		}
		
		/**
		 * Null, or any failure while matching, gives false.
		 */
		public static boolean isEmailStrict(String email) {
			boolean tag = false;
			// The local part must start and end with a letter or digit. Each domain label is
			// alphanumeric with optional single-hyphen joins, and the final label is at least two
			// letters.
			final String pattern1 = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			try {
				final Pattern pattern = Pattern.compile(pattern1);
				final Matcher mat = pattern.matcher(email);
				tag = mat.matches();
			} catch (Exception e) {}
			return tag;
		}
		
		/**
		 * Also treats the literal text "null", in any letter case, as empty.
		 */
		public static boolean isNullOrEmpty(String value) {
			return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
		}
		
		/**
		 * Only a single "n" or "N" matches, so "no" is false. isYes works the same way for "y".
		 */
		public static boolean isNo(String yesOrNo) {
			return "n".equalsIgnoreCase(yesOrNo);
		}

		public static boolean isYes(String yesOrNo) {
			return "y".equalsIgnoreCase(yesOrNo);
		}

		/** True when value parses as a number greater than min ("12.0" > 0); unparsable gives false. */
		public static boolean isNumberAbove(String value, int min) {
			// Null and NaN also give false, the first through the catch and the second because it
			// never compares greater.
			try {
				return Double.parseDouble(value) > min;
			} catch (Exception e) {
				return false;
			}
		}
		
		/**
		 * Concatenate phoneCode and phoneNumber. 
		 * */
		public static String buildPhoneNumber(String phoneCode, String phoneNumber) {
			// An empty code defaults to the "86" prefix. For code "886", one leading 0 of the
			// number is dropped, so "0912" becomes "886912". A null phoneNumber cannot be trimmed.
			phoneNumber = phoneNumber.trim();
			if (TextUtils.isEmpty(phoneCode)) {
				return "86" + phoneNumber;
			}
			
			if ("886".equals(phoneCode)) {
				if (phoneNumber.startsWith("0")) {
					return "886" + phoneNumber.substring(1, phoneNumber.length());
				} else {
					return "886" + phoneNumber;
				}
			} else {
				return phoneCode + phoneNumber;
			}
		}
		
		/**
		 * Perform a exception-safe long parsing. 
		 * */
		public static long parseLongOrDefault(String value, long defaultValue) {
			// The default is returned for null, empty, non-numeric and out-of-range text.
			long ret = defaultValue;
			try {
				ret = Long.parseLong(value);
			} catch (Exception ex) {

			}
			return ret;
		}
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 15 dp at density
	 * 1.5 gives 22.5 + 0.5, which is 23.
	 */
	public static int dpToPxRounded(float dp) {
        return (int) (dp * BaseApplication.getInstance().getResources()
                .getDisplayMetrics().density + 0.5f);
    }
}
