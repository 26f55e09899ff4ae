package fr.solrivo.smartguide.utils.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener;

/**
 * Reads a session's files by name from one storage: 1 = the APK assets, 2 = the public external
 * storage, 3 = the app's private external files. Names are relative to that root plus the
 * extension directory (a package session's "folder/uniqueId/"). A file URL for a name is
 * "file://" + the storage suffix + the extension directory + the name.
 * Readers give null for a null or missing name.
 */
public class SMAAssetManager {

    /** Typefaces by full path: each createFrom* call builds a new native font otherwise. */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final Context context;
    private int defaultStorageType = 1;
    private String extensionDirectory = "";

    public SMAAssetManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    // Settings

    public int getDefaultStorageType() {
        return defaultStorageType;
    }

    public void setDefaultStorageType(int defaultStorageType) {
        this.defaultStorageType = defaultStorageType;
    }

    public String getExtensionDirectory() {
        return extensionDirectory;
    }

    public void setExtensionDirectory(String extensionDirectory) {
        this.extensionDirectory = extensionDirectory != null ? extensionDirectory : "";
    }

    public String getAssetsSuffix() {
        return "/android_asset/";
    }

    public String getExternalPublicStorageSuffix() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public String getExternalPrivateStorageSuffix() {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() + "/" : "";
    }

    // Readers

    /** The file of a name under storage 2 or 3; null for storage 1 or when no file is there. */
    private File getFile(String name) {
        File root;
        if (defaultStorageType == 2) {
            root = Environment.getExternalStorageDirectory();
        } else if (defaultStorageType == 3) {
            root = context.getExternalFilesDir(null);
        } else {
            return null;
        }
        if (root == null) return null;
        File file = new File(root, extensionDirectory + name);
        return file.isFile() ? file : null;
    }

    /** A new stream on the file, or null when it is absent. The caller closes it. */
    public InputStream getInputStream(String name) {
        if (name == null) return null;
        try {
            if (defaultStorageType == 2 || defaultStorageType == 3) {
                File file = getFile(name);
                return file != null ? new FileInputStream(file) : null;
            }
            return context.getAssets().open(extensionDirectory + name);
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole file as UTF-8 text, line breaks kept, or null when it is absent. */
    public String getString(String name) {
        InputStream is = getInputStream(name);
        if (is == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    /** The image as a new drawable, one image pixel per screen pixel, or null when absent. */
    public SMADrawable getDrawable(String name) {
        InputStream is = getInputStream(name);
        if (is == null) return null;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) return null;
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            return new SMADrawable(context.getResources(), bitmap);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    /** The font file as a Typeface, or null for a null, empty or missing name. */
    public Typeface getTypeFace(String name) {
        if (name == null || name.isEmpty()) return null;
        String key = defaultStorageType + ":" + getFullPath(name);
        synchronized (TYPEFACES) {
            Typeface cached = TYPEFACES.get(key);
            if (cached != null) return cached;
        }
        Typeface typeface = null;
        try {
            if (defaultStorageType == 2 || defaultStorageType == 3) {
                File file = getFile(name);
                if (file != null) typeface = Typeface.createFromFile(file);
            } else {
                InputStream probe = getInputStream(name);
                if (probe != null) {
                    probe.close();
                    typeface = Typeface.createFromAsset(context.getAssets(), extensionDirectory + name);
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a readable font
            typeface = null;
        }
        if (typeface != null) {
            synchronized (TYPEFACES) {
                TYPEFACES.put(key, typeface);
            }
        }
        return typeface;
    }

    private String getFullPath(String name) {
        switch (defaultStorageType) {
            case 2: return getExternalPublicStorageSuffix() + extensionDirectory + name;
            case 3: return getExternalPrivateStorageSuffix() + extensionDirectory + name;
            default: return getAssetsSuffix() + extensionDirectory + name;
        }
    }

    /** A plain colour drawable for "#RRGGBB" / "#AARRGGBB"; null for a null colour. */
    public Drawable getColorDrawable(String color) {
        if (color == null) return null;
        return new ColorDrawable(Color.parseColor(color));
    }

    /**
     * A descriptor for the media player: the asset itself (stored uncompressed) for storage 1, the
     * whole file otherwise. Null when absent.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String name) {
        if (name == null) return null;
        try {
            if (defaultStorageType == 2 || defaultStorageType == 3) {
                File file = getFile(name);
                if (file == null) return null;
                return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                        0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
            return context.getAssets().openFd(extensionDirectory + name);
        } catch (IOException e) {
            return null;
        }
    }

    public SMAAudioPlayer getAudioPlayer(String name, Context context, SMAAudioPlayerListener listener) {
        return new SMAAudioPlayer(this, name, listener);
    }

    // Builders

    /** A value given as a String is a colour when it starts with "#", else a file name. */
    private Drawable toDrawable(String value) {
        if (value == null) return null;
        return value.startsWith("#") ? getColorDrawable(value) : getDrawable(value);
    }

    public StateListDrawableBuilder getStateListDrawable() {
        return new StateListDrawableBuilder();
    }

    public ColorStateListBuilder getStateListColor() {
        return new ColorStateListBuilder();
    }

    public LayerDrawableBuilder getLayerDrawable() {
        return new LayerDrawableBuilder();
    }

    /**
     * Builds a StateListDrawable: the states in call order, then the inverse (default) drawable.
     * A null or missing value leaves its state out.
     */
    public class StateListDrawableBuilder {
        private final StateListDrawable drawable = new StateListDrawable();

        private StateListDrawableBuilder add(int state, Drawable value) {
            if (value != null) drawable.addState(new int[]{state}, value);
            return this;
        }

        public StateListDrawableBuilder pressed(String value) {
            return add(android.R.attr.state_pressed, toDrawable(value));
        }

        public StateListDrawableBuilder pressed(Drawable value) {
            return add(android.R.attr.state_pressed, value);
        }

        public StateListDrawableBuilder focused(String value) {
            return add(android.R.attr.state_focused, toDrawable(value));
        }

        public StateListDrawableBuilder focused(Drawable value) {
            return add(android.R.attr.state_focused, value);
        }

        public StateListDrawableBuilder selected(String value) {
            return add(android.R.attr.state_selected, toDrawable(value));
        }

        public StateListDrawableBuilder selected(Drawable value) {
            return add(android.R.attr.state_selected, value);
        }

        public StateListDrawableBuilder checked(String value) {
            return add(android.R.attr.state_checked, toDrawable(value));
        }

        public StateListDrawableBuilder checked(Drawable value) {
            return add(android.R.attr.state_checked, value);
        }

        public StateListDrawable inverse(String value) {
            return inverse(toDrawable(value));
        }

        public StateListDrawable inverse(Drawable value) {
            if (value != null) drawable.addState(new int[]{}, value);
            return drawable;
        }
    }

    /** Builds a ColorStateList: the states in call order, then the inverse (default) colour. */
    public static class ColorStateListBuilder {
        private final List<int[]> states = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();

        private ColorStateListBuilder add(int state, String color) {
            if (color != null) {
                states.add(new int[]{state});
                colors.add(Color.parseColor(color));
            }
            return this;
        }

        public ColorStateListBuilder selected(String color) {
            return add(android.R.attr.state_selected, color);
        }

        public ColorStateListBuilder focused(String color) {
            return add(android.R.attr.state_focused, color);
        }

        public ColorStateListBuilder pressed(String color) {
            return add(android.R.attr.state_pressed, color);
        }

        public ColorStateList inverse(String color) {
            if (color != null) {
                states.add(new int[]{});
                colors.add(Color.parseColor(color));
            }
            int[] colorArray = new int[colors.size()];
            for (int i = 0; i < colorArray.length; i++) colorArray[i] = colors.get(i);
            return new ColorStateList(states.toArray(new int[0][]), colorArray);
        }
    }

    /**
     * Builds a progress bar drawable: a background colour layer (android.R.id.background) under a
     * clipped progress colour layer (android.R.id.progress). A null colour is transparent.
     */
    public static class LayerDrawableBuilder {
        private int backgroundColor = Color.TRANSPARENT;
        private int progressColor = Color.TRANSPARENT;

        public LayerDrawableBuilder backgroundProgressColor(String color) {
            if (color != null) backgroundColor = Color.parseColor(color);
            return this;
        }

        public LayerDrawableBuilder progressColor(String color) {
            if (color != null) progressColor = Color.parseColor(color);
            return this;
        }

        public LayerDrawable getLayer() {
            LayerDrawable layer = new LayerDrawable(new Drawable[]{
                    new ColorDrawable(backgroundColor),
                    new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL)});
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);
            return layer;
        }
    }
}
