#version 150

// Averages the scene along the motion vector (in texture coordinates), scaled by the strength.

uniform sampler2D DiffuseSampler;

layout(std140) uniform MotionBlurConfig {
    float MotionX;
    float MotionY;
    float Strength;
    float Padding;
};

in vec2 texCoord;

out vec4 fragColor;

const int SAMPLES = 8;

void main() {
    vec2 motion = vec2(MotionX, MotionY) * Strength;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        float t = float(i) / float(SAMPLES - 1) - 0.5;
        sum += texture(DiffuseSampler, texCoord + motion * t);
    }
    fragColor = sum / float(SAMPLES);
}
