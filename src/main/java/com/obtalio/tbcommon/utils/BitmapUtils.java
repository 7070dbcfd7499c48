/*
 * Static helpers that reshape Android bitmaps. They round corners, scale by a factor, center-crop
 * to a square or a target size, stack images vertically, render a View or Drawable into a bitmap,
 * overlay two bitmaps, and convert to and from JPEG/PNG files and Base64 text. The scale-by-factor
 * overload of compressionBitmap is the shared step for the width-capped compression,
 * compressionPicture and scaleCropBitmap. compressionPicture then hands its result to saveBitmap,
 * which writes it into the cache directory. Most methods draw onto a new bitmap through a Canvas,
 * but some paths return the input bitmap itself.
 */
package com.obtalio.tbcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class BitmapUtils {

  /**
   * Draws an opaque rounded rectangle as a mask onto a transparent ARGB_8888 bitmap of the same
   * size, then draws bm with SRC_IN so its pixels survive only where the mask has alpha; only the
   * mask color's alpha matters. roundPx is the corner radius in pixels on both axes.
   */
  public static Bitmap getRoundedCornerBitmap(Bitmap bm, float roundPx) {
    Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    int color = 0xff424242;
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
    final RectF rectF = new RectF(rect);

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
    // Must be set after the mask is drawn: SRC_IN keeps the source only where the destination, the
    // mask, is already painted.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bm, rect, rect, paint);
    return result;
  }

  /**
   * Caps the width at 600 px by scaling proportionally, then round-trips through JPEG at quality
   * 75 to build the returned bitmap. Example: 1200x900 gets scale 0.5 and becomes 600x450 before
   * encoding; a 400-wide image skips scaling and is only re-encoded. Returns null for null input
   * or when decoding runs out of memory.
   */
  public static Bitmap compressionBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();

    Bitmap bm1 = null;
    if (width >= 600) {
      /* 宽度不小于600时按比例缩放到600宽 */
      float scaleWidth = (float) 600.0 / width;
      bm1 = compressionBitmap(bitmap, scaleWidth);
    }
    // bm1 stays null when the width is under 600, and also when scaling ran out of memory; in both
    // cases the unscaled bitmap is encoded.
    Bitmap b = bm1 != null ? bm1 : bitmap;
    // 以JPEG质量75压缩后重新解码
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.JPEG, 75, baos);
    byte[] b1 = baos.toByteArray();
    try {
      return BitmapFactory.decodeByteArray(b1, 0, b1.length);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * compressionBitmap method 按比例压缩图片
   */
  public static Bitmap compressionBitmap(Bitmap bitmap, float scales) {
    // Scales both axes by one factor through a Matrix with filtering, e.g. 0.5 on 800x600 yields
    // 400x300. A zero or negative factor returns the input bitmap itself, and an OutOfMemoryError
    // yields null, which scaleCropBitmap treats as a signal to fall back to the original.
    if (bitmap == null) {
      return null;
    }

    if (scales <= 0.0f) {
      return bitmap;
    }

    int widthImg = bitmap.getWidth();
    int heightImg = bitmap.getHeight();
    Matrix matrix = new Matrix();
    matrix.postScale(scales, scales);

    try {
      return Bitmap.createBitmap(bitmap, 0, 0, widthImg, heightImg, matrix, true);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      return null;
    }
  }

  //自动设置图片大小，按比例缩小
  public static String compressionPicture(Context context, String oldPath, float useWidth, float useHeight) {

    // Decodes the whole file and takes the smaller of the two axis ratios so the result fits
    // inside useWidth x useHeight with the aspect ratio kept. It then saves the result to the
    // cache directory and returns that file's path, or null if the file can't be decoded or the
    // write fails. Example: 2000x1000 into 500x500 gives min(0.25, 0.5) = 0.25, so 500x250.
    Bitmap oldBitmap = BitmapFactory.decodeFile(oldPath);//加载到内存 默认不显示
    if (oldBitmap == null) {
      return null;
    }
    //当加载到内存之后 获取宽度
    int oldBitmapWidth = oldBitmap.getWidth();
    //当加载到内存之后 获取高度
    int oldBitmapHeight = oldBitmap.getHeight();

    float scaleWidth = useWidth / oldBitmapWidth;
    float scaleHeight = useHeight / oldBitmapHeight;

    float scale = Math.min(scaleWidth, scaleHeight);

    Bitmap newBitmap = compressionBitmap(oldBitmap, scale);
    File file = saveBitmap(context, newBitmap);

    // Recycling happens only after saveBitmap has written the file, since a recycled bitmap can no
    // longer be compressed.
    newBitmap.recycle();
    oldBitmap.recycle();
    return file == null ? null : file.getAbsolutePath();
  }

  public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
    // Returns an edgeLength x edgeLength square taken from the center. When both sides exceed
    // edgeLength it crops directly; otherwise it first scales so the shorter side equals
    // edgeLength. Example: 300x200 with edge 250 scales to 375x250 (300*250/200) and crops from x
    // = 62, y = 0.
    if (null == bitmap || edgeLength <= 0) {
      return null;
    }

    int widthOrg = bitmap.getWidth();
    int heightOrg = bitmap.getHeight();

    if (widthOrg > edgeLength && heightOrg > edgeLength) {
      //宽高都大于edgeLength时直接截取正中间的正方形部分
      int xTopLeft = (widthOrg - edgeLength) / 2;
      int yTopLeft = (heightOrg - edgeLength) / 2;

      try {
        return Bitmap.createBitmap(bitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
      } catch (Exception e) {
        return null;
      }
    }

    //按比例缩放到最短边为edgeLength
    int longerEdge = Math.max(widthOrg, heightOrg) * edgeLength / Math.min(widthOrg, heightOrg);
    // A square input takes the second branch of both ternaries; max*edge/min then equals
    // edgeLength, so it is scaled to exactly edgeLength x edgeLength.
    int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
    int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
    Bitmap scaledBitmap;

    try {
      scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    } catch (Exception e) {
      return null;
    }

    //从图中截取正中间的正方形部分。
    int xTopLeft = (scaledWidth - edgeLength) / 2;
    int yTopLeft = (scaledHeight - edgeLength) / 2;

    try {
      return Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  //获取缩放比例
  public static float getScale(int mNewWidth, int mNewHeight, Bitmap mDrawable) {
    // Returns the larger axis ratio, the factor that makes the bitmap fully cover the target box.
    // Example: 100x50 to 200x200 gives max(2.0, 4.0) = 4.0; the 1.0f factor forces float division.
    float scaler = mNewWidth / (1.0f * mDrawable.getWidth());
    float scalerHeight = mNewHeight / (1.0f * mDrawable.getHeight());

    return scaler > scalerHeight ? scaler : scalerHeight;
  }

  /**
   * 按指定样式绘制带圆角的图片
   */
  public static Bitmap crop(int scrWidth, int scrHeight, int suffix, int mRadius, Bitmap bitmap) {
    // Every shape filled with this paint shows the bitmap's own pixels at the same position,
    // because the paint carries a clamped BitmapShader. suffix picks the rounded corners: 0 all, 1
    // top, 2 left, 3 right, 4 bottom, 5 top-left, 6 top-right, 7 bottom-left, 8 bottom-right. Any
    // other value leaves the output fully transparent. The shapes span scrWidth x scrHeight while
    // the output keeps the bitmap's size.
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    // 防止出现黑色边框
    output.setHasAlpha(true);
    Canvas canvas = new Canvas(output);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(0);
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
        Shader.TileMode.CLAMP));
    RectF rectF;
    switch (suffix) {
      case 0:
        rectF = new RectF(0, 0, scrWidth, scrHeight);
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        break;
      case 1:
        drawTopRoundRect(canvas, paint, scrWidth, scrHeight, mRadius);
        break;
      case 2:
        drawLeftRoundRect(canvas, paint, scrWidth, scrHeight, mRadius);
        break;
      case 3:
        drawRightRoundRect(canvas, paint, scrWidth, scrHeight,
            mRadius);
        break;
      case 4:
        drawBottomRoundRect(canvas, paint, scrWidth, scrHeight, mRadius);
        break;
      case 5:
        drawTopLeftRoundRect(canvas, paint, scrWidth, scrHeight,
            mRadius);
        break;
      case 6:
        drawTopRightRoundRect(canvas, paint, scrWidth, scrHeight,
            mRadius);
        break;
      case 7:
        drawBottomLeftRoundRect(canvas, paint, scrWidth, scrHeight,
            mRadius);
        break;
      case 8:
        drawBottomRightRoundRect(canvas, paint, scrWidth, scrHeight,
            mRadius);
        break;
    }

    return output;
  }

  /**
   * 绘制上方两角为圆角的矩形
   */
  private static void drawTopRoundRect(Canvas canvas, Paint paint,
                                       float scrWidth, float scrHeight, int mRadius) {
    // A rounded rectangle 2*mRadius tall at the top is combined with a plain rectangle from y =
    // mRadius down, which squares off the rounded piece's lower corners so only the top two stay
    // round.
    RectF rectF = new RectF(0, 0, scrWidth, mRadius * 2);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
    rectF = new RectF(0, mRadius, scrWidth, scrHeight);
    canvas.drawRect(rectF, paint);// 下方矩形

  }

  private static void drawLeftRoundRect(Canvas canvas, Paint paint,
                                        float scrWidth, float scrHeight, int mRadius) {
    // Same idea turned sideways: the plain rectangle starting at x = mRadius hides the right-hand
    // arcs of the rounded strip.
    RectF rectF = new RectF(0, 0, 0 + mRadius * 2, scrHeight);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);// 第一个参数RectF为绘制的矩形，第二个参数是x轴的弧度，第三个参数是y轴的弧度
    rectF = new RectF(0 + mRadius, 0, scrWidth, scrHeight);
    canvas.drawRect(rectF, paint);

  }

  private static void drawRightRoundRect(Canvas canvas, Paint paint,
                                         float scrWidth, float scrHeight, int mRadius) {
    // Mirror of the left variant: the plain rectangle ending at scrWidth - mRadius hides the
    // strip's left-hand arcs.
    RectF rectF = new RectF(scrWidth - mRadius * 2, 0, scrWidth,
        scrHeight);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
    rectF = new RectF(0, 0, scrWidth - mRadius, scrHeight);
    canvas.drawRect(rectF, paint);
  }

  private static void drawBottomRoundRect(Canvas canvas, Paint paint,
                                          float scrWidth, float scrHeight, int mRadius) {
    // The rounded strip sits at the bottom, and the plain rectangle ending at scrHeight - mRadius
    // hides its upper arcs.
    RectF rectF = new RectF(0, scrHeight - mRadius * 2, scrWidth, scrHeight);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
    rectF = new RectF(0, 0, scrWidth, scrHeight - mRadius);
    canvas.drawRect(rectF, paint);

  }

  private static void drawTopLeftRoundRect(Canvas canvas, Paint paint,
                                           float scrWidth, float scrHeight, int mRadius) {
    // The 2r x 2r rounded square supplies the top-left arc; the two rectangles cover the rest of
    // the area, including that square's other three corners, so only the top-left stays round.
    RectF rectF = new RectF(0, 0, 0 + mRadius * 2, 0 + mRadius * 2);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
    rectF = new RectF(0, 0 + mRadius, 0 + mRadius, scrHeight);
    canvas.drawRect(rectF, paint);
    rectF = new RectF(0 + mRadius, 0, scrWidth, scrHeight);
    canvas.drawRect(rectF, paint);

  }

  private static void drawBottomLeftRoundRect(Canvas canvas, Paint paint,
                                              float scrWidth, float scrHeight, int mRadius) {

    RectF rectF = new RectF(0, scrHeight - mRadius * 2, 0 + mRadius * 2,
        scrHeight);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
    rectF = new RectF(0, 0, 0 + mRadius * 2, scrHeight - mRadius);
    canvas.drawRect(rectF, paint);
    rectF = new RectF(0 + mRadius, 0, scrWidth, scrHeight);
    canvas.drawRect(rectF, paint);

  }

  private static void drawTopRightRoundRect(Canvas canvas, Paint paint,
                                            float scrWidth, float scrHeight, int mRadius) {

    // The rectangle ending at scrWidth - mRadius covers the square's left corners, and the strip
    // from y = mRadius covers its bottom-right corner, leaving only the top-right arc.
    RectF rectF = new RectF(scrWidth - mRadius * 2, 0, scrWidth, 0
        + mRadius * 2);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
    rectF = new RectF(0, 0, scrWidth - mRadius, scrHeight);
    canvas.drawRect(rectF, paint);
    rectF = new RectF(scrWidth - mRadius, 0 + mRadius, scrWidth, scrHeight);
    canvas.drawRect(rectF, paint);

  }

  private static void drawBottomRightRoundRect(Canvas canvas, Paint paint,
                                               float scrWidth, float scrHeight, int mRadius) {

    // The two rectangles cover every corner of the bottom-right rounded square except its own
    // bottom-right arc.
    RectF rectF = new RectF(scrWidth - mRadius * 2, scrHeight - mRadius
        * 2, scrWidth, scrHeight);
    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
    rectF = new RectF(0, 0, scrWidth - mRadius, scrHeight);
    canvas.drawRect(rectF, paint);
    rectF = new RectF(scrWidth - mRadius, 0, scrWidth, scrHeight - mRadius);
    canvas.drawRect(rectF, paint);

  }

  /**
   * Bitmap转File
   */
  public static File bitmapToFile(Bitmap bitmap) {
    // Encodes as JPEG at quality 50 into memory, then replaces temp.jpg at the root of external
    // storage by copying the bytes in 100 KB chunks. Every call writes to that same path,
    // overwriting the previous result. Errors are only printed, and the File is returned even when
    // writing threw.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);

    File file = new File(Environment.getExternalStorageDirectory()
        + "/temp.jpg");
    try {
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();
      FileOutputStream fos = new FileOutputStream(file);
      try {
        InputStream is = new ByteArrayInputStream(bos.toByteArray());
        byte[] buffer = new byte[1024 * 100];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
          fos.write(buffer, 0, len);
        }
      } finally {
        // Closing in finally releases the stream even if the copy loop throws.
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return file;

  }

  /**
   * 竖向拼接bitmap
   *
   * @param bitmaps 需要拼接的bitmap
   * @return 新的拼接后的bitmap
   */
  public static Bitmap moreBitmp(Bitmap... bitmaps) {
    // Stacks the images top to bottom on a canvas as wide as the widest and as tall as their
    // summed heights; narrower images stay left-aligned with transparent space to their right.
    // Example: 100x50 and 80x30 give 100x80, the second drawn at y = 50. An empty argument list
    // returns null.
    if (bitmaps.length <= 0) {
      return null;
    }
    // 用来保存bitmap的高和宽的临时变量
    int height = 0;
    int width = bitmaps[0].getWidth();

    // 检索出图片中最宽的和所有图片的高度
    for (Bitmap tmp : bitmaps) {
      if (tmp.getWidth() > width)
        width = tmp.getWidth();
      height += tmp.getHeight();
    }

    // 画笔
    Paint paint = new Paint();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // 画上第一个bitmap（最上面的那个）
    canvas.drawBitmap(bitmaps[0], 0.0f, 0.0f, paint);

    Timber.d("新bitmap总布局高度：" + height);

    if (bitmaps.length > 1) {
      int tmpHeight = 0;
      // Index 0 was already drawn above, so the loop only records its height as the starting
      // offset and draws the rest below it.
      for (int i = 0, lenth = bitmaps.length; i < lenth; i++) {
        Bitmap tmp = bitmaps[i];
        if (i == 0) {
          tmpHeight = tmp.getHeight();
        } else {
          canvas.drawBitmap(tmp, 0.0f, tmpHeight, paint);
          tmpHeight += tmp.getHeight();
        }

      }
    }

    return bitmap;
  }

  /**
   * 将layout转为bitmap
   */
  public static Bitmap getViewFromBitmap(View view) {
    // Measures the view at exactly 200 px wide and at most 200 px tall, lays it out at the origin
    // and draws it into an ARGB_8888 bitmap of the measured size. A measured height of 0 makes
    // createBitmap throw.
    view.measure(View.MeasureSpec.makeMeasureSpec(200,
        View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
        200, View.MeasureSpec.AT_MOST));
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    Timber.d("view 高度：" + view.getHeight() + "|view 宽度：" + view.getWidth());
    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
        view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.draw(canvas);
    return bitmap;
  }

  /**
   * 把String(base64)转化成bitmap
   */
  public static Bitmap base64StrToBitmap(String base64Str) {
    // Returns null when the text isn't valid Base64, because decode throws
    // IllegalArgumentException, which is caught. It also returns null when the bytes aren't a
    // decodable image, since decodeByteArray returns null.
    Bitmap bmp = null;
    try {
      byte[] bitmapArray;
      bitmapArray = Base64.decode(base64Str, Base64.DEFAULT);
      bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    } catch (Exception e) {
      e.printStackTrace();
      Timber.d("base64转bitmap异常：" + e.getMessage());
    }

    return bmp;
  }

  /**
   * 将Bitmap转为base64的string
   */
  public static String bitmapToBase64(Bitmap bitmap) {
    // PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT inserts line breaks
    // into the output. A null bitmap yields an empty string, not null.
    String base64Str = "";
    if (bitmap == null) {
      return base64Str;
    } else {
      byte[] bytes;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      bytes = baos.toByteArray();
      base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    return base64Str;
  }

  /**
   * 重设bitmap大小
   *
   * @param bitmap    需要修改大小的bitmap
   * @param newWidth  需要图片的最新宽度
   * @param newHeight 需要图片的最新高度
   */
  public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth,
                                    int newHeight) {
    // Scales each axis independently, so the aspect ratio is not kept: 400x200 to 100x100 uses
    // 0.25 horizontally and 0.5 vertically.
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    float scaleWidth = (float) newWidth / width;
    float scaleHeight = (float) newHeight / height;

    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);

    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  }

  /**
   * 将drawable转换成Bitmap
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
    // Renders the drawable at its intrinsic size. It uses RGB_565, at 2 bytes per pixel instead of
    // 4, only when the drawable reports OPAQUE, and ARGB_8888 otherwise to keep transparency. A
    // drawable with no intrinsic size reports -1, which createBitmap rejects.
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    drawable.setBounds(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height,
        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
            : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * 在src大小的新图上先画src，再叠加画product
   *
   * @param src      底图
   * @param product  叠加的图
   * @param isCenter 是否按尺寸差的一半偏移绘制product
   * @return 新图
   */
  public static Bitmap toConformBitmap(Bitmap src, Bitmap product,
                                       boolean isCenter) {
    // Only a null src returns null. The result always has src's size, so any part of product past
    // its edges is clipped.
    if (src == null) {
      return null;
    }
    int peraltWidth = src.getWidth();
    int peraltHeight = src.getHeight();

    // 创建一个和原始图片一样大小图片
    Bitmap newBitmap = Bitmap.createBitmap(peraltWidth, peraltHeight,
        Bitmap.Config.ARGB_8888);
    // 创建一个帆布，是新建的bitmap为画板，画布
    Canvas canvas = new Canvas(newBitmap);
    // 将原始图片画到画布
    canvas.drawBitmap(src, 0, 0, null);

    if (isCenter) {
      int pWidth = product.getWidth();
      int presonHeight = product.getHeight();
      int x = (pWidth - peraltWidth) / 2;
      int y = (presonHeight - peraltHeight) / 2;
      canvas.drawBitmap(product, x, y, null);
    } else {
      // 把product画到画板的0,0位置
      canvas.drawBitmap(product, 0, 0, null);
    }

    canvas.save();
    canvas.restore();
    return newBitmap;
  }

  /**
   * 将bitmap保存到缓存目录
   *
   * @param object       context
   * @param compileImage bitmap
   * @return 保存的文件，失败返回null
   */
  public static File saveBitmap(Context object, Bitmap compileImage) {
    // The file goes into FileUtils.getFileCachePath and is named after the current millisecond, so
    // two saves within the same millisecond target one file, which is deleted first. The content
    // is PNG-encoded even though the name ends in .jpg, and PNG ignores quality 90. Returns null
    // on any IOException, including an unwritable directory.
    if (object == null || compileImage == null) {
      return null;
    }
    File file = new File(FileUtils.getFileCachePath(object),
        System.currentTimeMillis() + ".jpg");
    try {
      if (file.exists()) {
        file.delete();
      }

      FileOutputStream out = new FileOutputStream(file);
      compileImage.compress(Bitmap.CompressFormat.PNG, 90, out);
      out.flush();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return file;
  }

  /**
   * 中心裁剪bitmap
   *
   * @param bitmap 目标bitmap
   * @param width  目标宽度
   * @param height 目标高度
   * @return 裁剪后bitmap
   */
  public static Bitmap scaleCropBitmap(Bitmap bitmap, int width, int height) {
    // Scales by the larger ratio so the image covers width x height, then crops that exact size
    // from the center. Example: 400x200 to 100x100 uses max(0.25, 0.5) = 0.5, giving 200x100
    // cropped from x = 50, y = 0. If scaling or cropping fails, the original bitmap comes back
    // unchanged and its size may differ.
    float scaleWidth = (float) width / bitmap.getWidth();
    float scaleHeight = (float) height / bitmap.getHeight();
    float scale = Math.max(scaleWidth, scaleHeight);

    Bitmap scaleBitmap = compressionBitmap(bitmap, scale);
    if (scaleBitmap == null) {
      return bitmap;
    }

    int x = (scaleBitmap.getWidth() - width) / 2;
    int y = (scaleBitmap.getHeight() - height) / 2;

    try {
      Bitmap cropScaleBitmap = Bitmap.createBitmap(scaleBitmap, x, y, width, height);
      return cropScaleBitmap;
    } catch (Exception e) {
      e.printStackTrace();
      return bitmap;
    }
  }
}
