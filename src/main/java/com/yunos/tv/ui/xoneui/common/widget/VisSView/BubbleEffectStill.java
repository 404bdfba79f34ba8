/*
 * Draws a texture-mapped quad with GLES 2.0 whose image ripples with a fixed-speed wave and keeps
 * the texture's own alpha. The constructor builds direct buffers for the quad corners and index
 * order, links the shaders and uploads the PNG asset as a texture, so it needs a current GL
 * context. Each draw binds the texture, refreshes the resolution, time, color and matrix uniforms,
 * and draws two triangles. The shader samples by pixel position, so setWidthHeight must supply the
 * real view size, and setTimeOffset adds a constant to the animation time.
 */
package com.yunos.tv.ui.xoneui.common.widget.VisSView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.yunos.tv.ui.xoneui.common.widget.VisSoundIcon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BubbleEffectStill {

    private final int mProgram;
    private final String vertexShaderCode =
        "uniform mat4 uMVPMatrix;" +
        "attribute vec4 vPosition;"+
        "varying vec2 v_texCoord;" +
        "  void main() {" +
        "  gl_Position = vPosition;" +
        "   }";
    /**
     * Normalizes the pixel position by the view size, scales x by the aspect ratio, zooms by 1.40
     * and shifts it. It then bends y by a squared sine of x*2 - time*4 and x by a small cosine,
     * and samples at the point wrapped into [0,1). Example on a 300x300 view: the center pixel
     * gives uv (0.5,0.5) and then (0.503,-0.497) after zoom and shift. Before the wave terms are
     * added, mod wraps that point to (0.503,0.503).
     */
    private final String fragmentShaderCode =
        "precision highp float;"+
            "uniform vec4 vColor;" +
            "uniform vec2 resolution;" +
            "uniform float time;" +
            "varying vec2 v_texCoord;" +
            "  uniform sampler2D u_samplerTexture;" +
            "  void main() {" +
             "      float ar = resolution.x/resolution.y;"+
            "  vec2 uv = (gl_FragCoord.xy / resolution.xy) * vec2(ar, 1.) ;" +
            "    float zoom = 1.40;" +
            "    vec2  pos  = vec2(.197,1.197);" +
            "    uv = uv * zoom - pos; " +
            "      " +
            "vec2 pv = uv;" +
            "    vec2 cv = uv;" +
            " pv.y = uv.y + (.3 + cv.x) * pow(sin(cv.x * 2. - time * 4.0), 2.) * .031;" +
            "    pv.x = uv.x + cv.y * cos(cv.x - cv.y * 2. - time * .5) * .011;" +
            "    vec3 col = vec3(0.,0.,0.);"+
             "  vec4 color =texture2D(u_samplerTexture, mod(pv,1.));" +
            "     col = color.xyz;" +
            "    float s = 1.;"+
            "    gl_FragColor = vec4(col * s, color.w);" +
            "}";

    private FloatBuffer vertexBuffer;
    private FloatBuffer texVertexBuffer;
    private ShortBuffer drawListBuffer;
    private static final int TEXTURE_ID = 0;
    private static final int TEXTURE_WIDTH = 1;
    private static final int TEXTURE_HEIGHT = 2;
    /**
     * Shader locations stay -1 until draw looks them up.
     */
    private int mPositionHandle = -1;
    private int mTextureCoorHandle = -1;
    private int uniformTexture = -1;
    private int mColorHandle =-1;
    private int mTimeHandle=-1;
    private int mresolutionHandle=-1;
    private int mMVPMatrixHandle =-1;
    /**
     * Holds the one texture name that loadTexture generates and bind binds.
     */
    private int[] mTextureId = new int[1];
    private final int TexCoordsStride = 8;
    static final int COORDS_PER_VERTEX = 3;
    static float squareTexCoords[] = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f };
    static final float squareFactor=0.81f;
    static float squareCoords[] = {
            -squareFactor,  squareFactor, 0.0f,   // top left
            -squareFactor, -squareFactor, 0.0f,   // bottom left
            squareFactor, -squareFactor, 0.0f,   // bottom right
            squareFactor, squareFactor, 0.0f }; // top right

    /**
     * Two triangles, 0-1-2 and 0-2-3, share the top-left to bottom-right diagonal and together
     * cover the quad.
     */
    private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float


    float color[]  ={0.2f, 0.70980392f, 0.89803922f, 1.0f};
    /**
     * View size in pixels, used as the shader's resolution and for setMatrix's aspect ratio; it
     * stays 300x300 until setWidthHeight.
     */
    float resolution[]={300.0f,300.0f};
    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    /**
     * curtime at which the current cycle began, or -1 before the first draw.
     */
    private long startTime = -1;

    private  Context mContext;
    private String mPngName;
    /**
     * Added to the time uniform on every draw, which shifts the point in the wave where the
     * animation sits.
     */
    private float mTimeOffran;
    public BubbleEffectStill(Context context,String png) {
        mContext=context;

        // The buffers are direct and in native byte order so GL can read them from native memory,
        // and each is rewound so reading starts at element 0.
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        vertexBuffer.position(0);

        // initialize byte buffer for the texture coordinates
        ByteBuffer bb2 = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                squareTexCoords.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        texVertexBuffer= bb2.asFloatBuffer();
        texVertexBuffer.put(squareTexCoords);
        texVertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        int vertexShader = VisSoundGLRendererBg.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = VisSoundGLRendererBg.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);
        mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);

        int[] link = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, link, 0);
        if (link[0] != GLES20.GL_TRUE)
        {
            Log.e("BubbleEffect", GLES20.glGetProgramInfoLog(mProgram));
            GLES20.glDeleteProgram(mProgram);
        }
        loadTexture(mContext, png);

    }
    public void bind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[TEXTURE_ID]);
    }

    /**
     * Generates one texture name, decodes the named asset, uploads it and returns {name, width,
     * height}. A zero name or a failed stream close throws RuntimeException, while a failed open
     * is printed and null is returned. The bitmap is recycled once texImage2D has copied its
     * pixels into GL.
     */
    public int[] loadTexture(Context context, String textureName) {
        try {
            GLES20.glGenTextures(1, mTextureId, TEXTURE_ID);
            if (mTextureId[0] == 0) {
                throw new RuntimeException("Error loading texture.");
            }
            final AssetManager asset = context.getAssets();
            InputStream is = asset.open(textureName);
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new RuntimeException("Error loading Bitmap.");
                }
            }

            int[] textureInfo = new int[] { mTextureId[TEXTURE_ID], bitmap.getWidth(), bitmap.getHeight() };
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[TEXTURE_ID]);

            // VisSoundIcon.mipmap_ena chooses between mipmapped and plain linear minification.
            if(VisSoundIcon.mipmap_ena) {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            }
            else{
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            }
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            // Mipmaps are built from level 0, so they are generated only after the upload.
            if(VisSoundIcon.mipmap_ena){
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            }
            bitmap.recycle();
            return textureInfo;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    public void setContext(Context context) {
        mContext=context;
    }

    /**
     * Draws one frame at curtime. Uniform locations are cached on first use, so later frames only
     * upload values.
     */
    public void draw(long curtime) {

        bind();
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);
        if(uniformTexture== -1) {
            uniformTexture = GLES20.glGetUniformLocation(mProgram, "u_samplerTexture");
        }
        if(mPositionHandle== -1) {
            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        }
        // The attribute array is re-enabled each frame because the end of draw disables it.
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        if(mColorHandle== -1){
            mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
        }
        if(mTimeHandle==-1){
            mTimeHandle = GLES20.glGetUniformLocation(mProgram, "time");
        }
        if(mresolutionHandle== -1){
            mresolutionHandle = GLES20.glGetUniformLocation(mProgram, "resolution");
        }

        GLES20.glUniform2fv(mresolutionHandle, 1, resolution,0);
        if(startTime == -1) {
            startTime = curtime;
        }
        // Example: 3000 since the cycle start gives timesecond 3.0, and with an offset of 1 the
        // time uniform is 4.0. The reset comes past 4π, where time*4 is 16π and time*.5 is 2π.
        // Both are whole periods of the squared sine and the cosine, so with a fixed offset the
        // wave at the restart matches the wave at the cycle's start.
        float timesecond = (float)(curtime - startTime)/1000.0f;
        if(timesecond>(4.0f*3.1415926f)){
            timesecond=0;
            startTime = curtime;
        }
        GLES20.glUniform1f(mTimeHandle,mTimeOffran+timesecond);
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        if(mMVPMatrixHandle == -1) {
            mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        }
            // Pass the projection and view transformation to the shader
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    /**
     * Multiplies a frustum sized by the aspect ratio by a camera at z = -3 that looks at the
     * origin with y up. Example: a 300x300 view gives ratio 1, so x runs from -0.5 to 0.5 and y
     * from -0.6 to 0.6, with near 2.9 and far 7.
     */
    public void setMatrix(){
        float ratio = (float) resolution[0]/resolution[1];
        // 对于投影，也可以使用Matrix.perspectiveM()
        Matrix.frustumM(mProjectionMatrix, 0, -ratio/2, ratio/2, -0.6f ,0.6f , 2.9f, 7);
        // 设置一个View矩阵
        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        //计算变换矩阵
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix,0, mViewMatrix, 0);

    }
    /**
     * Call with the view size before drawing; the shader divides pixel positions by it, so a wrong
     * size distorts the sampled image.
     */
    public void setWidthHeight(float viewwidth,float viewheight) {
        resolution[0]=viewwidth;
        resolution[1]=viewheight;
        setMatrix();
    }

    public void setPng(String png) {
        mPngName=png;
    }

    public void setTimeOffset(float timeoffset){
        mTimeOffran = timeoffset;
    }

}
