/*
 * Draws a letter avatar into a new size-by-size bitmap: a circle filling it in the given colour,
 * then the letter upper-cased in white over its centre. builder, configure and build all return
 * the same instance, so each createAvatar call uses whatever sizes are set at that moment. letter
 * must not be null.
 */
package avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws letter avatars: a white letter centred on a solid circle. Sizes are in pixels; the
 * defaults suit a list row.
 */
public class AvatarFactory {

    private int fontSize = 60;
    private int size = 120;

    public static AvatarFactory builder() {
        return new AvatarFactory();
    }

    public AvatarFactory configure() {
        return this;
    }

    public AvatarFactory setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public AvatarFactory setSize(int size) {
        this.size = size;
        return this;
    }

    public AvatarFactory build() {
        return this;
    }

    public Drawable createAvatar(String letter, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is drawn at its baseline and ascent is negative, so this lowers the baseline by
        // half the glyph height. For example, ascent -44, descent 12 and size 120 give 60 + 16 =
        // 76.
        canvas.drawText(letter.toUpperCase(), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
