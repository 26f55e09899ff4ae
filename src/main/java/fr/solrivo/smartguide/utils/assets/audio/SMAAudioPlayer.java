package fr.solrivo.smartguide.utils.assets.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * Plays one audio file of a session. The reference is a name relative to the asset manager's
 * root, a file URL under one of its storages (as links give them), or an http(s) URL. The player
 * is prepared in the constructor, so the length is known at once; a file that cannot be read
 * leaves a player that does nothing and has length 0.
 */
public class SMAAudioPlayer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SMAAudioPlayer.class);
    private static final int PROGRESS_INTERVAL_MS = 1000;

    /** The audio stream the player uses; null means AudioManager.STREAM_MUSIC. */
    public Integer streamType;

    private final SMAAudioPlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                listener.onSongProgress(mediaPlayer.getCurrentPosition(), getMaxTimeMilli());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SMAAudioPlayer(SMAAssetManager assetManager, String reference, SMAAudioPlayerListener listener) {
        this.listener = listener;
        if (reference == null) return;
        mediaPlayer = new MediaPlayer();
        try {
            if (reference.startsWith("http://") || reference.startsWith("https://")) {
                mediaPlayer.setDataSource(reference);
            } else {
                AssetFileDescriptor afd = assetManager.getAssetFileDescriptor(toRelativeName(assetManager, reference));
                if (afd == null) {
                    LOGGER.error("audio not found: " + reference);
                    return;
                }
                try {
                    mediaPlayer.setDataSource(afd);
                } finally {
                    afd.close();
                }
            }
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.setOnCompletionListener(mp -> {
                handler.removeCallbacks(progressTick);
                listener.onSongFinish(getMaxTimeMilli());
            });
        } catch (IOException | RuntimeException e) {
            LOGGER.error("audio cannot be played: " + reference, e);
        }
    }

    /** Strips "file://", the storage suffix and the extension directory from a file URL. */
    private static String toRelativeName(SMAAssetManager assetManager, String reference) {
        String name = reference;
        if (name.startsWith("file://")) {
            name = name.substring("file://".length());
            for (String suffix : new String[]{assetManager.getExternalPrivateStorageSuffix(),
                    assetManager.getExternalPublicStorageSuffix(), assetManager.getAssetsSuffix()}) {
                if (!suffix.isEmpty() && name.startsWith(suffix)) {
                    name = name.substring(suffix.length());
                    break;
                }
            }
            if (name.startsWith(assetManager.getExtensionDirectory())) {
                name = name.substring(assetManager.getExtensionDirectory().length());
            }
        }
        return name;
    }

    public void start() {
        if (!prepared) return;
        mediaPlayer.start();
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    public void pause() {
        handler.removeCallbacks(progressTick);
        if (isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        try {
            return prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seekTo(int ms) {
        if (prepared) mediaPlayer.seekTo(ms);
    }

    /** The length in ms, 0 when nothing could be prepared. */
    public int getMaxTimeMilli() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }
}
