/* Stand-in for Blaze3D's RenderPipeline: a named handle; no renderer runs here. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
