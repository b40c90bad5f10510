#version 150

uniform sampler2D DiffuseSampler;
uniform float Time;

in vec2 texCoord;

out vec4 fragColor;

// Pincushion-bent grey noise that changes with time: the lost signal.
void main() {
    vec2 d = texCoord - 0.5;
    vec2 uv = 0.5 + d * (1.0 - 0.15 * dot(d, d));
    float n = fract(sin(dot(uv + Time, vec2(12.9898, 78.233))) * 43758.5453);
    fragColor = vec4(vec3(n), 1.0);
}
