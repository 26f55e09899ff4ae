/*
 * Plays a video from an asset file descriptor or a URL, drawing the picture on a TextureView with
 * timed-text subtitles and a bottom control bar laid over it. The view sizes itself and the
 * picture from forced sizes or the video's proportions. create applies the colour setters,
 * releases any earlier MediaPlayer and starts an asynchronous prepare. onPrepared then shows the
 * picture, sets the seek bar range to the duration, picks a subtitle track and may autoplay. The
 * surface and the player can appear in either order, and whichever comes second connects them;
 * release, called on reload, on failure and on detach, stops the half-second progress loop and
 * drops the player.
 */
package fr.solrivo.smartguide.ui.components.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * Video player: the picture (a TextureView fed by a MediaPlayer) above a control bar with a
 * play/pause button, a seek bar, the time and, when the video holds a subtitle track, a subtitles
 * toggle. Colours are set with chained setters before create, which loads the video.
 * The view is 16:9 when its height is not fixed by its parent, or follows the video once known.
 */
public class SMAVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Height of the control bar in dp; it is also the play/pause button's side and sets how far
     * the subtitles are raised above the bar.
     */
    private static final int CONTROLS_HEIGHT_DP = 48;

    /**
     * Colour strings go through Color.parseColor in applyColors, so they take forms such as
     * "#RRGGBB" or "#AARRGGBB"; a string it cannot parse makes create throw
     * IllegalArgumentException.
     */
    private String videoBackgroundColor = "#000000";
    private String playerBackgroundColor = "#555555";
    private String thumbColor = "#FFFFFF";
    private String progressFinishedColor = "#FFFFFF";
    private String progressUnfinishedColor = "#CCCCCC";
    private String timeColor = "#FFFFFF";
    private String playPauseBtnColor = "#FFFFFF";
    /**
     * Raw locale text; only the part before the first '_' or '-' is used to match a subtitle
     * track.
     */
    private String locale;
    private String subtitlesIcon;
    private boolean autoPlay;

    private final TextureView textureView;
    private final TextView subtitlesView;
    private final LinearLayout controls;
    private final PlayPauseButton playPauseButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    private final ImageView subtitlesButton;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * True only between onPrepared and the next release; every playback call checks it, because
     * the player cannot be queried or started before it is prepared.
     */
    private boolean prepared;
    /**
     * Forced sizes are in dp and 0 means none; video sizes are in pixels and stay 0 until the
     * player reports them.
     */
    private int forcedWidth;
    private int forcedHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Index into the player's track list of the chosen timed-text track, or -1 when there is none.
     */
    private int subtitleTrack = -1;
    private boolean subtitlesOn;
    private VideoEventInterface videoEventInterface;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Loops only while the player is playing: each run refreshes the bar and reposts itself 500 ms
     * later, so pausing or finishing ends the loop after one more refresh.
     */
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public SMAVideoView(Context context) {
        this(context, null);
    }

    public SMAVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Shown once a video is ready; until then the view's background shows.
        textureView.setVisibility(INVISIBLE);
        // Children are stacked in the order they are added, so the subtitles and the control bar
        // draw over the picture.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        subtitlesView = new TextView(context);
        subtitlesView.setTextColor(Color.WHITE);
        subtitlesView.setShadowLayer(4, 0, 0, Color.BLACK);
        subtitlesView.setGravity(Gravity.CENTER);
        subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams subtitlesParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Raises the subtitles 8 dp above the top of the control bar, which puts them 56 dp from
        // the bottom in all.
        subtitlesParams.bottomMargin = dp(CONTROLS_HEIGHT_DP + 8);
        addView(subtitlesView, subtitlesParams);

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setPadding(dp(4), 0, dp(8), 0);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, dp(CONTROLS_HEIGHT_DP), Gravity.BOTTOM));

        playPauseButton = new PlayPauseButton(context);
        playPauseButton.setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        });
        controls.addView(playPauseButton, new LinearLayout.LayoutParams(dp(CONTROLS_HEIGHT_DP), dp(CONTROLS_HEIGHT_DP)));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; updateProgress also sets the progress, which would
                // otherwise seek back to where playback already is.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Zero width with weight 1 gives the seek bar all the width left over by the button, the
        // time and the subtitles toggle.
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setText(formatTime(0) + " / " + formatTime(0));
        controls.addView(timeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subtitlesButton = new ImageView(context);
        // Stays hidden until a prepared video holds a subtitle track and the icon has been loaded.
        subtitlesButton.setVisibility(GONE);
        subtitlesButton.setOnClickListener(v -> setSubtitlesOn(!subtitlesOn));
        LinearLayout.LayoutParams subtitlesButtonParams = new LinearLayout.LayoutParams(dp(28), dp(28));
        subtitlesButtonParams.leftMargin = dp(8);
        controls.addView(subtitlesButton, subtitlesButtonParams);
    }

    public SMAVideoView setVideoBackgroundColor(String color) {
        videoBackgroundColor = color;
        return this;
    }

    public SMAVideoView setPlayerBackgroundColor(String color) {
        playerBackgroundColor = color;
        return this;
    }

    public SMAVideoView setThumbColor(String color) {
        thumbColor = color;
        return this;
    }

    public SMAVideoView setProgressFinishedColor(String color) {
        progressFinishedColor = color;
        return this;
    }

    public SMAVideoView setProgressUnfinishedColor(String color) {
        progressUnfinishedColor = color;
        return this;
    }

    public SMAVideoView setTimeColor(String color) {
        timeColor = color;
        return this;
    }

    public SMAVideoView setPlayPauseBtnColor(String color) {
        playPauseBtnColor = color;
        return this;
    }

    /**
     * @param locale language of the subtitle track to show, e.g. "fr" or "fr_FR"
     */
    public SMAVideoView setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    /**
     * @param subtitlesIcon asset file name of the subtitles toggle
     */
    public SMAVideoView setSubtitlesIcon(String subtitlesIcon) {
        this.subtitlesIcon = subtitlesIcon;
        return this;
    }

    /**
     * @param autoPlay true to start as soon as the video is ready
     */
    public SMAVideoView autoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public void setVideoEventInterface(VideoEventInterface videoEventInterface) {
        this.videoEventInterface = videoEventInterface;
    }

    /**
     * Applies the colours and loads the video. A null descriptor, or one the player cannot read,
     * leaves the player empty.
     *
     * @param forcedWidth  width of the picture in dp, 0 to fit the view
     * @param forcedHeight height of the picture in dp, 0 to fit the view
     */
    public void create(AssetFileDescriptor afd, int forcedWidth, int forcedHeight, SMAAssetManager assetManager) {
        create(afd, null, forcedWidth, forcedHeight, assetManager);
    }

    /**
     * As {@link #create(AssetFileDescriptor, int, int, SMAAssetManager)} for a video streamed from
     * an http(s) URL.
     */
    public void create(String url, int forcedWidth, int forcedHeight, SMAAssetManager assetManager) {
        create(null, url, forcedWidth, forcedHeight, assetManager);
    }

    private void create(AssetFileDescriptor afd, String url, int forcedWidth, int forcedHeight, SMAAssetManager assetManager) {
        this.forcedWidth = forcedWidth;
        this.forcedHeight = forcedHeight;
        // Colours are applied on every create, so setters called between two creates take effect
        // on the next one.
        applyColors();
        if (subtitlesIcon != null && assetManager != null) {
            subtitlesButton.setImageDrawable(assetManager.getDrawable(subtitlesIcon));
        }
        // Any earlier player is released first, so calling create again switches video without
        // leaving the old one playing or its progress loop running.
        release();
        // With neither source the view stays empty and shows only its background colour.
        if (afd == null && url == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        // Listeners are set before prepareAsync so that none of its callbacks is missed.
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        // A new video size triggers a fresh measure, where onMeasure and fitPicture use it.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            playPauseButton.setPlaying(false);
            updateProgress();
            if (videoEventInterface != null) {
                videoEventInterface.onVideoCompletion();
            }
        });
        // A null timed text clears the line on screen.
        mediaPlayer.setOnTimedTextListener((mp, text) -> subtitlesView.setText(text != null ? text.getText() : null));
        try {
            if (afd != null) {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                mediaPlayer.setDataSource(url);
            }
            // If the TextureView's surface already exists it is attached now; otherwise
            // onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            release();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void play() {
        if (!prepared || mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        playPauseButton.setPlaying(true);
        // Removing any pending run first keeps a single progress loop, so a second play does not
        // double the refresh rate.
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
        if (videoEventInterface != null) {
            videoEventInterface.onVideoPlay();
        }
    }

    public void pause() {
        // Checks both prepared and playing, so pausing an idle or unprepared player does nothing
        // and fires no pause event.
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        playPauseButton.setPlaying(false);
        updateProgress();
        if (videoEventInterface != null) {
            videoEventInterface.onVideoPause();
        }
    }

    /**
     * @param position in milliseconds
     */
    public void seekTo(int position) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            // Refreshes right away so the time text follows a drag even while paused, when the
            // loop is not running.
            updateProgress();
        }
    }

    /**
     * @return the playback position in milliseconds
     */
    public int getCurrentPosition() {
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * @return the video length in milliseconds, 0 before the video is ready
     */
    public int getDuration() {
        return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Shows or hides the control bar.
     */
    public void toggleControls() {
        controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    private void onPrepared() {
        // Must be set before the play call below, which returns early while prepared is false.
        prepared = true;
        textureView.setVisibility(VISIBLE);
        // Seek bar units are milliseconds, matching seekTo and getCurrentPosition.
        seekBar.setMax(mediaPlayer.getDuration());
        findSubtitleTrack();
        updateProgress();
        if (autoPlay) {
            play();
        }
    }

    /**
     * Picks the timed-text track in the language of the locale, else the first one.
     */
    private void findSubtitleTrack() {
        subtitleTrack = -1;
        MediaPlayer.TrackInfo[] tracks;
        try {
            tracks = mediaPlayer.getTrackInfo();
        } catch (IllegalStateException e) {
            return;
        }
        if (tracks == null) {
            return;
        }
        // For locale "fr_FR" or "fr-FR" the base is "fr" and the language is "fra". A timed-text
        // track tagged "fra" or "fr" is chosen and ends the search; if none matches, the first
        // timed-text track stays chosen.
        String language = locale != null ? new Locale(locale.split("[_-]")[0]).getISO3Language() : null;
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                if (subtitleTrack == -1) {
                    subtitleTrack = i;
                }
                String trackLanguage = tracks[i].getLanguage();
                if (language != null && trackLanguage != null
                        && (trackLanguage.equals(language) || trackLanguage.equals(locale.split("[_-]")[0]))) {
                    subtitleTrack = i;
                    break;
                }
            }
        }
        // The toggle needs both a track and an icon from create; without the icon it stays hidden
        // even when subtitles exist.
        subtitlesButton.setVisibility(subtitleTrack != -1 && subtitlesButton.getDrawable() != null ? VISIBLE : GONE);
    }

    private void setSubtitlesOn(boolean on) {
        // Without a player or a track the toggle does nothing, and the on/off state is kept.
        if (mediaPlayer == null || subtitleTrack == -1) {
            return;
        }
        subtitlesOn = on;
        if (on) {
            mediaPlayer.selectTrack(subtitleTrack);
        } else {
            mediaPlayer.deselectTrack(subtitleTrack);
            // Clears the last line so it does not stay on screen after subtitles are turned off.
            subtitlesView.setText(null);
        }
        // Full opacity marks subtitles on and half opacity marks them off; applyColors starts the
        // toggle at half.
        subtitlesButton.setAlpha(on ? 1f : 0.5f);
    }

    private void applyColors() {
        setBackgroundColor(Color.parseColor(videoBackgroundColor));
        controls.setBackgroundColor(Color.parseColor(playerBackgroundColor));
        seekBar.setThumbTintList(ColorStateList.valueOf(Color.parseColor(thumbColor)));
        seekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(progressFinishedColor)));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor(progressUnfinishedColor)));
        timeView.setTextColor(Color.parseColor(timeColor));
        playPauseButton.setColor(Color.parseColor(playPauseBtnColor));
        subtitlesButton.setAlpha(0.5f);
    }

    private void updateProgress() {
        // Before prepare both times are 0, so the text reads "0:00 / 0:00".
        int position = getCurrentPosition();
        seekBar.setProgress(position);
        timeView.setText(formatTime(position) + " / " + formatTime(getDuration()));
    }

    private static String formatTime(int milliseconds) {
        // Integer division drops the part of a second: 125,400 ms is 125 s and reads "2:05".
        // Locale.ROOT keeps ASCII digits whatever the device language.
        int seconds = milliseconds / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void release() {
        // Stops the progress loop before the player goes, so the loop never queries a released
        // player.
        handler.removeCallbacks(progressUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // Hides the picture again so a stale frame does not show until the next video is prepared.
        textureView.setVisibility(INVISIBLE);
        playPauseButton.setPlaying(false);
    }

    /**
     * Without a fixed height the view takes a 16:9 height, or the forced or video proportions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height is computed here only when the parent has not fixed it; an exact height is kept
        // as given.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height;
            // A forced height in dp wins. Otherwise, with a width of 1080 px, a 1920×800 video
            // gives 1080*800/1920 = 450, and with no size known 1080*9/16 gives 607.
            if (forcedHeight > 0) {
                height = dp(forcedHeight);
            } else if (videoWidth > 0 && videoHeight > 0) {
                height = width * videoHeight / videoWidth;
            } else {
                height = width * 9 / 16;
            }
            // Under AT_MOST the computed height is capped by the parent's limit.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // The picture is sized before super measures the children, so the TextureView is measured
        // with its new layout params.
        fitPicture(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sizes the picture: the forced size, or the largest size with the video's proportions.
     */
    private void fitPicture(int width, int height) {
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        // A forced size needs both sides, and each is capped to the view so the picture never
        // overflows it.
        if (forcedWidth > 0 && forcedHeight > 0) {
            params.width = Math.min(dp(forcedWidth), width);
            params.height = Math.min(dp(forcedHeight), height);
        } else if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Fits inside the view while keeping the video's ratio: in a 1080×607 view a 640×480
            // video scales by min(1.6875, 1.2646) to 809×607, centred by the gravity set in the
            // constructor.
            float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        } else {
            // Until the video size is known, the picture fills the view.
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops playback and frees the player; a reattached view needs create
        // again before it can play.
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface is kept so that a player created later can use it.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, so it does not draw to a released
        // surface.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release its SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * Round button drawn in one colour: a triangle to play, two bars to pause.
     */
    private static class PlayPauseButton extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Chooses the glyph: pause bars while playing, the play triangle otherwise.
         */
        private boolean playing;

        PlayPauseButton(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            setClickable(true);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        void setPlaying(boolean playing) {
            this.playing = playing;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The glyph spans 40% of the smaller side: on a 96 px button it is 38.4 px, and each
            // pause bar is a third of that, 12.8 px, with the gap between them taking the last
            // third.
            float size = Math.min(getWidth(), getHeight()) * 0.4f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            if (playing) {
                float bar = size / 3f;
                canvas.drawRect(cx - size / 2f, cy - size / 2f, cx - size / 2f + bar, cy + size / 2f, paint);
                canvas.drawRect(cx + size / 2f - bar, cy - size / 2f, cx + size / 2f, cy + size / 2f, paint);
            } else {
                path.reset();
                // The triangle runs from 0.4 of the glyph size left of centre to 0.5 of it right
                // of centre, with its tip on the centre line.
                path.moveTo(cx - size / 2.5f, cy - size / 2f);
                path.lineTo(cx + size / 2f, cy);
                path.lineTo(cx - size / 2.5f, cy + size / 2f);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
    }
}
