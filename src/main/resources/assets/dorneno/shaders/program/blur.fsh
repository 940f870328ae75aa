#version 150

// One direction of a separable Gaussian blur; the weights for taps 0..radius come from Config.

uniform sampler2D DiffuseSampler;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

layout(std140) uniform Config {
    vec4 DirectionRadius; // x, y: direction; z: radius in texels
    float Weights[65];
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 texel = DirectionRadius.xy / InSize;
    int radius = int(DirectionRadius.z);
    vec4 sum = texture(DiffuseSampler, texCoord) * Weights[0];
    for (int i = 1; i < 65; i++) {
        if (i > radius) {
            break;
        }
        vec2 offset = texel * float(i);
        sum += (texture(DiffuseSampler, texCoord + offset) + texture(DiffuseSampler, texCoord - offset)) * Weights[i];
    }
    fragColor = sum;
}
