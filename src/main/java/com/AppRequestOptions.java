package com;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

// Extension of RequestOptions.
public final class AppRequestOptions extends
        RequestOptions
        implements Cloneable {

    /**
     * Each method calls the matching RequestOptions method and casts the result. This works only
     * while the parent keeps returning this same instance or a clone of it.
     */
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.d(skipMemoryCache);
    }

    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public AppRequestOptions overrideSize(int overrideSize) {
        return (AppRequestOptions) super.d(overrideSize);
    }

    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.c(resourceId);
    }

    public AppRequestOptions dontAnimate(boolean dontAnimate) {
        return (AppRequestOptions) super.c(dontAnimate);
    }

    public AppRequestOptions overrideDimensions(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    public AppRequestOptions withOption(f requestOptions) {
        return (AppRequestOptions) super.b(requestOptions);
    }

    /**
     * After this call, later changes are made on a clone, so a shared instance stays unchanged.
     */
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.p();
    }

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
        return (AppRequestOptions) super.o();
    }

    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.n();
    }

    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.m();
    }

    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.l();
    }

    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.k();
    }

    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.b(transformation);
    }

    /**
     * Options from the argument are merged into this instance. The method does not return a new
     * object.
     */
    public AppRequestOptions apply(BaseRequestOptions<?> requestOptions) {
        return (AppRequestOptions) super.apply(requestOptions);
    }

    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.j();
    }

    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.i();
    }
}
