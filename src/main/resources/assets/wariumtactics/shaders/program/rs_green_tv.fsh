#version 150

uniform sampler2D DiffuseSampler;
uniform float Time;

in vec2 texCoord;

out vec4 fragColor;

// Night vision: brightness, lifted, shown in green.
void main() {
    vec3 c = texture(DiffuseSampler, texCoord).rgb;
    float l = clamp(dot(c, vec3(0.299, 0.587, 0.114)) * 1.6 + 0.05, 0.0, 1.0);
    fragColor = vec4(0.2 * l, l, 0.2 * l, 1.0);
}
