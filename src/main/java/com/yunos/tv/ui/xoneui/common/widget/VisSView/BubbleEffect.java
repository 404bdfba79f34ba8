/*
 * Draws a texture-mapped quad with GLES 2.0 whose image ripples like a wave, with fading and speed
 * set per frame. The constructor fills direct buffers with the quad corners and index order, links
 * the shader pair and uploads the PNG asset as a texture, so it needs a current GL context. Each
 * draw binds that texture, fills in the uniforms and draws two triangles. The fragment shader
 * picks its sampling point from gl_FragCoord and the view size, so setWidthHeight must supply the
 * real size; setTimeOffset shifts the wave's phase.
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

public class BubbleEffect {

    private final int mProgram;
    /**
     * Positions pass straight to gl_Position, so the quad spans -0.81 to 0.81 of clip space on
     * both axes.
     */
    private final String vertexShaderCode =
        "uniform mat4 uMVPMatrix;" +
        "attribute vec4 vPosition;"+
        "varying vec2 v_texCoord;" +
        "  void main() {" +
        "  gl_Position = vPosition;" +
        "   }";
    /**
     * Normalizes the pixel position by the view size, scales x by the aspect ratio, zooms and
     * shifts it. It then pushes y by a squared sine that travels with time*3*speed and is
     * phase-shifted by timeoffset, and pushes x by a small cosine. Squaring keeps the y push
     * non-negative, and the (.3 + x) factor makes it grow to the right. mod(pv, 1.) wraps the
     * point so the texture repeats, and the output alpha is the texel alpha times alpha. Example
     * on a 600x300 view: the center pixel (300,150) gives uv (1.0,0.5), then (1.065,0.458) after
     * zoom 1.12 and the shift.
     */
    private final String fragmentShaderCode =
        "precision highp float;"+
            "uniform vec4 vColor;" +
            "uniform vec2 resolution;" +
            "uniform float time;" +
            "uniform float timeoffset;" +
            "uniform float alpha;" +
            "uniform float speed;" +
            "varying vec2 v_texCoord;" +
            "  uniform sampler2D u_samplerTexture;" +
            "  void main() {" +
             "      float ar = resolution.x/resolution.y;"+
            "  vec2 uv = (gl_FragCoord.xy / resolution.xy) * vec2(ar, 1.) ;" +
            "    float zoom = 1.12;" +
            "    vec2  pos  = vec2(.055,.102);" +
            "    uv = uv * zoom - pos; " +
            "      " +
            "vec2 pv = uv;" +
            "    vec2 cv = uv;" +
            " pv.y = uv.y + (.3 + cv.x) * pow(sin(timeoffset+cv.x * 3. - time * 3.0*speed), 2.) * .092;" +
            "    pv.x = uv.x + cv.y * cos(cv.x - cv.y * 2. - time * .5) * .007;" +
            "    vec3 col = vec3(0.,0.,0.);"+
             "  vec4 color =texture2D(u_samplerTexture, mod(pv,1.));" +
            "     col = color.xyz;" +
            "    float s = 1.;"+
        "  float org=gl_FragColor.r;"+
            "   gl_FragColor = vec4(col * s, color.w);" +
            "  gl_FragColor.a*=alpha;" +
            "}";

    private FloatBuffer vertexBuffer;
    private FloatBuffer texVertexBuffer;
    private ShortBuffer drawListBuffer;
    /**
     * Index into the array that loadTexture returns: texture name, bitmap width, bitmap height.
     */
    private static final int TEXTURE_ID = 0;
    private static final int TEXTURE_WIDTH = 1;
    private static final int TEXTURE_HEIGHT = 2;
    /**
     * Shader locations stay -1 until draw looks them up.
     */
    private int mPositionHandle = -1;
    private int mSpeedHandle = -1;
    private int mTextureCoorHandle = -1;
    private int uniformTexture = -1;
    private int mColorHandle =-1;
    private int mTimeHandle=-1;
    private int mTimeoffset=-1;
    private int mAlphaHandle=-1;
    private int mresolutionHandle=-1;
    private int mMVPMatrixHandle =-1;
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
     * View size in pixels; it feeds the shader's resolution and setMatrix's aspect ratio, and
     * stays 300x300 until setWidthHeight is called.
     */
    float resolution[]={300.0f,300.0f};
    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    /**
     * curtime at which the current animation cycle began, or -1 before the first draw.
     */
    private long startTime = -1;
    private  Context mContext;
    private String mPngName;
    /**
     * Phase added inside the shader's sine, so effects given different offsets ripple out of step.
     */
    private float mTimeOffran;
    public BubbleEffect(Context context,String png) {
        mContext=context;
        // The buffers are direct and in native byte order because GL reads them from native
        // memory, and each is rewound to 0 so GL starts at the first element.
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
     * is printed and null is returned. The bitmap is recycled after upload because texImage2D has
     * already copied its pixels into GL.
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

            // With VisSoundIcon.mipmap_ena set, minification blends between mipmap levels;
            // otherwise it uses plain linear filtering.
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

            // Mipmaps are derived from level 0, so this runs only after the upload.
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
     * Draws one frame: alpha scales the output alpha, and speed scales the wave and shortens the
     * cycle.
     */
    public void draw(long curtime,float alpha,float speed) {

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
        // The attribute array is enabled on every frame because the end of draw disables it again.
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        if(mColorHandle== -1){
            mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
        }
        if(mTimeHandle==-1){
            mTimeHandle = GLES20.glGetUniformLocation(mProgram, "time");
        }
        if(mTimeoffset==-1){
            mTimeoffset = GLES20.glGetUniformLocation(mProgram, "timeoffset");
        }
        // Sent on every draw, so a size set after the first draw reaches the shader.
        if(mresolutionHandle== -1){
            mresolutionHandle = GLES20.glGetUniformLocation(mProgram, "resolution");
        }
        GLES20.glUniform2fv(mresolutionHandle, 1, resolution,0);
        if(mAlphaHandle==-1){
            mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "alpha");
        }
        if(mSpeedHandle==-1){
            mSpeedHandle =  GLES20.glGetUniformLocation(mProgram, "speed");
        }

        if(startTime == -1) {
            startTime = curtime;
        }
        // Example: 5000 since the cycle start gives timesecond 5.0 and a time uniform of 6.5. With
        // speed 2 the limit is about 5.24, so there is no reset yet. A speed of 0 makes the limit
        // infinite, so the cycle never restarts.
        float timesecond = (float)(curtime - startTime)/1000.0f;
        if(timesecond>(10.471974f)/speed){
            timesecond=0;
            startTime = curtime;
        }
        GLES20.glUniform1f(mTimeHandle,1.3f*timesecond);
        GLES20.glUniform1f(mAlphaHandle,alpha);
        GLES20.glUniform1f(mSpeedHandle,speed);
        GLES20.glUniform1f(mTimeoffset,mTimeOffran);
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        if(mMVPMatrixHandle == -1) {
            mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            // Pass the projection and view transformation to the shader
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        }

        // Draws the six indices, then disables the position array.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    /**
     * Multiplies a frustum whose width follows the view's aspect ratio by a camera at z = -3 that
     * looks at the origin with y up. Example: a 600x300 view gives ratio 2, so x runs from -1 to 1
     * and y from -0.6 to 0.6, with near 2.9 and far 7.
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
     * Call with the view size before drawing; a wrong size stretches or shifts the sampled image,
     * because the shader divides pixel positions by it.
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
