#version 150

// Draws the captured item in one colour: the shader colour (ColorModulator) replaces the item's
// own colours by the amount Intensity (0 keeps the item as captured, 1 is a flat silhouette), and
// the captured alpha is kept, so only the item's shape shows.

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform float Intensity;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 texel = texture(Sampler0, texCoord0);
    if (texel.a == 0.0) {
        discard;
    }
    float amount = clamp(Intensity, 0.0, 1.0);
    fragColor = vec4(mix(texel.rgb, ColorModulator.rgb, amount), texel.a * ColorModulator.a);
}
