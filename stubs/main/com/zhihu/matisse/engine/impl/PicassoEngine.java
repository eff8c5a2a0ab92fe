// Stand-in for Matisse's PicassoEngine (see com.zhihu.matisse.Matisse).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine that the app chooses, named for Picasso, its image loader.
 */
public class PicassoEngine implements ImageEngine {
}
