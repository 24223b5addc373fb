/*
 * Base GL surface that draws YUV frames on a chosen mesh through a SceneRenderer, redrawing only
 * on request. The constructor records the frame size in FrameSize, asks for an OpenGL ES 2 context
 * and calls initSphere, which must leave renderer set before setRenderer runs. Each load method
 * builds a Sphere, SphereD, SphereF or Cylinder mesh and either wraps it in the renderer or
 * installs it as the renderer's program. pushFrame hands each frame to the renderer and asks for a
 * draw; the remaining public calls forward to the renderer and need it to exist.
 */
package tju.vpalab;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;

import tju.action.SceneRenderer;
import tju.action.YUVGLProgram;
import tju.vpalab.Models.Cylinder;
import tju.vpalab.Models.Sphere;
import tju.vpalab.Models.SphereD;
import tju.vpalab.Models.SphereF;

public class YUVGLView extends GLSurfaceView {
    /**
     * Passed unchanged to every renderer and program built here.
     */
    private byte orientation = 0;
    protected SceneRenderer renderer;
    private final int frameWidth;
    private final int frameHeight;
    private boolean wideView = true;
    /**
     * Used only when a new SceneRenderer is built; later loads reuse the renderer.
     */
    private int viewWidth,viewHeight;
    private Context context;

    public YUVGLView(Context context, int frameWidth, int frameHeight, byte orientation, int viewWidth, int viewHeight) {
        super(context);
        this.context = context;
        this.orientation = orientation;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Set before initSphere, so FrameSize already holds this frame's size while the first mesh
        // is built.
        FrameSize.setWidth(this.frameWidth);
        FrameSize.setHeight(this.frameHeight);

        setEGLContextClientVersion(2);
        // initSphere is overridable and runs inside this constructor, before any subclass field
        // initializers. It must leave renderer non-null, because setRenderer follows and pushFrame
        // and the forwarding calls use renderer without checks.
        initSphere();
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called, as pushFrame and the load methods
        // do.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Keeps the renderer and passes it the frame width and height this view was built with.
     */
    private void setGlRender(@NonNull SceneRenderer renderer) {
        this.renderer = renderer;
        this.renderer.update(frameWidth, frameHeight);
    }

    /**
     * Default mesh; a subclass that overrides initSphere replaces this call.
     */
    protected void initSphere(){
        loadDefaultSphere(100, 5, 5);
    }

    /**
     * loadingModel is true only while the geometry is built. The first load creates the renderer;
     * later loads replace only its program and keep the renderer.
     */
    protected void loadSphereF(float vRadius, float longitudeStep, float latitudeStep){
        SceneRenderer.loadingModel = true;
        if(renderer==null){
            setGlRender(new SceneRenderer<>(this, new SphereF(vRadius,longitudeStep, latitudeStep), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new SphereF(vRadius,longitudeStep, latitudeStep), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
    }

    protected void loadSphereD(float vRadius, float longitudeStep, float latitudeStep){
        SceneRenderer.loadingModel = true;
        if(renderer==null){
            setGlRender(new SceneRenderer<>(this, new SphereD(vRadius,longitudeStep, latitudeStep), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new SphereD(vRadius,longitudeStep, latitudeStep), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
    }


    protected void loadSphere(float vRadius, float longitudeStep, float latitudeStep){
        SceneRenderer.loadingModel = true;
        if(renderer==null){
            setGlRender(new SceneRenderer<>(this, new Sphere(vRadius,longitudeStep, latitudeStep), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new Sphere(vRadius,longitudeStep, latitudeStep), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
    }

    /**
     * Builds the same mesh as loadSphere.
     */
    protected void loadDefaultSphere(float vRadius, float longitudeStep, float latitudeStep){
        SceneRenderer.loadingModel = true;
        if(renderer==null){
            setGlRender(new SceneRenderer<>(this, new Sphere(vRadius,longitudeStep, latitudeStep), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new Sphere(vRadius,longitudeStep, latitudeStep), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
    }

    protected void loadSplit2Sphere(float vRadius, float longitudeStep, float latitudeStep){
        SceneRenderer.loadingModel = true;
        if(renderer==null){
            setGlRender(new SceneRenderer<>(this, new Sphere(vRadius,longitudeStep, latitudeStep), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new Sphere(vRadius,longitudeStep, latitudeStep), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
        // Runs after loading on every call, whether the renderer was new or reused.
        SceneRenderer.set2UD(SceneRenderer.SPLITE_2_DOWN);
    }

    protected void loadSplit4Sphere(float vRadius, float longitudeStep, float latitudeStep){
        SceneRenderer.loadingModel = true;
        if(renderer==null){
            setGlRender(new SceneRenderer<>(this, new Sphere(vRadius,longitudeStep, latitudeStep), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new Sphere(vRadius,longitudeStep, latitudeStep), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
        SceneRenderer.set4UD(SceneRenderer.SPLITE_4_DOWN);
    }

    protected void loadWideSphere(float vRadius, float longitudeStep, float latitudeStep){
        SceneRenderer.loadingModel = true;
        // Set before the renderer is checked, so it applies on a first load too. The two calls
        // differ only in their second and third values.
        if(wideView)
            SceneRenderer.setCamera(0.0f,50.0f, 200.0f, 0.0f, -1.0f, -1.0f, 0.0f,1.0f,0.0f,1);
        else
            SceneRenderer.setCamera(0.0f,30.0f, 160.0f, 0.0f, -1.0f, -1.0f, 0.0f,1.0f,0.0f,1);
        if(renderer==null){
            setGlRender(new SceneRenderer<>(this, new Sphere(vRadius,longitudeStep, latitudeStep), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new Sphere(vRadius,longitudeStep, latitudeStep), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
    }

    protected void loadCylinder(float vRadius, float vHeight, float angleStep){
        SceneRenderer.loadingModel = true;
        if(renderer==null){
            // The second argument here is the height, not a longitude step.
            setGlRender(new SceneRenderer<>(this, new Cylinder(vRadius,vHeight, angleStep, 1.0f), orientation, context, viewWidth, viewHeight));
            SceneRenderer.loadingModel = false;
        }else{
            renderer.program = new YUVGLProgram<>(new Cylinder(vRadius,vHeight, angleStep, 1.0f), orientation);
            SceneRenderer.loadingModel = false;
            requestRender();
        }
    }

    /**
     * The renderer must exist. Each frame also marks the renderer visible again.
     */
    protected void pushFrame(byte[] yuvY, byte[] yuvU, byte[] yuvV) {
        renderer.update(yuvY, yuvU, yuvV);
        requestRender();
        setVisibility(true);
    }

    protected void setVisibility(boolean active){
        renderer.setVisibility(active);
    }

    protected float[] getPosition(){
        return renderer.program.getPosition();
    }

    /**
     * These forward straight to the renderer. setValue receives the model 3 drag steps from the
     * touch handler.
     */
    public void rotate(){
        renderer.setRotate();
    }

    public void setValue(float scrollX){
        renderer.setValue(scrollX);
    }

    public void setLP(boolean portrait){
        renderer.setLP(portrait);
    }
}
