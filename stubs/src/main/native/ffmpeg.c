/*
 * Stand-in for the FFmpeg libraries that com.galbero.sdkhls.BradburyPlayer loads before its engine
 * (libavutil, libavcodec, libavformat, libavfilter, libswscale, libswresample). The engine stand-in
 * (hlssdk2.c) decodes nothing and links against none of them, so each is built from this empty
 * file under its own name.
 */
