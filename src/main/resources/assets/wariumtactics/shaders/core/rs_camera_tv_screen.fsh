#version 150

uniform sampler2D Sampler0;
uniform vec2 InSize;
uniform float Time;
uniform float distortion;
uniform float scanlineStrength;
uniform float noiseStrength;
uniform float chromaAberration;
uniform float vignetteStrength;

in vec2 texCoord;

out vec4 fragColor;

// A TV picture: barrel distortion, split colour channels, scanlines, noise and a dark rim.
void main() {
    vec2 d = texCoord - 0.5;
    vec2 uv = 0.5 + d * (1.0 + distortion * dot(d, d));
    vec3 c;
    c.r = texture(Sampler0, uv + vec2(chromaAberration, 0.0)).r;
    c.g = texture(Sampler0, uv).g;
    c.b = texture(Sampler0, uv - vec2(chromaAberration, 0.0)).b;
    c *= 1.0 - scanlineStrength * 0.25 * (0.5 + 0.5 * sin(uv.y * InSize.y * 3.14159));
    c += noiseStrength * 0.1 * (fract(sin(dot(uv + Time, vec2(12.9898, 78.233))) * 43758.5453) - 0.5);
    c *= 1.0 - vignetteStrength * dot(d, d) * 2.0;
    fragColor = vec4(c, 1.0);
}
