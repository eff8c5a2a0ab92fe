// Stand-in for Matisse's ImageEngine (see com.zhihu.matisse.Matisse).
package com.zhihu.matisse.engine;

/**
 * Loads the picker's thumbnails. The system's picker used here draws its own, so none is loaded
 * through it.
 */
public interface ImageEngine {
}
