#version 150

uniform sampler2D DiffuseSampler;
uniform float Time;

in vec2 texCoord;

out vec4 fragColor;

// Pincushion-bent lookup, colours cut to 4 levels a channel.
void main() {
    vec2 d = texCoord - 0.5;
    vec2 uv = 0.5 + d * (1.0 - 0.15 * dot(d, d));
    vec3 c = floor(texture(DiffuseSampler, uv).rgb * 4.0) / 4.0;
    fragColor = vec4(c, 1.0);
}
