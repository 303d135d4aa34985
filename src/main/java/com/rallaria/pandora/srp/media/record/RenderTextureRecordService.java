package com.rallaria.pandora.srp.media.record;

/**
 * Texture capture: the game draws its render texture to the screen, and each rendered frame is
 * taken from there as in surface capture.
 */
public class RenderTextureRecordService extends SurfaceRecordService {
}
