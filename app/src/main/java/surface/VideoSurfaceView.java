/*
 * Creates a GL surface that forwards its renderer callbacks to the engine's static render calls.
 * The renderer runs on GLSurfaceView's own render thread in its default continuous mode, so render
 * is called frame after frame.
 */
package surface;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galbero.sdkhls.BradburyPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the engine draws the video on: an OpenGL ES 2 surface whose renderer hands each size
 * change and each frame to BradburyPlayer.
 */
public class VideoSurfaceView extends GLSurfaceView {

    public VideoSurfaceView(Context context) {
        super(context);
        // GLSurfaceView needs the client version set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                BradburyPlayer.renderInit(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                BradburyPlayer.render();
            }
        });
    }
}
