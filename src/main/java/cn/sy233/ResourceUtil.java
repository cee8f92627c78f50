/*
 * Resolves resource names through getIdentifier against the host app's package, because the SDK's
 * resources are merged into that app. Each getXxxId only fixes the resource type. getString and
 * getImage also load the value.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks the SDK's resources up by name, as the host app merges them; 0 for an unknown name.
 */
public class ResourceUtil {

    private static int identifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getResIdentifier(Context context, String name) {
        // Same as getId.
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static int getImageId(Context context, String name) {
        // Same as getDrawableId.
        return getDrawableId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return identifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return identifier(context, name, "anim");
    }

    public static int getMipmapId(Context context, String name) {
        return identifier(context, name, "mipmap");
    }

    public static int getColorId(Context context, String name) {
        return identifier(context, name, "color");
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException instead
        // of returning a value.
        return context.getResources().getString(identifier(context, name, "string"));
    }

    public static Drawable getImage(Context context, String name) {
        // An unknown name gives id 0, and loading it throws Resources.NotFoundException.
        return context.getResources().getDrawable(getImageId(context, name));
    }
}
