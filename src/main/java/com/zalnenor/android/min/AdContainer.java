/*
 * Abstract frame layout that every constructor fills with the same children: a renderer frame
 * holding a texture surface with an image view over it, a dark gray shutter covering the renderer,
 * a skip button at the bottom end that starts hidden, and a volume button at the bottom start.
 * Callers reach the children through the getters and set their visibility there. The class itself
 * changes only the volume button, through setForceHideVolumeControl.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An ad view: the renderer (video surface and image) in the middle, a shutter over it while the
 * player is busy, a skip button and a volume toggle.
 */
public abstract class AdContainer extends FrameLayout {
    private FrameLayout rendererContainer;
    private TextureView textureView;
    private ImageView imageView;
    private View shutter;
    private Button btnSkip;
    private Button volumeToggle;
    private boolean forceHideVolumeControl;

    public AdContainer(Context context) {
        super(context);
        build(context);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(context);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        build(context);
    }

    /**
     * Child order sets the drawing order: later views draw on top, so the image covers the texture
     * surface, the shutter covers both, and the buttons stay above the shutter.
     */
    private void build(Context context) {
        setBackgroundColor(Color.BLACK);
        rendererContainer = new FrameLayout(context);
        textureView = new TextureView(context);
        imageView = new ImageView(context);
        // FIT_CENTER fits the whole image inside the view and keeps its aspect ratio, so the black
        // background shows around images of other proportions.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rendererContainer.addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rendererContainer.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rendererContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        shutter = new View(context);
        shutter.setBackgroundColor(Color.DKGRAY);
        addView(shutter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnSkip = new Button(context);
        btnSkip.setText("Skip");
        // GONE both hides the button and takes it out of layout until a caller shows it.
        btnSkip.setVisibility(GONE);
        addView(btnSkip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        volumeToggle = new Button(context);
        volumeToggle.setText("Sound");
        addView(volumeToggle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public ViewGroup getRendererContainer() {
        return rendererContainer;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getBtnSkip() {
        return btnSkip;
    }

    public final View getShutter() {
        return shutter;
    }

    public final Button getVolumeToggle() {
        return volumeToggle;
    }

    public final boolean isForceHideVolumeControl() {
        return forceHideVolumeControl;
    }

    public void setForceHideVolumeControl(boolean hide) {
        forceHideVolumeControl = hide;
        // Besides storing the flag, hiding uses GONE, and passing false makes the button VISIBLE
        // whatever state it had before.
        volumeToggle.setVisibility(hide ? GONE : VISIBLE);
    }
}
