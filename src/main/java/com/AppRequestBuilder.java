/*
 * Glide request builder that keeps the AppRequestBuilder type through chained calls. Instances
 * come from AppRequestManager.as(), and each method then changes or copies a builder already made.
 * Several methods forward to a Glide call with a different name, so each body, not the method
 * name, shows what it sets.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

// Extension of RequestBuilder. Each method should
// 1) Call the super method with the same arguments and cast the result.
// 2) Return the result as an AppRequestBuilder.
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so code outside com gets builders only through a request manager such as
     * AppRequestManager.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Glide accepts a multiplier from 0 to 1 and throws outside that range; 0.5 on a 400x300
     * target decodes at 200x150.
     */
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Forwards to override(int), which uses the one value for both width and height, so 200
     * requests a 200x200 image.
     */
    public AppRequestBuilder<TranscodeType> overrideSize(int overrideSize) {
        return (AppRequestBuilder<TranscodeType>) super.override(overrideSize);
    }

    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * Passing false returns this builder untouched, so it does not undo an earlier dontAnimate()
     * call.
     */
    public AppRequestBuilder<TranscodeType> dontAnimate(boolean dontAnimate) {
        return (AppRequestBuilder<TranscodeType>) (dontAnimate ? super.dontAnimate() : this);
    }

    public AppRequestBuilder<TranscodeType> overrideDimensions(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    /**
     * Sets the request signature, a key Glide adds to its cache keys; a new key makes cached
     * results for the same model miss.
     */
    public AppRequestBuilder<TranscodeType> withOption(Key requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.signature(requestOptions);
    }

    public <Y> AppRequestBuilder<TranscodeType> setOption(Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    /**
     * Forwards to decode(), which sets the resource class Glide decodes into before transcoding.
     */
    public AppRequestBuilder<TranscodeType> resourceClass(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Replaces any transformation set earlier, such as one from centerCrop(), rather than stacking
     * with it.
     */
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Options set in the argument override the same options already on this builder; unset ones
     * leave the current values alone.
     */
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * listener() replaces every listener added before, whereas thumbnail() below appends one.
     */
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Forwards to addListener(), so the listener is added next to existing ones; no thumbnail
     * request is configured.
     */
    public AppRequestBuilder<TranscodeType> thumbnail(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType>
    cloneRequest() {
        // Works on a copy, so later changes to the returned builder leave this one unchanged.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
