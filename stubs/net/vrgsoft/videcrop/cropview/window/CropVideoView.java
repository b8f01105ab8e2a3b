/*
 * Stand-in for the VideoCrop library's crop view (the library is not served): the view takes the
 * video's shape within the space its layout gives it and shows the player's video undistorted, with
 * a crop window drawn over it. A drag inside the window moves it, a drag at a corner resizes it
 * (keeping the ratio when it is fixed), always within the view. Each resize of the window, by touch
 * or by a ratio call, reaches the OnResizeFreeListener.
 */
package net.vrgsoft.videcrop.cropview.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import net.vrgsoft.videcrop.cropview.window.handle.OnResizeFreeListener;

public class CropVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final int NONE = -1, MOVE = 4;

    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoRotationDegrees;

    /** The crop window in view pixels. */
    private final RectF window = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private final float touchRadius;
    private final float minSize;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private MediaPlayer player;
    private Surface surface;
    private OnResizeFreeListener resizeFreeListener;
    private int dragging = NONE;
    private float lastX, lastY;

    public CropVideoView(Context context) {
        this(context, null);
    }

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 2 * touchRadius;
        shade.setColor(Color.argb(140, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * density);
    }

    /** Hands the player the surface the video is shown on. */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    /** Keeps the video's size and rotation, resets the window and measures the view again. */
    public void initBounds(int videoWidth, int videoHeight, int rotationDegrees) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mVideoRotationDegrees = rotationDegrees;
        resetWindow();
        requestLayout();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) {
            resetWindow();
            reportSize();
        }
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        if (fixedAspectRatio) {
            resetWindow();
            reportSize();
        }
    }

    public void setResizeFreeListener(OnResizeFreeListener resizeFreeListener) {
        this.resizeFreeListener = resizeFreeListener;
    }

    /** The window in the video's pixels; at 90 or 270 degrees the video's sides lie swapped. */
    public Rect getCropRect() {
        float scaleX = shownWidth() / (float) getWidth();
        float scaleY = shownHeight() / (float) getHeight();
        return new Rect(Math.round(window.left * scaleX), Math.round(window.top * scaleY),
                Math.round(window.right * scaleX), Math.round(window.bottom * scaleY));
    }

    /** The whole view, or with a fixed ratio the largest centred rectangle of that ratio. */
    private void resetWindow() {
        float width = getWidth(), height = getHeight();
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        float left = (getWidth() - width) / 2, top = (getHeight() - height) / 2;
        window.set(left, top, left + width, top + height);
        invalidate();
    }

    /** The video's sides as shown: at 90 or 270 degrees they lie swapped. */
    private int shownWidth() {
        return mVideoRotationDegrees == 90 || mVideoRotationDegrees == 270 ? mVideoHeight : mVideoWidth;
    }

    private int shownHeight() {
        return mVideoRotationDegrees == 90 || mVideoRotationDegrees == 270 ? mVideoWidth : mVideoHeight;
    }

    /** Once the video's size is known, the largest size of its shape within the given space. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = shownWidth(), videoHeight = shownHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
            if (width * videoHeight > height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), window.top, shade);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shade);
        canvas.drawRect(window, border);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = cornerAt(x, y);
                if (dragging == NONE && window.contains(x, y)) {
                    dragging = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging == MOVE) {
                    float dx = Math.max(-window.left, Math.min(getWidth() - window.right, x - lastX));
                    float dy = Math.max(-window.top, Math.min(getHeight() - window.bottom, y - lastY));
                    window.offset(dx, dy);
                } else if (dragging != NONE) {
                    resizeCorner(x, y);
                    reportSize();
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragging = NONE;
                return true;
        }
    }

    /** Tells the listener the window's width and height in view pixels. */
    private void reportSize() {
        if (resizeFreeListener != null) {
            resizeFreeListener.onCropSizeChange(window.width(), window.height());
        }
    }

    /** Corners 0 to 3: top left, top right, bottom right, bottom left; NONE when not near one. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchRadius && Math.abs(y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return NONE;
    }

    /** Moves the dragged corner to (x, y) within the view; the opposite corner stays. */
    private void resizeCorner(float x, float y) {
        boolean right = dragging == 1 || dragging == 2, bottom = dragging == 2 || dragging == 3;
        float anchorX = right ? window.left : window.right, anchorY = bottom ? window.top : window.bottom;
        float maxWidth = right ? getWidth() - anchorX : anchorX, maxHeight = bottom ? getHeight() - anchorY : anchorY;
        float width = Math.max(minSize, Math.min(maxWidth, right ? x - anchorX : anchorX - x));
        float height = Math.max(minSize, Math.min(maxHeight, bottom ? y - anchorY : anchorY - y));
        if (fixedAspectRatio) {
            height = width * aspectY / aspectX;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * aspectX / aspectY;
            }
        }
        window.set(right ? anchorX : anchorX - width, bottom ? anchorY : anchorY - height,
                right ? anchorX + width : anchorX, bottom ? anchorY + height : anchorY);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
