uniform mat4 uMatrix;
uniform mat4 uSTMatrix;
attribute vec4 aPosition;
attribute vec4 aTexCoord;
varying vec2 vTexCoord;
void main() {
    gl_Position = uMatrix * aPosition;
    vTexCoord = (uSTMatrix * aTexCoord).xy;
}
