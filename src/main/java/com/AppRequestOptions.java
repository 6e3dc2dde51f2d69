/*
 * Request options whose methods forward to the RequestOptions method of the same role and cast
 * back, so chains stay typed as AppRequestOptions. AppRequestManager wraps any plain options into
 * this type, and an instance can also be passed to a builder's apply().
 */
package com;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

// Extension of RequestOptions.
public final class AppRequestOptions extends
        RequestOptions
        implements Cloneable {

    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * The same value is used for width and height: overrideSize(150) asks for 150x150.
     */
    public AppRequestOptions overrideSize(int overrideSize) {
        return (AppRequestOptions) super.override(overrideSize);
    }

    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    /**
     * false leaves the options as they are and cannot clear an earlier dontAnimate().
     */
    public AppRequestOptions dontAnimate(boolean dontAnimate) {
        return (AppRequestOptions) (dontAnimate ? super.dontAnimate() : this);
    }

    public AppRequestOptions overrideDimensions(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    /**
     * Sets the signature key that Glide includes in cache keys, not a general option.
     */
    public AppRequestOptions withOption(Key requestOptions) {
        return (AppRequestOptions) super.signature(requestOptions);
    }

    /**
     * After this the options are locked, and any later change clones them first, so the shared
     * instance is not altered.
     */
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    /**
     * Stores a typed value keyed by the Glide Option; setting the same option again replaces the
     * value.
     */
    public <Y> AppRequestOptions setOption(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public AppRequestOptions resourceClass(Class<?> clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }

    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    /**
     * Optional variants apply the transform only to resource types that have one registered and
     * skip the others instead of failing.
     */
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    /**
     * Values set in the argument win over values already here; the result is this object, or a
     * copy when auto-cloning is on.
     */
    public AppRequestOptions apply(BaseRequestOptions<?> requestOptions) {
        return (AppRequestOptions) super.apply(requestOptions);
    }

    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }
}
