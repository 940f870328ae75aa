#version 150

// Darkens the scene by the dim factor.

uniform sampler2D DiffuseSampler;

layout(std140) uniform DimInfo {
    float Dim;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(DiffuseSampler, texCoord);
    fragColor = vec4(color.rgb * (1.0 - Dim), color.a);
}
