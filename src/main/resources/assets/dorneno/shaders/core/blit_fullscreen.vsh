#version 150

// Maps the unit quad (0..1) of FullscreenQuad onto the whole target.

layout(std140) uniform Projection {
    mat4 ProjMat;
};

in vec3 Position;

out vec2 texCoord;

void main() {
    texCoord = Position.xy;
    gl_Position = vec4(Position.xy * 2.0 - 1.0, 0.0, 1.0);
}
