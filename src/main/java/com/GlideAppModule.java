/*
 * Glide module with no overrides, so every hook keeps the AppGlideModule default.
 */
package com;

import com.bumptech.glide.module.AppGlideModule;

public class GlideAppModule extends AppGlideModule {
}
