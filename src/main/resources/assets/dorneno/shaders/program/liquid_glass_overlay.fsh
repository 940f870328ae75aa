#version 150

// Liquid glass panels: inside each widget's rounded rectangle (and its clip) the blurred scene,
// tinted with the widget's back color; elsewhere the target is kept.

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;
uniform sampler2D Sampler3;
uniform sampler2D Sampler4;
uniform sampler2D Sampler5;
uniform sampler2D SamplerPreserve;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

layout(std140) uniform CustomUniforms {
    float GameTime;
    vec4 CursorProps;
    float OutsideDiscard;
    vec3 LightLocation;
    vec4 ReflectionBackColor;
    float Param0;
    float Param1;
    float Param2;
    float Param3;
    float Param4;
    float Param5;
    float Param6;
    float Param7;
    float Param8;
};

layout(std140) uniform WidgetInfo {
    float WidgetCount;
    vec4 WidgetPositionAndSize[96]; // x, y (bottom left, framebuffer pixels), width, height
    vec4 WidgetRadius[96];          // top right, bottom right, top left, bottom left
    vec4 WidgetBackColor[96];       // rgb, tint alpha
    vec4 WidgetRefraction[96];
    vec4 WidgetFresnel[96];
    vec4 WidgetGlare[96];
    vec4 WidgetSmoothing[96];
    vec4 WidgetClip[96];            // x0, y0, x1, y1 in framebuffer pixels
    vec4 WidgetShadow[96];
    vec4 WidgetShadowColor[96];
    vec4 WidgetBlurIndex[96];       // x: blur level (Sampler1..5), w: layer
};

layout(std140) uniform BgConfig {
    float BgRadius;
    float BgStrength;
    vec2 BgOffset;
};

in vec2 texCoord;

out vec4 fragColor;

float roundedBox(vec2 p, vec2 halfSize, vec4 r) {
    r.xy = p.x > 0.0 ? r.xy : r.zw;
    r.x = p.y > 0.0 ? r.x : r.y;
    vec2 q = abs(p) - halfSize + r.x;
    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r.x;
}

vec4 blurred(float level, vec2 uv) {
    if (level < 0.5) return texture(Sampler1, uv);
    if (level < 1.5) return texture(Sampler2, uv);
    if (level < 2.5) return texture(Sampler3, uv);
    if (level < 3.5) return texture(Sampler4, uv);
    return texture(Sampler5, uv);
}

void main() {
    vec2 frag = gl_FragCoord.xy;
    vec4 color = texture(SamplerPreserve, texCoord);
    float covered = 0.0;
    int count = int(WidgetCount);
    for (int i = 0; i < 96; i++) {
        if (i >= count) {
            break;
        }
        vec4 clip = WidgetClip[i];
        if (frag.x < clip.x || frag.y < clip.y || frag.x > clip.z || frag.y > clip.w) {
            continue;
        }
        vec4 rect = WidgetPositionAndSize[i];
        vec2 halfSize = rect.zw * 0.5;
        float d = roundedBox(frag - (rect.xy + halfSize), halfSize, WidgetRadius[i]);
        float inside = clamp(0.5 - d, 0.0, 1.0);
        if (inside <= 0.0) {
            continue;
        }
        vec4 back = WidgetBackColor[i];
        vec3 glass = mix(blurred(WidgetBlurIndex[i].x, texCoord).rgb, back.rgb, back.a);
        color = vec4(mix(color.rgb, glass, inside), 1.0);
        covered = max(covered, inside);
    }
    if (covered <= 0.0 && OutsideDiscard > 0.5) {
        discard;
    }
    fragColor = color;
}
